/*
 * Drives the alerts feature end to end against the shared server: the alerts and tips lists opened
 * from the home screen's menu, a push received in the foreground or the background, polling when
 * server push is off, device registration, and the server's messages for a missing alert or an
 * ended session. Each test signs in, starts the app and then waits on the main looper until the
 * expected screen, dialog, notification or server record appears. The seeded alerts are restored
 * after each test by AppTestBase.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.view.AlertListView;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.StartupScreen;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Alerts;

public class AlertsTest extends AppTestBase {

	private MainView home() {
		signIn();
		startApp();
		return waitForTop(MainView.class);
	}

	/** Opens the list from the home screen's menu and waits for the server's alerts. */
	private ListView openList(MainView home, int menu) {
		// menuCB takes the resource's integer value, the same value the home screen's menu passes.
		home.menuCB(activity.getResources().getInteger(menu));
		AlertListView list = waitForTop(AlertListView.class);
		// The adapter is set only when the server's list arrives, so its presence marks that the
		// reply was handled.
		waitUntil(() -> list.getListAdapter() != null);
		return list.getListView();
	}

	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built through getView with no recycled view, so the titles can be read
			// without laying out the list.
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.alertRowTitleTV)).getText().toString());
		}
		return out;
	}

	/** A push as the push service delivers it, through the manifest's GCM receiver. */
	private void push(JSONObject alert, int unreadCount) throws Exception {
		// The action and the package category match the manifest's GCM receiver; every extra is a
		// string, as the push payload carries it.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		intent.putExtra("AlertId", String.valueOf(alert.getInt("AlertId")));
		intent.putExtra("UnreadCount", String.valueOf(unreadCount));
		intent.putExtra("Text", alert.getString("Text"));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	private int dialogsWith(String text) {
		int n = 0;
		// Counts every dialog shown since the test began, dismissed ones included, so a duplicate
		// that was shown and then closed is still counted.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (String.join("\n", texts(d.getWindow().getDecorView())).contains(text)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void alertsListsTheUsersAlertsNewestFirstAndATapShowsOne() throws Exception {
		ListView lv = openList(home(), R.integer.MenuAlerts);
		assertEquals(List.of("Tip: Share a video every day", "Team call on Friday", "Tip: Invite three friends this week", "Welcome to Pearl Power"), titles(lv));
		// Two of the four seeded alerts are unread; opening the one at position 1 marks it read
		// and drops the count to "1".
		assertEquals("2", Globals.sUnreadAlerts);

		lv.performItemClick(null, 1, 1);
		waitUntil(() -> latestDialogText().contains("Join the team call on Friday"));
		assertTrue(latestDialogText().contains("Team call on Friday"));
		assertEquals("1", Globals.sUnreadAlerts);
	}

	@Test
	public void alertsOfOneMinuteListNewestFirst() throws Exception {
		// server() is called first because home() has not yet run; from the next line on, the
		// static field is set.
		Alerts.post(server(), 1, "Earlier", "First of the minute.").put("CreateDate", "2026-12-01 10:00:05");
		// Both alerts fall within the same minute, 35 seconds apart, so "Later" can come first
		// only if the order uses the seconds.
		Alerts.post(server, 1, "Later", "Thirty-five seconds on.").put("CreateDate", "2026-12-01 10:00:40");
		ListView lv = openList(home(), R.integer.MenuAlerts);
		// The two new alerts are the newest, so they take the first two rows above the seeded
		// ones.
		assertEquals(List.of("Later", "Earlier"), titles(lv).subList(0, 2));
	}

	@Test
	public void tipsListsOnlyTheTips() throws Exception {
		ListView lv = openList(home(), R.integer.MenuTips);
		assertEquals(List.of("Tip: Share a video every day", "Tip: Invite three friends this week"), titles(lv));
	}

	@Test
	public void pushInFrontShowsCloseViewOnceAndViewShowsTheAlert() throws Exception {
		home();
		JSONObject alert = Alerts.post(server, 1, "Meeting moved", "The meeting moves to Room 4.");
		push(alert, 2);
		// The same AlertId arrives twice, and the assertion below requires that it was shown only
		// once.
		push(alert, 2);
		waitUntil(() -> latestDialogText().contains("The meeting moves to Room 4.\n\n(You have 2 additional unread alerts)"));
		assertTrue(latestDialogText().contains("Close"));

		// a later push is shown; the repeated one was not
		push(Alerts.post(server, 1, "Second", "Another alert."), 0);
		waitUntil(() -> latestDialogText().contains("Another alert."));
		assertEquals(1, dialogsWith("The meeting moves to Room 4."));

		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> latestDialog() != null && find(latestDialog().getWindow().getDecorView(), "Second") != null);
		assertEquals(1, server.data.getJSONArray("alerts").getJSONObject(server.data.getJSONArray("alerts").length() - 1).getInt("Status"));
	}

	@Test
	public void pushInTheBackgroundPostsANotificationWhoseTapShowsTheAlert() throws Exception {
		home();
		// Pausing puts the app in the background, so a push must take the notification path
		// instead of a dialog.
		controller.pause();
		JSONObject alert = Alerts.post(server, 1, "Order shipped", "Your order is on its way.");
		push(alert, 0);

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = alert.getInt("AlertId");
		// The notification id is the AlertId.
		waitUntil(() -> shadowOf(nm).getNotification(id) != null);
		Notification n = shadowOf(nm).getNotification(id);
		assertEquals("Your order is on its way.", shadowOf(n).getContentText().toString());

		// the tap opens the app again, which fetches and shows the alert
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// The old activity is ended so that the tap starts a fresh StartupScreen, which must fetch
		// and show the alert by itself.
		controller.stop().destroy();
		controller = Robolectric.buildActivity(StartupScreen.class, tap).setup();
		activity = controller.get();
		waitUntil(() -> latestDialogText().contains("Order shipped"));
	}

	@Test
	public void withServerPushOffPollingPicksUpANewAlert() throws Exception {
		signIn();
		// Server push is turned off before startApp, so the app polls for alerts instead.
		prefs().edit().putBoolean("SharedPreferencesAlertUseServerPush", false).commit();
		startApp();
		waitForTop(MainView.class);
		// the registration's reply stores the server's settings
		waitUntil(() -> prefs().getInt("AutoLoginDefaultInSec", 0) == 86400);

		Alerts.post(server, 1, "Polled", "Found by polling.");
		// Advancing the main looper by the polling timeout brings the next poll due without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Globals.alertPollingTimeOutInMs));
		// A polled alert shows as "Title: Text" followed by the unread note.
		waitUntil(() -> latestDialogText().contains("Polled: Found by polling.\n\n(You have 2 additional unread alerts)"));
	}

	@Test
	public void pushOnRegistersTheDeviceWithItsRegistrationId() throws Exception {
		JSONObject user = signIn();
		startApp();
		// This preference appears once enrolment is answered, which is when the device record
		// exists on the server.
		waitUntil(() -> prefs().contains("SharedPreferenceEnrollByServer"));
		JSONArray devices = server.userList(user, "devices");
		String id = devices.getJSONObject(devices.length() - 1).getString("RegistrationId");
		// the id that the push service gave this device
		assertFalse(id.isEmpty());
		// The registration id stored on the server must equal the one that GCMRegistrar holds on
		// this device.
		assertEquals(GCMRegistrar.getRegistrationId(activity), id);
	}

	@Test
	public void anAlertThatIsGoneOrASignedOutUserGetsTheServersText() throws Exception {
		signIn();
		long signedInDate = prefs().getLong("SharedPreferencesAutoLoginDate", 0);
		// AlertId 999 is not among the alerts, so the server answers with its text for an alert
		// that is gone.
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), StartupScreen.class).putExtra("msgJsonStr", "{\"AlertId\": 999}");
		controller = Robolectric.buildActivity(StartupScreen.class, tap).setup();
		activity = controller.get();
		waitUntil(() -> latestDialogText().contains("This alert is no longer available."));

		// once the automatic login is answered, the server ends the session
		waitUntil(() -> prefs().getLong("SharedPreferencesAutoLoginDate", 0) != signedInDate);
		server.endSession(prefs().getString("SessionId", ""));
		((MainView) top()).menuCB(activity.getResources().getInteger(R.integer.MenuAlerts));
		waitUntil(() -> latestDialogText().contains("Please log in first."));
	}
}
