package com.branevex.fragments;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Orders billers by the due date of their latest bill, earliest first. Bills due before the
 * cut-off (and billers without bills) all count as due at the cut-off, so in reverse order the
 * billers with the latest bills come first and the stale ones keep their order at the end.
 */
final class BillDateComparator implements Comparator<UserBiller> {

    final UserBillBaseFragment fragment;
    private final Date cutoff;

    BillDateComparator(UserBillBaseFragment fragment, Date cutoff) {
        this.fragment = fragment;
        this.cutoff = cutoff;
    }

    private Date dueDate(UserBiller biller) {
        List<UserBill> bills = fragment.billsByBiller.get(biller.getId());
        Date due = null;
        if (bills != null) {
            for (UserBill bill : bills) {
                if (bill.getDueDate() != null && (due == null || bill.getDueDate().after(due))) {
                    due = bill.getDueDate();
                }
            }
        }
        return due == null || due.before(cutoff) ? cutoff : due;
    }

    @Override
    public int compare(UserBiller a, UserBiller b) {
        return dueDate(a).compareTo(dueDate(b));
    }
}
