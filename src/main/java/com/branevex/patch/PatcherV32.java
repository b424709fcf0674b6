/*
 * Upgrades stored data in one pass: apply imports biller types, payment templates, billers and
 * banks from JSON files through their DAOs, turns each stored user alert into a user biller and a
 * user bill, then regenerates bank and card account ids. The biller-type map filled by the first
 * import and the billers array from the third are both handed to getBillerTypeId, so the imports
 * must run before the migration. createUserBiller reuses a biller that already has the alert's
 * key, so alerts sharing a key feed one biller, and createUserBill then links a bill to it. Each
 * stage catches its own exceptions, so a failed file or stage is logged and the later stages still
 * run.
 */
package com.branevex.patch;

import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.BankDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserAlertDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserAlert;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;
import com.branevex.utils.JsonFileLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatcherV32 extends BasePatcher {
    public static final String TAG = "PatcherV32";

    /**
     * Returns the existing biller for the alert's key if there is one, otherwise builds and saves
     * a new one. Returns null for a null alert; if a later step throws, the error is printed
     * and null is returned.
     */
    private UserBiller createUserBiller(UserAlert userAlert, int billerTypeId, UserBillerDao userBillerDao, List<UserAccount> accounts) {
        UserBiller userBiller = null;
        if (null != userAlert) {
            try {
                String key = userAlert.getKey();
                String billerAccountId = userAlert.getMerchantAccountId();
                String billerName = userAlert.getMerchantName();

                // billerAccountId1 starts as the alert's merchant account id and is replaced by
                // the on-transaction's merchant account id when apply attached a transaction that
                // has a non-empty one; billerAccountId keeps the alert's own value.
                String billerAccountId1 = billerAccountId;
                UserTransaction onTransaction = userAlert.getOnTransaction();
                if (null != onTransaction) {
                    String merchantAccountId = onTransaction.getMerchantAccountId();
                    if (StringUtils.isNotEmpty(merchantAccountId)) {
                        billerAccountId1 = merchantAccountId;
                    }
                }

                // A failed key lookup is only printed, so the code goes on to build a new biller
                // as if none existed.
                try {
                    List<UserBiller> existBillerList = userBillerDao.getUserBillerByKey(key);
                    if (existBillerList != null && existBillerList.size() > 0) {
                        // With several billers for one key the first returned is reused, and none
                        // of its fields are updated from this alert.
                        UserBiller existingBiller = existBillerList.get(0);
                        return existingBiller;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                userBiller = new UserBiller();
                userBiller.setBillerKey(key);
                userBiller.setActive(true);

                // Only the credit-card accounts apply passed are searched, and only when the key
                // or merchant name contains "credit card" in any case; the first account whose id
                // ends with the alert's merchant account id is linked, e.g. id "ABC-x1234" with
                // merchant account id "1234".
                if (null != accounts && accounts.size() > 0) {
                    if (StringUtils.isNotEmpty(key) && key.toLowerCase().contains("credit card") ||
                        (StringUtils.isNotEmpty(billerName) && billerName.toLowerCase().contains("credit card"))) {
                        for (UserAccount account : accounts) {
                            if (StringUtils.isNotEmpty(billerAccountId) && account.getId().endsWith(billerAccountId)) {
                                userBiller.setAccountId(account.getId());
                                break;
                            }
                        }
                    }
                }

                // An alert without a user id falls back to the patcher's current user.
                if (StringUtils.isNotEmpty(userAlert.getUserId())) {
                    userBiller.setUserId(userAlert.getUserId());
                }
                else {
                    userBiller.setUserId(getUser().getId());
                }

                userBiller.setBillerId(userAlert.getBillerId());
                userBiller.setBillerName(billerName);
                userBiller.setSystemLabel("personal"); // default is personal
                userBiller.setBillerAccountId(billerAccountId);
                userBiller.setBillerAccountId1(billerAccountId1);
                userBiller.setBillerTypeId(billerTypeId);
                userBiller.setBillCycle(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName()); // default to monthly
                // Calendar.MONTH is zero-based, so a due date of 15 March stores due month 2 and
                // due day 15.
                Date actionByDate = userAlert.getActionByDate();
                if (actionByDate != null) {
                    Calendar c = new GregorianCalendar();
                    c.setTime(actionByDate);
                    userBiller.setDueMonth(c.get(Calendar.MONTH));
                    userBiller.setDueDay(c.get(Calendar.DATE));
                }
                userBiller.setAmountDue(userAlert.getAmount());
                userBiller.setDateCreated(userAlert.getDateCreated());
                userBiller.setDateModified(new Date());

                // createUserBill reads this biller's id to link the bill, so the save must come
                // first; an exception here is caught below and null is returned, so apply makes no
                // bill for the alert.
                userBillerDao.createOrUpdate(userBiller);

            }
            catch (Exception ex) {
                ex.printStackTrace();
                userBiller = null;
            }
        }
        return userBiller;
    }

    /**
     * Builds and creates one bill for the alert, linked to userBiller by its id, copying the
     * alert's status, merchant name and account id, dates, amounts and transaction references.
     * Either argument null does nothing, and a failed create is only printed, so apply carries on
     * with the next alert.
     */
    private void createUserBill(UserAlert userAlert, UserBiller userBiller, UserBillDao userBillDao) {
        if (null != userAlert && null != userBiller) {
            try {
                UserBill userBill = new UserBill();
                // The bill's id is the alert's id, not a newly generated one.
                userBill.setId(userAlert.getId());
                userBill.setUserBillerId(userBiller.getId());
                userBill.setStatus(userAlert.getStatus());
                if (StringUtils.isNotEmpty(userAlert.getUserId())) {
                    userBill.setUserId(userAlert.getUserId());
                }
                else {
                    userBill.setUserId(getUser().getId());
                }

                userBill.setBillName(userAlert.getMerchantName());
                userBill.setBillAccountId(userAlert.getMerchantAccountId());
                // The bill date comes from the alert's begin date and the due date from its
                // action-by date.
                userBill.setBillDate(userAlert.getBegDate());
                userBill.setDueDate(userAlert.getActionByDate());
                userBill.setTotalAmount(userAlert.getTotalAmount());
                userBill.setMinAmount(userAlert.getMinAmount());
                userBill.setDebitTxnList(userAlert.getDebitTxnList());
                userBill.setOnTransactionId(userAlert.getOnTransactionId());
                userBill.setOffTransactionId(userAlert.getOffTransactionId());
                userBill.setSystemGenerated(false); // user-created
                userBill.setDateCreated(userAlert.getDateCreated());
                userBill.setDateModified(new Date());
                userBillDao.create(userBill);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks a type only when the matching system biller lists exactly one type known in
     * billerTypes; none or several give type 0. billers must be non-null; apply passes an empty
     * array when billers.json did not load.
     */
    private int getBillerTypeId(UserAlert userAlert, Biller[] billers, SparseArray<BillerType> billerTypes) {
        // The scan over billers does not stop at a match, so a later biller with the same id,
        // ignoring case, can overwrite the type found by an earlier one.
        int billerTypeId = 0;
        // first of all, let's see if the biller is one of the system ones, in order to set the biller type properly
        for (Biller biller : billers) {
           if (biller.getId().equalsIgnoreCase(userAlert.getBillerId())) {
                String billTypeIds = biller.getBillTypeIds();
                if (StringUtils.isNotEmpty(billTypeIds)) {
                    int idx = 0;
                    String[] tokens = billTypeIds.split(",");
                    for (String billTypeId : tokens) {
                        if (StringUtils.isNotEmpty(billTypeId)) {
                            // A token that is not a whole number throws NumberFormatException,
                            // which is not caught here and ends the whole alert migration in
                            // apply.
                            int typeId = Integer.parseInt(billTypeId);
                            // Only types loaded from biller_type.json count; e.g. ids "3,,9" with
                            // only type 3 loaded give 3, while "3,7" with both loaded gives 0.
                            BillerType billerType = billerTypes.get(typeId);
                            if (null != billerType) {
                                idx++;
                                billerTypeId = billerType.getId();

                                if (idx > 1) {
                                    // more than one type, too complicated, so don't set it and leave the default
                                    billerTypeId = 0;
                                    break;
                                }
                            }
                        }
                    }
                }
           }
        }
        // The id is resolved through the master data cache; a type the cache lacks gives 0.
        BillerType billerType = MasterDataCache.getInstance(context, true).getBillerType(String.valueOf(billerTypeId));
        return null != billerType ? billerType.getId() : 0;
    }

    @Override
    public void apply() {

        try {
            // getConnection supplies the source that every DAO below is built on, kept in the
            // inherited connectionSource field.
            connectionSource = getConnection();
            UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            UserAlertDao userAlertDao = DaoFactory.getUserAlertDao(connectionSource);

            // map of biller type id vs biller type
            SparseArray<BillerType> billerTypes = new SparseArray<BillerType>();

            // first import billers & billers type
            try {
                // Biller types go first because billerTypes, keyed by type id, is what
                // getBillerTypeId checks during the alert migration; if this load fails the map
                // stays empty and every alert's type is resolved from 0.
                BillerType[] billersType = JsonFileLoader.load(getStorage(), "biller_type.json", BillerType[].class);
                // A null load result skips the import without any log.
                if (null != billersType) {
                    BillerTypeDao billerTypeDao = DaoFactory.getBillerTypeDao(connectionSource);
                    for (BillerType billerType : billersType) {
                        billerTypeDao.createOrUpdate(billerType);

                        // put the biller type in the map
                        billerTypes.put(billerType.getId(), billerType);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "error importing billers type Json", e);
            }

            try {
                PaymentTemplate[] paymentTemplates = JsonFileLoader.load(getStorage(), "payment_templates.json", PaymentTemplate[].class);
                if (null != paymentTemplates) {
                    PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
                    for (PaymentTemplate paymentTemplate : paymentTemplates) {
                        paymentTemplateDao.createOrUpdate(paymentTemplate);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }

            // billers stays null when its load fails or returns null, and the migration then
            // passes an empty array, which leaves each alert's type at 0 before the cache check.
            Biller[] billers = null;
            try {
                billers = JsonFileLoader.load(getStorage(), "billers.json", Biller[].class);
                if (null != billers) {
                    BillerDao billerDao = DaoFactory.getBillerDao(connectionSource);
                    for (Biller biller : billers) {
                        billerDao.createOrUpdate(biller);
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "error importing billers Json", e);
            }

            try {
                BankDao bankDao = DaoFactory.getBankDao(connectionSource);
                Bank[] banks = JsonFileLoader.load(getStorage(), "banks.json", Bank[].class);
                if (null != banks) {
                    for (Bank bank : banks) {
                        bankDao.createOrUpdate(bank);
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "error importing banks Json", e);
            }

            // create the user billers and user bills equivalent to the user alerts
            try {
                // Every stored alert is read and migrated; the alerts themselves are neither
                // deleted nor changed in the database here.
                List<UserAlert> userAlertList = userAlertDao.queryForAll();
                if (userAlertList.size() > 0) {
                    UserBillDao userBillDao = DaoFactory.getUserBillDao(connectionSource);
                    UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
                    // Credit-card accounts are read once, before fixUserAccounts regenerates any
                    // account id, so billers are linked using the ids as they were.
                    List<UserAccount> creditCardAccounts = userAccountDao.queryForEq("type", "credit-card");
                    for (UserAlert userAlert : userAlertList) {
                        // The alert's on-transaction is loaded by id and attached so
                        // createUserBiller can prefer that transaction's merchant account id.
                        UserTransaction transaction = userTransactionDao.queryForId(userAlert.getOnTransactionId());
                        userAlert.setOnTransaction(transaction);
                        int billerTypeId = getBillerTypeId(userAlert, null != billers ? billers : new Biller[0], billerTypes);
                        UserBiller userBiller = createUserBiller(userAlert, billerTypeId, userBillerDao, creditCardAccounts);;
                        // A null biller means the alert was null or saving failed, so no bill is
                        // made for it.
                        if (null != userBiller) {
                            createUserBill(userAlert, userBiller, userBillDao);
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e(TAG, "error migrating the user alert to user biller/bill", e);
            }

            try {
                // Account ids are regenerated last in their own try, so a failure there leaves the
                // imports and the migration already done.
                fixUserAccounts(userAccountDao, userTransactionDao);
            }
            catch (Exception e) {
                Log.e(TAG, "error fixing the account id", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV32", e);
        }
    }

    /**
     * Recomputes the id of each bank, debit-card and credit-card account as an upper-case head, a
     * dash and a five-character tail of x's and digits, then renames or merges any account whose
     * stored id differs, with its transactions following. Exceptions propagate to the caller.
     */
    public void fixUserAccounts(UserAccountDao userAccountDao, UserTransactionDao userTransactionDao) throws Exception {
        List<UserAccount> userAccountList = userAccountDao.queryForAll();
        // first add all current accounts to a map, so we can check if there are any collisions
        // during regeneration of account ids
        Map<String, UserAccount> userAccountMap = new HashMap<String, UserAccount>();

        for (UserAccount userAccount : userAccountList) {
            // Holds the ids as they were before this pass. It also gains each new id after a rename,
            // so a later account that maps to the same new id is merged into the renamed one.
            userAccountMap.put(userAccount.getId(), userAccount);
        }

        String accountId;
        for (UserAccount userAccount : userAccountList) {
            if ("bank".equalsIgnoreCase(userAccount.getType()) ||
                    "debit-card".equalsIgnoreCase(userAccount.getType()) ||
                    "credit-card".equalsIgnoreCase(userAccount.getType())) {
                // Accounts whose bank id is not among the cached banks are left untouched.
                Bank bank = MasterDataCache.getInstance(context).getBanks().get(userAccount.getBankId());
                if (null != bank) {
                    String existingAccountId = userAccount.getId();
                    // get the last 4 digits of the account
                    String digits = userAccount.getId().substring(userAccount.getId().length() - 4);
                    digits = Utils.cleanAccountIdString(digits);
                    // Runs of x's are stripped; e.g. a tail "xx12", if cleaning leaves it
                    // unchanged, becomes "12", is padded to "xx12" and then prefixed to "xxx12".
                    digits = digits.replaceAll("[xX]+", "");

                    // if the number of digits is > 4 keep only the last 4 digits
                    if (digits.length() > 4) {
                        digits = digits.substring(digits.length() - 4);
                    }

                    // add leading x's as needed to make the number 4 digits long
                    while (digits.length() < 4) {
                        digits = "x" + digits;
                    }

                    // prepend an x
                    digits = "x" + digits;

                    // check the bank code
                    String accountIdHead;
                    if (StringUtils.isNotEmpty(bank.getBankCode())) {
                        accountIdHead = bank.getBankCode().toUpperCase();
                    }
                    else {
                        // Without a bank code the head is the bank name in upper case with every
                        // non-letter removed, so "My Bank 2" gives "MYBANK"; with code "abc" and
                        // tail "xxx12" the id is "ABC-xxx12".
                        accountIdHead = bank.getName().toUpperCase();
                        accountIdHead = accountIdHead.replaceAll("[^a-zA-Z]+", "");
                    }
                    // combine the digits and prefix to get the account id
                    accountId = accountIdHead + "-" + digits;


                    // The comparison ignores case, so an id that differs only in letter case is
                    // kept as it is.
                    if (!accountId.equalsIgnoreCase(existingAccountId)) {
                        // log a message if the account id does not match what we generated
                        Log.e("PatcherV32", "found an account with wrong generated id: " +
                                existingAccountId + " (should have been: " + accountId + ")");
                        // When the new id is free the account is renamed in place; when another
                        // account already holds it, this account is deleted and only its
                        // transactions move to the holder.
                        if (userAccountMap.get(accountId) == null) {
                            // update the account id
                            userAccountDao.updateAccountId(existingAccountId, accountId,
                                    bank.getName(), false);
                            userAccountMap.put(accountId, userAccount);
                        }
                        else {
                            userAccountDao.delete(userAccount);
                        }
                        // Transactions are repointed from the old id to the new one in both
                        // branches, so none keep referring to a renamed or deleted account.
                        userTransactionDao.updateAccountIdForTransactions(existingAccountId,
                                accountId, bank.getName());
                    }

                }
            }
        }
    }

}
