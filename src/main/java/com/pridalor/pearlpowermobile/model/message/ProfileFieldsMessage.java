/*
 * Sends the bare envelope under the profile-fields message type through the given context; the
 * request carries no fields of its own.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

// Asks for the user's profile fields
public class ProfileFieldsMessage {
	public static void send(Context context) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeProfileFields);
		HttpUtil.send(context, Constants.MsgTypeProfileFields, msg);
	}
}
