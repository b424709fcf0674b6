package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads one kind of master data from the server: all of it (GET path), or what changed
 * after a date (GET path/modified?date=ms, as the billers' call does). Gives null when the call
 * fails, so callers can tell "nothing new" from "no answer".
 */
abstract class Fetcher<T> extends BaseClient {

    private final String path;
    private final Class<T[]> arrayType;

    Fetcher(Context context, User user, String path, Class<T[]> arrayType) {
        super(context, user);
        this.path = path;
        this.arrayType = arrayType;
    }

    public List<T> fetch() {
        return toList(getJson(path, null, arrayType));
    }

    public List<T> fetchModifiedAfter(Date date) {
        if (date == null) {
            return fetch();
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("date", Long.toString(date.getTime()));
        return toList(getJson(path + "/modified", parameters, arrayType));
    }

    private List<T> toList(T[] array) {
        if (array == null) {
            Log.e(getClass().getSimpleName(), "no " + path + " fetched");
            return null;
        }
        Log.i(getClass().getSimpleName(), "fetched " + path + ", count: " + array.length);
        return new ArrayList<T>(Arrays.asList(array));
    }
}
