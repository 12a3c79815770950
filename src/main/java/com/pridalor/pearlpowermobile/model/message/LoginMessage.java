/*
 * Sends the login id and password on the envelope; org.json drops the key of a null password, so
 * the automatic login is a message with LoginId but no Password field.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with the password; a null password is the automatic login, which the server accepts on
 * the session that the envelope carries. A null context means the current activity.
 */
public class LoginMessage {

	public static void send(String loginId, String password, Context context) {
		// With null, the message goes out through whatever activity Globals.currentActivity holds
		// at this moment.
		if (context == null) {
			context = Globals.currentActivity;
		}
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeLogin);
		try {
			msg.put("LoginId", loginId);
			msg.put("Password", password);
		} catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeLogin, msg);
	}
}
