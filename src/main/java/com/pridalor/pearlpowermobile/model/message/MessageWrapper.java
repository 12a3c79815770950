/*
 * Every request begins here: the static create builds a fresh envelope from the Globals values at
 * call time and stamps the message type, and the sender classes then add their own fields to the
 * returned object.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every message to the server: who sends it, from which device and app.
 */
public class MessageWrapper {

	public JSONObject create() {
		JSONObject obj = new JSONObject();
		try {
			// Read on each call, so a session or user id changed by login shows up in the next
			// message; a null global leaves its key out.
			obj.put("SessionId", Globals.sessionId);
			obj.put("UserId", Globals.userId);
			obj.put("UserSignature", Globals.userSignature);
			obj.put("DeviceId", Globals.deviceId);
			obj.put("DeviceType", Constants.DeviceType);
			obj.put("AppType", Globals.appType);
			obj.put("AppVersion", Globals.appVersion);
		} catch (JSONException e) {
		}
		return obj;
	}

	/** The envelope with the message type set. */
	public static JSONObject create(int msgType) {
		JSONObject obj = new MessageWrapper().create();
		try {
			obj.put("MsgType", msgType);
		} catch (JSONException e) {
		}
		return obj;
	}
}
