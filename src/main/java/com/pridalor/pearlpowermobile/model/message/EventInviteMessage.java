/*
 * Assembles an event invitation from two shared helpers of InviteMessage: putRecipient adds the
 * typed-in recipient, reminder and method, and checkedMemberIds adds the checked members, so a
 * null invitationItem still invites the members alone.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.InvitationItem;
import com.pridalor.pearlpowermobile.model.MemberSendItem;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites the typed-in recipient and the checked members to an event.
 */
public class EventInviteMessage {

	public static void send(int eventId, InvitationItem invitationItem, ArrayList<MemberSendItem> members,
			Calendar reminderScheduleDateTime, Types.InvitationMethodType method) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeEventInvite);
		try {
			msg.put("EventId", eventId);
			InviteMessage.putRecipient(msg, invitationItem, reminderScheduleDateTime, method);
			// Members is always present: with no checked members, or a null list, it is an empty
			// array.
			msg.put("Members", InviteMessage.checkedMemberIds(members));
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeEventInvite, msg);
	}
}
