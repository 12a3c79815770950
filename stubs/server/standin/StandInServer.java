/*
 * Stand-in for the company's server, which can't be had here: a small working replacement in plain
 * Java (the JDK's com.sun.net.httpserver), in memory, seeded from data.json beside it. It listens
 * on loopback only. Each area class registers the message types it answers (see AREAS).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInServer {

	/** The areas, each a class in this package with a static register(StandInServer). */
	static final String[] AREAS = {"Accounts", "Alerts", "Pages", "Events", "Invitations", "Videos", "Reports", "ResultTracking", "Profiles", "Banners"};

	public interface Handler {
		/** Answers one message; user is null when the request carries no valid session. */
		JSONObject handle(JSONObject request, JSONObject user) throws Exception;
	}

	public interface GetHandler {
		/** Answers a GET below its prefix: the content type and the bytes, or null for 404. */
		Object[] handle(String path, String query) throws Exception;
	}

	public final JSONObject data;
	private final Map<Integer, Handler> handlers = new HashMap<>();
	private final Map<String, GetHandler> getHandlers = new LinkedHashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private HttpServer http;

	public StandInServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		for (String area : AREAS) {
			try {
				java.lang.reflect.Method register = Class.forName("standin." + area).getDeclaredMethod("register", StandInServer.class);
				register.setAccessible(true);
				register.invoke(null, this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("area " + area, e);
			}
		}
	}

	/** The data file beside this class: the system property stubs.dir, else ./stubs. */
	public static StandInServer startDefault(int port) throws IOException, JSONException {
		String dir = System.getProperty("stubs.dir", "stubs");
		StandInServer s = new StandInServer(new File(dir, "server/data.json"));
		s.start(port);
		return s;
	}

	public void on(int msgType, Handler h) {
		handlers.put(msgType, h);
	}

	public void onGet(String pathPrefix, GetHandler h) {
		getHandlers.put(pathPrefix, h);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** What the app's "ServerUrl" setting holds: the app appends "api.php". */
	public String url() {
		return base() + "/apps/pearlpowermobile/";
	}

	/** Where this server serves its GET content, e.g. base() + "/thumbs/1.png". */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** Starts a session for the account and answers its id. */
	public synchronized String newSession(JSONObject account) throws JSONException {
		String id = UUID.randomUUID().toString();
		sessions.put(id, account.getInt("UserId"));
		return id;
	}

	public synchronized void endSession(String sessionId) {
		sessions.remove(sessionId);
	}

	public JSONObject account(int userId) throws JSONException {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getInt("UserId") == userId) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	/** The account whose session the request carries, or null. */
	public synchronized JSONObject user(JSONObject request) throws JSONException {
		Integer userId = sessions.get(request.optString("SessionId"));
		return userId == null ? null : account(userId);
	}

	/** A list of the user's own that an area keeps, created on first use. */
	public synchronized JSONArray userList(JSONObject user, String name) throws JSONException {
		JSONObject store = user.optJSONObject("store");
		if (store == null) {
			store = new JSONObject();
			user.put("store", store);
		}
		if (!store.has(name)) {
			store.put(name, new JSONArray());
		}
		return store.getJSONArray(name);
	}

	public static JSONObject reply(int status, String text) throws JSONException {
		JSONObject r = new JSONObject().put("Status", status);
		if (text != null) {
			r.put("Text", text);
		}
		return r;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.endsWith("api.php")) {
				JSONObject request = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				Handler h = handlers.get(request.optInt("MsgType", -1));
				JSONObject reply;
				if (h == null) {
					reply = reply(0, "Unknown message type " + request.optInt("MsgType", -1));
				} else {
					JSONObject user = user(request);
					synchronized (this) {
						reply = h.handle(request, user);
					}
				}
				send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (Map.Entry<String, GetHandler> e : getHandlers.entrySet()) {
				if (path.startsWith(e.getKey())) {
					Object[] r;
					synchronized (this) {
						r = e.getValue().handle(path, ex.getRequestURI().getRawQuery());
					}
					if (r != null) {
						send(ex, 200, (String) r[0], (byte[]) r[1]);
						return;
					}
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
