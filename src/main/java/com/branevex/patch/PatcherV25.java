/*
 * Renames both the small and large icon files of customized categories in the custom bucket, so
 * they are named after the category id instead of the stored icon name. Each category is then
 * saved with its id as icon name, and a cloud file request is submitted for the user. Example:
 * icon name x1 and id 42 move icon_cat_x1 to icon_cat_42 and icon_lg_cat_x1 to icon_lg_cat_42. A
 * failure stops the loop, and categories already handled keep their changes.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;
import com.branevex.utils.IconFileManager;

import java.util.List;

public class PatcherV25 extends BasePatcher {
    public static final String TAG = "PatcherV25";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            CategoryDao categoryDao = DaoFactory.getCategoryDao(connectionSource);
            IconFileManager iconFileManager = new IconFileManager(context);

            List<Category> customCategories = categoryDao.getCategoriesByBucketName("custom");
            if (customCategories != null) {
                for (Category category : customCategories) {
                    if(category.isCustomized()) {
                        String iconFileName = category.getIconFileName();
                        iconFileManager.renameIcon("icon_cat_" + iconFileName,
                                "icon_cat_" + category.getCategoryId());
                        iconFileManager.renameIcon("icon_lg_cat_" + iconFileName,
                                "icon_lg_cat_" + category.getCategoryId());

                        //update category to use new icon name
                        category.setIconFileName(category.getCategoryId());
                        categoryDao.update(category);

                        //submit cloud file request for new icon id
                        Utils.submitCategoryCloudFileRequest(connectionSource, category, getUser().getId(), false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error marking user account and transactions as personal type", e);
        }
    }
}
