package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.WalletType;
import com.branevex.db.model.User;

/**
 * Fetches the WalletType master data from the server.
 */
public class WalletTypeFetcher extends Fetcher<WalletType> {

    public WalletTypeFetcher(Context context, User user) {
        super(context, user, "wallettypes", WalletType[].class);
    }
}
