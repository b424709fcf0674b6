package com.branevex.fragments;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;

/**
 * Told which biller (and its latest bill) was picked on a bills card.
 */
public interface BillListener {

    void onBillSelected(UserBiller biller, UserBill bill);
}
