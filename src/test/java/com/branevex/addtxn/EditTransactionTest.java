package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** Job 5: editing a stored transaction and deleting one. */
public class EditTransactionTest extends AddTxnTestBase {

    private EditNeoTransactionActivity open(UserTransaction t) {
        return start(EditNeoTransactionActivity.class, new Intent().putExtra("txnId", t.getId()));
    }

    @Test
    public void amountCategoryMerchantAndDateChangesAreStored() throws Exception {
        UserTransaction t = stored("Grocer", 400, unknown.getCategoryId());
        EditNeoTransactionActivity activity = open(t);
        EditText amount = (EditText) activity.findViewById(R.id.amountTextEdit);
        EditText merchant = (EditText) activity.findViewById(R.id.merchantNameTextEdit);
        assertEquals("400.0", amount.getText().toString());
        assertEquals("Grocer", merchant.getText().toString());

        amount.setText("450");
        merchant.setText("Green Grocer");
        result(activity, EditNeoTransactionActivity.REQUEST_CODE_SELECT_CATEGORY, Activity.RESULT_OK,
                new Intent().putExtra("cat_id", food.getCategoryId()));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Date when = yesterday.getTime();
        java.lang.reflect.Field date = EditNeoTransactionActivity.class.getDeclaredField("txnDate");
        date.setAccessible(true);
        date.set(activity, when);
        assertTrue((Boolean) call(activity, "hasUnSavedChanges"));
        call(activity, "onSaveMenuItemClicked");

        UserTransaction edited = DaoFactory.getUserTransactionDao(cs).queryForId(t.getId());
        assertEquals(450, edited.getAmount(), 0.001);
        assertEquals("Green Grocer", edited.getMerchantName());
        assertEquals(food.getCategoryId(), edited.getCategoryId());
        assertEquals(when.getTime(), edited.getTxnDate().getTime());
        assertEquals("debit-transaction", edited.getMsgType());
        assertEquals(1, DaoFactory.getUserTransactionDao(cs).queryForAll().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeletedTransactionLeavesTheLists() throws Exception {
        UserTransaction t = stored("Grocer", 400, unknown.getCategoryId());
        EditNeoTransactionActivity activity = open(t);
        call(activity, "onDeleteMenuItemClicked");
        confirmLatestDialog();

        UserTransactionDao txns = DaoFactory.getUserTransactionDao(cs);
        assertTrue(txns.queryForId(t.getId()).isMarkedAsDelete());
        assertEquals(0, txns.getTxnsByAccountId(ACCOUNT, null, null).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aZeroAmountIsRefusedAndNothingChanges() throws Exception {
        UserTransaction t = stored("Grocer", 400, unknown.getCategoryId());
        EditNeoTransactionActivity activity = open(t);
        ((EditText) activity.findViewById(R.id.amountTextEdit)).setText("0");
        call(activity, "onSaveMenuItemClicked");
        assertEquals(400, DaoFactory.getUserTransactionDao(cs).queryForId(t.getId()).getAmount(), 0.001);
        assertTrue(!activity.isFinishing());
    }
}
