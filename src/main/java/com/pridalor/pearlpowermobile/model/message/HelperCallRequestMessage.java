/*
 * Builds the envelope, adds the chosen helper's id and sends it through the given context; the
 * helper id is the only field.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

// Asks the server for a three-way call with the helper
public class HelperCallRequestMessage {
	public static void send(Context context, int helperId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeHelperCallRequest);
		try { msg.put("HelperId", helperId); } catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeHelperCallRequest, msg);
	}
}
