/*
 * Registers the device's push id with the server and applies the settings that come back.
 * sendFromThread records the application context, makes sure one local broadcast receiver is
 * listening, and sends the message. When the reply is broadcast as "messageReceiveIntent" with
 * msgType MsgTypePushData, the receiver parses msgMsg and passes it to handleMsg, which copies
 * each setting present into Globals and into the "Preferences" file.
 */
package com.pridalor.pearlpowermobile.model.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device with the server: its push registration id ("" when server push is off,
 * null with an error text when registration failed). The reply carries the server's settings,
 * which handleMsg stores under the keys that Globals.setFromSharedPreferences reads.
 */
public class PushDataMessage {

	/**
	 * Created once on the first send and never unregistered in this class, so it keeps handling
	 * every later push-data reply for the life of the process.
	 */
	private static BroadcastReceiver onMsgReceive = null;
	/**
	 * The application context rather than an activity, so the receiver and handleMsg can still use
	 * it after the sending screen is gone.
	 */
	private static Context appContext = null;

	public static void sendFromThread(Context context, String registrationId, String errorText) {
		// Must be set before registerReceiver, which hands it to LocalBroadcastManager on first
		// use.
		appContext = context.getApplicationContext();
		registerReceiver();
		JSONObject msg = MessageWrapper.create(Constants.MsgTypePushData);
		try {
			msg.put("RegistrationId", registrationId);
			msg.put("ErrorText", errorText);
		} catch (JSONException e) { }
		HttpUtil.send(context, Constants.MsgTypePushData, msg);
	}

	/**
	 * synchronized around the null check, so two threads sending at once still register only one
	 * receiver.
	 */
	private static synchronized void registerReceiver() {
		if (onMsgReceive == null) {
			onMsgReceive = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypePushData) {
						try {
							// A missing or malformed msgMsg, or a reply without Status, throws
							// here and is ignored, leaving the settings as they were.
							handleMsg(appContext, new JSONObject(intent.getStringExtra("msgMsg")));
						} catch (Exception e) {
						}
					}
				}
			};
			LocalBroadcastManager.getInstance(appContext).registerReceiver(onMsgReceive, new IntentFilter("messageReceiveIntent"));
		}
	}

	/** Stores each setting that the reply has; a reply whose Status is not 1 changes nothing. */
	public static void handleMsg(Context context, JSONObject responseObj) throws JSONException {
		// getInt throws JSONException when Status is absent, so such a reply reaches the caller as
		// an exception rather than as a silent no-op.
		if (responseObj.getInt("Status") != 1) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
		// isNull is true both for a missing key and for JSON null, so either case leaves the old
		// value in Globals and in preferences.
		if (!responseObj.isNull("HelpBitArray")) {
			Globals.helpBitArray = responseObj.getString("HelpBitArray");
			editor.putString("SharedPreferenceHelpBitArrayStr", Globals.helpBitArray);
		}
		if (!responseObj.isNull("Banners")) {
			// The banners array is kept as its JSON text, in Globals and in preferences alike.
			Globals.bannersArrayStr = responseObj.getJSONArray("Banners").toString();
			editor.putString("SharedPreferenceBannerArrayStr", Globals.bannersArrayStr);
		}
		if (!responseObj.isNull("EnrollByServer")) {
			Globals.enrollByServerB = responseObj.getInt("EnrollByServer") == 1;
			editor.putBoolean("SharedPreferenceEnrollByServer", Globals.enrollByServerB);
		}
		if (!responseObj.isNull("MaxConnectAllowRetryWithoutCancelCnt")) {
			Globals.maxConnectAllowRetryWithoutCancelCnt = responseObj.getInt("MaxConnectAllowRetryWithoutCancelCnt");
			editor.putInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", Globals.maxConnectAllowRetryWithoutCancelCnt);
		}
		if (!responseObj.isNull("MaxConnectTotalRetryCnt")) {
			Globals.maxConnectTotalRetryCnt = responseObj.getInt("MaxConnectTotalRetryCnt");
			editor.putInt("SharedPreferencesMaxConnectTotalRetryCnt", Globals.maxConnectTotalRetryCnt);
		}
		if (!responseObj.isNull("ConnectRetryWaitSec")) {
			Globals.connectRetryWaitSec = responseObj.getInt("ConnectRetryWaitSec");
			editor.putInt("SharedPreferencesConnectRetryWaitSec", Globals.connectRetryWaitSec);
		}
		if (!responseObj.isNull("AlertPollingTimeOut")) {
			Globals.alertPollingTimeOutInMs = responseObj.getLong("AlertPollingTimeOut");
			editor.putLong("SharedPreferencesAlertPollingTimeOut", Globals.alertPollingTimeOutInMs);
		}
		if (!responseObj.isNull("AlertUseServerPush")) {
			Globals.alertUseServerPush = responseObj.getInt("AlertUseServerPush") == 1;
			editor.putBoolean("SharedPreferencesAlertUseServerPush", Globals.alertUseServerPush);
		}
		if (!responseObj.isNull("GetLocationDurationDefaultInSec")) {
			Globals.maxDurationSinceLastLocationSec = responseObj.getInt("GetLocationDurationDefaultInSec");
			editor.putInt("GetLocationDurationDefaultInSecStr", Globals.maxDurationSinceLastLocationSec);
		}
		if (!responseObj.isNull("MaxTimeWaitForLocationServicesSec")) {
			Globals.maxTimeWaitForlocationServicesSec = responseObj.getInt("MaxTimeWaitForLocationServicesSec");
			editor.putInt("MaxTimeWaitForLocationServicesSec", Globals.maxTimeWaitForlocationServicesSec);
		}
		if (!responseObj.isNull("AutoLoginDefaultInSec")) {
			// Stored only in preferences; Globals is not updated here.
			editor.putInt("AutoLoginDefaultInSec", responseObj.getInt("AutoLoginDefaultInSec"));
		}
		if (!responseObj.isNull("UnreadCount")) {
			// Kept only in Globals, as text, so 3 becomes "3"; it is not written to preferences.
			Globals.sUnreadAlerts = String.valueOf(responseObj.getInt("UnreadCount"));
		}
		// commit writes synchronously on the calling thread; nothing is stored before this point,
		// so an exception earlier discards every edit.
		editor.commit();
	}
}
