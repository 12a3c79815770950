/*
 * Drives the app's activation, login, logout, automatic-login and connection-retry flows against
 * the test server, then checks stored preferences, Globals fields and dialog texts. Each test
 * first prepares the server and preferences with useServer() or signIn(), then calls startApp()
 * and waits for the expected top view before acting. The private helpers find activation controls
 * by their visible text inside the fragment container, act on them and then call idle(). The test
 * that rewrites the server's activation layout puts the original back in a finally block.
 */
package com.pridalor.pearlpowermobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.Types;
import com.pridalor.pearlpowermobile.view.ActivationView;
import com.pridalor.pearlpowermobile.view.LoginView;
import com.pridalor.pearlpowermobile.view.MainView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class SignInTest extends AppTestBase {

	/**
	 * Searches start at the fragment container, so texts in dialogs or elsewhere in the window
	 * never match.
	 */
	private View screen() {
		return activity.findViewById(R.id.fragmentContainer);
	}

	/** Waits for the visible view with this text on the screen and clicks it. */
	private void click(String text) {
		// The view may not exist yet when the call is made; without the wait, find would return
		// null and performClick would throw a NullPointerException.
		waitUntil(() -> find(screen(), text) != null);
		find(screen(), text).performClick();
		idle();
	}

	/** Types into the activation field whose prompt is this text. */
	private void type(String prompt, String value) {
		// Each prompt is a label inside a TableRow whose second child (index 1) is the field, so
		// the value lands beside its label; a prompt not on screen makes getParent throw.
		TableRow row = (TableRow) find(screen(), prompt).getParent();
		((EditText) row.getChildAt(1)).setText(value);
	}

	private void activate(String role, String loginId, String password) {
		click(role);
		type(role.contains("guest") ? "E-mail" : "Login id", loginId);
		type("Password", password);
		click("Activate");
	}

	/**
	 * which is a DialogInterface button constant such as BUTTON_POSITIVE; the newest dialog must
	 * be an AlertDialog or the cast fails.
	 */
	private void clickDialogButton(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
		idle();
	}

	private void waitForDialog(String text) {
		// A substring match, so texts with extra lines or a prefix still satisfy the wait.
		waitUntil(() -> latestDialogText().contains(text));
	}

	@Test
	public void activationWithTheRightPasswordLandsOnHome() throws Exception {
		// useServer returns a preferences editor with ServerUrl set to the test server; committing
		// before startApp lets the app read it at launch.
		useServer().commit();
		startApp();
		waitForTop(ActivationView.class);
		activate("I am a distributor", "demo", "demo123");

		waitForTop(MainView.class);
		assertTrue(prefs().getBoolean("ActivationComplete", false));
		assertEquals("Dana Demo", prefs().getString("UserName", ""));
		assertEquals("demo", Globals.loginId);
		// The session id kept in Globals must be one the server issued, so the server finds a user
		// for it.
		assertNotNull(server.user(new JSONObject().put("SessionId", Globals.sessionId)));
	}

	@Test
	public void wrongPasswordAndEmptyFieldGiveTheAlerts() throws Exception {
		useServer().commit();
		startApp();
		waitForTop(ActivationView.class);
		activate("I am a distributor", "demo", "wrong");
		// The dialog shows the server's own refusal text; dismissing it lets the activation
		// screens be used again.
		waitForDialog("The login id or password is not correct.");
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		// the server starts the screens again
		activate("I am a distributor", "demo", "");
		// The empty password is refused without any wait, and activation stays incomplete.
		assertTrue(latestDialogText().startsWith("Password is required."));
		assertFalse(prefs().getBoolean("ActivationComplete", false));
	}

	@Test
	public void guestScreenChecksTheEmailAndActivatesAProspect() throws Exception {
		useServer().commit();
		startApp();
		waitForTop(ActivationView.class);
		activate("I am a guest", "guest", "guest123");
		// "guest" fails the e-mail format check before activation goes ahead.
		assertTrue(latestDialogText().startsWith("E-mail is not a valid E-mail address."));
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		// Back returns to the choice
		click("Back");
		activate("I am a guest", "guest@example.com", "guest123");
		waitUntil(() -> Globals.activationComplete);
		assertEquals(Types.RoleType.PROSPECT, Globals.appMode);
		// A guest activates as a PROSPECT, and the account's id 2 is stored under UserId.
		assertEquals(2, prefs().getInt("UserId", 0));
	}

	@Test
	public void aChoiceAfterAButtonAndAnAddressFieldWork() throws Exception {
		JSONObject activation = server().data.getJSONObject("activation");
		JSONArray views = activation.getJSONArray("Views");
		// the first screen asks for a web site and has a button before the role choice
		JSONArray first = new JSONArray()
				.put(new JSONObject().put("Type", "Text").put("Prompt", "Web site").put("Name", "Site").put("KeyboardType", "Url"))
				.put(new JSONObject().put("Type", "BackButton").put("Prompt", "Start again").put("Target", 0))
				.put(views.getJSONArray(0).getJSONObject(2));
		// The shared server data is changed in place, so the finally block must restore the
		// original Views array or later tests would get this layout.
		activation.put("Views", new JSONArray().put(first).put(views.get(1)).put(views.get(2)));
		try {
			useServer().commit();
			startApp();
			waitForTop(ActivationView.class);
			TableRow row = (TableRow) find(screen(), "Web site").getParent();
			// Masking with TYPE_MASK_CLASS drops the variation bits, so a URI text field still
			// compares equal to TYPE_CLASS_TEXT.
			assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) row.getChildAt(1)).getInputType() & InputType.TYPE_MASK_CLASS);

			activate("I am a guest", "guest@example.com", "guest123");
			waitUntil(() -> Globals.activationComplete);
		} finally {
			activation.put("Views", views);
		}
	}

	@Test
	public void aFinalReplyWithoutTheUsersSignatureShowsTheActivationError() throws Exception {
		useServer().commit();
		startApp();
		waitForTop(ActivationView.class);
		// the server's last reply, as the server link hands it on
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("messageReceiveIntent").putExtra("msgType", 1)
				.putExtra("msgMsg", "{\"Status\": 1, \"Action\": 2, \"AppMode\": 1, \"UserName\": \"Dana Demo\", \"SessionId\": \"s1\", \"UserId\": 1}"));
		// The broadcast imitates the final reply arriving with msgType 1 and a body that carries
		// no signature; after idle the error dialog must show, nothing is stored, and
		// ActivationView stays on top.
		idle();
		assertTrue(latestDialogText(), latestDialogText().startsWith(activity.getString(R.string.ACTIVATION_MSG_ERROR_MSG)));
		assertFalse(prefs().getBoolean("ActivationComplete", false));
		assertTrue(top() instanceof ActivationView);
	}

	@Test
	public void logoutAndLoginAgainWithThePassword() throws Exception {
		// signIn prepares an already activated account, so the start lands on MainView.
		signIn();
		startApp();
		MainView home = waitForTop(MainView.class);
		home.doLogoutCB();
		// doLogoutCB asks for confirmation, and the positive button confirms it.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		LoginView login = waitForTop(LoginView.class);
		// The "x" default tells a SessionId cleared to "" apart from a missing key.
		assertEquals("", prefs().getString("SessionId", "x"));
		// The login screen shows the stored user name in DistIdET.
		assertEquals("Dana Demo", ((TextView) login.getView().findViewById(R.id.DistIdET)).getText().toString());
		((EditText) login.getView().findViewById(R.id.PasswordET)).setText("demo123");
		login.getView().findViewById(R.id.loginB).performClick();

		waitForTop(MainView.class);
		assertNotNull(server.user(new JSONObject().put("SessionId", prefs().getString("SessionId", ""))));
	}

	@Test
	public void pastTheAutoLoginDateTheLoginAsksForThePasswordAndForgotPasswordAnswers() throws Exception {
		signIn();
		// An auto-login date one second in the past makes the start ask for the password instead
		// of signing in.
		prefs().edit().putLong("SharedPreferencesAutoLoginDate", System.currentTimeMillis() - 1000).commit();
		startApp();
		LoginView login = waitForTop(LoginView.class);

		// a wrong password: the server's text, and the field is emptied
		EditText password = (EditText) login.getView().findViewById(R.id.PasswordET);
		password.setText("nope");
		login.getView().findViewById(R.id.loginB).performClick();
		waitForDialog("The password is not correct.");
		assertEquals("", password.getText().toString());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		login.getView().findViewById(R.id.forgotPasswordB).performClick();
		waitForDialog("Your password has been sent to d***@example.com.");
	}

	@Test
	public void automaticLoginRenewsTheDateOrLogsOut() throws Exception {
		signIn();
		// the server's setting, as an earlier start stored it (this start's registration stores it again)
		prefs().edit().putInt("AutoLoginDefaultInSec", 86400).commit();
		startApp();
		waitForTop(MainView.class);
		// The expected date is now plus 86400 × 1000 ms; the 60000 ms tolerance covers the gap
		// between this line and the app's own write.
		long expected = System.currentTimeMillis() + 86400 * 1000L;
		waitUntil(() -> Math.abs(prefs().getLong("SharedPreferencesAutoLoginDate", 0) - expected) < 60000);

		// a session that the server has ended: logged out, the login screen and the code's alert
		server.endSession(prefs().getString("SessionId", ""));
		// With the session ended on the server, the automatic login at this start fails.
		startApp();
		waitForTop(LoginView.class);
		waitForDialog(activity.getString(R.string.LOGIN_MSG_ERROR_MSG));
		assertEquals("", prefs().getString("SessionId", "x"));
		// An auto-login date no later than now makes the next start ask for the password.
		assertTrue(prefs().getLong("SharedPreferencesAutoLoginDate", 0) <= System.currentTimeMillis());
	}

	@Test
	public void failedConnectionShowsRetryProgressThenTheErrorDialog() throws Exception {
		int port;
		// Binding port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there, so connections to it are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// a first start, so that the second one, against no server, starts at once
		useServer().commit();
		startApp();
		closeApp();
		// Retries wait 2 s each, with 3 tries in total, of which 2 run without a cancel choice.
		useServer().putString("ServerUrl", "http://127.0.0.1:" + port + "/apps/pearlpowermobile/")
				.putInt("SharedPreferencesConnectRetryWaitSec", 2)
				.putInt("SharedPreferencesMaxConnectTotalRetryCnt", 3)
				.putInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", 2).commit();
		startApp();

		// each text that the newest dialog shows on the way, two seconds apart
		List<String> seen = new ArrayList<String>();
		String error = activity.getString(R.string.NETWORK_ERROR_MSG);
		// Each distinct dialog text is recorded in order, skipping empty text and repeats of the
		// last one, until the network error shows, so seen begins with the first and second retry
		// texts.
		waitUntil(() -> {
			String text = latestDialogText();
			if (!text.isEmpty() && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(text))) {
				seen.add(text);
			}
			return text.contains(error);
		});
		assertTrue(seen.toString(), seen.get(0).contains(activity.getString(R.string.LIB_PROGRESS_RETRY1_MSG)));
		assertTrue(seen.toString(), seen.get(1).contains(activity.getString(R.string.LIB_PROGRESS_RETRY2_MSG)));
	}

	@Test
	public void preferenceKeysAreReadUnderTheirWritersNames() throws Exception {
		// Each key is committed before start, and the matching Globals field must reflect it; for
		// example, SharedPreferenceFlipPhoto true makes sFlipPhoto true.
		useServer().putBoolean("SharedPreferenceFlipPhoto", true)
				.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false)
				.putBoolean("SharedPreferenceEnrollByServer", false)
				.putBoolean("SharedPreferencesFirstTimeShopView", false)
				.putBoolean("SharedPreferencesFirstTimeNewsFeedView", true).commit();
		startApp();
		waitForTop(ActivationView.class);
		assertTrue(Globals.sFlipPhoto);
		assertFalse(Globals.enrollByServerB);
		assertTrue(Globals.firstTimeNewsFeedView);
	}
}
