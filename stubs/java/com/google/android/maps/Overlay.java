/*
 * A stand-in for the Google Maps add-on's Overlay (com.google.android.maps): something drawn over
 * the map, through the map's projection.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
