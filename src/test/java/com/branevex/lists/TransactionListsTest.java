package com.branevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.SectionHeaderAdapter;
import com.branevex.TransactionPagerAdapter;
import com.branevex.Utils;
import com.branevex.activities.CategoryTransactionsActivity;
import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.activities.ExpenseTransactionActivity;
import com.branevex.activities.IncomeTransactionActivity;
import com.branevex.activities.PeriodTransactionsActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.BaseTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs 1 to 3: the expense tabs, income by month, and a period's transactions. */
public class TransactionListsTest extends ScreensTestBase {

    private static Date dayOfThisMonth(int day) {
        return DateUtils.addDays(DateUtils.startOfMonth(new Date()), day - 1);
    }

    private static Date dayOfLastMonth(int day) {
        return DateUtils.addDays(DateUtils.startOfMonth(DateUtils.addMonths(DateUtils.startOfMonth(new Date()), -1)), day - 1);
    }

    private static ListView list(BaseFragment page) {
        return (ListView) page.getView().findViewById(R.id.transactionList);
    }

    private static String text(BaseFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void expenseTabsListThePeriodWithTotalsAndATapOpensTheTransaction() throws Exception {
        UserTransaction cafe = expense(250, dayOfThisMonth(3), "Cafe");
        expense(100, dayOfThisMonth(2), "Books");
        txn("debit-transaction", "transfer-out", "regular", 500, dayOfThisMonth(2), "Rent");
        txn("debit-transaction", "transfer-out", "cash-withdrawal", 1000, dayOfThisMonth(2), "ATM");
        expense(999, dayOfLastMonth(10), "Old");

        ExpenseTransactionActivity activity = start(ExpenseTransactionActivity.class, new Intent());
        TransactionPagerAdapter pages = (TransactionPagerAdapter) field(activity, "simplePageAdapter");
        assertEquals(3, pages.getCount());
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("SPEND", tabs.getTabAt(0).getText().toString());

        BaseFragment spend = pages.getFragments().get(0);
        assertEquals(2, list(spend).getAdapter().getCount());
        assertEquals(Utils.getCurrencyFormat().format(350), text(spend, R.id.total_debits));
        assertEquals(1, list(pages.getFragments().get(1)).getAdapter().getCount());
        assertEquals(1, list(pages.getFragments().get(2)).getAdapter().getCount());

        ListView spendList = list(spend);
        spendList.performItemClick(spendList.getAdapter().getView(0, null, spendList), 0, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditNeoTransactionActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(cafe.getId(), edit.getIntExtra("txnId", -1));
    }

    /** The Spend tab's first two rows picked and the action taken on them, as from the long-press bar. */
    private void pickTheFirstTwoSpendsAnd(int action) throws Exception {
        ExpenseTransactionActivity activity = start(ExpenseTransactionActivity.class, new Intent());
        BaseTransactionsFragment spend = (BaseTransactionsFragment) ((TransactionPagerAdapter) field(activity, "simplePageAdapter")).getFragments().get(0);
        ListView spendList = list(spend);
        spendList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        spendList.setItemChecked(0, true);
        spendList.setItemChecked(1, true);

        Constructor<?> ctor = Class.forName("com.branevex.fragments.TransactionMultiChoiceListener")
                .getDeclaredConstructor(BaseTransactionsFragment.class);
        ctor.setAccessible(true);
        AbsListView.MultiChoiceModeListener listener = (AbsListView.MultiChoiceModeListener) ctor.newInstance(spend);
        listener.onActionItemClicked(new TestActionMode(), new RoboMenuItem(action));
        // as the list does when its selection bar closes
        spendList.clearChoices();
        settle();
    }

    @Test
    public void severalPickedTransactionsAreMarkedBusinessAtOnce() throws Exception {
        expense(250, dayOfThisMonth(3), "Cafe");
        expense(100, dayOfThisMonth(2), "Books");
        expense(70, dayOfThisMonth(1), "Bus");

        pickTheFirstTwoSpendsAnd(R.id.lists_action_mark_business);

        int business = 0;
        for (UserTransaction t : DaoFactory.getUserTransactionDao(cs).queryForAll()) {
            if ("business".equals(t.getSystemLabel())) {
                business++;
                assertFalse("Bus".equals(t.getMerchantName()));
            }
        }
        assertEquals(2, business);
    }

    @Test
    public void twoPickedSpendsMarkedReimbursableAreTheReimbursementsScreensList() throws Exception {
        expense(250, dayOfThisMonth(3), "Cafe");
        expense(100, dayOfThisMonth(2), "Books");
        expense(70, dayOfThisMonth(1), "Bus");

        pickTheFirstTwoSpendsAnd(R.id.lists_action_mark_reimbursable);

        // what the Reimbursements screen lists
        List<UserTransaction> reimbursable = DaoFactory.getUserTransactionDao(cs).getReimbursableSpendList(null, null);
        assertEquals(2, reimbursable.size());
        assertFalse("Bus".equals(reimbursable.get(0).getMerchantName()) || "Bus".equals(reimbursable.get(1).getMerchantName()));
    }

    @Test
    public void incomeIsShownInMonthSectionsAndFromThe25thCountsToTheNextMonth() throws Exception {
        txn("credit-transaction", "income", "regular", 5000, dayOfLastMonth(10), "Salary");
        txn("credit-transaction", "income", "regular", 3000, dayOfLastMonth(26), "Bonus");
        txn("credit-transaction", "income", "regular", 2000, dayOfThisMonth(5), "Rent in");

        IncomeTransactionActivity activity = start(IncomeTransactionActivity.class, new Intent());
        BaseFragment income = ((TransactionPagerAdapter) field(activity, "simplePageAdapter")).getFragments().get(0);
        ListView listView = list(income);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(5, adapter.getCount());
        SimpleDateFormat month = new SimpleDateFormat("MMM yyyy");
        assertEquals(month.format(dayOfThisMonth(1)), adapter.getItem(0));
        assertEquals("Rent in", ((UserTransaction) adapter.getItem(1)).getMerchantName());
        assertEquals("Bonus", ((UserTransaction) adapter.getItem(2)).getMerchantName());
        assertEquals(month.format(dayOfLastMonth(1)), adapter.getItem(3));
        View header = adapter.getView(0, null, listView);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(5000),
                ((TextView) header.findViewById(R.id.txn_head_amount_tv)).getText().toString());
        assertTrue(((SectionHeaderAdapter<?>) adapter).isHeader(3));
    }

    @Test
    public void aPeriodsTransactionsShowWithoutTabsAndTheTransfersBoxAddsTransfers() throws Exception {
        expense(250, dayOfThisMonth(3), "Cafe");
        txn("debit-transaction", "transfer-out", "regular", 500, dayOfThisMonth(2), "Rent");

        PeriodTransactionsActivity activity = start(PeriodTransactionsActivity.class, new Intent());
        BaseFragment period = ((TransactionPagerAdapter) field(activity, "simplePageAdapter")).getFragments().get(0);
        assertEquals(1, list(period).getAdapter().getCount());

        CheckBox transfers = (CheckBox) period.getView().findViewById(R.id.show_transfers_cb);
        assertEquals(View.VISIBLE, transfers.getVisibility());
        transfers.setChecked(true);
        settle();
        assertEquals(2, list(period).getAdapter().getCount());
    }

    @Test
    public void aCategorysTransactionsAreTheExpensesOfThatCategory() throws Exception {
        UserTransaction lunch = expense(300, dayOfThisMonth(2), "Lunch");
        lunch.setCategoryId("cat-food");
        DaoFactory.getUserTransactionDao(cs).update(lunch);
        expense(120, dayOfThisMonth(2), "Bus");

        CategoryTransactionsActivity activity = start(CategoryTransactionsActivity.class, new Intent().putExtra("filter", "cat-food"));
        BaseFragment category = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.transactions_fragments_container);
        assertEquals(1, list(category).getAdapter().getCount());
        assertEquals("Lunch", ((UserTransaction) list(category).getAdapter().getItem(0)).getMerchantName());
        assertEquals(Utils.getCurrencyFormat().format(300), text(category, R.id.total_debits));
    }

    /** The action mode a long press starts; only what the listener uses. */
    private static final class TestActionMode extends ActionMode {
        boolean finished;

        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { finished = true; }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
