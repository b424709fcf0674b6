package com.branevex.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.billpay.gateway.BillPaymentGateway;
import com.branevex.BillDetailsAdapter;
import com.branevex.activities.PaymentActivity;
import com.branevex.activities.PaymentCarousel;
import com.branevex.activities.UserBillDetailsActivity;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Job 6: paying from the payment screen through the gateway, which answers unpaid unless told. */
public class PaymentTest extends BillsTestBase {

    @After
    public void resetGateway() {
        BillPaymentGateway.getInstance().reset();
    }

    private static void pay(PaymentActivity activity) {
        activity.findViewById(R.id.payment_pay_button).performClick();
        settle();
    }

    @Test
    public void aTileFromTheTemplatesGoesToTheGatewayAndAnUnpaidAnswerIsShown() throws Exception {
        PaymentCarousel carousel = start(PaymentCarousel.class, new Intent());
        // the payment templates the app ships
        carousel.onOptionsItemSelected(new RoboMenuItem().setTitle("Reload Payment Templates"));

        carousel.findViewById(R.id.pay_airtel_mobile).performClick();
        Intent tile = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), tile.getComponent().getClassName());
        PaymentActivity payment = start(PaymentActivity.class, tile);
        assertEquals("Airtel Mobile", ((TextView) payment.findViewById(R.id.biller_name)).getText().toString());
        ((EditText) payment.findViewById(R.id.payment_amount)).setText("199");
        pay(payment);

        List<BillPaymentGateway.PaymentRequest> asked = BillPaymentGateway.getInstance().getRequests();
        assertEquals(1, asked.size());
        assertEquals(AIRTEL, asked.get(0).billerId);
        assertEquals("4", asked.get(0).paymentTypeId);
        assertEquals(199, asked.get(0).amount, 0.001);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.payment_status_text).getVisibility());
        List<BillPaymentTransactionLog> log = DaoFactory.getBillPaymentTransactionLogDao(cs).queryForAll();
        assertEquals(BillPaymentGateway.STATUS_UNPAID, log.get(0).getStatus());
        assertTrue(!payment.isFinishing());
    }

    @Test
    public void anUnpaidBillStaysUnpaidAndOffersARetryWhileAPaidAnswerMarksItPaid() throws Exception {
        start(PaymentCarousel.class, new Intent()).onOptionsItemSelected(new RoboMenuItem().setTitle("Reload Payment Templates"));
        UserBiller airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        UserBill bill = bill(airtel, 499, daysFromNow(5), UserBill.STATUS_ACTIVE);
        // Pay Now of the unpaid bill on the bills screen
        UserBillDetailsActivity bills = start(UserBillDetailsActivity.class, new Intent());
        BillDetailsAdapter adapter = (BillDetailsAdapter) ((RecyclerView) bills.findViewById(R.id.rv_bill_details)).getAdapter();
        BillDetailsAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(bills), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.bill_pay_text).getVisibility());
        row.itemView.findViewById(R.id.bill_pay_text).performClick();
        Intent forBill = shadowOf(bills).getNextStartedActivity();
        assertEquals(String.valueOf(bill.getId()), forBill.getStringExtra("bill_id"));

        PaymentActivity payment = start(PaymentActivity.class, forBill);
        assertEquals("499", ((EditText) payment.findViewById(R.id.payment_amount)).getText().toString());
        pay(payment);
        assertEquals(UserBill.STATUS_ACTIVE, DaoFactory.getUserBillDao(cs).queryForId(bill.getId()).getStatus());
        payment.findViewById(R.id.payment_retry_button).performClick();
        assertEquals(PaymentActivity.RESULT_RETRY, shadowOf(payment).getResultCode());
        assertEquals(String.valueOf(bill.getId()), shadowOf(payment).getResultIntent().getStringExtra("bill_id"));

        BillPaymentGateway.getInstance().setAnswer(BillPaymentGateway.STATUS_PAID);
        PaymentActivity again = start(PaymentActivity.class, forBill);
        pay(again);
        assertEquals(UserBill.STATUS_INACTIVE, DaoFactory.getUserBillDao(cs).queryForId(bill.getId()).getStatus());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }
}
