/*
 * Builds one alert request with AlertId and a 0/1 MarkRead flag, and posts it under the message
 * type that background selects.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one alert (MsgTypeRetrieveAlert); markRead tells the server that the user reads it. In
 * the background (MsgTypeRetrieveAlertBackground, the alert polling) alertId 0 asks for the next
 * alert that has not reached the device yet.
 */
public class RetrieveAlertMessage {

	public static void send(Context context, int alertId, boolean markRead, boolean background) {
		// The type decides who handles the reply: ServiceUtil's poll receiver acts only on the
		// background type.
		int msgType = background ? Constants.MsgTypeRetrieveAlertBackground : Constants.MsgTypeRetrieveAlert;
		JSONObject msg = MessageWrapper.create(msgType);
		try {
			msg.put("AlertId", alertId);
			// The JSON gets 1 or 0, not true or false.
			msg.put("MarkRead", markRead ? 1 : 0);
		} catch (JSONException e) { }
		HttpUtil.send(context, msgType, msg);
	}
}
