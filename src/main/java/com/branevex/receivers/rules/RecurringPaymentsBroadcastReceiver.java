/*
 * Sends each broadcast to RecurringPaymentsService through BaseBroadcastReceiver, under a wake
 * lock.
 */
package com.branevex.receivers.rules;

import com.branevex.services.rules.RecurringPaymentsService;

public class RecurringPaymentsBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    protected String getServiceClassName() {
        return RecurringPaymentsService.class.getName();
    }
}
