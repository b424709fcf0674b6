/*
 * Refreshes the inherited connectionSource and then creates or updates one wallet type row for
 * each entry in wallet_type.json. A null load inserts nothing, and errors are only logged.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.WalletTypeDao;
import com.branevex.db.model.WalletType;
import com.branevex.utils.JsonFileLoader;

public class PatcherV60 extends BasePatcher {

	public static final String TAG = "PatcherV60";

	@Override
	public void apply() {
		try {
			// Later DAO lookups use this connection.
			connectionSource = getConnection();
			try{
				WalletTypeDao wtDao = DaoFactory.getWalletTypeDao(connectionSource);
				WalletType[] wtArray = JsonFileLoader.load(getStorage(), "wallet_type.json", WalletType[].class);
				if(null != wtArray){
					for(WalletType wt : wtArray){
						wtDao.createOrUpdate(wt);
					}
				}
			}catch (Exception e) {
				Log.e(TAG, "error loading the wallet type data", e);
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV60", e);
		}
	}

}
