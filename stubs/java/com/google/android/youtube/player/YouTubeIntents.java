/*
 * A stand-in for the YouTube Android Player API's YouTubeIntents (not served by any registry):
 * only the two members the app calls, answered by asking the PackageManager for the YouTube app.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public final class YouTubeIntents {

	private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private YouTubeIntents() {
	}

	/** The installed YouTube app's version code, or -1 when it is not installed. */
	public static int getInstalledYouTubeVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static boolean isYouTubeInstalled(Context context) {
		return getInstalledYouTubeVersionCode(context) != -1;
	}
}
