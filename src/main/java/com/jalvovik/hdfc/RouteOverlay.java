package com.jalvovik.hdfc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * A route on the map. Built with no arguments it only collects the route's points; built with two
 * points it draws one piece of the route: mode 1 the start (a dot on the first point), mode 2 a
 * segment, mode 3 the end (a dot on the second point).
 */
public class RouteOverlay extends Overlay {
	public final List<GeoPoint> points = new ArrayList<GeoPoint>();
	private GeoPoint gp1;
	private GeoPoint gp2;
	private int mode;
	private int color = Color.BLUE;

	public RouteOverlay() {
	}

	public RouteOverlay(GeoPoint gp1, GeoPoint gp2, int mode, int color) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
		this.color = color;
	}

	public RouteOverlay(Context context, GeoPoint gp1, GeoPoint gp2, int mode) {
		this(gp1, gp2, mode, Color.RED);
	}

	public void addPoint(GeoPoint point) {
		points.add(point);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || gp1 == null || gp2 == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		Point p1 = mapView.getProjection().toPixels(gp1, null);
		Point p2 = mapView.getProjection().toPixels(gp2, null);
		if (mode == 1) {
			canvas.drawCircle(p1.x, p1.y, 6, paint);
		} else if (mode == 2) {
			paint.setStrokeWidth(5);
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
		} else if (mode == 3) {
			canvas.drawCircle(p2.x, p2.y, 6, paint);
		}
	}
}
