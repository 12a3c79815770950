/*
 * A stand-in for the Google Maps add-on's MapActivity (com.google.android.maps): a plain Activity
 * that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the activity shows a route; the real service bills route display by it. */
	protected abstract boolean isRouteDisplayed();
}
