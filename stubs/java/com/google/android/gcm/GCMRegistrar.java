/*
 * A stand-in for the GCM client helper's GCMRegistrar (gcm.jar, no longer published). There is no
 * push service here: register() makes up a registration id and hands it to the app's
 * <package>.GCMIntentService (onRegistered); getRegistrationId() answers it from then on. Only
 * the members that the app calls, and those that GCMBaseIntentService uses.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.UUID;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device here can take pushes. */
	public static void checkDevice(Context context) {
	}

	/** Throws when the manifest lacks the permission <package>.permission.C2D_MESSAGE. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.permissions != null) {
				for (PermissionInfo p : info.permissions) {
					if (permission.equals(p.name)) {
						return;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		throw new IllegalStateException("Application does not define permission " + permission);
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		// The library's getRegistrationId also clears the stored id and reports the device
		// unregistered after the app's version changes; this stub never checks the version.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Answers through the app's service: onRegistered with a new registration id. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		// Unlike the library, which asks the push service for an id for these sender ids, this
		// ignores senderIds and invents the id.
		intent.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
		GCMBaseIntentService.deliver(context, intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
