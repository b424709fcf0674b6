package com.branevex.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.billpay.gateway.BillPaymentGateway;
import com.branevex.activities.PaymentActivity;
import com.branevex.activities.PaymentCarousel;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 6: paying from the payment screen through the gateway, which answers unpaid unless told. */
public class PaymentTest extends BillsTestBase {

    private static final String TEMPLATES = "[{\"id\":\"pt-airtel-mobile\",\"paymentTypeId\":\"4\",\"billerId\":\"" + AIRTEL
            + "\",\"billerName\":\"Airtel Mobile\",\"billerIcon\":\"icon_cat_billsutilities\",\"totalSteps\":1,"
            + "\"startUrl\":\"http://127.0.0.1/pay\",\"paymentModeJson\":\"[]\",\"inputDetailsJson\":\"[]\",\"stepWiseCommandsJson\":\"[]\"}]";

    @After
    public void resetGateway() {
        BillPaymentGateway.getInstance().reset();
    }

    private void storedTemplates() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "payment_templates.json"));
        out.write(TEMPLATES.getBytes("UTF-8"));
        out.close();
    }

    private static void pay(PaymentActivity activity) {
        activity.findViewById(R.id.payment_pay_button).performClick();
        settle();
    }

    @Test
    public void aTileFromTheTemplatesGoesToTheGatewayAndAnUnpaidAnswerIsShown() throws Exception {
        storedTemplates();
        PaymentCarousel carousel = start(PaymentCarousel.class, new Intent());
        carousel.onOptionsItemSelected(new RoboMenuItem().setTitle("Reload Payment Templates"));
        assertEquals(1, DaoFactory.getPaymentTemplateDao(cs).countOf());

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
        storedTemplates();
        start(PaymentCarousel.class, new Intent()).onOptionsItemSelected(new RoboMenuItem().setTitle("Reload Payment Templates"));
        UserBiller airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        UserBill bill = bill(airtel, 499, daysFromNow(5), UserBill.STATUS_ACTIVE);
        Intent forBill = new Intent().putExtra("bill_id", String.valueOf(bill.getId()));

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
