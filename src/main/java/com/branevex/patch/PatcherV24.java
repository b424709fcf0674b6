/*
 * Runs four steps in order on the inherited connection. It imports banks from banks.json in
 * storage, renames every non-cash account id with a bank-based prefix and moves its transactions
 * to the new id, marks all accounts and transactions personal, and replaces the category table
 * with the list from category.json. One try covers all four steps, so an exception skips the
 * remaining steps while earlier ones stay applied.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branevex.Utils;
import com.branevex.db.BankDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.JsonFileLoader;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PatcherV24 extends BasePatcher {
    public static final String TAG = "PatcherV24";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            BankDao bankDao = DaoFactory.getBankDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);

            Bank banks[] = JsonFileLoader.load(getStorage(), "banks.json", Bank[].class);

            // Holds only banks from the file, keyed by id, and is the sole source for bank codes;
            // an account whose bank id is not in the file falls back to its bank name.
            final Map<String, Bank> bankMap = new HashMap<String, Bank>();
            if (banks != null) {
                for (Bank bank : banks) {
                    bankDao.createOrUpdate(bank);
                    bankMap.put(bank.getId(), bank);
                }
            }
            Log.i(TAG, "PatcherV24: Banks imported");

            //process and rename accounts
            final List<UserAccount> accounts = userAccountDao.queryForAll();
            // Each run prepends another prefix, so running this on already renamed data would
            // prefix the ids twice. Account and transaction ids change together for each account,
            // so transactions keep pointing at their account.
            userAccountDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (UserAccount account : accounts) {
                        String currAccId = account.getId();

                        //skip the cash account
                        if(currAccId.equalsIgnoreCase("cash")) {
                            continue;
                        }

                        Bank bank = account.getBankId() != null ? bankMap.get(account.getBankId()) : null;
                        // The prefix is the bank code when present, else the account's bank name,
                        // else UNKNOWN, then upper-cased and stripped to letters. Example: bank
                        // name "My Bank 2" and id 77 give MYBANK-77; a name made only of digits or
                        // symbols leaves an empty prefix, giving -77.
                        String prefix = bank != null && StringUtils.isNotEmpty(bank.getBankCode()) ? bank.getBankCode() : account.getBankName();
                        prefix = StringUtils.isEmpty(prefix) ? "UNKNOWN" : prefix;
                        prefix = prefix.toUpperCase().replaceAll("[^a-zA-Z]+", "");
                        String newAccId = prefix + "-" + currAccId;

                        //update account id in accounts and transactions
                        userAccountDao.updateAccountId(currAccId, newAccId, null, false);
                        userTransactionDao.updateAccountIdForTransactions(currAccId, newAccId, null);
                    }
                    return null;
                }
            });
            userAccountDao.markAllAccountsPersonal();
            userTransactionDao.markAllTransactionsPersonal();

            final Category[] categories = JsonFileLoader.load(getStorage(), "category.json", Category[].class);
            final CategoryDao categoryDao = DaoFactory.getCategoryDao(getConnection());
            categoryDao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (categories != null) {
                        // All categories are deleted only when the file loaded; a missing file
                        // leaves the table as it was. Deletion and recreation share one batch.
                        DeleteBuilder<Category, Integer> deleteStmt = categoryDao.deleteBuilder();
                        categoryDao.delete(deleteStmt.prepare());

                        List<Category> sortedCategoryList = new ArrayList<Category>(Arrays.asList(categories));
                        // Categories are recreated in the order returned by
                        // Utils.populateUserOrderPriorityWeight, not the file's order.
                        sortedCategoryList = Utils.populateUserOrderPriorityWeight(sortedCategoryList);
                        Category[] sortedCategories = sortedCategoryList.toArray(new Category[sortedCategoryList.size()]);
                        for (Category category : sortedCategories) {
                            categoryDao.create(category);
                        }
                    }
                    return null;
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "error marking user account and transactions as personal type", e);
        }
    }
}
