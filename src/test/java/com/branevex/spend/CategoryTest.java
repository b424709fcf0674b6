package com.branevex.spend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.CategoryActivity;
import com.branevex.activities.CategoryTransactionsActivity;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import org.junit.Test;

import java.util.Date;

/** Job 4: a period's spend by category, and a category's transactions from it. */
public class CategoryTest extends SpendTestBase {

    @Test
    public void eachCategorysSpendOverThePeriodOpensItsTransactions() throws Exception {
        spend("cat-food", 400, inMonth(0));
        spend("cat-food", 300, inMonth(0));
        spend("cat-travel", 300, inMonth(0));
        Date beg = DateUtils.startOfMonth(new Date());
        Date end = DateUtils.endOfMonth(beg);
        CategoryActivity activity = start(CategoryActivity.class, new Intent().putExtra("period_type", "month")
                .putExtra("beg_date", beg.getTime()).putExtra("end_date", end.getTime()));

        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.category_list_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("Food", ((TextView) rows.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(700),
                ((TextView) rows.getChildAt(0).findViewById(R.id.category_spend)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(300),
                ((TextView) rows.getChildAt(1).findViewById(R.id.category_spend)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryTransactionsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("cat-food", opened.getStringExtra("filter"));
        assertEquals(beg.getTime(), opened.getLongExtra("beg_date", 0));
    }
}
