/*
 * Shows one user biller's bill history and lets the user act on the bill on screen. loadData reads
 * the biller id from the fragment arguments and loads that biller's bills, each bill's linked
 * transactions, the biller's payment templates and every user account from the local database into
 * fields. refreshView then sets dataLoaded and calls refreshData, which draws up to six bills as
 * bars, makes the first bill current and renders it through showBill. showBill fills the detail
 * views and ends in updateActionButtons, which picks the actions to show. A broadcast receiver is
 * registered in onResume and removed in onPause, so the two calls must stay paired.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.graph.BarEntry;
import com.branevex.graph.BarGraph;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * show list of bill history
 */
public class UserBillsHistoryFragment extends UserBillBaseFragment {


    /**
     * Static formats are shared by every instance of this fragment; this one formats the "Due on:"
     * line in showBill.
     */
    protected static final SimpleDateFormat dueDateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Bar labels use a two-digit year preceded by a literal apostrophe; the doubled quote in the
     * pattern is the escape for one apostrophe.
     */
    protected static final SimpleDateFormat barLabelDateFormat = new SimpleDateFormat("dd MMM ''yy");

    /**
     * Formats the date on each payment transaction row added under a paid bill.
     */
    protected static final SimpleDateFormat txnDateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Shown while data loads; refreshData hides it and shows billHistoryContainer once dataLoaded
     * is true.
     */
    private LinearLayout initContainer; //loader view
    private LinearLayout billHistoryContainer;
    private BarGraph barChart;
    private TextView billName;
    private ImageView billerIcon;
    private TextView billerAccountId;
    private TextView billerLabel;
    private TextView itemAmount;
    private TextView itemDate;
    /**
     * Paired with billStatusDayCount; together they show the countdown or overdue count, or "Paid"
     * with a check mark.
     */
    private TextView billStatusDayText; // due today/day to pay/days to pay/day Overdue/days Overdue
    private TextView billStatusDayCount;
    private LinearLayout paymentTxnContainer;
    private LinearLayout billpayDataContainer;
    private Button billPayButton;
    private TextView billPayText;
    private Button markPaidButton;
    private LinearLayout actionContainer;
    private LinearLayout payNowActionContainer;

    //data
    private int userBillerId = -1;
    /**
     * Assigned in loadData from getActivity(); it stays null until loadData gets past its early
     * argument check.
     */
    BaseActivity activity = null;
    /**
     * Templates for this biller's biller id; updateActionButtons enables Pay Now only when this
     * list is non-empty.
     */
    List<PaymentTemplate> paymentTemplates;
    UserBill pendingBill;
    private UserBillDao userBillDao = null;
    UserBillerDao userBillerDao = null;
    /**
     * Filled in database order by loadData; index 0 becomes the current bill and the rightmost,
     * highlighted bar.
     */
    ArrayList<UserBill> bills = new ArrayList<UserBill>();
    private UserBiller userBiller;
    private TextView msgText;
    private TextView msgTextSender;
    private TextView amountDisclaimer;
    /**
     * The bill whose details are on screen; showBill does nothing while it is null.
     */
    UserBill currentBill;
    /**
     * Set from the "biller_type_other" argument; when true, refreshData clicks the pay button once
     * after the first render and then clears it.
     */
    private boolean clickPayOnLoad = false;
    /**
     * Null unless refreshSnapshotPath found an existing file at the bill's snapshot path.
     */
    String snapshotPath;

    CardView snapshotCard;
    private TextView snapshotName;

    /**
     * Held in a field rather than a local, so it stays reachable after deleteSnapshot returns.
     */
    ProgressDialog progressDialog;
    private View deleteSnapshotButton;

