/*
 * Drives the event screens end to end against the test server from AppTestBase. Each test signs
 * in, opens the event list from the home screen's menu icon, then works the list, the event form
 * and the detail screen through taps, dialogs and the date-time slider. Results are checked two
 * ways: on screen, through the row titles the list adapter yields, and in the server's stored
 * JSON, which record looks up by title. openEvents must run first in every test, since it signs
 * in, starts the app and waits for the list's adapter; the other helpers assume the list or an
 * event screen is on top.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.codeslap.dateslider.DateTimeSlider;
import com.pridalor.pearlpowermobile.model.EventItem;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.view.EventListView;
import com.pridalor.pearlpowermobile.view.EventView;
import com.pridalor.pearlpowermobile.view.MapViewActivity;
import com.pridalor.pearlpowermobile.view.Route;
import com.pridalor.pearlpowermobile.view.RouteOverlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventsTest extends AppTestBase {

	/**
	 * Resolves a string resource through the running application, so expectations follow whatever
	 * text the resources hold rather than fixed wording.
	 */
	private String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Signs in (list mode when asked), starts the app and opens the event list from the home screen. */
	private EventListView openEvents(boolean listMode) {
		signIn();
		if (listMode) {
			// Index 0 under the key the list reads makes it open in list mode; without it the list
			// opens in month mode, which shows only one day's events, as the first test relies on.
			prefs().edit().putInt("SharedPreferencesEventListViewIndex", 0).commit();
		}
		startApp();
		// Waits for the first screen the app shows, whatever its class, so the menu icon is looked
		// up in a built view.
		waitForTop(top().getClass());
		// The events icon is found by a view tag equal to the integer resource MenuEvents rather
		// than by its id.
		View icon = withTag(top().getView(), RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.MenuEvents));
		assertNotNull(icon);
		tap(icon);
		EventListView list = waitForTop(EventListView.class);
		// The adapter is set only once the list has loaded its data, so rows are read after it
		// exists; titles and open both read through it.
		waitUntil(() -> listView(list).getAdapter() != null);
		return list;
	}

	private static ListView listView(EventListView list) {
		return (ListView) list.getView().findViewById(R.id.eventListLV);
	}

	/** The titles of the list's rows, "|" after each; a day header counts as "#". */
	private static String titles(EventListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = listView(list).getAdapter();
		// The null check lets titles run before the adapter is set, giving an empty string; in
		// list mode a day header followed by one event gives "#|Opportunity meeting|", the shape
		// the tests search for.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			EventItem ei = (EventItem) a.getItem(i);
			b.append(ei.headerRow ? "#" : ei.title).append("|");
		}
		return b.toString();
	}

	/** Taps the row of the event with this title and waits for its screen. */
	private EventView open(EventListView list, String title) {
		ListView lv = listView(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			EventItem ei = (EventItem) lv.getAdapter().getItem(i);
			// Header rows are skipped even if their title matches; the first event row with an
			// equal title wins, so duplicate titles open the earliest one.
			if (!ei.headerRow && title.equals(ei.title)) {
				// The click goes through the ListView's item-click path with a null view, position
				// i and id i; idling afterwards lets the detail screen be added before waitForTop
				// looks for it.
				lv.performItemClick(null, i, i);
				idle();
				return waitForTop(EventView.class);
			}
		}
		// The failure message lists the rows seen, to tell a missing event from a wrong name.
		throw new AssertionError("no row " + title + " in " + titles(list));
	}

	private static JSONObject record(String title) throws Exception {
		// Reads the server's live data, so records created or edited during a test are found;
		// returns null when no title matches, and the caller's next get then throws.
		JSONArray events = server().data.getJSONObject("events").getJSONArray("Events");
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).getString("Title").equals(title)) {
				return events.getJSONObject(i);
			}
		}
		return null;
	}

	private void answer(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
		// Idles after the click so whatever the button starts, a request or a follow-up dialog,
		// runs before the test goes on.
		idle();
	}

	/** Sets the date-time slider that a tap on the date field opens, and presses OK. */
	private void pickDate(View form, Calendar when) {
		// A click on the date field opens a DateTimeSlider dialog; latestDialog must return that
		// dialog, or the cast fails.
		form.findViewById(R.id.dateTEId).performClick();
		idle();
		DateTimeSlider slider = (DateTimeSlider) latestDialog();
		View root = slider.getWindow().getDecorView();
		DatePicker dp = (DatePicker) firstOf(root, DatePicker.class);
		// Calendar months are zero-based, as DatePicker.updateDate expects, so the month passes
		// through unchanged.
		dp.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = (TimePicker) firstOf(root, TimePicker.class);
		// The hour is taken in 24-hour form, 19 for 7 pm, as setHour expects whatever the picker's
		// AM/PM display.
		tp.setHour(when.get(Calendar.HOUR_OF_DAY));
		tp.setMinute(when.get(Calendar.MINUTE));
		// The OK button is found by its text; pressing it lets the form accept or refuse the date,
		// as formRefusesAMissingTitleAndAPastDate checks.
		find(root, "OK").performClick();
		idle();
	}

	/**
	 * Depth-first and pre-order: the view itself is tested before its children, so the first match
	 * in tree order is returned, or null if there is none.
	 */
	private static View firstOf(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstOf(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** How many layout listeners the window has. */
	private int layoutListeners() {
		// Reads the ViewTreeObserver's private listener list by reflection; the field is null
		// until a listener is added, hence the 0.
		Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
		return listeners == null ? 0 : (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size");
	}

	private static String format(Calendar c) {
		// Uses the default locale and time zone, with the pattern the date field is expected to
		// show; in an English locale, 19:15 on 03-14-2030 formats as "03-14-2030 07:15 PM".
		return new SimpleDateFormat("MM-dd-yyyy hh:mm a").format(c.getTime());
	}

	@Test
	public void listShowsTheUsersEventsInMonthAndListMode() throws Exception {
		EventListView list = openEvents(false);
		// Month mode: the day picked in the calendar, today at first
		assertTrue(titles(list), titles(list).contains("Opportunity meeting|"));
		assertFalse(titles(list), titles(list).contains("Product training"));

		// The mode button switches to list mode and stores index 0 under the list's key, which the
		// last assert checks.
		tap(list.getView().findViewById(R.id.eventListModeB));
		String all = titles(list);
		// owned, public, invited: each under a header for its day; a public event for prospects only is not the user's
		assertTrue(all, all.contains("#|Opportunity meeting|") && all.contains("#|Product training|") && all.contains("#|Leadership dinner|"));
		assertFalse(all, all.contains("Prospects only webinar"));
		assertEquals(0, prefs().getInt("SharedPreferencesEventListViewIndex", 1));
	}

	@Test
	public void createdEventIsStoredAndListed() throws Exception {
		EventListView list = openEvents(true);
		tap(list.getView().findViewById(R.id.eventListAddB));
		View form = waitForTop(EventView.class).getView();
		((EditText) form.findViewById(R.id.titleTEId)).setText("Tasting evening");
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 12);
		when.set(Calendar.HOUR_OF_DAY, 19);
		when.set(Calendar.MINUTE, 15);
		// Seconds and milliseconds are zeroed because the slider sets only up to minutes, so the
		// picked time and this Calendar must match exactly for both the field and the stored value
		// to compare equal.
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		pickDate(form, when);
		// Before anything is sent, the field already shows the picked local time in format's
		// pattern.
		assertEquals(format(when), ((EditText) form.findViewById(R.id.dateTEId)).getText().toString());
		((EditText) form.findViewById(R.id.streetTEId)).setText("1 W 55th St");
		((EditText) form.findViewById(R.id.cityTEId)).setText("New York");
		((EditText) form.findViewById(R.id.zipCodeTEId)).setText("10019");

		tap(form.findViewById(R.id.eventSendButtonSave));
		// Saving returns to the same list instance and reloads it; waiting for both avoids reading
		// the old rows.
		waitUntil(() -> top() == list && titles(list).contains("Tasting evening"));
		assertTrue(latestDialogText(), latestDialogText().contains("\"Tasting evening\" was created"));
		JSONObject e = record("Tasting evening");
		// The server stores DateTime in UTC on a 24-hour clock, so the local time is converted: in
		// a zone at UTC-5, 19:15 local is stored as 00:15:00 of the next day.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(utc.format(when.getTime()), e.getString("DateTime"));
		// OwnerId 1 is the id the user also attends under in attendWithReminderThenCancel.
		assertEquals(1, e.getInt("OwnerId"));
		assertEquals("1 W 55th St", e.getString("Street"));
	}

	@Test
	public void formRefusesAMissingTitleAndAPastDate() throws Exception {
		EventListView list = openEvents(true);
		// Stored events are counted first, so the last assert can prove that neither refusal sent
		// anything.
		int before = server().data.getJSONObject("events").getJSONArray("Events").length();
		tap(list.getView().findViewById(R.id.eventListAddB));
		EventView form = waitForTop(EventView.class);
		// The form fills the date field on opening; that value is kept to show that a refused date
		// leaves it unchanged.
		String date = ((EditText) form.getView().findViewById(R.id.dateTEId)).getText().toString();

		tap(form.getView().findViewById(R.id.eventSendButtonSave));
		// With an empty title, saving is refused with the title label followed by the required
		// message.
		assertTrue(latestDialogText(), latestDialogText().contains(str(R.string.EVENT_TITLE_LBL) + " " + str(R.string.ACTIVATE_IS_REQUIRED_LBL)));
		answer(DialogInterface.BUTTON_POSITIVE);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// One day back is in the past whatever the time of day, so the future-date check must
		// reject it.
		pickDate(form.getView(), yesterday);
		assertTrue(latestDialogText(), latestDialogText().contains(str(R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG)));
		assertEquals(date, ((EditText) form.getView().findViewById(R.id.dateTEId)).getText().toString());
		assertEquals(form, top());
		assertEquals(before, server().data.getJSONObject("events").getJSONArray("Events").length());
	}

	@Test
	public void ownerEditsAnEvent() throws Exception {
		// Adds an event owned by user 1 and dated far ahead, so it stays in the future, with a
		// State for the edit form to select again; EventId 90 is checked later to prove the save
		// updated this record rather than adding one.
		server().data.getJSONObject("events").getJSONArray("Events").put(new JSONObject("{\"EventId\": 90, \"OwnerId\": 1,"
				+ " \"Title\": \"Book club\", \"DateTime\": \"2099-05-01 17:00:00\", \"Type\": 1, \"Category\": \"Personal\","
				+ " \"Country\": \"U.S.A\", \"State\": \"Illinois\", \"ZipCode\": \"\", \"Public\": 0, \"Global\": 0, \"Audience\": 0,"
				+ " \"Attendees\": [], \"Invitees\": []}"));
		EventListView list = openEvents(true);
		// Counted before any event screen opens, then compared at the end to show that the detail
		// and edit screens take their layout listeners away when closed.
		int listeners = layoutListeners();
		EventView detail = open(list, "Book club");
		Button edit = (Button) detail.getView().findViewById(R.id.eventSendButtonSave);
		// For the owner, the detail screen's save button reads Edit rather than Attend.
		assertEquals(str(R.string.EDIT_LBL), edit.getText().toString());
		tap(edit);

		EventView form = waitForTop(EventView.class);
		// eventViewEditRL exists in the edit layout, which tells the form from the detail screen.
		assertNotNull(form.getView().findViewById(R.id.eventViewEditRL));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the form selects the event's state again after 100 ms
		((EditText) form.getView().findViewById(R.id.titleTEId)).setText("Book club night");
		tap(form.getView().findViewById(R.id.eventSendButtonSave));
		// The trailing "|" matches the whole title rather than a prefix of a longer one.
		waitUntil(() -> top() == list && titles(list).contains("Book club night|"));
		JSONObject e = record("Book club night");
		assertEquals(90, e.getInt("EventId"));
		// State and DateTime were not touched by the title change, so they must come back as
		// stored, proving that the form resent them unchanged.
		assertEquals("Illinois", e.getString("State"));
		assertEquals("2099-05-01 17:00:00", e.getString("DateTime"));
		// the closed event screens no longer follow the window's layouts
		assertEquals(listeners, layoutListeners());
	}

	@Test
	public void attendWithReminderThenCancel() throws Exception {
		EventListView list = openEvents(true);
		// Product training is a public event the user is not yet attending, so its button offers
		// Attend.
		EventView detail = open(list, "Product training");
		Button btn = (Button) detail.getView().findViewById(R.id.eventSendButtonSave);
		assertEquals(str(R.string.ATTEND_LBL), btn.getText().toString());

		tap(btn);
		assertTrue(latestDialogText().contains(str(R.string.EVENT_ATTEND_MSG)));
		// The positive answer to the attend prompt is the one that asks for a reminder, stored as
		// Reminder 1 below.
		answer(DialogInterface.BUTTON_POSITIVE);
		// The label flips only after the server replies, so the test waits on it.
		waitUntil(() -> btn.getText().toString().equals(str(R.string.CANCEL_ATTEND_LBL)));
		assertTrue(latestDialogText(), latestDialogText().contains("reminded"));
		JSONArray attendees = record("Product training").getJSONArray("Attendees");
		// The attendees list must hold exactly one entry, user 1 with the reminder on; attending
		// twice would fail here.
		assertEquals("[{\"UserId\":1,\"Reminder\":1}]", attendees.toString());

		Thread.sleep(2100); // the button takes one tap in two seconds
		tap(btn);
		assertTrue(latestDialogText().contains(str(R.string.EVENT_CANCEL_MSG)));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> btn.getText().toString().equals(str(R.string.ATTEND_LBL)));
		// Cancelling removes the entry outright rather than clearing its reminder.
		assertEquals(0, record("Product training").getJSONArray("Attendees").length());
	}

	@Test
	public void serverRefusalIsShown() throws Exception {
		EventListView list = openEvents(true);
		EventView detail = open(list, "Product training");
		// Ending the session on the server makes the next request fail while the app still holds
		// the old session id.
		server().endSession(prefs().getString("SessionId", ""));
		tap(detail.getView().findViewById(R.id.eventSendButtonSave));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The refusal arrives asynchronously and must be shown in a dialog carrying the server's
		// text.
		waitUntil(() -> latestDialogText().contains("Please sign in again."));
	}

	@Test
	public void mapShowsTheRouteFromHereToTheEvent() throws Exception {
		// Both location permissions are granted before the app starts, so the app can receive
		// location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		EventListView list = openEvents(true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7484);
		here.setLongitude(-73.9857);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The shadow LocationManager hands this fix to registered listeners;
		// Globals.currentLocation must take it, as the next assert checks.
		shadowOf(lm).simulateLocation(here);
		idle();
		assertEquals(40.7484, Globals.currentLocation.location.getLatitude(), 1e-9);

		EventView detail = open(list, "Opportunity meeting");
		View mapBtn = detail.getView().findViewById(R.id.eventSendButtonEventFooterRight);
		assertEquals(View.VISIBLE, mapBtn.getVisibility());
		tap(mapBtn);
		// The map opens as a separate activity rather than a screen, so its intent is read from
		// the shadow activity; its lat extra carries the event's latitude.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(40.7506, intent.getDoubleExtra("lat", 0), 1e-9);

		// The activity is built here with that intent, since Robolectric records started
		// activities without launching them.
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		waitUntil(() -> latestDialogText().contains("Map data"));
		assertTrue(latestDialogText(), latestDialogText().contains(str(R.string.googleRouteCopyrightTitle)));
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		assertEquals(1, mapView.getOverlays().size());
		// the route drawn runs from here to the event's place
		Field field = RouteOverlay.class.getDeclaredField("route");
		field.setAccessible(true);
		List<GeoPoint> route = ((Route) field.get(mapView.getOverlays().get(0))).points;
		JSONObject event = record("Opportunity meeting");
		// GeoPoint holds microdegrees: 40.7484 × 1E6 = 40748400 and -73.9857 × 1E6 = -73985700, so
		// the route starts at the simulated fix.
		assertEquals(40748400, route.get(0).getLatitudeE6());
		assertEquals(-73985700, route.get(0).getLongitudeE6());
		GeoPoint end = route.get(route.size() - 1);
		// Math.round guards against floating-point error: 40.7506 × 1E6 can come out just under
		// 40750600, and a plain cast would truncate it.
		assertEquals(Math.round(event.getDouble("Lat") * 1E6), end.getLatitudeE6());
		assertEquals(Math.round(event.getDouble("Lon") * 1E6), end.getLongitudeE6());
	}
}
