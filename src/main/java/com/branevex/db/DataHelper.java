/*
 * Manages the app's SQLite schema through ORMLite. On first open it creates the entity tables plus
 * two FTS3 virtual tables, and it migrates older databases by running version steps in order. It
 * can also drop, recreate or empty the tables on demand. onUpgrade enters a fall-through switch at
 * the stored version and runs each later doUpgradeFromVn step; these mostly call addColumn, which
 * asks ifNotExists before issuing ALTER TABLE. getData, getDbTableDetails and dumpTables let a
 * caller run arbitrary SQL and list table and column names.
 */
package com.branevex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactEmail;
import com.branevex.db.model.ContactPhone;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.Email;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.Phone;
import com.branevex.db.model.PkgInfo;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SettlementData;
import com.branevex.db.model.SettlementTransaction;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserCard;
import com.branevex.db.model.UserFeedback;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserReferrer;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.UserWallet;
import com.branevex.db.model.UserWalletTxn;
import com.branevex.db.model.WalletType;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * The parent helper supplies the connectionSource field and the getDao method used throughout. The
 * create, drop and clear lists below are separate, so a new entity has to be added to each by
 * hand, and to an upgrade step for existing databases.
 */
public class DataHelper extends BraneVexSqliteOpenHelper {

    private static final String TAG = "DataHelper";
    private static final String DATABASE_NAME = "whizlib.db";
    /**
     * This is the version stored in the database file. The highest case in onUpgrade is 18, and
     * its step brings a file to 19. Raising this value therefore needs a matching new case and
     * doUpgradeFromVn step placed before default.
     */
    private static final int DATABASE_VERSION = 19;

    private Context context;

    public DataHelper(Context context) {
        // Passes the raw ormlite_config resource id to the parent along with the fixed file name
        // and version. The null cursor factory selects the default SQLite cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        this.context = context;
    }

