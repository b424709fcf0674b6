/*
 * Shows the stored coupons in a list, each with the terms text of its campaign. loadData reads all
 * coupons and, once per campaign, fetches a "<campaign>.voucher.tnc" app property, keeping only
 * non-empty texts. refreshView builds the adapter on first use, adding an optional redeem header
 * from the "show_redeem_view" argument. Later refreshes push new data into the same adapter.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.CouponsAdapter;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.Coupons;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MVCreditsDetailsFragment extends BaseFragment {

    private Context context;
    private List<Coupons> coupons;
    private LayoutInflater layoutInflater;
    private CouponsAdapter couponsAdapter;
    private ListView couponsList;
    private boolean showRedeemView = false;
    private Map<String, String> termsByCampaign;

    @Override
    protected final void loadData() {
        if (getActivity() == null) {
            return;
        }
        ConnectionSource conn = null;
        // A fresh map on each load drops terms from a previous load; it is created before the
        // connection check, so it is non-null after any load made with an activity.
        termsByCampaign = new HashMap<>();
        conn = getConnection();
        if (conn != null) {
            try {
                coupons = DaoFactory.getCouponsDao(conn).getAllCoupons();
                if (coupons.isEmpty() == false) {
                    AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(conn);
                    for (Coupons coupon : coupons) {
                        // Campaign keys are lower-cased with Locale.ROOT, so "Summer" and "SUMMER"
                        // both look up "summer.voucher.tnc" and share one entry.
                        String campaign = coupon.getCampaignName().toLowerCase(Locale.ROOT);
                        // Only stored campaigns are skipped; a campaign whose terms are empty is
                        // never stored, so each of its coupons repeats the property lookup.
                        if (termsByCampaign.containsKey(campaign)) {
                            continue;
                        }
                        String tnc = appPropertyDao.getString(campaign + ".voucher.tnc");
                        if (StringUtils.isNotEmpty(tnc)) {
                            termsByCampaign.put(campaign, tnc);
                        }
                    }
                }
            } catch (SQLException e) {
                // On a database error the coupons and terms gathered so far stay as they were, and
                // the list shows that data.
                Log.e("MVCreditsFragment", "error getting coupons list", e);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View rootView = layoutInflater.inflate(R.layout.fragment_mv_credit_details, container, false);
        couponsList = (ListView)rootView.findViewById(R.id.mvCreditDetailsList);
        Bundle args = getArguments();
        boolean showRedeem = false;
        // Missing arguments or a missing key leave the redeem header off.
        if (args != null && args.containsKey("show_redeem_view")) {
            showRedeem = args.getBoolean("show_redeem_view");
        }
        showRedeemView = showRedeem;
        return rootView;
    }

    @Override
    public final void refreshView() {
        if(getActivity()==null) {
            return;
        }
        // The header is added only on the first refresh of each list view, before setAdapter. Older ListView
        // versions require this order. Later refreshes only swap data, so a header is never added
        // afterwards.
        if (couponsAdapter==null || couponsList.getAdapter()==null) {
            // The header is inflated without a parent, because the list view adds it itself.
            if (showRedeemView) {
                View view = layoutInflater.inflate(R.layout.item_header_redeem_referral, null);
                couponsList.addHeaderView(view);
            }
            couponsAdapter = new CouponsAdapter(getActivity(), coupons, termsByCampaign);
            couponsList.setAdapter(couponsAdapter);
        }
        else {
            // Reuses the adapter so the header and scroll position of the list are kept.
            couponsAdapter.updateData(coupons, termsByCampaign);
        }
    }
}
