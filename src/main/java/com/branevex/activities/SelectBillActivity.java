package com.branevex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Picks the bill that a payment transaction (a "bill paid" card: "txnId", "unId") paid: the bills
 * still to be paid that are due within 45 days of the payment, nearest first. Saving marks the
 * picked bill paid by the transaction, marks the card as acted on and closes the screen.
 */
public class SelectBillActivity extends BaseActivity {

    private static final int WINDOW_DAYS = 45;

    private int unId;
    private int txnId;
    UserTransaction userTxn;
    final List<UserBill> bills = new ArrayList<UserBill>();
    private final SimpleDateFormat dueFormat = new SimpleDateFormat("dd MMM yyyy");

    private View progressBar;
    private View mainContainer;
    private TextView noBillsText;
    ListView billList;

    @Override
    public String getScreenName() {
        return "Select Bill";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.bills_select_bill);
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select Bill");
        progressBar = findViewById(R.id.progress_bar);
        mainContainer = findViewById(R.id.main_container);
        noBillsText = (TextView) findViewById(R.id.no_bills_text);
        billList = (ListView) findViewById(R.id.bill_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            unId = extras.getInt("unId");
            txnId = extras.getInt("txnId");
        }
    }

    @Override
    protected void initializeData() {
        ConnectionSource connection = getConnection();
        if (connection == null || txnId <= 0) {
            return;
        }
        try {
            userTxn = DaoFactory.getUserTransactionDao(connection).queryForId(txnId);
            if (userTxn == null) {
                return;
            }
            Date paidOn = userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate();
            UserBillDao billDao = DaoFactory.getUserBillDao(connection);
            UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection, true);
            List<UserBill> found = billDao.getBills(DateUtils.addDays(paidOn, -WINDOW_DAYS), DateUtils.addDays(paidOn, WINDOW_DAYS), -1);
            List<UserBill> unpaid = new ArrayList<UserBill>();
            for (UserBill bill : found) {
                if (bill.getStatus() != UserBill.STATUS_ACTIVE && bill.getStatus() != UserBill.STATUS_OVERDUE) {
                    continue;
                }
                UserBiller biller = billerDao.queryForId(bill.getUserBillerId());
                if (biller == null || !biller.isActive()) {
                    continue;
                }
                bill.setUserBiller(biller);
                // nearest due date first
                int at = 0;
                long distance = Math.abs(bill.getDueDate().getTime() - paidOn.getTime());
                while (at < unpaid.size() && Math.abs(unpaid.get(at).getDueDate().getTime() - paidOn.getTime()) <= distance) {
                    at++;
                }
                unpaid.add(at, bill);
            }
            synchronized (bills) {
                bills.clear();
                bills.addAll(unpaid);
            }
        } catch (Exception e) {
            Log.e("SelectBillActivity", "error loading the bills for transaction " + txnId, e);
        }
    }

    @Override
    public void initializeView() {
        progressBar.setVisibility(View.GONE);
        if (userTxn == null) {
            mainContainer.setVisibility(View.GONE);
            noBillsText.setText(R.string.bills_no_transaction);
            noBillsText.setVisibility(View.VISIBLE);
            return;
        }
        mainContainer.setVisibility(View.VISIBLE);
        String merchant = userTxn.getMerchantName();
        if (StringUtils.isEmptyOrUnknown(merchant)) {
            merchant = userTxn.getReceiverName();
        }
        ((TextView) findViewById(R.id.merchant_text)).setText(merchant);
        ((TextView) findViewById(R.id.txn_amount)).setText(Utils.getCurrencyFormat().format(userTxn.getAmount()));
        Date paidOn = userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate();
        ((TextView) findViewById(R.id.txn_date)).setText(paidOn != null ? dueFormat.format(paidOn) : "");
        ((TextView) findViewById(R.id.txn_sms)).setText(userTxn.getMsg());

        List<String> rows = new ArrayList<String>();
        for (UserBill bill : bills) {
            UserBiller biller = bill.getUserBiller();
            rows.add(biller.getDisplayName() + (StringUtils.isNotEmpty(biller.getBillerAccountId()) ? " x" + biller.getBillerAccountId() : "")
                    + "\n" + Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()) + " due " + dueFormat.format(bill.getDueDate()));
        }
        billList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        billList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (bills.size() == 1) {
            billList.setItemChecked(0, true);
        }
        noBillsText.setText(R.string.bills_no_unpaid_bills);
        noBillsText.setVisibility(bills.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        markPaid();
        return true;
    }

    final void markPaid() {
        int position = billList.getCheckedItemPosition();
        if (userTxn == null || position < 0 || position >= bills.size()) {
            TextView error = (TextView) findViewById(R.id.error_msg_text);
            error.setText(R.string.bills_select_a_bill);
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);
        final UserBill bill = bills.get(position);
        final UserTransaction txn = userTxn;
        final ConnectionSource connection = getConnection();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (bill.getOffTransactionId() <= 0) {
                        bill.setOffTransactionId(txn.getId());
                    } else if (bill.getOffTransactionId() != txn.getId()) {
                        bill.addDebitTxnId(txn.getId());
                    }
                    bill.setStatus(UserBill.STATUS_INACTIVE);
                    bill.setPaymentDate(txn.getTxnDate() != null ? txn.getTxnDate() : (txn.getDate() != null ? txn.getDate() : new Date()));
                    bill.setSynced(false);
                    bill.setDateModified(new Date());
                    DaoFactory.getUserBillDao(connection).update(bill);
                    txn.setBillId(String.valueOf(bill.getId()));
                    txn.setSynced(false);
                    DaoFactory.getUserTransactionDao(connection).update(txn);
                    if (unId > 0) {
                        UserNotificationDao notificationDao = DaoFactory.getUserNotificationDao(connection);
                        UserNotification notification = notificationDao.queryForId(unId);
                        if (notification != null) {
                            notification.setUserActed(true);
                            notification.setUserDismissed(false);
                            notification.setDateModified(new Date());
                            notificationDao.update(notification);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    Log.e("SelectBillActivity", "error marking bill " + bill.getId() + " paid", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean paid) {
                if (paid) {
                    Bundle event = new Bundle();
                    event.putString("Action", "Done");
                    logEvent("Mark Bill Paid", event);
                    sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
                    sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    TextView error = (TextView) findViewById(R.id.error_msg_text);
                    error.setText(R.string.bills_mark_paid_failed);
                    findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }
}
