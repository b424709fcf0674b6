package com.branevex;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branevex.db.model.Coupons;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The user's referral coupons: campaign, value, code, PIN, expiry and the terms of the coupon's
 * campaign (keyed by the campaign name in lower case).
 */
public class CouponsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Coupons> coupons;
    private Map<String, String> termsByCampaign;

    public CouponsAdapter(Context context, List<Coupons> coupons, Map<String, String> termsByCampaign) {
        this.inflater = LayoutInflater.from(context);
        setData(coupons, termsByCampaign);
    }

    private void setData(List<Coupons> coupons, Map<String, String> termsByCampaign) {
        this.coupons = coupons != null ? coupons : new ArrayList<Coupons>();
        this.termsByCampaign = termsByCampaign != null ? termsByCampaign : new HashMap<String, String>();
    }

    public void updateData(List<Coupons> coupons, Map<String, String> termsByCampaign) {
        setData(coupons, termsByCampaign);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Coupons getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = coupons.get(position).getId();
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_coupon, parent, false);
        Coupons coupon = getItem(position);
        ((TextView) row.findViewById(R.id.coupon_campaign)).setText(coupon.getCampaignName());
        ((TextView) row.findViewById(R.id.coupon_amount)).setText(Utils.getCurrencyFormatNoDecimals().format(coupon.getAmount()));
        ((TextView) row.findViewById(R.id.coupon_code)).setText(coupon.getCouponCode());

        TextView pinView = (TextView) row.findViewById(R.id.coupon_pin);
        if (StringUtils.isNotEmpty(coupon.getCouponPin())) {
            pinView.setText("PIN: " + coupon.getCouponPin());
            pinView.setVisibility(View.VISIBLE);
        } else {
            pinView.setVisibility(View.GONE);
        }

        TextView expiryView = (TextView) row.findViewById(R.id.coupon_expiry);
        if (coupon.getExpiryDate() != null && !coupon.isHideExpiryDate()) {
            expiryView.setText("Valid till " + DateUtils.formatDate(coupon.getExpiryDate()));
            expiryView.setVisibility(View.VISIBLE);
        } else {
            expiryView.setVisibility(View.GONE);
        }

        TextView termsView = (TextView) row.findViewById(R.id.coupon_terms);
        String terms = coupon.getCampaignName() != null ? termsByCampaign.get(coupon.getCampaignName().toLowerCase(Locale.ROOT)) : null;
        if (StringUtils.isNotEmpty(terms)) {
            termsView.setText(Html.fromHtml(terms));
            termsView.setVisibility(View.VISIBLE);
        } else {
            termsView.setVisibility(View.GONE);
        }
        return row;
    }
}
