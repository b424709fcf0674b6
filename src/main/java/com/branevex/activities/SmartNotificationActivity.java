/*
 * Shows notifications that still need user input, each joined to its transaction and bank.
 * initializeData loads them through the DAO, limited to the past day unless showAllData is set. It
 * removes and deletes any notification whose transaction no longer exists and attaches the linked
 * transaction and bank to the rest. initializeView passes a copy of the list to the adapter, or
 * closes the screen when the list is empty. A scroll listener sets showAllData when the user nears
 * the end and reloads asynchronously; in this class usedScollerEvent is only ever set to true, so
 * this happens once per instance.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.NotificationAdapter;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible for showing the notifications the user has received. Or provide an input to a notification.
 */
public class SmartNotificationActivity extends BaseActivity {

    /**
     * When false, the query is bounded to the last day. The scroll listener sets it to true.
     */
    boolean showAllData = false;
    private LinearLayout initContainer;

    private List<UserNotification> unList;
    /**
     * Endless-scroll state. previousTotal is the last item count seen, loading waits for that
     * count to grow, and visibleThreshold is how close to the end the user must be to trigger a
     * load.
     */
    int previousTotal = 0;
    boolean loading = true;
    int visibleThreshold = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private NotificationAdapter notificationAdapter;
    boolean usedScollerEvent = false;

    RecyclerView recList;

    @Override
    protected void clearCache() {
        super.clearCache();

        // Dropping the list lets the next initializeData rebuild it from the database.
        unList = null;
    }

    @Override
    public String getScreenName() {
        return "Notifications";
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.smart_notifications);
    }

    @Override
    protected void initializeData() {
        ConnectionSource con = getConnection();
        if (con != null) {
            try {

                UserNotificationDao unDao = DaoFactory.getUserNotificationDao(con);
                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(con);

                Date start = null;

                // start becomes the end of today and end becomes one day earlier. Both stay null
                // when showAllData is true and are passed to the DAO as null.
                if (!showAllData)
                    start = DateUtils.endOfDay(null);

                Date end = null;
                if (!showAllData)
                    end = DateUtils.addDays(start, -1);

                // The earlier bound is passed first.
                this.unList = unDao.getNotificationsPendingUserInput(end, start);

                // Iterate over all the notifications and remove those whose transaction was deleted.
                for (Iterator iterator = unList.iterator(); iterator.hasNext(); ) {
                    UserNotification userNotification = (UserNotification) iterator.next();
                    UserTransaction txn = txnDao.queryForId(userNotification.getTxnId());
                    if (txn == null) {
                        iterator.remove();
                        unDao.delete(userNotification);
                    } else {
                        userNotification.setLinkedTxn(txn);
                        // The bank is found by name in the cached map. If there is no match, the
                        // notification has no linked bank.
                        Bank b = MasterDataCache.getInstance(context).getBanks().get(txn.getBankName());
                        if (b != null)
                            userNotification.setLinkedBank(b);
                    }
                }
            } catch (Exception ex) {
                Log.e("WhizLib", "error getting user accounts", ex);
            }
        }
    }

    @Override
    public void initializeView() {
        if (this.unList != null && unList.size() > 0) {
            recList.setVisibility(View.VISIBLE);
            initContainer.setVisibility(View.GONE);
            // The adapter gets a copy, so it never holds unList itself. With no notifications
            // left, the screen finishes instead of showing an empty list.
            List<UserNotification> notificationList = new ArrayList<>();
            notificationList.addAll(unList);
            notificationAdapter.setNotifications(notificationList);
        } else {
            initContainer.setVisibility(View.GONE);
            finish();
        }
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
    }

    private void initView() {
        initContainer = (LinearLayout) findViewById(R.id.init_container);

        recList = (RecyclerView) findViewById(R.id.rv_notifications);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty, and initializeView fills it once the data has loaded.
        notificationAdapter = new NotificationAdapter(this, Collections.EMPTY_LIST);
        recList.setAdapter(notificationAdapter);


        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count, and after one reload has been triggered every later
                // event is ignored.
                if (dy < 0 || usedScollerEvent)
                    return;

                visibleItemCount = recList.getChildCount();
                totalItemCount = llm.getItemCount();
                firstVisibleItem = llm.findFirstVisibleItemPosition();

                // loading starts true with previousTotal 0, and is cleared the first time the item
                // count grows past previousTotal. A load fires when the items left below the
                // visible ones are within the threshold. For example, with 10 items, 5 visible and
                // the first visible at 4: 10-5=5 and 4+1=5, so 5<=5 triggers the load.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    usedScollerEvent = true;
                    showAllData = true;
                    initializeDataAsync();
                }
            }
        });
        setTitle("Notifications");
    }
}
