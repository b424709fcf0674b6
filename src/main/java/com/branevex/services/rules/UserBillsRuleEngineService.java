/*
 * Turns message-derived user transactions into bill records, links payment transactions to those
 * bills, and then reconciles debit cards with bank accounts. onHandleIntent runs only when the
 * stored app version matches the running one. It syncs phone contacts, loads the DAOs and can
 * purge bill data. It then rebuilds in-memory indexes of user billers, open bills, already linked
 * transaction ids and accounts. processTxnList streams transactions from getAllTxns, filtered by a
 * stored watermark, and sends statements to processBill, which creates or updates UserBiller and
 * UserBill rows, and sends payment-like transactions to processPayment or processCCBillPayment,
 * which close bills via updateBillPaymentTransaction. Both paths update the shared indexes in
 * place, so a payment later in the same pass can match a bill created earlier in it; afterwards
 * linkAccounts and adjustAccount set account parents and totals, and a sync is always requested at
 * the end.
 */
package com.branevex.services.rules;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.CategoryIdMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Phone;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.listeners.ContactProgressListener;
import com.branevex.services.BaseIntentService;
import com.branevex.services.IndexingService;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Parse User Transactions and figure out if this transaction is part of a Bill Payment process.
 * If so, mark these transactions and set them as on/off bill transactions.
 */
public class UserBillsRuleEngineService extends BaseIntentService
{
    private static final String TAG = "UBREngineService";
    /**
     * Twenty days in milliseconds: 20 × 86,400,000 = 1,728,000,000, which still fits in an int, so
     * the int product is exact before it is widened to long. Payment matching accepts a due date
     * strictly less than this far on either side of the transaction date.
     */
    private static final long DAYS_20 = 20*24*60*60*1000;
    /**
     * The DAO fields are null until onHandleIntent assigns them from the current connection; every
     * processing method below dereferences them, so none of those methods may run before that
     * assignment.
     */
    private UserBillerDao uBillerDao;
    private UserBillDao uBillDao;
    private UserTransactionDao utDao;
    private UserAccountDao uaDao;
    private UserNotificationDao unDao;
    private UserDao userDao;
    /**
     * Holds only open bills (status 1), keyed by user biller id. It is filled in onHandleIntent
     * and appended to by createUserBill, so a payment later in the same pass can match a bill
     * created from an earlier statement.
     */
    private SparseArray<List<UserBill>> billsMap;
    /**
     * Ids of transactions already tied to a loaded bill as its on, off or debit transaction,
     * whatever the bill's status; processTxnList skips these so they are not turned into bills or
     * payments a second time.
     */
    private ArrayList<Integer> billTxnList;
    /**
     * Maps a biller id to an inner map, filled with putIgnoreCase, from the biller account id and
     * the alternate account id to the user biller; processBill and processPayment use it to find a
     * user biller from a message's vendor and account.
     */
    private Map<String, CaseInsensitiveMap<UserBiller>> billerIdToUserBillerMap = new CaseInsensitiveMap<CaseInsensitiveMap<UserBiller>>();
    /**
     * The inverse index: an account id or alternate account id maps to an inner map from biller id
     * to user biller. processPayment uses it when a payment names an account but no known vendor,
     * and it acts only when exactly one biller shares that account.
     */
    private Map<String, CaseInsensitiveMap<UserBiller>> accountIdToUserBillerMap = new CaseInsensitiveMap<CaseInsensitiveMap<UserBiller>>();
    /**
     * Full result of the last account query; linkAccounts walks it to find child accounts and to
     * adjust balances.
     */
    private List<UserAccount> uaList;
    /**
     * Accounts by id; createUserBiller looks up a credit-card account here by the key it builds
     * from the bank code and the card digits.
     */
    private Map<String, UserAccount> uaIdMap = new HashMap<String, UserAccount>();
    /**
     * Accounts grouped by bank name; the map is constructed with the immutable
     * Collections.emptyList() as its argument. getMerchantAccountId and linkAccounts read it.
     */
    private HashMap<String, List<UserAccount>> uaMap = new CategoryIdMap<List<UserAccount>>(Collections.<UserAccount>emptyList());
    /**
     * Preference key for the largest transaction date-modified seen by processTxnList, in epoch
     * milliseconds; zero means the next read uses no filter date.
     */
    private static final String BILL_TXNS_PROCESSED_TILL_DATE = "bill_txns_processed_till_date";
    public UserBillsRuleEngineService() 
    {
        super("UserBillsRuleEngineService");
    }

