/*
 * Part of the stand-in server (see StandInServer): the home screen's banner images. The banner
 * list itself is data.json's "banners", which the device-registration reply hands to the app; each
 * banner's File is an address relative to the server's one, and this draws the image it names
 * from that banner's entry (its size, colour and title).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class Banners {

	static final String PREFIX = "/apps/pearlpowermobile/";

	static void register(StandInServer s) {
		s.onGet(PREFIX + "banners/", (path, query) -> {
			JSONArray banners = s.data.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject banner = banners.getJSONObject(i);
				if (path.equals(PREFIX + banner.getString("File"))) {
					return new Object[] {"image/png", draw(banner)};
				}
			}
			return null;
		});
	}

	private static byte[] draw(JSONObject banner) throws Exception {
		int w = banner.getInt("BannerWidth");
		int h = banner.getInt("BannerHeight");
		JSONArray c = banner.getJSONArray("Color");
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(c.getInt(0), c.getInt(1), c.getInt(2)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 5));
		g.drawString(banner.optString("Title"), w / 20, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
