package com.branevex.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branevex.db.model.*;
import com.j256.ormlite.table.DatabaseTableConfig;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DatabaseCreationTest extends DataTestBase {

    private static final Class<?>[] MODELS = {
            UserTransaction.class, Merchant.class, MerchantIdentifier.class, MsgTemplate.class,
            UserAccount.class, UserLocation.class, Category.class, UserRecurringExpense.class,
            UserAlert.class, Biller.class, User.class, UserFeedback.class, Bank.class,
            BankSmsTemplate.class, MerchantCategory.class, UserNotification.class, UserCard.class,
            PkgInfo.class, CloudFile.class, UserBill.class, UserBiller.class, BillerType.class,
            PaymentTemplate.class, BillPaymentTransactionLog.class, Contact.class, Email.class,
            Phone.class, ContactPhone.class, ContactEmail.class, SplitGroup.class,
            SplitGroupMember.class, SplitTransaction.class, SplitTransactionData.class,
            SettlementData.class, SettlementTransaction.class, AutoLinkBank.class, WalletType.class,
            UserWallet.class, UserWalletTxn.class, AppProperty.class, Coupons.class,
            ReferralCampaign.class, UserReferrer.class};

    @Test
    public void firstOpenCreatesWhizlibDbWithEveryTable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(db.getPath().endsWith("whizlib.db"));
        assertEquals(19, db.getVersion());

        Set<String> tables = new HashSet<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (Class<?> model : MODELS) {
            String table = DatabaseTableConfig.extractTableName(model);
            assertTrue("missing table " + table, tables.contains(table));
        }
        assertTrue(tables.contains("txn_search"));
        assertTrue(tables.contains("contact_search"));
        assertEquals(43, MODELS.length);

        // every part of the app shares the one open helper until the last one lets go
        assertSame(helper, BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader));
        BraneVexHelperManager.releaseHelper();
    }
}
