/*
 * Stand-in for Google Maps v1 (com.google.android.maps): the "you are here" overlay. The project
 * only declares a field of this type.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

    public MyLocationOverlay(Context context, MapView mapView) {
    }
}
