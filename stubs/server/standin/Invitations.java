/*
 * Part of the stand-in server (see StandInServer): invitations, sharing and members.
 *
 * Data: the "invitations" key of data.json, an object:
 *   "RemindersEnabled": 0|1                 whether the accounts may schedule reminders
 *   "SmsFirstTimeMsg": text                 told to the user with the texts that the phone sends
 *   "Members": [{"OwnerId", "MemberId", "FirstName", "LastName", "Email", "Telephone", "Role",
 *                "UserId" (when the member has an account)}]   every user's members, in one list
 *   "Templates": [{"TemplateId", "SendType" (1 members, 3 videos), "Category", "Name", "Html",
 *                  "SMS_TEXT", "EMAIL_SUBJECT", "EMAIL_TEXT"}]
 * Template texts name fields as @FIELD: @USER_NAME (the sender) is filled in for the preview,
 * @FIRST_NAME and @LAST_NAME (the recipient) when the invitation goes out.
 *
 * Messages: the member list (9), the templates for a send type (44), one template's preview (45),
 * a member invitation (5), an event invitation (32), the event's possible invitees (33), the
 * video's possible recipients (37) and a video share (38).
 *
 * Each invitation is recorded in s.userList(user, "invitations"): {"Type" ("member", "event" or
 * "video"), "EventId"/"VideoId", "TemplateId", "Method" (Types.InvitationMethodType value: 0 none,
 * 1 e-mail, 2 text, 3 both), "ReminderScheduleDateTime" (or absent), "Recipients": [{"MemberId"
 * (or absent), "FirstName", "LastName", "Email", "Telephone", "Language", "By": ["Email",
 * "Text"]}], "Emails": [{"To", "Subject", "Text"}], "Texts": [{"Telephone", "Text"}]}. E-mails
 * count as sent by the server; texts go back in the reply's "Sms" for the phone to send. An event
 * invitation also adds each recipient to the event's "Invitees" (see Events), with the member's
 * UserId when the member has an account, so the event shows in that user's list.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Invitations {

	static final int MSG_INVITE = 5;
	static final int MSG_MEMBER_LIST = 9;
	static final int MSG_EVENT_INVITE = 32;
	static final int MSG_EVENT_INVITEES = 33;
	static final int MSG_VIDEO_RECIPIENTS = 37;
	static final int MSG_VIDEO_SHARE = 38;
	static final int MSG_TEMPLATES = 44;
	static final int MSG_TEMPLATE_PREVIEW = 45;

	static final int SEND_MEMBER = 1;
	static final int SEND_VIDEO = 3;

	static final int METHOD_EMAIL = 1;
	static final int METHOD_TEXT = 2;
	static final int METHOD_BOTH = 3;

	static final String SIGN_IN = "Please sign in again.";

	static void register(final StandInServer s) throws JSONException {
		final JSONObject area = s.data.getJSONObject("invitations");

		s.on(MSG_MEMBER_LIST, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			JSONArray rows = new JSONArray();
			for (JSONObject m : members(area, user)) {
				rows.put(memberRow(m));
			}
			return StandInServer.reply(1, null).put("Members", rows).put("RemindersEnabled", area.optInt("RemindersEnabled"));
		});

		s.on(MSG_TEMPLATES, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			int sendType = request.optInt("SendType");
			if (sendType == SEND_VIDEO && video(s, request.optInt("VideoId", -1)) == null) {
				return StandInServer.reply(0, "There is no such video.");
			}
			JSONArray list = new JSONArray();
			for (JSONObject t : list(area.getJSONArray("Templates"))) {
				if (t.getInt("SendType") == sendType) {
					list.put(new JSONObject().put("TemplateId", t.getInt("TemplateId")).put("Category", t.getString("Category"))
							.put("Name", t.getString("Name")));
				}
			}
			return StandInServer.reply(1, null).put("Templates", list);
		});

		s.on(MSG_TEMPLATE_PREVIEW, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			JSONObject t = template(area, request.optInt("TemplateId", -1), -1);
			if (t == null) {
				return StandInServer.reply(0, "There is no such template.");
			}
			JSONObject r = new JSONObject();
			for (String key : new String[] {"Html", "SMS_TEXT", "EMAIL_SUBJECT", "EMAIL_TEXT"}) {
				r.put(key, t.getString(key).replace("@USER_NAME", user.getString("UserName")));
			}
			return StandInServer.reply(1, null).put("Template", r);
		});

		s.on(MSG_INVITE, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			JSONObject t = template(area, request.optInt("TemplateId", -1), SEND_MEMBER);
			if (t == null) {
				return StandInServer.reply(0, "Please choose a message to send.");
			}
			JSONArray recipients = new JSONArray();
			int memberId = request.optInt("MemberId", -1);
			if (memberId != -1) {
				JSONObject m = member(area, user, memberId);
				if (m == null) {
					return StandInServer.reply(0, "There is no such member.");
				}
				recipients.put(recipient(m, request));
			} else if (request.has("FirstName")) {
				recipients.put(recipient(request, request));
			}
			// A changed message replaces the template's texts
			JSONObject texts = t;
			if (request.has("SMS_TEXT") || request.has("EMAIL_SUBJECT") || request.has("EMAIL_TEXT")) {
				texts = new JSONObject().put("SMS_TEXT", request.optString("SMS_TEXT")).put("EMAIL_SUBJECT", request.optString("EMAIL_SUBJECT"))
						.put("EMAIL_TEXT", request.optString("EMAIL_TEXT"));
			}
			return send(s, area, user, request, new JSONObject().put("Type", "member"), recipients, texts);
		});

		s.on(MSG_EVENT_INVITEES, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			JSONObject e = Events.find(s, request.optInt("EventId", -1));
			if (e == null || !Events.visible(e, user)) {
				return StandInServer.reply(0, "There is no such event.");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject m : members(area, user)) {
				JSONObject row = memberRow(m);
				JSONObject invitee = invitee(e, m.getInt("MemberId"));
				int attending = 0;
				if (m.has("UserId") && Events.has(e.getJSONArray("Attendees"), m.getInt("UserId")) != null) {
					attending = 2;
				} else if (invitee != null || (m.has("UserId") && Events.has(e.getJSONArray("Invitees"), m.getInt("UserId")) != null)) {
					attending = 1;
				}
				row.put("Attending", attending);
				if (invitee != null && invitee.has("ReminderScheduleDateTime")) {
					row.put("ReminderScheduleDateTime", invitee.get("ReminderScheduleDateTime"));
				}
				rows.put(row);
			}
			return StandInServer.reply(1, null).put("Event", new JSONObject().put("EventId", e.getInt("EventId")).put("Members", rows));
		});

		s.on(MSG_EVENT_INVITE, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			JSONObject e = Events.find(s, request.optInt("EventId", -1));
			if (e == null || !Events.visible(e, user)) {
				return StandInServer.reply(0, "There is no such event.");
			}
			JSONArray recipients = recipients(area, user, request);
			if (recipients == null) {
				return StandInServer.reply(0, "There is no such member.");
			}
			String when = e.getString("DateTime") + " UTC";
			JSONObject texts = new JSONObject()
					.put("SMS_TEXT", "Hi @FIRST_NAME, @USER_NAME invites you to \"" + e.getString("Title") + "\" on " + when + ".")
					.put("EMAIL_SUBJECT", "Invitation: " + e.getString("Title"))
					.put("EMAIL_TEXT", "Dear @FIRST_NAME @LAST_NAME,\n\n@USER_NAME invites you to \"" + e.getString("Title") + "\" on "
							+ when + ".\n\n" + e.optString("Description"));
			JSONObject reply = send(s, area, user, request, new JSONObject().put("Type", "event").put("EventId", e.getInt("EventId")),
					recipients, texts);
			if (reply.getInt("Status") == 1) {
				for (JSONObject r : list(recipients)) {
					JSONObject invitee = new JSONObject().put("Name", r.getString("FirstName") + " " + r.getString("LastName"))
							.put("FirstName", r.getString("FirstName")).put("LastName", r.getString("LastName"))
							.put("Email", r.optString("Email")).put("Telephone", r.optString("Telephone"));
					if (r.has("MemberId")) {
						invitee.put("MemberId", r.getInt("MemberId"));
						JSONObject m = member(area, user, r.getInt("MemberId"));
						if (m.has("UserId")) {
							invitee.put("UserId", m.getInt("UserId"));
						}
					}
					if (request.has("ReminderScheduleDateTime")) {
						invitee.put("ReminderScheduleDateTime", request.getString("ReminderScheduleDateTime"));
					}
					e.getJSONArray("Invitees").put(invitee);
				}
				reply.put("Event", Events.toReply(s, e, user));
			}
			return reply;
		});

		s.on(MSG_VIDEO_RECIPIENTS, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			int videoId = request.optInt("VideoId", -1);
			if (video(s, videoId) == null) {
				return StandInServer.reply(0, "There is no such video.");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject m : members(area, user)) {
				JSONObject row = memberRow(m);
				// The reminder of the latest share of this video to the member
				for (JSONObject inv : list(s.userList(user, "invitations"))) {
					if ("video".equals(inv.getString("Type")) && inv.getInt("VideoId") == videoId && sentTo(inv, m.getInt("MemberId"))) {
						if (inv.has("ReminderScheduleDateTime")) {
							row.put("ReminderScheduleDateTime", inv.getString("ReminderScheduleDateTime"));
						} else {
							row.remove("ReminderScheduleDateTime");
						}
					}
				}
				rows.put(row);
			}
			return StandInServer.reply(1, null).put("Video", new JSONObject().put("VideoId", videoId).put("Members", rows));
		});

		s.on(MSG_VIDEO_SHARE, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, SIGN_IN);
			}
			JSONObject v = video(s, request.optInt("VideoId", -1));
			if (v == null) {
				return StandInServer.reply(0, "There is no such video.");
			}
			if (v.optInt("ShareDisabled") == 1) {
				return StandInServer.reply(0, "This video can't be shared.");
			}
			JSONObject t = template(area, request.optInt("TemplateId", -1), SEND_VIDEO);
			if (t == null) {
				return StandInServer.reply(0, "Please choose a message to send.");
			}
			JSONArray recipients = recipients(area, user, request);
			if (recipients == null) {
				return StandInServer.reply(0, "There is no such member.");
			}
			JSONObject texts = new JSONObject();
			for (String key : new String[] {"SMS_TEXT", "EMAIL_SUBJECT", "EMAIL_TEXT"}) {
				texts.put(key, t.getString(key) + (key.equals("EMAIL_SUBJECT") ? "" : "\n" + v.getString("Title") + ": "
						+ "https://www.youtube.com/watch?v=" + v.getString("Id")));
			}
			return send(s, area, user, request, new JSONObject().put("Type", "video").put("VideoId", v.getInt("VideoId")), recipients, texts);
		});
	}

	/**
	 * Records the invitation to the recipients and answers it: the texts to send in "Sms", the
	 * e-mails sent by the server.
	 */
	static JSONObject send(StandInServer s, JSONObject area, JSONObject user, JSONObject request, JSONObject invitation,
			JSONArray recipients, JSONObject texts) throws JSONException {
		if (recipients.length() == 0) {
			return StandInServer.reply(0, "Please choose who to invite.");
		}
		int method = request.optInt("Method");
		JSONArray emails = new JSONArray();
		JSONArray sms = new JSONArray();
		for (JSONObject r : list(recipients)) {
			String name = r.getString("FirstName") + " " + r.getString("LastName");
			boolean hasEmail = !r.optString("Email").isEmpty();
			boolean hasPhone = !r.optString("Telephone").isEmpty();
			// With no method chosen, e-mail is used when there is an address, else a text
			boolean byEmail = method == METHOD_EMAIL || method == METHOD_BOTH || (method == 0 && hasEmail);
			boolean byText = method == METHOD_TEXT || method == METHOD_BOTH || (method == 0 && !hasEmail);
			if ((byEmail && !hasEmail) || (byText && !hasPhone)) {
				return StandInServer.reply(0, name + " has no " + (byEmail && !hasEmail ? "e-mail address." : "telephone number."));
			}
			JSONArray by = new JSONArray();
			if (byEmail) {
				emails.put(new JSONObject().put("To", r.getString("Email")).put("Subject", fill(texts.getString("EMAIL_SUBJECT"), r, user))
						.put("Text", fill(texts.getString("EMAIL_TEXT"), r, user)));
				by.put("Email");
			}
			if (byText) {
				sms.put(new JSONObject().put("Telephone", r.getString("Telephone")).put("Text", fill(texts.getString("SMS_TEXT"), r, user)));
				by.put("Text");
			}
			r.put("By", by);
		}
		invitation.put("TemplateId", request.optInt("TemplateId", -1)).put("Method", method).put("Recipients", recipients)
				.put("Emails", emails).put("Texts", sms);
		if (request.has("ReminderScheduleDateTime")) {
			invitation.put("ReminderScheduleDateTime", request.getString("ReminderScheduleDateTime"));
		}
		s.userList(user, "invitations").put(invitation);

		String to = recipients.length() == 1
				? recipients.getJSONObject(0).getString("FirstName") + " " + recipients.getJSONObject(0).getString("LastName")
				: recipients.length() + " people";
		JSONObject reply = StandInServer.reply(1, "Your invitation to " + to + " was sent.");
		if (sms.length() > 0) {
			reply.put("Sms", sms).put("SmsFirstTimeMsg", area.getString("SmsFirstTimeMsg"));
		}
		return reply;
	}

	/** The typed-in recipient and the members named in "Members"; null when one is not the user's. */
	static JSONArray recipients(JSONObject area, JSONObject user, JSONObject request) throws JSONException {
		JSONArray recipients = new JSONArray();
		if (request.has("FirstName")) {
			recipients.put(recipient(request, request));
		}
		JSONArray ids = request.optJSONArray("Members");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject m = member(area, user, ids.getInt(i));
			if (m == null) {
				return null;
			}
			recipients.put(recipient(m, request));
		}
		return recipients;
	}

	/** A recipient from a member or from the typed-in fields of the request. */
	static JSONObject recipient(JSONObject from, JSONObject request) throws JSONException {
		JSONObject r = new JSONObject();
		if (from.has("MemberId") && from != request) {
			r.put("MemberId", from.getInt("MemberId"));
		}
		for (String key : new String[] {"FirstName", "LastName", "Email", "Telephone"}) {
			r.put(key, from.optString(key));
		}
		if (request.has("Language")) {
			r.put("Language", request.getString("Language"));
		}
		return r;
	}

	static String fill(String text, JSONObject recipient, JSONObject user) throws JSONException {
		return text.replace("@FIRST_NAME", recipient.getString("FirstName")).replace("@LAST_NAME", recipient.getString("LastName"))
				.replace("@USER_NAME", user.getString("UserName"));
	}

	static java.util.List<JSONObject> members(JSONObject area, JSONObject user) throws JSONException {
		java.util.List<JSONObject> owned = new java.util.ArrayList<JSONObject>();
		for (JSONObject o : list(area.getJSONArray("Members"))) {
			if (o.getInt("OwnerId") == user.getInt("UserId")) {
				owned.add(o);
			}
		}
		return owned;
	}

	static JSONObject member(JSONObject area, JSONObject user, int memberId) throws JSONException {
		for (JSONObject m : members(area, user)) {
			if (m.getInt("MemberId") == memberId) {
				return m;
			}
		}
		return null;
	}

	/** The member as the app reads it. */
	static JSONObject memberRow(JSONObject m) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : new String[] {"MemberId", "FirstName", "LastName", "Email", "Telephone", "Role"}) {
			if (m.has(key)) {
				row.put(key, m.get(key));
			}
		}
		return row;
	}

	/** The template with this id, of this send type (any type for -1), or null. */
	static JSONObject template(JSONObject area, int templateId, int sendType) throws JSONException {
		for (JSONObject t : list(area.getJSONArray("Templates"))) {
			if (t.getInt("TemplateId") == templateId && (sendType == -1 || t.getInt("SendType") == sendType)) {
				return t;
			}
		}
		return null;
	}

	static JSONObject video(StandInServer s, int videoId) throws JSONException {
		for (JSONObject o : list(s.data.getJSONObject("videos").getJSONArray("items"))) {
			if (o.getInt("VideoId") == videoId) {
				return o;
			}
		}
		return null;
	}

	/** The event's invitee that is this member, or null. */
	static JSONObject invitee(JSONObject e, int memberId) throws JSONException {
		for (JSONObject o : list(e.getJSONArray("Invitees"))) {
			if (o.optInt("MemberId", -1) == memberId) {
				return o;
			}
		}
		return null;
	}

	static boolean sentTo(JSONObject invitation, int memberId) throws JSONException {
		for (JSONObject o : list(invitation.getJSONArray("Recipients"))) {
			if (o.optInt("MemberId", -1) == memberId) {
				return true;
			}
		}
		return false;
	}

	/** The objects of the array, in order. */
	static java.util.List<JSONObject> list(JSONArray array) throws JSONException {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
