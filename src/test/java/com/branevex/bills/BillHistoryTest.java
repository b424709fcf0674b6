package com.branevex.bills;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: a biller's bills and payments; editing a bill; marking one paid. */
public class BillHistoryTest extends BillsTestBase {

    private UserBiller airtel;
    private UserBill paid;
    private UserBill latest;

    private UserBillsHistoryActivity history() throws Exception {
        airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        UserTransaction oldPayment = expense(650, daysFromNow(-27), "Airtel payment");
        paid = bill(airtel, 650, daysFromNow(-25), UserBill.STATUS_INACTIVE);
        paid.setOffTransactionId(oldPayment.getId());
        DaoFactory.getUserBillDao(cs).update(paid);
        latest = bill(airtel, 499, daysFromNow(5), UserBill.STATUS_ACTIVE);
        return start(UserBillsHistoryActivity.class, new Intent().putExtra("user_biller_id", airtel.getId()));
    }

    private static String text(UserBillsHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theLatestBillShowsAndItsAmountAndDueDateCanBeEdited() throws Exception {
        UserBillsHistoryActivity activity = history();
        assertEquals("Airtel", text(activity, R.id.bill_name));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(499), text(activity, R.id.item_amount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_container).getVisibility());

        menu(activity, R.id.action_edit);
        EditText amount = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.billAmountET);
        assertEquals("499.0", amount.getText().toString());
        amount.setText("520");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(520, DaoFactory.getUserBillDao(cs).queryForId(latest.getId()).getTotalAmount(), 0.001);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(520), text(activity, R.id.item_amount));
    }

    @Test
    public void aBillIsMarkedPaidByThePaymentPicked() throws Exception {
        UserBillsHistoryActivity activity = history();
        UserTransaction payment = expense(499, daysFromNow(-1), "Airtel recharge");

        activity.findViewById(R.id.btn_action_mark_paid).performClick();
        settle();
        ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.transaction_list);
        // cash first, then the debits between the bill date and three weeks after the due date
        int row = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (((UserTransaction) choices.getAdapter().getItem(i)).getId() == payment.getId()) {
                row = i;
            }
        }
        choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, payment.getId());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        UserBill stored = DaoFactory.getUserBillDao(cs).queryForId(latest.getId());
        assertEquals(UserBill.STATUS_INACTIVE, stored.getStatus());
        assertEquals(payment.getId(), stored.getOffTransactionId());
        assertEquals("Paid", text(activity, R.id.bill_status_day_text));
        assertEquals(View.GONE, activity.findViewById(R.id.action_container).getVisibility());
    }
}
