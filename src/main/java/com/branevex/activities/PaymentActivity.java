package com.branevex.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.billpay.gateway.BillPaymentGateway;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.Biller;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

/**
 * Pays a bill through the bill-payment gateway. Started with "bill_id" (a string: the bill, its
 * biller and the biller's payment template), or with "biller" and "type" (a payment template, as
 * the payment carousel's tiles do). Every answer of the gateway is logged for the server. A paid
 * answer marks the bill paid and closes with RESULT_OK. Any other answer leaves the bill as it was
 * and offers to try again, which closes with RESULT_RETRY and the bill id so that the screen that
 * started the payment opens it again ("no_retry" hides that choice), or to close (RESULT_CANCELED).
 */
public class PaymentActivity extends BaseActivity {

    /** The result asking the starting screen to open the payment again (request 20001). */
    public static final int RESULT_RETRY = -10001;

    private String billIdExtra;
    private String billerIdExtra;
    private String typeExtra;
    private boolean noRetry;

    UserBill bill;
    UserBiller userBiller;
    PaymentTemplate template;
    private String billerName;

    private View progress;
    private View paymentContainer;
    private View noPaymentText;
    private ImageView billerIcon;
    private TextView billerNameText;
    private TextView accountIdText;
    EditText amountInput;
    private Button payButton;
    private TextView statusText;
    private View resultActions;
    private View retryButton;
    private boolean paying;

    @Override
    public String getScreenName() {
        return "Bill Payment";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.bills_payment);
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pay Bill");
        Intent intent = getIntent();
        billIdExtra = intent.getStringExtra("bill_id");
        billerIdExtra = intent.getStringExtra("biller");
        typeExtra = intent.getStringExtra("type");
        noRetry = intent.getBooleanExtra("no_retry", false);

