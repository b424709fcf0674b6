package com.branevex.fragments;

import com.branevex.db.model.Bank;

import java.util.Comparator;

/**
 * Banks by name, ignoring case; banks without a name last.
 */
class BankNameComparator implements Comparator<Bank> {

    @Override
    public int compare(Bank lhs, Bank rhs) {
        String l = lhs.getName();
        String r = rhs.getName();
        if (l == null) {
            return r == null ? 0 : 1;
        }
        if (r == null) {
            return -1;
        }
        return l.compareToIgnoreCase(r);
    }
}
