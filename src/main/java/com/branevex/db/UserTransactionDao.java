package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.config.Constants;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The type User transaction dao.
 */
public class UserTransactionDao extends BraneVexDaoImpl<UserTransaction, Integer> {

  /**
   * Parses the 'yyyy-MM' month keys produced by strftime('%Y-%m') in getExpenseTrendMonthly.
   */
  private SimpleDateFormat   yearMonthFormat = new SimpleDateFormat("yyyy-MM");

  /**
   * Instantiates a new User transaction dao.
   *
   * @param connectionSource the connection source
   * @throws java.sql.SQLException the sQL exception
   */
  public UserTransactionDao(ConnectionSource connectionSource) throws SQLException {
    super(connectionSource, UserTransaction.class);
  }

  /**
   * Instantiates a new User transaction dao.
   *
   * @param connectionSource    the connection source
   * @param userTransactionTable the user transaction table
   * @throws java.sql.SQLException the sQL exception
   */
  public UserTransactionDao(ConnectionSource connectionSource, DatabaseTableConfig<UserTransaction> userTransactionTable)
      throws SQLException {
    super(connectionSource, userTransactionTable);
  }

  /**
   * Instantiates a new User transaction dao.
   *
   * @param connectionSource the connection source
   * @param table            the table
   * @param applyViewFilter  the apply view filter
   * @throws java.sql.SQLException the sQL exception
   */
  public UserTransactionDao(ConnectionSource connectionSource, DatabaseTableConfig<UserTransaction> table,
      boolean applyViewFilter) throws SQLException {
    super(connectionSource, table, applyViewFilter);
    // Swaps in the view-filtering statement executor, which the two constructors without
    // applyViewFilter do not do.
    initializeStatementExecutor();
  }

  /**
   * Instantiates a new User transaction dao.
   *
   * @param connectionSource the connection source
   * @param applyViewFilter  the apply view filter
   * @throws java.sql.SQLException the sQL exception
   */
  public UserTransactionDao(ConnectionSource connectionSource, boolean applyViewFilter) throws SQLException {
    super(connectionSource, UserTransaction.class, applyViewFilter);
    // Same as above: this enables the view-filtering statement executor.
    initializeStatementExecutor();
  }

  /**
   * Builds the raw SQL fragment for the view filter that the raw queries append. It is empty when
   * applyViewFilter is false, when there is no ViewFilter instance, or when no account is excluded
   * and both labels are visible.
   */
  private String getFilterViewQuery() {
    StringBuilder sb = new StringBuilder();
    if (applyViewFilter) {
      AccountFilter filter = AccountFilter.getInstance();
      if (filter != null) {
        Set<String> accountIds = filter.getExcludedIds();
        if ((accountIds.size() > 0) || (!filter.showBusiness()) || (!filter.showPersonal())) {
          if (accountIds.size() > 0) {
            if (Constants.FILTER_VIEW_AGAINST_A_SYSTEM_REPORT) {
              sb.append("(`account_id` NOT IN (");
            }
            else {
              // `account_id` NOT IN (...) is NULL for a NULL account_id. The extra IS NULL test
              // keeps transactions that have no account, which the system-report branch above
              // drops.
              sb.append("(`account_id` IS NULL OR `account_id` NOT IN (");
            }
            int totalAccounts = accountIds.size();
            int count = 0;
            // Each id is quoted and separated by commas. For example, {"a1","a2"} gives
            // (`account_id` IS NULL OR `account_id` NOT IN ('a1','a2')).
            for (String accountId : accountIds) {
              sb.append("'").append(accountId).append("'");
              count++;
              if (count != totalAccounts) {
                sb.append(",");
              }
            }
            sb.append("))");
          }
          else {
            if (Constants.FILTER_VIEW_AGAINST_A_SYSTEM_REPORT) {
              sb.append("`account_id` IS NOT NULL");
            }
          }
          // The label conditions are joined with " and " only after a preceding condition.
          if (!filter.showBusiness()) {
            sb.append(sb.length() > 0 ? " and " : "").append("`system_label` <> '").append("business").append("'");
          }
          if (!filter.showPersonal()) {
            sb.append(sb.length() > 0 ? " and " : "").append("`system_label` <> '").append("personal").append("'");
          }
        }
      }
    }
    return sb.toString();
  }

  /**
   * Delete all user created txns relate to account id.
   *
   * @param accountId the account id
   * @return the int
   */
  public int deleteUserCreatedTransactions(String accountId) throws SQLException {
    int updateCount = 0;
    // A null or empty accountId deletes nothing and returns 0. Only user-created, non-deleted rows
    // are removed. This is a hard delete, not a marked_as_delete update.
    if (StringUtils.isNotEmpty(accountId)) {
      DeleteBuilder<UserTransaction, Integer> deleteBuilder = deleteBuilder();
      Where<UserTransaction, Integer> where = deleteBuilder.where();
      where.eq("user_created", true).and()
          .eq("account_id", accountId);
      where.and().eq("marked_as_delete", false);
      updateCount = deleteBuilder.delete();
    }
    return updateCount;
  }

  /**
   * De-link account id from all auto txns related to passed account id. Marks them as unsynced and
   * marks system label as personal. Txns created by the user are not changed.
   *
   * @param accountId the account id
   * @return the int
   */
  public int delinkTransactions(String accountId) throws SQLException {
    int updateCount = 0;
    // Only auto-created rows lose their account. A null or empty accountId updates nothing and
    // returns 0.
    if (StringUtils.isNotEmpty(accountId)) {
      UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
      Where<UserTransaction, Integer> where = updateBuilder.where();
      where.eq("user_created", false).and()
          .eq("account_id", accountId);
      where.and().eq("marked_as_delete", false);
      updateBuilder.updateColumnValue("synced", false);
      updateBuilder.updateColumnValue("account_id", null);
      updateBuilder.updateColumnValue("system_label", "personal");
      updateCount = updateBuilder.update();
    }
    return updateCount;
  }

  /**
   * Find duplicate user transaction.
   *
   * @param newTxn the new txn
   * @return the user transaction
   */
  public UserTransaction findDuplicate(UserTransaction newTxn) throws SQLException {
    // The query only bounds txn_date from below, at 10 days before the new txn. The closest match
    // is then picked in memory by `date`, not by txn_date. Rows marked as deleted are matched too.
    Date txn1Date = DateUtils.addDays(newTxn.getTxnDate(), -10);
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    // Address and message text are bound as SelectArg, so quotes in an SMS body do not break the
    // statement.
    SelectArg address = new SelectArg(newTxn.getAddress());
    SelectArg msg = new SelectArg(newTxn.getMsg());
    where.and(where.eq("address", address),
        where.eq("msg", msg), where.gt("txn_date", txn1Date));
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    List<UserTransaction> txnList = query(preparedQuery);
    if ((txnList != null) && (txnList.size() > 0)) {
      // 10 × 3600 × 1000 = 36,000,000 ms. The nearest candidate counts as a duplicate only if its
      // `date` is less than this far from the new one, on either side.
      final int TEN_HOURS = 10 * 3600 * 1000;
      // The start value is about 24.8 days in ms, which is well above the 10-hour cut-off. Any row
      // that clears the cut-off therefore replaces it.
      long leastDifference = Integer.MAX_VALUE;
      UserTransaction minimumTxn = null;
      for (UserTransaction txn : txnList) {
        long diff = txn.getDate().getTime() - newTxn.getDate().getTime();
        if (diff < 0) {
          diff = diff * -1;
        }
        if (diff < leastDifference) {
          leastDifference = diff;
          minimumTxn = txn;
        }
      }
      if (leastDifference < TEN_HOURS) {
        return minimumTxn;
      }
    }
    return null;
  }

