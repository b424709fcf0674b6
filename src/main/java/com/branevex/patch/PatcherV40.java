/*
 * Runs a one-time set of repairs over the local ORMLite database and preferences, then starts
 * IndexingService. apply clears the forgot-passcode preference flags, aligns credit card billers
 * with their linked accounts, reloads the Bank and PaymentTemplate tables from bundled JSON, and
 * moves accounts of six listed bank ids to one new bank id, passing their old and new ids to the
 * account, biller and transaction DAOs. Each step sits in its own try block, so a failure is
 * logged and later steps still run; the outer catch covers the preference writes and DAO lookups.
 */
package com.branevex.patch;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.services.IndexingService;
import com.branevex.utils.JsonFileLoader;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV40 extends BasePatcher {

    public static final String TAG = "PatcherV40";
    
    @Override
    public void apply() {
        try {
            Utils.putBoolean(context, "IS_FORGOT_PASSCODE_MODE", false);
            Utils.putBoolean(context, "forgot_passcode_in_progress", false);
            Utils.putString(context, "forgot_passcode_email", null);
            // These three DAOs are created once and shared by the biller fix and the bank
            // migration below.
            final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
           //credit card billers
            List<UserBiller> creditCardBillers = userBillerDao.queryForEq("biller_type_id", 1); 
            try {
                // Billers with biller_type_id 1 take their userCreated flag from the account their
                // account id names; a biller with an empty account id, or whose account is not
                // found, is skipped.
                for (UserBiller userBiller : creditCardBillers) {
                    if (StringUtils.isNotEmpty(userBiller.getAccountId())) {
                        UserAccount userAccount = userAccountDao.queryForId(userBiller.getAccountId());
                        if (userAccount == null) {
                            continue;
                        }
                        if (userBiller.isUserCreated() != userAccount.isUserCreated()) {
                            userBiller.setUserCreated(userAccount.isUserCreated());
                            // Clearing the synced flag marks the biller as changed, and only
                            // billers whose flag differed are written.
                            userBiller.setSynced(false);
                            userBillerDao.update(userBiller);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error fixing the credit card account/biller settings", e);
            }
            
            try {
                // The table is emptied before loading, so if load returns null or throws, the Bank
                // table is left with no rows rather than the old ones.
                TableUtils.clearTable(connectionSource, Bank.class);
                Bank[] banks = JsonFileLoader.load(getStorage(), "banks.json", Bank[].class);
                if (banks != null) {
                    BankDao bankDao = DaoFactory.getBankDao(connectionSource);
                    for (Bank bank : banks) {
                        bankDao.createOrUpdate(bank);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }

            // moves accounts of these banks to the SBI Group bank
            try {
                List<UserAccount> allBankAccounts = userAccountDao.queryForAll();
                for (UserAccount userAccount : allBankAccounts) {
                    String bankId = userAccount.getBankId();
                    if ("2c9f8003491942a101491e918c685780".equals(bankId)
                            || "2c9f8ce54919308901491d7557b61336".equals(bankId)
                            || "2c9f8ce54919308901491dc6b1e3138e".equals(bankId)
                            || "2c9f8ce54919308901491dd3cb78139f".equals(bankId)
                            || "2c9f8ce54919308901491dd5006c13a1".equals(bankId)
                            || "2c9f8ce549b344010149b8b13edd28d1".equals(bankId)) {
                        // Per-account try: an account that fails is logged and the loop moves on
                        // to the next one.
                        try {
                            //update the bank
                            userAccount.setBankId("2c9f8ce54ceb6c69014cef3a18286a60"); // New BankId
                            userAccountDao.update(userAccount);
                            // getId still returns the account's existing id here; the new id keeps
                            // everything after its first four characters behind a fixed prefix, so
                            // ABCD1234 becomes the prefix followed by 1234. An id shorter than
                            // four characters makes substring throw, which the per-account catch
                            // logs.
                            String newAccountId = userAccount.getId();
                            String newBillerAccountId = "SBIG" + newAccountId.substring(4);
                            // The existing id and the new id go to the account, biller and
                            // transaction DAOs in that order.
                            userAccountDao.updateAccountId(newAccountId, newBillerAccountId, "SBI Group", true);
                            userBillerDao.updateAccountIdForUserBiller(newAccountId, newBillerAccountId);
                            userTransactionDao.updateAccountIdForTransactions(newAccountId, newBillerAccountId, "SBI Group");
                        } catch (Exception e) {
                           Log.e(TAG,"error migrating SBI Group bank account:"+userAccount.getId(),e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error migrating SBI Group bank accounts", e);
            }
            // Importing payment templates to table
            try {
                // Same clear-then-load pattern as the bank import: a null result or an exception
                // leaves PaymentTemplate empty.
                TableUtils.clearTable(connectionSource, PaymentTemplate.class);
                PaymentTemplate[] paymentTemplates = JsonFileLoader.load(getStorage(), "payment_templates.json", PaymentTemplate[].class);
                if(paymentTemplates != null) {
                    PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
                    for (PaymentTemplate paymentTemplate : paymentTemplates) {
                        paymentTemplateDao.createOrUpdate(paymentTemplate);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error importing payment templates Json", e);
            }

            // Started last, after every data step has run or failed; an exception from the
            // preference writes or DAO lookups above skips it.
            Intent intent = new Intent(context, IndexingService.class);
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV40", e);
        }
    }
}
