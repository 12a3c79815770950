/*
 * Tests the web pages, shop, reports and enrolment form reached from the signed-in home screen.
 * home() signs in and waits for MainView, and menu() calls menuCB with the action integer directly
 * instead of tapping an icon. waitForPage matches the top WebPageView against the server data's
 * page of that name: it waits for the page's Title, then reads the HTML given to the WebView. The
 * enrolment tests switch enrol-by-server off in both the server settings and the stored
 * preference, and the @After method turns the server setting back on.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.view.EnrollView;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.WebPageView;
import com.pridalor.pearlpowermobile.util.FragmentUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class WebTest extends AppTestBase {

	private MainView home() {
		signIn();
		startApp();
		return waitForTop(MainView.class);
	}

	private void menu(MainView home, int menuId) {
		home.menuCB(activity.getResources().getInteger(menuId));
		idle();
	}

	/** Waits until the top web page shows the stand-in's page of this name; answers its HTML. */
	private String waitForPage(String pageName) throws Exception {
		// The expected page is read first so the wait can compare its Title; optString yields ""
		// for a page without one.
		JSONObject page = server().data.getJSONObject("pages").getJSONObject("pages").getJSONObject(pageName);
		WebPageView view = waitForTop(WebPageView.class);
		TextView title = (TextView) view.getView().findViewById(R.id.webPageTitleTV);
		waitUntil(() -> title.getText().toString().equals(page.optString("Title")));
		// The page arrives through loadDataWithBaseURL, so its HTML is read from that call rather
		// than from a loaded URL.
		return shadowOf((WebView) view.getView().findViewById(R.id.webPageWV)).getLastLoadDataWithBaseURL().data;
	}

	/** The stand-in's page of this name as the demo user is shown it. */
	private static String html(String pageName) throws Exception {
		// {UserName} in the stored HTML is replaced with the demo user's name to match what the
		// server sends for that account.
		return server().data.getJSONObject("pages").getJSONObject("pages").getJSONObject(pageName).getString("Html").replace("{UserName}", "Dana Demo");
	}

	private JSONArray enrollments() throws Exception {
		return server().data.getJSONObject("pages").getJSONArray("enrollments");
	}

	@Test
	public void pageMenuActionsShowTheirOwnPagesAndGoBack() throws Exception {
		MainView home = home();
		menu(home, R.integer.MenuAboutUs);
		WebPageView about = (WebPageView) top();
		// Asked for while the first page still waits: each page keeps its own reply
		menu(home, R.integer.MenuContact);
		// The second page's HTML must be its own, not the reply still owed to the first page.
		assertEquals(html("CONTACT US"), waitForPage("CONTACT US"));
		tap(top().getView().findViewById(R.id.webPageBackBtn));
		assertEquals(about, top());
		// Back returns to the first page object, which still shows its own reply.
		assertEquals(html("ABOUT US"), waitForPage("ABOUT US"));
		tap(top().getView().findViewById(R.id.webPageBackBtn));
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void shopLoadsTheShopAddressOfTheSession() {
		MainView home = home();
		menu(home, R.integer.MenuShop);
		WebPageView shop = waitForTop(WebPageView.class);
		// The shop loads as a URL carrying the current SessionId as its query parameter.
		assertEquals("https://api.shop-host.example/apps/mobile/shop-v1.0?SessionId=" + prefs().getString("SessionId", ""),
				shadowOf((WebView) shop.getView().findViewById(R.id.webPageWV)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "mcc999")
	public void withoutShopUrlAndWithReportWebViewTheirPagesShow() throws Exception {
		// Under the mcc999 qualifier the shop has no URL, so the shop menu shows the PRODUCTS
		// page, and reports open as a web page.
		MainView home = home();
		menu(home, R.integer.MenuShop);
		assertTrue(waitForPage("PRODUCTS").contains("Our products"));
		// FragmentUtil.remove runs between the menus so that waitForPage finds the reports page as
		// the top WebPageView.
		FragmentUtil.remove();
		menu(home, R.integer.MenuReports);
		assertTrue(waitForPage("REPORTS").contains("Your activity at a glance."));
	}

	@After
	public void enrolByServerBackOn() throws Exception {
		// Runs after every test, since openEnroll sets the shared server setting to 0.
		server().data.getJSONObject("activation").getJSONObject("Settings").put("EnrollByServer", 1);
	}

	/** Enrol-by-server off: as stored from the server's settings, which say so too. */
	private EnrollView openEnroll() throws Exception {
		// Both places are set to off because the server's settings are stored again at start;
		// setting only the preference would be overwritten.
		server().data.getJSONObject("activation").getJSONObject("Settings").put("EnrollByServer", 0);
		prefs().edit().putBoolean("SharedPreferenceEnrollByServer", false).commit();
		MainView home = home();
		menu(home, R.integer.MenuEnroll);
		EnrollView enroll = waitForTop(EnrollView.class);
		Spinner types = (Spinner) enroll.getView().findViewById(R.id.enrollTypeSP);
		// The form is ready once the spinner holds both enrolment types from the server.
		waitUntil(() -> types.getCount() == 2);
		return enroll;
	}

	/**
	 * Every field is set in order, then the given ids are blanked: fill(enroll, "x",
	 * R.id.enrollLastNameET) leaves only the last name empty.
	 */
	private void fill(EnrollView enroll, String username, int... ids) {
		int[] all = {R.id.enrollFirstNameET, R.id.enrollLastNameET, R.id.enrollEmailET, R.id.enrollStreetET, R.id.enrollCityET,
				R.id.enrollZipCodeET, R.id.enrollCountryET, R.id.enrollUsernameET, R.id.enrollPasswordET};
		String[] values = {"Sam", "Lee", "sam@example.com", "1 Main St", "Springfield", "12345", "US", username, "pw1"};
		for (int i = 0; i < all.length; i++) {
			((EditText) enroll.getView().findViewById(all[i])).setText(values[i]);
		}
		for (int id : ids) {
			((EditText) enroll.getView().findViewById(id)).setText("");
		}
	}

	@Test
	public void enrolmentWithEnrolByServerOffReachesTheServer() throws Exception {
		int before = enrollments().length();
		EnrollView enroll = openEnroll();
		// The second type, a customer, needs no card
		Spinner types = (Spinner) enroll.getView().findViewById(R.id.enrollTypeSP);
		// Index 1 is the customer type, which needs no card fields.
		types.setSelection(1);
		idle();
		fill(enroll, "samlee");
		enroll.getView().findViewById(R.id.enrollSendBtn).performClick();
		waitUntil(() -> latestDialogText().contains("Welcome, Sam!"));
		// The new enrolment is appended, so its index is the earlier length; the sponsor is the
		// signed-in login.
		JSONObject stored = enrollments().getJSONObject(before);
		assertEquals("samlee", stored.getString("Username"));
		assertEquals("CUSTOMER", stored.getString("Type"));
		assertEquals("demo", stored.getString("SponsorLoginId"));
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void emptyRequiredFieldsAreRefusedBeforeSending() throws Exception {
		int before = enrollments().length();
		EnrollView enroll = openEnroll();
		View send = enroll.getView().findViewById(R.id.enrollSendBtn);
		fill(enroll, "refused1", R.id.enrollLastNameET);
		send.performClick();
		idle();
		// The default type at index 0 shows the card fields and requires them.
		assertTrue(latestDialogText().contains("Last name is required."));
		// The card type shows the card fields and requires them
		assertEquals(View.VISIBLE, enroll.getView().findViewById(R.id.enrollCcLL).getVisibility());
		fill(enroll, "refused1");
		// The send button takes one tap per two seconds of wall time
		Thread.sleep(2100);
		send.performClick();
		idle();
		assertTrue(latestDialogText().contains("Cardholder name is required."));
		// Neither refused attempt reached the server.
		assertEquals(before, enrollments().length());
	}

	@Test
	public void serverRefusalIsShownAndTheFormStays() throws Exception {
		int before = enrollments().length();
		EnrollView enroll = openEnroll();
		((Spinner) enroll.getView().findViewById(R.id.enrollTypeSP)).setSelection(1);
		idle();
		fill(enroll, "samlee2");
		// The session has ended meanwhile: the server refuses the enrolment
		server().endSession(prefs().getString("SessionId", ""));
		enroll.getView().findViewById(R.id.enrollSendBtn).performClick();
		waitUntil(() -> latestDialogText().contains("Please sign in first."));
		// A server refusal leaves the form on top and stores nothing.
		assertTrue(top() instanceof EnrollView);
		assertEquals(before, enrollments().length());
	}
}
