/*
 * Runs three independent data steps, each in its own try block, so a failure in one step is logged
 * and the later steps still run. First, it inserts the category from split_category.json unless a
 * row with the same categoryId already exists. Second, it gives every "user"-type account a fixed
 * bank name and marks it unsynced. Third, it rebuilds the payment template table from
 * payment_templates.json.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.table.TableUtils;
import com.branevex.db.CategoryDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.JsonFileLoader;

import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV48 extends BasePatcher {
	
	public static final String TAG = "PatcherV48";

	@Override
	public void apply() {
		try {
			Category[] cats = JsonFileLoader.load(getStorage(), "split_category.json", Category[].class);
			if(cats != null && cats.length > 0){
				// Only the first element of the JSON array is used; any further entries are
				// ignored.
				Category splitCategory = cats[0];
				try{
					CategoryDao categoryDao = DaoFactory.getCategoryDao(connectionSource);
					List<Category> catList = categoryDao.queryForEq("categoryId", splitCategory.getCategoryId());
					// The categoryId lookup keeps the patch from overwriting a category that is
					// already stored when it runs again.
					if(catList == null || catList.isEmpty()){
						categoryDao.createOrUpdate(splitCategory);
					}
				}catch (Exception e) {
					Log.e(TAG, "error importing the split category", e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error importing the split category", e);
		}
		
		try {
			final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
			final List<UserAccount> userTypeAccountList = userAccountDao.queryForEq("type", "user");
			// Groups all the account updates in one ORMLite batch call instead of running separate
			// update calls.
			userAccountDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for(UserAccount ua : userTypeAccountList){
						ua.setBankName("MV-SPLIT-ACCOUNT");
						ua.setSynced(false);
						userAccountDao.update(ua);
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "error updating the bank name for user type accounts", e);
		}
		
		try {
			// The table is cleared before the file is read, so if the load returns null or throws,
			// the table is left empty.
			TableUtils.clearTable(connectionSource, PaymentTemplate.class);
			PaymentTemplate[] ptArray = JsonFileLoader.load(getStorage(), "payment_templates.json", PaymentTemplate[].class);
			if(ptArray != null){
				PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(connectionSource);
				for(PaymentTemplate pt : ptArray){
					paymentTemplateDao.createOrUpdate(pt);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error importing payment templates Json", e);
		}
	}
}
