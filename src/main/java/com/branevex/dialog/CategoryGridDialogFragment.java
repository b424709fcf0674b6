/*
 * Non-cancellable dialog that shows categories in a grid, each with a count of its transactions.
 * onCreateDialog reads the optional bucket name from the arguments, builds the views, and shows
 * the loading container. Because usesLoadTask returns true, the base onResume then starts a
 * DataLoadTask. loadData fills the category list and the count labels, and onDataLoaded hides the
 * loading container and attaches the adapter. Button texts and listeners fall back to defaults
 * when they are unset at creation.
 */
package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.adapters.CategoryGridAdapter;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CategoryGridDialogFragment extends BaseDialogFragment {

    /**
     * Parallel lists: entry i of transactionCounts is the label for entry i of categories.
     */
    private List<Category> categories;
    private List<String> transactionCounts;
    CategoryGridAdapter adapter;
    private String bucketName;
    private View initContainer;
    private View mainContainer;
    private GridView categoryGrid;
    Category selectedCategory;
    View pendingView;
    AlertDialog dialog;

    /**
     * Custom listeners and texts are used only if they are set before onCreateDialog runs.
     * Otherwise onCreateDialog fills in the defaults.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private String negativeText;
    private String positiveText;

    @Override
    protected final boolean usesLoadTask() {
        return true;
    }

    @Override
    public final void onDataLoaded() {
        // Depends on the containers and grid that onCreateDialog created.
        initContainer.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        adapter = new CategoryGridAdapter(getActivity(), categories, transactionCounts);
        categoryGrid.setAdapter(adapter);
    }

    @Override
    protected final void loadData() {
        try {
            // With no bucket name, every category in the cache's category map is shown.
            if (bucketName != null) {
                categories = MasterDataCache.getInstance(getActivity()).getCategoriesByBucket(bucketName);
            } else {
                categories = new ArrayList<Category>(MasterDataCache.getInstance(getActivity()).getCategoryMap().values());
            }
            transactionCounts = new ArrayList<String>(categories.size());
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(getConnectionSource());
            for (Category category : categories) {
                // The count is the size of the full transaction list for the category. For
                // example, 3 transactions give "3 Transactions", and a null list gives "0
                // Transactions".
                List txns = txnDao.getTxnByCategory(category.getCategoryId(), null, null);
                if (txns == null) {
                    transactionCounts.add("0" + " Transactions");
                } else {
                    transactionCounts.add(String.valueOf(txns.size()) + " Transactions");
                }
            }
        } catch (Exception e) {
            Log.e("CategoryGridDialog", "Failed to load categories", e);
            // On any failure both lists are set to empty, so onDataLoaded builds an empty grid
            // instead of receiving nulls.
            categories = new ArrayList<Category>();
            transactionCounts = new ArrayList<String>();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelling is disabled on both the fragment and the dialog, so only the buttons close
        // it.
        setCancelable(false);
        bucketName = getArguments().getString("cat_bucket_name");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_category_grid, null);
        initContainer = dialogView.findViewById(R.id.init_container);
        mainContainer = dialogView.findViewById(R.id.main_container);
        categoryGrid = (GridView) dialogView.findViewById(R.id.category_grid);
        categoryGrid.setNumColumns(GridView.AUTO_FIT);
        categoryGrid.setOnItemClickListener(new CategoryItemClickListener(this));
        // The loading container stays visible until onDataLoaded swaps the two containers.
        initContainer.setVisibility(View.VISIBLE);
        mainContainer.setVisibility(View.GONE);
        builder.setView(dialogView);
        if (StringUtils.isEmpty(negativeText)) {
            negativeText = "Cancel";
        }
        if (negativeListener == null) {
            negativeListener = new CategoryNegativeListener(this);
        }
        builder.setNegativeButton(negativeText, negativeListener);
        if (StringUtils.isEmpty(positiveText)) {
            positiveText = "Ok";
        }
        if (positiveListener == null) {
            positiveListener = new CategoryPositiveListener(this);
        }
        builder.setPositiveButton(positiveText, positiveListener);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnShowListener(new CategoryShowListener(this));
        return dialog;
    }
}
