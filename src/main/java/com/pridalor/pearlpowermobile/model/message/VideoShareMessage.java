/*
 * Builds a MsgTypeVideoShare message from the video id, the typed-in recipient, the member list
 * and a template id, then posts it on behalf of the current activity. The outcome comes back as an
 * HttpUtil broadcast of that type.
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
 * Shares a video, with a template, to the typed-in recipient and the checked members.
 */
public class VideoShareMessage {

	public static void send(int videoId, InvitationItem invitationItem, ArrayList<MemberSendItem> members,
			Calendar reminderScheduleDateTime, Types.InvitationMethodType method, int templateId) {
		JSONObject msg = MessageWrapper.create(Constants.MsgTypeVideoShare);
		try {
			msg.put("VideoId", videoId);
			// InviteMessage.putRecipient writes the recipient, the reminder time and the
			// invitation method, so shared videos and invitations fill these fields the same way.
			InviteMessage.putRecipient(msg, invitationItem, reminderScheduleDateTime, method);
			msg.put("Members", InviteMessage.checkedMemberIds(members));
			msg.put("TemplateId", templateId);
		} catch (JSONException e) { }
		HttpUtil.send(Globals.currentActivity, Constants.MsgTypeVideoShare, msg);
	}
}
