/*
 * Passes the LocationInfo carried by a location broadcast on to LocationChangedIntentService and
 * starts that service under a wake lock.
 */
package com.branevex.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.branevex.services.LocationChangedIntentService;

public class LocationChangedBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * here am taking the location changed information and passing it to the
     * intent service class
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationInfo info = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
        Log.e("LocationChangedBroadcastReceiver", "locationInfo=" + info);
        Intent locationIntent = new Intent(context, LocationChangedIntentService.class);
        // Only this one extra is copied into the new intent, so the broadcast's other extras are
        // dropped; a missing LocationInfo is passed on as null.
        locationIntent.putExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo", info);
        startWakefulService(context, locationIntent);
    }
}
