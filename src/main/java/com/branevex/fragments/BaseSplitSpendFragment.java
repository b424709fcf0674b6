package com.branevex.fragments;

import com.branevex.db.model.ContactType;

/**
 * Base of the fragments that sit in a spend's split or loan area: they take the contacts picked
 * in their search box, follow the amounts of the spend and can save what they hold.
 */
public abstract class BaseSplitSpendFragment extends BaseFragment implements ContactSelectionListener {

    /** Whether the spend can be split while this fragment is shown. */
    public abstract boolean isSplitEnabled();

    @Override
    public abstract void contactSelected(ContactType contact);

    /** The spend's amount and the part of it spent on the user changed. */
    public void onAmountsUpdated(double txnAmount, double spentOnMeAmount) {
    }

    /** The range the split amounts may take changed. */
    public void onRangeChanged(double rangeStart, double rangeEnd) {
    }

    /** Saves what the fragment holds; false keeps the user on it. */
    public boolean save() {
        return true;
    }
}
