/*
 * Sends one attend or cancel request for an event through the current activity.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attends an event (with or without a reminder) or cancels attending it.
 */
public class EventAttendMessage {

	public static void send(int eventId, boolean attending, boolean reminder) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEventAttend);
		try {
			msg.put("EventId", eventId);
			// Both flags go out as ints, so attending=true with reminder=false is sent as
			// Attending 1 and Reminder 0.
			msg.put("Attending", attending ? 1 : 0);
			msg.put("Reminder", reminder ? 1 : 0);
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeEventAttend, msg);
	}
}
