/*
 * Sends the id of an earlier three-way call request so its status can be checked; the request id
 * is the only field beyond the envelope.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

// Asks how the three-way call request stands
public class HelperRequestStatusMessage {
	public static void send(Context context, int requestId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeHelperRequestStatus);
		try { msg.put("RequestId", requestId); } catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypeHelperRequestStatus, msg);
	}
}
