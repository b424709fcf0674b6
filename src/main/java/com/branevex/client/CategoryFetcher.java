package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.Category;
import com.branevex.db.model.User;

/**
 * Fetches the Category master data from the server.
 */
public class CategoryFetcher extends Fetcher<Category> {

    public CategoryFetcher(Context context, User user) {
        super(context, user, "categories", Category[].class);
    }
}
