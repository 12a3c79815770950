/*
 * Wraps a single ResultTrackId in a MsgTypeResultTrackingDel message and posts it through
 * HttpUtil. The outcome arrives later as a broadcast of that type, not as a return value.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one weight progress entry.
 */
public class ResultTrackingDelMessage {
	public static void send(Context context, int resultTrackId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeResultTrackingDel);
		try { msg.put("ResultTrackId", resultTrackId); } catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeResultTrackingDel, msg);
	}
}
