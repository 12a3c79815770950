/*
 * Part of the stand-in server (see StandInServer): the message types of one area of the app.
 * Profiles: the user's profile fields (24) and their saving (25), which renames the account from
 * its first and last name. Helpers: the user's helpers (13), a three-way call request (16) and its
 * status (18); a helper answers AnswerAfterSec seconds after the request, joining or not as the
 * data says. News: the addresses of the feeds (40), and the RSS documents and item pages at them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class Profiles {

	static void register(final StandInServer s) throws JSONException {
		final JSONObject profiles = s.data.getJSONObject("profiles");

		s.on(24, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONObject values = values(profiles, user);
			JSONArray fields = new JSONArray();
			JSONArray defs = profiles.getJSONArray("fields");
			for (int i = 0; i < defs.length(); i++) {
				JSONObject def = defs.getJSONObject(i);
				fields.put(new JSONObject(def.toString()).put("Value", values.optString(def.getString("Name"))));
			}
			return StandInServer.reply(1, null).put("Fields", fields);
		});

		s.on(25, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONObject given = new JSONObject();
			JSONArray sent = request.optJSONArray("Fields");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				given.put(sent.getJSONObject(i).getString("Name"), sent.getJSONObject(i).optString("Value").trim());
			}
			JSONArray defs = profiles.getJSONArray("fields");
			for (int i = 0; i < defs.length(); i++) {
				JSONObject def = defs.getJSONObject(i);
				if (def.optInt("Required") == 1 && given.optString(def.getString("Name")).isEmpty()) {
					return StandInServer.reply(0, def.getString("Prompt") + " is required.");
				}
			}
			JSONObject values = values(profiles, user);
			for (int i = 0; i < defs.length(); i++) {
				String name = defs.getJSONObject(i).getString("Name");
				if (given.has(name)) {
					values.put(name, given.getString(name));
				}
			}
			user.put("UserName", (values.optString("FirstName") + " " + values.optString("LastName")).trim());
			return StandInServer.reply(1, null).put("UserName", user.getString("UserName"));
		});

		s.on(13, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray helpers = new JSONArray();
			JSONArray mine = helpers(profiles, user);
			for (int i = 0; i < mine.length(); i++) {
				helpers.put(new JSONObject().put("HelperId", mine.getJSONObject(i).getInt("HelperId"))
						.put("Name", mine.getJSONObject(i).getString("Name")));
			}
			return StandInServer.reply(1, null).put("Helpers", helpers);
		});

		s.on(16, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONObject helper = null;
			JSONArray mine = helpers(profiles, user);
			for (int i = 0; i < mine.length(); i++) {
				if (mine.getJSONObject(i).getInt("HelperId") == request.optInt("HelperId", -1)) {
					helper = mine.getJSONObject(i);
				}
			}
			if (helper == null) {
				return StandInServer.reply(0, "This helper is not one of yours.");
			}
			JSONArray requests = s.userList(user, "callRequests");
			JSONObject call = new JSONObject().put("RequestId", requests.length() + 1)
					.put("HelperId", helper.getInt("HelperId")).put("At", System.currentTimeMillis());
			requests.put(call);
			return StandInServer.reply(1, "Your request for a three-way call was sent to " + helper.getString("Name") + ".")
					.put("RequestId", call.getInt("RequestId")).put("RequestStatus", status(profiles, user, call));
		});

		s.on(18, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray requests = s.userList(user, "callRequests");
			int id = request.optInt("RequestId", -1);
			if (id < 1 || id > requests.length()) {
				return StandInServer.reply(0, "No such call request.");
			}
			return StandInServer.reply(1, null).put("RequestId", id)
					.put("RequestStatus", status(profiles, user, requests.getJSONObject(id - 1)));
		});

		s.on(40, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray urls = new JSONArray();
			JSONArray feeds = profiles.getJSONArray("feeds");
			for (int i = 0; i < feeds.length(); i++) {
				urls.put(s.base() + "/news/" + feeds.getJSONObject(i).getString("Id") + ".xml");
			}
			return StandInServer.reply(1, null).put("Feeds", urls);
		});

		// /news/<feed>.xml is the feed's RSS document, /news/<feed>/<n>.html its item n's page
		s.onGet("/news/", (path, query) -> {
			String rest = path.substring("/news/".length());
			JSONArray feeds = profiles.getJSONArray("feeds");
			for (int i = 0; i < feeds.length(); i++) {
				JSONObject feed = feeds.getJSONObject(i);
				String id = feed.getString("Id");
				JSONArray items = feed.getJSONArray("Items");
				if (rest.equals(id + ".xml")) {
					StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
					xml.append("<title>").append(esc(feed.getString("Title"))).append("</title>");
					xml.append("<link>").append(s.base()).append("/news/").append(id).append(".xml</link>");
					for (int n = 0; n < items.length(); n++) {
						xml.append("<item><title>").append(esc(items.getJSONObject(n).getString("Title"))).append("</title>");
						xml.append("<link>").append(s.base()).append("/news/").append(id).append('/').append(n + 1).append(".html</link>");
						xml.append("<description>").append(esc(items.getJSONObject(n).getString("Text"))).append("</description></item>");
					}
					xml.append("</channel></rss>");
					return new Object[] {"application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8)};
				}
				for (int n = 0; n < items.length(); n++) {
					if (rest.equals(id + "/" + (n + 1) + ".html")) {
						JSONObject item = items.getJSONObject(n);
						String html = "<html><body><h1>" + esc(item.getString("Title")) + "</h1><p>" + esc(item.getString("Text")) + "</p></body></html>";
						return new Object[] {"text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)};
					}
				}
			}
			return null;
		});
	}

	/** The user's profile values by field name, kept in the data by user id. */
	private static JSONObject values(JSONObject profiles, JSONObject user) throws JSONException {
		JSONObject all = profiles.getJSONObject("values");
		String key = String.valueOf(user.getInt("UserId"));
		if (!all.has(key)) {
			all.put(key, new JSONObject());
		}
		return all.getJSONObject(key);
	}

	private static JSONArray helpers(JSONObject profiles, JSONObject user) throws JSONException {
		JSONArray mine = profiles.getJSONObject("helpers").optJSONArray(String.valueOf(user.getInt("UserId")));
		return mine == null ? new JSONArray() : mine;
	}

	/** 0 while the helper has not answered yet, then 1 when the helper joins, else 2. */
	private static int status(JSONObject profiles, JSONObject user, JSONObject call) throws JSONException {
		JSONArray mine = helpers(profiles, user);
		for (int i = 0; i < mine.length(); i++) {
			JSONObject helper = mine.getJSONObject(i);
			if (helper.getInt("HelperId") == call.getInt("HelperId")) {
				if (System.currentTimeMillis() - call.getLong("At") < helper.getInt("AnswerAfterSec") * 1000L) {
					return 0;
				}
				return helper.getBoolean("Joins") ? 1 : 2;
			}
		}
		return 2;
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
