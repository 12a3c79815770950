package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.pridalor.pearlpowermobile.view.ReportView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public class ReportsTest extends AppTestBase {

	/** Taps the home screen's Reports icon and waits for the report screen. */
	private ReportView openReports() {
		int action = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.MenuReports);
		View icon = withTag(top().getView(), action);
		assertNotNull("no Reports icon", icon);
		tap(icon);
		return waitForTop(ReportView.class);
	}

	private static ShadowWebView.LoadDataWithBaseURL loaded(ReportView report) {
		return shadowOf((WebView) report.getView().findViewById(R.id.reportsubmainWV)).getLastLoadDataWithBaseURL();
	}

	/** Waits for the report and answers the PNG that the page shows. */
	private BufferedImage reportImage(ReportView report) throws Exception {
		waitUntil(() -> loaded(report) != null);
		String html = loaded(report).data;
		String prefix = "<img src=\"data:image/png;base64,";
		assertTrue(html, html.startsWith("<html>" + prefix));
		String base64 = html.substring(6 + prefix.length(), html.indexOf('"', 6 + prefix.length()));
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}

	/** The length of the bar in the report's row for this figure, in pixels. */
	private static int bar(BufferedImage img, String figure) throws Exception {
		JSONArray rows = server().data.getJSONObject("reports").getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("Figure").equals(figure)) {
				int rgb = Integer.decode(rows.getJSONObject(i).getString("Color")) | 0xFF000000;
				int y = 70 + i * 50 + 20;
				int n = 0;
				while (img.getRGB(150 + n, y) == rgb) {
					n++;
				}
				return n;
			}
		}
		throw new IllegalArgumentException(figure);
	}

	/** How many of the records are the demo user's. */
	private static int demos(JSONArray records, String ownerKey) throws Exception {
		int n = 0;
		for (int i = 0; i < records.length(); i++) {
			n += records.getJSONObject(i).getInt(ownerKey) == 1 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void firstVisitShowsTheInfoPageAndContinueLoadsTheReport() throws Exception {
		signIn();
		prefs().edit().putBoolean("HideInfoPage", false).commit();
		startApp();
		ReportView report = openReports();
		idle();
		assertTrue(texts(report.getView()).contains(report.getString(R.string.INFO_VIEW_REPORT_MSG)));
		assertNull(loaded(report));

		report.getView().findViewById(R.id.continueId).performClick();
		assertNotNull(reportImage(report));
		assertFalse(texts(report.getView()).contains(report.getString(R.string.INFO_VIEW_REPORT_MSG)));
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeReportView", true));
	}

	@Test
	public void theReportShowsTheUsersFiguresAsTheyChange() throws Exception {
		signIn();
		startApp();
		// Later visits load the report at once
		ReportView report = openReports();
		BufferedImage before = reportImage(report);
		JSONArray events = server().data.getJSONObject("events").getJSONArray("Events");
		JSONArray members = server().data.getJSONObject("invitations").getJSONArray("Members");
		JSONObject user = server().account(1);
		assertEquals(20 * demos(events, "OwnerId"), bar(before, "events"));
		assertEquals(20 * demos(members, "OwnerId"), bar(before, "members"));
		assertEquals(20 * demos(server().data.getJSONArray("alerts"), "UserId"), bar(before, "alerts"));
		assertEquals(20 * server().userList(user, "invitations").length(), bar(before, "invitations"));

		// One more invitation of the user's: the next visit draws it
		server().userList(user, "invitations").put(new JSONObject().put("Type", "video").put("VideoId", 1));
		try {
			report.backBtnCB();
			idle();
			Thread.sleep(2100); // the icon takes one tap per two seconds
			BufferedImage after = reportImage(openReports());
			assertEquals(bar(before, "invitations") + 20, bar(after, "invitations"));
			assertEquals(bar(before, "events"), bar(after, "events"));
		} finally {
			JSONArray mine = server().userList(user, "invitations");
			mine.remove(mine.length() - 1);
		}
	}

	@Test
	public void aFailedReplyShowsTheServersText() throws Exception {
		signIn();
		startApp();
		server().endSession(prefs().getString("SessionId", ""));
		ReportView report = openReports();
		waitUntil(() -> latestDialogText().contains("Please sign in again."));
		assertNull(loaded(report));
	}
}
