/*
 * Exercises the weight-progress screen under Robolectric, against the server from server(). It
 * covers the list drawn from account 1's entries, adding, editing and deleting entries, the
 * first-entry form with its goal, start over, sharing a photo and a refused session. seedEntries()
 * removes the account's stored result-tracking data before each test, so no test sees entries
 * another test saved. open() taps through to the screen and keeps it in screen, which rows(),
 * forms() and current() read afterwards. takePhoto() plays the camera's part: it writes a JPEG to
 * the path the app asked for and returns RESULT_OK.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.ResultTrackingItem;
import com.pridalor.pearlpowermobile.view.MainView;
import com.pridalor.pearlpowermobile.view.ResultTrackingListView;
import com.pridalor.pearlpowermobile.view.SubMainView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ResultTrackingTest extends AppTestBase {

	/**
	 * Set by open(), or taken from the top fragment when the list is refused; every helper below
	 * reads it.
	 */
	private ResultTrackingListView screen;

	/** The demo account starts each test with its seeded entries (200 lbs 20 days ago, with a photo; 194 lbs 9 days ago) and goal 170. */
	@Before
	public void seedEntries() throws Exception {
		// optJSONObject gives null for an account that has no store yet, and there is then nothing
		// to clear.
		JSONObject store = server().account(1).optJSONObject("store");
		if (store != null) {
			store.remove("resulttracking");
			store.remove("resulttrackinggoal");
		}
	}

	/** Signs in and taps through home, Weight loss and Weight Progress until the list has come. */
	private ResultTrackingListView open() {
		signIn();
		startApp();
		waitForTop(MainView.class);
		tap(find(R.id.iconWeightlossIV));
		waitForTop(SubMainView.class);
		tap(find(R.id.resultTrackingLblId));
		screen = waitForTop(ResultTrackingListView.class);
		waitUntil(() -> screen.getListAdapter() != null);
		return screen;
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) find(id)).setText(s);
	}

	private void later(int ms) {
		// Advances the main looper's clock by ms and runs tasks that fall due, unlike idle(),
		// which runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The demo account's entries on the server, oldest first. */
	private JSONArray entries() {
		try {
			return server.userList(server.account(1), "resulttracking");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows of the list as they are drawn. */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		ListAdapter a = screen.getListAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, so rows count even if
			// they are not laid out. Its texts are joined with " / ".
			out.add(String.join(" / ", texts(a.getView(i, null, screen.getListView()))));
		}
		return out;
	}

	/** The entry forms that are open. */
	private int forms() {
		ViewGroup container = (ViewGroup) find(R.id.resulttrackingsubmainRL);
		int n = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			// A form is a child with the form layout's id; a count above one means a second form
			// was stacked on the first.
			if (container.getChildAt(i).getId() == R.id.resultTrackingDetailEditViewSubMainList2RL) {
				n++;
			}
		}
		return n;
	}

	private void saveAndWait() {
		tap(find(R.id.resultTrackingDetailEditButtonFooterRight));
		// The form closes only once the save is done, so zero forms marks the end of the save.
		waitUntil(() -> forms() == 0);
	}

	private void answer(int button) {
		((AlertDialog) latestDialog()).getButton(button).performClick();
		// Lets the click's handlers and any reply run before the test reads the screen.
		idle();
	}

	/** Taps the form's photo and lets the camera return a landscape photo, until it is encoded for upload. */
	private void takePhoto() throws Exception {
		installCamera();
		tap(find(R.id.resultTrackingEditPhotoIV));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1 is the one the app uses for the camera.
		assertEquals(1, request.requestCode);
		File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 400 by 300 bitmap, wider than tall, written as JPEG at quality 90.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// READY means the photo has been encoded and the save can send it.
		waitUntil(() -> current().base64State == ResultTrackingItem.Base64StateType.READY);
	}

	/** The entry that the open form edits. */
	private ResultTrackingItem current() {
		try {
			// Reads the private field by reflection; if it is renamed, the lookup fails with an
			// IllegalStateException.
			Field current = ResultTrackingListView.class.getDeclaredField("currentResultTrackingItem");
			current.setAccessible(true);
			return (ResultTrackingItem) current.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void listShowsEntriesWithProgressAndGoal() throws Exception {
		open();
		assertEquals(2, rows().size());
		// Newest first: the 194 lb entry, 9 days old, comes before the 200 lb entry, 20 days old.
		assertTrue(rows().get(0), rows().get(0).endsWith(" / Weight: 194 lbs"));
		assertTrue(rows().get(1), rows().get(1).endsWith(" / Weight: 200 lbs"));
		assertEquals("194", text(R.id.tv_current_weight));
		assertEquals("170", text(R.id.tv_goal_weight));
		// The first entry is 20 days old, so today is day 21, and the date bar's progress below is
		// 20.
		assertEquals("Day 21 of 90", text(R.id.goalDateProgressTV));
		// 194 minus the starting 200 gives -6.
		assertEquals("-6 lbs since you started", text(R.id.goalWeightProgressTV));
		assertEquals("200", text(R.id.goalWeightProgressMinTV));
		assertEquals("170", text(R.id.goalWeightProgressMaxTV));
		// The bar runs from 200 down to the goal of 170, so its max is 30 and the 6 lbs lost are
		// its progress.
		assertEquals(30, ((ProgressBar) find(R.id.goalWeightPB)).getMax());
		assertEquals(6, ((ProgressBar) find(R.id.goalWeightPB)).getProgress());
		assertEquals(20, ((ProgressBar) find(R.id.goalDatePB)).getProgress());
		assertEquals(0, forms());
	}

	@Test
	public void addEntryWithWeightMeasuresAndPhoto() throws Exception {
		open();
		tap(find(R.id.resulttrackingButtonAdd));
		// not the first entry: no goal to give
		assertNull(find(R.id.goalWeightBId));
		type(R.id.weightBId, "190");
		type(R.id.waistBId, "38");
		// the flip setting is kept; with no photo yet there is nothing to encode
		find(R.id.check_flip).performClick();
		assertTrue(prefs().getBoolean("SharedPreferenceFlipPhoto", false));
		assertTrue(Globals.sFlipPhoto);
		// With no photo, the encoding reaches STARTED and goes no further until a photo arrives.
		waitUntil(() -> current().base64State == ResultTrackingItem.Base64StateType.STARTED);
		takePhoto();
		saveAndWait();

		// Index 2 is the newest at the server, as the list is oldest first; the list shows it as
		// row 0.
		JSONObject saved = entries().getJSONObject(2);
		assertEquals(190, saved.getInt("Weight"));
		assertEquals(38, saved.getInt("Waist"));
		assertEquals(3, rows().size());
		assertTrue(rows().get(0), rows().get(0).endsWith(" / Weight: 190 lbs"));
		assertEquals("190", text(R.id.tv_current_weight));
		// the photo went with the entry: the server's answer gives its address
		assertNotNull(screen.resultTrackingList.get(0).photoUrl);
		// The local photo file is deleted once the entry is saved.
		assertFalse(new File(Globals.sWeightCurrentPhotoPath).exists());
	}

	@Test
	public void firstEntryNeedsGoalAndGoodWeight() throws Exception {
		// The test relies on this call leaving the account with an empty result-tracking list: the
		// single open form and the zero-length entries() check below depend on it.
		server().userList(server.account(1), "resulttracking");
		open();
		// an empty list opens the form for the first entry, with its goal
		assertEquals(1, forms());
		assertEquals("Starting Weight", text(R.id.weightTVId));
		type(R.id.weightBId, "180");
		tap(find(R.id.resultTrackingDetailEditButtonFooterRight));
		// Blank lines are folded to single newlines, so the dialog's title, message and button
		// read as one string.
		assertEquals("Error\nGoal Weight is required.\nOK", latestDialogText().replace("\n\n", "\n"));
		answer(DialogInterface.BUTTON_POSITIVE);

		type(R.id.goalWeightBId, "150");
		// A weight of 0 counts as missing.
		type(R.id.weightBId, "0");
		// Waits out the save button's two-second guard, as the next save does too.
		Thread.sleep(2100);
		tap(find(R.id.resultTrackingDetailEditButtonFooterRight));
		assertEquals("Error\nWeight is required.\nOK", latestDialogText().replace("\n\n", "\n"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, entries().length());

		type(R.id.weightBId, "180");
		Thread.sleep(2100);
		saveAndWait();
		assertEquals(180, entries().getJSONObject(0).getInt("Weight"));
		assertEquals("150", text(R.id.tv_goal_weight));
		// The goal and the first weight together mark the tracking as set up.
		assertTrue(Globals.resultTrackingIsSetup);
	}

	@Test
	public void editEntry() throws Exception {
		open();
		ListView list = screen.getListView();
		// Row 1 is the older 200 lb entry, which is entries() index 0 on the server.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals("200", text(R.id.weightBId));
		assertEquals("40", text(R.id.waistBId));
		// it has a photo already: no flip
		assertEquals(View.INVISIBLE, find(R.id.check_flip).getVisibility());
		type(R.id.weightBId, "199");
		saveAndWait();
		assertEquals(199, entries().getJSONObject(0).getInt("Weight"));
		assertEquals(2, rows().size());
		assertTrue(rows().get(1), rows().get(1).endsWith(" / Weight: 199 lbs"));
		// The left end of the goal bar shows the oldest weight, now 199.
		assertEquals("199", text(R.id.goalWeightProgressMinTV));
	}

	@Test
	public void deleteEntryByLongPress() throws Exception {
		open();
		ListView list = screen.getListView();
		// Calls the listener directly; position 0 is the newest, 194 lb entry, so only 200
		// remains.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(latestDialogText(), latestDialogText().contains("Are you sure you want to delete this entry?"));
		answer(DialogInterface.BUTTON_POSITIVE);
		// Waits for both the server's list and the current-weight label, which update apart.
		waitUntil(() -> entries().length() == 1 && "200".equals(text(R.id.tv_current_weight)));
		assertEquals(1, rows().size());
		assertTrue(rows().get(0), rows().get(0).endsWith(" / Weight: 200 lbs"));
	}

	@Test
	public void startOverClearsTheOpenFormAndTheShare() throws Exception {
		open();
		tap(find(R.id.resulttrackingButtonAdd));
		tap(find(R.id.resultTrackingStartOverB));
		assertTrue(latestDialogText(), latestDialogText().contains("Start over? Your 90-day goal and all its entries will be deleted."));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> screen.resultTrackingList.isEmpty());
		// Gives delayed work a second to run, so a second form or a late refill would show in the
		// checks below.
		later(1000);
		assertEquals(0, entries().length());
		assertEquals(0, rows().size());
		// only the new first-entry form, with its goal
		assertEquals(1, forms());
		assertNotNull(find(R.id.goalWeightBId));
		// nothing to share any more
		tap(find(R.id.btn_share));
		// No share intent is started once the entries are gone.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareEntry() throws Exception {
		open();
		tap(find(R.id.resulttrackingButtonAdd));
		type(R.id.weightBId, "188");
		takePhoto();
		saveAndWait();
		String combine = screen.resultTrackingList.get(0).combinePhotoUrl;
		assertNotNull(combine);

		// the first and the latest photo differ: which one to share
		tap(find(R.id.btn_share));
		assertTrue(latestDialogText(), latestDialogText().contains("Which photo do you want to share?"));
		// The neutral button is the choice whose share text is the combined photo's address.
		answer(DialogInterface.BUTTON_NEUTRAL);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(combine, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void cancelledFormIsNotOfferedForSavingOnBack() throws Exception {
		open();
		tap(find(R.id.resulttrackingButtonAdd));
		type(R.id.weightBId, "185");
		// This button closes the form without saving.
		tap(find(R.id.resultTrackingDetailEditButtonMainMenuSubMainList2));
		waitUntil(() -> forms() == 0);
		activity.onBackPressed();
		idle();
		// An empty text means no dialog asked about an unsaved form.
		assertEquals("", latestDialogText());
		assertTrue(top() instanceof SubMainView);
		// Still the two seeded entries, so the typed weight was never saved.
		assertEquals(2, entries().length());
	}

	@Test
	public void listRefusedByServerShowsItsText() throws Exception {
		signIn();
		startApp();
		waitForTop(MainView.class);
		tap(find(R.id.iconWeightlossIV));
		waitForTop(SubMainView.class);
		// Ends the session after the home screens load but before the list is asked for.
		server.endSession(Globals.sessionId);
		tap(find(R.id.resultTrackingLblId));
		waitUntil(() -> latestDialogText().contains("Please sign in again."));
		// The refused list never got an adapter, and no first-entry form opened.
		screen = (ResultTrackingListView) top();
		assertNull(screen.getListAdapter());
		assertEquals(0, forms());
	}
}
