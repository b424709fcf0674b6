/*
 * Stand-in for Google Maps v1 (com.google.android.maps): something drawn over the map that may
 * answer a tap.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