  /**
   * Find duplicate for real time messages.
   *
   * @param newTxn the new txn
   * @return the user transaction
   */
  public UserTransaction findDuplicateForRealtime(UserTransaction newTxn) throws SQLException {
    // Only non-realtime, non-deleted rows with the same address and msg are candidates. There is
    // no date bound in SQL, so the whole history for that message is loaded.
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    SelectArg address = new SelectArg(newTxn.getAddress());
    SelectArg msg = new SelectArg(newTxn.getMsg());
    where.and(where.eq("address", address),
        where.eq("realtime", false), where.eq("msg", msg));
    where.and().eq("marked_as_delete", false);
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    List<UserTransaction> txnList = query(preparedQuery);
    if ((txnList != null) && (txnList.size() > 0)) {
      // 10 × 60 × 1000 = 600,000 ms. The nearest candidate counts as a duplicate only if its
      // `date` is within ten minutes of the new txn.
      final int TEN_MINUTES = 10 * 60 * 1000;
      long leastDifference = Integer.MAX_VALUE;
      UserTransaction minimumTxn = null;
      for (UserTransaction txn : txnList) {
        long diff = txn.getDate().getTime() - newTxn.getDate().getTime();
        if (diff < 0) {
          diff = diff * -1;
        }
        if (diff < leastDifference) {
          leastDifference = diff;
          minimumTxn = txn;
        }
      }
      if (leastDifference < TEN_MINUTES) {
        return minimumTxn;
      }
    }
    return null;
  }

  public int fixCorruptedRefundTransactions() throws SQLException {
    UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
    Where<UserTransaction, Integer> where = updateBuilder.where();
    where.eq("msg_subtype", "expense").and()
        .eq("msg_type", "credit-transaction").and()
        .eq("txn_type", "refund-reversal").and()
        .eq("marked_as_delete", false);
    updateBuilder.updateColumnValue("msg_type", "debit-transaction");
    updateBuilder.updateColumnValue("synced", false);
    updateBuilder.updateColumnValue("date_modified", new Date());
    return updateBuilder.update();
  }

