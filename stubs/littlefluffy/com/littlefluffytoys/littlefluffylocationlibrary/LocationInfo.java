/*
 * Stand-in for the Little Fluffy Location Library (com.littlefluffytoys.littlefluffylocationlibrary),
 * which no registry serves: the location snapshot that the library hands to the app, in the
 * broadcast extra "com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo". It holds the
 * last location the device's LocationManager knows, with the members the project reads.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Time of the last location fix, in milliseconds since the epoch; 0 when there is none. */
    public long lastLocationUpdateTimestamp;

    public float lastLat;

    public float lastLong;

    /**
     * Takes the most recent fix among the providers' last known locations. Without a fix, or
     * without the location permission, the fields stay 0.
     */
    public LocationInfo(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        if (best != null) {
            lastLocationUpdateTimestamp = best.getTime();
            lastLat = (float) best.getLatitude();
            lastLong = (float) best.getLongitude();
        }
    }
}
