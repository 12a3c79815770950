/*
 * Holds a location, its provider and a timestamp. A new instance has no location, and its
 * timestamp is one second past Globals.maxDurationSinceLastLocationSec, so it already reads as
 * stale.
 */
package com.pridalor.pearlpowermobile.model;

import android.location.Location;

import java.util.Calendar;

public class GeoLocation {
	public Location location;
	public String provider;
	public Calendar dateSinceLastLocation;

	public GeoLocation() {
		this.location = null;
		this.provider = "";
		this.dateSinceLastLocation = Calendar.getInstance();
		this.dateSinceLastLocation.add(Calendar.SECOND, -(Globals.maxDurationSinceLastLocationSec + 1));
	}
}
