package com.pridalor.pearlpowermobile.view;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.pridalor.pearlpowermobile.R;
import com.pridalor.pearlpowermobile.util.Lib;

class GetDirectionsRouteTask extends AsyncTask<Object, Void, Void> {		
	GeoPoint origin;
	GeoPoint dest;
	MapViewActivity activity;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterward.
	 */
	RouteOverlay routeOverlay;
	
	public GetDirectionsRouteTask(MapViewActivity activity, GeoPoint origin, GeoPoint dest){
		this.activity = activity;
		this.origin = origin;
		this.dest = dest;
	}

	@Override
	protected Void doInBackground(Object... params) {
		
		Route route = activity.directions(origin, dest);
		routeOverlay = new RouteOverlay(route, Color.BLUE);
				
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.mapView.getOverlays().add(routeOverlay);				
		activity.mapView.invalidate();
		Lib.RemoveProgress();
		Lib.ShowSimpleAlertDialog(activity, activity.getString(R.string.googleRouteCopyrightTitle),
				routeOverlay.getCopyright(), activity.getString(R.string.OK_LBL));				
	}
} // GetDirectionsRouteTask
