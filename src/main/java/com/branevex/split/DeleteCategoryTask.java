package com.branevex.split;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.SelectCategoryActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.IconFileManager;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deletes a custom category, as the more-categories screen does: its transactions move to the
 * unknown category, the category's row becomes a free "other" slot again (hidden, weight -1000),
 * its icons and cloud file go, and the category list is reloaded.
 */
public class DeleteCategoryTask extends AsyncTask<Void, Void, Integer> {

    private final SelectCategoryActivity activity;
    private final Category category;
    private ProgressDialog progressDialog;

    public DeleteCategoryTask(SelectCategoryActivity activity, Category category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Deleting Category");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            final UserTransactionDao dao = DaoFactory.getUserTransactionDao(activity.getConnection());
            final String unknownCategoryId = MasterDataCache.getInstance(activity).getDefaultCategory().getCategoryId();
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    List<UserTransaction> transactions = dao.getTxnByCategory(category.getCategoryId(), null, null);
                    for (UserTransaction txn : transactions) {
                        txn.setCategoryId(unknownCategoryId);
                        txn.setSynced(false);
                        dao.update(txn);
                    }
                    return null;
                }
            });

            String iconFileName = category.getIconFileName();
            category.setType("other");
            category.setName("");
            category.setCustomized(false);
            category.setIconFileName("");
            category.setColor("");
            category.setOrderPriorityWeight(-1000);
            category.setUserOrderPriorityWeight(-1);
            category.setSynced(false);
            DaoFactory.getCategoryDao(activity.getConnection()).createOrUpdate(category);

            IconFileManager iconManager = new IconFileManager(activity);
            iconManager.deleteIcon("icon_cat_" + iconFileName);
            iconManager.deleteIcon("icon_lg_cat_" + iconFileName);

            MasterDataCache.getInstance(activity).reload();
            DaoFactory.getCloudFileDao(activity.getConnection()).deleteByOriginId(category.getCategoryId());
        } catch (Exception e) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (result == 1) {
            Toast.makeText(activity, "Category Deleted Successfully.", Toast.LENGTH_LONG).show();
            activity.initializeDataAsync();
        } else {
            Toast.makeText(activity, "Unable to delete category. Please try again after sometime.", Toast.LENGTH_LONG).show();
        }
    }
}
