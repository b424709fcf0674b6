/*
 * Orders accounts by bank name using compareTo, and only compares types when the bank names are
 * equal. For example, two accounts at the same bank sort by type.
 */
package com.branevex.activities;

import com.branevex.db.model.UserAccount;

import java.util.Comparator;

class AddNeoTransactionActivity$8 implements Comparator<UserAccount> {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$8(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public int compare(UserAccount lhs, UserAccount rhs) {
        int result = lhs.getBankName().compareTo(rhs.getBankName());
        return result == 0 ? lhs.getType().compareTo(rhs.getType()) : result;
    }
}
