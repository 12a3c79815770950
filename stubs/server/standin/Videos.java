/*
 * Part of the stand-in server (see StandInServer): the message types of one area of the app.
 * Videos: the list of videos ("v") or presentations ("p") for the viewer groups the request names
 * (2), from data.json "videos": "items" are the videos, "lists" name the ids that each type and
 * viewer group shows. ProfileExists tells whether the user's required profile fields (data.json
 * "profiles", kept by Profiles) are filled in. The thumbnails are served here too, at the path the
 * app asks the thumbnail host for (/vi/<Id>/0.jpg): the start command and the tests send that
 * host's requests here with Java's http.proxyHost/http.proxyPort.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

class Videos {

	static final int MSG_VIDEOS = 2;

	static void register(final StandInServer s) throws Exception {
		final JSONObject videos = s.data.getJSONObject("videos");

		s.on(MSG_VIDEOS, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONObject lists = videos.getJSONObject("lists").optJSONObject(request.optString("Type"));
			if (lists == null) {
				return StandInServer.reply(0, "Unknown list type \"" + request.optString("Type") + "\".");
			}
			// The ids of every viewer group named, each video once, in the groups' order
			Set<Integer> ids = new LinkedHashSet<Integer>();
			JSONArray viewers = request.optJSONArray("Viewers");
			for (int i = 0; viewers != null && i < viewers.length(); i++) {
				JSONArray group = lists.optJSONArray(viewers.getString(i));
				for (int j = 0; group != null && j < group.length(); j++) {
					ids.add(group.getInt(j));
				}
			}
			JSONArray rows = new JSONArray();
			for (int id : ids) {
				JSONObject item = item(videos, id);
				rows.put(new JSONObject().put("VideoId", id).put("Id", item.getString("Id")).put("Title", item.getString("Title"))
						.put("Length", item.getString("Length")).put("ShareDisabled", item.getInt("ShareDisabled")));
			}
			return StandInServer.reply(1, null).put("Videos", rows).put("RemindersEnabled", videos.getInt("RemindersEnabled"))
					.put("ProfileExists", profileExists(s, user) ? 1 : 0).put("Languages", videos.getJSONArray("Languages"))
					.put("DefaultLanguage", videos.getJSONObject("DefaultLanguage"));
		});

		// A thumbnail: the video's colour with a play sign, 480x360 as the real host's 0.jpg
		s.onGet("/vi/", (path, query) -> {
			String[] parts = path.split("/");
			JSONObject item = parts.length == 4 && parts[3].equals("0.jpg") ? itemByYouTubeId(videos, parts[2]) : null;
			if (item == null) {
				return null;
			}
			BufferedImage img = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.decode(item.getString("Color")));
			g.fillRect(0, 0, 480, 360);
			g.setColor(Color.WHITE);
			g.fillPolygon(new int[] {210, 210, 280}, new int[] {140, 220, 180}, 3);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			// Served as plain bytes: the app reads it with URL.getContent(), which on Android gives
			// the stream but on the JVM host turns an image/* type into an AWT image producer.
			return new Object[] {"application/octet-stream", out.toByteArray()};
		});
	}

	private static JSONObject item(JSONObject videos, int videoId) throws Exception {
		JSONArray items = videos.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("VideoId") == videoId) {
				return items.getJSONObject(i);
			}
		}
		throw new IllegalStateException("data.json videos.lists names the missing video " + videoId);
	}

	private static JSONObject itemByYouTubeId(JSONObject videos, String id) throws Exception {
		JSONArray items = videos.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("Id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** Whether every required profile field of the user has a value. */
	private static boolean profileExists(StandInServer s, JSONObject user) throws Exception {
		JSONObject profiles = s.data.getJSONObject("profiles");
		JSONObject values = profiles.getJSONObject("values").optJSONObject(String.valueOf(user.getInt("UserId")));
		JSONArray fields = profiles.getJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			if (field.optInt("Required") == 1 && (values == null || values.optString(field.getString("Name")).isEmpty())) {
				return false;
			}
		}
		return true;
	}
}
