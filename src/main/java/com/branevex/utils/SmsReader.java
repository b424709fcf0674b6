package com.branevex.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.branevex.SmsConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the phone's SMS store.
 */
public final class SmsReader {

    private static final String TAG = "SmsReader";

    private SmsReader() {
    }

    /**
     * Every SMS (received and sent), newest first, as a JSON array of objects with address,
     * body, date and type.
     */
    public static JSONArray readAll(Context context) {
        JSONArray all = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SmsConstants.SMS_URI, null, null, null, "date DESC");
            if (cursor == null) {
                return all;
            }
            int addressIndex = cursor.getColumnIndex("address");
            int bodyIndex = cursor.getColumnIndex("body");
            int dateIndex = cursor.getColumnIndex("date");
            int typeIndex = cursor.getColumnIndex("type");
            while (cursor.moveToNext()) {
                JSONObject sms = new JSONObject();
                sms.put("address", addressIndex >= 0 ? cursor.getString(addressIndex) : null);
                sms.put("body", bodyIndex >= 0 ? cursor.getString(bodyIndex) : null);
                sms.put("date", dateIndex >= 0 ? cursor.getLong(dateIndex) : 0L);
                sms.put("type", typeIndex >= 0 ? cursor.getInt(typeIndex) : 0);
                all.put(sms);
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading SMS", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return all;
    }
}
