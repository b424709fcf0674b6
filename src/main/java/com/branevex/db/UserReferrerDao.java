/*
 * Queries referral rows keyed by a String id. It checks whether an account's referral was
 * rewarded, counts the rewarded referrals a referrer has (optionally within one campaign), and
 * finds the latest date in a column. A rewarded referral is a row whose status is true. Sync is
 * reported as unsupported.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserReferrer;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class UserReferrerDao extends BraneVexDaoImpl<UserReferrer, String> {
	public UserReferrerDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserReferrer.class);
    }

    public UserReferrerDao(ConnectionSource connectionSource, DatabaseTableConfig<UserReferrer> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
    
    public boolean isCurrentUserReferralRewarded(String accountId) throws SQLException {
    	// An empty or null accountId returns true without a query, the same answer as finding a
    	// rewarded row.
    	if (StringUtils.isNotEmpty(accountId)) {
			QueryBuilder<UserReferrer, String> qb = queryBuilder();
			Where<UserReferrer, String> where = qb.where();
			
			where.eq("status", true)
				.and()
					.eq("referred_user_id", accountId);
			
			PreparedQuery<UserReferrer> query = qb.prepare();	
			// Any one row with status true and this referred_user_id is enough, so no ordering is
			// needed.
			UserReferrer userReferrer = this.queryForFirst(query);
			if (userReferrer != null) {
				return true;
			}
			return false;
			
		}
		return true;
    	
    }
    
    /**
	 * Utility query for finding the max for a column.
	 */
	public Date getMax(String column) throws SQLException {
		GenericRawResults<String[]> results = null;
		try {
			// The column name is placed into the SQL text unchanged, so it must be a real
			// user_referrer column.
			results = queryRaw("select max(" + column + ") from user_referrer");
			String[] maxStrA = results.getFirstResult();
			String maxStr = maxStrA[0];
			if (maxStr != null) {
				try {
					// A null maximum (no rows) and unparsable text both give null; parse errors
					// are dropped without logging.
					return dateFormat.parse(maxStr);
				} catch (ParseException pe) {
				// no-op
				}
			}
			return null;
		} finally {
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * @param referredByUserId : The user id to  count the referrals for
	 * @param maxFirewallId : if not empty, only count referrals with this campaign identifier
	 * @return the count of referrals rewarded to the given user
	 */
	public int getRewardedReferralCount(String referredByUserId, String maxFirewallId) throws SQLException {
		int cnt = 0;
		
		// An empty or null referrer id returns 0 without a query.
		if (StringUtils.isNotEmpty(referredByUserId)) {
			QueryBuilder<UserReferrer, String> qb = queryBuilder();
			Where<UserReferrer, String> where = qb.where();
			
			where.eq("status", true)
				.and()
					.eq("referred_by_user_id", referredByUserId);	
			
			// Example: referrer u1 with campaign c adds campaign_identifier = c to status = true
			// AND referred_by_user_id = u1; an empty campaign counts across all campaigns.
			if (StringUtils.isNotEmpty(maxFirewallId)) {
				where.and()
					.eq("campaign_identifier", maxFirewallId);
			}			
			
			PreparedQuery<UserReferrer> query = qb.setCountOf(true).prepare();	
			// countOf returns a long, which is cast to int here.
			cnt = (int) countOf(query); 
		}		
		return cnt;
	}
    
	@Override
	public boolean isSyncSupported() {
		return false;
	}
}
