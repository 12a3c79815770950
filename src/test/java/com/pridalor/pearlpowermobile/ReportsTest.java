/*
 * Checks the Reports screen under Robolectric. It covers the first-visit info page and shows that
 * the chart drawn equals what the server returns for the same session, also after the user's data
 * changes. A refused session shows the server's text and no chart. openReports() finds the home
 * icon by its MenuReports tag, and shownReport() pulls the base64 PNG out of the HTML handed to
 * the WebView. serversReport() asks the server directly with the app's session id so the two can
 * be compared.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ReportsTest extends AppTestBase {

	/** Taps the home screen's Reports icon and waits for the report screen. */
	private ReportView openReports() {
		// The icon is found by a tag equal to this integer resource, not by a view id.
		int action = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.MenuReports);
		View icon = withTag(top().getView(), action);
		assertNotNull("no Reports icon", icon);
		tap(icon);
		return waitForTop(ReportView.class);
	}

	private static ShadowWebView.LoadDataWithBaseURL loaded(ReportView report) {
		// Null until the WebView has been given HTML through loadDataWithBaseURL.
		return shadowOf((WebView) report.getView().findViewById(R.id.reportsubmainWV)).getLastLoadDataWithBaseURL();
	}

	/** Waits for the report and answers the base64 PNG that the page shows. */
	private String shownReport(ReportView report) {
		waitUntil(() -> loaded(report) != null);
		String html = loaded(report).data;
		String prefix = "<html><img src=\"data:image/png;base64,";
		assertTrue(html, html.startsWith(prefix));
		// Cuts from the end of the prefix to the next double quote. For example, html of
		// <html><img src="data:image/png;base64,QUJD"> gives QUJD.
		return html.substring(prefix.length(), html.indexOf('"', prefix.length()));
	}

	/** The report that the server gives the signed-in user now. */
	private String serversReport() throws Exception {
		// Posts message type 3 with the app's stored session id to api.php and returns the Reports
		// string from the JSON reply.
		HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "api.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(new JSONObject().put("MsgType", 3).put("SessionId", prefs().getString("SessionId", "")).toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("Reports");
	}

	@Test
	public void firstVisitShowsTheInfoPageAndContinueLoadsTheReport() throws Exception {
		signIn();
		prefs().edit().putBoolean("HideInfoPage", false).commit();
		startApp();
		ReportView report = openReports();
		idle();
		assertTrue(texts(report.getView()).contains(report.getString(R.string.INFO_VIEW_REPORT_MSG)));
		// Nothing is loaded while the info page is showing.
		assertNull(loaded(report));

		report.getView().findViewById(R.id.continueId).performClick();
		assertNotNull(shownReport(report));
		assertFalse(texts(report.getView()).contains(report.getString(R.string.INFO_VIEW_REPORT_MSG)));
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeReportView", true));
	}

	@Test
	public void theReportShowsTheUsersFiguresAsTheyChange() throws Exception {
		signIn();
		startApp();
		// Later visits load the report at once
		ReportView report = openReports();
		String before = shownReport(report);
		// The chart shown is byte for byte what the server returns for this session.
		assertEquals(serversReport(), before);

		// One more invitation of the user's: the next visit shows the new report
		JSONObject user = server().account(1);
		// Adding an invitation to the user's list changes the figures the report is built from.
		server().userList(user, "invitations").put(new JSONObject().put("Type", "video").put("VideoId", 1));
		try {
			// Leaves the report screen the way its back button does; the next openReports() loads
			// again.
			report.backBtnCB();
			idle();
			Thread.sleep(2100); // the icon takes one tap per two seconds
			String after = shownReport(openReports());
			assertEquals(serversReport(), after);
			assertNotEquals(before, after);
		} finally {
			JSONArray mine = server().userList(user, "invitations");
			// Removes the added invitation even when an assertion fails, so other tests see the
			// seeded data.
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
		// The refused reply leaves the WebView without a chart.
		assertNull(loaded(report));
	}
}
