/*
 * Turns a location update into a stored row: it reads the serialized LocationInfo extra, builds a
 * UserLocation for the current user from its timestamp, latitude and longitude, and saves it
 * through the user-location DAO. A missing intent, a missing extra or a user without an id ends
 * the work early without saving. The finally block passes every intent, including those early
 * exits, to onHandledIntent.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.branevex.db.model.User;
import com.branevex.db.model.UserLocation;

import java.sql.SQLException;
import java.util.Date;

public class LocationChangedIntentService extends BaseIntentService {
	private static final String TAG = "LocationChangedIntentService";

	public LocationChangedIntentService() {
		super("LocationChangedIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (intent == null) {
				return;
			}
			// The extra is stored under the location library's fully qualified class name, so the
			// key must match exactly.
			LocationInfo locationInfo = (LocationInfo) intent
					.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
			if (locationInfo == null) {
				Log.e(TAG, "location info object (extra) not found");
				return;
			}

			User user = getCurrentUser();
			if (user == null || user.getId() == null) {
				return;
			}

			UserLocation location = new UserLocation();
			location.setUserId(user.getId());
			// The timestamp is read as milliseconds since the epoch, as the Date constructor
			// expects.
			location.setDate(new Date(locationInfo.lastLocationUpdateTimestamp));
			location.setLatitude(locationInfo.lastLat);
			location.setLongitude(locationInfo.lastLong);

			// With no connection the record is dropped without a log, while a DAO failure is
			// logged and not rethrown.
			ConnectionSource connection = getConnection();
			if (connection != null) {
				try {
					DaoFactory.getUserLocationDao(connection).create(location);
				} catch (Exception e) {
					Log.e(TAG, "error creating UserLocation", e);
				}
			}

		} finally {
			onHandledIntent(intent);
		}
	}

}
