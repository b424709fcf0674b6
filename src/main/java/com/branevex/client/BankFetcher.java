package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.Bank;
import com.branevex.db.model.User;

/**
 * Fetches the Bank master data from the server.
 */
public class BankFetcher extends Fetcher<Bank> {

    public BankFetcher(Context context, User user) {
        super(context, user, "banks", Bank[].class);
    }
}
