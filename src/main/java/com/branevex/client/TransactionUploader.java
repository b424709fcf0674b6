package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends transactions to the server. The answer names the merchants the server knows for their
 * vendors (each identifier with its merchant).
 */
public class TransactionUploader extends BaseClient {

    public TransactionUploader(Context context, User user) {
        super(context, user);
    }

    /**
     * Returns the merchant identifiers for the uploaded vendors, or null when the upload failed.
     */
    public List<MerchantIdentifier> upload(List<UserTransaction> transactions) {
        MerchantIdentifier[] identifiers = postJson("transactions", transactions, MerchantIdentifier[].class);
        if (identifiers == null) {
            return null;
        }
        return new ArrayList<MerchantIdentifier>(Arrays.asList(identifiers));
    }
}
