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

/**
 * Uses the same grouping and merge rule as PatcherV46. Non-user accounts with a bank id are keyed
 * by bank id plus the last three id characters.
 */
public class PatcherV53 extends BasePatcher {

	public static final String TAG = "PatcherV53";
	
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
					// For example, id "AB1234" with bank "X" gives key "X__234". An id shorter
					// than three characters throws, and the whole pass ends in the outer catch.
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
						// Only two-account groups are considered. Larger groups are left
						// unchanged.
						if(acctList.size() == 2){
							UserAccount a1 = acctList.get(0);
							UserAccount a2 = acctList.get(1);
							String a1Id = a1.getId();
							String a2Id = a2.getId();
							String a1CheckStr = a1Id.substring(a1Id.length()-4, a1Id.length()-3);
							String a2CheckStr = a2Id.substring(a2Id.length()-4, a2Id.length()-3);
							boolean a1IsNumerical = a1CheckStr.matches("[0-9]");
							boolean a2IsNumerical = a2CheckStr.matches("[0-9]");
							// The account with a digit fourth from the end is kept, and the other
							// is discarded. If both or neither have a digit there, nothing
							// changes.
							if(a1IsNumerical ^ a2IsNumerical){
								String keepId = (a1IsNumerical) ? a1Id : a2Id;
								String discardId = (a1IsNumerical) ? a2Id : a1Id;
								// Billers and transactions are repointed only after the accounts
								// are merged.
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
			Log.e(TAG, "error running the PatcherV53", e);
		}

	}

}
