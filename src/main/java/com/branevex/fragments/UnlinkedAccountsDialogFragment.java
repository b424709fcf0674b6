/*
 * Shows every stored auto-link bank row in a dialog with one switch per account, plus Save and
 * Cancel buttons. loadData reads all rows into banks, and onDataLoaded rebuilds the row list from
 * them. onDataLoaded uses the views that onCreateDialog looks up, so onCreateDialog must run
 * first. onStart replaces the Save button's click handling with SaveValidationListener.
 * saveAutoLinkStates lets helper classes start SaveAutoLinkTask for a given fragment.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.dialog.BaseDialogFragment;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlinkedAccountsDialogFragment extends BaseDialogFragment {

    /**
     * Starts empty, so if loadData fails before assigning it, onDataLoaded shows the no-data
     * layout.
     */
    private List<AutoLinkBank> banks = new ArrayList<AutoLinkBank>();
    private View noDataLayout;
    View loadingBar;
    LinearLayout unlinkAccountLayout;
    Map<String, Boolean> autoLinkStates = new HashMap<String, Boolean>();

    @Override
    protected final boolean usesLoadTask() {
        return true;
    }


    @Override
    public final void onDataLoaded() {

        loadingBar.setVisibility(View.GONE);

        // Clearing first means a second call redraws the rows instead of appending a second copy
        // of them.
        unlinkAccountLayout.removeAllViews();

        if (banks.isEmpty()) {

            noDataLayout.setVisibility(View.VISIBLE);

        } else {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (AutoLinkBank bank : banks) {

                // The row is inflated with no parent, so its root XML layout params are dropped;
                // the params built below supply its width, height and margins.
                View bankAccountrowLayout = inflater.inflate(R.layout.row_unlink_bank_account, null, false);

                TextView accountNameText = (TextView) bankAccountrowLayout.findViewById(R.id.account_name);
                TextView accountNumberText = (TextView) bankAccountrowLayout.findViewById(R.id.account_id);
                Switch autoLinkSwitch = (Switch) bankAccountrowLayout.findViewById(R.id.switch_unlink_account);

                accountNameText.setText(bank.getBankName());
                accountNumberText.setText(bank.getAccountId());
                autoLinkSwitch.setChecked(bank.isAutoLinkEnabled());
                // Each switch's listener gets the fragment and that row's account id, so a toggle
                // can be tied back to its account.
                autoLinkSwitch.setOnCheckedChangeListener(new AutoLinkCheckedListener(this, bank.getAccountId()));

                // MATCH_PARENT and WRAP_CONTENT come through the RelativeLayout import, but they
                // are inherited ViewGroup constants, so the values suit a LinearLayout child.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                // 12dp is converted per device, for example 24px at a density factor of 2, and is
                // used on all four sides.
                int bankLayoutMargin = Utils.convertDpToPixelInt(getActivity(), 12);
                params.setMargins(bankLayoutMargin, bankLayoutMargin, bankLayoutMargin, bankLayoutMargin);

                unlinkAccountLayout.addView(bankAccountrowLayout, params);

            }

            noDataLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected final void loadData() {

        try {
            Dao<AutoLinkBank, ?> autolinkBankDao = DaoFactory.getAutoLinkBankDao(getConnectionSource());

            // queryForAll replaces the whole list.
            banks = autolinkBankDao.queryForAll();

        } catch (Exception e) {
            // A failure is only logged, so banks keeps its previous contents and the dialog still
            // shows.
            Log.e("BaseDialogFragment", "Error while auto linking bank accounts", e);
        }


    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder autoLinkDialogBuilder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // These views are kept in fields because onDataLoaded reads them later.
        View parentView = inflater.inflate(R.layout.dialog_unlink_bank_account, null);

        noDataLayout = parentView.findViewById(R.id.no_data_layout);

        loadingBar = (ProgressBar) parentView.findViewById(R.id.loading_bar);

        unlinkAccountLayout = (LinearLayout) parentView.findViewById(R.id.unlink_acc_layout);

        autoLinkDialogBuilder.setView(parentView);

        // This listener is what AlertDialog sets up, but onStart then puts a View click listener
        // on the same button.
        autoLinkDialogBuilder.setPositiveButton("Save", new SaveClickListener(UnlinkedAccountsDialogFragment.this));

        autoLinkDialogBuilder.setNegativeButton("Cancel", new AutoLinkCancelListener(UnlinkedAccountsDialogFragment.this));


        return autoLinkDialogBuilder.create();
    }


    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();

        // getButton returns the button only once the dialog is shown, which is why this runs after
        // super.onStart.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        // A View listener set directly on the button bypasses AlertDialog's automatic dismiss, so
        // SaveValidationListener decides whether the dialog closes.
        positiveButton.setOnClickListener(new SaveValidationListener(UnlinkedAccountsDialogFragment.this));
    }

    // Starts the background task that saves the auto link settings
    static void saveAutoLinkStates(UnlinkedAccountsDialogFragment fragment) {
        // Each call creates a new task object and passes an empty argument array.
        new SaveAutoLinkTask(fragment).execute(new Void[0]);
    }
}
