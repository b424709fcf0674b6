/*
 * Migrates every stored user account in one pass. It trims the bank name and uses it to link the
 * account to a bank from the master data cache. It also rewrites the credit-card limit fields and
 * recomputes balances from transactions recorded since the account's last balance update. For
 * bank, debit-card and credit-card accounts, the adjusted debit and credit are rebuilt from
 * transactions dated on the update day, while later transactions overwrite balance, outstanding
 * and limit values and may push a balance onto a parent account. Each account is saved as soon as
 * it is processed, and a first-load alert flag is set in preferences afterwards.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatcherV14 extends BasePatcher {
    public static final String TAG = "PatcherV14";

    @Override
    public void apply() {
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                Date currentDate = DateUtils.getDate(null);
                List<UserAccount> userAccounts = userAccountDao.queryForAll();
                // Indexes the very same account objects by id before any are changed, so a parent
                // found here is the instance the main loop will reach; a parent updated early in
                // the pass starts its own turn with the new balance and date.
                Map<String, UserAccount> userAccountMap = new HashMap<String, UserAccount>();
                for (UserAccount userAccount : userAccounts) {
                    userAccountMap.put(userAccount.getId(), userAccount);
                }
                for (UserAccount userAccount : userAccounts) {

                    // A missing bank name is stored as an empty string, and the trimmed name is
                    // the key into the cache's bank map; a name that matches no bank leaves the
                    // account's existing bank id untouched.
                    String bankName = userAccount.getBankName() != null ? userAccount.getBankName().trim() : "";
                    userAccount.setBankName(bankName);
                    Bank bank = null;
                    if (userAccount.getBankName() != null) {
                        bank = (Bank) MasterDataCache.getInstance(context).getBanks().get(userAccount.getBankName());
                    }
                    if(bank!=null) {
                        userAccount.setBankId(bank.getId());
                    }
                    // For credit cards with a nonzero outstanding, the old outstanding becomes the
                    // available limit, the negated balance becomes the new outstanding, and the
                    // limit is their sum. Example: outstanding 5000 and balance -2000 give
                    // available 5000, total limit 2000 + 5000 = 7000 and outstanding 2000. The
                    // limit must be computed before outstanding is overwritten.
                    if ("credit-card".equalsIgnoreCase(userAccount.getType()) && userAccount.getCurrentOutstanding()!=0) {
                        userAccount.setCurrentAvailable(userAccount.getCurrentOutstanding());
                        userAccount.setCurrentTotalLimit(-1 * userAccount.getCurrentBalance() + userAccount.getCurrentOutstanding());
                        userAccount.setCurrentOutstanding(-1 * userAccount.getCurrentBalance());
                    }

                    if ("bank".equalsIgnoreCase(userAccount.getType()) || "debit-card".equalsIgnoreCase(userAccount.getType()) || "credit-card".equalsIgnoreCase(userAccount.getType())) {

                        // Adjustments are cleared for every account of these three types, so one
                        // without a balance or update date ends with zero adjustments.
                        userAccount.setAdjustedDebit(0);
                        userAccount.setAdjustedCredit(0);

                        if (userAccount.getCurrentBalance() != 0 && userAccount.getDateCurrentUpdated() != null) {
                            double debit = 0.0;
                            double credit = 0.0;
                            // Fetches this account's transactions from its last balance update up
                            // to currentDate; when several later transactions carry a value, the
                            // last one returned wins.
                            List<UserTransaction> transactionList = userTransactionDao.getTxnsByAccountId(userAccount.getId(), userAccount.getDateCurrentUpdated(), currentDate);
                            for (UserTransaction userTransaction : transactionList) {
                                // Transactions on the update day itself only add to the
                                // adjustments, by message type; other message types add nothing.
                                if(DateUtils.isSameDate(userTransaction.getTxnDate(), userAccount.getDateCurrentUpdated())) {
                                    if ("debit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                                        debit += userTransaction.getAmount();
                                    } else if ("credit-transaction".equalsIgnoreCase(userTransaction.getMsgType())) {
                                        credit += userTransaction.getAmount();
                                    }
                                }
                                else {
                                    if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
                                        if (userTransaction.getOutstanding() != 0) {
                                            userAccount.setCurrentOutstanding(userTransaction.getOutstanding());
                                            userAccount.setCurrentBalance(-1 * userTransaction.getOutstanding());
                                        }

                                        if (userTransaction.getAvailableLimit() != 0) {
                                            userAccount.setCurrentAvailable(userTransaction.getAvailableLimit());
                                        }

                                        if (userTransaction.getCreditLimit() != 0) {
                                            userAccount.setCurrentTotalLimit(userTransaction.getCreditLimit());
                                        }

                                        //use balance
                                        if (userTransaction.getAvailableLimit() != 0 && userTransaction.getCreditLimit() != 0) {
                                            // When both available and credit limit are present,
                                            // balance is their difference: available 3000 and
                                            // limit 10000 give balance -7000, and outstanding 7000
                                            // if none was set.
                                            userAccount.setCurrentBalance(userTransaction.getAvailableLimit() - userTransaction.getCreditLimit());
                                            if (userAccount.getCurrentOutstanding() == 0) {
                                                userAccount.setCurrentOutstanding(-1 * userAccount.getCurrentBalance());
                                            }
                                        }

                                        // Fills whichever of total limit or available is still
                                        // zero from the other two: available 3000 plus outstanding
                                        // 7000 gives limit 10000, and limit 10000 minus
                                        // outstanding 7000 gives available 3000.
                                        if (userAccount.getCurrentTotalLimit() == 0 && userAccount.getCurrentOutstanding() != 0 && userAccount.getCurrentAvailable() != 0) {
                                            userAccount.setCurrentTotalLimit(userAccount.getCurrentAvailable() + userAccount.getCurrentOutstanding());
                                        }
                                        if (userAccount.getCurrentAvailable() == 0 && userAccount.getCurrentOutstanding() != 0 && userAccount.getCurrentTotalLimit() != 0) {
                                            userAccount.setCurrentAvailable(userAccount.getCurrentTotalLimit() - userAccount.getCurrentOutstanding());
                                        }
                                    } else {
                                        // For bank and debit-card accounts a nonzero balance
                                        // replaces the account's balance. A parent present in the
                                        // map takes the same balance and the transaction's date,
                                        // has its adjustments cleared and is saved at once.
                                        if (userTransaction.getBalance() != 0) {
                                            userAccount.setCurrentBalance(userTransaction.getBalance());
                                            String parentAccountId = userAccount.getParentAccountId();
                                            UserAccount parentAccount = null;
                                            if (parentAccountId != null) {
                                                parentAccount = userAccountMap.get(parentAccountId);
                                            }
                                            if (parentAccount != null) {
                                                parentAccount.setCurrentBalance(userTransaction.getBalance());
                                                parentAccount.setDateCurrentUpdated(userTransaction.getTxnDate()); //also update date
                                                parentAccount.setAdjustedCredit(0);
                                                parentAccount.setAdjustedDebit(0);
                                                userAccountDao.update(parentAccount);
                                            }
                                        }
                                    }
                                }
                            }
                            // Set after the loop, so the adjustments reflect only transactions on
                            // the update day.
                            userAccount.setAdjustedCredit(credit);
                            userAccount.setAdjustedDebit(debit);
                        }
                    }

                    // Every account is saved, including types outside the three above, which still
                    // get the trimmed name and bank id.
                    userAccountDao.update(userAccount);
                }
            } catch (Exception e) {
                // Any failure stops the pass: accounts already saved keep their changes and the
                // rest keep their old values.
                Log.e(TAG, "error applying patch - venus128", e);
            } finally {
                // Set whether the pass completed or failed, but not when no connection was
                // available.
                Utils.putBoolean(getContext(), "alert.v13.first_load", true);
            }
        }
    }

}
