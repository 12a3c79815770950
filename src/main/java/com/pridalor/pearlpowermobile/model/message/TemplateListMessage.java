/*
 * Posts a MsgTypeTemplates request with the send type's numeric value and a video id, on behalf of
 * the current activity. The template list comes back as an HttpUtil broadcast of that type.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The templates for a member invitation or for sharing a video (videoId -1 for members).
 */
public class TemplateListMessage {

	public static void send(Types.SendType sendType, int videoId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeTemplates);
		try {
			// The enum's numeric value goes out, not its name.
			msg.put("SendType", sendType.getValue());
			msg.put("VideoId", videoId);
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeTemplates, msg);
	}
}
