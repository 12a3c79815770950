/*
 * Part of the stand-in server (see StandInServer): each user's alerts, from the "alerts" key of
 * data.json ({AlertId, UserId, Title, Text, CreateDate, Status 0 unread / 1 read, Delivered 1 when
 * the device has had it}). Lists them, retrieves one (marking it read) and hands the polling app the
 * next one that its device has not had yet.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Alerts {

	/** Alert ids are never given twice, even when an alert is gone. */
	private static int nextAlertId = 1;

	static void register(StandInServer s) {
		s.on(19, (request, user) -> list(s, user));
		s.on(8, (request, user) -> retrieve(s, request, user));
		s.on(30, (request, user) -> poll(s, user));
	}

	/** Adds a new, unread alert for the user, as the company's staff would; answers it. */
	public static JSONObject post(StandInServer s, int userId, String title, String text) throws Exception {
		synchronized (s) {
			JSONArray alerts = s.data.getJSONArray("alerts");
			int alertId = nextAlertId;
			for (int i = 0; i < alerts.length(); i++) {
				alertId = Math.max(alertId, alerts.getJSONObject(i).getInt("AlertId") + 1);
			}
			nextAlertId = alertId + 1;
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			JSONObject alert = new JSONObject().put("AlertId", alertId).put("UserId", userId).put("Title", title)
					.put("Text", text).put("CreateDate", utc.format(new Date())).put("Status", 0).put("Delivered", 0);
			alerts.put(alert);
			return alert;
		}
	}

	public static int unreadCount(StandInServer s, int userId) throws Exception {
		int n = 0;
		JSONArray alerts = s.data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject a = alerts.getJSONObject(i);
			if (a.getInt("UserId") == userId && a.getInt("Status") == 0) {
				n++;
			}
		}
		return n;
	}

	private static JSONObject alert(StandInServer s, int userId, int alertId) throws Exception {
		JSONArray alerts = s.data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject a = alerts.getJSONObject(i);
			if (a.getInt("UserId") == userId && a.getInt("AlertId") == alertId) {
				return a;
			}
		}
		return null;
	}

	/** What the app reads of an alert. */
	private static JSONObject fields(JSONObject a, JSONObject into) throws Exception {
		return into.put("AlertId", a.getInt("AlertId")).put("Title", a.getString("Title")).put("Text", a.getString("Text"))
				.put("CreateDate", a.getString("CreateDate")).put("Status", a.getInt("Status"));
	}

	private static JSONObject list(StandInServer s, JSONObject user) throws Exception {
		if (user == null) {
			return StandInServer.reply(0, "Please log in first.");
		}
		JSONArray out = new JSONArray();
		JSONArray alerts = s.data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject a = alerts.getJSONObject(i);
			if (a.getInt("UserId") == user.getInt("UserId")) {
				out.put(fields(a, new JSONObject()));
			}
		}
		JSONObject reply = StandInServer.reply(1, null);
		reply.put("Alerts", out);
		reply.put("UnreadCount", unreadCount(s, user.getInt("UserId")));
		return reply;
	}

	/** One alert; MarkRead 1 marks it read. UnreadCount is counted after that. */
	private static JSONObject retrieve(StandInServer s, JSONObject request, JSONObject user) throws Exception {
		if (user == null) {
			return StandInServer.reply(0, "Please log in first.");
		}
		JSONObject a = alert(s, user.getInt("UserId"), request.optInt("AlertId"));
		if (a == null) {
			return StandInServer.reply(0, "This alert is no longer available.");
		}
		a.put("Delivered", 1);
		if (request.optInt("MarkRead") == 1) {
			a.put("Status", 1);
		}
		JSONObject reply = fields(a, StandInServer.reply(1, null));
		reply.put("UnreadCount", unreadCount(s, user.getInt("UserId")));
		return reply;
	}

	/**
	 * The oldest alert that the device has not had, now marked as had, with the push's fields:
	 * AlertId, Text, and UnreadCount counting the other unread alerts. No AlertId when none is new.
	 */
	private static JSONObject poll(StandInServer s, JSONObject user) throws Exception {
		if (user == null) {
			return StandInServer.reply(0, "Please log in first.");
		}
		JSONObject reply = StandInServer.reply(1, null);
		JSONArray alerts = s.data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject a = alerts.getJSONObject(i);
			if (a.getInt("UserId") == user.getInt("UserId") && a.optInt("Delivered") == 0) {
				a.put("Delivered", 1);
				reply.put("AlertId", a.getInt("AlertId"));
				reply.put("Text", a.getString("Title") + ": " + a.getString("Text"));
				reply.put("UnreadCount", unreadCount(s, user.getInt("UserId")) - (a.getInt("Status") == 0 ? 1 : 0));
				break;
			}
		}
		return reply;
	}
}
