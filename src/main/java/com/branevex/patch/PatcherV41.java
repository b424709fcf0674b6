/*
 * Reconciles each credit card biller (biller_type_id 1) with the account it points to, copying
 * nickname, active state and system label between them and marking each changed row unsynced
 * before saving it. Billers without an account id, or whose account is not found, are left alone.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV41 extends BasePatcher {

	public static final String TAG = "PatcherV42";

	@Override
	public void apply() {
		try {
			final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
			final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
			List<UserBiller> creditCardBillers = userBillerDao.queryForEq("biller_type_id", 1);
			for (UserBiller userBiller : creditCardBillers) {
				if (StringUtils.isNotEmpty(userBiller.getAccountId())) {
					UserAccount userAccount = userAccountDao.queryForId(userBiller.getAccountId());
					if (userAccount == null) {
						continue;
					}
					boolean updateBiller = false;
					boolean updateAccount = false;
					String billerNickname = userBiller.getNickname();
					String accountNickname = userAccount.getNickname();
					// A non-empty account nickname wins and is copied to the biller; only when the
					// account has none does a non-empty biller nickname go back to the account.
					// Comparisons ignore case, so nicknames that differ only in case are not
					// rewritten.
					if (StringUtils.isNotEmpty(accountNickname)) {
						if (!accountNickname.equalsIgnoreCase(billerNickname)) {
							userBiller.setNickname(accountNickname);
							updateBiller = true;
						}
					} else if (StringUtils.isNotEmpty(billerNickname) && !billerNickname.equalsIgnoreCase(accountNickname)) {
						userAccount.setNickname(billerNickname);
						updateAccount = true;
					}

					// The biller must be active exactly when the account's transactions are not
					// hidden; for example, hidden true and active true gives active false.
					if (userBiller.isActive() == userAccount.isHideAccountTxns()) {
						userBiller.setActive(userAccount.isHideAccountTxns() ? false : true);
						updateBiller = true;
					}
					String billerSystemLabel = userBiller.getSystemLabel();
					String accountSystemLabel = userAccount.getSystemLabel();
					// An empty account label becomes personal and the account is saved, and the
					// biller label then follows the account's.
					if (StringUtils.isEmpty(accountSystemLabel)) {
						accountSystemLabel = "personal";
						updateAccount = true;
						userAccount.setSystemLabel(accountSystemLabel);
					}
					if (!accountSystemLabel.equalsIgnoreCase(billerSystemLabel)) {
						billerSystemLabel = accountSystemLabel;
						userBiller.setSystemLabel(billerSystemLabel);
						updateBiller = true;
					}
					if(updateBiller){
						userBiller.setSynced(false);
						userBillerDao.update(userBiller);
					}
					if(updateAccount){
						userAccount.setSynced(false);
						userAccountDao.update(userAccount);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV41", e);
		}
	}

}
