/*
 * Merges pairs of stored bank accounts that look like one account saved under two ids. Accounts
 * with a bank id and a type other than "user" are grouped under the key bankId + "__" + the last
 * three id characters. Only a group of exactly two is merged, and only when exactly one of the two
 * ids has a digit in the fourth-from-last place. That id is kept, and the other id's billers and
 * transactions are moved onto it. Any exception ends the whole patch and is only logged.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatcherV46 extends BasePatcher {

	public static final String TAG = "PatcherV46";
	
	@Override
	public void apply() {
		try {
			UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
			List<UserAccount> accounts = userAccountDao.queryForAll();
			if(!accounts.isEmpty()){
				Map<String, List<UserAccount>> bankAccountedDigestMap = new HashMap<String, List<UserAccount>>();
				for(UserAccount acct : accounts){
					String bankId = acct.getBankId();
					if(StringUtils.isEmpty(bankId) || "user".equalsIgnoreCase(acct.getType())) continue;
					// An id shorter than three characters throws here; the outer catch logs it and
					// stops the patch.
					String accountLength = acct.getId().substring(acct.getId().length() - 3);
					String acctKey = new StringBuilder().append(bankId).append("__").append(accountLength).toString();
					List<UserAccount> list = bankAccountedDigestMap.get(acctKey);
					if(null == list){
						list = new ArrayList<UserAccount>();
						bankAccountedDigestMap.put(acctKey, list);
					}
					list.add(acct);
				}
				for(String acctDigestKey : bankAccountedDigestMap.keySet()){
					List<UserAccount> acctList = bankAccountedDigestMap.get(acctDigestKey);
					if(acctList.size() > 1){
						if(acctList.size() == 2){
							UserAccount a1 = acctList.get(0);
							UserAccount a2 = acctList.get(1);
							String a1Id = a1.getId();
							String a2Id = a2.getId();
							// Reads the one character just before the three key characters.
							// Example: ids "ACC1234" and "ACCX234" of bank "B1" share the key
							// "B1__234", and their check characters are "1" and "X".
							String a1CheckStr = a1Id.substring(a1Id.length()-4, a1Id.length()-3);
							String a2CheckStr = a2Id.substring(a2Id.length()-4, a2Id.length()-3);
							boolean a1IsNumerical = a1CheckStr.matches("[0-9]");
							boolean a2IsNumerical = a2CheckStr.matches("[0-9]");
							// Exclusive or: if both or neither check characters are digits, the
							// pair is left alone.
							if(a1IsNumerical ^ a2IsNumerical){
								String keepId = (a1IsNumerical) ? a1Id : a2Id;
								String discardId = (a1IsNumerical) ? a2Id : a1Id;
								// In the example, "ACC1234" is kept and "ACCX234" is discarded.
								userAccountDao.mergeAccounts(discardId, keepId);
								UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
								UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
								userBillerDao.updateAccountIdForUserBiller(discardId, keepId);
								userTransactionDao.updateAccountIdForTransactions(discardId, keepId, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV46", e);
		}

	}
}
