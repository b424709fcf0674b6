/*
 * Reads referral campaigns, keyed by Long ids. It lists the enabled campaigns that an app version
 * qualifies for, most recently modified first, and reads the latest value of a date column, parsed
 * from text by the inherited dateFormat.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ReferralCampaign;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ReferralCampaignDao extends BraneVexDaoImpl<ReferralCampaign, Long> {
	
	public ReferralCampaignDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ReferralCampaign.class);
	}
	
	public ReferralCampaignDao(ConnectionSource connectionSource,
			DatabaseTableConfig<ReferralCampaign> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}
	
	@Override
	public boolean isSyncSupported() {
		return false;
	}
	
	public List<ReferralCampaign> getEnabledCampignsByAppVersion(int appVersionCode) throws SQLException {
		QueryBuilder<ReferralCampaign, Long> queryBuilder = this.queryBuilder();
		Where<ReferralCampaign, Long> where = queryBuilder.where();
		where.eq("enabled", true);
		// A code of zero or less skips the version filter. With 42, a campaign that needs 40 is
		// kept and one that needs 45 is dropped.
		if(appVersionCode > 0) {
			where.and().le("app_version_code", appVersionCode);
		}
		// Descending order puts the most recently modified campaign first.
		queryBuilder.orderBy("date_modified", false);
		
		PreparedQuery<ReferralCampaign> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}
	
	/**
	 * Raw MAX over the column: a null cell gives null, and text that fails to parse is dropped
	 * silently, which also gives null.
	 */
	public Date getMax(String column) throws SQLException {
		Date date = null;

		GenericRawResults<String[]> queryRaw = null;
		try {
			queryRaw = queryRaw("select max(" + column + ") from referral_campaign");
			String maxDtStr = queryRaw.getFirstResult()[0];
			if (maxDtStr != null) {
				try {
					date = dateFormat.parse(maxDtStr);
				} catch (ParseException e) {
				}
			}
		} finally {
			if (queryRaw != null) {
				queryRaw.close();
			}
		}
		return date;
	}
	
}
