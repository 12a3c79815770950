/*
 * Builds a single-recipient invitation and also owns the two helpers that EventInviteMessage
 * reuses: putRecipient writes the recipient, reminder and method, and checkedMemberIds collects
 * checked member ids. The recipient is either the typed-in person or memberId, and customMsg, when
 * given, carries the edited text next to the template id.
 */
package com.pridalor.pearlpowermobile.model.message;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.CustomMsg;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.InvitationItem;
import com.pridalor.pearlpowermobile.model.MemberSendItem;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites one person with a template: the typed-in recipient, or the member memberId (-1 if none).
 * An edited message, when given, goes with it.
 */
public class InviteMessage {

	public static void send(InvitationItem invitationItem, int memberId, Calendar reminderScheduleDateTime,
			Types.InvitationMethodType method, int templateId, CustomMsg customMsg) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeInvite);
		try {
			putRecipient(msg, invitationItem, reminderScheduleDateTime, method);
			msg.put("MemberId", memberId);
			msg.put("TemplateId", templateId);
			// Without an edited message the three text keys are left out, so only the template id
			// describes the content.
			if (customMsg != null) {
				msg.put("SMS_TEXT", customMsg.textMsg);
				msg.put("EMAIL_SUBJECT", customMsg.emailSubject);
				msg.put("EMAIL_TEXT", customMsg.emailContent);
			}
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeInvite, msg);
	}

	/** The fields that the invite, event invite and video share messages share. */
	static void putRecipient(JSONObject msg, InvitationItem invitationItem, Calendar reminderScheduleDateTime,
			Types.InvitationMethodType method) throws JSONException {
		// A null invitationItem writes no name or contact keys, as when a member is invited by id;
		// a non-null one with null fields also drops those keys, since putting null removes them.
		if (invitationItem != null) {
			msg.put("FirstName", invitationItem.firstName);
			msg.put("LastName", invitationItem.lastName);
			msg.put("Email", invitationItem.email);
			msg.put("Telephone", invitationItem.telephone);
			msg.put("Language", invitationItem.language);
		}
		if (reminderScheduleDateTime != null) {
			// The server's date-time form, in UTC
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A reminder set for 09:00 local time at UTC-5 goes out with 14:00 as its time part.
			msg.put("ReminderScheduleDateTime", format.format(reminderScheduleDateTime.getTime()));
		}
		// method must be non-null; it is always written, even when every other recipient key is
		// absent.
		msg.put("Method", method.getValue());
	}

	/** The ids of the checked members. */
	static JSONArray checkedMemberIds(ArrayList<MemberSendItem> members) {
		JSONArray ids = new JSONArray();
		if (members != null) {
			for (MemberSendItem member : members) {
				if (member.checked) {
					ids.put(member.memberId);
				}
			}
		}
		return ids;
	}
}