  /**
   * Gets all distinct addresses from user transaction table after given date.
   *
   * @param date the date
   * @return the addresses
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getAddresses(Date date) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qbAddress = queryBuilder();
    // Only the address column is selected, so the returned objects have only address populated.
    qbAddress.selectColumns("address");
    qbAddress.distinct();
    Where<UserTransaction, Integer> where = qbAddress.where();
    where.isNotNull("address");
    where.and().eq("marked_as_delete", false);
    if (date != null) {
      where.and().gt("date", date);
    }
    PreparedQuery<UserTransaction> query = qbAddress.prepare();
    return query(query);
  }

  public List<UserTransaction> getAllByMsgId(String msgId) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    SelectArg selectArgMsgId = new SelectArg(msgId);
    where.eq("msgId", selectArgMsgId);
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * The caller owns the returned CloseableIterator and must close it to release the underlying
   * cursor. When date is null, all non-deleted rows are returned, oldest txn_date first.
   */
  public CloseableIterator<UserTransaction> getAllTxns(Date date) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> oWhere = qb.where();
    oWhere.eq("marked_as_delete", false);
    if (date != null) {
      oWhere.and().ge("date_modified", date);
    }
    qb.orderBy("txn_date", true);
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    return iterator(preparedQuery);
  }

  public List<UserTransaction> getAllTxns() throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> oWhere = qb.where();
    oWhere.eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    return query(preparedQuery);
  }

  /**
   * Gets bill payment transactions whose amount lies in the window around the bill amount.
   *
   * @param billAmount      the bill amount
   * @param startDate       the start date
   * @param endDate         the end date
   * @param percentVariance the window size, rounded down to a multiple of 10
   * @return the bill payment transactions
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getBillPaymentTransactions(final double billAmount, Date startDate, Date endDate,
      double percentVariance) throws SQLException {
    // The variance is rounded down to a multiple of 10, and the amount band is then aligned to
    // that step. For example, variance 25 becomes 20, and bill 1234 gives lower 1234 − (1234 % 20)
    // = 1220 and upper 1240, both inclusive.
    percentVariance = percentVariance - (percentVariance % 10);
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    double amountLowerLimit = billAmount - (billAmount % percentVariance), amountUpperLimit = percentVariance + amountLowerLimit;
    where.and(where.eq("msg_type", "debit-transaction"), where.or(
        where.eq("msg_subtype", "expense"), where.eq(
            "msg_subtype", "reimbursement"), where.eq(
            "msg_subtype", "transfer-out")),
        where.between("txn_date", startDate, endDate),
        where.between("amount", amountLowerLimit, amountUpperLimit));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets bill payment transactions: expense, reimbursement or transfer-out debits in the date range.
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @return the bill payment transactions
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getBillPaymentTransactions(Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "debit-transaction"), where.or(
        where.eq("msg_subtype", "expense"), where.eq(
            "msg_subtype", "reimbursement"), where.eq(
            "msg_subtype", "transfer-out")), where.between(
        "txn_date", startDate, endDate));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", true);
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    return query(preparedQuery);
  }

  public List<UserTransaction> getByAddressDate(String address, Date date) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("address", address), where.eq("date", date));
    where.and().eq("marked_as_delete", false);
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    return query(preparedQuery);
  }

  public UserTransaction getByMsgId(String msgId) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    SelectArg selectArgMsgId = new SelectArg(msgId);
    where.eq("msgId", selectArgMsgId);
    where.and().eq("marked_as_delete", false);
    // msgId may repeat (see getDuplicateTxns), and only the first row returned is used.
    List<UserTransaction> resultList = query(qb.prepare());
    if (resultList != null && resultList.size() > 0) {
      return resultList.get(0);
    }
    return null;
  }

  /**
   * Gets by msg template id.
   *
   * @param templateId the template id
   * @return the by msg template id
   */
  public List<UserTransaction> getByMsgTemplateId(String templateId) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    SelectArg selectArgTemplateId = new SelectArg(templateId);
    where.eq("msg_template_id", selectArgTemplateId);
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * Gets cash transactions.
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @return the cash transactions
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getCashTransactions(Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.or(
        where.and(where.eq("msg_type", "debit-transaction"), where.eq(
            "txn_type", "cash-spend")),
        where.and(where.eq("msg_type", "debit-transaction"), where.eq(
            "txn_type", "cash-withdrawal")),
        where.and(where.eq("msg_type", "debit-transaction"), where.eq(
            "txn_type", "cash-withdrawal-reversal")), where.and(
            where.eq("msg_type", "credit-transaction"),
            where.eq("txn_type", "cash-income")), where.and(
            where.eq("msg_type", "credit-transaction"),
            where.eq("txn_type", "cash-forward")), where.and(
            where.eq("msg_type", "debit-transaction"),
            where.eq("txn_type", "cash-forward"))), where.between(
        "txn_date", startDate, endDate));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets cash withdrawal transactions.
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @return the cash withdrawal transactions
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getCashWithdrawalTransactions(Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "debit-transaction"), where.or(
        where.eq("txn_type", "cash-withdrawal"), where.eq(
            "txn_type", "cash-withdrawal-reversal")),
        where.between("txn_date", startDate, endDate));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Get all cash withdrawals txns up to given time stamp.
   *
   * @param date the date
   * @return the cash withdrawal txns
   */
  public List<UserTransaction> getCashWithdrawalTxns(final Date date) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("marked_as_delete", false);
    where.and().eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "transfer-out");
    where.and().eq("txn_type", "cash-withdrawal");
    if (date != null) {
      where.and().le("txn_date", date);
    }
    qb.orderBy("txn_date", false);
    List<UserTransaction> resultList = query(qb.prepare());
    // Never returns null: an empty list is given when the query yields nothing.
    if (resultList != null) {
      return resultList;
    }
    return Collections.emptyList();
  }

  public int getCreditDebitTxnCount() throws SQLException {
    // The long count is cast to int.
    return (int) getCreditDebitTxnCount(null, null);
  }

  public long getCreditDebitTxnCount(Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("marked_as_delete", false), where.or(where.eq("msg_type",
        "debit-transaction"), where.eq("msg_type", "credit-transaction")));
    // The bare and() is lazy: it joins whichever date clause follows. Both bounds give BETWEEN
    // (inclusive), one bound gives ge or le, and no bounds gives no date condition. The same
    // pattern is used in the other date-range queries below.
    if (startDate != null || endDate != null) {
      where.and();
    }
    if (startDate != null && endDate != null) {
      where.between("txn_date", startDate, endDate);
    }
    else if (startDate != null) {
      where.ge("txn_date", startDate);
    }
    else if (endDate != null) {
      where.le("txn_date", endDate);
    }
    return qb.countOf();
  }

  public List<UserTransaction> getCreditDebitTxns(Date timeStamp) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("marked_as_delete", false), where.or(where.eq("msg_type",
        "debit-transaction"), where.eq("msg_type", "credit-transaction")));
    if (timeStamp != null) {
      where.and();
      where.gt("date_modified", timeStamp);
    }
    qb.orderBy("txn_date", true);
    return query(qb.prepare());
  }

  /**
   * Return credit transactions in specified date and amount range
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @param minAmount the min amount
   * @param maxAmount the max amount
   * @return the credit transactions
   */
  public List<UserTransaction> getCreditTxnsForSplit(final Date startDate, final Date endDate, final double minAmount,
      final double maxAmount) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "credit-transaction");
    where.and().between("txn_date", startDate, endDate);
    where.and().between("amount", minAmount, maxAmount);
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", true);
    return query(qb.prepare());
  }

  /**
   * Return debit transactions in specified date and amount range
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @param minAmount the min amount
   * @param maxAmount the max amount
   * @return the debit transactions
   */
  public List<UserTransaction> getDebitTxnsForSplit(final Date startDate, final Date endDate, final double minAmount,
      final double maxAmount) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "debit-transaction");
    where.and().between("txn_date", startDate, endDate);
    where.and().between("amount", minAmount, maxAmount);
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", true);
    return query(qb.prepare());
  }

  /**
   * date_modified is compared inclusively (ge), whereas getCreditDebitTxns uses gt.
   */
  public List<UserTransaction> getDeletedTxns(Date timeStamp) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("marked_as_delete", true);
    if (timeStamp != null) {
      where.and().ge("date_modified", timeStamp);
    }
    return query(qb.prepare());
  }

  public int getDuplicateCount(UserTransaction txn) throws SQLException {
    int duplicateCount = 0;
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    // This uses the same match as isDuplicate, but deleted rows are excluded. If the txn itself is
    // already stored, it is included in the count.
    Date txnWindowStart = DateUtils.addMinutes(txn.getTxnDate(), -60);
    Date txnWindowEnd = DateUtils.addMinutes(txn.getTxnDate(), 60);
    SelectArg address = new SelectArg(txn.getAddress());
    SelectArg msg = new SelectArg(txn.getMsg());
    where.and(where.eq("marked_as_delete", false), where.or(
        where.eq("msgId", txn.getMsgId()),
        where.and(where.eq("address", address),
            where.eq("msg", msg),
            where.between("txn_date", txnWindowStart, txnWindowEnd))));
    List<UserTransaction> duplicateTxnList = query(qb.prepare());
    if (duplicateTxnList != null) {
      duplicateCount = duplicateTxnList.size();
    }

    return duplicateCount;
  }

  public List<String> getDuplicateTxns() throws SQLException, IOException {

    final List<String> duplicateTxnList = new ArrayList<String>();
    GenericRawResults<String[]> rawResults = null;
    try {
      // Returns every msgId that appears more than once. This is raw SQL, so deleted rows count
      // and no view filter applies.
      StringBuilder query = new StringBuilder("select msgId from user_transaction group by msgId having count(*) > 1");
      Log.e("dao", "query: " + query.toString());
      rawResults = queryRaw(query.toString());
      for (String[] strings : rawResults) {
        duplicateTxnList.add(strings[0]);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }

    return duplicateTxnList;
  }

  /**
   * Gets EMI notifications and EMI installment txns.
   *
   * @param timeStamp the time stamp
   * @return the EMI messages
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getEMIMessages(Date timeStamp) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("marked_as_delete", false), where.or(
        where.and(where.eq("msg_type", "service-notification"),
            where.eq("msg_subtype", "emi-notification")),
        where.eq("txn_type", "emi-installment")));
    if (timeStamp != null) {
      where.and().gt("txn_date", timeStamp);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets expense or transfer txn list.
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @return the expense or transfer txn list
   */
  public List<UserTransaction> getExpenseOrTransferTxnList(Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "debit-transaction"),
        where.eq("marked_as_delete", false), where.or(
            where.eq("msg_subtype", "expense"),
            where.eq("msg_subtype", "transfer-out"),
            where.eq("msg_subtype", "loan-given"),
            where.eq("msg_subtype", "loan-taken-returned")));
    if (startDate != null || endDate != null) {
      where.and();
    }
    if (startDate != null && endDate != null) {
      where.between("txn_date", startDate, endDate);
    }
    else if (startDate != null) {
      where.ge("txn_date", startDate);
    }
    else if (endDate != null) {
      where.le("txn_date", endDate);
    }
    qb.orderBy("txn_date", false);

    return query(qb.prepare());
  }

  public List<UserTransaction> getExpenseTrend(String categoryId, Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    // Only txn_date and amount are populated in the returned objects.
    qb.selectColumns("txn_date", "amount");
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "debit-transaction"),
        where.eq("msg_subtype", "expense"),
        where.eq("category_id", categoryId),
        where.between("txn_date", timeFrom, timeTill));
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * Gets expense trend. Returns date and amount of expense txns between 2 dates
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the expense trend
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getExpenseTrend(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    qb.selectColumns("txn_date", "amount");
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "debit-transaction"),
        where.eq("msg_subtype", "expense"),
        where.between("txn_date", timeFrom, timeTill));
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * Return monthly expense totals between 2 dates
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return one txn per month holding the month and its total
   */
  public List<UserTransaction> getExpenseTrendMonthly(Date timeFrom, Date timeTill) throws SQLException, IOException {
    List<UserTransaction> resultList = new ArrayList<UserTransaction>();
    GenericRawResults<String[]> rawResults = null;
    try {
      // The totals are grouped per month of txn_date, but the rows are bounded on the `date`
      // column. The bounds are inlined as Timestamp.toString() text (yyyy-mm-dd
      // hh:mm:ss.fffffffff).
      StringBuilder query = new StringBuilder("select strftime('%Y-%m', txn_date) dd, sum(amount) from user_transaction where msg_type = '")
          .append("debit-transaction").append("' and msg_subtype = '").append("expense")
          .append("' and date between ").append("'")
          .append(new Timestamp(timeFrom.getTime()).toString()).append("' and '")
          .append(new Timestamp(timeTill.getTime()).toString()).append("'")
          .append(" and marked_as_delete = 0");
      if (applyViewFilter) {
        String filterViewQuery = getFilterViewQuery();
        if (StringUtils.isNotEmpty(filterViewQuery)) {
          query.append(" and ").append(filterViewQuery);
        }
      }
      query.append(" group by dd");
      Log.e("dao", "query: " + query.toString());
      rawResults = queryRaw(query.toString());
      // Each row becomes a txn holding only a month and its total. The month key is parsed with
      // yearMonthFormat, so txnDate is the first of that month at midnight in the default time
      // zone. Rows whose key fails to parse are logged and skipped.
      for (String[] strings : rawResults) {
        try {
          Date txnDate = DateUtils.parseDate(strings[0], yearMonthFormat);
          double amount = Double.parseDouble(strings[1]);
          UserTransaction txn = new UserTransaction();
          txn.setTxnDate(txnDate);
          txn.setAmount(amount);
          resultList.add(txn);
        }
        catch (ParseException e) {
          Log.e("dao", "error parsing field", e);
        }
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return resultList;
  }

  /**
   * Gets expense txn list by category.
   *
   * @param categoryId the categoryId
   * @param timeFrom   the time from
   * @param timeTill   the time till
   * @return the expense txn list
   */
  public List<UserTransaction> getExpenseTxnByCategory(String categoryId, Date timeFrom, Date timeTill)
      throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "expense");
    where.and().eq("marked_as_delete", false);
    where.and();
    // A null categoryId selects rows with a NULL category_id, because = NULL never matches in SQL.
    if (categoryId != null) {
      where.eq("category_id", categoryId);
    }
    else {
      where.isNull("category_id");
    }
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets expense txn count.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the expense txn count
   */
  public long getExpenseTxnCount(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "expense");
    where.and().eq("marked_as_delete", false);
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    long countOf = qb.countOf();
    return countOf;
  }

  /**
   * Gets expense txn list.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the expense txn list
   */
  public List<UserTransaction> getExpenseTxnList(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("marked_as_delete", false);
    where.and().eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "expense");
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets expense txn list by payment type.
   *
   * @param paymentType the payment type
   * @param timeFrom    the time from
   * @param timeTill    the time till
   * @return the expense txn list
   */
  public List<UserTransaction> getExpenseTxnsByPaymentType(String paymentType, Date timeFrom, Date timeTill)
      throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("marked_as_delete", false);
    where.and().eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "expense");

    // Each and() is issued only when another clause follows it. A trailing and() with nothing
    // after it would leave the clause stack incomplete.
    if (paymentType != null || timeFrom != null || timeTill != null) {
      where.and();
    }
    if (paymentType != null) {
      where.eq("payment_type", paymentType);
      if (timeFrom != null || timeTill != null) {
        where.and();
      }
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets income transactions.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the income transactions
   */
  public List<UserTransaction> getIncomeTransactions(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "credit-transaction"), where.eq(
            "msg_subtype", "income"));
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets last txn.
   *
   * @return the last txn
   */
  public UserTransaction getLastTxn() throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.isNotNull("msg_template_id"),
        where.ne("msg_template_id", ""),
        where.ne("msg_subtype", "cash-transfer-in"));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    qb.limit(1L);
    List<UserTransaction> resultList = query(qb.prepare());
    if (resultList.size() > 0) {
      return resultList.get(0);
    }
    return null;
  }

  /**
   * Gets last txn by account id.
   *
   * @param accountId the account id
   * @return the last txn by account id
   */
  public UserTransaction getLastTxnByAccountId(String accountId) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("account_id", accountId);
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    qb.limit(1L);
    List<UserTransaction> resultList = query(qb.prepare());
    if (resultList.size() > 0) {
      return resultList.get(0);
    }
    return null;
  }

  /**
   * Gets the latest three expense or reimbursement txns.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the txn list
   */
  public List<UserTransaction> getLatestThreeExpenseAndReimbursementTxnList(Date timeFrom, Date timeTill)
      throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("marked_as_delete", false),
        where.eq("msg_type", "debit-transaction"), where.or(
            where.eq("msg_subtype", "expense"),
            where.eq("msg_subtype", "reimbursement")));
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }

    qb.orderBy("txn_date", false);
    // At most three rows are returned, newest txn_date first.
    qb.limit(3L);
    return query(qb.prepare());
  }

  public List<UserTransaction> getLoanTxns() throws SQLException {

    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();

    where.eq("marked_as_delete", false);
    where.and().in("msg_subtype", "loan-taken",
        "loan-given-returned", "loan-given",
        "loan-taken-returned");

    return query(qb.prepare());
  }

  /**
   * Gets the max of the given date field
   *
   * @param columnName the column name
   * @return the max date
   */
  public Date getMaxDate(String columnName) throws SQLException, IOException {
    GenericRawResults<String[]> rawResults = null;
    try {
      // columnName is placed into the SQL as given. Rows holding -1 in that column are left out.
      // If no rows match, max() is NULL and the method returns null.
      StringBuilder query = new StringBuilder("select max(").append(columnName).append(") from user_transaction where ")
          .append(columnName).append(" != -1 and marked_as_delete = 0");
      rawResults = queryRaw(query.toString());
      String regValue = rawResults.getFirstResult()[0];
      try {
        return regValue != null ? dateFormat.parse(regValue) : null;
      }
      catch (ParseException e) {
        Log.e("dao", "error parsing date field", e);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return null;
  }

  public Date getMaxTxnDate(Date startDate, Date endDate) throws SQLException, IOException {
    GenericRawResults<String[]> rawResults = null;
    try {
      // The date range is applied only when both bounds are given. A single bound is ignored, and
      // the max is then taken over all expense debits.
      StringBuilder query = new StringBuilder("select max(txn_date) from user_transaction where msg_type='")
          .append("debit-transaction").append("' and msg_subtype='")
          .append("expense").append("' and marked_as_delete = 0");
      if (startDate != null && endDate != null) {
        query.append(" and txn_date between '");
        query.append(dateFormat.format(startDate)).append("' and '").append(dateFormat.format(endDate)).append("'");
      }
      if (applyViewFilter) {
        String filterViewQuery = getFilterViewQuery();
        if (StringUtils.isNotEmpty(filterViewQuery)) {
          query.append(" and ").append(filterViewQuery);
        }
      }
      rawResults = queryRaw(query.toString());
      String regValue = rawResults.getFirstResult()[0];
      try {
        return regValue != null ? dateFormat.parse(regValue) : null;
      }
      catch (ParseException e) {
        Log.e("dao", "error parsing date field in getMaxTxnDate()", e);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return null;
  }

  /**
   * Gets messages whose column matches any of the given values.
   *
   * @param column    the column
   * @param criterias the criterias
   * @return the matching messages
   */
  public List<UserTransaction> getMessagesBy(String column, Object[] criterias) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    // One bare eq is pushed per criterion, and or(criterias.length) then folds them into one
    // group. The result is ANDed with the not-deleted condition.
    for (Object criteria : criterias) {
      where.eq(column, new SelectArg(criteria));
    }
    where.or(criterias.length);
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets messages by type.
   *
   * @param msgType    the msg type
   * @param msgSubType the msg sub type
   * @param txnType    the txn type
   * @param timeStamp  only txns after this date
   * @return the messages by type
   */
  public List<UserTransaction> getMessagesByType(String msgType, String msgSubType, String txnType, Date timeStamp)
      throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("marked_as_delete", false);
    // Each present argument adds one condition, joined by and() only if a later argument is also
    // present. With all four null, only the not-deleted condition applies.
    if (msgType != null || msgSubType != null || txnType != null || timeStamp != null) {
      where.and();
    }
    if (msgType != null) {
      where.eq("msg_type", msgType);
      if (msgSubType != null || txnType != null || timeStamp != null) {
        where.and();
      }
    }
    if (msgSubType != null) {
      where.eq("msg_subtype", msgSubType);
      if (txnType != null || timeStamp != null) {
        where.and();
      }
    }
    if (txnType != null) {
      where.eq("txn_type", txnType);
      if (timeStamp != null) {
        where.and();
      }
    }
    if (timeStamp != null) {
      where.gt("txn_date", timeStamp);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets messages by type.
   *
   * @param msgType the msg type
   * @param date    only txns after this date
   * @return the messages by type
   */
  public List<UserTransaction> getMessagesByType(String msgType, Date date) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", msgType);
    where.and().eq("marked_as_delete", false);
    if (date != null) {
      where.and().gt("txn_date", date);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets the min of the given date field
   *
   * @param columnName the column name
   * @return the min date
   */
  public Date getMinDate(String columnName) throws SQLException, IOException {
    GenericRawResults<String[]> rawResults = null;
    try {
      // This mirrors getMaxDate with min(). Dates are parsed with the inherited dateFormat, and a
      // parse failure is logged and gives null.
      StringBuilder query = new StringBuilder("select min(").append(columnName).append(") from user_transaction where ")
          .append(columnName).append(" != -1 and marked_as_delete = 0");
      rawResults = queryRaw(query.toString());
      String regValue = rawResults.getFirstResult()[0];
      try {
        return regValue != null ? dateFormat.parse(regValue) : null;
      }
      catch (ParseException e) {
        Log.e("dao", "error parsing date field", e);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return null;
  }

  /**
   * Gets pending expense txn list.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the pending expense txn list
   */
  public List<UserTransaction> getPendingExpenseTxnList(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("marked_as_delete", false);
    where.and().eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "expense-pending");
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    qb.orderBy("txn_date", false);

    return query(qb.prepare());
  }

  /**
   * Gets the total pending spend between time frame.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the total pending spend
   * @throws java.sql.SQLException the sQL exception
   */
  public double getPendingSpend(Date timeFrom, Date timeTill) throws SQLException, IOException {
    double totalSpend = 0;
    GenericRawResults<String[]> rawResults = null;
    try {
      // Pending expenses are summed over the `date` range. The view filter is not appended here.
      StringBuilder query = new StringBuilder("select sum(amount) from user_transaction where msg_subtype = '")
          .append("expense-pending").append("' and date between ").append("'")
          .append(new Timestamp(timeFrom.getTime()).toString()).append("' and '")
          .append(new Timestamp(timeTill.getTime()).toString()).append("'")
          .append(" and marked_as_delete = 0");
      Log.e("dao", "query: " + query.toString());
      rawResults = queryRaw(query.toString());
      String regValue = rawResults.getFirstResult()[0];
      try {
        // Both a NULL sum and an unparsable value end up as 0. The NULL case returns here, and the
        // parse failure falls through to totalSpend.
        return regValue != null ? Double.parseDouble(regValue) : 0;
      }
      catch (Exception pe) {
        Log.e("dao", "error parsing double field", pe);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return totalSpend;
  }

  public List<UserTransaction> getRealTimeTxns() throws SQLException {

    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> oWhere = qb.where();

    oWhere.eq("realtime", true);
    oWhere.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets reimbursable spend list.
   *
   * @return the reimbursable spend list
   */
  public List<UserTransaction> getReimbursableSpendList() throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "expense");
    where.and().eq("reimbursable", true);
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * Gets reimbursable spend list.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the reimbursable spend list
   */
  public List<UserTransaction> getReimbursableSpendList(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "reimbursement");
    where.and().eq("reimbursable", true);
    where.and().eq("reimbursed", false);
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets reimbursed spend list.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the reimbursed spend list
   */
  public List<UserTransaction> getReimbursedSpendList(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("msg_type", "debit-transaction");
    where.and().eq("msg_subtype", "reimbursement");
    where.and().eq("reimbursed", true);
    where.and().eq("reimbursable", true);
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets spli txn.
   *
   * @param splitTransactionDataId the split transaction data id
   * @return the spli txn
   */
  public UserTransaction getSpliTxn(String splitTransactionDataId) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("split_transaction_data_id", splitTransactionDataId);
    where.and().eq("marked_as_delete", false);
    PreparedQuery<UserTransaction> preparedQuery = qb.prepare();
    // Returns the first non-deleted match or null.
    UserTransaction userTransaction = queryForFirst(preparedQuery);
    return userTransaction;
  }

  /**
   * Gets the total of expense debits between time frame.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the total expense
   */
  public double getTotalExpense(Date timeFrom, Date timeTill) throws SQLException, IOException {
    double totalSpend = 0;
    GenericRawResults<String[]> rawResults = null;
    try {
      // This is limited to debit expenses and the view filter, bounded on `date` rather than
      // txn_date. If there are no matching rows, sum() yields NULL, which is returned as 0.
      StringBuilder query = new StringBuilder("select sum(amount) from user_transaction where msg_type = '")
          .append("debit-transaction").append("' and msg_subtype = '").append("expense")
          .append("' and date between ").append("'")
          .append(new Timestamp(timeFrom.getTime()).toString()).append("' and '")
          .append(new Timestamp(timeTill.getTime()).toString()).append("'")
          .append(" and marked_as_delete = 0");
      if (applyViewFilter) {
        String filterViewQuery = getFilterViewQuery();
        if (StringUtils.isNotEmpty(filterViewQuery)) {
          query.append(" and ").append(filterViewQuery);
        }
      }
      Log.e("dao", "query: " + query.toString());
      rawResults = queryRaw(query.toString());
      String regValue = rawResults.getFirstResult()[0];
      try {
        return regValue != null ? Double.parseDouble(regValue) : 0;
      }
      catch (Exception pe) {
        Log.e("dao", "error parsing double field", pe);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return totalSpend;
  }

  /**
   * Gets the total spend between time frame.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the total spend
   * @throws java.sql.SQLException the sQL exception
   */
  public double getTotalSpend(Date timeFrom, Date timeTill) throws SQLException, IOException {
    double totalSpend = 0;
    GenericRawResults<String[]> rawResults = null;
    try {
      // Unlike getTotalExpense, there is no msg_type condition, so any expense subtype row in the
      // `date` range is summed.
      StringBuilder query = new StringBuilder("select sum(amount) from user_transaction where msg_subtype = '")
          .append("expense").append("' and date between ").append("'")
          .append(new Timestamp(timeFrom.getTime()).toString()).append("' and '")
          .append(new Timestamp(timeTill.getTime()).toString()).append("'")
          .append(" and marked_as_delete = 0");
      if (applyViewFilter) {
        String filterViewQuery = getFilterViewQuery();
        if (StringUtils.isNotEmpty(filterViewQuery)) {
          query.append(" and ").append(filterViewQuery);
        }
      }
      Log.e("dao", "query: " + query.toString());
      rawResults = queryRaw(query.toString());
      String regValue = rawResults.getFirstResult()[0];
      try {
        return regValue != null ? Double.parseDouble(regValue) : 0;
      }
      catch (Exception pe) {
        Log.e("dao", "error parsing double field", pe);
      }
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
    return totalSpend;
  }

  /**
   * Gets transfer in txn list.
   *
   * @param timeFrom the time from
   * @param timeTill the time till
   * @return the transfer in txn list
   */
  public List<UserTransaction> getTransferInsTxnList(Date timeFrom, Date timeTill) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("msg_type", "credit-transaction"), where.or(
        where.eq("msg_subtype", "transfer-in"),
        where.eq("msg_subtype", "loan-taken"), where.eq(
                "msg_subtype", "loan-given-returned")));
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets transfer out txn list, excluding cash withdrawals.
   *
   * @param startDate the start date
   * @param endDate   the end date
   * @return the transfer txn list
   */
  public List<UserTransaction> getTransferTxnList(Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.eq("marked_as_delete", false),
        where.eq("msg_type", "debit-transaction"), where.or(
            where.eq("msg_subtype", "transfer-out"),
            where.eq("msg_subtype", "loan-given"),
            where.eq("msg_subtype", "loan-taken-returned")),
        where.ne("txn_type", "cash-withdrawal"),
        where.ne("txn_type", "cash-withdrawal-reversal"));
    if (startDate != null || endDate != null) {
      where.and();
    }
    if (startDate != null && endDate != null) {
      where.between("txn_date", startDate, endDate);
    }
    else if (startDate != null) {
      where.ge("txn_date", startDate);
    }
    else if (endDate != null) {
      where.le("txn_date", endDate);
    }
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets txn by category
   *
   * @param categoryId the category id
   * @param timeFrom   the time from
   * @param timeTill   the time till
   * @return the transaction by category
   * @throws java.sql.SQLException the sQL exception
   */
  public List<UserTransaction> getTxnByCategory(String categoryId, Date timeFrom, Date timeTill) throws SQLException {
    // A null categoryId returns null, not an empty list.
    if (categoryId == null) {
      return null;
    }
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("category_id", categoryId);
    if (timeFrom != null || timeTill != null) {
      where.and();
    }
    if (timeFrom != null && timeTill != null) {
      where.between("txn_date", timeFrom, timeTill);
    }
    else if (timeFrom != null) {
      where.ge("txn_date", timeFrom);
    }
    else if (timeTill != null) {
      where.le("txn_date", timeTill);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Gets txn by merchant id.
   *
   * @param merchantId the merchant id
   * @return the txn by merchant id
   */
  public List<UserTransaction> getTxnByMerchantId(String merchantId) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("merchant_id", merchantId);
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * Gets txn by vendor.
   *
   * @param mVendor the vendor
   * @return the txn by vendor
   */
  public List<UserTransaction> getTxnByVendor(String mVendor) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    SelectArg selectVendor = new SelectArg(mVendor);
    where.eq("vendor", selectVendor);
    where.and().eq("marked_as_delete", false);
    return query(qb.prepare());
  }

  /**
   * Returns all txns related to account id passed if these are not marked as deleted
   *
   * @param accountId the account id
   * @param timeStamp the time stamp
   * @return the txns by account id
   */
  public List<UserTransaction> getTxnsByAccountId(String accountId, Date timeStamp) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("account_id", accountId);
    where.and().eq("marked_as_delete", false);
    if (timeStamp != null) {
      where.and().gt("txn_date", timeStamp);
    }
    qb.orderBy("txn_date", true);
    return query(qb.prepare());
  }

  /**
   * Returns all txns related to account id passed if these are not marked as deleted
   *
   * @param accountId the account id
   * @param startDate the start date
   * @param endDate   the end date
   * @return the txns by account id
   */
  public List<UserTransaction> getTxnsByAccountId(String accountId, Date startDate, Date endDate) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.eq("account_id", accountId);
    where.and().eq("marked_as_delete", false);
    if (startDate != null || endDate != null) {
      where.and();
    }
    if (startDate != null && endDate != null) {
      where.between("txn_date", startDate, endDate);
    }
    else if (startDate != null) {
      where.ge("txn_date", startDate);
    }
    else if (endDate != null) {
      where.le("txn_date", endDate);
    }
    qb.orderBy("txn_date", true);
    return query(qb.prepare());
  }

  /**
   * Returns credit and debit txns related to account ids passed if these are not marked as deleted
   *
   * @param accountIds the account ids
   * @param startDate  the startDate date
   * @param endDate    the endDate date
   * @return the txns by account ids
   */
  public List<UserTransaction> getTxnsByAccountIds(List<String> accountIds, Date startDate, Date endDate)
      throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.or(where.eq("msg_type", "debit-transaction"), where.eq(
            "msg_type", "credit-transaction")),
        where.in("account_id", accountIds), where.between("txn_date", startDate, endDate));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Returns credit and debit txns with a message and bank name, excluding pending expenses.
   *
   * @param startDate the startDate date
   * @param endDate   the endDate date
   * @return the txns that need user input
   */
  public List<UserTransaction> getTxnsThatNeedUserInput(Date startDate, Date endDate) throws SQLException {

    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(where.isNotNull("msg"), where.isNotNull("bank_name"),
        where.or(where.eq("msg_type", "debit-transaction"),
            where.eq("msg_type", "credit-transaction")),
        where.ne("msg_subtype", "expense-pending"));
    if (startDate != null || endDate != null) {
      where.and();
    }
    if (startDate != null && endDate != null) {
      where.between("txn_date", startDate, endDate);
    }
    else if (startDate != null) {
      where.ge("txn_date", startDate);
    }
    else if (endDate != null) {
      where.le("txn_date", endDate);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", true);
    return query(qb.prepare());
  }

  /**
   * Gets uncategorized transactions.
   *
   * @return the uncategorized transactions
   */
  public List<UserTransaction> getUncategorizedTransactions() throws SQLException {
    // The cut-off is the start of today, one month back. No category condition is applied: this
    // returns every expense debit above 0 after that cut-off.
    Date date = DateUtils.addMonths(DateUtils.startOfDay(null), -1);
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();

    where.and(where.eq("msg_type", "debit-transaction"),
        where.eq("msg_subtype", "expense"),
        where.gt("amount", 0), where.gt("txn_date", date));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Unprocessed means the template id is null or empty and the msg_type is null or empty.
   */
  public List<UserTransaction> getUnprocessedTransactions() throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(
        where.or(where.isNull("msg_template_id"),
            where.eq("msg_template_id", "")), where.or(
            where.isNull("msg_type"), where.eq("msg_type", "")));
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  public List<UserTransaction> getUnprocessedTransactions(List<String> senders) throws SQLException {
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    where.and(
        where.or(where.isNull("msg_template_id"),
            where.eq("msg_template_id", "")), where.or(
            where.isNull("msg_type"), where.eq("msg_type", "")));
    // Given senders restrict the address, joined to the whole template/type group above. A null
    // or empty list means all senders.
    if (senders != null && !senders.isEmpty()) {
      where.and().in("address", senders);
    }
    where.and().eq("marked_as_delete", false);
    qb.orderBy("txn_date", false);
    return query(qb.prepare());
  }

  /**
   * Return local database id where split_transaction_data_id is matching.
   *
   * @param splitTransactionDataId the split transaction data id
   * @return user txn id, 0 if none found, -1 if it could not be read
   */
  public int getUserTxnIdBySplitTransactionDataId(String splitTransactionDataId) throws SQLException, IOException {
    String regValue = null;
    // split_transaction_data_id is bound through the ? parameter.
    StringBuilder query = new StringBuilder("select id from user_transaction where split_transaction_data_id = ?")
        .append(" and marked_as_delete = 0");
    Log.e("dao", "query: " + query.toString());
    GenericRawResults<String[]> rawResults = queryRaw(query.toString(), splitTransactionDataId);
    // Returns 0 when no row matches and -1 when anything inside the try fails, including an
    // unparsable id. If queryRaw itself throws, the exception propagates.
    try {
      String[] strings = null;
      List<String[]> results = rawResults.getResults();
      if (results != null && results.size() > 0) {
        strings = results.get(0);
      }
      if (strings != null && strings.length > 0) {
        regValue = strings[0];
      }
      return regValue != null ? Integer.parseInt(regValue) : 0;
    }
    catch (Exception e) {
      Log.e("dao", "error parsing int field", e);
      return -1;
    }
    finally {
      if (rawResults != null) {
        rawResults.close();
      }
    }
  }

  /**
   * Initiates statement executor with filter view parameter passed
   */
  protected void initializeStatementExecutor() throws SQLException {
    // super.initialize() has to run first so that statementExecutor exists. It is then replaced by
    // a UserTransactionStatementExecutor built with applyViewFilter. Only the two constructors
    // that take applyViewFilter call this method.
    super.initialize();
    if (statementExecutor != null) {
      statementExecutor = new UserTransactionStatementExecutor(databaseType, tableInfo, this, applyViewFilter);
    }
  }

  /**
   * Is Duplicate Txn checks whether there is already a transaction present in the database with the
   * same messageId, or with the same msg and address around the txn date of the user transaction passed
   *
   * @param newTxn the newly received transaction
   * @return boolean to indicate whether the transaction is dup or not.
   */
  public boolean isDuplicate(UserTransaction newTxn) throws SQLException {
    // The match is either the same msgId, or the same address and msg within ±60 minutes of
    // txn_date. For example, a txn at 12:30 checks 11:30 to 13:30. Deleted rows count as
    // duplicates here.
    QueryBuilder<UserTransaction, Integer> qb = queryBuilder();
    Where<UserTransaction, Integer> where = qb.where();
    Date txnWindowStart = DateUtils.addMinutes(newTxn.getTxnDate(), -60);
    Date txnWindowEnd = DateUtils.addMinutes(newTxn.getTxnDate(), 60);
    SelectArg address = new SelectArg(newTxn.getAddress());
    SelectArg msg = new SelectArg(newTxn.getMsg());
    where.or(where.eq("msgId", newTxn.getMsgId()), where.and(
        where.eq("address", address), where.eq("msg", msg),
        where.between("txn_date", txnWindowStart, txnWindowEnd)));
    List<UserTransaction> preparedQuery = query(qb.prepare());
    if (preparedQuery != null && preparedQuery.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Mark system label of all txns which are not marked as deleted as personal
   *
   * @return the update count
   */
  public int markAllTransactionsPersonal() throws SQLException {
    UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
    Where<UserTransaction, Integer> where = updateBuilder.where();
    where.eq("marked_as_delete", false);
    // Unlike the per-account variants, this leaves synced unchanged.
    updateBuilder.updateColumnValue("system_label", "personal".toLowerCase());
    return updateBuilder.update();
  }

  /**
   * Mark all transactions of an UserAccount with system label. This is called when user changes
   * system label of an account
   *
   * @param accountId   the account id
   * @param systemLabel the system label
   */
  public int markSystemLabelForAccountTransactions(String accountId, String systemLabel) throws SQLException {
    int updateCount = 0;
    // The label is accepted in any case and stored lower-cased. A null or unknown label only logs
    // a warning and returns 0.
    if (!"personal".equalsIgnoreCase(systemLabel)
        && !"business".equalsIgnoreCase(systemLabel)) {
      Log.w("dao", "No such system label for UserAccount: " + systemLabel);
    }
    else {
      UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
      Where<UserTransaction, Integer> where = updateBuilder.where();
      where.eq("account_id", accountId);
      where.and().eq("marked_as_delete", false);
      updateBuilder.updateColumnValue("system_label", systemLabel.toLowerCase());
      updateBuilder.updateColumnValue("synced", false);
      updateCount = updateBuilder.update();
    }
    return updateCount;
  }

  /**
   * Mark all transactions of list of UserAccounts with system label.
   *
   * @param accountIds  the list of account id
   * @param systemLabel the system label
   */
  public int markSystemLabelForAccountTransactions(List<String> accountIds, String systemLabel) throws SQLException {
    int updateCount = 0;
    // A null or empty id list, or an unknown label, logs a warning and returns 0 without updating.
    if (accountIds == null || accountIds.size() == 0
        || (!"personal".equalsIgnoreCase(systemLabel) && !"business"
        .equalsIgnoreCase(systemLabel))) {
      Log.w("dao", "Invalid params: Empty accountIds or invalid system label: " + systemLabel);
    }
    else {
      UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
      Where<UserTransaction, Integer> where = updateBuilder.where();
      where.in("account_id", accountIds);
      where.and().eq("marked_as_delete", false);
      updateBuilder.updateColumnValue("system_label", systemLabel.toLowerCase());
      updateBuilder.updateColumnValue("synced", false);
      updateCount = updateBuilder.update();
    }
    return updateCount;
  }

  /**
   * Every query builder this DAO hands out is a UserTransactionQueryBuilder carrying
   * applyViewFilter. Raw SQL in this class does not go through it, which is why those methods
   * append getFilterViewQuery() themselves.
   */
  @Override
  public QueryBuilder<UserTransaction, Integer> queryBuilder() {
    checkForInitialized();
    return new UserTransactionQueryBuilder<UserTransaction, Integer>(databaseType, tableInfo, this, applyViewFilter);
  }

  /**
   * Unlinks all transactions where bill_payment_id <> -1
   *
   * @return rows updated
   */
  public int unlinkAllBillPayments() throws SQLException {
    UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
    Where<UserTransaction, Integer> where = updateBuilder.where();
    where.ne("bill_payment_id", -1);
    where.and().eq("marked_as_delete", false);
    updateBuilder.updateColumnValue("bill_payment_id", -1);
    updateBuilder.updateColumnValue("synced", false);
    return updateBuilder.update();
  }

  /**
   * Unlink bill payments from transactions with passed local database ids
   *
   * @param billPaymentId the transaction ids
   * @return the update count
   */
  public int unlinkBillPaymentId(List<Integer> billPaymentId) throws SQLException {
    int updateCount = 0;
    // The ids are matched against the row id column, not bill_payment_id. A null or empty list
    // returns 0.
    if (billPaymentId != null && billPaymentId.size() > 0) {
      UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
      Where<UserTransaction, Integer> where = updateBuilder.where();
      where.in("id", billPaymentId);
      where.and().eq("marked_as_delete", false);
      updateBuilder.updateColumnValue("bill_payment_id", -1);
      updateBuilder.updateColumnValue("synced", false);
      updateCount = updateBuilder.update();
    }
    return updateCount;
  }

  /**
   * Unlink transactions linked to bill payments other than the ones passed
   *
   * @param billPaymentIds the billPaymentIds
   * @return the int
   */
  public int unlinkBillPayments(List<Integer> billPaymentIds) throws SQLException {
    UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
    Where<UserTransaction, Integer> where = updateBuilder.where();
    where.ne("bill_payment_id", -1);
    // With a null or empty list, every linked row is unlinked, the same as unlinkAllBillPayments.
    if (billPaymentIds != null && billPaymentIds.size() > 0) {
      where.and().notIn("bill_payment_id", billPaymentIds);
    }
    where.and().eq("marked_as_delete", false);
    updateBuilder.updateColumnValue("bill_payment_id", -1);
    updateBuilder.updateColumnValue("synced", false);
    return updateBuilder.update();
  }

  /**
   * Updates account id and bank name for all txns that have account id passed as old account id
   *
   * @param oldAccountId the old account id
   * @param newAccountId the new account id
   * @param bankName     bank name
   * @return rows updated
   */
  public int updateAccountIdForTransactions(String oldAccountId, String newAccountId, String bankName)
      throws SQLException {
    UpdateBuilder<UserTransaction, Integer> updateBuilder = updateBuilder();
    Where<UserTransaction, Integer> where = updateBuilder.where();
    where.eq("account_id", oldAccountId);
    where.and().eq("marked_as_delete", false);
    // A non-empty bankName is written to both bank_name and account_name. Otherwise both are kept,
    // and only the account id changes.
    if (StringUtils.isNotEmpty(bankName)) {
      updateBuilder.updateColumnValue("bank_name", bankName);
      updateBuilder.updateColumnValue("account_name", bankName);
    }
    updateBuilder.updateColumnValue("account_id", newAccountId);
    updateBuilder.updateColumnValue("synced", false);
    return updateBuilder.update();
  }

  /**
   * Update refundable txn amount, if it is positive
   */
  public void updateRefundableTxnAmount() throws Exception {
    // Positive amounts on reversal rows are negated inside one batch. For example, 250.0 becomes
    // -250.0. Zero and negative amounts are left alone, so running this again changes nothing.
    QueryBuilder<UserTransaction, Integer> txnQb = queryBuilder();
    Where<UserTransaction, Integer> txnWhere = txnQb.where();
    txnWhere.in("txn_type", "cash-withdrawal-reversal",
        "refund-reversal");
    txnWhere.and().eq("marked_as_delete", false);
    final Date now = new Date();
    // The matching rows are read in full before the batch starts, and each changed row is then
    // written back individually.
    final List<UserTransaction> refundTxns = txnQb.query();
    if (!refundTxns.isEmpty()) {
      callBatchTasks(new Callable<Object>() {
        @Override
        public Object call() throws Exception {
          for (UserTransaction txn : refundTxns) {
            if (txn.getAmount() > 0) {
              txn.setSynced(false);
              // The same timestamp is used for every row, so incremental reads on date_modified
              // pick up the whole batch together.
              txn.setDateModified(now);
              txn.setAmount(-1.0 * txn.getAmount());
              UserTransactionDao.this.update(txn);
            }
          }
          return null;
        }
      });
    }
  }

  /**
   * First param holds the previous values, second the new ones. Updates category, merchant,
   * receiver, sender and sub type of matching txns with the changed values
   *
   * @param userTransaction the user transaction
   * @param changeCategory  the change category
   * @return the int
   */
  public int updateTransactionCategory(UserTransaction userTransaction, UserTransaction changeCategory)
      throws SQLException {
    int updateCount = 0;
    UpdateBuilder<UserTransaction, Integer> userTxnUpdateBuilder = updateBuilder();
    // The filter is built up on ORMLite's clause stack. The three chained conditions above form
    // one clause. Each bare eq below pushes one more clause. or(conditionCount) folds those into a
    // single OR group, and and(2) joins that group with the base clause. If conditionCount is 0,
    // no update runs and 0 is returned.
    Where<UserTransaction, Integer> where = userTxnUpdateBuilder.where();
    where.eq("marked_as_delete", false);
    where.and().eq("msg_type", userTransaction.getMsgType());
    where.and().eq("msg_subtype", userTransaction.getMsgSubType());
    int conditionCount = 0;
    String vendor = userTransaction.getVendor();
    if (!StringUtils.isEmptyOrUnknown(vendor)) {
      where.eq("vendor", vendor);
      conditionCount++;
    }
    String merchantName = userTransaction.getMerchantName();
    if (!StringUtils.isEmptyOrUnknown(merchantName)) {
      where.eq("merchant_name", merchantName);
      conditionCount++;
    }
    String receiverName = userTransaction.getReceiverName();
    if (!StringUtils.isEmptyOrUnknown(receiverName) && !"Unknown Receiver".equalsIgnoreCase(receiverName)) {
      where.eq("receiver_name", receiverName);
      conditionCount++;
    }
    String senderName = userTransaction.getSenderName();
    if (!StringUtils.isEmptyOrUnknown(senderName) && !"Unknown Sender".equalsIgnoreCase(senderName)) {
      where.eq("sander_name", senderName);
      conditionCount++;
    }
    // Both the previous and the new names are matched, so rows that already carry the new
    // merchant, receiver or sender name are also updated. The vendor is matched but never written.
    merchantName = changeCategory.getMerchantName();
    if (!StringUtils.isEmptyOrUnknown(merchantName)) {
      where.eq("merchant_name", merchantName);
      conditionCount++;
    }
    receiverName = changeCategory.getReceiverName();
    if (!StringUtils.isEmptyOrUnknown(receiverName) && !"Unknown Receiver".equalsIgnoreCase(receiverName)) {
      where.eq("receiver_name", receiverName);
      conditionCount++;
    }
    senderName = changeCategory.getSenderName();
    if (!StringUtils.isEmptyOrUnknown(senderName) && !"Unknown Sender".equalsIgnoreCase(senderName)) {
      where.eq("sander_name", senderName);
      conditionCount++;
    }

    // With a single condition the bare clause is used as it is. For example, vendor plus a new
    // merchant name gives (base) AND (vendor = v OR merchant_name = m).
    if (conditionCount > 1) {
      where.or(conditionCount);
    }
    if (conditionCount > 0) {
      where.and(2);
      // A column is written only when the new value is non-empty and differs from the previous
      // one, ignoring case. The match above compares names exactly.
      if (StringUtils.isNotEmpty(changeCategory.getCategoryId())
          && !changeCategory.getCategoryId().equalsIgnoreCase(userTransaction.getCategoryId())) {
        userTxnUpdateBuilder.updateColumnValue("category_id", changeCategory.getCategoryId());
      }
      if (StringUtils.isNotEmpty(changeCategory.getMerchantName())
          && !changeCategory.getMerchantName().equalsIgnoreCase(userTransaction.getMerchantName())) {
        userTxnUpdateBuilder.updateColumnValue("merchant_name", changeCategory.getMerchantName());
      }
      if (StringUtils.isNotEmpty(changeCategory.getReceiverName())
          && !changeCategory.getReceiverName().equalsIgnoreCase(userTransaction.getReceiverName())) {
        userTxnUpdateBuilder.updateColumnValue("receiver_name", changeCategory.getReceiverName());
      }
      if (StringUtils.isNotEmpty(changeCategory.getSenderName())
          && !changeCategory.getSenderName().equalsIgnoreCase(userTransaction.getSenderName())) {
        userTxnUpdateBuilder.updateColumnValue("sander_name", changeCategory.getSenderName());
      }
      if (StringUtils.isNotEmpty(changeCategory.getMsgSubType())
          && !changeCategory.getMsgSubType().equalsIgnoreCase(userTransaction.getMsgSubType())) {
        userTxnUpdateBuilder.updateColumnValue("msg_subtype", changeCategory.getMsgSubType());
      }
      // Every matching row is marked unsynced, even when only the subtype changes.
      userTxnUpdateBuilder.updateColumnValue("synced", false);
      updateCount = userTxnUpdateBuilder.update();
    }
    return updateCount;
  }
}
