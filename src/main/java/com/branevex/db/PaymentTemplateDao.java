/*
 * Looks up payment templates by biller alone, by biller with a payment type, or across a list of
 * billers, each through a prepared ORMLite query. getMax reads the latest value of a date column
 * as text, parsed by the inherited dateFormat.
 */
package com.branevex.db;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.PaymentTemplate;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class PaymentTemplateDao extends BraneVexDaoImpl<PaymentTemplate, String> {
	
	ObjectCache objectCache = null;
	
	public PaymentTemplateDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, PaymentTemplate.class);
	}
	
	public PaymentTemplateDao(ConnectionSource connectionSource,
			DatabaseTableConfig<PaymentTemplate> tableConfig)
			throws SQLException {
		super(connectionSource, tableConfig);
	}
	
	/**
	 * Runs a raw MAX over the given column. A null cell, as from an empty table, gives null, and
	 * text that fails to parse is dropped without logging, so the method also returns null.
	 */
	public Date getMax(String column) throws SQLException {
		Date date = null;

		GenericRawResults<String[]> queryRaw = null;
		try {
			queryRaw = queryRaw("select max(" + column + ") from payment_template");
			String maxDtStr = queryRaw.getFirstResult()[0];
			if (maxDtStr != null) {
				try {
					date = dateFormat.parse(maxDtStr);
				} catch (ParseException e) {
				}
			}
		} finally {
			// Releases the raw results whether or not reading them threw.
			if (queryRaw != null) {
				queryRaw.close();
			}
		}
		return date;
	}
	
	/**
	 * The no-argument and() joins the biller condition to the payment-type condition. If several
	 * rows match, the first one returned is used, and no match gives null.
	 */
	public PaymentTemplate getTemplate(Context context, String billerId,
			String paymentTypeId) throws SQLException {
		PaymentTemplate pt = null;

		QueryBuilder<PaymentTemplate, String> queryBuilder = this
				.queryBuilder();
		Where<PaymentTemplate, String> where = queryBuilder.where();
		where.eq("biller_id", billerId);
		where.and();
		where.eq("payment_type_id", paymentTypeId);
		
		PreparedQuery<PaymentTemplate> preparedQuery = queryBuilder
				.prepare();
		List<PaymentTemplate> list = this.query(preparedQuery);
		if(list != null && list.size() > 0) {
			pt = list.get(0);
		}
		return pt;
	}
	
	public List<PaymentTemplate> getTemplateForBiller(Context context, String billerId) throws SQLException {
		QueryBuilder<PaymentTemplate, String> queryBuilder = this
				.queryBuilder();
		Where<PaymentTemplate, String> where = queryBuilder.where();
		where.eq("biller_id", billerId);
		PreparedQuery<PaymentTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}
	
	/**
	 * Matches the rows whose biller_id equals any of the given ids, through SQL IN.
	 */
	public List<PaymentTemplate> getTemplates(List<String> billerIds) throws SQLException {
		QueryBuilder<PaymentTemplate, String> queryBuilder = this
				.queryBuilder();
		Where<PaymentTemplate, String> where = queryBuilder.where();
		where.in("biller_id", billerIds);
		PreparedQuery<PaymentTemplate> preparedQuery = queryBuilder
				.prepare();
		return this.query(preparedQuery);
	}

	/**
	 * Returns false unconditionally.
	 */
	@Override
	public boolean isSyncSupported() {
		return false;
	}
}
