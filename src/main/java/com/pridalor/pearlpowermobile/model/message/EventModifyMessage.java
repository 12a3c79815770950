/*
 * Reuses EventMessage.putEvent, so a modify request carries the same keys as a new event, and the
 * EventId it writes names the event being edited.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the edited fields of an existing event (EventId).
 */
public class EventModifyMessage {

	public static void send(EventItem eventItem) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEventModify);
		try { EventMessage.putEvent(msg, eventItem); } catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeEventModify, msg);
	}
}
