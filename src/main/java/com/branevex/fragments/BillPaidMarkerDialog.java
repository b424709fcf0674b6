/*
 * Dialog for marking a bill as paid by choosing one of the bill's transactions or a cash-payment
 * entry. onCreateDialog reads the bill id and source from the arguments, inflates the list layout,
 * and starts LoadBillTransactionsTask with a list that is also given to MarkerResultCallback.
 * showTransactions fills the list with the loaded transactions behind a synthetic cash entry and
 * hides the progress bar. onStart puts a custom handler on the OK button.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;
import com.branevex.split.LoadBillTransactionsTask;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BillPaidMarkerDialog extends DialogFragment {

    private int billId;
    String source;

    UserBill bill;

    ListView transactionList;
    private ProgressBar progressBar;
    private BillTransactionAdapter billAdapter;


    static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Starts empty for each new dialog instance.
     */
    List<Integer> selectedIds = new ArrayList<Integer>();


    /**
     * Returns without touching the views once the dialog is no longer attached to an activity.
     */
    public final void showTransactions(List<UserTransaction> txns) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<UserTransaction> allTxns = new ArrayList<UserTransaction>();
        // A null result still produces a list holding only the cash entry.
        if (txns != null) {
            allTxns.addAll(txns);
        }
        // Placeholder entry that lets the user mark the bill as paid in cash
        UserTransaction markAsPaidTxn = new UserTransaction();
        // Built as a zero-amount cash expense with no account and no date, so it can be told apart
        // from the loaded bank transactions.
        markAsPaidTxn.setMsgType("debit-transaction");
        markAsPaidTxn.setMsgSubType("expense");
        markAsPaidTxn.setTxnType("cash-spend");
        markAsPaidTxn.setAmount(0.0);
        markAsPaidTxn.setAccountId("");
        markAsPaidTxn.setAccountType("");
        markAsPaidTxn.setAccountName("");
        markAsPaidTxn.setMerchantName(getString(R.string.bill_pay_cash_txn_msg));
        markAsPaidTxn.setBankName("");
        markAsPaidTxn.setDate(null);
        markAsPaidTxn.setTxnDate(null);

        // Inserted at index 0, so the cash option is always the first row and each loaded
        // transaction shifts down by one position.
        allTxns.add(0, markAsPaidTxn);

        billAdapter = new BillTransactionAdapter(this, getActivity(), allTxns);
        transactionList.setAdapter(billAdapter);
        // The click listener gets the same list the adapter shows, so a clicked position maps to
        // the right transaction, including the cash row at 0.
        transactionList.setOnItemClickListener(new BillItemClickListener(this, allTxns));
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        billId = getArguments().getInt("bill_id");
        source = getArguments().getString("source");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = ((BaseActivity) getActivity()).getLayoutInflater().inflate(R.layout.dialog_mark_as_paid, null);

        transactionList = (ListView) layout.findViewById(R.id.transaction_list);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

        builder.setView(layout)
                .setPositiveButton(R.string.ok, new OkClickListener(this))
                .setNegativeButton(R.string.cancel, new BillCancelClickListener(this));
        Dialog dialog = builder.create();


        List<UserTransaction> transactions = new ArrayList<UserTransaction>();
        // Loads asynchronously; the dialog is returned right away while the progress bar stays
        // visible.
        LoadBillTransactionsTask task = new LoadBillTransactionsTask((BaseActivity) getActivity(), bill, billId, transactions);
        task.setCallback(new MarkerResultCallback(this, transactions));
        task.execute();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button exists only once the dialog is shown, so the listener is set here rather than
        // in onCreateDialog. Setting it on the button replaces the builder's handler, which would
        // dismiss the dialog on every press.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new PositiveButtonClickListener(this, dialog));
        }
    }

}
