/*
 * Posts a MsgTypeVideoRecipients request carrying one VideoId, on behalf of the current activity.
 * The member list arrives later as an HttpUtil broadcast of that type.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members that the user may share a video with.
 */
public class VideoRecipientsMessage {

	public static void send(int videoId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeVideoRecipients);
		try { msg.put("VideoId", videoId); } catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeVideoRecipients, msg);
	}
}
