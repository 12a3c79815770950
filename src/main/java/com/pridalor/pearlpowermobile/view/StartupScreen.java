/*
 * Starts the app. onCreate loads the stored settings and picks the first screen from the
 * activation state and the auto-login date. The chosen screen waits in firstScreen and is added
 * only when the first MsgTypePushData broadcast arrives, which then sends the automatic login if
 * one is pending. The single onMsgReceive receiver handles push-data, login and retrieve-alert
 * replies, and error broadcasts, but only while this instance is Globals.currentActivity. The
 * lifecycle methods keep that field and NmApplication's visibility state current. The back key and
 * the camera result are passed on to the screens as local broadcasts.
 */
package com.pridalor.pearlpowermobile.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.message.LoginMessage;
import com.pridalor.pearlpowermobile.model.message.RetrieveAlertMessage;
import com.pridalor.pearlpowermobile.service.ServiceUtil;
import com.pridalor.pearlpowermobile.util.FragmentUtil;
import com.pridalor.pearlpowermobile.util.Lib;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * The launcher and only host activity: it loads the stored settings and stacks the screens
 * (fragments) through FragmentUtil.
 */
public class StartupScreen extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means the framework restores no fragments, and FragmentUtil.clear below
		// starts the screen stack empty.
		super.onCreate(null);
		// Set first, because the receiver drops every broadcast while another instance is current.
		Globals.currentActivity = this;
		Globals.setFromSharedPreferences(this);
		setContentView(R.layout.startupscreen);
		FragmentUtil.clear();
		IntentFilter filter = new IntentFilter("messageReceiveIntent");
		// Error broadcasts go to the same receiver; the first-screen check comes before the msgMsg
		// test, so an error broadcast can also put up the first screen.
		filter.addAction("messageErrorIntent");
		LocalBroadcastManager.getInstance(this).registerReceiver(onMsgReceive, filter);
		// Past the auto-login date the password is asked for again; before it the stored session
		// is renewed by an automatic login. Either screen waits for the device registration.
		if (!Globals.activationComplete) {
			// When activation is not complete, the activation screen is shown at once and no
			// services are started.
			FragmentUtil.add(new ActivationView());
		} else if (Calendar.getInstance().after(Globals.autoLoginDate)) {
			// LoginView waits in firstScreen, and no automatic login is sent.
			firstScreen = new LoginView();
			ServiceUtil.startServices(this);
		} else {
			firstScreen = new MainView();
			// The login sent once the first screen appears is marked as the automatic one, so its
			// reply goes to LoginView.handleAutoLoginMsg.
			autoLoginPending = true;
			ServiceUtil.startServices(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgReceive);
	}

	/**
	 * True from onCreate until the automatic login's reply arrives; it both triggers the login
	 * send and routes that one reply.
	 */
	private boolean autoLoginPending = false;

	/** Put up when the reply to the device registration (with the unread count and the banners) or its error has come. */
	private Fragment firstScreen;

	/**
	 * Login replies (26): each successful login moves the auto-login date on by the server's
	 * AutoLoginDefaultInSec, and the automatic login's reply goes to LoginView.handleAutoLoginMsg.
	 * RetrieveAlert replies (8) show the alert wherever it was asked for.
	 */
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", Constants.MsgTypeUnknown);
			// An earlier instance, no longer shown, leaves the replies to the current one.
			if (Globals.currentActivity != StartupScreen.this) {
				return;
			}
			// The first screen; the automatic login follows it, so that a failed one replaces it.
			if (msgType == Constants.MsgTypePushData && FragmentUtil.getTop() == null) {
				FragmentUtil.add(firstScreen);
				if (autoLoginPending) {
					LoginMessage.send(Globals.loginId, null, StartupScreen.this);
				}
			}
			// Push-data and error broadcasts without a payload stop here.
			if (!intent.hasExtra("msgMsg")) {
				return;
			}
			// Malformed JSON in either reply is ignored quietly.
			try {
				if (msgType == Constants.MsgTypeLogin) {
					JSONObject jsonObj = new JSONObject(intent.getStringExtra("msgMsg"));
					// optInt gives 0 for a missing Status, so only an explicit 1 extends the date.
					if (jsonObj.optInt("Status") == 1) {
						Calendar cal = Calendar.getInstance();
						// The period comes from the stored AutoLoginDefaultInSec preference, or
						// from Constants.autoLoginDefaultInSec when none is stored; for example,
						// 86400 moves the next password prompt one day past this login.
						cal.add(Calendar.SECOND, getSharedPreferences("Preferences", Context.MODE_PRIVATE).getInt("AutoLoginDefaultInSec", Constants.autoLoginDefaultInSec));
						Globals.setAutoLoginDate(StartupScreen.this, cal);
						Globals.autoLoginDate = cal;
					}
					// Any login reply, failed or not, goes to LoginView while the flag is set;
					// clearing the flag first keeps later manual logins from being taken for the
					// automatic one.
					if (autoLoginPending) {
						autoLoginPending = false;
						LoginView.handleAutoLoginMsg(msgType, null, jsonObj);
					}
				} else if (msgType == Constants.MsgTypeRetrieveAlert) {
					// The progress is removed before the alert is handled, which may send another
					// RetrieveAlert request.
					Lib.RemoveProgress();
					handleRetrieveAlertMsg(StartupScreen.this, new JSONObject(intent.getStringExtra("msgMsg")));
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume so that, when several instances exist, the one in front owns
		// the broadcasts.
		Globals.currentActivity = this;
		NmApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NmApplication.activityPaused();
	}

	/** The screens pop themselves on this broadcast; the top one that handles it finishes us. */
	@Override
	public void onBackPressed() {
		// The default back handling is never called, so the activity finishes only when a screen
		// finishes it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("backKeyIntent"));
	}

	/** The camera's photo (request 1) is handed to the screens that wait for it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Globals.REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("messagePhotoIntent"));
		}
	}

	public void analyticLog(String event) {
		// Only writes the event to the log under the analytics tag.
		Log.i("analytics", event);
	}

	/**
	 * Shows an alert that the server returned (RetrieveAlert reply) and takes its unread count. An
	 * alert that has only its AlertId, as a notification's tap brings it, is fetched first.
	 */
	public static void handleRetrieveAlertMsg(Activity activity, JSONObject jsonObj) {
		// The unread count is taken whatever the status, before any branch runs.
		if (!jsonObj.isNull("UnreadCount")) {
			Globals.sUnreadAlerts = String.valueOf(jsonObj.optInt("UnreadCount"));
		}
		// optInt defaults Status to 1, so a reply without Status counts as success.
		if (jsonObj.optInt("Status", 1) != 1) {
			String text = jsonObj.isNull("Text") ? activity.getString(R.string.NETWORK_ERROR_MSG) : jsonObj.optString("Text");
			Lib.ShowSimpleAlertDialog(activity, text);
		} else if (jsonObj.isNull("Title")) {
			// A successful reply without a Title is taken as an id-only alert, and that alert is
			// requested in full.
			RetrieveAlertMessage.send(activity, jsonObj.optInt("AlertId"), true, false);
		} else {
			String text = jsonObj.optString("Text");
			if (!jsonObj.isNull("CreateDate")) {
				// When CreateDate is present, the local date and time come first, followed by a
				// blank line and then the text.
				text = Lib.DateTimeStringToLocalPrintable(jsonObj.optString("CreateDate")) + "\n\n" + text;
			}
			Lib.ShowSimpleAlertDialog(activity, jsonObj.optString("Title"), text, activity.getString(R.string.OK_LBL));
		}
	}
}