    /**
     * Purges bill data before the indexes are rebuilt. The biller delete count is logged, and then
     * any user billers the query still returns decide the path. If some remain, their ids go to
     * deleteUserBills and the ids of the bills left over go to unlinkBillPayments. If none remain,
     * all bills are deleted and all payments unlinked. Exceptions are logged and not rethrown, so
     * processing continues on whatever data remains.
     */
    private void reloadBills() {
        try {
            Log.i(TAG, "Deleting user biller data: " + uBillerDao.deleteAllUserBillers());
            List<UserBiller> ubList = uBillerDao.queryForAll();
            List<Integer> rmList = new ArrayList<Integer>();
            for(UserBiller ub: ubList) {
                if (ub != null) {
                    rmList.add(ub.getId());
                }
            }
            if (rmList.size() > 0) {
                Log.i(TAG, "Deleting user bill data: " + uBillDao.deleteUserBills(rmList));
                List<UserBill> ubList2 = uBillDao.queryForAll();
                List<Integer> rmList2 = new ArrayList<Integer>();
                for(UserBill ub2: ubList2) {
                    if (ub2 != null) {
                        rmList2.add(ub2.getId());
                    }
                }
                Log.i(TAG, "unlinking bill payment ids from transaction: " + utDao.unlinkBillPayments(rmList2));
            } else {
                Log.i(TAG, "Deleting user bill data: " + uBillDao.deleteAllUserBills());
                Log.i(TAG, "unlinking bill payment ids from transaction: " + utDao.unlinkAllBillPayments());
            }
            // The duplicate-bill flags and timestamps are reset. Storing 0 as the processed-till
            // date makes the transaction query later in this same onHandleIntent call run with a
            // null filter date.
            Utils.putBoolean(this, "bills.duplicated", false);
            Utils.putBoolean(this, "bills.duplicated.hide", true);
            Utils.putLong(this, "bills.duplicated.lsts", 0L);
            Utils.putLong(this, BILL_TXNS_PROCESSED_TILL_DATE, 0L);
        } catch (Exception e) {
            Log.e(TAG, "error purging the bills data", e);
        }
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Processing runs only when a connection exists and the stored version preference equals
        // the running app version; the preference defaults to 3 when it is unset. Otherwise only
        // the finally block runs.
        try {
            ConnectionSource connection = getConnection();
            int appVersionNo = Utils.getAppVersion(this);
            int lastVersion = Utils.getInt(this, "moneyview.version", 3);
            if (connection != null && lastVersion == appVersionNo) {
                try { 
                    // Contacts are synced first with no progress listener unless the AppConfig
                    // flag says to skip them. That method logs its own exceptions, so a contact
                    // failure does not stop the bill pass.
                    if (!AppConfig.skipContactSync) {
                        fetchAndSaveContacts(this, connection, getContentResolver(), null);
                    }
                    uaDao = DaoFactory.getUserAccountDao(connection);
                    uBillDao = DaoFactory.getUserBillDao(connection);
                    uBillerDao = DaoFactory.getUserBillerDao(connection);
                    utDao = DaoFactory.getUserTransactionDao(connection);
                    unDao = DaoFactory.getUserNotificationDao(connection);
                    userDao = DaoFactory.getUserDao(connection);
                    // Bill data is purged only when the extras hold reload_bills set to true; a
                    // missing key or false leaves the data alone.
                    Bundle bundle = intent.getExtras();
                    if (null != bundle && bundle.containsKey("reload_bills")) {
                        boolean reload = bundle.getBoolean("reload_bills"); 
                        if (reload) {
                            reloadBills();
                        }
                    }
                    // Both biller indexes are cleared first so that entries left from an earlier
                    // call on this instance don't mix with the fresh query.
                    billerIdToUserBillerMap.clear();
                    accountIdToUserBillerMap.clear();
                    List<UserBiller> uBillers = uBillerDao.queryForAll();
                    for (UserBiller userBiller: uBillers) {
                        String billerId = userBiller.getBillerId();
                        // Each user biller is entered under its account id and its alternate
                        // account id when they are non-empty, so a message quoting either one
                        // finds it. Example: biller id B with account 12345 and alternate AB-99 is
                        // reachable as B→12345 and B→AB-99 here, and as 12345→B and AB-99→B in the
                        // inverse map. The inner map is created even when both ids are empty,
                        // which is why readers check its size.
                        CaseInsensitiveMap<UserBiller> userBillerMap = billerIdToUserBillerMap.get(billerId);
                        if (userBillerMap == null) {
                            userBillerMap = new CaseInsensitiveMap<UserBiller>();
                            billerIdToUserBillerMap.put(billerId, userBillerMap);
                        }
                        String billerAccountId = userBiller.getBillerAccountId();                    
                        if (StringUtils.isNotEmpty(billerAccountId)) {                        
                            userBillerMap.putIgnoreCase(billerAccountId, userBiller);
                        }
                        String billerAltAccountId = userBiller.getBillerAltAccountId();
                        if (StringUtils.isNotEmpty(billerAltAccountId)) {
                            userBillerMap.putIgnoreCase(billerAltAccountId, userBiller);
                        }
                        
                        if (StringUtils.isNotEmpty(billerAccountId)) {
                            CaseInsensitiveMap<UserBiller> accountMap = accountIdToUserBillerMap.get(billerAccountId);
                            if (accountMap == null) {
                                accountMap = new CaseInsensitiveMap<UserBiller>();
                                accountIdToUserBillerMap.put(billerAccountId, accountMap);
                            }
                            accountMap.putIgnoreCase(billerId, userBiller);
                        }

                        if (StringUtils.isNotEmpty(billerAltAccountId)) {
                            CaseInsensitiveMap<UserBiller> accountMap = accountIdToUserBillerMap.get(billerAltAccountId);
                            if (accountMap == null) {
                                accountMap = new CaseInsensitiveMap<UserBiller>();
                                accountIdToUserBillerMap.put(billerAltAccountId, accountMap);
                            }
                            accountMap.putIgnoreCase(billerId, userBiller);
                        }
                    }
                    // getBills is called with null dates and -1. Only bills with status 1 become
                    // match candidates, but the on, off and debit transaction ids of every
                    // returned bill go into billTxnList.
                    List<UserBill> bills = uBillDao.getBills(null, null, -1);
                    billTxnList = new ArrayList<Integer>();
                    billsMap = new SparseArray<List<UserBill>>();
                    for (UserBill bill: bills) {
                        if (1 == bill.getStatus()) {
                            int userBillerId = bill.getUserBillerId();
                            List<UserBill> billList = billsMap.get(userBillerId);
                            if (billList == null) {
                                billList = new ArrayList<UserBill>();
                                billsMap.put(userBillerId, billList);
                            }
                            billList.add(bill);
                        }
                        int onTxnId = bill.getOnTransactionId();
                        if (onTxnId > 0) {
                            billTxnList.add(onTxnId);
                        }
                        int offTxnId = bill.getOffTransactionId();
                        if (offTxnId > 0) {
                            billTxnList.add(offTxnId);
                        }
                        // The debit list is comma-separated. For example, "12,,x,40" adds 12 and
                        // 40, skips the empty piece, and logs a warning for x without stopping the
                        // loop.
                        String debitTxnList = bill.getDebitTxnList();
                        if (StringUtils.isNotEmpty(debitTxnList)) {
                            String[] debitTxnListArr = debitTxnList.split(",");
                            if (debitTxnListArr != null && debitTxnListArr.length > 0) {
                                for (String txnIdString: debitTxnListArr) {
                                    int txnId = 0;
                                    if (StringUtils.isNotEmpty(txnIdString)) {
                                        try {
                                            txnId = Integer.parseInt(txnIdString);
                                            if (txnId > 0) {
                                                billTxnList.add(txnId);
                                            }
                                        } catch (NumberFormatException e) {
                                            Log.w(TAG, "Exception parsing debit transaction list for bills: " + debitTxnList);
                                        }
                                    }
                                }
                            }
                        }                        
                    }
                    uaMap.clear();
                    uaIdMap.clear();
                    uaList = uaDao.queryForAll();
                    // Inside this loop the local uaList shadows the field, and the field keeps the
                    // whole query result for linkAccounts. A new ArrayList is put in whenever get
                    // yields null or an empty list, so an account is never added to an empty list
                    // that the map hands back.
                    for (UserAccount account: uaList) {
                        String bankName = account.getBankName();
                        List<UserAccount> uaList = uaMap.get(bankName);
                        if (uaList == null || uaList.isEmpty()) {
                            uaList = new ArrayList<UserAccount>();
                            uaMap.put(bankName, uaList);
                        }
                        uaList.add(account);
                        // Accounts keyed by id for the card-key lookup in createUserBiller; if two
                        // accounts share an id, the last one wins.
                        uaIdMap.put(account.getId(), account);
                    }
                    // Resumes from the stored watermark: a positive value becomes the filter date
                    // for getAllTxns, and zero leaves the filter null.
                    Long lastTxnProcessedDate = Utils.getLong(this, BILL_TXNS_PROCESSED_TILL_DATE, 0L);
                    Date txnFilterDate = null;
                    if (lastTxnProcessedDate > 0) {
                        txnFilterDate = new Date(lastTxnProcessedDate);
                    }
                    // The iterator holds a database cursor, so it is closed in finally even if
                    // processTxnList throws; the exception still propagates to the catch below.
                    CloseableIterator<UserTransaction> txnIterator = null; 
                    try {
                        txnIterator = utDao.getAllTxns(txnFilterDate);
                        processTxnList(txnIterator);
                    } finally {
                        if (txnIterator != null) {
                            txnIterator.closeQuietly();
                        }
                    }
                    // Account linking, the account-missing cards, the alerts broadcast and the
                    // indexing service start are only reached when transaction processing finished
                    // without an exception.
                    linkAccounts();
                    Utils.processDebitTxnsForUserInput(this, utDao, unDao);
                    sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
                    Intent iIndexingService = new Intent(this, IndexingService.class);
                    startService(iIndexingService);
                } catch (Exception e) {
                    Log.e(TAG, "error processing rules for bills", e);
                }
            }   
        } finally {
            // Runs even when the version check or processing failed. A first-run intent asks for a
            // full refresh and any other intent asks for a sync of new data only; onHandledIntent
            // is called last in both cases.
            if (intent.getBooleanExtra("firstRun", false)) {
                SyncUtils.TriggerRefresh(this);
            } else {
                SyncUtils.TriggerSyncNewDataOnly(this);
            }
            onHandledIntent(intent);
        }

    }

