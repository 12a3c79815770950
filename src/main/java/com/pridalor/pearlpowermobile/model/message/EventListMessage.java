/*
 * Sends the bare envelope under the event-list message type; the request carries no filter, only
 * the envelope that names the user.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.Context;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONObject;

/**
 * The user's events: the ones the user owns, attends or is invited to.
 */
public class EventListMessage {

	public static void send(Context context) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEventList);
		HttpUtil.send(context, Constants.MsgTypeEventList, msg);
	}
}
