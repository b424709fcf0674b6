/*
 * Dialog that offers candidate transactions to link to a split transaction, filling its list once
 * a search returns. onCreateDialog reads the arguments, builds the list and the Link, Add New and
 * Cancel buttons, and starts a TransactionSearchTask. The task searches by split transaction id
 * when one is given and otherwise by the amount owed. SearchResultCallback receives this dialog
 * and the result list, and showTransactions puts a list of results on screen. onStart then rebinds
 * the Link button to DialogButtonClickListener.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserTransaction;
import com.branevex.split.TransactionSearchTask;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LinkTransactionDialog extends DialogFragment {

    private ListView transactionList;
    private ProgressBar progressBar;
    private LinkTransactionAdapter adapter;
    
    UserTransaction selectedTxn = null;
    private String splitTxnId, splitTxnDataId;
    String source;
    SplitTransaction splitTxn;
    /**
     * The initial -1 is always overwritten in onCreateDialog. There, getDouble yields 0.0 if the
     * amount key is absent.
     */
    double amountOwed = -1;
    String otherPhoneNumber;
    
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy"); 

    /**
     * The results are copied into a new list, so a null result shows as an empty list and later
     * changes to the caller's list do not reach the adapter.
     */
    public final void showTransactions(List<UserTransaction> txnList) {
        
        // Returns when detached, in which case the progress bar stays visible.
        if (((BaseActivity)getActivity()) == null) {
            return;
        }
        
        List<UserTransaction> _list = new ArrayList<UserTransaction>();
        if (txnList != null) {
            _list.addAll(txnList);
        }
        
        adapter = new LinkTransactionAdapter(this, getActivity(), _list);
        transactionList.setAdapter(adapter);
        
        // The click listener gets the same list object as the adapter, so a tapped position refers
        // to the row that is shown.
        transactionList.setOnItemClickListener(new LinkItemClickListener(this, _list));
        progressBar.setVisibility(View.GONE);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The arguments bundle must be set. splitTxnId decides below which search is run.
        splitTxnDataId = getArguments().getString("split_txn_data_id");
        splitTxnId = getArguments().getString("split_txn_id");
        source = getArguments().getString("source");
        amountOwed = getArguments().getDouble("PROPERTY_CURRENT_AMOUNT_OWED");
        otherPhoneNumber = getArguments().getString("PROPERTY_OTHER_PHONE_NUMBER");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
        
        View view = inflater.inflate(R.layout.dialog_split_link_txn, null);
        

        transactionList = (ListView)view.findViewById(R.id.transaction_list);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        
        builder.setView(view)
        .setPositiveButton("Link", new LinkClickListener(this))
        .setNeutralButton("Add New", new AddNewClickListener(this))
               .setNegativeButton(R.string.cancel, new LinkDialogCancelListener(this));
        final AlertDialog dialog = builder.create();
        
        ArrayList<UserTransaction> list = new ArrayList<UserTransaction>();
        
        // search by split transaction when one is given, otherwise by the amount owed
        TransactionSearchTask task = null;
        if (splitTxnId != null) {
            task = new TransactionSearchTask(((BaseActivity)getActivity()), splitTxnId, list);
        } else {
            task = new TransactionSearchTask(((BaseActivity)getActivity()), amountOwed, list);
        }
        // The callback receives the same list object that was handed to the task.
        task.setCallback(new SearchResultCallback(this, list));
        task.execute();

        // The dialog is returned right after the search is started, and the progress bar stays
        // visible until showTransactions hides it.
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the Link button is
        // rebound only when a dialog exists.
        if (dialog != null)
        {
            Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new DialogButtonClickListener(this, dialog));
        }
        
    }
}
