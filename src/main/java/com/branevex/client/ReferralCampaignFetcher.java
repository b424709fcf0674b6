package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;

/**
 * Fetches the ReferralCampaign master data from the server.
 */
public class ReferralCampaignFetcher extends Fetcher<ReferralCampaign> {

    public ReferralCampaignFetcher(Context context, User user) {
        super(context, user, "referralcampaigns", ReferralCampaign[].class);
    }
}
