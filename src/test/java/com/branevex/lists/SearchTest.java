package com.branevex.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.activities.SearchableActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;

/** Job 5: searching transactions, page by page, with the words found highlighted. */
public class SearchTest extends ScreensTestBase {

    /** A transaction and its row in the search index, as the indexing service writes it. */
    private void indexed(String merchant, double amount, Date date) throws Exception {
        UserTransaction t = expense(amount, date, merchant);
        t.setMsg("Rs " + amount + " spent at " + merchant);
        DaoFactory.getUserTransactionDao(cs).update(t);
        DaoFactory.getUserTransactionDao(cs).executeRaw("INSERT INTO txn_search (docid, txn_details, txn_date) VALUES ("
                + t.getId() + ", '" + t.getMsg() + " " + merchant + "', " + date.getTime() + ")");
    }

    private SearchableActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        return start(SearchableActivity.class, intent);
    }

    private static ListView results(SearchableActivity activity) {
        return (ListView) activity.findViewById(R.id.search_results);
    }

    private static void scrollToTheEnd(ListView list) {
        int count = list.getAdapter().getCount();
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScroll(list, 0, count, count);
        settle();
    }

    @Test
    public void aWordFindsItsTransactionsPageByPageWithTheMatchHighlighted() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        for (int i = 0; i < 25; i++) {
            indexed("Amazon Pay", 100 + i, new Date(System.currentTimeMillis() - i * day));
        }
        indexed("Corner Bakery", 80, new Date());

        SearchableActivity activity = search("amazon");
        ListView list = results(activity);
        assertEquals(20, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        CharSequence merchant = ((TextView) row.findViewById(R.id.txnMerchantName)).getText();
        assertTrue(merchant instanceof Spanned);
        assertTrue(((Spanned) merchant).getSpans(0, merchant.length(), Object.class).length > 0);

        scrollToTheEnd(list);
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void aSearchWithoutMatchesShowsNoneAndAnEmptyLastPageAddsNothing() throws Exception {
        long day = 24L * 60 * 60 * 1000;
        for (int i = 0; i < 20; i++) {
            indexed("Amazon Pay", 100 + i, new Date(System.currentTimeMillis() - i * day));
        }
        SearchableActivity activity = search("amazon");
        ListView list = results(activity);
        assertEquals(20, list.getAdapter().getCount());
        // the next page is empty: the twenty shown stay, none twice
        scrollToTheEnd(list);
        assertEquals(20, list.getAdapter().getCount());

        ((android.support.v7.widget.SearchView) field(activity, "searchView")).setQuery("zebra", true);
        settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
