/*
 * Part of the stand-in server (see StandInServer): the events area (list, create, modify, attend)
 * and the directions that the map asks for.
 *
 * Data: the "events" key of data.json, an object:
 *   "Categories": [{"Category": name, "HideRows": 0|1}]   the category choices (HideRows 1 hides
 *                                                           the public/global/audience rows)
 *   "Places": {zip code: [lat, lon]}                        where an address with that zip code is
 *   "Events": [event record]                                every user's events, in one list
 * An event record holds:
 *   EventId (int), OwnerId (the owner's UserId), CreatedByFirstName, CreatedByLastName,
 *   Title, DateTime ("yyyy-MM-dd HH:mm:ss", UTC), Description, Type (Types.EventType value),
 *   Category, Street, City, State, ZipCode, Country, Telephone,
 *   Public (0|1), Global (0|1), Audience (0 everyone, 1 distributors, 2 prospects),
 *   Lat, Lon (only when the place is known),
 *   Attendees: [{"UserId": n, "Reminder": 0|1}],
 *   Invitees: [objects that the invitations area adds; one with "UserId" makes the event show in
 *             that user's list].
 * A seed record may give "InDays" and "At" ("HH:mm" local time) instead of DateTime: register
 * turns them into a DateTime that many days from today, so the seed stays in the future.
 * Events.find(s, eventId) gives a record; Events.toReply(s, record, user) the event as the app
 * reads it (Owner, Attending, Reminder, NumberOfInvitees, NumberOfAttendees added).
 * A user sees the events that the user owns, attends or is invited to, and the public events whose
 * audience takes the user's role (AppMode).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class Events {

	static final String[] FIELDS = {"Title", "DateTime", "Description", "Type", "Category", "Street", "City", "State",
			"ZipCode", "Country", "Telephone", "Public", "Global", "Audience"};

	static void register(StandInServer s) throws JSONException {
		JSONObject area = s.data.getJSONObject("events");
		for (JSONObject e : each(area.getJSONArray("Events"))) {
			if (e.has("InDays")) {
				LocalTime at = LocalTime.parse(e.getString("At"));
				e.put("DateTime", LocalDate.now().plusDays(e.getInt("InDays")).atTime(at).atZone(ZoneId.systemDefault())
						.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
				e.remove("InDays");
				e.remove("At");
			}
		}

		s.on(11, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray list = new JSONArray();
			for (JSONObject e : each(area.getJSONArray("Events"))) {
				if (visible(e, user)) {
					list.put(toReply(s, e, user));
				}
			}
			return StandInServer.reply(1, null).put("Events", list).put("Categories", area.getJSONArray("Categories"))
					.put("RemindersEnabled", 1);
		});

		s.on(12, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			String error = check(request);
			if (error != null) {
				return StandInServer.reply(0, error);
			}
			int id = 1;
			for (JSONObject e : each(area.getJSONArray("Events"))) {
				id = Math.max(id, e.getInt("EventId") + 1);
			}
			String[] names = user.getString("UserName").split(" ", 2);
			JSONObject e = new JSONObject().put("EventId", id).put("OwnerId", user.getInt("UserId"))
					.put("CreatedByFirstName", names[0]).put("CreatedByLastName", names.length > 1 ? names[1] : "")
					.put("Type", 4).put("Attendees", new JSONArray()).put("Invitees", new JSONArray());
			copyFields(area, request, e);
			area.getJSONArray("Events").put(e);
			return StandInServer.reply(1, "The event \"" + e.getString("Title") + "\" was created.").put("Event", toReply(s, e, user));
		});

		s.on(23, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONObject e = find(s, request.optInt("EventId", -1));
			if (e == null) {
				return StandInServer.reply(0, "There is no such event.");
			}
			if (e.getInt("OwnerId") != user.getInt("UserId")) {
				return StandInServer.reply(0, "Only the owner can change this event.");
			}
			String error = check(request);
			if (error != null) {
				return StandInServer.reply(0, error);
			}
			copyFields(area, request, e);
			return StandInServer.reply(1, "The event was saved.").put("Event", toReply(s, e, user));
		});

		s.on(22, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONObject e = find(s, request.optInt("EventId", -1));
			if (e == null || !visible(e, user)) {
				return StandInServer.reply(0, "There is no such event.");
			}
			JSONArray attendees = e.getJSONArray("Attendees");
			for (int i = attendees.length() - 1; i >= 0; i--) {
				if (attendees.getJSONObject(i).getInt("UserId") == user.getInt("UserId")) {
					attendees.remove(i);
				}
			}
			String text;
			if (request.optInt("Attending") == 1) {
				attendees.put(new JSONObject().put("UserId", user.getInt("UserId")).put("Reminder", request.optInt("Reminder")));
				text = request.optInt("Reminder") == 1 ? "You are attending this event. You will be reminded before it starts."
						: "You are attending this event.";
			} else {
				text = "You no longer attend this event.";
			}
			return StandInServer.reply(1, text).put("Event", toReply(s, e, user));
		});

		// Directions: ?origin=lat,lon&destination=lat,lon gives a route that goes along the
		// origin's latitude, then along the destination's longitude.
		s.onGet("/apps/pearlpowermobile/directions", (path, query) -> {
			double[] from = null;
			double[] to = null;
			for (String pair : (query == null ? "" : query).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					String[] ll = URLDecoder.decode(kv[1], StandardCharsets.UTF_8).split(",");
					double[] p = {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
					if (kv[0].equals("origin")) {
						from = p;
					} else if (kv[0].equals("destination")) {
						to = p;
					}
				}
			}
			if (from == null || to == null) {
				return null;
			}
			double km = (Math.abs(to[0] - from[0]) + Math.abs(to[1] - from[1]) * Math.cos(Math.toRadians(from[0]))) * 111.2;
			JSONObject r = new JSONObject()
					.put("copyrights", String.format(Locale.US, "Route %.1f km. Map data: stand-in directions service.", km))
					.put("points", new JSONArray().put(new JSONArray().put(from[0]).put(from[1]))
							.put(new JSONArray().put(from[0]).put(to[1])).put(new JSONArray().put(to[0]).put(to[1])));
			return new Object[] {"application/json", r.toString().getBytes(StandardCharsets.UTF_8)};
		});
	}

	static List<JSONObject> each(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<>();
		o.keys().forEachRemaining(list::add);
		return list;
	}

	static JSONObject find(StandInServer s, int eventId) throws JSONException {
		for (JSONObject e : each(s.data.getJSONObject("events").getJSONArray("Events"))) {
			if (e.getInt("EventId") == eventId) {
				return e;
			}
		}
		return null;
	}

	static boolean visible(JSONObject e, JSONObject user) throws JSONException {
		int userId = user.getInt("UserId");
		if (e.getInt("OwnerId") == userId || has(e.getJSONArray("Attendees"), userId) != null
				|| has(e.getJSONArray("Invitees"), userId) != null) {
			return true;
		}
		int audience = e.optInt("Audience");
		return e.optInt("Public") == 1 && (audience == 0 || audience == user.getInt("AppMode"));
	}

	/** The entry of the list with this UserId, or null. */
	static JSONObject has(JSONArray list, int userId) throws JSONException {
		for (JSONObject o : each(list)) {
			if (o.optInt("UserId", -1) == userId) {
				return o;
			}
		}
		return null;
	}

	static JSONObject toReply(StandInServer s, JSONObject e, JSONObject user) throws JSONException {
		JSONObject r = new JSONObject();
		for (String key : keys(e)) {
			if (!key.equals("OwnerId") && !key.equals("Attendees") && !key.equals("Invitees")) {
				r.put(key, e.get(key));
			}
		}
		JSONObject attendee = has(e.getJSONArray("Attendees"), user.getInt("UserId"));
		r.put("Owner", e.getInt("OwnerId") == user.getInt("UserId") ? 1 : 0);
		r.put("Attending", attendee != null ? 1 : 0);
		r.put("Reminder", attendee != null ? attendee.optInt("Reminder") : 0);
		r.put("NumberOfInvitees", e.getJSONArray("Invitees").length());
		r.put("NumberOfAttendees", e.getJSONArray("Attendees").length());
		return r;
	}

	/** What makes a create or modify request wrong, or null. */
	static String check(JSONObject request) {
		if (request.optString("Title").trim().isEmpty()) {
			return "The event needs a title.";
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			f.setLenient(false);
			f.parse(request.optString("DateTime"));
		} catch (Exception ex) {
			return "The event needs a date and time.";
		}
		return null;
	}

	/** Copies the event's fields that the request gives, and places it by its zip code. */
	static void copyFields(JSONObject area, JSONObject request, JSONObject e) throws JSONException {
		for (String key : FIELDS) {
			if (request.has(key)) {
				e.put(key, request.get(key));
			}
		}
		JSONArray place = area.getJSONObject("Places").optJSONArray(e.optString("ZipCode").trim());
		if (place != null) {
			e.put("Lat", place.getDouble(0)).put("Lon", place.getDouble(1));
		} else {
			e.remove("Lat");
			e.remove("Lon");
		}
	}
}
