/*
 * Draws a Route on a MapView. Every draw call projects the route's points to screen pixels again,
 * so the line follows panning and zooming. It uses one Paint set up in the constructor.
 */
package com.pridalor.pearlpowermobile.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws a route on the map as a line in the given colour, with a dot at each end.
 */
public class RouteOverlay extends Overlay {
	Route route;
	Paint paint;

	public RouteOverlay(Route route, int color) {
		this.route = route;
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public String getCopyright() {
		return route.copyright;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, and neither does a route with no points.
		if (shadow || route.points.size() == 0) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < route.points.size(); i++) {
			projection.toPixels(route.points.get(i), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
				// The one shared paint is switched to FILL for the dots and to STROKE for the
				// path.
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p.x, p.y, 8, paint);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		// p still holds the last projected point, so this dot marks the end; a one-point route
		// gets both dots on the same spot.
		canvas.drawCircle(p.x, p.y, 8, paint);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}
}
