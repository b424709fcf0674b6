/*
 * Lists expense transactions for the selected period, either across all categories or for the
 * single category named by filter, as a BaseTransactionsFragment subclass. loadTransactions picks
 * the query based on filter and, for a single category, looks up its display name in
 * MasterDataCache. updateContent uses that name as the title and builds a drawable name from
 * filter to choose the category icon. loadTransactions must run before updateContent for the title
 * to show the category name.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CategoryTransactionsFragment extends BaseTransactionsFragment {

    private Context context;
    /**
     * Set only on the single-category path of loadTransactions. While it is null, the title reads
     * All Categories.
     */
    private String selectedCategoryName;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    protected final List<UserTransaction> loadTransactions() {
        ConnectionSource connection = getConnection();
        if (connection != null) {
            try {
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection, true);
                // The comparison ignores case, so all or ALL also selects every expense.
                if ("All".equalsIgnoreCase(filter)) {
                    return txnDao.getExpenseTxnList(begDate, endDate);
                } else {
                    selectedCategoryName = MasterDataCache.getInstance(context).getCategoryName(filter);
                    return txnDao.getExpenseTxnByCategory(filter, begDate, endDate);
                }
            } catch (Exception e) {
                Log.e("BaseFragment", "error initializing transactions for category: " + filter, e);
            }
        }
        // An empty list is returned instead of null when there is no connection or the query
        // throws.
        return Collections.EMPTY_LIST;
    }

    @Override
    protected final boolean showCredits() {
        return false;
    }

    @Override
    protected final boolean showCategoryIcon() {
        return false;
    }

    @Override
    protected final boolean showTransfersToggle() {
        return false;
    }

    @Override
    protected final void updateContent() {
        if (getActivity() == null) {
            return;
        }
        // Only the category part is lowercased and stripped of every character outside a to z and
        // 0 to 9. Example: Food & Dining becomes fooddining, giving icon_lg_cat_fooddining. A null
        // filter gives icon_lg_cat_unknown.
        String categoryIconName = "icon_lg_cat_" + (this.filter != null ? this.filter.toLowerCase(Locale.ROOT) : "unknown").replaceAll("[^a-z0-9]+", "");
        // getIdentifier returns 0 when no drawable has that name, which is why the lookup below is
        // guarded.
        int iconId = getActivity().getResources().getIdentifier(categoryIconName, "drawable", getActivity().getPackageName());
        Drawable icon = null;
        if (iconId != 0) {
            icon = getActivity().getResources().getDrawable(iconId);
        }
        // Falls back to the unknown-category icon when no drawable matches the derived name.
        if (icon == null) {
            icon = getActivity().getResources().getDrawable(R.drawable.icon_lg_cat_unknown);
        }
        
        categoryIcon.setImageDrawable(icon);
        txnCategoryView.setText(PeriodFormatter.format(periodType, begDate, endDate));
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(selectedCategoryName == null ? "All Categories" : selectedCategoryName);
        updateAccountTypeTag();
        adjustListViewHeight(transactionList);
        
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
