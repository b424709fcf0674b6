package com.branevex.config;

/**
 * Fixed names and switches shared across the app.
 */
public class Constants {

    /**
     * True: the view filter also drops transactions that belong to no account (as the system
     * reports count them). False: such transactions stay visible.
     */
    public static final boolean FILTER_VIEW_AGAINST_A_SYSTEM_REPORT = false;

    // preference keys
    public static final String PROPERTY_CATEGORY_FOR_TXN_NEEDED = "category_for_txn_needed";
    public static final String PROPERTY_REIMBURSABLE_TUTORIAL_NEEDED = "reimbursable_tutorial_needed";
    public static final String PROPERTY_REIMBURSABLE_TUTORIAL_SHOWN = "reimbursable_tutorial_shown";
    public static final String PROPERTY_SPLIT_AMOUNT_CHNAGED_WARNING_ISSUED = "split_amount_changed_warning_issued";

    public static final int TUTORIAL_REIMNBURSABLE_FRAGMENT = 1;
}
