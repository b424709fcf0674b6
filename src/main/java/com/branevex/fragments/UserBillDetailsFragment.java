/*
 * Shows the base class's billers and their bills in a vertical RecyclerView through
 * BillDetailsAdapter. loadData fills the shared collections and leaves dataLoaded false.
 * refreshView then sets it true and calls refreshData, which groups templates, copies each
 * biller's bills into the visible collections and hands them to the adapter. refreshData uses
 * views made in onCreateView, so the view must exist before a refresh. A broadcast receiver for
 * "biller_type_update" is registered in onResume and unregistered in onPause.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branevex.BillDetailsAdapter;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.views.RecyclerTouchHandler;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class UserBillDetailsFragment extends UserBillBaseFragment {

    private LinearLayout initContainer;
    private RecyclerView billDetailsList;
    BillDetailsAdapter adapter;

    /**
     * These are cleared and refilled on every refresh, so the adapter gets the same list objects
     * each time.
     */
    protected ArrayList<UserBiller> visibleBillers = new ArrayList<>();
    protected SparseArray<List<UserBill>> visibleBills = new SparseArray();


    public UserBillDetailsFragment() {}


    @Override
    protected final void refreshData() {

        Activity activity = this.getActivity();

        if(activity == null) {
            return;
        }

        // The flag is false after loadData, so refreshes do nothing until refreshView sets it.
        if(dataLoaded) {

            // This rebuilds templatesByBiller before it is passed to the adapter.
            super.refreshData();

            initContainer.setVisibility(View.GONE);

            visibleBills.clear();
            visibleBillers.clear();

            if((billers != null) && (billers.size() > 0) && (billsByBiller != null)) {


                // Only billers with an entry in billsByBiller get one here.
                for(UserBiller bil : billers) {
                    List<UserBill> bills = billsByBiller.get(bil.getId());
                    if(bills != null) {
                        visibleBills.put(bil.getId(), bills);
                    }
                }
            }

            // All billers are added in the order loadData sorted them.
            visibleBillers.addAll(billers);
            adapter.setData(visibleBillers, visibleBills, templatesByBiller, hasFilters);

            billDetailsList.setVisibility(View.VISIBLE);

            if(getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }

        }

    }


    @Override
    protected final void resetData() {
        super.resetData();
    }



    @Override
    protected final void loadData() {
        super.loadData();
        if(this.getActivity() == null) {
            return;
        }

        // The flag is set false again after the base load, so the data only shows after
        // refreshView.
        dataLoaded = false;
    }


    /**
     * A single final instance means the receiver unregistered in onPause is the same one
     * registered in onResume.
     */
    private final BroadcastReceiver billTypeReceiver = new BillTypeUpdateReceiver(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_user_bill_details,
                container, false);

        initContainer = (LinearLayout) v.findViewById(R.id.init_container);

        billDetailsList = (RecyclerView) v.findViewById(R.id.rv_bill_details);

        // Tells RecyclerView that content changes do not alter its own size.
        billDetailsList.setHasFixedSize(true);
        billDetailsList.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        billDetailsList.setLayoutManager(llm);

        adapter = new BillDetailsAdapter((BaseActivity) this.getActivity());
        billDetailsList.setAdapter(adapter);

        // One handler serves as both the touch listener and, through getScrollListener, the scroll
        // listener for this list.
        final RecyclerTouchHandler itemTouchListener = new RecyclerTouchHandler(billDetailsList, new BillItemTouchListener(this));
        billDetailsList.setOnTouchListener(itemTouchListener);
        billDetailsList.addOnScrollListener(itemTouchListener.getScrollListener());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android throws if asked to unregister a receiver that is not registered, so this must
        // stay paired with the registration in onResume.
        getActivity().unregisterReceiver(billTypeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intf = new IntentFilter();
        intf.addAction("biller_type_update");
        getActivity().registerReceiver(billTypeReceiver, intf);
    }

    @Override
    public final void refreshView() {
        // Setting the flag first lets refreshData pass its dataLoaded check.
        dataLoaded = true;
        refreshData();
    }


}
