package com.branevex.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;

import com.branevex.activities.AddUserBillerActivity;
import com.branevex.activities.CreateBillerActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/** Job 4: a new-bill card's transaction linked to a biller's bill, or to a biller made for it. */
public class LinkBillerTest extends BillsTestBase {

    private UserTransaction billSms;
    private UserNotification card;

    private CreateBillerActivity openCard() throws Exception {
        billSms = txn("bill", "bill", "bill", 0, new Date(), "Airtel");
        billSms.setDueDate(daysFromNow(12));
        billSms.setTotAmountDue(650);
        billSms.setMsg("Your Airtel bill of Rs 650 is due");
        DaoFactory.getUserTransactionDao(cs).update(billSms);
        card = new UserNotification();
        card.setUserId("u1");
        card.setTxnId(billSms.getId());
        card.setType(2);
        DaoFactory.getUserNotificationDao(cs).create(card);
        return start(CreateBillerActivity.class, new Intent().putExtra("unId", card.getId()).putExtra("txnId", billSms.getId()));
    }

    @Test
    public void theTransactionBecomesTheBillersBillDueNearIt() throws Exception {
        UserBiller airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        UserBill due = bill(airtel, 499, daysFromNow(10), UserBill.STATUS_ACTIVE);
        CreateBillerActivity activity = openCard();

        Spinner billers = (Spinner) activity.findViewById(R.id.spinner_biller_names);
        // the prompt, the biller, and "add a new biller"
        assertEquals(3, billers.getAdapter().getCount());
        billers.setSelection(1);
        settle();
        menu(activity, R.id.action_save);

        UserBill linked = DaoFactory.getUserBillDao(cs).queryForId(due.getId());
        assertEquals(billSms.getId(), linked.getOnTransactionId());
        assertEquals(650, linked.getTotalAmount(), 0.001);
        assertEquals(DateUtils.startOfDay(billSms.getDueDate()), linked.getDueDate());
        assertEquals(1, DaoFactory.getUserBillDao(cs).countOf());
        assertTrue(DaoFactory.getUserNotificationDao(cs).queryForId(card.getId()).isUserActed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewBillerMadeFromTheCardIsOfferedOnReturn() throws Exception {
        userBiller(AIRTEL, "Airtel", 4, "543210");
        CreateBillerActivity activity = openCard();
        Spinner billers = (Spinner) activity.findViewById(R.id.spinner_biller_names);
        billers.setSelection(2);
        settle();

        GridView types = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bill_type_grid);
        int mobile = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItemId(i) == 4) {
                mobile = i;
            }
        }
        types.performItemClick(types.getAdapter().getView(mobile, null, types), mobile, 4);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddUserBillerActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(5050, add.requestCode);
        assertEquals(4, add.intent.getIntExtra("biller_type_id", -1));
        assertEquals(billSms.getId(), add.intent.getIntExtra("txnId", -1));

        // what the add biller screen stores and answers
        UserBiller made = userBiller(VODAFONE, "Vodafone", 4, "777888");
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("user_biller_id", made.getId()));
        activity.initializeDataAsync();
        settle();
        billers = (Spinner) activity.findViewById(R.id.spinner_biller_names);
        UserBiller selected = (UserBiller) billers.getSelectedItem();
        assertEquals(made.getId(), selected.getId());
    }
}
