package com.branevex.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.activities.AddUserBillerActivity;
import com.branevex.activities.EditAccountActivity;
import com.branevex.activities.EditUserBillerActivity;
import com.branevex.db.model.Biller;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 2 and 3: adding a biller (duplicates refused), editing and deleting one. */
public class BillerFormTest extends BillsTestBase {

    /** As the Bills screen's type picker opens it for Mobile; Airtel is picked from the type's billers. */
    private AddUserBillerActivity addMobileBiller() {
        Intent intent = new Intent().putExtra("biller_type_id", 4).putExtra("source", "Bills View");
        AddUserBillerActivity activity = start(AddUserBillerActivity.class, intent);
        Spinner billers = (Spinner) activity.findViewById(R.id.spinner_biller);
        for (int i = 1; i < billers.getCount(); i++) {
            if (AIRTEL.equals(((Biller) billers.getItemAtPosition(i)).getId())) {
                billers.setSelection(i);
            }
        }
        settle();
        return activity;
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pickDueDate(AddUserBillerActivity activity, Date date) {
        activity.showDueDatePickerDialog(null);
        settle();
        AddUserBillerActivity.DueDatePickerFragment picker = (AddUserBillerActivity.DueDatePickerFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dueDatePicker");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        picker.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        settle();
    }

    private static String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.error_msg_text)).getText().toString();
    }

    @Test
    public void aNewBillerIsStoredWithItsFirstBillAndItsIdGoesBack() throws Exception {
        AddUserBillerActivity activity = addMobileBiller();
        assertEquals("Airtel", ((EditText) activity.findViewById(R.id.billerNameET)).getText().toString());
        fill(activity, R.id.accountIdET, "9876543210");
        fill(activity, R.id.billAmountET, "499");
        Date due = daysFromNow(12);
        pickDueDate(activity, due);
        menu(activity, R.id.action_save);

        List<UserBiller> billers = DaoFactory.getUserBillerDao(cs).queryForAll();
        assertEquals(1, billers.size());
        UserBiller stored = billers.get(0);
        assertEquals(AIRTEL, stored.getBillerId());
        assertEquals("543210", stored.getBillerAccountId());
        assertEquals("9876543210", stored.getBillerAccountId1());
        assertEquals(499, stored.getAmountDue(), 0.001);
        List<UserBill> bills = DaoFactory.getUserBillDao(cs).getBillsForBiller(stored.getId());
        assertEquals(1, bills.size());
        assertEquals(DateUtils.startOfDay(due), bills.get(0).getDueDate());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(stored.getId(), shadowOf(activity).getResultIntent().getIntExtra("user_biller_id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBillerWithTheSameAccountOrAlternateIdIsRefused() throws Exception {
        UserBiller existing = userBiller(AIRTEL, "Airtel", 4, "543210");
        existing.setBillerAltAccountId("9988776655");
        DaoFactory.getUserBillerDao(cs).update(existing);

        AddUserBillerActivity activity = addMobileBiller();
        fill(activity, R.id.accountIdET, "1111543210");
        pickDueDate(activity, daysFromNow(12));
        menu(activity, R.id.action_save);
        assertEquals("Biller [543210] already exists", error(activity));

        fill(activity, R.id.accountIdET, "1111000001");
        fill(activity, R.id.altAccountIdET, "9988776655");
        menu(activity, R.id.action_save);
        assertEquals("Biller [776655] already exists", error(activity));
        assertEquals(1, DaoFactory.getUserBillerDao(cs).countOf());
    }

    @Test
    public void aBillerIsEditedAndThenDeletedWithItsBills() throws Exception {
        UserBiller airtel = userBiller(AIRTEL, "Airtel", 4, "543210");
        bill(airtel, 499, daysFromNow(5), UserBill.STATUS_ACTIVE);

        EditUserBillerActivity activity = start(EditUserBillerActivity.class,
                new Intent().putExtra("biller_id", airtel.getId()).putExtra("source", "cc_account"));
        assertEquals("543210", ((EditText) activity.findViewById(R.id.accountIdET)).getText().toString());
        fill(activity, R.id.billerNickNameET, "My phone");
        fill(activity, R.id.billAmountET, "599");
        menu(activity, R.id.action_save);
        UserBiller edited = DaoFactory.getUserBillerDao(cs).queryForId(airtel.getId());
        assertEquals("My phone", edited.getNickname());
        assertEquals(599, edited.getAmountDue(), 0.001);
        assertEquals(EditAccountActivity.RESULT_CODE_ACCOUNT_EDITED, shadowOf(activity).getResultCode());

        EditUserBillerActivity again = start(EditUserBillerActivity.class, new Intent().putExtra("biller_id", airtel.getId()));
        menu(again, R.id.action_delete);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DaoFactory.getUserBillerDao(cs).countOf());
        assertEquals(0, DaoFactory.getUserBillDao(cs).countOf());
        assertEquals(EditAccountActivity.RESULT_CODE_ACCOUNT_DELETED, shadowOf(again).getResultCode());
    }
}
