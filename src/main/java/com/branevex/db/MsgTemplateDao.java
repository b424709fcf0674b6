/*
 * Reads message templates through ORMLite query builders: each method builds one WHERE clause,
 * prepares it and runs it through the inherited query call. The used and unused lookups split one
 * address's templates by usage_count and processing_weight. getMax reads the latest value of a
 * date column as text and parses it with the inherited dateFormat.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.MsgTemplate;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class MsgTemplateDao extends BraneVexDaoImpl<MsgTemplate, String> {
	
	ObjectCache objectCache = null;
	
	public MsgTemplateDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, MsgTemplate.class);
	}
	
	public MsgTemplateDao(ConnectionSource connectionSource,
			DatabaseTableConfig<MsgTemplate> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}
	
	/**
	 * Returns one object per distinct non-null address, and only the address column is selected,
	 * so the other fields of these templates are not filled from the row.
	 */
	public List<MsgTemplate> getAddresses() throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this
				.queryBuilder();
		queryBuilder.selectColumns("address");
		queryBuilder.distinct();
		queryBuilder.where().isNotNull("address");

		PreparedQuery<MsgTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}
	
	/**
	 * Keeps only the rows whose deprecated column is false.
	 */
	public List<MsgTemplate> getAllUsefulTemplates() throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this
				.queryBuilder();
		queryBuilder.where().eq("deprecated", false);
		PreparedQuery<MsgTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}

	/**
	 * The raw MAX always yields one row, and its single cell is null for an empty table, which
	 * gives a null result; text that dateFormat cannot parse is logged and also yields null.
	 */
	public Date getMax(String column) throws SQLException {
		Date date = null;

		GenericRawResults<String[]> queryRaw = null;
		try {
			queryRaw = queryRaw("select max(" + column + ") from msg_template");
			String maxDtStr = queryRaw.getFirstResult()[0];
			if (maxDtStr != null) {
				try {
					date = dateFormat.parse(maxDtStr);
				} catch (ParseException e) {
					Log.e("dao", "error parsing date field", e);
				}
			}
		} finally {
			// Closes the raw results even when the query or the read throws.
			if (queryRaw != null) {
				queryRaw.close();
			}
		}
		return date;
	}

	public List<MsgTemplate> getTemplatesForAddress(String address) throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this
				.queryBuilder();
		queryBuilder.where().eq("address", address);
		PreparedQuery<MsgTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}

	/**
	 * Matches the address's rows with both counters at or below zero; a row with a null in either
	 * counter fails the SQL comparison, so it appears in neither this list nor the used list.
	 */
	public List<MsgTemplate> getUnusedTemplatesForAddress(String address) throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this
				.queryBuilder();
		Where<MsgTemplate, String> where = queryBuilder.where();
		where.and(
				where.eq("address", address),
				where.le("usage_count", 0),
				where.le("processing_weight", 0));
		PreparedQuery<MsgTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}

	public List<MsgTemplate> getUsedTemplatesForAddress(String address) throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this
				.queryBuilder();
		Where<MsgTemplate, String> where = queryBuilder.where();
		where.and(
				where.eq("address", address),
				where.or(where.gt("usage_count", 0),
						where.gt("processing_weight", 0)));
		// Sorts used templates by processing_weight descending and breaks ties by usage_count
		// descending.
		queryBuilder.orderBy("processing_weight", false);
		queryBuilder.orderBy("usage_count", false);

		PreparedQuery<MsgTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}
	/**
	 * Returns false unconditionally for this table.
	 */
	@Override
	public boolean isSyncSupported() {
		return false;
	}
}
