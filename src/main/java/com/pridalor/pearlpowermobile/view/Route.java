package com.pridalor.pearlpowermobile.view;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A route as the directions service answers it: the points of its path, from the origin to the
 * destination, and the copyright notice that must be shown with it.
 */
public class Route {
	/**
	 * RouteOverlay draws nothing while this list is empty.
	 */
	public List<GeoPoint> points = new ArrayList<GeoPoint>();
	public String copyright = "";
}
