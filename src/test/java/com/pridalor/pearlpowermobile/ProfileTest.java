/*
 * Checks under Robolectric, against the server from server(), that profile edits are saved, reach
 * the home screen and refuse blank required fields. It also covers the three-way call status, the
 * news feed opening an item in a web page, the first-visit info page and a session the server has
 * ended. keepProfile() snapshots profile 1 and account 1's UserName before each test, and
 * restoreProfile() writes them back and resets Globals.helperCallStatusDelay after it.
 * openFromHome() signs in, starts the app and taps a home control. edit() finds a profile field by
 * its prompt label.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.view.InfoView;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.NewsFeedView;
import com.pridalor.pearlpowermobile.view.ProfileView;
import com.pridalor.pearlpowermobile.view.ThreeWayCallListView;
import com.pridalor.pearlpowermobile.view.WebPageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Profile, three-way call and news feed, against the stand-in server.
 */
public class ProfileTest extends AppTestBase {

	/**
	 * Kept as a JSON string, so edits to the live profile object cannot change the snapshot.
	 */
	private String savedProfile;
	private String savedName;

	@Before
	public void keepProfile() throws Exception {
		// Serializing here copies the values as they are before the test changes anything.
		savedProfile = profileValues().toString();
		savedName = server().account(1).getString("UserName");
	}

	/** The stand-in keeps its state across tests: put the demo profile back. */
	@After
	public void restoreProfile() throws Exception {
		// Replaces profile 1 with a fresh object parsed from the snapshot.
		server.data.getJSONObject("profiles").getJSONObject("values").put("1", new JSONObject(savedProfile));
		server.account(1).put("UserName", savedName);
		// Undoes the faster polling that threeWayCallShowsItsStatus sets.
		Globals.helperCallStatusDelay = 10;
	}

	private JSONObject profileValues() throws Exception {
		// Profile values of account 1, the account the tests sign in as.
		return server().data.getJSONObject("profiles").getJSONObject("values").getJSONObject("1");
	}

	/** Signs in, starts the app and taps the home screen's control with this id. */
	private void openFromHome(int id) {
		signIn();
		startApp();
		MainView home = waitForTop(MainView.class);
		tap(home.getView().findViewById(id));
	}

	/** The profile screen once its fields have arrived. */
	private LinearLayout openProfileFields() {
		openFromHome(R.id.bottomProfileBtn);
		ProfileView profile = waitForTop(ProfileView.class);
		LinearLayout fields = (LinearLayout) profile.getView().findViewById(R.id.profileFieldsLL);
		// The fields are added after the server's reply, so the layout starts empty.
		waitUntil(() -> fields.getChildCount() > 0);
		return fields;
	}

	/** The edit under the field's prompt. */
	private static EditText edit(LinearLayout fields, String prompt) {
		for (int i = 0; i < fields.getChildCount(); i++) {
			// The layout alternates a prompt label and its EditText. Because EditText is itself a
			// TextView, it is excluded so an entered value cannot match a prompt.
			if (fields.getChildAt(i) instanceof TextView && !(fields.getChildAt(i) instanceof EditText)
					&& ((TextView) fields.getChildAt(i)).getText().toString().equals(prompt)) {
				// The edit is taken to be the very next child after its prompt.
				return (EditText) fields.getChildAt(i + 1);
			}
		}
		throw new AssertionError("no field " + prompt);
	}

	@Test
	public void changedNameShowsOnHomeScreen() throws Exception {
		LinearLayout fields = openProfileFields();
		assertEquals("Dana", edit(fields, "First name").getText().toString());

		edit(fields, "First name").setText("Dina");
		// The save button is read from the top view at click time.
		top().getView().findViewById(R.id.profileSaveBtn).performClick();

		MainView home = waitForTop(MainView.class);
		assertEquals("Dina Demo", ((TextView) home.getView().findViewById(R.id.TextViewUserId)).getText().toString());
		assertTrue(latestDialogText().contains(activity.getString(R.string.PROFILE_SAVED_MSG)));
		assertEquals("Dina", profileValues().getString("FirstName"));
		// The display name is also written to preferences as first and last name joined.
		assertEquals("Dina Demo", prefs().getString("UserName", ""));
	}