    /**
     * Builds the schema from scratch. Unlike createTableIfNotExists, TableUtils.createTable fails
     * on a table that already exists, so this only works against an empty schema, as in onCreate
     * or right after dropTables. The first failure throws and leaves the remaining tables
     * uncreated.
     */
    protected void createTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, UserTransaction.class);
        TableUtils.createTable(connectionSource, Merchant.class);
        TableUtils.createTable(connectionSource, MerchantIdentifier.class);
        TableUtils.createTable(connectionSource, MsgTemplate.class);
        TableUtils.createTable(connectionSource, UserAccount.class);
        TableUtils.createTable(connectionSource, UserLocation.class);
        TableUtils.createTable(connectionSource, Category.class);
        TableUtils.createTable(connectionSource, UserRecurringExpense.class);
        TableUtils.createTable(connectionSource, UserAlert.class);
        TableUtils.createTable(connectionSource, Biller.class);
        TableUtils.createTable(connectionSource, User.class);
        TableUtils.createTable(connectionSource, UserFeedback.class);
        TableUtils.createTable(connectionSource, Bank.class);

        TableUtils.createTable(connectionSource, BankSmsTemplate.class);
        TableUtils.createTable(connectionSource, MerchantCategory.class);
        TableUtils.createTable(connectionSource, UserNotification.class);
        TableUtils.createTable(connectionSource, UserCard.class);
        TableUtils.createTable(connectionSource, PkgInfo.class);
        TableUtils.createTable(connectionSource, CloudFile.class);

        TableUtils.createTable(connectionSource, UserBill.class);
        TableUtils.createTable(connectionSource, UserBiller.class);
        TableUtils.createTable(connectionSource, BillerType.class);
        TableUtils.createTable(connectionSource, PaymentTemplate.class);
        TableUtils.createTable(connectionSource, BillPaymentTransactionLog.class);

        // The DAO's entity type plays no part here; it only serves to run raw SQL. The same
        // instance also creates contact_search further down.
        Dao dao = getDao(User.class);
        // txn_search is a full-text table with no ORMLite entity, so it is created by hand.
        // doUpgradeFromV12 repeats this definition with IF NOT EXISTS, and the two should match so
        // that new and upgraded databases end up alike.
        dao.executeRaw("CREATE VIRTUAL TABLE txn_search USING fts3" +
                "(txn_details, txn_date long not null default 0)");

        TableUtils.createTable(connectionSource, Contact.class);
        TableUtils.createTable(connectionSource, Email.class);
        TableUtils.createTable(connectionSource, Phone.class);
        TableUtils.createTable(connectionSource, ContactPhone.class);
        TableUtils.createTable(connectionSource, ContactEmail.class);

        TableUtils.createTable(connectionSource, SplitGroup.class);
        TableUtils.createTable(connectionSource, SplitGroupMember.class);
        TableUtils.createTable(connectionSource, SplitTransaction.class);
        TableUtils.createTable(connectionSource, SplitTransactionData.class);

        TableUtils.createTable(connectionSource, SettlementData.class);
        TableUtils.createTable(connectionSource, SettlementTransaction.class);

        TableUtils.createTable(connectionSource, AutoLinkBank.class);

        // contact_search holds contact fields for full-text lookup. Its deleted column defaults to
        // the string '0'; the upgrade path creates it with the same definition.
        dao.executeRaw("CREATE VIRTUAL TABLE contact_search USING fts3" +
                "(phone_number, name, " +
                "aliases, profile_pic_uri, " +
                "profile_pic_uri_alternates, " +
                "email_ids," +
                "split_group_id, deleted default '0')");

        // These wallet, property, coupon and referral tables, and AutoLinkBank above, are the ones
        // doUpgradeFromV15 creates for existing databases.
        TableUtils.createTable(connectionSource, WalletType.class);
        TableUtils.createTable(connectionSource, UserWallet.class);
        TableUtils.createTable(connectionSource, UserWalletTxn.class);
        TableUtils.createTable(connectionSource, AppProperty.class);
        TableUtils.createTable(connectionSource, Coupons.class);
        TableUtils.createTable(connectionSource, ReferralCampaign.class);
        TableUtils.createTable(connectionSource, UserReferrer.class);
    }

    /**
     * Passing true as ignoreErrors lets each entity drop tolerate a missing table. The two raw
     * DROP TABLE statements carry no IF EXISTS, so an absent virtual table throws, ends the
     * method, and leaves every later table in place.
     */
    protected void dropTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, UserTransaction.class, true);
        TableUtils.dropTable(connectionSource, Merchant.class, true);
        TableUtils.dropTable(connectionSource, MerchantIdentifier.class, true);
        TableUtils.dropTable(connectionSource, MsgTemplate.class, true);
        TableUtils.dropTable(connectionSource, UserAccount.class, true);
        TableUtils.dropTable(connectionSource, UserLocation.class, true);
        TableUtils.dropTable(connectionSource, Category.class, true);
        TableUtils.dropTable(connectionSource, UserRecurringExpense.class, true);
        TableUtils.dropTable(connectionSource, UserAlert.class, true);
        TableUtils.dropTable(connectionSource, Biller.class, true);
        TableUtils.dropTable(connectionSource, User.class, true);
        TableUtils.dropTable(connectionSource, UserFeedback.class, true);
        TableUtils.dropTable(connectionSource, Bank.class, true);
        TableUtils.dropTable(connectionSource, BankSmsTemplate.class, true);
        TableUtils.dropTable(connectionSource, MerchantCategory.class, true);
        TableUtils.dropTable(connectionSource, UserNotification.class, true);
        TableUtils.dropTable(connectionSource, UserCard.class, true);
        TableUtils.dropTable(connectionSource, PkgInfo.class, true);
        TableUtils.dropTable(connectionSource, CloudFile.class, true);
        TableUtils.dropTable(connectionSource, UserBill.class, true);
        TableUtils.dropTable(connectionSource, UserBiller.class, true);
        TableUtils.dropTable(connectionSource, BillerType.class, true);
        TableUtils.dropTable(connectionSource, PaymentTemplate.class, true);
        TableUtils.dropTable(connectionSource, BillPaymentTransactionLog.class, true);

        // This DAO is fetched only to execute raw SQL and is reused for the contact_search drop.
        Dao dao = getDao(UserTransaction.class);
        dao.executeRaw("DROP TABLE txn_search");

        TableUtils.dropTable(connectionSource, Contact.class, true);
        TableUtils.dropTable(connectionSource, Email.class, true);
        TableUtils.dropTable(connectionSource, Phone.class, true);
        TableUtils.dropTable(connectionSource, ContactPhone.class, true);
        TableUtils.dropTable(connectionSource, ContactEmail.class, true);

        TableUtils.dropTable(connectionSource, SplitGroup.class, true);
        TableUtils.dropTable(connectionSource, SplitGroupMember.class, true);
        TableUtils.dropTable(connectionSource, SplitTransaction.class, true);
        TableUtils.dropTable(connectionSource, SplitTransactionData.class, true);

        TableUtils.dropTable(connectionSource, SettlementData.class, true);
        TableUtils.dropTable(connectionSource, SettlementTransaction.class, true);

        TableUtils.dropTable(connectionSource, AutoLinkBank.class, true);

        dao.executeRaw("DROP TABLE contact_search");

        TableUtils.dropTable(connectionSource, WalletType.class, true);
        TableUtils.dropTable(connectionSource, UserWallet.class, true);
        TableUtils.dropTable(connectionSource, UserWalletTxn.class, true);
        TableUtils.dropTable(connectionSource, AppProperty.class, true);
        TableUtils.dropTable(connectionSource, Coupons.class, true);
        TableUtils.dropTable(connectionSource, ReferralCampaign.class, true);
        TableUtils.dropTable(connectionSource, UserReferrer.class, true);
    }

    /**
     * Dropping and creating share one try block, so any failure while dropping skips createTables
     * entirely. Errors are only logged, and the caller gets no signal that the schema may now be
     * partly missing.
     */
    public void recreateDatabase() {
        try {
            dropTables(connectionSource);
            createTables(connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not recreate the database", e);
        }
    }

    /**
     * Deletes every row of each ORMLite entity table but keeps the schema. txn_search and
     * contact_search are not in this list and keep their rows. The first failing clear stops the
     * rest, and the exception is only logged.
     */
    public void clearDatabase() {
        try {
            TableUtils.clearTable(connectionSource, UserTransaction.class);
            TableUtils.clearTable(connectionSource, Merchant.class);
            TableUtils.clearTable(connectionSource, MerchantIdentifier.class);
            TableUtils.clearTable(connectionSource, MsgTemplate.class);
            TableUtils.clearTable(connectionSource, UserAccount.class);
            TableUtils.clearTable(connectionSource, UserLocation.class);
            TableUtils.clearTable(connectionSource, Category.class);
            TableUtils.clearTable(connectionSource, UserRecurringExpense.class);
            TableUtils.clearTable(connectionSource, UserAlert.class);
            TableUtils.clearTable(connectionSource, Biller.class);
            TableUtils.clearTable(connectionSource, User.class);
            TableUtils.clearTable(connectionSource, UserFeedback.class);
            TableUtils.clearTable(connectionSource, Bank.class);
            TableUtils.clearTable(connectionSource, BankSmsTemplate.class);
            TableUtils.clearTable(connectionSource, MerchantCategory.class);
            TableUtils.clearTable(connectionSource, UserNotification.class);
            TableUtils.clearTable(connectionSource, UserCard.class);
            TableUtils.clearTable(connectionSource, PkgInfo.class);
            TableUtils.clearTable(connectionSource, CloudFile.class);
            TableUtils.clearTable(connectionSource, UserBill.class);
            TableUtils.clearTable(connectionSource, UserBiller.class);
            TableUtils.clearTable(connectionSource, BillerType.class);
            TableUtils.clearTable(connectionSource, PaymentTemplate.class);
            TableUtils.clearTable(connectionSource, BillPaymentTransactionLog.class);
            TableUtils.clearTable(connectionSource, Contact.class);
            TableUtils.clearTable(connectionSource, Phone.class);
            TableUtils.clearTable(connectionSource, Email.class);
            TableUtils.clearTable(connectionSource, ContactPhone.class);
            TableUtils.clearTable(connectionSource, ContactEmail.class);
            TableUtils.clearTable(connectionSource, SplitGroup.class);
            TableUtils.clearTable(connectionSource, SplitGroupMember.class);
            TableUtils.clearTable(connectionSource, SplitTransaction.class);
            TableUtils.clearTable(connectionSource, SplitTransactionData.class);
            TableUtils.clearTable(connectionSource, SettlementData.class);
            TableUtils.clearTable(connectionSource, SettlementTransaction.class);

            TableUtils.clearTable(connectionSource, WalletType.class);
            TableUtils.clearTable(connectionSource, UserWallet.class);
            TableUtils.clearTable(connectionSource, UserWalletTxn.class);
            TableUtils.clearTable(connectionSource, AppProperty.class);
            TableUtils.clearTable(connectionSource, Coupons.class);
            TableUtils.clearTable(connectionSource, ReferralCampaign.class);
            TableUtils.clearTable(connectionSource, UserReferrer.class);
            TableUtils.clearTable(connectionSource, AutoLinkBank.class);
        } catch (SQLException e) {
            Log.e(TAG, "Could not clear the database", e);
        }
    }

    /**
     * Brings any database older than version 13 to the version-13 layout. Every change is guarded:
     * addColumn checks for the column first, tables use createTableIfNotExists, and indexes and
     * virtual tables use IF NOT EXISTS. A rerun after a partial failure therefore skips whatever
     * already exists. Tables created here take their columns from the current entity classes, so
     * later addColumn calls on those tables do nothing when the entity already declares the
     * column.
     */
    private void doUpgradeFromV12(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        // The DAO is only a statement runner; each ALTER TABLE names its target table directly,
        // whatever the DAO's entity is.
        Dao userDao = getDao(User.class);

        // This call issues "ALTER TABLE user_transaction ADD COLUMN realtime boolean not null
        // default 0;", so existing rows read 0. A null default, as on the next line, adds a
        // nullable column with no default.
        addColumn(db, userDao, "user_transaction", "realtime", "boolean", "0");
        addColumn(db, userDao, "user_transaction", "original_address", "varchar(16)", null);
        // bank must exist before the bank columns further down are altered, so it is created here
        // first.
        TableUtils.createTableIfNotExists(connectionSource, Bank.class);

        addColumn(db, userDao, "msg_template", "splittable", "boolean", "0");
        addColumn(db, userDao, "msg_template", "split_pattern", "varchar(255)", null);
        addColumn(db, userDao, "msg_template", "deprecated", "boolean", "0");
        addColumn(db, userDao, "msg_template", "popularity_weight", "int", "0");
        addColumn(db, userDao, "msg_template", "amount_negative", "boolean", "0");
        addColumn(db, userDao, "msg_template", "pos_split_account_id", "int", "-1");
        addColumn(db, userDao, "msg_template", "pos_split_balance", "int", "-1");
        addColumn(db, userDao, "msg_template", "balance_negative", "boolean", "0");
        addColumn(db, userDao, "msg_template", "min_app_version", "int", "0");

        addColumn(db, userDao, "user_account", "full_account_id", "varchar(32)", null);
        addColumn(db, userDao, "user_account", "nickname", "varchar(32)", null);
        addColumn(db, userDao, "user_account", "bank_id", "varchar(32)", null);
        addColumn(db, userDao, "user_account", "current_available", "double", "0");
        addColumn(db, userDao, "user_account", "current_total_limit", "double", "0");
        addColumn(db, userDao, "user_account", "dependent", "boolean", "0");
        addColumn(db, userDao, "user_account", "hide", "boolean", "0");
        addColumn(db, userDao, "user_account", "date_balance_check_sent", "date", null);
        addColumn(db, userDao, "user_account", "balance_check_count", "int", "0");
        addColumn(db, userDao, "user_account", "consecutive_bcf_count", "int", "0");

        addColumn(db, userDao, "user_alert", "debit_txn_list", "varchar(64)", null);
        addColumn(db, userDao, "user_transaction", "bill_payment_id", "int", "-1");

        TableUtils.createTableIfNotExists(connectionSource, BankSmsTemplate.class);
        addColumn(db, userDao, "msg_template", "date_reprocess_set", "date", null);
        addColumn(db, userDao, "msg_template", "date_last_reprocessed", "date", null);

        addColumn(db, userDao, "user_transaction", "user_created", "boolean", "0");

        TableUtils.createTableIfNotExists(connectionSource, MerchantCategory.class);

        addColumn(db, userDao, "msg_template", "alt_date_format", "varchar(255)", null);

        addColumn(db, userDao, "user_account", "last_reported_balance", "double", "0");
        addColumn(db, userDao, "user_account", "date_last_reported", "date", null);

        TableUtils.createTableIfNotExists(connectionSource, UserNotification.class);
        TableUtils.createTableIfNotExists(connectionSource, UserCard.class);

        TableUtils.createTableIfNotExists(connectionSource, PkgInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, CloudFile.class);

        addColumn(db, userDao, "user_account", "user_created", "boolean", "0");
        addColumn(db, userDao, "user_account", "hide_account_txns", "boolean", "0");

        // Text defaults carry their own SQL quotes because addColumn pastes defaultVal into the
        // statement verbatim. Without the quotes, personal would be read as a column name.
        addColumn(db, userDao, "user_account", "system_label", "varchar(32)", "'personal'");
        addColumn(db, userDao, "user_transaction", "system_label", "varchar(32)", "'personal'");

        addColumn(db, userDao, "bank", "bank_code", "varchar(20)", null);

        addColumn(db, userDao, "category", "user_order_priority_weight", "int", "0");
        addColumn(db, userDao, "category", "bucket_name", "varchar(255)", "'default'");

        addColumn(db, userDao, "user_transaction", "user_label", "varchar(255)", "''");

        addColumn(db, userDao, "user_transaction", "reimbursable", "boolean", "0");

        addColumn(db, userDao, "user_transaction", "payable", "boolean", "0");

        addColumn(db, userDao, "category", "text_image", "boolean", "0");

        // The bill tables are created before user_biller, user_bill and the other bill columns are
        // altered later in this step.
        TableUtils.createTableIfNotExists(connectionSource, UserBill.class);
        TableUtils.createTableIfNotExists(connectionSource, UserBiller.class);
        TableUtils.createTableIfNotExists(connectionSource, BillerType.class);
        TableUtils.createTableIfNotExists(connectionSource, PaymentTemplate.class);
        TableUtils.createTableIfNotExists(connectionSource, BillPaymentTransactionLog.class);

        addColumn(db, userDao, "biller", "billTypeIds", "varchar(255)", "''");

        // Unlike addColumn, a failure in this raw index statement is not caught here. It
        // propagates to onUpgrade, which aborts the upgrade.
        userDao.executeRaw("CREATE INDEX IF NOT EXISTS ut_date_modified_idx ON user_transaction (date_modified)");

        addColumn(db, userDao, "bank", "balance_enquiry_number", "varchar(255)", null);

        // auto_gen_bill defaults to 1, so existing user_biller rows start with it set, unlike the
        // other booleans here.
        addColumn(db, userDao, "user_biller", "auto_gen_bill", "boolean", "1");

        addColumn(db, userDao, "user_card", "card_mode", "int", "0");

        addColumn(db, userDao, "user_bill", "hide_notification", "boolean", "0");

        addColumn(db, userDao, "user_account", "account_inactive", "boolean", "0");
        addColumn(db, userDao, "user_account", "user_delinked_dc", "boolean", "0");

        addColumn(db, userDao, "bank", "deprecated", "boolean", "0");
        addColumn(db, userDao, "bank", "min_version_number", "int", "40");
        addColumn(db, userDao, "bank", "cc_bal_enquiry_number", "varchar(15)", null);

        // Same definition as in createTables, made conditional so that databases which already
        // have the table pass through.
        userDao.executeRaw("CREATE VIRTUAL TABLE IF NOT EXISTS txn_search USING fts3" +
                "(txn_details, txn_date long not null default 0)");

        // The contact and split tables must exist before the unique index and contact_search
        // below, and before doUpgradeFromV15 alters them.
        TableUtils.createTableIfNotExists(connectionSource, Contact.class);
        TableUtils.createTableIfNotExists(connectionSource, Email.class);
        TableUtils.createTableIfNotExists(connectionSource, Phone.class);
        TableUtils.createTableIfNotExists(connectionSource, ContactPhone.class);
        TableUtils.createTableIfNotExists(connectionSource, ContactEmail.class);

        TableUtils.createTableIfNotExists(connectionSource, SplitGroup.class);
        TableUtils.createTableIfNotExists(connectionSource, SplitGroupMember.class);
        TableUtils.createTableIfNotExists(connectionSource, SplitTransaction.class);
        TableUtils.createTableIfNotExists(connectionSource, SplitTransactionData.class);

        TableUtils.createTableIfNotExists(connectionSource, SettlementData.class);
        TableUtils.createTableIfNotExists(connectionSource, SettlementTransaction.class);

        // Unique index over (split_group_id, phone_number). If existing rows already repeat a
        // pair, creation fails; since this is not wrapped by addColumn, the whole upgrade aborts.
        userDao.executeRaw("CREATE UNIQUE INDEX IF NOT EXISTS sgm_sgi_pn_uk ON split_group_member (split_group_id, phone_number)");

        addColumn(db, userDao, "user_bill", "snapshot_path", "varchar(256)", null);

        addColumn(db, userDao, "user_transaction", "attach_bill_path", "varchar(256)", null);
        addColumn(db, userDao, "user_transaction", "split_transaction_data_id", "varchar(256)", null);

        addColumn(db, userDao, "user_transaction", "reimbursed", "boolean", "0");
        addColumn(db, userDao, "user", "mobile_verified", "boolean", "0");

        userDao.executeRaw("CREATE VIRTUAL TABLE IF NOT EXISTS contact_search USING fts3" +
                "(phone_number, name, " +
                "aliases, profile_pic_uri, " +
                "profile_pic_uri_alternates, " +
                "email_ids," +
                "split_group_id, deleted default '0')");
    }

    /**
     * Adds the verification columns to user. It runs when the stored version is 13, or by
     * fall-through after the V12 step.
     */
    private void doUpgradeFromV13(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        Dao userDao = getDao(User.class);

        addColumn(db, userDao, "user", "verification_code", "varchar(6)", null);
        addColumn(db, userDao, "user", "verification_pending", "boolean", "0");
        // Declared types such as boolean, date and long are not SQLite type keywords. Under
        // SQLite's affinity rules they get NUMERIC affinity, so values like 0 and 1 are stored as
        // integers.
        addColumn(db, userDao, "user", "verification_code_time", "long", "0");
    }

    /**
     * The only change is a nullable deleted_by column on split_transaction_data, a table the V12
     * step creates.
     */
    private void doUpgradeFromV14(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        Dao userDao = getDao(User.class);

        addColumn(db, userDao, "split_transaction_data", "deleted_by", "varchar(13)", null);
    }

    /**
     * Relies on the V12 step having created the contact and split tables it alters. It also
     * creates the wallet, property, coupon and referral tables that the V16 and V17 steps go on to
     * extend.
     */
    private void doUpgradeFromV15(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        Dao userDao = getDao(User.class);

        addColumn(db, userDao, "user_account", "mobile_verified", "boolean", "0");
        addColumn(db, userDao, "user_account", "deleted", "boolean", "0");

        addColumn(db, userDao, "contact", "send_loan_notification", "boolean", "0");

        addColumn(db, userDao, "split_group", "group_profile_pic_present", "boolean", "0");
        addColumn(db, userDao, "split_group", "last_reminder_date", "long", "0");
        addColumn(db, userDao, "split_group", "pending_amount", "double", "0");
        addColumn(db, userDao, "split_group", "dont_sync", "boolean", "0");
        addColumn(db, userDao, "split_group_member", "dont_sync", "boolean", "0");
        addColumn(db, userDao, "split_transaction", "dont_sync", "boolean", "0");
        addColumn(db, userDao, "split_transaction_data", "dont_sync", "boolean", "0");

        addColumn(db, userDao, "split_transaction_data", "attach_bill_path", "varchar(255)", null);

        TableUtils.createTableIfNotExists(connectionSource, WalletType.class);
        TableUtils.createTableIfNotExists(connectionSource, UserWallet.class);
        TableUtils.createTableIfNotExists(connectionSource, UserWalletTxn.class);
        TableUtils.createTableIfNotExists(connectionSource, AppProperty.class);
        TableUtils.createTableIfNotExists(connectionSource, Coupons.class);
        TableUtils.createTableIfNotExists(connectionSource, ReferralCampaign.class);
        TableUtils.createTableIfNotExists(connectionSource, UserReferrer.class);

        // A null default leaves crdr_txn nullable, so existing user rows read NULL rather than 0.
        addColumn(db, userDao, "user", "crdr_txn", "int", null);

        addColumn(db, userDao, "user", "referred_by_code", "varchar(20)", null);
        addColumn(db, userDao, "user", "referral_code", "varchar(20)", null);
        addColumn(db, userDao, "user", "referral_enabled", "boolean", "0");
        addColumn(db, userDao, "user", "referral_enabled_date", "date", null);

        addColumn(db, userDao, "bank", "cc_primary_sms_contact", "varchar(40)", null);
        addColumn(db, userDao, "bank", "cc_primary_sms_contact_short", "varchar(20)", null);

        addColumn(db, userDao, "user_transaction", "auto_linked_user_account", "boolean", "0");

        addColumn(db, userDao, "user", "address_line", "varchar(255)", null);
        addColumn(db, userDao, "user", "city", "varchar(50)", null);
        addColumn(db, userDao, "user", "province", "varchar(100)", null);
        addColumn(db, userDao, "user", "country", "varchar(100)", null);
        addColumn(db, userDao, "user", "postal_code", "varchar(15)", null);
        TableUtils.createTableIfNotExists(connectionSource, AutoLinkBank.class);
    }

    /**
     * Adds two nullable image URL columns to referral_campaign, which the V15 step creates.
     */
    private void doUpgradeFromV16(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        Dao userDao = getDao(User.class);

        addColumn(db, userDao, "referral_campaign", "notification_image_url", "varchar(255)", null);
        addColumn(db, userDao, "referral_campaign", "notification_bg_image_url", "varchar(255)", null);
    }

    /**
     * The amount columns default to 0 and are NOT NULL, so existing campaigns get 0. The message
     * columns pass a null default and stay nullable.
     */
    private void doUpgradeFromV17(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        Dao userDao = getDao(User.class);

        addColumn(db, userDao, "referral_campaign", "notification_header", "varchar(64)", null);
        addColumn(db, userDao, "referral_campaign", "notification_sub_text", "varchar(255)", null);
        addColumn(db, userDao, "referral_campaign", "max_referral_count", "int", "0");
        addColumn(db, userDao, "referral_campaign", "referrer_benefit_amount", "int", "0");
        addColumn(db, userDao, "referral_campaign", "referee_benefit_amount", "int", "0");
        addColumn(db, userDao, "referral_campaign", "validity_message", "varchar(255)", null);
        addColumn(db, userDao, "referral_campaign", "share_message", "varchar(1024)", null);
        addColumn(db, userDao, "referral_campaign", "email_subject", "varchar(255)", null);
        addColumn(db, userDao, "referral_campaign", "email_message", "varchar(1024)", null);
        addColumn(db, userDao, "referral_campaign", "twitter_message", "varchar(255)", null);
        addColumn(db, userDao, "referral_campaign", "redeem_message", "varchar(255)", null);
        addColumn(db, userDao, "referral_campaign", "summary_message", "varchar(255)", null);
        addColumn(db, userDao, "user_referrer", "campaign_identifier", "varchar(32)", null);

        addColumn(db, userDao, "coupons", "hide_expiry_date", "boolean", "0");
    }

    private void doUpgradeFromV18(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {
        Dao userDao = getDao(User.class);

        // usage_count has to be added before the index below, which includes it.
        addColumn(db, userDao, "msg_template", "usage_count", "int", "0");
        addColumn(db, userDao, "user_transaction", "marked_as_delete", "boolean", "0");

        // Composite index on (address, usage_count, processing_weight). No step in this class adds
        // address or processing_weight, so they must already be columns of msg_template.
        userDao.executeRaw("CREATE INDEX IF NOT EXISTS mt_address_usage_weight_idx ON msg_template (address, usage_count, processing_weight)");
    }

    /**
     * The switch starts at the case matching the stored version and, with no break, falls through
     * every later step. For example, oldVersion 15 runs V15, V16, V17 and V18, while oldVersion 7
     * runs all six steps. A stored version of 19 or higher, or 0, matches only default and nothing
     * changes. newVersion is never read; the chain always ends with the V18 step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.e(TAG, "old version: " + oldVersion);
        // Each step falls through to the next; a failing step stops the chain.
        switch (oldVersion) {
            // Versions 1 through 11 have no steps of their own and share the V12 step.
            case 1: case 2: case 3: case 4: case 5: case 6: case 7:
            case 8: case 9: case 10: case 11:
            case 12:
                try {
                    doUpgradeFromV12(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    // Only SQLExceptions that reach this catch stop the chain. The throw rolls the
                    // upgrade back, so the database keeps its old version and the next open runs
                    // the steps again. addColumn logs and swallows its own failures, so a column
                    // that could not be added does not stop the later steps.
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            // Each remaining case repeats the same wrap: log, then rethrow as Android's unchecked
            // SQLException. onUpgrade declares no throws, so the checked java.sql exception cannot
            // leave it directly.
            case 13:
                try {
                    doUpgradeFromV13(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            case 14:
                try {
                    doUpgradeFromV14(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            case 15:
                try {
                    doUpgradeFromV15(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            case 16:
                try {
                    doUpgradeFromV16(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            case 17:
                try {
                    doUpgradeFromV17(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            case 18:
                try {
                    doUpgradeFromV18(db, connectionSource);
                } catch (SQLException e) {
                    Log.e(TAG, "Could not upgrade the database", e);
                    throw new android.database.SQLException("Could not upgrade the database", e);
                }
            // Also reached by fall-through after the V18 step; the break ends the switch.
            default:
                break;
        }
    }

    /**
     * Runs when the database file is first created, so createTables can use plain createTable. A
     * failure is logged and swallowed, so the caller opening the database sees no exception.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            createTables(connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "Could not create the database", e);
        }
    }

    // PRAGMA table_info returns one row per column; the column's name is in the "name" field
    public boolean ifNotExists(SQLiteDatabase db, String table, String column)
    {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        int nameColumnIndex = cursor.getColumnIndex("name");
        boolean found = false;
        while (cursor.moveToNext()) {
            // Matching ignores case, as SQLite does for column names, so a column declared as
            // Realtime counts as present when realtime is checked.
            if (column.equalsIgnoreCase(cursor.getString(nameColumnIndex))) {
                found = true;
                break;
            }
        }
        // The cursor is closed on every call; addColumn calls this once per column during each
        // upgrade step.
        cursor.close();
        return !found;
    }

    /**
     * ALTER failures are logged without the exception and swallowed, so one failed column does not
     * stop the upgrade step; that column is simply absent afterwards.
     */
    private void addColumn(SQLiteDatabase db, Dao userDao,
                           String table, String column, String type, String defaultVal) {
        try {
            if (ifNotExists(db, table, column)) {
                StringBuilder sql = new StringBuilder();
                sql.append("ALTER TABLE ").append(table).append(" ADD COLUMN ").append(column).append(" ").append(type);
                if(defaultVal != null)
                    sql.append(" not null default ").append(defaultVal).append(";");
                userDao.executeRaw(sql.toString());
            }
        } catch (SQLException e) {
            Log.e(TAG, "error adding column: " + table + " - " + column);
        }
    }

    /**
     * Runs any SQL string against the writable database and returns two cursors. Slot 0 holds the
     * result rows, or null when the query yields none or fails. Slot 1 is a one-column cursor
     * whose row reads Success or the exception message. The caller receives both cursors open and
     * is responsible for closing them.
     */
    public ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        String[] columns = new String[] { "mesage" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots are filled with null first so that the later set(0, …) and set(1, …) calls
        // work; set on an empty ArrayList would throw.
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);


            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            // Success is recorded before getCount, which is where SQLite actually steps the query.
            // An error raised there adds its message as a second row after Success.
            alc.set(1,Cursor2);
            // A non-empty result is returned positioned on its first row and left open for the
            // caller.
            if (null != c && c.getCount() > 0) {

                alc.set(0,c);
                c.moveToFirst();

                return alc ;
            }
            // An empty result is closed here, so slot 0 stays null even though the query ran.
            if (null != c) c.close();
            return alc;
        } catch(Exception ex){

            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            // The message is concatenated onto an empty string, so a null message becomes the text
            // null rather than a null cell.
            alc.set(1,Cursor2);
            return alc;
        }


    }

    /**
     * Query db and get all tableNames and their fieldNames into a HashMap
     * @return the HashMap
     */
    public HashMap<String, String[]> getDbTableDetails(){
        // Built in two passes: first each table name is put with a null placeholder, then each
        // placeholder is replaced with that table's column names.
        HashMap<String, String[]> tableColMap = new CaseInsensitiveMap<String[]>();
        Cursor c=null;
        SQLiteDatabase db=getReadableDatabase();
        // type='table' leaves out indexes, views and triggers. It still includes system tables
        // such as android_metadata and sqlite_sequence when present, plus the FTS3 virtual tables
        // and their shadow tables.
        String selectTables = "SELECT name FROM sqlite_master WHERE type='table'";
        c = db.rawQuery(selectTables, null);
        // Calling moveToFirst and then checking isAfterLast also copes with an empty result, where
        // isAfterLast is true at once.
        c.moveToFirst();
        while(!c.isAfterLast())
        {

            tableColMap.put(c.getString(0), null);
            c.moveToNext();
        }
        c.close();

        final Set<String> tables = tableColMap.keySet();
        for (String table : tables) {
            // WHERE 0 matches no rows, yet the cursor still reports the table's column names, so
            // the schema is read without fetching any data.
            String selectTable = "SELECT * FROM "+table+" WHERE 0";
            // A fresh cursor is opened per table and closed as soon as the names are taken.
            c=getReadableDatabase().rawQuery(selectTable, null);
            tableColMap.put(table,c.getColumnNames());
            c.close();
        }

        return tableColMap;
    }

    /**
     * Standard method to output SQLite DB to logger messages.
     */
    public void dumpTables()
    {
        // Each table becomes one error-level log line: its name, then Arrays.toString of its
        // columns. For example, a table t with columns a and b logs as "t [a, b]".
        HashMap<String, String[]> tbNames = getDbTableDetails();
        final Set<String> tables = tbNames.keySet();
        for (String table : tables) {
            String tableName = table;
            Log.e(TAG, tableName + " " + Arrays.toString(tbNames.get(tableName)));
        }
    }
}
