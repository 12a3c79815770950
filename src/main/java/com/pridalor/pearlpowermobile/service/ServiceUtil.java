/*
 * startServices is called with the signed-in activity. It keeps the application context for all
 * later callbacks, registers the device through GCMIntentService, starts alert polling only when
 * server push is off, and starts the location loop. All timers run on one Handler bound to the
 * main looper, so location requests, listener callbacks and poll sends all happen on the main
 * thread and never run at the same time. Poll replies come back through HttpUtil's local broadcast
 * and are filtered by message type before they become alerts. The state is static, so the loops
 * keep running after the activity that started them has finished.
 */
package com.pridalor.pearlpowermobile.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pridalor.pearlpowermobile.GCMIntentService;
import com.pridalor.pearlpowermobile.model.Constants;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.model.message.RetrieveAlertMessage;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * The background work of a signed-in app: the device is registered with the server at every
 * start, and without server push the server is asked for new alerts every
 * Globals.alertPollingTimeOutInMs.
 */
public class ServiceUtil {

	/**
	 * Created lazily by whichever start runs first. It is shared by the location loop, the poll
	 * loop and the delayed location stop.
	 */
	private static Handler handler = null;
	/**
	 * Holds the application context, not the activity, so this static field never keeps a finished
	 * activity alive. It must be set before any runnable runs, which is why startServices assigns
	 * it first.
	 */
	private static Context appContext = null;
	/**
	 * Created and registered at most once per process; nothing in this class unregisters it.
	 */
	private static BroadcastReceiver onPollReceive = null;

	public static void startServices(Activity activity) {
		appContext = activity.getApplicationContext();
		// Registration runs on every start, not only the first.
		GCMIntentService.registerDevice(appContext);
		if (!Globals.alertUseServerPush) {
			startAlertPolling();
		}
		startLocationUpdates();
	}

	/**
	 * Keeps Globals.currentLocation: once it is older than Globals.maxDurationSinceLastLocationSec
	 * a fix is asked of each enabled provider, and the request is dropped after
	 * Globals.maxTimeWaitForlocationServicesSec if none came.
	 */
	private static void startLocationUpdates() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Removing the pending run first means a second startServices restarts the loop instead of
		// running two copies on the handler.
		handler.removeCallbacks(locationRunnable);
		handler.post(locationRunnable);
	}

	/**
	 * One listener is shared by every provider that is asked, so the first fix from any provider
	 * wins.
	 */
	private static LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Globals.currentLocation.location = location;
			Globals.currentLocation.provider = location.getProvider();
			// Resetting the time to now makes the next age check count from this fix.
			Globals.currentLocation.dateSinceLastLocation = Calendar.getInstance();
			// Runs the stop at once, which removes the listener from all providers, so later fixes
			// during the wait do not overwrite this one.
			stopLocationRunnable.run();
		}
	};

	/**
	 * Ends the location request when the wait runs out, whether or not a fix came.
	 */
	private static Runnable stopLocationRunnable = new Runnable() {
		@Override
		public void run() {
			((LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	};

	private static Runnable locationRunnable = new Runnable() {
		@Override
		public void run() {
			// Needs dateSinceLastLocation to be non-null already, because it is read on the first
			// run.
			long ageMs = System.currentTimeMillis() - Globals.currentLocation.dateSinceLastLocation.getTimeInMillis();
			// Example: with a maximum of 300 s and a fix taken 10 s after a check, the next check
			// sees an age of 290 s and skips. The check after that sees 590 s and asks again.
			if (ageMs >= Globals.maxDurationSinceLastLocationSec * 1000L) {
				LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
				try {
					// getProviders(true) lists only enabled providers. When none is enabled,
					// nothing is requested, but the stop below is still scheduled.
					for (String provider : lm.getProviders(true)) {
						// A minimum time and distance of 0 ask for updates as often as the
						// provider gives them. The main looper delivers them on the main thread.
						lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
					}
				} catch (SecurityException e) {
					// The user has not allowed the location.
				}
				// Drops any earlier pending stop, so the wait starts over from this request.
				handler.removeCallbacks(stopLocationRunnable);
				handler.postDelayed(stopLocationRunnable, Globals.maxTimeWaitForlocationServicesSec * 1000L);
			}
			// The loop reschedules itself every time, whether or not a request was made.
			handler.postDelayed(this, Globals.maxDurationSinceLastLocationSec * 1000L);
		}
	};

	private static Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// AlertId 0 with markRead false and background true asks for the next undelivered
			// alert without marking it read.
			RetrieveAlertMessage.send(appContext, 0, false, true);
			// The next poll is scheduled right after the send, so the interval is counted from
			// each send, not from each reply.
			handler.postDelayed(this, Globals.alertPollingTimeOutInMs);
		}
	};

	/** The first poll goes at once; a second start replaces the running one. */
	private static void startAlertPolling() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Guarded so that restarting polling does not register a second receiver.
		if (onPollReceive == null) {
			onPollReceive = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// HttpUtil sends every reply on the same action, so the msgType check keeps
					// only background-alert replies. Replies to a foreground RetrieveAlert pass by
					// untouched.
					if (intent.getIntExtra("msgType", Constants.MsgTypeUnknown) == Constants.MsgTypeRetrieveAlertBackground) {
						handlePollMsg(intent.getStringExtra("msgMsg"));
					}
				}
			};
			// LocalBroadcastManager delivers only inside this process. It is bound to the
			// application context so it survives activity changes.
			LocalBroadcastManager.getInstance(appContext).registerReceiver(onPollReceive, new IntentFilter("messageReceiveIntent"));
		}
		handler.removeCallbacks(pollRunnable);
		handler.post(pollRunnable);
	}

	/** A reply with an AlertId is a new alert, handled as a push would be. */
	private static void handlePollMsg(String jsonStr) {
		try {
			// A null or malformed reply throws here, and the catch below ignores it.
			JSONObject obj = new JSONObject(jsonStr);
			// A missing Status reads as 0 and is ignored. A missing or JSON-null AlertId means the
			// poll found nothing new.
			if (obj.optInt("Status") == 1 && !obj.isNull("AlertId")) {
				// The alert id is passed on as a string. UnreadCount becomes 0 and Text becomes
				// empty when the reply lacks them.
				GCMIntentService.processMessage(appContext, String.valueOf(obj.getInt("AlertId")), obj.optInt("UnreadCount"), obj.optString("Text"));
			}
		} catch (Exception e) {
		}
	}
}
