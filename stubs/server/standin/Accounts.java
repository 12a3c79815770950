/*
 * Part of the stand-in server (see StandInServer): activation, login, forgotten passwords and the
 * device registration with its settings. The activation screens and the settings come from the
 * "activation" key of data.json, the accounts from "accounts".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

class Accounts {

	private static int nextActivationId = 1;
	private static final Set<Integer> activationIds = new HashSet<>();

	static void register(StandInServer s) {
		s.on(1, (request, user) -> activate(s, request));
		s.on(26, (request, user) -> login(s, request, user));
		s.on(43, (request, user) -> forgotPassword(s, request));
		s.on(6, (request, user) -> pushData(s, request, user));
	}

	/** The account with this login id (case does not matter), or null. */
	static JSONObject accountByLoginId(StandInServer s, String loginId) throws Exception {
		JSONArray accounts = s.data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("LoginId").equalsIgnoreCase(loginId.trim())) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** Action 1 with the screens and a new ActivationId; the caller adds Status. */
	private static JSONObject screens(StandInServer s, JSONObject reply) throws Exception {
		int id = nextActivationId++;
		activationIds.add(id);
		reply.put("Action", 1);
		reply.put("ActivationId", id);
		reply.put("Views", s.data.getJSONObject("activation").getJSONArray("Views"));
		return reply;
	}

	/**
	 * Without Views: the screens. With Views (the answers, per screen [{Name, Value}]): the
	 * account whose LoginId and Password were entered is activated on a new session.
	 */
	private static JSONObject activate(StandInServer s, JSONObject request) throws Exception {
		if (request.isNull("Views")) {
			return screens(s, StandInServer.reply(1, null));
		}
		if (!activationIds.remove(request.optInt("ActivationId"))) {
			return screens(s, StandInServer.reply(0, "The activation has expired. Please start again."));
		}
		JSONObject answers = new JSONObject();
		JSONArray views = request.getJSONArray("Views");
		for (int i = 0; i < views.length(); i++) {
			JSONArray fields = views.getJSONArray(i);
			for (int j = 0; j < fields.length(); j++) {
				JSONObject field = fields.getJSONObject(j);
				if (!field.isNull("Name")) {
					answers.put(field.getString("Name"), field.get("Value"));
				}
			}
		}
		JSONObject account = accountByLoginId(s, answers.optString("LoginId"));
		if (account == null || !account.getString("Password").equals(answers.optString("Password"))) {
			return screens(s, StandInServer.reply(0, "The login id or password is not correct."));
		}
		JSONObject reply = StandInServer.reply(1, null);
		reply.put("Action", 2);
		reply.put("UserName", account.getString("UserName"));
		reply.put("SessionId", s.newSession(account));
		reply.put("UserId", account.getInt("UserId"));
		reply.put("UserSignature", account.getString("UserSignature"));
		reply.put("AppMode", account.getInt("AppMode"));
		reply.put("LoginId", account.getString("LoginId"));
		reply.put("HideInfoPage", account.optInt("HideInfoPage"));
		if (!account.isNull("QuickVideoId")) {
			reply.put("QuickVideoId", account.getString("QuickVideoId"));
			reply.put("QuickVideoVideoId", account.getInt("QuickVideoVideoId"));
		}
		return reply;
	}

	/**
	 * With a Password: a new session when it is the account's. Without one (the automatic
	 * login): the session of the request, when it is still the account's.
	 */
	private static JSONObject login(StandInServer s, JSONObject request, JSONObject user) throws Exception {
		JSONObject account = accountByLoginId(s, request.optString("LoginId"));
		String sessionId;
		if (account == null) {
			return StandInServer.reply(0, "No account has the login id " + request.optString("LoginId") + ".");
		} else if (!request.isNull("Password")) {
			if (!account.getString("Password").equals(request.getString("Password"))) {
				return StandInServer.reply(0, "The password is not correct.");
			}
			sessionId = s.newSession(account);
		} else if (user == account) {
			sessionId = request.getString("SessionId");
		} else {
			return StandInServer.reply(0, "Your session has ended.");
		}
		JSONObject reply = StandInServer.reply(1, null);
		reply.put("SessionId", sessionId);
		reply.put("AppMode", account.getInt("AppMode"));
		reply.put("AlertFlag", Alerts.unreadCount(s, account.getInt("UserId")) > 0 ? 1 : 0);
		return reply;
	}

	/** Mails the password to the account's address, which the reply shows half hidden. */
	private static JSONObject forgotPassword(StandInServer s, JSONObject request) throws Exception {
		JSONObject account = accountByLoginId(s, request.optString("LoginId"));
		if (account == null) {
			return StandInServer.reply(0, "No account has the login id " + request.optString("LoginId") + ".");
		}
		String email = account.optString("Email");
		if (email.isEmpty()) {
			return StandInServer.reply(0, "No e-mail address is on file for this account. Please call your sponsor.");
		}
		account.put("PasswordMailsSent", account.optInt("PasswordMailsSent") + 1);
		String masked = email.charAt(0) + "***" + email.substring(email.indexOf('@'));
		return StandInServer.reply(1, "Your password has been sent to " + masked + ".");
	}

	/**
	 * Keeps the device's registration id and answers the settings, the home screen's banners
	 * (data.json's "banners") and the unread count.
	 */
	private static JSONObject pushData(StandInServer s, JSONObject request, JSONObject user) throws Exception {
		if (user == null) {
			return StandInServer.reply(0, "Please log in first.");
		}
		JSONArray devices = s.userList(user, "devices");
		JSONObject device = null;
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getString("DeviceId").equals(request.optString("DeviceId"))) {
				device = devices.getJSONObject(i);
			}
		}
		if (device == null) {
			device = new JSONObject().put("DeviceId", request.optString("DeviceId"));
			devices.put(device);
		}
		device.put("RegistrationId", request.isNull("RegistrationId") ? "" : request.getString("RegistrationId"));
		device.put("ErrorText", request.isNull("ErrorText") ? "" : request.getString("ErrorText"));

		JSONObject reply = new JSONObject(s.data.getJSONObject("activation").getJSONObject("Settings").toString());
		reply.put("Status", 1);
		reply.put("Banners", s.data.has("banners") ? s.data.getJSONArray("banners") : new JSONArray());
		reply.put("UnreadCount", Alerts.unreadCount(s, user.getInt("UserId")));
		return reply;
	}
}
