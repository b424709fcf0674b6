package com.branevex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branevex.activities.CreateBillerActivity;
import com.branevex.activities.LinkAccountActivity;
import com.branevex.activities.SelectBillActivity;
import com.branevex.activities.SmartNotificationActivity;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

/** Job 6: the smart notification cards. */
public class NotificationCardsTest extends BackgroundTestBase {

    private final Date today = new Date();

    private UserNotification card(int type, String merchant, double amount) throws Exception {
        UserTransaction t = txn("debit-transaction", "expense", "purchase", amount, today);
        t.setMerchantName(merchant);
        t.setAddress("VM-CITYBK");
        t.setMsg(merchant + " Rs " + amount);
        t.setTotAmountDue(amount);
        DaoFactory.getUserTransactionDao(cs).create(t);
        UserNotification n = new UserNotification();
        n.setUserId("u1");
        n.setType(type);
        n.setTxnId(t.getId());
        n.setTxnDate(today);
        DaoFactory.getUserNotificationDao(cs).create(n);
        return n;
    }

    private View row(RecyclerView list, int type) {
        String label = type == UserNotification.ACCOUNT_MISSING ? "Missing Bank Account Number"
                : type == UserNotification.BILL_PAY ? "Is this a Bill Payment?" : "Is this a new Bill?";
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (label.contentEquals(((TextView) child.findViewById(R.id.notification_type)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no card " + label);
    }

    @Test
    public void cardsShowEachTypeDismissIsStoredAndTheActionOpensItsScreen() throws Exception {
        registerUser();
        UserNotification missing = card(UserNotification.ACCOUNT_MISSING, "Metro Mart", 640);
        UserNotification billPay = card(UserNotification.BILL_PAY, "Power Co", 1250);
        UserNotification newBill = card(UserNotification.NEW_BILL, "Acme Gas", 810);

        // the screen loads its cards in an AsyncTask: run it at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<SmartNotificationActivity> screen = Robolectric.buildActivity(SmartNotificationActivity.class).setup();
        SmartNotificationActivity activity = screen.get();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_notifications);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Metro Mart", ((TextView) row(list, UserNotification.ACCOUNT_MISSING)
                .findViewById(R.id.merchant_text)).getText().toString());

        Object[][] actions = {
                {UserNotification.ACCOUNT_MISSING, missing, LinkAccountActivity.class, "Link Account"},
                {UserNotification.BILL_PAY, billPay, SelectBillActivity.class, "Yes, Mark Biller"},
                {UserNotification.NEW_BILL, newBill, CreateBillerActivity.class, "Yes, Link Biller"}};
        for (Object[] action : actions) {
            TextView button = (TextView) row(list, (Integer) action[0]).findViewById(R.id.btn_action);
            assertEquals(action[3], button.getText().toString());
            button.performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) action[2]).getName(), opened.getComponent().getClassName());
            UserNotification n = (UserNotification) action[1];
            assertEquals(n.getTxnId(), opened.getIntExtra("txnId", -1));
            assertEquals(n.getId(), opened.getIntExtra("unId", -1));
        }

        row(list, UserNotification.BILL_PAY).findViewById(R.id.btn_dismiss).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(DaoFactory.getUserNotificationDao(cs).queryForId(billPay.getId()).isUserDismissed());
        screen.pause().stop().destroy();
        ShadowPausedAsyncTask.reset();
    }
}
