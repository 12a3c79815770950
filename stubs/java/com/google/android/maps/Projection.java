/*
 * A stand-in for the Google Maps add-on's Projection (com.google.android.maps): turns a point on
 * the earth into pixels of the map view.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