    /**
     * Routes each transaction by message type and subtype, in order. Transactions already linked
     * to a bill, with an empty message, or marked expense-pending are skipped. Statements and
     * notices go to processBill and payment-like transactions go to processPayment. Reminders,
     * initiations and rejections are ignored. A credit transaction that matched none of these goes
     * to the smart notification handler. The order matters: a credit with txn type cc-bill-payment
     * is handled as a payment, not as a plain credit.
     */
    private void processTxnList(CloseableIterator<UserTransaction> txnIterator) {
        long maxDate = 0l;
        int count = 0;
        while (txnIterator.hasNext()) {
            count++;
            UserTransaction txn = txnIterator.next();
            // The watermark is the largest date-modified among all transactions read, including
            // those skipped below, so skipped transactions also advance it.
            if (maxDate < txn.getDateModified().getTime()) {
                maxDate = txn.getDateModified().getTime();
            }
            if (billTxnList.contains(txn.getId())) {
                continue;
            }
            if (StringUtils.isEmpty(txn.getMsg())) {
                continue;
            }
            if ("expense-pending".equalsIgnoreCase(txn.getMsgSubType())) {
                continue;
            }
            // Statements, e-statements, new-bill notices and EMI notifications create or update
            // bills; the continue keeps them from also being tested as payments.
            if ("new-bill".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "cc-estatement".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "cc-statement".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "emi-notification".equalsIgnoreCase(txn.getMsgSubType())) {
                processBill(txn);
                continue;
            }
            // Any debit transaction except cash-spend is a payment candidate, as are payment
            // confirmations, card bill payments and EMI installments; processPayment decides
            // whether the transaction matches a bill.
            if ("bill-payment-confirmation".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "cc-bill-payment".equalsIgnoreCase(txn.getTxnType()) ||
                    ("debit-transaction".equalsIgnoreCase(txn.getMsgType()) &&
                    !"cash-spend".equalsIgnoreCase(txn.getTxnType()))||
                    "emi-installment".equalsIgnoreCase(txn.getTxnType())) {

                processPayment(txn);
                continue;
            }
            // Reminders and payment initiations or rejections are dropped without any
            // notification.
            if ("bill-reminder".equalsIgnoreCase(txn.getMsgSubType()) ||
                "bill-payment-initiation".equalsIgnoreCase(txn.getMsgSubType()) ||
                "bill-payment-rejection".equalsIgnoreCase(txn.getMsgSubType())) {
                continue;
            } 
            // Only credit transactions reach the notification handler here; any other leftover
            // type is ignored.
            if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                Utils.processTransactionForSmartNotification(this, unDao, txn);
            }
        }
        // An empty iterator leaves the stored watermark unchanged. If an exception escapes the
        // loop, this point is not reached and the watermark also keeps its old value.
        if (count > 0) {
            Utils.putLong(this, BILL_TXNS_PROCESSED_TILL_DATE, maxDate);
        }
    }

    /**
     * Handles a statement-like message. If the vendor is not a known biller, or the account is
     * empty or unknown, the message goes to the smart notification handler instead. A missing due
     * date drops the message. Otherwise, an existing user biller for the account has its matching
     * bill updated or gets a new bill. An account not yet known gets a new user biller and a new
     * bill. Exceptions are logged and end only this transaction.
     */
    private void processBill(UserTransaction txn) {
        try {
            String vendorName = txn.getVendor();
            Biller biller = null;
            if (vendorName != null) {
                biller = MasterDataCache.getInstance(this).getBillers().get(vendorName);
            }
            if (biller == null) {
                Utils.processBillForSmartNotification(this, unDao, txn);
                return;
            }
            String billerName = biller.getName();
            String accountNo = getMerchantAccountId(txn);
            if (StringUtils.isEmptyOrUnknown(accountNo)) {
                Utils.processBillForSmartNotification(this, unDao, txn);
                return;
            }
            Date dueDate = txn.getDueDate();
            // A statement without a due date is dropped with no notification.
            if (dueDate == null) {
                return;
            }
            CaseInsensitiveMap<UserBiller> userBillerMap = billerIdToUserBillerMap.get(biller.getId());
            User user = getCurrentUser();
            // The key is the shortened id from getMerchantAccountId, so the message matches only a
            // user biller stored under the same trimmed digits.
            if (userBillerMap != null && userBillerMap.size() > 0 && userBillerMap.containsKey(accountNo)) {
                UserBiller userBiller = userBillerMap.get(accountNo);
                // Example: with tolerance 3 and a due date on the 15th, bills due from the 12th to
                // the 18th are queried. The loop then re-checks each bill with the same window
                // around the bill's own due date, and only the first bill that passes is updated.
                int tolerance = userBiller.getDueDateTolerance();
                List<UserBill> bills = uBillDao.getBills(DateUtils.addDays(dueDate, -tolerance),
                        DateUtils.addDays(dueDate, tolerance), userBiller.getId());
                boolean billUpdated = false;
                if (bills != null && !bills.isEmpty()) {
                    for (UserBill bill: bills) {
                        // only a bill whose due date lies within the biller's tolerance is updated
                        if (!DateUtils.isOnOrAfter(dueDate, DateUtils.addDays(bill.getDueDate(), -tolerance))
                                || !DateUtils.isOnOrBefore(dueDate, DateUtils.addDays(bill.getDueDate(), tolerance))) {
                            continue;
                        }
                        // Amounts are overwritten only when the message carries a positive value,
                        // so a statement without a minimum keeps the bill's old minimum.
                        if (txn.getTotAmountDue() > 0) {
                            bill.setTotalAmount(txn.getTotAmountDue());
                            userBiller.setAmountDue(txn.getTotAmountDue());
                        }
                        if (txn.getMinAmountDue() > 0) {
                            bill.setMinAmount(txn.getMinAmountDue());
                        }
                        // Calendar.MONTH is zero-based. A weekly biller stores the day of week,
                        // where Calendar.SUNDAY is 1. Quarterly, bi-monthly and half-yearly
                        // billers store the month modulo the cycle length, so a November due date
                        // (month 10) gives 1, 0 and 4 respectively. Any other cycle stores the
                        // month and the day of month unchanged.
                        bill.setDueDate(DateUtils.startOfDay(dueDate));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dueDate);
                        int month = calendar.get(Calendar.MONTH);
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        String billCycle = userBiller.getBillCycle();
                        if (billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName())) {
                            userBiller.setDueMonth(month);
                            userBiller.setDueDay(dayOfWeek);
                        } else if (billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName())
                                || billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName())
                                || billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                            int cycleMonths = 3;
                            if (billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                                cycleMonths = 2;
                            } else if (billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                                cycleMonths = 6;
                            }
                            userBiller.setDueMonth(month % cycleMonths);
                            userBiller.setDueDay(day);
                        } else {
                            userBiller.setDueMonth(month);
                            userBiller.setDueDay(day);
                        }
                        // The bill and the biller are saved separately; if the biller update
                        // throws, the bill change is already written and the outer catch logs the
                        // error. If no bill in the window matched, a new bill is created below
                        // instead.
                        uBillDao.update(bill);
                        uBillerDao.update(userBiller);
                        billUpdated = true;
                        break;
                    }
                }
                if (!billUpdated) {
                    createUserBill(user, userBiller, txn);
                }
                return;
            }
            // No user biller under this biller has this account, so a new one is created; a null
            // result means creation failed and no bill is made.
            UserBiller userBiller = createUserBiller(user, biller, txn, billerName, accountNo);
            if (userBiller == null) {
                return;
            }
            createUserBill(user, userBiller, txn);
        } catch (Exception e) {
            Log.e(TAG, "error processing bill", e);
        }
    }

    /**
     * Creates an open bill (status 1) for the user biller from the message and returns it, or
     * returns null when the biller is null or saving fails. It also brings the biller's due day,
     * due month and amount due in line with the message. It then adds the bill to billsMap so that
     * payments later in the same pass can match it.
     */
    private UserBill createUserBill(User user, UserBiller userBiller, UserTransaction txn) {
        if (userBiller == null) {
            return null;
        }
        try {
            UserBill bill = new UserBill();
            bill.setUserBillerId(userBiller.getId());
            bill.setStatus(1);
            bill.setUserId(user.getId());
            bill.setBillName(userBiller.getBillerName());
            bill.setBillAccountId(userBiller.getBillerAccountId());
            // The bill date falls back to the transaction date when the message has none.
            if (txn.getBillDate() != null) {
                bill.setBillDate(txn.getBillDate());
            } else {
                bill.setBillDate(txn.getTxnDate());
            }
            boolean billerModified = false;
            // Without a due date in the message, the biller's next due date is used, then the bill
            // date plus 21 days, then the transaction date plus 21 days. The due date stays unset
            // if all of these are null.
            if (txn.getDueDate() == null) {
                Date nextDueDate = userBiller.getNextDueDate();
                if (nextDueDate != null) {
                    bill.setDueDate(DateUtils.startOfDay(nextDueDate));
                } else if (txn.getBillDate() != null) {
                    bill.setDueDate(DateUtils.startOfDay(DateUtils.addDays(txn.getBillDate(), 21)));
                } else if (txn.getTxnDate() != null) {
                    bill.setDueDate(DateUtils.startOfDay(DateUtils.addDays(txn.getTxnDate(), 21)));
                }
            } else {
                bill.setDueDate(DateUtils.startOfDay(txn.getDueDate()));
                try {
                    // The due day and month are derived as in processBill. A change in the day
                    // always marks the biller modified, while a change in the month counts only
                    // for quarterly, bi-monthly and half-yearly billers. For example, a monthly
                    // biller stored with due day 5 that gets a due date on the 7th is updated to
                    // day 7, and its month is stored along with it.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(txn.getDueDate());
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    String billCycle = userBiller.getBillCycle();
                    if (UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName().equals(billCycle)) {
                        day = dayOfWeek;
                    } else if (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(billCycle)) {
                        month %= 3;
                    } else if (UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(billCycle)) {
                        month %= 2;
                    } else if (UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName().equals(billCycle)) {
                        month %= 6;
                    }
                    // the due month only matters for billers with a cycle longer than a month
                    if (userBiller.getDueDay() != day || (userBiller.getDueMonth() != month
                            && (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(billCycle)
                            || UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(billCycle)
                            || UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName().equals(billCycle)))) {
                        billerModified = true;
                        userBiller.setDueDay(day);
                        userBiller.setDueMonth(month);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Failed to set UserBiller due date from bill data", e);
                }
            }
            // A positive total from the message wins and also updates the biller's amount due if
            // that differs. Otherwise the bill takes the biller's positive amount due, and with
            // neither the total is left unset. The minimum is copied even when it is zero.
            double totAmountDue = txn.getTotAmountDue();
            if (totAmountDue > 0) {
                bill.setTotalAmount(totAmountDue);
                if (userBiller.getAmountDue() != totAmountDue) {
                    userBiller.setAmountDue(totAmountDue);
                    billerModified = true;
                }
            } else if (userBiller.getAmountDue() > 0) {
                bill.setTotalAmount(userBiller.getAmountDue());
            }
            bill.setMinAmount(txn.getMinAmountDue());
            // The on-transaction id ties the bill to this message, so the next pass puts the
            // message into billTxnList and skips it.
            bill.setOnTransactionId(txn.getId());
            Date now = new Date();
            // The creation date is the transaction date rather than now; processPayment uses it as
            // the start of a bill's payment window.
            bill.setDateCreated(txn.getTxnDate());
            bill.setDateModified(now);
            uBillDao.create(bill);
            // The biller is saved only when its schedule or amount changed. The save has its own
            // try, so a failure there does not undo the bill already created.
            if (billerModified) {
                try {
                    userBiller.setDateModified(new Date());
                    uBillerDao.update(userBiller);
                } catch (Exception e) {
                    Log.w(TAG, "Failed to update UserBiller from bill data", e);
                }
            }
            List<UserBill> billList = billsMap.get(userBiller.getId());
            if (billList == null) {
                billList = new ArrayList<UserBill>();
                billsMap.put(userBiller.getId(), billList);
            }
            billList.add(bill);
            return bill;
        } catch (Exception e) {
            // Any other failure is logged and yields null, so processBill ends for this message
            // without a bill.
            e.printStackTrace();
            Log.e(TAG, "Failed to create user bill for " + userBiller.getBillerName() + ". Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Creates and saves a monthly user biller for a statement whose account has no biller yet. It
     * then adds the biller to both lookup maps so later messages in this pass find it. Returns
     * null for a null biller or when the biller cannot be saved.
     */
    private UserBiller createUserBiller(User user, Biller biller, UserTransaction txn, String billerName, String accountNo) {
        if (biller == null) {
            return null;
        }
        UserBiller userBiller = null;
        try {
            userBiller = new UserBiller();
            // The new biller is active, labelled personal, monthly, and set not to auto-generate
            // bills. Its account id holds the shortened account number and its account id 1 holds
            // the raw merchant account id from the message.
            userBiller.setActive(true);
            userBiller.setUserId(user.getId());
            userBiller.setBillerId(biller.getId());
            userBiller.setBillerName(billerName);
            userBiller.setSystemLabel("personal");
            userBiller.setBillerAccountId(accountNo);
            userBiller.setBillerAccountId1(txn.getMerchantAccountId());
            if ("credit-card".equalsIgnoreCase(txn.getAccountType())) {
                // card accounts are keyed as <bank code>-x<last 4 digits, padded with x>
                String lastDigits = accountNo;
                // Example: account 56 pads to xx56 and becomes xxx56, and account 98765 keeps 8765
                // and becomes x8765. With bank code abc the key is ABC-x8765.
                if (accountNo.length() > 4) {
                    lastDigits = accountNo.substring(accountNo.length() - 4);
                }
                while (lastDigits.length() < 4) {
                    lastDigits = "x" + lastDigits;
                }
                String maskedNo = "x" + lastDigits;
                Bank bank = MasterDataCache.getInstance(this).getBanks().get(txn.getBankName());
                String userAccountId;
                if (bank != null && StringUtils.isNotEmpty(bank.getBankCode())) {
                    userAccountId = bank.getBankCode().toUpperCase() + "-" + maskedNo;
                } else {
                    // Without a bank code, the bank name is upper-cased and stripped of everything
                    // but letters, so "My Bank 2" gives MYBANK-x8765.
                    String bankPrefix = txn.getBankName().toUpperCase().replaceAll("[^a-zA-Z]+", "");
                    userAccountId = bankPrefix + "-" + maskedNo;
                }
                // The biller is linked to a card account only when an account with exactly this
                // key exists. uaIdMap is a HashMap, so the match is case-sensitive.
                UserAccount account = uaIdMap.get(userAccountId);
                if (account != null) {
                    userBiller.setAccountId(account.getId());
                }
            }
            BillerType billerType = getBillerType(biller);
            if (billerType != null) {
                userBiller.setBillerTypeId(billerType.getId());
            }
            userBiller.setBillCycle(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName());
            // Example: a due date of 25 March stores due month 2 and day 25. Twenty-one days
            // earlier, 4 March, becomes the cycle end (month 2, day 4). One day later and one
            // month back, 5 February, becomes the cycle start (month 1, day 5). Without a due date
            // none of these fields are set.
            Date dueDate = txn.getDueDate();
            if (dueDate != null) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(dueDate);
                userBiller.setDueMonth(calendar.get(Calendar.MONTH));
                userBiller.setDueDay(calendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.DAY_OF_YEAR, -21);
                userBiller.setCycleEndMonth(calendar.get(Calendar.MONTH));
                userBiller.setCycleEndDay(calendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.add(Calendar.MONTH, -1);
                userBiller.setCycleStartMonth(calendar.get(Calendar.MONTH));
                userBiller.setCycleStartDay(calendar.get(Calendar.DAY_OF_MONTH));
            }
            // The message total is copied as it is, so a zero total gives the new biller a zero
            // amount due.
            userBiller.setAmountDue(txn.getTotAmountDue());
            Date now = new Date();
            userBiller.setDateCreated(txn.getTxnDate());
            userBiller.setDateModified(now);
            userBiller.setAutoGenerateBill(false);
            // The biller is saved before it is indexed so that it carries the id that
            // createUserBill reads for the new bill and for billsMap.
            uBillerDao.createOrUpdate(userBiller);
            // Indexing the new biller in both maps lets later statements for the same account in
            // this pass update its bills instead of creating a second biller. No alternate account
            // id is set here, so only accountNo is indexed.
            CaseInsensitiveMap<UserBiller> userBillerMap = billerIdToUserBillerMap.get(biller.getId());
            if (userBillerMap == null) {
                userBillerMap = new CaseInsensitiveMap<UserBiller>();
                billerIdToUserBillerMap.put(biller.getId(), userBillerMap);
            }
            if (StringUtils.isNotEmpty(accountNo)) {
                userBillerMap.putIgnoreCase(accountNo, userBiller);
            }
            CaseInsensitiveMap<UserBiller> accountMap = accountIdToUserBillerMap.get(userBiller.getBillerAccountId());
            if (accountMap == null) {
                accountMap = new CaseInsensitiveMap<UserBiller>();
                accountIdToUserBillerMap.put(userBiller.getBillerAccountId(), accountMap);
            }
            accountMap.putIgnoreCase(biller.getId(), userBiller);
            return userBiller;
        } catch (Exception e) {
            // Any failure, including in the save, returns null, so processBill creates no bill for
            // this message.
            Log.e(TAG, "Failed to create user bill for " + userBiller.getBillerName() + ". Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Resolves the biller's comma-separated type ids through the master data cache, skipping empty
     * pieces. As soon as a second id resolves to a type, as when both ids of "1,4" are known, the
     * type stored under "-1" is returned.
     */
    private BillerType getBillerType(Biller biller) {
        int count = 0;
        BillerType billerType = null;
        String billTypeIds = biller.getBillTypeIds();
        if (StringUtils.isNotEmpty(billTypeIds)) {
            for (String typeId: billTypeIds.split(",")) {
                if (StringUtils.isNotEmpty(typeId)) {
                    billerType = MasterDataCache.getInstance(this).getBillerType(typeId);
                    if (billerType != null) {
                        count++;
                        if (count > 1) {
                            // more than one known type for this biller
                            return MasterDataCache.getInstance(this).getBillerType("-1");
                        }
                    }
                }
            }
        }
        return billerType;
    }

    /**
     * Records the transaction as a payment of the bill and saves both. The first payment closes an
     * open bill by storing the transaction as its off transaction and setting status 0; later
     * payments of the same bill leave those fields as they are. Debit-or-credit transactions are
     * also appended to the bill's debit list, which the next pass reads into billTxnList. An
     * SQLException from either save reaches the caller.
     */
    private void updateBillPaymentTransaction(UserTransaction billPaymentTxn, UserBiller userBiller, UserBill bill) throws SQLException {
        if (bill.getStatus() != 0) {
            bill.setOffTransactionId(billPaymentTxn.getId());
            bill.setStatus(0);
        }
        if (billPaymentTxn.isDebitOrCredit()) {
            bill.addDebitTxnId(billPaymentTxn.getId());
        }
        // Only debit transactions are recategorised. For a user biller of type 1, the transaction
        // becomes a cc-bill-payment transfer-out with the cc bill payment category when the cache
        // has it. Any other biller makes it billpay, and its category is replaced with
        // bills/utilities only when it is missing or named unknown, so a known category stays.
        if ("debit-transaction".equalsIgnoreCase(billPaymentTxn.getMsgType())) {
            if (1 == userBiller.getBillerTypeId()) {
                billPaymentTxn.setTxnType("cc-bill-payment");
                billPaymentTxn.setMsgSubType("transfer-out");
                Category category = MasterDataCache.getInstance(this).getCategoriesByType("transfer-out").get("cc bill payment");
                if (category != null) {
                     billPaymentTxn.setCategoryId(category.getCategoryId());
                }
            } else {
                billPaymentTxn.setTxnType("billpay");
                boolean setDefaultCategory = false;
                Category categoryResult = MasterDataCache.getInstance(this).getCategoryMap().get(billPaymentTxn.getCategoryId());
                if (categoryResult == null || categoryResult.getName().equalsIgnoreCase("unknown")) {
                    setDefaultCategory = true;
                }
                if (setDefaultCategory) {
                    categoryResult = MasterDataCache.getInstance(this).getCategoriesByType("expense").get("bills/utilities");
                    if (categoryResult != null) {
                        billPaymentTxn.setCategoryId(categoryResult.getCategoryId());
                    }
                }
            }
        }
        bill.setDateModified(new Date());
        uBillDao.update(bill);
        // The bill is saved before the transaction gets the bill id, and the transaction is saved
        // last.
        billPaymentTxn.setBillPaymentId(bill.getId());
        utDao.update(billPaymentTxn);
        Log.i(TAG, "Marked Bill Payment with transaction: " + billPaymentTxn.getId());
    }

    /**
     * Tries to match a payment that names no biller or account to a card bill. Only billers whose
     * master type ids include 1 are searched, and within them only user billers of type 1. A bill
     * matches when its total is within 1 of the amount and its due date is strictly within 20 days
     * of the transaction date. For example, a 5000 bill due on the 10th matches a payment of
     * 4999.50 on the 1st (difference 0.50, 9 days). Two matches give no link and a result of
     * false.
     */
    private boolean processCCBillPayment(UserTransaction txn) throws SQLException {
        if(!txn.isDebitOrCredit()) {
            return false; 
        }
        Date txnDate = txn.getTxnDate(); 
        boolean isBillPayment = "cc-bill-payment".equalsIgnoreCase(txn.getTxnType());
        int userBillCount = 0;
        UserBiller matchingUserBiller = null;
        UserBill matchingUserBill = null;
        // Billers whose id is not in the master cache, or that have no type ids, are skipped; a
        // type id that doesn't parse counts as 0 and never matches.
        for (String billerId: billerIdToUserBillerMap.keySet()) {
            Biller biller = MasterDataCache.getInstance(this).getBillers().get(billerId);
            if (biller == null) {
                continue;
            }
            String billerTypes = biller.getBillTypeIds();
            if (billerTypes == null) {
                continue;
            }
            boolean matched = false;
            String[] billerTypeList = billerTypes.split(",");
            for (String type: billerTypeList) {
                int type2 = 0;
                if (StringUtils.isEmpty(type)) {
                    continue;
                }
                try {
                    type2 = Integer.parseInt(type);
                } catch (Exception e) {
                    //do nothing
                }
                if (1 == type2) {
                    matched = true;
                    break;
                }
            }
            if(matched) {
                CaseInsensitiveMap<UserBiller> userBillerMap = billerIdToUserBillerMap.get(billerId);
                Collection<UserBiller> userBillers = userBillerMap.values();
                for (UserBiller userBiller: userBillers) {
                    if (1 != userBiller.getBillerTypeId()) {
                        continue;
                    }
                    List<UserBill> billList = billsMap.get(userBiller.getId());
                    if (billList != null && billList.size() > 0) {
                        for (UserBill userBill: billList) {
                            double diff = userBill.getTotalAmount() - txn.getAmount(); 
                            if (diff < -1 || diff > 1) { //amounts are not matching
                                continue;
                            }
                            Date dueDate = userBill.getDueDate(); 
                            if (dueDate == null) {
                                continue;
                            }
                            // The window is exclusive at both ends, so a due date exactly 20 days
                            // away does not match.
                            long dueDateDiff = dueDate.getTime() - txnDate.getTime();
                            if (dueDateDiff > -DAYS_20 && dueDateDiff < DAYS_20) {
                                userBillCount++;
                                if(userBillCount > 1) {
                                    matchingUserBill = null;
                                    matchingUserBiller = null;
                                    break;
                                }
                                matchingUserBiller = userBiller;
                                matchingUserBill = userBill;
                            }
                        }
                        if (userBillCount > 1) {
                            break;
                        }
                    }
                }
                // The method returns at the first searched biller that yields exactly one
                // candidate bill, after linking the payment to it.
                if (userBillCount > 1) {
                    return false;
                }
                if (matchingUserBill != null) {
                    updateBillPaymentTransaction(txn, matchingUserBiller, matchingUserBill);
                    return true;
                }
            }
        }
        return false;
    }
    

    
    /**
     * Links a payment-like transaction to an open bill along one of three paths, chosen by whether
     * the vendor is a known biller and whether an account number could be read. A transaction left
     * unmatched on a path that sets processBills goes to the smart notification handler. Only
     * SQLException is caught here, so any other exception ends the whole pass in onHandleIntent
     * and leaves the watermark unchanged.
     */
    private void processPayment(UserTransaction txn) {
        try {
            String vendorName = txn.getVendor(); 
            Biller biller = null;
            if (null != vendorName) {
                biller = MasterDataCache.getInstance(this).getBillers().get(vendorName);
            }
            String billerName = null;
            if (biller != null) {
                billerName = biller.getName();
            }
            String accountNo = getMerchantAccountId(txn);
            double txnAmount = txn.getAmount();
            Date txnDate = txn.getTxnDate();
            boolean processBills = false;
            // Path one: with no biller and no usable account, only the card-bill match by amount
            // and due date is left.
            if (biller == null && StringUtils.isEmptyOrUnknown(accountNo)) {
                if (!processCCBillPayment(txn)) {
                    processBills = true;
                }
            } else if (biller != null) { //a biller was found based on vendor name
                CaseInsensitiveMap<UserBiller> userBillerMap = billerIdToUserBillerMap.get(biller.getId());
                // Path two: a known biller that has no user billers yet sends the transaction to
                // notifications.
                if (userBillerMap == null || userBillerMap.size() <= 0) {
                    processBills = true;
                } else {
                    UserBiller userBiller = null;
                    if (!StringUtils.isEmptyOrUnknown(accountNo)) {
                        userBiller = userBillerMap.get(accountNo);
                    }
                    // The account did not select a user biller, so every user biller of this
                    // biller is searched by an amount within 1 and a due date within 20 days. A
                    // unique match is linked, while a second match clears matchingBill and the
                    // transaction goes to notifications.
                    if (userBiller == null) {
                        userBillerMap = billerIdToUserBillerMap.get(biller.getId());
                        UserBill matchingBill = null;
                        int count = 0;
                        if (userBillerMap != null) {
                            for (UserBiller eachuserBiller: userBillerMap.values()) {
                                List<UserBill> userBillList = billsMap.get(eachuserBiller.getId());
                                if (userBillList != null) {
                                    for (UserBill uBill: userBillList) {
                                        double diff = uBill.getTotalAmount() - txn.getAmount();
                                        if (diff < -1 || diff > 1) {
                                            continue;
                                        }
                                        Date dueDate = uBill.getDueDate();
                                        if (dueDate == null) {
                                            continue;
                                        }
                                        long dueDateDiff = dueDate.getTime() - txnDate.getTime();
                                        if (dueDateDiff > -DAYS_20 && dueDateDiff < DAYS_20) {
                                            count++;
                                            if (count > 1) {
                                                matchingBill = null;
                                                userBiller = eachuserBiller;
                                                break;
                                            }
                                            matchingBill = uBill;
                                            userBiller = eachuserBiller;
                                        }
                                    }
                                }
                                if (count > 1) {
                                    break;
                                }
                            }
                        }

                        if (matchingBill != null) {
                            updateBillPaymentTransaction(txn, userBiller, matchingBill);
                        } else {
                            processBills = true;
                        }
                    } else {
                        // The account selected the user biller. The first open bill whose window
                        // runs from its creation date to 20 days after its due date, both ends
                        // included, gets the payment. For example, a bill created on the 1st and
                        // due on the 15th of a 30-day month accepts payments up to the 5th of the
                        // next month. If that user biller has no open bills, processBills stays
                        // false and nothing further happens.
                        List<UserBill> userBillList = billsMap.get(userBiller.getId());
                        if (userBillList != null && !userBillList.isEmpty()) {
                            for (UserBill eachUserBill: userBillList) {
                                if (DateUtils.isOnOrAfter(txnDate, eachUserBill.getDateCreated()) &&
                                    DateUtils.isOnOrBefore(txnDate, DateUtils.addDays(eachUserBill.getDueDate(), 20))) {
                                    updateBillPaymentTransaction(txn, userBiller, eachUserBill);
                                    return;
                                }
                            }
                            processBills = true;
                        }
                    }
                }
            } else {
                // Path three: there is no known biller but there is an account number. The inverse
                // map must hold exactly one user biller for that account, and then the same date
                // window applies. Any other outcome, including no bill in the window, goes to
                // notifications.
                CaseInsensitiveMap<UserBiller> userBillerMap = accountIdToUserBillerMap.get(accountNo);
                if (userBillerMap != null && userBillerMap.size() == 1) {
                    UserBiller userBiller = userBillerMap.values().iterator().next();
                    List<UserBill> userBillList = billsMap.get(userBiller.getId());
                    if (userBillList != null && userBillList.size() > 0) {
                        for (UserBill eachUserBill: userBillList) {
                            if (DateUtils.isOnOrAfter(txnDate, eachUserBill.getDateCreated()) &&
                                DateUtils.isOnOrBefore(txnDate, DateUtils.addDays(eachUserBill.getDueDate(), 20))) {
                                updateBillPaymentTransaction(txn, userBiller, eachUserBill);
                                return;
                            }
                        }
                    }
                }
                processBills = true;
            }
            if (processBills) {
                Utils.processTransactionForSmartNotification(this, unDao, txn);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Failed to process Bill Payment transaction: " + txn.getId());
        }
    }
    
    /**
     * Returns the merchant account id trimmed and cut to its last 4 characters for credit-card
     * transactions, or its last 6 for other transactions; for example, ABCD98765432 gives 5432 or
     * 765432. A card credit with no usable id borrows the id of the bank's single credit-card
     * account, and two or more such accounts give null. A null id stays null.
     */
    public String getMerchantAccountId(UserTransaction txn) {
        String accountNo = txn.getMerchantAccountId();
        if (accountNo != null) {
            accountNo = accountNo.trim();
        }
        if ("credit-card".equalsIgnoreCase(txn.getAccountType())) {

            if (StringUtils.isEmptyOrUnknown(accountNo) && "credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                try {
                    List<UserAccount> uaList = uaMap.get(txn.getBankName());
                    if (uaList != null && !uaList.isEmpty()) {
                        int count = 0;
                        for (UserAccount uAccount: uaList) {
                            if ("credit-card".equalsIgnoreCase(uAccount.getType())) {
                                count++;
                                if (count == 1) {
                                    accountNo = uAccount.getId();
                                } else if (count > 1) {
                                    accountNo = null;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error retrieving user account: " + accountNo, e);
                }
            }
            // The cut to the last 4 characters also applies to an id borrowed from a user account.
            if (accountNo != null && accountNo.length() > 4) {
                accountNo = accountNo.substring(accountNo.length()-4);
            }
        } else if (accountNo != null && accountNo.length() > 6) {
            accountNo = accountNo.substring(accountNo.length()-6);
        }

        return accountNo;
    }
    
    /**
     * Tries each candidate bank in turn and links dbank to the first one whose balances reconcile.
     * From the bank's own transactions in the window, it takes a start and an end balance with
     * their dates and sums the credits and debits. It then adds dbank's transactions between those
     * dates to the same sums. When start plus credits minus debits equals the end balance exactly,
     * dbank gets the bank as its parent. The bank also takes dbank's balance if that balance is at
     * least as recent.
     */
    private void linkBanks(List<UserAccount> banks, UserAccount dbank, Date fromDate, Date toDate) throws SQLException {
        for (UserAccount bank: banks) {
            double credit = 0;
            double debit = 0;
            List<UserTransaction> userTransactions = utDao.getTxnsByAccountId(bank.getId(), fromDate, toDate);
            Date startDate = null;
            Date lastDate = null;
            double startBalance = 0;
            double endBalance = 0;
            for (UserTransaction txn: userTransactions) {
                double endBal = txn.getBalance();
                double amount = txn.getAmount();
                // A zero balance counts as "not yet seen". The first non-zero balance becomes the
                // start and the first different one after it becomes the end. Every later
                // transaction's amount is added, since the start balance already includes the first.
                if (startBalance == 0) {
                    startBalance = endBal;
                    startDate = txn.getTxnDate();
                    continue;
                } else if (endBalance == 0 && endBal != startBalance) {
                    endBalance = endBal;
                    lastDate = txn.getTxnDate();
                }
                if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                    credit += amount;
                } else if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                    debit += amount;
                }
                // stop at the first transaction after which the bank's balances no longer add up
                if (endBalance != 0 && startBalance + credit - debit != endBalance) {
                    break;
                }
            }
            // The card's transactions are queried between the start and end dates found for this
            // bank; either date is null if the bank's transactions never set it.
            userTransactions = utDao.getTxnsByAccountId(dbank.getId(), startDate, lastDate);
            for (UserTransaction txn: userTransactions) {
                double amount = txn.getAmount();
                if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                    credit += amount;
                } else if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                    debit += amount;
                }
            }
            // The doubles are compared with ==, so only an exact reconciliation links the card,
            // and the search stops at the first bank that reconciles.
            double balChange = startBalance + credit - debit;
            if (balChange == endBalance) {
                dbank.setParentAccountId(bank.getId());
                uaDao.update(dbank);
                if (DateUtils.isOnOrAfter(dbank.getDateCurrentUpdated(), bank.getDateCurrentUpdated())) {
                    bank.setCurrentBalance(dbank.getCurrentBalance());
                    bank.setDateCurrentUpdated(dbank.getDateCurrentUpdated());
                    uaDao.update(bank);
                }
                break;
            }
        }
    }
    
    /**
     * Links each debit card without a parent to a bank account of the same bank name, then
     * recomputes every account's totals over itself and its children. Banks with a zero balance
     * are not candidates, and a card the user delinked is left alone. With one candidate bank the
     * card is linked directly. With any other count, linkBanks decides from the one-day window
     * before latestDate, and it does nothing for an empty list.
     */
    public void linkAccounts() throws SQLException {
        //link debit cards to banks
        Date latestDate = DateUtils.startOfDay(null);
        Date prevDate = DateUtils.addDays(latestDate, -1);
        for (String bankName: uaMap.keySet()) {
            List<UserAccount> uaList = uaMap.get(bankName);
            List<UserAccount> banks = new ArrayList<UserAccount>();
            List<UserAccount> dbanks = new ArrayList<UserAccount>();
            for (UserAccount account: uaList) {
                if ("bank".equalsIgnoreCase(account.getType())) {
                    if (account.getCurrentBalance() != 0) {
                        banks.add(account);
                    }                    
                } else if ("debit-card".equalsIgnoreCase(account.getType())) {
                    if (account.getParentAccountId() == null) {
                        dbanks.add(account);
                    }
                }
            }
            for (UserAccount dbank: dbanks) {
                if (dbank.isUserDelinkedDC()) {
                    continue;
                }
                if (banks.size() == 1) {
                    UserAccount account = banks.get(0);
                    dbank.setParentAccountId(account.getId());
                    uaDao.update(dbank);
                    if (DateUtils.isOnOrAfter(dbank.getDateCurrentUpdated(), account.getDateCurrentUpdated())) {
                        account.setCurrentBalance(dbank.getCurrentBalance());
                        account.setDateCurrentUpdated(dbank.getDateCurrentUpdated());
                        uaDao.update(account);
                    }
                } else {
                    linkBanks(banks, dbank, prevDate, latestDate);
                }
            }
        }
        //adjust amounts of all linked accounts
        for (UserAccount account: uaList) {
            // uaMap's lists hold the same objects as the field uaList, so parent ids set in the
            // loop above are visible here. Each account's id list is its own id plus every account
            // whose parent id equals it, ignoring case.
            List<String> bankIds = new ArrayList<String>();
            bankIds.add(account.getId());
            for (UserAccount childAccount: uaList) {
                if (account.getId().equalsIgnoreCase(childAccount.getParentAccountId())) {
                    bankIds.add(childAccount.getId());
                }
            }
            // An account is saved only when adjustAccount recomputed it, which needs a non-zero
            // balance and a balance date.
            if (adjustAccount(account, bankIds)) {
                uaDao.update(account);
            }
        }        
    }
    
    /**
     * Recomputes totals for the account from the transactions of it and its linked accounts, dated
     * from its last balance update to now. Total debit and credit count every classified
     * transaction, while adjusted debit and credit count only those that canAdjustBalance accepts.
     * Returns false without changes for a zero balance or a missing balance date, and true
     * otherwise.
     */
    public boolean adjustAccount(UserAccount uAccount, List<String> linkedAccountIds) throws SQLException {
        if (uAccount.getCurrentBalance() == 0 || uAccount.getDateCurrentUpdated() == null) {
            return false;
        }
        // A last reported balance of 0 is treated as unset and rebuilt from the previous
        // adjustments before they are reset. Example: a current balance of 900 with adjusted debit
        // 100 and adjusted credit 0 gives 1000.
        if (uAccount.getLastReportedBalance() == 0) {
            uAccount.setLastReportedBalance(uAccount.getCurrentBalance() + uAccount.getAdjustedDebit() - uAccount.getAdjustedCredit());
            uAccount.setDateLastReported(uAccount.getDateCurrentUpdated());
        }
        uAccount.setAdjustedDebit(0);
        uAccount.setAdjustedCredit(0);
        uAccount.setTotalDebit(0);
        uAccount.setTotalCredit(0);
        // Transactions of all linked accounts, from the balance date to now, count toward this one
        // account's totals.
        List<UserTransaction> linkedTxns = utDao.getTxnsByAccountIds(linkedAccountIds, uAccount.getDateCurrentUpdated(), new Date());
        for (UserTransaction txn: linkedTxns) {
            // Outgoing subtypes add to debit and incoming ones add to credit, and any other
            // subtype is ignored. A split transaction, one with a non-empty split data id, counts
            // its amount paid instead of the full amount. The two loan subtypes always use the
            // full amount.
            if ("expense".equalsIgnoreCase(txn.getMsgSubType()) ||
                "reimbursement".equalsIgnoreCase(txn.getMsgSubType()) ||
                "transfer-out".equalsIgnoreCase(txn.getMsgSubType()) ||
                "loan-given".equalsIgnoreCase(txn.getMsgSubType()) ||
                "loan-taken-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                if ("loan-given".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "loan-taken-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                    uAccount.setTotalDebit(uAccount.getTotalDebit() + txn.getAmount());
                } else {
                    if (StringUtils.isNotEmpty(txn.getSplitTransactionDataId())) {
                        uAccount.setTotalDebit(uAccount.getTotalDebit() + txn.getAmountPaid());
                    } else {
                        uAccount.setTotalDebit(uAccount.getTotalDebit() + txn.getAmount());
                    }
                }
            } else if ("income".equalsIgnoreCase(txn.getMsgSubType()) ||
                       "transfer-in".equalsIgnoreCase(txn.getMsgSubType()) ||
                       "loan-taken".equalsIgnoreCase(txn.getMsgSubType()) ||
                       "loan-given-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                uAccount.setTotalCredit(uAccount.getTotalCredit() + txn.getAmount());
            }
            // The adjusted sums use the same classification, restricted to the transactions that
            // canAdjustBalance accepts.
            if (uAccount.canAdjustBalance(txn)) {
                if ("expense".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "reimbursement".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "transfer-out".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "loan-given".equalsIgnoreCase(txn.getMsgSubType()) ||
                    "loan-taken-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                    if ("loan-given".equalsIgnoreCase(txn.getMsgSubType()) ||
                        "loan-taken-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                        uAccount.setAdjustedDebit(uAccount.getAdjustedDebit() + txn.getAmount());
                    } else {
                        if (StringUtils.isNotEmpty(txn.getSplitTransactionDataId())) {
                            uAccount.setAdjustedDebit(uAccount.getAdjustedDebit() + txn.getAmountPaid());
                        } else {
                            uAccount.setAdjustedDebit(uAccount.getAdjustedDebit() + txn.getAmount());
                        }
                    }
                } else if ("income".equalsIgnoreCase(txn.getMsgSubType()) ||
                           "transfer-in".equalsIgnoreCase(txn.getMsgSubType()) ||
                           "loan-taken".equalsIgnoreCase(txn.getMsgSubType()) ||
                           "loan-given-returned".equalsIgnoreCase(txn.getMsgSubType())) {
                    uAccount.setAdjustedCredit(uAccount.getAdjustedCredit() + txn.getAmount());
                }
            }
        }
        return true;
    }

    /**
     * Reads the phone rows from the contacts provider, merges each row into the stored contact
     * keyed by its phone number, and saves the merged contacts in one batch. It is static, so it
     * works only from its arguments, and it logs any exception instead of throwing it.
     */
    public static void fetchAndSaveContacts(Context context, ConnectionSource connectionSource, ContentResolver resolver,
            ContactProgressListener listener) {
        try {
            final ArrayList<Contact> contactList = new ArrayList<Contact>();
            final ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
            SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connectionSource);
            // A null cursor or one with no rows skips reading and saving, but onContactsSaved and
            // the index rebuild still run.
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "Current position:" + cursor.getPosition());
                int position = 0;
                try {
                    while (cursor.moveToNext()) {
                        Phone phone;
                        // Rows that fail to convert or have an empty number are skipped without
                        // advancing position, so the reported progress can end below the cursor
                        // count.
                        try {
                            phone = new Phone(cursor);
                        } catch (Exception e) {
                            continue;
                        }
                        if (StringUtils.isEmpty(phone.getPhoneNumber())) {
                            continue;
                        }
                        Contact contact;
                        // A failed lookup is treated as a new contact, and the last argument tells
                        // the merge so.
                        try {
                            contact = contactDao.queryForId(phone.getPhoneNumber());
                        } catch (Exception e) {
                            Log.e(TAG, "Exception while querying a phone number", e);
                            contact = null;
                        }
                        Contact updatedContact = ContactUtils.mergePhoneContact(context, resolver, contact, phone,
                                contact == null);
                        if (updatedContact != null) {
                            contactList.add(updatedContact);
                        }
                        if (listener != null) {
                            listener.onProgress(position++, cursor.getCount());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception while iterating over the phone cursor.");
                } finally {
                    cursor.close();
                }
                if (listener != null) {
                    listener.onContactsRead();
                }
                // All merged contacts are written through createOrUpdate inside a single
                // callBatchTasks call.
                contactDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Contact contact: contactList) {
                            contactDao.createOrUpdate(contact);
                        }
                        return null;
                    }
                });
            } else if (cursor != null) {
                cursor.close();
            }
            // Each listener callback is skipped when the listener is null, as it is when
            // onHandleIntent calls this method.
            if (listener != null) {
                listener.onContactsSaved();
            }
            // The contact search index is rebuilt from the contact and split group DAOs after the
            // save.
            ContactUtils.rebuildContactSearchIndex(contactDao, splitGroupDao);
        } catch (Exception e) {
            Log.e(TAG, "Exception while initializing ContactDao, EmailDao or PhoneDao", e);
        }
    }
}
