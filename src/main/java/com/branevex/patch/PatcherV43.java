/*
 * Repairs account, transaction and user data after earlier migrations. It renames accounts on the
 * target bank and repoints their debit cards' parent ids, re-ids accounts whose id starts with
 * TEACHER, reloads PaymentTemplate from JSON, shifts the conversion date of transactions that fit
 * a one-month pattern, and deletes users with empty ids when more than one user exists. Steps run
 * in order, each in its own try, so a failing step is logged and the rest still run.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.JsonFileLoader;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PatcherV43 extends BasePatcher {

    public static final String TAG = "PatcherV43";

    @Override
    public void apply() {
        try {
            final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
            try {
                List<UserAccount> allAccounts = userAccountDao.queryForAll();
                // Bank-type accounts indexed by id, taken from the same snapshot before any
                // change; it is used only to check that a rewritten parent id points at an
                // existing bank account.
                Map<String, UserAccount> bankAccountMap = new HashMap<String, UserAccount>();
                for (UserAccount userAccount : allAccounts) {
                    if ("bank".equalsIgnoreCase(userAccount.getType())) {
                        bankAccountMap.put(userAccount.getId(), userAccount);
                    }
                }

                for (UserAccount userAccount : allAccounts) {
                    String bankId = userAccount.getBankId();
                    if ("2c9f8ce54ceb6c69014cef3a18286a60".equals(bankId)) {
                        try {
                            userAccount.setBankName("SBI Group");
                            userAccount.setName("SBI Group");
                            String parentAccountId = userAccount.getParentAccountId();
                            // Only debit cards whose parent id is non-empty and does not yet start
                            // with the prefix (ignoring case) are repointed: the parent's first
                            // four characters are replaced by the prefix, so ABCD1234 becomes the
                            // prefix followed by 1234. If no bank account has that id, the parent
                            // link is set to null.
                            if("debit-card".equalsIgnoreCase(userAccount.getType()) && StringUtils.isNotEmpty(parentAccountId) && !parentAccountId.toUpperCase().startsWith("SBIG")){
                                parentAccountId = "SBIG"+parentAccountId.substring(4);
                                if(bankAccountMap.containsKey(parentAccountId)){
                                    userAccount.setParentAccountId(parentAccountId);
                                }else{
                                    userAccount.setParentAccountId(null);
                                }
                            }
                            // Every account on the target bank is saved unsynced, even when only
                            // the name fields were set.
                            userAccount.setSynced(false);
                            userAccountDao.update(userAccount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        String  accountId = userAccount.getId();
                        // The check ignores case. The new id is another fixed prefix plus the last
                        // six characters, so TEACHERX123456 becomes that prefix followed by
                        // 123456; any match is at least seven characters long, so substring stays
                        // in range.
                        if(StringUtils.isNotEmpty(accountId) && accountId.toUpperCase().startsWith("TEACHER")){
                            try {
                                String newAccountId = "TMBL"+accountId.substring(accountId.length() - 6);
                                userAccountDao.updateAccountId(accountId,newAccountId,"TMB",true);
                                userBillerDao.updateAccountIdForUserBiller(accountId,newAccountId);
                                userTransactionDao.updateAccountIdForTransactions(accountId, newAccountId, "TMB");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error migrating SBI Group debit accounts", e);
            }
            // Importing payment templates to table
            try {
                TableUtils.clearTable(connectionSource, PaymentTemplate.class);
                PaymentTemplate[] paymentTemplates = JsonFileLoader.load(getStorage(), "payment_templates.json", PaymentTemplate[].class);
                if (paymentTemplates != null) {
                    PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
                    for (PaymentTemplate paymentTemplate : paymentTemplates) {
                        paymentTemplateDao.createOrUpdate(paymentTemplate);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }

            try{
                // callBatchTasks runs the whole scan as one ORMLite batch instead of committing
                // each update separately; an exception ends the scan and is logged below.
                userTransactionDao.callBatchTasks(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (UserTransaction userTransaction : userTransactionDao) {
                            Date txnDate = userTransaction.getDate();
                            Date conversionDate = userTransaction.getTxnDate();
                            // A transaction qualifies when its date is one month after its
                            // conversion date (getTxnDate), as DateUtils compares them. Its
                            // conversion date then moves to twelve months past the original unless
                            // that equals the date plus 30 days. For example, a conversion on the
                            // 10th and a date on the 10th of the next month give a new conversion
                            // date on the 10th, a year after the original.
                            if(DateUtils.isSameDate(txnDate, DateUtils.addMonths(conversionDate, 1))){
                                Date newTxnDate = DateUtils.addDays(txnDate, 30);
                                Date newConversionDate = DateUtils.addMonths(userTransaction.getTxnDate(),12);
                                if(!DateUtils.isSameDate(newConversionDate, newTxnDate)){
                                    userTransaction.setTxnDate(newConversionDate);
                                    userTransaction.setSynced(false);
                                    userTransactionDao.update(userTransaction);
                                }

                            }
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "error fixing date issue in transactions", e);
            }

            try {
                UserDao userDao = DaoFactory.getUserDao(connectionSource);
                List<User> users = userDao.queryForAll();
                // Deletion happens only when at least two users exist, so a sole user is kept even
                // if its id is empty.
                if(users.size() > 1){
                    for(User user : users){
                        if(StringUtils.isEmpty(user.getId())){
                            userDao.delete(user);
                        }
                    }
                }
            }catch (Exception e){
                Log.e(TAG,"error deleting user with null id",e);
            }

        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV43", e);
        }
    }
}
