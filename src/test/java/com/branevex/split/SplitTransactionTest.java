package com.branevex.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.branevex.Utils;
import com.branevex.activities.SplitTransactionActivity;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.fragments.SplitPersonalDetailsFragment;
import com.branevex.services.PhoneVerificationService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;
import java.util.List;

/** Job 4: splitting a stored spend, the personal details first when never given. */
public class SplitTransactionTest extends SplitTestBase {

    private UserTransaction storedSpend(double amount) throws Exception {
        UserAccount bank = new UserAccount();
        bank.setId("FCB-x1111");
        bank.setType("bank");
        bank.setName("First City Bank");
        bank.setUserId(user.getId());
        DaoFactory.getUserAccountDao(cs).create(bank);
        UserTransaction t = new UserTransaction();
        t.setUserId(user.getId());
        t.setAccountId("FCB-x1111");
        t.setAccountType("bank");
        t.setMsgType("debit-transaction");
        t.setMsgSubType("expense");
        t.setTxnType("regular");
        t.setAmount(amount);
        t.setDate(new Date());
        t.setTxnDate(new Date());
        t.setMerchantName("Fresh Mart");
        t.setMsgId("msg-1");
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
    }

    private Object shown(SplitTransactionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.split_fragment_container);
    }

    @Test
    public void theDetailsAreTakenFirstThenTheSplitIsStored() throws Exception {
        // the first split on a phone: no "me" contact yet, and the user without a number
        DaoFactory.getContactDao(cs).deleteById(ME);
        user.setPhoneNumber(null);
        DaoFactory.getUserDao(cs).update(user);
        UserTransaction spend = storedSpend(900);
        SplitTransactionActivity activity = start(SplitTransactionActivity.class,
                new Intent().putExtra("USER_TRANSACTION_ID", spend.getId()));
        assertTrue(shown(activity) instanceof SplitPersonalDetailsFragment);

        ((EditText) activity.findViewById(R.id.personalName)).setText("Asha Rao");
        ((EditText) activity.findViewById(R.id.personalPhone)).setText("12345");
        call(activity, "onSaveMenuItemClicked");
        assertTrue(shown(activity) instanceof SplitPersonalDetailsFragment);

        ((EditText) activity.findViewById(R.id.personalPhone)).setText("9800000001");
        call(activity, "onSaveMenuItemClicked");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PhoneVerificationService.class.getName(), service.getComponent().getClassName());
        assertEquals(PhoneVerificationService.ACTION_SET_NAME_PHONE, service.getStringExtra(PhoneVerificationService.ACTION_KEY));
        assertEquals(ME, service.getStringExtra(PhoneVerificationService.PHONE_NUMBER_KEY));
        assertTrue(Utils.getBoolean(app, "SPLIT_PERSONAL_DETAILS_TAKEN", false));
        assertTrue(shown(activity) instanceof SplitNewGroupFragment);

        SplitNewGroupFragment split = (SplitNewGroupFragment) shown(activity);
        split.contactSelected(contact("Bob", BOB));
        call(activity, "onSaveMenuItemClicked");

        UserTransaction saved = DaoFactory.getUserTransactionDao(cs).queryForId(spend.getId());
        assertNotNull(saved.getSplitTransactionDataId());
        assertEquals(450, saved.getAmount(), 0.001);
        List<SplitTransaction> rows = DaoFactory.getSplitTransactionDao(cs)
                .getBySplitTransactionDataId(saved.getSplitTransactionDataId());
        assertEquals(2, rows.size());
        // the user paid: the phone just given, although the service has not stored the "me" contact yet
        assertEquals(ME, DaoFactory.getSplitTransactionDataDao(cs).queryForId(saved.getSplitTransactionDataId()).getPaidBy());
        assertEquals(450, DaoFactory.getUserAccountDao(cs).queryForId(BOB).getCurrentBalance(), 0.001);
    }

    @Test
    public void aSpendSplitWithANamedGroupKeepsTheGroup() throws Exception {
        Utils.putBoolean(app, "SPLIT_PERSONAL_DETAILS_TAKEN", true);
        contact("Bob", BOB);
        group("g1", "Flat", ME, BOB);
        UserTransaction spend = storedSpend(900);
        SplitTransactionActivity activity = start(SplitTransactionActivity.class,
                new Intent().putExtra("USER_TRANSACTION_ID", spend.getId()));
        ((SplitNewGroupFragment) shown(activity)).contactSelected(DaoFactory.getSplitGroupDao(cs).queryForId("g1"));
        call(activity, "onSaveMenuItemClicked");

        UserTransaction saved = DaoFactory.getUserTransactionDao(cs).queryForId(spend.getId());
        assertEquals("g1", DaoFactory.getSplitTransactionDataDao(cs).queryForId(saved.getSplitTransactionDataId()).getSplitGroupId());
        SplitGroup flat = DaoFactory.getSplitGroupDao(cs).queryForId("g1");
        assertEquals("Flat", flat.getGroupName());
        assertFalse(flat.isAdhoc());
    }
}
