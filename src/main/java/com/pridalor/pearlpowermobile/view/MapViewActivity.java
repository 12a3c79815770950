/*
 * Centres a map on a destination taken from the launching intent and, when the phone's location is
 * known, fetches a route to it. onCreate reads the extras, sets the centre and zoom, and starts
 * GetDirectionsRouteTask with the phone's position and the destination. directions fetches the
 * route JSON from the server and turns its points into GeoPoints. toGeoPoint is the single
 * conversion from degrees to the map's integer microdegrees, used for both the extras and the
 * route points.
 */
package com.pridalor.pearlpowermobile.view;

import android.location.Location;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.model.Globals;
import com.pridalor.pearlpowermobile.util.Lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows an event's place (the extras "lat" and "lon") on the map, and the route to it from where
 * the phone is, when its location is known.
 */
public class MapViewActivity extends MapActivity {
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		mapView = (MapView) findViewById(R.id.mapView);

		Bundle extras = getIntent().getExtras();
		// A missing lat or lon extra reads as 0.0.
		GeoPoint dest = toGeoPoint(extras.getDouble("lat"), extras.getDouble("lon"));
		mapView.getController().setCenter(dest);
		mapView.getController().setZoom(14);

		// The route starts at the last location that the location updates kept.
		Location here = Globals.currentLocation.location;
		// Without a known location, no request is made and only the destination is shown.
		if (here != null) {
			Lib.ShowProgress(this);
			new GetDirectionsRouteTask(this, toGeoPoint(here.getLatitude(), here.getLongitude()), dest).execute();
		}
	}

	static GeoPoint toGeoPoint(double lat, double lon) {
		// GeoPoint stores microdegrees as ints, so 52.370216 becomes 52370216; rounding instead of
		// truncating gives the nearest microdegree.
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/**
	 * Asks the directions service (at "directions" beside the server's address) for the route; it
	 * runs off the UI thread. A failed request gives a route with no points.
	 */
	Route directions(GeoPoint origin, GeoPoint dest) {
		Route route = new Route();
		try {
			// Locale.US keeps the decimal separator a dot whatever the phone's language.
			// Coordinates go back to degrees with six decimals. "directions" is appended directly,
			// so hostStr needs to end with a slash.
			String url = String.format(Locale.US, "%sdirections?origin=%.6f,%.6f&destination=%.6f,%.6f", Globals.hostStr,
					origin.getLatitudeE6() / 1E6, origin.getLongitudeE6() / 1E6, dest.getLatitudeE6() / 1E6, dest.getLongitudeE6() / 1E6);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, and the loop stops on that or on a
			// zero-length read.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			JSONObject reply = new JSONObject(bos.toString("UTF-8"));
			route.copyright = reply.getString("copyrights");
			JSONArray points = reply.getJSONArray("points");
			// Each point is a two-element array, latitude first and then longitude.
			for (int i = 0; i < points.length(); i++) {
				JSONArray p = points.getJSONArray(i);
				route.points.add(toGeoPoint(p.getDouble(0), p.getDouble(1)));
			}
		} catch (Exception e) {
		}
		return route;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Returns true because this map shows a route.
		return true;
	}
}
