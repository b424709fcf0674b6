package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV34 extends BasePatcher {
    public static final String TAG = "PatcherV34";

    /**
     * Same single-type rule as PatcherV32, but billers and types come from the master data cache.
     * A biller missing from the cache falls back to type 0.
     */
    private int getBillerTypeId(UserBiller userBiller) {
        BillerType billerType = null;

        MasterDataCache masterDataCache = MasterDataCache.getInstance(context);
        // first of all, let's see if the biller is one of the system ones, in order to set the biller type properly
        Biller biller = masterDataCache.getBillers().get(userBiller.getBillerId());
        if (null != biller) {
            String billTypeIds = biller.getBillTypeIds();
            if (StringUtils.isNotEmpty(billTypeIds)) {
                int idx = 0;
                String[] tokens = billTypeIds.split(",");
                for (String billTypeId : tokens) {
                    if (StringUtils.isNotEmpty(billTypeId)) {
                        int typeId = Integer.parseInt(billTypeId);
                        BillerType billType = masterDataCache.getBillerType(String.valueOf(typeId));
                        // This tracks the last token, so an unknown trailing token resets the
                        // result. For example, "3,99" with 99 unknown gives type 0 here, where
                        // PatcherV32 gives 3.
                        billerType = billType;
                        if (null != billType) {
                            idx++;

                            if (idx > 1) {
                                // more than one type, too complicated, so don't set it and leave the default
                                billerType = null;
                                break;
                            }
                        }
                    }
                }
            }

        }
        if (null == billerType) {
            billerType = masterDataCache.getBillerType(String.valueOf(0));
        }
        // The cache has no type "0", so a biller left without a type gets 0.
        return null != billerType ? billerType.getId() : 0;
    }

    @Override
    public void apply() {

        try {
            connectionSource = getConnection();
            UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            List<UserBiller> userBillerList = userBillerDao.queryForAll();
            for (UserBiller userBiller : userBillerList) {
                userBiller.setBillerTypeId(getBillerTypeId(userBiller));
                userBillerDao.update(userBiller);
            }
        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV34", e);
        }
    }
}
