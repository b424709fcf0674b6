/*
 * Matches a free-text vendor name to a MerchantCategory row: a LIKE query gathers candidates, and
 * a prefix comparison on letters alone then picks the closest. It also offers an exact vendor
 * lookup and answers false when asked whether sync is supported.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.MerchantCategory;

import java.sql.SQLException;
import java.util.List;

public class MerchantCategoryDao extends BraneVexDaoImpl<MerchantCategory, Integer> {

	public MerchantCategoryDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, MerchantCategory.class);
	}
	
	public MerchantCategoryDao(ConnectionSource connectionSource, DatabaseTableConfig<MerchantCategory> config)
			throws SQLException {
		super(connectionSource, config);
	}
	
	ObjectCache objectCache = null;

	private String normalize(String str) {
		// Removes every character outside a-z and A-Z, so "Ace Mart 24" becomes "AceMart".
		return str.replaceAll("[^a-zA-Z]+", "");
	}
	
	public MerchantCategory getBestMatchByVendor(String vendorName) throws SQLException {
		QueryBuilder<MerchantCategory, Integer> qb = queryBuilder();
		Where<MerchantCategory, Integer> where = qb.where();
		// A null or blank name skips the query and makes the method return null.
		String v = vendorName != null ? vendorName.trim().toLowerCase() : "";
		if(!v.isEmpty()) {
			where.like("vendor", "%" + v + "%");
			// nw counts the LIKE terms added so far, starting at one for the whole-name term, so
			// every further term is joined with OR; for "corner coffee co" the terms are %corner
			// coffee co%, %corner% and %coffee%.
			int nw = 1;
			// also match on every word of at least four letters
			for(String s : v.split("[\\s]+")) {
				if(s.length() < 4)
					continue;
				if(nw > 0)
					where.or();
				where.like("vendor", "%" + s + "%");
				nw++;
			}
			int max_length = -1;
			MerchantCategory max_mc = null;
			if(nw > 0) {
				List<MerchantCategory> res = query(qb.prepare());
				v = normalize(v);
				// a match must share a prefix longer than 80% of the normalized name
				int min = (v.length() * 80) / 100;
				for(MerchantCategory mc : res) {
					String mcVendor = mc.getVendor().toLowerCase();
					mcVendor = normalize(mcVendor);
					int prefixlength;
					// Either string may be a prefix of the other, and the shared length is that of
					// the shorter one; for v = "starbuckscoffee" (15 letters, min 12), the
					// candidate "starbucks" shares 9 and is rejected.
					if(mcVendor.startsWith(v)) {
						prefixlength = v.length();
					} else if (v.startsWith(mcVendor)) {
						prefixlength = mcVendor.length();
					} else {
						continue;
					}
					// Keeps the candidate with the longest shared prefix; on a tie the earlier row
					// in the results wins, because the comparison is strict.
					if(prefixlength > min && prefixlength > max_length) {
						max_length = prefixlength;
						max_mc = mc;
					}
				}
				return max_mc;
			}
		}
		return null;
	}
	
	/**
	 * Matches vendor by exact equality, unlike the lower-cased LIKE search above, and returns the
	 * first match or null.
	 */
	public MerchantCategory getByVendor(String vendorName) throws SQLException {
		QueryBuilder<MerchantCategory, Integer> qb = queryBuilder();
		Where<MerchantCategory, Integer> where = qb.where();
		where.eq("vendor", vendorName);
		return queryForFirst(qb.prepare());
	}
	
	@Override
	public boolean isSyncSupported() {
		return false;
	}


}
