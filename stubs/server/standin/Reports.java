/*
 * Part of the stand-in server (see StandInServer): the message types of one area of the app.
 * Reports: the report (3), a PNG (base64 in "Reports") drawn from the user's own figures as the
 * other areas keep them: members (data.json "invitations" Members), events (data.json "events"
 * Events, those it owns), invitations (s.userList(user, "invitations")) and alerts (data.json
 * "alerts"). Each figure is one row: its label, a bar BAR_UNIT pixels long per item (BAR_MAX at
 * most) in the row's colour, and the number. data.json "reports" holds the title and the rows'
 * labels and colours.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

class Reports {

	static final int MSG_REPORT = 3;
	static final int BAR_UNIT = 20;
	static final int BAR_MAX = 400;
	static final int ROW_TOP = 70;
	static final int ROW_HEIGHT = 50;

	static void register(final StandInServer s) throws Exception {
		final JSONObject reports = s.data.getJSONObject("reports");

		s.on(MSG_REPORT, (request, user) -> {
			if (user == null) {
				return StandInServer.reply(0, "Please sign in again.");
			}
			JSONArray rows = reports.getJSONArray("rows");
			BufferedImage img = new BufferedImage(640, ROW_TOP + rows.length() * ROW_HEIGHT + 20, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(Color.decode(reports.getString("TextColor")));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
			g.drawString(reports.getString("Title") + " " + user.getString("UserName"), 20, 40);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				int count = count(s, user, row.getString("Figure"));
				int y = ROW_TOP + i * ROW_HEIGHT;
				int bar = Math.min(BAR_MAX, count * BAR_UNIT);
				g.setColor(Color.decode(reports.getString("TextColor")));
				g.drawString(row.getString("Label"), 20, y + 24);
				g.setColor(Color.decode(row.getString("Color")));
				g.fillRect(150, y + 8, bar, 24);
				g.setColor(Color.decode(reports.getString("TextColor")));
				g.drawString(String.valueOf(count), 150 + bar + 10, y + 26);
			}
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return StandInServer.reply(1, null).put("Reports", Base64.getEncoder().encodeToString(out.toByteArray()));
		});
	}

	/** One of the user's figures, read where its area keeps it. */
	static int count(StandInServer s, JSONObject user, String figure) throws Exception {
		switch (figure) {
		case "members":
			// Invitations keeps every user's members in one list
			return owned(s.data.getJSONObject("invitations").getJSONArray("Members"), "OwnerId", user);
		case "events":
			// Events keeps every user's events in one list; the user's own are those it owns
			return owned(s.data.getJSONObject("events").getJSONArray("Events"), "OwnerId", user);
		case "invitations":
			return s.userList(user, "invitations").length();
		case "alerts":
			// Alerts keeps every user's alerts in one list
			return owned(s.data.getJSONArray("alerts"), "UserId", user);
		default:
			throw new IllegalStateException("data.json reports.rows names the unknown figure " + figure);
		}
	}

	private static int owned(JSONArray records, String ownerKey, JSONObject user) throws Exception {
		int n = 0;
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).getInt(ownerKey) == user.getInt("UserId")) {
				n++;
			}
		}
		return n;
	}
}
