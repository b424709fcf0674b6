/*
 * Loads app properties and referral campaigns from bundled JSON files into the database, gives
 * every user referrer row one fixed modification time, and sets a shared-preference flag. Each of
 * the four steps has its own try block, so a failure is logged and the later steps still run. Only
 * a failure to get the connection ends the patch early.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.utils.JsonFileLoader;

public class PatcherV62 extends BasePatcher {
	public static final String TAG = "PatcherV62";
	@Override
	public void apply() {
        try {
            // The connection is stored in the inherited field, and each later database step reuses
            // it.
            connectionSource = getConnection();
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV61", e);
            return;
        }
        try {
            AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connectionSource);
            AppProperty[] items = JsonFileLoader.load(getStorage(), "app_property.json", AppProperty[].class);
            if (items != null) {
                for (AppProperty m : items) {
                    // createOrUpdate inserts a row with a new id and overwrites one with an
                    // existing id, so running the patch again leaves the same rows.
                    appPropertyDao.createOrUpdate(m);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error loading the app property data", e);
        }

        try {
            ReferralCampaignDao referralCampaignDao =
                    DaoFactory.getReferralCampaignDao(connectionSource);
            ReferralCampaign[] items =
                    JsonFileLoader.load(getStorage(), "referral_campaign.json", ReferralCampaign[].class);
            if (items != null) {
                for (ReferralCampaign m : items) {
                    referralCampaignDao.createOrUpdate(m);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error loading the referral campaign data", e);
        }

        try {
            // The statement has no where clause, so every row in user_referrer gets the same
            // date_modified value.
            DaoFactory.getUserReferrerDao(connectionSource)
                    .updateRaw("update user_referrer set date_modified='2015-09-01 00:00:00'");

        } catch (Exception e) {
            Log.e(TAG, "error updating the user referrer data.", e);
        }
        
        try {
            Utils.putBoolean(context, "DM_REFER_AND_EARN", true);
        } catch (Exception e) {
            Log.e(TAG,"error updating the shared pref flag: DM_REFER_AND_EARN", e);
        }
	}
}