    /**
     * Builds a confirmation for one payment transaction: "Unlink Now" runs UnlinkPaymentListener
     * and "No, Edit Transaction" runs EditTransactionListener. Touching outside cancels the dialog
     * without running either listener.
     */
    AlertDialog createUnlinkDialog(UserTransaction transaction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Unlink Payment");
        builder.setMessage("Are you sure to unlink the bill payment transaction?");
        builder.setPositiveButton("Unlink Now", new UnlinkPaymentListener(this, transaction));
        builder.setNegativeButton("No, Edit Transaction", new EditTransactionListener(this, transaction));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    // keeps the snapshot path only if the file still exists
    void refreshSnapshotPath(UserBill bill) {
        snapshotPath = bill.getSnapShotPath();
        if (!new File(Uri.parse("file://" + snapshotPath).getPath()).exists()) {
            snapshotPath = null;
        }
    }

    /**
     * Asks any installed viewer to open the snapshot as an image; it uses snapshotPath as it
     * stands, so refreshSnapshotPath should have run for the current bill first.
     */
    void viewSnapshot() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + snapshotPath), "image/*");
        startActivity(intent);
    }

    void deleteSnapshot() {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
        // DeleteSnapshotTask runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Deleting Snapsot");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new DeleteSnapshotTask(this).execute();
    }

    final void updateSnapshotView() {
        // With no valid snapshot the whole card is hidden, which also hides the delete button
        // inside it.
        if (StringUtils.isEmpty(snapshotPath)) {
            snapshotCard.setVisibility(View.GONE);
        } else {
            snapshotCard.setVisibility(View.VISIBLE);
            // The label is picked by case-insensitive substring of the path, "success" checked
            // before "failure"; a path containing both reads as successful, and one with neither
            // gets the generic orange label.
            if(snapshotPath.toLowerCase().contains("success")){
                snapshotName.setText("Successful Payment Snapshot");
                snapshotName.setTextColor(getActivity().getResources().getColor(R.color.branevex_dark_green));
            } else if (snapshotPath.toLowerCase().contains("failure")) {
                snapshotName.setText("Failed Payment Snapshot");
                snapshotName.setTextColor(getActivity().getResources().getColor(R.color.debit_color));
            } else {
                snapshotName.setText("Payment Snapshot");
                snapshotName.setTextColor(getActivity().getResources().getColor(R.color.branevex_light_orange));
            }
        }
    }

    final void showBill() {
        if (currentBill != null) {
            // Rows from a previously shown bill are cleared first, otherwise selecting another bar
            // would append its transactions below the old ones.
            paymentTxnContainer.removeAllViews();
            Utils.setBillerIcon(activity, billerIcon, currentBill.getUserBiller());

            if (currentBill.getUserBiller() != null) {
                billName.setText(currentBill.getUserBiller().getDisplayName());
            } else {
                billName.setText(currentBill.getBillName());
            }
            // The account id is shown as "x" plus its digits, except the literal "unknown", which
            // is shown as it is.
            if ("unknown".equalsIgnoreCase(currentBill.getBillAccountId())) {
                billerAccountId.setText(currentBill.getBillAccountId());
            } else {
                billerAccountId.setText("x" + currentBill.getBillAccountId());
            }

            // hasFilters is set by loadData from the "showBillerLabel" argument; when true, a
            // business tag is shown for a "business" system label and a personal tag for any other
            // value.
            if(hasFilters) {
                billerLabel.setVisibility(View.VISIBLE);
                if("business".equalsIgnoreCase(currentBill.getUserBiller().getSystemLabel())) {
                    billerLabel.setText("business".toUpperCase());
                    billerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
                }else {
                    billerLabel.setText("personal".toUpperCase());
                    billerLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
                }

            }else {
                billerLabel.setVisibility(View.GONE);
            }

            Date dueDate = currentBill.getDueDate();
            double amountDue = currentBill.getTotalAmount();
            billpayDataContainer.setVisibility(View.VISIBLE);
            itemDate.setText("Due on: " + dueDateFormat.format(dueDate));
            // A total of exactly zero is shown as "NA" rather than a formatted amount.
            if (amountDue != 0) {
                itemAmount.setText(Utils.getCurrencyFormatNoDecimals().format(amountDue));
            } else {
                itemAmount.setText("NA");
            }
            itemAmount.setTextColor(getResources().getColor(R.color.due_red));
            itemDate.setTextColor(getResources().getColor(R.color.branevex_accent_color2));
            billStatusDayText.setVisibility(View.VISIBLE);
            billStatusDayCount.setVisibility(View.VISIBLE);

            // Statuses 1 and 5 get a day countdown, status 0 gets the paid view with its
            // transactions, and any other status hides both status views.
            if (currentBill.getStatus() == 1
                    || currentBill.getStatus() == 5) {
                Date today = new Date();
                // d is seconds until due; days holds whole hours and daysCount whole days, each
                // truncated toward zero. Due in 50 hours: d = 180000, days = 50, daysCount = 2,
                // shown as "2 days to pay".
                long d = (dueDate.getTime() - today.getTime()) / 1000;
                long days = d / (60 * 60);
                long daysCount = (long) (days / 24);
                int daysCountTextSize = 18;
                // Font size shrinks as the number grows: under 100 gets 18sp, under 1000 gets
                // 14sp, otherwise 10sp.
                if (Math.abs(daysCount) < 100) {
                    daysCountTextSize = 18;
                } else if (Math.abs(daysCount) < 1000) {
                    daysCountTextSize = 14;
                } else {
                    daysCountTextSize = 10;
                }
                // Anything under 24 hours ahead reads "due today" with 0; d of exactly zero falls
                // to the overdue branch.
                if (d > 0) {
                    if (days < 24) {
                        billStatusDayCount.setText("0");
                        billStatusDayText.setText("due today");
                        billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    } else {
                        billStatusDayCount.setText(String.valueOf(daysCount));
                        billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, daysCountTextSize);
                        billStatusDayText.setText("day to pay");
                        if (daysCount == 1) {
                            billStatusDayText.setText("day to pay");
                        } else {
                            billStatusDayText.setText("days to pay");
                        }
                        //no: of days to pay = (dueDate - now)
                    }
                    billStatusDayCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bill_due));
                } else {
                    // Signs are flipped so both counts are positive. Overdue by 30 hours: days =
                    // -30 and daysCount = -1 (truncation), flipped to 30 and 1, and since 30 ≥ 24
                    // the display is 1 + 1 = "2 days overdue". Overdue by 5 hours shows "1 day
                    // overdue".
                    daysCount *= -1;
                    days *= -1;
                    if (days < 24) {
                        billStatusDayText.setText("day overdue");
                        billStatusDayCount.setText("1");
                        billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    } else {
                        billStatusDayText.setText("days overdue");
                        //no: of days overdue = (now - dueDate)
                        billStatusDayCount.setText(String.valueOf(1 + daysCount));
                        billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, daysCountTextSize);
                    }
                    billStatusDayCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bill_overdue));
                }
            } else if (currentBill.getStatus() == 0) {
                billStatusDayText.setText("Paid");
                billStatusDayCount.setText("\u2713");
                billStatusDayCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                billStatusDayCount.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bill_paid));
                // Holds the debit transactions that loadData kept for this bill; each one becomes
                // a row in paymentTxnContainer.
                List<UserTransaction> txns = currentBill.getDebitTransactionList();

                if (txns != null && txns.size() > 0) {
                    for (UserTransaction txn : txns) {
                        if (txn != null) {
                            LinearLayout paymentTxnLh = paymentTxnContainer;
                            LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.transaction_bill_payment, null);
                            LinearLayout mainLayout = (LinearLayout) row.findViewById(R.id.main_layout);
                            // Row taps open the transaction only when the biller type is found and
                            // its id is not 1; otherwise the row is display-only.
                            BillerType billerType = MasterDataCache.getInstance(activity).getBillerType(String.valueOf(currentBill.getUserBiller().getBillerTypeId()));
                            if (billerType != null && billerType.getId() != 1)
                                mainLayout.setOnClickListener(new BillPaymentTxnClickListener(this, txn));
                            String merchant = txn.getMerchantName();
                            // Falls back to the receiver name when the merchant is empty or
                            // "unknown".
                            if (StringUtils.isEmptyOrUnknown(merchant)) {
                                merchant = txn.getReceiverName();
                            }
                            ((TextView) row.findViewById(R.id.txnMerchantName)).setText(StringUtils.capitalizeFirstLetter(merchant));
                            ((TextView) row.findViewById(R.id.txnAmount)).setText(Utils.getCurrencyFormatNoDecimals().format(txn.getAmount()));
                            ((TextView) row.findViewById(R.id.txnAccountName)).setText(txn.getAccountName(accounts));
                            ((TextView) row.findViewById(R.id.txnDate)).setText(txnDateFormat.format(txn.getTxnDate()));
                            paymentTxnLh.addView(row);
                        }

                    }
                }

            } else {
                billStatusDayText.setVisibility(View.GONE);
                billStatusDayCount.setVisibility(View.GONE);
            }

            // The disclaimer is hidden here and shown again only for a system-generated bill
            // without an on transaction.
            amountDisclaimer.setVisibility(View.GONE);
            UserTransaction txn = currentBill.getOnTransaction();
            // With an on transaction, the SMS text and its sender address are shown in both
            // branches; only the sender caption differs between system-generated and other bills.
            if (currentBill.isSystemGenerated()) {
                if (txn != null) {
                    msgText.setText(txn.getMsg());
                    msgTextSender.setVisibility(View.VISIBLE);
                    msgTextSender.setText("User generated using SMS from " + txn.getAddress());
                } else {
                    msgText.setText("System generated based on bill due date.");
                    amountDisclaimer.setVisibility(View.VISIBLE);
                    msgTextSender.setVisibility(View.GONE);
                }
            } else {
                if (txn != null) {
                    msgText.setText(txn.getMsg());
                    msgTextSender.setVisibility(View.VISIBLE);
                    msgTextSender.setText("Auto generated using SMS from " + txn.getAddress());
                } else {
                    msgText.setText("");
                    msgTextSender.setVisibility(View.GONE);
                }
            }
            updateActionButtons();

        }
    }

    /**
     * Sets activity-level edit and delete state and the action buttons for currentBill, so
     * currentBill must be non-null; showBill only calls it after its own null check.
     */
    private void updateActionButtons() {
        // Edit and delete are enabled only for system-generated bills.
        if (currentBill.isSystemGenerated()) {
            activity.setDeleteEnabled(true);
            activity.setEditEnabled(true);
        } else {
            activity.setDeleteEnabled(false);
            activity.setEditEnabled(false);
        }
        //show Mark Paid button only if no Txn Id present
        if (currentBill.getOffTransaction() == null &&
                (currentBill.getStatus() == 1
                        || currentBill.getStatus() == 5)) {
            // Mark Paid appears only while the bill is in status 1 or 5 and has no off transaction
            // linked.
            actionContainer.setVisibility(View.VISIBLE);
            markPaidButton.setOnClickListener(new MarkPaidClickListener(this));

            // When bill pay is disabled in AppConfig, this block is skipped and the Pay Now
            // container keeps whatever visibility it already had.
            if (AppConfig.billPayEnabled) {
                boolean payNowEnabled = false;
                if (paymentTemplates != null && !paymentTemplates.isEmpty()) {
                    String paymentTypeId = null;
                    BillerType billerType = MasterDataCache.getInstance(activity).getBillerType(String.valueOf(currentBill.getUserBiller().getBillerTypeId()));
                    // An unknown biller type or type id 12 enables Pay Now with no matched
                    // template, so the button gets PayNowNoTemplateClickListener; otherwise a
                    // template whose payment type id equals the biller type id (case-insensitive)
                    // enables it with PayNowClickListener.
                    if (billerType == null || billerType.getId() == 12) {
                        payNowEnabled = true;
                    } else {
                        for (PaymentTemplate template : paymentTemplates) {
                            if (template.getPaymentTypeId().equalsIgnoreCase(String.valueOf(billerType.getId()))) {
                                payNowEnabled = true;
                                paymentTypeId = template.getPaymentTypeId();
                                break;
                            }
                        }
                    }

                    if (payNowEnabled) {
                        payNowActionContainer.setVisibility(View.VISIBLE);
                        billPayText.setText("Pay Now");
                        if (StringUtils.isNotEmpty(paymentTypeId)) {
                            billPayButton.setOnClickListener(new PayNowClickListener(this));
                        } else {
                            billPayButton.setOnClickListener(new PayNowNoTemplateClickListener(this));
                        }
                    }
                }

                // Covers both an empty template list and a biller type with no matching template.
                if (!payNowEnabled) {
                    payNowActionContainer.setVisibility(View.GONE);
                }
            }
        } else {
            actionContainer.setVisibility(View.GONE);
            payNowActionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void refreshData() {
        // Does nothing until the fragment is attached and refreshView has set dataLoaded.
        if (getActivity() != null && dataLoaded) {
            initContainer.setVisibility(View.GONE);
            billHistoryContainer.setVisibility(View.VISIBLE);
            // With no bills left there is nothing to show, so the hosting activity is closed.
            if (bills.size() == 0) {
                currentBill = null;
                getActivity().finish();
            } else if (bills.size() > 0) {
                // Always six bars: missing bills past the end of the list become empty-label,
                // zero-amount bars so the chart keeps a fixed width.
                int maxCount = 6;
                ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
                for (int i = 0; i < maxCount; i++) {
                    UserBill bBill = null;
                    if (bills.size() > i) {
                        bBill = bills.get(i);
                    }
                    Date date = bBill != null ? bBill.getDueDate() : null;
                    double amount = bBill != null ? bBill.getTotalAmount() : 0;
                    String label = date != null ? barLabelDateFormat.format(date) : "";


                    BarEntry barEntry = new BarEntry();
                    barEntry.setLabel(label);
                    barEntry.setValue((float) amount);
                    barEntry.setMinValue(0);
                    barEntry.setMaxValue((float) amount);
                    barEntry.setValueText(Utils.getCurrencyFormat().format((float) amount));
                    barEntry.setColor(getResources().getColor(R.color.bar_normal_color));
                    // Inserting at index 0 reverses the order, so bills.get(0) ends up as the last
                    // bar. The colour set below still applies because the same entry object is
                    // already in the list.
                    barEntries.add(0, barEntry);//adding in reverse order
                    if (i == 0) {
                        barEntry.setColor(getResources().getColor(R.color.bar_selected_color));
                    }
                }
                barChart.setShowAxis(false);
                barChart.setShowBarText(true);
                barChart.setShowPopup(true);
                barChart.setBars(barEntries);

                barChart.setVisibility(View.VISIBLE);
                barChart.refresh();
                // The listener gets the reversed bar list, so a bar's position does not match its
                // index in bills.
                barChart.setOnBarClickedListener(new BillBarSelectListener(this, barEntries));

                if (bills != null && bills.size() > 0) {
                    // The first bill is shown by default, and its snapshot path is checked before
                    // updateSnapshotView reads it.
                    currentBill = bills.get(0);
                    showBill();
                    refreshSnapshotPath(currentBill);
                }
                updateSnapshotView();
            }
            // Performing the click also runs whatever listener updateActionButtons attached; the
            // flag is cleared so later refreshes do not pay again.
            if (clickPayOnLoad) {
                billPayButton.performClick();
                clickPayOnLoad = false;
            }
            if (getView() != null)
                getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keys are account ids, matched without regard to case; each transaction row's account name is
     * looked up here.
     */
    Map<String, UserAccount> accounts = new CaseInsensitiveMap<UserAccount>();

    public final UserBill getCurrentBill() {
        return currentBill;
    }

    @Override
    final protected void resetData()
    {
        // Clears the loaded state so a following loadData starts from empty lists and no stale
        // biller or snapshot.
        super.resetData();
        accounts.clear();

        paymentTemplates = null;
        bills.clear();
        userBiller = null;
        snapshotPath = null;
    }

    @Override
    protected final void loadData() {
        // A missing "user_biller_id" yields 0, which the check below treats as invalid and skips
        // loading.
        userBillerId = getArguments().getInt("user_biller_id");

        boolean hasFilters = false;
        if(getArguments().containsKey("showBillerLabel"))
            hasFilters = getArguments().getBoolean("showBillerLabel");
        this.hasFilters = hasFilters;

        // Returns before any database work when detached or given no valid biller id; bills then
        // stays as it was.
        if (getActivity() == null || userBillerId <= 0) {
            return;
        }
        activity = (BaseActivity) getActivity();

        ConnectionSource connection = getConnection();
        if(connection == null)
        {
            return;
        }

        try {
            bills.clear();
            // dataLoaded is cleared here, and only refreshView sets it again, so refreshData will
            // not render a half-loaded list.
            dataLoaded = false;
            UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(connection);
            userBillerDao = DaoFactory.getUserBillerDao(connection);
            userBillDao = DaoFactory.getUserBillDao(connection);
            PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connection);
            userBiller = userBillerDao.queryForId(userBillerId);


            List<UserBill> billRecords = userBillDao.getBills(null, null, userBillerId);
            // userBiller comes from queryForId on the id argument, and its biller id selects the
            // templates.
            paymentTemplates = paymentTemplateDao.getTemplateForBiller(activity, userBiller.getBillerId());

            for (int i = 0; i < billRecords.size(); i++) {
                UserBill bill = billRecords.get(i);
                bill.setUserBiller(userBiller);

                // Remembers the off transaction id so the same transaction is not queried twice
                // when it also appears in the debit id list.
                int txnIdBad = 0;
                if (bill.getOnTransactionId() > 0) {
                    UserTransaction txn = transactionDao.queryForId(bill.getOnTransactionId());
                    bill.setOnTransaction(txn);
                }

                List<UserTransaction> billTxns = new ArrayList<UserTransaction>();
                if (bill.getOffTransactionId() > 0) {
                    txnIdBad = bill.getOffTransactionId();
                    UserTransaction txn = transactionDao.queryForId(bill.getOffTransactionId());
                    bill.setOffTransaction(txn);
                    billTxns.add(txn);
                }

                //queryForId debit Txns if any
                List<Integer> debitIds = new ArrayList<Integer>();
                if (StringUtils.isNotEmpty(bill.getDebitTxnList())) {
                    // The debit list is comma-separated ids; an entry that fails to parse,
                    // including one with spaces, is logged and skipped rather than aborting the
                    // bill.
                    String[] items = bill.getDebitTxnList().split(",");
                    if (items.length > 0) {
                        for (String txnId : items) {
                            try {
                                int id = Integer.parseInt(txnId);
                                if (txnIdBad != id) {
                                    debitIds.add(id);
                                }
                            } catch (Exception e) {
                                Log.w("UserBillsHistoryFragment", "Ignoring invalid int value Debit_Txn_Id: " + txnId, e);
                            }
                        }
                    }
                }
                if(debitIds.size()>0)
                {
                    // All debit ids for the bill are fetched in one query.
                    billTxns.addAll(transactionDao.queryForIdIn(debitIds));
                }
                if(billTxns.size()>0)
                {
                    // Drops null lookups and any transaction whose message type is not
                    // "debit-transaction", so the off transaction stays only if it is itself a
                    // debit.
                    Iterator<UserTransaction> iterator = billTxns.iterator();
                    UserTransaction transaction;
                    while (iterator.hasNext())
                    {
                        transaction = iterator.next();
                        if(transaction ==null ||
                                !"debit-transaction".equalsIgnoreCase(transaction.getMsgType()))
                        {
                            iterator.remove();
                        }
                    }
                }
                bill.setDebitTransactionList(billTxns);

                bills.add(bill);
            }

            // Accounts are loaded after all bills; if any step above throws, the exception is
            // logged and bills keeps only those added before the failure.
            acquireAccounts(connection);
        } catch (Exception e) {
            Log.e("UserBillsHistoryFragment", "error initializing bills", e);
        }
    }

    /**
     * Replaces the whole account map with every account in the table, keyed by account id.
     */
    private void acquireAccounts(ConnectionSource connectionSource) throws SQLException {
        UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource, true);
        accounts.clear();
        final List<UserAccount> accountList = userAccountDao.queryForAll();
        for(UserAccount account : accountList) {
            accounts.put(account.getId(), account);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Binds every view once and reads clickPayOnLoad from the arguments, defaulting to false; data
     * is shown later by refreshData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View currentBillDetailsLayout = inflater.inflate(R.layout.fragment_user_bill_history, container, false);
        if (getArguments() != null) {
            clickPayOnLoad = getArguments().getBoolean("biller_type_other", false);
        }
        initContainer = (LinearLayout) currentBillDetailsLayout.findViewById(R.id.init_container);
        billHistoryContainer = (LinearLayout) currentBillDetailsLayout.findViewById(R.id.bill_history_container);
        barChart = (BarGraph) currentBillDetailsLayout.findViewById(R.id.barchart);
        billName = (TextView) currentBillDetailsLayout.findViewById(R.id.bill_name);
        billerIcon = (ImageView) currentBillDetailsLayout.findViewById(R.id.biller_icon_image);
        billerAccountId = (TextView) currentBillDetailsLayout.findViewById(R.id.biller_account_id);
        billerLabel = (TextView) currentBillDetailsLayout.findViewById(R.id.biller_label_tv);
        itemAmount = (TextView) currentBillDetailsLayout.findViewById(R.id.item_amount);
        itemDate = (TextView) currentBillDetailsLayout.findViewById(R.id.item_date);
        billStatusDayText = (TextView) currentBillDetailsLayout.findViewById(R.id.bill_status_day_text);// due today/day to pay/days to pay/day Overdue/days Overdue
        billStatusDayCount = (TextView) currentBillDetailsLayout.findViewById(R.id.bill_status_day_count);

        paymentTxnContainer = (LinearLayout) currentBillDetailsLayout.findViewById(R.id.paymentTxnContainer);
        billpayDataContainer = (LinearLayout) currentBillDetailsLayout.findViewById(R.id.billpay_data_container);
        msgText = (TextView) currentBillDetailsLayout.findViewById(R.id.msg_text);
        msgTextSender = (TextView) currentBillDetailsLayout.findViewById(R.id.msg_text_sender);
        amountDisclaimer = (TextView) currentBillDetailsLayout.findViewById(R.id.amount_disclaimer);

        // billPayButton and billPayText look up the same view id, so the "Pay Now" text set
        // through billPayText appears on the pay button.
        billPayButton = (Button) currentBillDetailsLayout.findViewById(R.id.bill_pay_text);
        billPayText = (TextView) currentBillDetailsLayout.findViewById(R.id.bill_pay_text);
        markPaidButton = (Button) currentBillDetailsLayout.findViewById(R.id.btn_action_mark_paid);
        actionContainer = (LinearLayout) currentBillDetailsLayout.findViewById(R.id.action_container);
        payNowActionContainer = (LinearLayout) currentBillDetailsLayout.findViewById(R.id.pay_now_action_container);

        snapshotCard = (CardView) currentBillDetailsLayout.findViewById(R.id.payment_snapshots_card);
        snapshotName = (TextView) snapshotCard.findViewById(R.id.payment_snapshot_name);

        snapshotName.setOnClickListener(new SnapshotClickListener(this));

        // Both snapshot listeners are attached here, once per view creation, and act on whatever
        // snapshotPath holds when tapped.
        deleteSnapshotButton = snapshotCard.findViewById(R.id.delete_snapshot_btn);
        deleteSnapshotButton.setOnClickListener(new DeleteSnapshotClickListener(this));
        return currentBillDetailsLayout;
    }

    /**
     * BroadcastReceiver for biller type updates, registered while the fragment is resumed.
     */
    private final BroadcastReceiver billerTypeReceiver = new BillerTypeReceiver(this);

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws.
        getActivity().unregisterReceiver(billerTypeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only for the "biller_type_update" action while the fragment is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("biller_type_update");
        getActivity().registerReceiver(billerTypeReceiver, intentFilter);
    }

    @Override
    public final void refreshView() {
        // Setting the flag before refreshData is what lets refreshData render.
        dataLoaded = true;
        refreshData();
    }

    @Override
    protected final boolean isNetworkAvailable() {
        // Uses the activity field assigned in loadData; the network counts as available only when
        // there is active network info and it is both available and connected.
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected final void showConnectionDialog() {
        // The dialog's positive and negative buttons call back into this fragment through the two
        // listeners, and it is shown under the "connection-dialog" tag in the activity's support
        // fragment manager.
        ConnectionDialogFragment connectionDialogFragment = new ConnectionDialogFragment();
        connectionDialogFragment.setPositiveListener(new ConnectionPositiveListener(this));
        connectionDialogFragment.setNegativeListener(new ConnectionNegativeListener(this));
        connectionDialogFragment.show(activity.getSupportFragmentManager(), "connection-dialog");
    }
}