        progress = findViewById(R.id.progress_bar);
        paymentContainer = findViewById(R.id.payment_container);
        noPaymentText = findViewById(R.id.payment_not_possible_text);
        billerIcon = (ImageView) findViewById(R.id.biller_icon);
        billerNameText = (TextView) findViewById(R.id.biller_name);
        accountIdText = (TextView) findViewById(R.id.biller_account_id);
        amountInput = (EditText) findViewById(R.id.payment_amount);
        payButton = (Button) findViewById(R.id.payment_pay_button);
        statusText = (TextView) findViewById(R.id.payment_status_text);
        resultActions = findViewById(R.id.payment_result_actions);
        retryButton = findViewById(R.id.payment_retry_button);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("bill_id", billIdExtra);
                setResult(RESULT_RETRY, data);
                finish();
            }
        });
        findViewById(R.id.payment_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void initializeData() {
        ConnectionSource connection = getConnection();
        if (connection == null || template != null || bill != null) {
            return;
        }
        try {
            PaymentTemplateDao templateDao = DaoFactory.getPaymentTemplateDao(connection);
            if (StringUtils.isNotEmpty(billIdExtra)) {
                bill = DaoFactory.getUserBillDao(connection).queryForId(Integer.parseInt(billIdExtra.trim()));
                if (bill != null && bill.getUserBillerId() > 0) {
                    userBiller = DaoFactory.getUserBillerDao(connection).queryForId(bill.getUserBillerId());
                }
                if (userBiller != null && StringUtils.isNotEmpty(userBiller.getBillerId())) {
                    template = templateDao.getTemplate(this, userBiller.getBillerId(), String.valueOf(userBiller.getBillerTypeId()));
                    if (template == null) {
                        List<PaymentTemplate> templates = templateDao.getTemplateForBiller(this, userBiller.getBillerId());
                        template = templates.isEmpty() ? null : templates.get(0);
                    }
                }
            } else if (StringUtils.isNotEmpty(billerIdExtra)) {
                template = templateDao.getTemplate(this, billerIdExtra, typeExtra);
            }
        } catch (Exception e) {
            Log.e("PaymentActivity", "error loading the payment of bill " + billIdExtra + " / biller " + billerIdExtra, e);
        }
    }

    @Override
    public void initializeView() {
        if (paying) {
            return;
        }
        progress.setVisibility(View.GONE);
        String billerId = userBiller != null ? userBiller.getBillerId() : billerIdExtra;
        if (StringUtils.isEmpty(billerId) || (bill == null && template == null)) {
            paymentContainer.setVisibility(View.GONE);
            noPaymentText.setVisibility(View.VISIBLE);
            resultActions.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            return;
        }
        noPaymentText.setVisibility(View.GONE);
        paymentContainer.setVisibility(View.VISIBLE);
        if (userBiller != null) {
            billerName = userBiller.getDisplayName();
            Utils.setBillerIcon(this, billerIcon, userBiller);
            accountIdText.setText(StringUtils.isNotEmpty(userBiller.getBillerAccountId1())
                    ? userBiller.getBillerAccountId1() : userBiller.getBillerAccountId());
        } else {
            Biller biller = MasterDataCache.getInstance(this).getBillers().get(billerId);
            billerName = template != null && StringUtils.isNotEmpty(template.getBillerName()) ? template.getBillerName()
                    : (biller != null ? biller.getName() : billerId);
            billerIcon.setImageResource(R.drawable.icon_cat_billsutilities);
            accountIdText.setText("");
        }
        billerNameText.setText(billerName);
        if (bill != null && bill.getTotalAmount() > 0 && amountInput.getText().length() == 0) {
            amountInput.setText(String.valueOf((long) Math.ceil(bill.getTotalAmount())));
        }
        boolean alreadyPaid = bill != null && bill.getStatus() == UserBill.STATUS_INACTIVE;
        payButton.setEnabled(!alreadyPaid);
        if (alreadyPaid) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.bills_payment_already_paid);
        }
    }

    final void pay() {
        double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.bills_payment_enter_amount);
            return;
        }
        paying = true;
        payButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        String billerId = userBiller != null ? userBiller.getBillerId() : billerIdExtra;
        String typeId = template != null ? template.getPaymentTypeId()
                : (userBiller != null ? String.valueOf(userBiller.getBillerTypeId()) : typeExtra);
        String accountId = accountIdText.getText().toString();
        Bundle event = new Bundle();
        event.putString("Mode", "WhizPay");
        event.putString("Biller", billerName);
        event.putString("Action", "Pay");
        logEvent("Bill Pay", event);
        new PayTask(this, new BillPaymentGateway.PaymentRequest(billerId, typeId, accountId, amount,
                template != null ? template.getStartUrl() : null)).execute();
    }

    /** Shows the gateway's answer: paid closes the screen; anything else offers a retry. */
    final void onPaymentAnswer(BillPaymentGateway.PaymentResponse response) {
        paying = false;
        progress.setVisibility(View.GONE);
        if (response != null && response.isPaid()) {
            Intent data = new Intent();
            data.putExtra("bill_id", billIdExtra);
            setResult(RESULT_OK, data);
            sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
            finish();
            return;
        }
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(response != null && BillPaymentGateway.STATUS_FAILED.equals(response.status)
                ? R.string.bills_payment_failed : R.string.bills_payment_not_completed);
        payButton.setEnabled(true);
        resultActions.setVisibility(View.VISIBLE);
        retryButton.setVisibility(noRetry || StringUtils.isEmpty(billIdExtra) ? View.GONE : View.VISIBLE);
    }

    /**
     * Hands the payment to the gateway off the UI thread, logs the answer, and marks the bill paid
     * when the answer is PAID.
     */
    static final class PayTask extends AsyncTask<Void, Void, BillPaymentGateway.PaymentResponse> {

        private final PaymentActivity activity;
        private final BillPaymentGateway.PaymentRequest request;
        private final ConnectionSource connection;
        private final String userId;

        PayTask(PaymentActivity activity, BillPaymentGateway.PaymentRequest request) {
            this.activity = activity;
            this.request = request;
            this.connection = activity.getConnection();
            this.userId = activity.getCurrentUser().getId();
        }

        @Override
        protected BillPaymentGateway.PaymentResponse doInBackground(Void... params) {
            BillPaymentGateway.PaymentResponse response = BillPaymentGateway.getInstance().pay(request);
            if (connection == null || response == null) {
                return response;
            }
            try {
                BillPaymentTransactionLog log = new BillPaymentTransactionLog();
                log.setUserId(userId);
                log.setBillerId(request.billerId);
                log.setUserBillerId(activity.userBiller != null ? activity.userBiller.getId() : 0);
                log.setOrderId(response.orderId);
                log.setAmount(request.amount);
                log.setStatus(response.status);
                log.setMessage(response.message);
                log.setDate(new Date());
                log.setSynced(false);
                DaoFactory.getBillPaymentTransactionLogDao(connection).create(log);

                UserBill bill = activity.bill;
                if (response.isPaid() && bill != null) {
                    bill.setStatus(UserBill.STATUS_INACTIVE);
                    bill.setPaymentDate(new Date());
                    bill.setSynced(false);
                    bill.setDateModified(new Date());
                    DaoFactory.getUserBillDao(connection).update(bill);
                }
            } catch (Exception e) {
                Log.e("PaymentActivity", "error storing the payment answer " + response.status, e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(BillPaymentGateway.PaymentResponse response) {
            activity.onPaymentAnswer(response);
        }
    }
}
