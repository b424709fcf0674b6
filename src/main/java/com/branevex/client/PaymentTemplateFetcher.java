package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;

/**
 * Fetches the PaymentTemplate master data from the server.
 */
public class PaymentTemplateFetcher extends Fetcher<PaymentTemplate> {

    public PaymentTemplateFetcher(Context context, User user) {
        super(context, user, "paymenttemplates", PaymentTemplate[].class);
    }
}
