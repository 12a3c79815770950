/*
 * Builds and posts one status-bar notification per alert. sendNotification puts the alert id into
 * a JSON extra on an Intent for StartupScreen and wraps that Intent in a PendingIntent keyed by
 * the same id. On Android 8 and later it also makes sure the alert channel exists, then posts
 * under that id. Posting again with the same id replaces the earlier notification instead of
 * adding a second one.
 */
package com.pridalor.pearlpowermobile.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.view.StartupScreen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status-bar notifications for alerts that arrive while the app is not in front.
 */
public class ReceiverUtil {

	/**
	 * The channel id used on Android 8 and later; the channel is created on every post, and
	 * creating it again with the same id does not add a second channel.
	 */
	private static final String CHANNEL_ID = "alerts";

	/**
	 * Posts msg under notificationId, the alert's id. A tap reopens StartupScreen with the alert
	 * ("msgJsonStr"), which the main screen then fetches and shows; without an alert id the main
	 * screen tells that there is no alert ("menuViewIntentNoAlertDialog").
	 */
	public static void sendNotification(Context context, String msg, int notificationId) {
		Intent intent = new Intent(context, StartupScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Ids of zero or below carry no alert, so the tap opens the main screen with the no-alert
		// flag instead.
		if (notificationId > 0) {
			JSONObject alert = new JSONObject();
			try {
				alert.put("AlertId", notificationId);
			} catch (JSONException e) {
			}
			intent.putExtra("msgJsonStr", alert.toString());
		} else {
			intent.putExtra("menuViewIntentNoAlertDialog", 1);
		}
		// The id is also the request code, so each alert id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT swaps in the new extras when an id is reused, so all notifications
		// with id 0 share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.ALERT_CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.setStyle(new Notification.BigTextStyle().bigText(msg))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// Because the id passed here matches the request code, tapping a notification always opens
		// the alert that was posted under it.
		nm.notify(notificationId, builder.build());
	}
}