	@Test
	public void emptyRequiredFieldIsRefused() throws Exception {
		LinearLayout fields = openProfileFields();

		// Whitespace-only counts as empty, so the save is refused.
		edit(fields, "Last name").setText("  ");
		top().getView().findViewById(R.id.profileSaveBtn).performClick();
		idle();

		assertTrue(latestDialogText().contains("Last name " + activity.getString(R.string.ACTIVATE_IS_REQUIRED_LBL)));
		assertTrue(top() instanceof ProfileView);
		// The server still has the original last name.
		assertEquals("Demo", profileValues().getString("LastName"));
	}

	@Test
	public void threeWayCallShowsItsStatus() {
		// A one-second delay makes the status polling repeat quickly enough for the waits below.
		Globals.helperCallStatusDelay = 1;
		openFromHome(R.id.bottomCallBtn);
		ThreeWayCallListView calls = waitForTop(ThreeWayCallListView.class);
		ListView list = calls.getListView();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView status = (TextView) calls.getView().findViewById(R.id.threeWayCallStatusTV);

		// Item 0 is the helper who answers; item 1 further down is the helper who declines.
		list.performItemClick(null, 0, 0);
		waitUntil(() -> status.getVisibility() == View.VISIBLE);
		assertTrue(latestDialogText().contains("sent to Harriet Helper"));
		// Status index 0 of HELPER_CALL_STATUS is shown right after the request is sent.
		assertEquals("Harriet Helper: " + activity.getResources().getStringArray(R.array.HELPER_CALL_STATUS)[0], status.getText().toString());

		// asked again every helperCallStatusDelay seconds until the helper answers
		waitUntil(() -> status.getText().toString().contains(activity.getResources().getStringArray(R.array.HELPER_CALL_STATUS)[1]));

		// a helper who declines ends the waiting too
		list.performItemClick(null, 1, 1);
		// Status index 2 is the declined state, shown for the second helper.
		waitUntil(() -> status.getText().toString().equals("Sam Busy: " + activity.getResources().getStringArray(R.array.HELPER_CALL_STATUS)[2]));
	}

	@Test
	public void readNewsAndOpenItem() {
		openFromHome(R.id.iconNewsIV);
		NewsFeedView news = waitForTop(NewsFeedView.class);
		LinearLayout items = (LinearLayout) news.getView().findViewById(R.id.newsFeedLL);
		waitUntil(() -> items.getChildCount() > 0);
		assertEquals(java.util.Arrays.asList("Company news", "Spring convention dates announced", "New team leaders",
				"Product news", "New shake flavour"), texts(items));

		// Child 2 is the second item under the first heading, so the page loaded is item 2 of the
		// company news.
		items.getChildAt(2).performClick();

		WebPageView page = waitForTop(WebPageView.class);
		WebView webView = (WebView) page.getView().findViewById(R.id.webPageWV);
		assertEquals(server.base() + "/news/company/2.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void firstVisitOpensTheInfoPage() {
		signIn();
		// Clearing HideInfoPage makes the info page appear before the profile.
		prefs().edit().putBoolean("HideInfoPage", false).commit();
		startApp();
		MainView home = waitForTop(MainView.class);

		tap(home.getView().findViewById(R.id.bottomProfileBtn));
		InfoView info = waitForTop(InfoView.class);
		assertTrue(texts(info.getView()).contains(activity.getString(R.string.INFO_VIEW_PROFILE_MSG)));
		info.getView().findViewById(R.id.continueId).performClick();
		ProfileView profile = waitForTop(ProfileView.class);
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeProfileView", true));
		// the fields came in under the info page
		waitUntil(() -> ((LinearLayout) profile.getView().findViewById(R.id.profileFieldsLL)).getChildCount() > 0);
	}

	@Test
	public void endedSessionIsRefused() {
		signIn();
		startApp();
		MainView home = waitForTop(MainView.class);
		// Ends the app's current session on the server, so the next request is refused.
		server.endSession(prefs().getString("SessionId", ""));

		tap(home.getView().findViewById(R.id.iconNewsIV));
		NewsFeedView news = waitForTop(NewsFeedView.class);
		waitUntil(() -> latestDialogText().contains("Please sign in again."));
		// After the refusal, no news items are added.
		assertEquals(0, ((LinearLayout) news.getView().findViewById(R.id.newsFeedLL)).getChildCount());
	}
}
