/*
 * Repeats the bank-id migration and the PaymentTemplate reload, then starts IndexingService.
 * Accounts whose bank id is one of seven listed ids, including the target id itself, get the
 * target bank id and a new id made from a fixed prefix plus everything after their first four
 * characters, and their billers and transactions are passed the same old and new id. Each step is
 * wrapped in its own try, so a failure is logged without stopping the next.
 */
package com.branevex.patch;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.services.IndexingService;
import com.branevex.utils.JsonFileLoader;

import java.util.List;

public class PatcherV42 extends BasePatcher {

    public static final String TAG = "PatcherV42";

    @Override
    public void apply() {
        try {
            final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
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
                            || "2c9f8ce549b344010149b8b13edd28d1".equals(bankId)
                            || "2c9f8ce54ceb6c69014cef3a18286a60".equals(bankId)) {
                        try {
                            //update the bank
                            userAccount.setBankId("2c9f8ce54ceb6c69014cef3a18286a60"); // New BankId
                            // The bank id is saved first, and then getId supplies the current id
                            // for the rename. The per-account catch logs and skips any account
                            // that fails, including ids under four characters, where substring
                            // throws.
                            userAccountDao.update(userAccount);
                            String newAccountId = userAccount.getId();
                            String newBillerAccountId = "SBIG" + newAccountId.substring(4);
                            userAccountDao.updateAccountId(newAccountId, newBillerAccountId, "SBI Group", true);
                            userBillerDao.updateAccountIdForUserBiller(newAccountId, newBillerAccountId);
                            userTransactionDao.updateAccountIdForTransactions(newAccountId, newBillerAccountId, "SBI Group");
                        } catch (Exception e) {
                            Log.e(TAG, "error migrating SBI Group bank account:" + userAccount.getId(), e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error migrating SBI Group bank accounts", e);
            }
            // Importing payment templates to table
            try {
                // Emptying the table first means a null load result or an exception leaves
                // PaymentTemplate with no rows.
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

            // Reached after both steps unless DAO creation above throws.
            Intent intent = new Intent(context, IndexingService.class);
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV40", e);
        }
    }
}
