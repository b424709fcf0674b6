package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branevex.activities.LinkAccountActivity;
import com.branevex.activities.SmartNotificationActivity;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;

/** Job 7: the notification inbox lists what waits for input and opens each card's screen. */
public class NotificationInboxTest extends AccountsTestBase {

    private UserNotification card(UserTransaction txn, boolean acted) throws Exception {
        UserNotification n = new UserNotification();
        n.setType(UserNotification.ACCOUNT_MISSING);
        n.setTxnId(txn.getId());
        n.setUserId("u1");
        n.setTxnDate(txn.getTxnDate());
        n.setUserActed(acted);
        DaoFactory.getUserNotificationDao(cs).create(n);
        return n;
    }

    @Test
    public void todaysCardsWaitingForInputAreListedAndTheirActionOpensTheLinkScreen() throws Exception {
        UserTransaction pending = txn(null, "debit-transaction", 650, new Date(), "Electric Co");
        UserTransaction done = txn(null, "debit-transaction", 120, new Date(), "Water Co");
        UserNotification waiting = card(pending, false);
        card(done, true);

        SmartNotificationActivity activity = start(SmartNotificationActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_notifications);
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkAccountActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pending.getId(), opened.getIntExtra("txnId", 0));
        assertEquals(waiting.getId(), opened.getIntExtra("unId", 0));
    }

    @Test
    public void withNothingWaitingTheInboxCloses() throws Exception {
        card(txn(null, "debit-transaction", 120, new Date(), "Water Co"), true);
        SmartNotificationActivity activity = start(SmartNotificationActivity.class, new Intent());
        assertTrue(activity.isFinishing());
    }
}
