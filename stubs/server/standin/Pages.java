/*
 * Part of the stand-in server (see StandInServer): the message types of one area of the app.
 * Web pages by name (and help pages by help index) from data.json's "pages" key, and the native
 * enrolment: its types, and the enrolments it accepts into the "enrollments" store.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class Pages {

	static final int MsgTypeWebPage = 41;
	static final int MsgTypeEnrollAdd = 55;
	static final int MsgTypeEnrollType = 58;

	static void register(StandInServer s) throws Exception {
		JSONObject pages = s.data.getJSONObject("pages");

		s.on(MsgTypeWebPage, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in first.");
			}
			String name = request.optString("PageName");
			boolean help = "VIEWHELP".equals(name);
			JSONObject page = help ? pages.getJSONObject("help").optJSONObject(request.optString("HelpIndex"))
					: pages.getJSONObject("pages").optJSONObject(name);
			// The reply names the page it answers, also when there is no such page
			JSONObject reply = StandInServer.reply(page == null ? 0 : 1, page != null ? null
					: help ? "There is no help for this screen." : "There is no page named " + name + ".").put("PageName", name);
			if (help) {
				reply.put("HelpIndex", request.optString("HelpIndex"));
			}
			if (page != null) {
				String html = page.getString("Html").replace("{UserName}", escape(user.getString("UserName")));
				if ("REPORTS".equals(name)) {
					html = html.replace("</body>", activity(s, user) + "</body>");
				}
				reply.put("Title", page.getString("Title")).put("Html", html);
			}
			return reply;
		});

		s.on(MsgTypeEnrollType, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in first.");
			}
			return StandInServer.reply(1, null).put("EnrollTypes", pages.getJSONArray("enrollTypes"));
		});

		s.on(MsgTypeEnrollAdd, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in first.");
			}
			JSONObject type = null;
			JSONArray types = pages.getJSONArray("enrollTypes");
			for (int i = 0; i < types.length(); i++) {
				JSONObject t = types.getJSONObject(i);
				if (t.getString("Type").equals(request.optString("Type")) && t.getString("SKU").equals(request.optString("SKU"))) {
					type = t;
				}
			}
			if (type == null) {
				return StandInServer.reply(0, "Please choose an enrolment type.");
			}
			JSONArray enrollments = pages.getJSONArray("enrollments");
			String username = request.getString("Username").trim();
			if (loginTaken(s, enrollments, username)) {
				return StandInServer.reply(0, "The username " + username + " is taken.");
			}
			if (!loginTaken(s, enrollments, request.getString("SponsorLoginId").trim())) {
				return StandInServer.reply(0, "There is no member with the login id " + request.getString("SponsorLoginId").trim() + ".");
			}
			if (type.getBoolean("RequireCreditCard") && !request.getString("CcNumber").replace(" ", "").matches("[0-9]{12,19}")) {
				return StandInServer.reply(0, "The card number is not valid.");
			}
			JSONObject enrollment = new JSONObject();
			for (String key : new String[] {"Type", "SKU", "FirstName", "LastName", "Email", "TelephoneCell", "Street", "City", "State", "ZipCode", "Country", "SponsorLoginId", "Username"}) {
				enrollment.put(key, request.optString(key).trim());
			}
			int id = enrollments.length() + 1;
			enrollment.put("EnrollId", id).put("EnrolledBy", user.getInt("UserId"));
			enrollments.put(enrollment);
			return StandInServer.reply(1, "Welcome, " + enrollment.getString("FirstName") + "! Enrolment " + id + " (" + type.getString("ProductName") + ") is done.")
					.put("EnrollId", id);
		});
	}

	static boolean loginTaken(StandInServer s, JSONArray enrollments, String loginId) throws Exception {
		JSONArray accounts = s.data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("LoginId").equalsIgnoreCase(loginId)) {
				return true;
			}
		}
		for (int i = 0; i < enrollments.length(); i++) {
			if (enrollments.getJSONObject(i).getString("Username").equalsIgnoreCase(loginId)) {
				return true;
			}
		}
		return false;
	}

	/** The user's stored lists and how many entries each holds, as a table. */
	static String activity(StandInServer s, JSONObject user) throws Exception {
		StringBuilder b = new StringBuilder("<table>");
		JSONObject store = user.optJSONObject("store");
		int enrolled = 0;
		JSONArray enrollments = s.data.getJSONObject("pages").getJSONArray("enrollments");
		for (int i = 0; i < enrollments.length(); i++) {
			if (enrollments.getJSONObject(i).getInt("EnrolledBy") == user.getInt("UserId")) {
				enrolled++;
			}
		}
		b.append("<tr><td>enrollments</td><td>").append(enrolled).append("</td></tr>");
		if (store != null) {
			for (java.util.Iterator<String> keys = store.keys(); keys.hasNext();) {
				String key = keys.next();
				b.append("<tr><td>").append(escape(key)).append("</td><td>").append(store.getJSONArray(key).length()).append("</td></tr>");
			}
		}
		return b.append("</table>").toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
