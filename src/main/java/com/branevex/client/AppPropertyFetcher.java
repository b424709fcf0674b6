package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.AppProperty;
import com.branevex.db.model.User;

/**
 * Fetches the AppProperty master data from the server.
 */
public class AppPropertyFetcher extends Fetcher<AppProperty> {

    public AppPropertyFetcher(Context context, User user) {
        super(context, user, "appproperties", AppProperty[].class);
    }
}
