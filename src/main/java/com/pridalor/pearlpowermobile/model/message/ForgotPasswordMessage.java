/*
 * Sends only the stored login id from Globals, so the user types nothing, but Globals.loginId must
 * already be set; a null id would leave the LoginId key out.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send the activated user's password to the e-mail address of the account.
 */
public class ForgotPasswordMessage {

	public static void send() {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeForgotPassword);
		try { msg.put("LoginId", Globals.loginId); } catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeForgotPassword, msg);
	}
}
