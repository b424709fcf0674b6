package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.SplitAccountTransactionsActivity;

/** A row of the balances tab: opens the account of expenses shared with that person. */
class BalanceItemClickListener implements View.OnClickListener {

    private final SplitBalanceFragment fragment;
    private final BaseActivity activity;
    private final String accountId;

    BalanceItemClickListener(SplitBalanceFragment fragment, BaseActivity activity, String accountId) {
        this.fragment = fragment;
        this.activity = activity;
        this.accountId = accountId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SplitAccountTransactionsActivity.class);
        intent.putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", accountId);
        fragment.startActivity(intent);
    }
}
