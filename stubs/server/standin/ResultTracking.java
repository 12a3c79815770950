/*
 * Part of the stand-in server (see StandInServer): the message types of one area of the app.
 * Result tracking (weight progress): the user's goal and entries (47), saving an entry with its
 * photo (49), deleting one (50) and starting over (51). Entries are kept per user, seeded from the
 * "resulttracking" key of data.json (DaysAgo gives the date, PhotoColor a plain photo); the photos are kept in memory and
 * served back by address: the photo, its thumbnail and the first photo beside it ("combine").
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

class ResultTracking {

	static final String PHOTOS = "/resulttracking/";

	static void register(final StandInServer s) throws Exception {
		System.setProperty("java.awt.headless", "true");
		final JSONObject area = s.data.getJSONObject("resulttracking");
		// photos by "<UserId>/<ResultTrackId>"
		final Map<String, byte[]> photos = new HashMap<>();
		final int[] nextId = {1};

		s.on(47, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray entries = entries(s, area, user, nextId, photos);
			JSONObject member = new JSONObject()
					.put("NumDays", area.getInt("NumDays"))
					.put("PhotoLargestSize", area.getInt("PhotoLargestSize"))
					.put("FlipImage", area.getInt("FlipImage"));
			int goal = goal(s, user);
			if (goal > 0) {
				member.put("GoalWeight", goal);
			}
			JSONArray tracks = new JSONArray();
			for (int i = entries.length() - 1; i >= 0; i--) {
				tracks.put(row(s, user, entries, entries.getJSONObject(i), photos));
			}
			return StandInServer.reply(1, null).put("ResultTrackMember", member).put("ResultTracks", tracks);
		});

		s.on(49, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray entries = entries(s, area, user, nextId, photos);
			int id = request.optInt("ResultTrackId");
			int goalWeight = request.optInt("GoalWeight");
			if (request.optInt("Weight") <= 0) {
				return StandInServer.reply(0, "Weight is required.");
			}
			if (id == 0 && entries.length() == 0 && goalWeight <= 0) {
				return StandInServer.reply(0, "Goal Weight is required.");
			}
			JSONObject entry = null;
			if (id != 0) {
				entry = find(entries, id);
				if (entry == null) {
					return StandInServer.reply(0, "This entry no longer exists.");
				}
			}
			byte[] photo = null;
			if (request.optString("Photo", "").length() > 0) {
				try {
					photo = Base64.getDecoder().decode(request.getString("Photo"));
				} catch (IllegalArgumentException e) {
					return StandInServer.reply(0, "The photo could not be read.");
				}
			}
			if (entry == null) {
				entry = new JSONObject().put("ResultTrackId", nextId[0]++).put("CreateDateTime", dateTime(0));
				entries.put(entry);
			}
			for (String key : new String[] {"Weight", "Waist", "UpperArm", "Chest", "Neck", "Thigh"}) {
				entry.put(key, request.optInt(key));
			}
			if (photo != null) {
				photos.put(user.getInt("UserId") + "/" + entry.getInt("ResultTrackId"), photo);
			}
			if (goalWeight > 0) {
				JSONArray goal = s.userList(user, "resulttrackinggoal");
				if (goal.length() > 0) {
					goal.remove(0);
				}
				goal.put(new JSONObject().put("GoalWeight", goalWeight));
			}
			JSONObject track = row(s, user, entries, entry, photos);
			if (goal(s, user) > 0) {
				track.put("GoalWeight", goal(s, user));
			}
			return StandInServer.reply(1, null).put("ResultTrack", track);
		});

		s.on(50, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray entries = entries(s, area, user, nextId, photos);
			int id = request.optInt("ResultTrackId");
			for (int i = 0; i < entries.length(); i++) {
				if (entries.getJSONObject(i).getInt("ResultTrackId") == id) {
					entries.remove(i);
					photos.remove(user.getInt("UserId") + "/" + id);
					return StandInServer.reply(1, null);
				}
			}
			return StandInServer.reply(0, "This entry no longer exists.");
		});

		s.on(51, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray entries = entries(s, area, user, nextId, photos);
			while (entries.length() > 0) {
				photos.remove(user.getInt("UserId") + "/" + entries.getJSONObject(0).getInt("ResultTrackId"));
				entries.remove(0);
			}
			JSONArray goal = s.userList(user, "resulttrackinggoal");
			while (goal.length() > 0) {
				goal.remove(0);
			}
			return StandInServer.reply(1, null);
		});

		// <PHOTOS>photo|thumb|combine/<UserId>/<ResultTrackId>.png
		s.onGet(PHOTOS, (path, query) -> {
			String[] parts = path.substring(PHOTOS.length()).replace(".png", "").split("/");
			if (parts.length != 3) {
				return null;
			}
			byte[] photo = photos.get(parts[1] + "/" + parts[2]);
			if (photo == null) {
				return null;
			}
			if (parts[0].equals("photo")) {
				return new Object[] {type(photo), photo};
			}
			if (parts[0].equals("thumb")) {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
				if (image == null) {
					return new Object[] {type(photo), photo};
				}
				double scale = Math.min(1.0, Math.min(75.0 / image.getWidth(), 100.0 / image.getHeight()));
				return new Object[] {"image/png", png(image, null, scale)};
			}
			if (parts[0].equals("combine")) {
				JSONObject user = s.account(Integer.parseInt(parts[1]));
				JSONArray entries = user == null ? new JSONArray() : s.userList(user, "resulttracking");
				if (entries.length() == 0) {
					return null;
				}
				byte[] first = photos.get(parts[1] + "/" + entries.getJSONObject(0).getInt("ResultTrackId"));
				if (first == null) {
					return null;
				}
				BufferedImage before = ImageIO.read(new ByteArrayInputStream(first));
				BufferedImage after = ImageIO.read(new ByteArrayInputStream(photo));
				if (before == null || after == null) {
					return null;
				}
				return new Object[] {"image/png", png(before, after, 1.0)};
			}
			return null;
		});
	}

	/** The user's entries, oldest first; seeded from data.json the first time. */
	static JSONArray entries(StandInServer s, JSONObject area, JSONObject user, int[] nextId, Map<String, byte[]> photos) throws Exception {
		JSONObject store = user.optJSONObject("store");
		boolean fresh = store == null || !store.has("resulttracking");
		JSONArray entries = s.userList(user, "resulttracking");
		JSONArray goal = s.userList(user, "resulttrackinggoal");
		JSONObject seed = area.getJSONObject("users").optJSONObject(user.getString("LoginId"));
		if (fresh && seed != null) {
			if (seed.optInt("GoalWeight") > 0 && goal.length() == 0) {
				goal.put(new JSONObject().put("GoalWeight", seed.getInt("GoalWeight")));
			}
			JSONArray rows = seed.getJSONArray("entries");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
				row.put("CreateDateTime", dateTime(row.getInt("DaysAgo")));
				row.remove("DaysAgo");
				row.put("ResultTrackId", nextId[0]++);
				if (row.has("PhotoColor")) {
					// a plain portrait photo of that colour
					BufferedImage photo = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = photo.createGraphics();
					g.setColor(Color.decode(row.getString("PhotoColor")));
					g.fillRect(0, 0, 300, 400);
					g.dispose();
					photos.put(user.getInt("UserId") + "/" + row.getInt("ResultTrackId"), png(photo, null, 1.0));
					row.remove("PhotoColor");
				}
				entries.put(row);
			}
		}
		return entries;
	}

	static int goal(StandInServer s, JSONObject user) throws Exception {
		JSONArray goal = s.userList(user, "resulttrackinggoal");
		return goal.length() == 0 ? 0 : goal.getJSONObject(0).getInt("GoalWeight");
	}

	static JSONObject find(JSONArray entries, int id) throws Exception {
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getInt("ResultTrackId") == id) {
				return entries.getJSONObject(i);
			}
		}
		return null;
	}

	/** An entry as the app reads it, with the addresses of its photos. */
	static JSONObject row(StandInServer s, JSONObject user, JSONArray entries, JSONObject entry, Map<String, byte[]> photos) throws Exception {
		JSONObject row = new JSONObject(entry.toString());
		String key = user.getInt("UserId") + "/" + entry.getInt("ResultTrackId");
		if (photos.containsKey(key)) {
			row.put("PhotoUrl", s.base() + PHOTOS + "photo/" + key + ".png");
			row.put("PhotoThumbnailUrl", s.base() + PHOTOS + "thumb/" + key + ".png");
			JSONObject first = entries.getJSONObject(0);
			if (first.getInt("ResultTrackId") != entry.getInt("ResultTrackId")
					&& photos.containsKey(user.getInt("UserId") + "/" + first.getInt("ResultTrackId"))) {
				row.put("CombinePhotoUrl", s.base() + PHOTOS + "combine/" + key + ".png");
			}
		}
		return row;
	}

	/** Now less the days, as the server writes dates: UTC "yyyy-MM-dd HH:mm:ss". */
	static String dateTime(int daysAgo) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	static String type(byte[] image) {
		return image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
	}

	/** The image scaled, or two images side by side at the height of the first. */
	static byte[] png(BufferedImage first, BufferedImage second, double scale) throws Exception {
		int h = Math.max(1, (int) Math.round(first.getHeight() * scale));
		int w1 = Math.max(1, (int) Math.round(first.getWidth() * scale));
		int w2 = second == null ? 0 : Math.max(1, second.getWidth() * h / second.getHeight());
		BufferedImage out = new BufferedImage(w1 + w2, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(first, 0, 0, w1, h, null);
		if (second != null) {
			g.drawImage(second, w1, 0, w2, h, null);
		}
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, "png", bos);
		return bos.toByteArray();
	}
}
