/*
 * Sends the bare envelope under the enrolment-type message type; the request carries no fields of
 * its own, and the types come back in the reply.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

/**
 * Asks for the enrolment types (EnrollTypes: Type, SKU, ProductName, Price, RequireCreditCard).
 */
public class EnrollTypeMessage {

	public static void send(Context context) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEnrollType);
		HttpUtil.send(context, Constants.MsgTypeEnrollType, msg);
	}
}
