/*
 * Shared setup for the app tests. server() lazily starts one StandInServer per JVM and routes HTTP
 * through it. signIn writes a signed-in session into the app's preferences, and startApp launches
 * StartupScreen. waitUntil, waitForTop and the view and dialog finders let the main looper run
 * until a condition holds. Around each test, keepAlerts and restoreAlerts save and put back the
 * alerts data, and closeApp ends the activity and resets the static broadcast state so that
 * replies from one test cannot reach another test's receivers.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.model.message.PushDataMessage;
import com.pridalor.pearlpowermobile.service.ServiceUtil;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.view.StartupScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, which is started once in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so one server and its data serve every test in the JVM; it is created on first use
	 * by server().
	 */
	protected static StandInServer server;
	protected StartupScreen activity;
	protected ActivityController<StartupScreen> controller;

	protected static synchronized StandInServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port, which port() then reports for the
				// proxy setting.
				server = StandInServer.startDefault(0);
				// Hosts that this machine lacks (the video thumbnails') are reached through the stand-in.
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	private String seedAlerts;

	/** The alerts that a test posts or reads are put back as they were, for the tests after it. */
	@Before
	public void keepAlerts() throws Exception {
		// Calling server() here also makes sure the server is running before any test body runs.
		seedAlerts = server().data.getJSONArray("alerts").toString();
	}

	@After
	public void restoreAlerts() throws Exception {
		synchronized (server) {
			// A fresh array parsed from the saved text replaces the live one, so alerts that were
			// posted or changed do not carry into the next test.
			server.data.put("alerts", new JSONArray(seedAlerts));
		}
	}

	protected SharedPreferences prefs() {
		// Every preference read or write in the tests goes to this one private "Preferences" file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	/** Points the app at the stand-in, with quick retries and the info pages off. */
	protected SharedPreferences.Editor useServer() {
		// The editor is returned uncommitted so that callers can add entries; a retry wait of 0
		// seconds keeps failed-request retries instant.
		return prefs().edit()
				.putString("ServerUrl", server().url())
				.putInt("SharedPreferencesConnectRetryWaitSec", 0)
				.putBoolean("HideInfoPage", true);
	}

	/** Stores an activated, signed-in session of the account with this login id. */
	protected JSONObject signIn(String loginId) {
		try {
			return signInAs(loginId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject signInAs(String loginId) throws JSONException {
		JSONObject account = null;
		// The login id must match an account; if several match, the last one wins.
		for (int i = 0; i < server().data.getJSONArray("accounts").length(); i++) {
			JSONObject a = server.data.getJSONArray("accounts").getJSONObject(i);
			if (a.getString("LoginId").equals(loginId)) {
				account = a;
			}
		}
		useServer()
				.putString("SessionId", server.newSession(account))
				.putInt("UserId", account.getInt("UserId"))
				.putString("UserName", account.getString("UserName"))
				.putString("LoginId", loginId)
				.putInt("AppMode", account.getInt("AppMode"))
				.putString("UserSignature", account.getString("UserSignature"))
				.putString("QuickVideoId", account.getString("QuickVideoId"))
				.putInt("QuickVideoVideoId", account.getInt("QuickVideoVideoId"))
				.putBoolean("ActivationComplete", true)
				.putLong("SharedPreferencesAutoLoginDate", System.currentTimeMillis() + 86400000L)
				.commit();
		return account;
	}

	protected JSONObject signIn() {
		return signIn("demo");
	}

	protected StartupScreen startApp() {
		// Closing first lets a test call startApp more than once without leaving the old activity
		// or its receivers behind.
		closeApp();
		controller = Robolectric.buildActivity(StartupScreen.class).setup();
		activity = controller.get();
		// a signed-in start puts up its first screen when the device registration is answered
		waitUntil(() -> top() != null && top().getView() != null);
		return activity;
	}

	/**
	 * Ends the activity and forgets the broadcast manager with the receivers that its screens (and
	 * PushDataMessage and ServiceUtil, once a process) registered, so that the next test's replies
	 * reach its own.
	 */
	@After
	public void closeApp() {
		if (controller != null) {
			// The lifecycle steps run in the order a real close would take.
			controller.pause().stop().destroy();
			controller = null;
		}
		try {
			// Clearing the singleton makes the next getInstance build a new manager, which drops
			// every receiver registered in this test.
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
			// These static receiver fields are cleared as well, so each class registers a new
			// receiver on the fresh manager.
			for (Field receiver : new Field[] {PushDataMessage.class.getDeclaredField("onMsgReceive"), ServiceUtil.class.getDeclaredField("onPollReceive")}) {
				receiver.setAccessible(true);
				receiver.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run while the background requests go on, until the condition holds. */
	protected void waitUntil(BooleanSupplier condition) {
		// The deadline is 15 seconds of wall time; fail throws an AssertionError that ends the
		// test.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The first sleep moves Robolectric's clock forward so that delayed messages come due;
			// the second gives the background request threads real time to run.
			SystemClock.sleep(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected Fragment top() {
		return FragmentUtil.getTop();
	}

	/** Waits until the top screen is of this class and has its view. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitForTop(Class<T> type) {
		// Both checks are needed because a fragment can be on top before its view is created.
		waitUntil(() -> type.isInstance(top()) && top().getView() != null);
		return (T) top();
	}

	/** A finger's tap: down and up, as the touch and click listeners both see it. */
	protected void tap(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// The up event comes 50 ms after the down event at the same point, so OnOneTouchListener
		// sees a full tap.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		idle();
	}

	/** Gives the device a camera app, as the photo jobs need. */
	protected void installCamera() {
		PackageManager pm = activity.getPackageManager();
		// The camera feature plus an activity that resolves ACTION_IMAGE_CAPTURE is what lets a
		// capture intent find a handler.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "Camera";
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** The view with this id in the top screen. */
	protected View find(int id) {
		return top().getView().findViewById(id);
	}

	/** The visible text view (or button) below root with exactly this text, or null. */
	protected static View find(View root, String text) {
		// An invisible or gone view hides its whole subtree; the search is depth-first and returns
		// the first match.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The view below v (or v) whose tag equals this one, or null. */
	protected static View withTag(View v, Object tag) {
		// Unlike find, this ignores visibility; the tag must be non-null.
		if (tag.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withTag(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the visible text views below the view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; the order is depth-first, with a parent before its children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	protected Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the newest dialog is checked, so once it is dismissed this returns null even if an
		// older dialog is still showing.
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the newest dialog that is showing, joined by new lines; "" when none. */
	protected String latestDialogText() {
		Dialog d = latestDialog();
		return d == null ? "" : String.join("\n", texts(d.getWindow().getDecorView()));
	}
}
