/*
 * Dialog that lets the user carry unspent cash from one month into the next, or book it all as an
 * expense. onCreate reads the available amount, the source and destination dates and an optional
 * message template from the arguments. onCreateDialog prefills the amount with the full available
 * amount and builds the message. forwardCash saves a matching debit and credit pair for the
 * forwarded part and a miscellaneous expense for any remainder, then refreshes the host activity
 * and logs the action.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.tasks.SaveTransactionTask;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.UUID;

public class CashForwardDialog extends DialogFragment {


    /**
     * Read from the arguments, and 0 when there are none.
     */
    private long loadCount;

    /**
     * Moves the chosen amount from the source month to the destination month as a pair of
     * cash-forward transactions and books any remainder as a miscellaneous cash expense.
     */
    static void forwardCash(CashForwardDialog dialog) {
        dialog.dismiss();
        // Example: with 5000 available and 3000 chosen, a 3000 debit is saved at the end of the
        // source month, a 3000 credit at the start of the destination month, and a 2000 cash
        // expense in the source month. Choosing 0 saves only a 5000 expense, and choosing 5000
        // saves only the pair.
        int maxAmount = dialog.maxCashForward;
        int amount = dialog.cashAmount;
        Date fromDate = dialog.sourceDate;
        Date toDate = dialog.destDate;
        Log.d("TXN_TRANSFER_CASH", "Transferring INR " + amount + " from " + fromDate + " to " + toDate);
        double forwardAmount = amount;
        Date debitDate = DateUtils.endOfMonth(fromDate);
        Date creditDate = DateUtils.startOfMonth(toDate);
        // One id shared by all transactions saved in this call, with its dashes removed, so the
        // debit, the credit and the expense can be matched by their message ids.
        String transferId = UUID.randomUUID().toString().replaceAll("-", "");
        AccountFilter accountFilter = AccountFilter.getInstance();
        // Nothing is forwarded when the amount is zero, so no empty transfer pair is saved.
        if (forwardAmount > 0.0) {
            UserTransaction debitTxn = new UserTransaction();
            UserTransaction creditTxn = new UserTransaction();
            // The message id adds the booking time in milliseconds to the shared id, so each
            // transaction in the pair gets a different id.
            debitTxn.setMsgId("drfwdcashtxn-" + transferId + "-" + debitDate.getTime());
            debitTxn.setUserId(((BaseActivity) dialog.getActivity()).getCurrentUser().getId());
            debitTxn.setDate(debitDate);
            debitTxn.setTxnDate(debitDate);
            debitTxn.setSenderName("SELF");
            debitTxn.setReceiverName("To " + DateUtils.getMonthName(creditDate));
            debitTxn.setCategoryId(MasterDataCache.getInstance(dialog.getActivity()).getCategoryKey("cash forward", "other"));
            // Using the cash-forward type makes BaseTransactionsFragment take this debit out of
            // the source month's credits instead of counting it as a debit.
            debitTxn.setTxnType("cash-forward");
            debitTxn.setMsgType("debit-transaction");
            debitTxn.setMsgSubType("debit-cash-forward");
            debitTxn.setAmount(forwardAmount);
            debitTxn.setPaymentType("cash");
            if (accountFilter != null) {
                // With both filters selected, or personal only, the label is personal; with
                // business only it is business; with neither selected, no label is set.
                if (accountFilter.isPersonalSelected() && accountFilter.isBusinessSelected()) {
                    debitTxn.setSystemLabel("personal");
                } else if (accountFilter.isBusinessSelected()) {
                    debitTxn.setSystemLabel("business");
                } else if (accountFilter.isPersonalSelected()) {
                    debitTxn.setSystemLabel("personal");
                }
            }
            new SaveTransactionTask((BaseActivity) dialog.getActivity(), debitTxn, null, null, false).execute();
            // The credit mirrors the debit with the same amount and category but the opposite
            // message type, dated at the start of the destination month.
            creditTxn.setMsgId("crfwdcashtxn-" + transferId + "-" + creditDate.getTime());
            creditTxn.setUserId(((BaseActivity) dialog.getActivity()).getCurrentUser().getId());
            creditTxn.setDate(creditDate);
            creditTxn.setTxnDate(creditDate);
            creditTxn.setSenderName("From " + DateUtils.getMonthName(debitDate));
            creditTxn.setReceiverName("SELF");
            creditTxn.setCategoryId(MasterDataCache.getInstance(dialog.getActivity()).getCategoryKey("cash forward", "other"));
            creditTxn.setTxnType("cash-forward");
            creditTxn.setMsgType("credit-transaction");
            creditTxn.setMsgSubType("credit-cash-forward");
            creditTxn.setAmount(forwardAmount);
            creditTxn.setPaymentType("cash");
            if (accountFilter != null) {
                if (accountFilter.isPersonalSelected() && accountFilter.isBusinessSelected()) {
                    creditTxn.setSystemLabel("personal");
                } else if (accountFilter.isBusinessSelected()) {
                    creditTxn.setSystemLabel("business");
                } else if (accountFilter.isPersonalSelected()) {
                    creditTxn.setSystemLabel("personal");
                }
            }
            new SaveTransactionTask((BaseActivity) dialog.getActivity(), creditTxn, null, null, false).execute();
        }
        // Only a positive remainder is booked; an amount equal to the maximum skips the expense.
        if (maxAmount > forwardAmount) {
            // The part that is not forwarded is booked as spent in the source month
            UserTransaction miscTxn = new UserTransaction();
            miscTxn.setMsgId("miscfwdcashtxn-" + transferId + "-" + debitDate.getTime());
            miscTxn.setUserId(((BaseActivity) dialog.getActivity()).getCurrentUser().getId());
            miscTxn.setDate(debitDate);
            miscTxn.setTxnDate(debitDate);
            miscTxn.setSenderName("SELF");
            miscTxn.setReceiverName("Misc Expenses");
            miscTxn.setCategoryId(MasterDataCache.getInstance(dialog.getActivity()).getCategoryKey("miscellaneous", "expense"));
            miscTxn.setTxnType("cash-spend");
            miscTxn.setMsgType("debit-transaction");
            miscTxn.setMsgSubType("expense");
            // maxAmount is an int and forwardAmount a double, so the remainder is computed in
            // floating point.
            miscTxn.setAmount(maxAmount - forwardAmount);
            miscTxn.setPaymentType("cash");
            if (accountFilter != null) {
                if (accountFilter.isPersonalSelected() && accountFilter.isBusinessSelected()) {
                    miscTxn.setSystemLabel("personal");
                } else if (accountFilter.isBusinessSelected()) {
                    miscTxn.setSystemLabel("business");
                } else if (accountFilter.isPersonalSelected()) {
                    miscTxn.setSystemLabel("personal");
                }
            }
            new SaveTransactionTask((BaseActivity) dialog.getActivity(), miscTxn, null, null, false).execute();
        }
        // Uses the activity kept in onCreate, since the dialog was already dismissed at the start
        // of this method.
        dialog.activity.refreshView();
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Done");
        bundle.putLong("max_amount", dialog.maxCashForward);
        // The logged amounts are the available amount and the amount the user chose, both stored
        // as longs.
        bundle.putLong("final_amount", dialog.cashAmount);
        ((BaseActivity) dialog.getActivity()).logEvent("Forward Cash Action", bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments hold the fixed values of one run: the available amount as an int, and the
        // dates as epoch milliseconds turned back into Date objects.
        this.loadCount = args != null ? args.getLong("loadCount") : 0;
        activity = (BaseActivity) getActivity();

        maxCashForward = getArguments().getInt("MAX_CASH_FWD");
        sourceDate = new Date(getArguments().getLong("CASH_FWD_SOURCE_DATE"));
        destDate = new Date(getArguments().getLong("CASH_FWD_DEST_DATE"));

        mainMessageTemplate = getArguments().getString("CASH_FWD_MAIN_MSG_TEMPLATE");

    }

    private String mainMessageTemplate;
    String sourceMonthName;
    String destMonthName;

    EditText amountInput;

    TextView messageView;

    TextView errorView;

    /**
     * Prefix put before the amount when the input is prefilled.
     */
    String currencyPrefix = "\u20B9 ";

    BaseActivity activity;

    private View clearButton;

    View amountHolder;

    /**
     * The amount to forward, read by forwardCash; it is not set in onCreate or onCreateDialog.
     */
    int cashAmount;

    int maxCashForward;
    Date sourceDate;
    Date destDate;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_main_cash_forward, null);

        messageView = (TextView) layout.findViewById(R.id.forward_cash_msg);
        errorView = (TextView) layout.findViewById(R.id.error_forward_cash_msg);
        errorView.setVisibility(View.GONE);

        amountInput = (EditText) layout.findViewById(R.id.forward_cash_amount);
        // Moves the cursor to the end of the current text.
        Selection.setSelection(amountInput.getText(), amountInput.getText().length());
        amountInput.addTextChangedListener(new AmountTextWatcher(this));
        clearButton = layout.findViewById(R.id.forward_cash_amount_clear);
        amountHolder = layout.findViewById(R.id.forward_cash_amount_holder);
        clearButton.setOnClickListener(new ClearAmountListener(this));
        // The input starts at the full available amount, so accepting as it is forwards everything
        // and books no expense.
        amountInput.setText(currencyPrefix + String.valueOf(maxCashForward));

        Date currentDate = new Date();
        // Only the month numbers are compared; when the destination month matches the current one,
        // relative names are used instead of month names.
        if (DateUtils.getMonth(currentDate) == DateUtils.getMonth(destDate)) {
            sourceMonthName = "last month";
            destMonthName = "this month";
        } else {
            sourceMonthName = DateUtils.getMonthName(sourceDate);
            destMonthName = DateUtils.getMonthName(destDate);
        }

        // Each placeholder in the template is replaced by a regex replaceAll, and the amount is
        // formatted without decimals; without a template, a fixed English sentence is built
        // instead.
        if (StringUtils.isNotEmpty(mainMessageTemplate)) {
            messageView.setText(mainMessageTemplate.
                    replaceAll("@SOURCEMONTHNAME@", sourceMonthName).
                    replaceAll("@DESTMONTHNAME@", destMonthName).
                    replaceAll("@AMOUNT@", Utils.getCurrencyFormatNoDecimals().format(maxCashForward)));
        } else {
            messageView.setText("Forward cash from " + sourceMonthName + " to " + destMonthName +
                    ". Available amount is " + Utils.getCurrencyFormatNoDecimals().format(maxCashForward));
        }


        // Forward, Expense All and Cancel each get a listener holding this dialog, so they can
        // read its amount and dates.
        builder.setView(layout)
                .setPositiveButton("Forward", new ForwardClickListener(this))
                .setNeutralButton("Expense All", new ExpenseAllClickListener(this))
                .setNegativeButton(R.string.cancel, new CashForwardCancelListener(this));
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Set after the dialog is shown so the Forward press goes to
            // ForwardButtonClickListener, which gets the button itself, instead of the builder's
            // handler that would always dismiss.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new ForwardButtonClickListener(this, positiveButton));
        }
    }
}
