package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.AutoLinkBankDao;
import com.branevex.db.model.AutoLinkBank;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the auto-link switches of UnlinkedAccountsDialogFragment: each AutoLinkBank row whose
 * account's switch was changed takes the new state.
 */
final class SaveAutoLinkTask extends AsyncTask<Void, Void, Void> {

    private final UnlinkedAccountsDialogFragment fragment;
    private final Map<String, Boolean> states;
    private final AutoLinkBankDao dao;

    SaveAutoLinkTask(UnlinkedAccountsDialogFragment fragment) {
        this.fragment = fragment;
        this.states = new HashMap<String, Boolean>(fragment.autoLinkStates);
        AutoLinkBankDao autoLinkBankDao = null;
        try {
            autoLinkBankDao = DaoFactory.getAutoLinkBankDao(fragment.getConnectionSource());
        } catch (Exception e) {
            Log.e("SaveAutoLinkTask", "no auto link dao", e);
        }
        this.dao = autoLinkBankDao;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (dao == null || states.isEmpty()) {
            return null;
        }
        try {
            for (AutoLinkBank bank : dao.queryForAll()) {
                Boolean enabled = states.get(bank.getAccountId());
                if (enabled != null && enabled != bank.isAutoLinkEnabled()) {
                    bank.setAutoLinkEnabled(enabled);
                    dao.update(bank);
                }
            }
        } catch (Exception e) {
            Log.e("SaveAutoLinkTask", "Error while saving auto link states", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        fragment.autoLinkStates.clear();
    }
}
