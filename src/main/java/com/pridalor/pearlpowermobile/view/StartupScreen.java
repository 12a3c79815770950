package com.pridalor.pearlpowermobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pridalor.pearlpowermobile.NmApplication;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.FragmentUtil;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * The launcher and only host activity: it loads the stored settings and stacks the screens
 * (fragments) through FragmentUtil.
 */
public class StartupScreen extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		Globals.currentActivity = this;
		Globals.setFromSharedPreferences(this);
		setContentView(R.layout.startupscreen);
		FragmentUtil.clear();
		if (!Globals.activationComplete) {
			FragmentUtil.add(new ActivationView());
		} else if (Calendar.getInstance().after(Globals.autoLoginDate)) {
			FragmentUtil.add(new LoginView());
		} else {
			FragmentUtil.add(new MainView());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("backKeyIntent"));
	}

	/** The camera's photo (request 1) is handed to the screens that wait for it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("messageBackIntent"));
		}
	}

	public void analyticLog(String event) {
		Log.i("analytics", event);
	}

	/** Shows an alert that the server returned (RetrieveAlert reply). */
	public static void handleRetrieveAlertMsg(Activity activity, JSONObject jsonObj) {
	}
}
