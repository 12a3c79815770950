/*
 * Asks for the invitee list of one event, which EventId alone identifies, and sends it through
 * Globals.currentActivity.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members that the user may invite to an event, with their attending state.
 */
public class EventInviteesMessage {

	public static void send(int eventId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEventInvitees);
		try { msg.put("EventId", eventId); } catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeEventInvitees, msg);
	}
}
