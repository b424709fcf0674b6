/*
 * Turns SMS messages into transaction records by matching each message body against
 * regular-expression templates grouped by sender address, then copying the captured groups into a
 * UserTransaction. It also keeps an in-memory cache of user accounts whose balances are updated
 * from those messages. One of the init methods must run before any parsing: it creates the DAOs,
 * groups and sorts templates per address, loads the bank lookup and reads the large-transfer
 * threshold. parseTransaction tries an address's already-used templates first, then its unused
 * ones (importing a bundled JSON file when the address has none), and applyTemplate fills the
 * fields, resolves merchant and category, and calls updateAccount. saveTransactions, scanInbox and
 * the reprocess methods then persist the transactions, write every cached account, and flush
 * template usage counts.
 */
package com.branevex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.PhoneVerificationService;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.JsonDataImporter;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmsTransactionParser {

    /**
     * Copy of the list passed to initialize; it stays null unless a non-empty list is given, and
     * it is only used to build templatesByAddress.
     */
    List<MsgTemplate> templates = null;
    /**
     * Per address, the templates that have not matched a message yet, kept in priority order;
     * matchTemplate removes a template from here when it matches. An address absent from this map
     * is loaded from templateDao on first use in parseTransaction.
     */
    Map<String, List<MsgTemplate>> templatesByAddress = null;
    /**
     * Earliest stored location date; applyTemplate looks up a location only for transactions dated
     * on or after it.
     */
    Date oldestLocationDate;
    Context context;

    /**
     * Case-insensitive cache of accounts by id, filled from the database on the first
     * updateAccount call and extended as messages are parsed. getChangedAccounts returns every
     * value here, so each save writes all cached accounts, not only those a message touched.
     */
    Map<String, UserAccount> accountsById = new CaseInsensitiveMap<UserAccount>();
    /**
     * Per address, templates that have matched before; these are tried first, and their
     * incremented usage counts are written by Utils.updateMsgTemplateCount.
     */
    Map<String, List<MsgTemplate>> usedTemplatesByAddress = new CaseInsensitiveMap<List<MsgTemplate>>();

    User user;

    UserTransactionDao transactionDao;
    MsgTemplateDao templateDao;
    MerchantDao merchantDao;
    MerchantIdentifierDao merchantIdentifierDao;
    ConnectionSource connectionSource;
    UserAccountDao accountDao;
    UserLocationDao locationDao;
    MerchantCategoryDao merchantCategoryDao;

    int minTemplateIndex = Integer.MAX_VALUE;
    /**
     * Templates whose minAppVersion is above this value are skipped when matching.
     */
    int appVersion;

    /**
     * Makes the database load in updateAccount happen once, even when it finds no accounts and
     * accountsById stays empty.
     */
    private boolean accountsLoaded = false;
    /**
     * An expense whose parsed amount is above this value is reclassified as transfer-out;
     * initialize replaces the default with the user preference.
     */
    private double largeTransferThreshold = 200000;
    private Map<String, Bank> banksByName;
    /**
     * When true, initialize drops every template whose message type is not one of the listed
     * transaction, bill, statement, OTP, balance or EMI types.
     */
    private boolean filterTemplates = false;
    private boolean debugMode = false;

    /**
     * Compiled template patterns keyed by template id, so each pattern is compiled once per parser
     * instance. A pattern that fails to compile is not stored, so it is retried and fails again on
     * each message.
     */
    private Map<String, Pattern> patternCache = new HashMap<String, Pattern>();

    /**
     * Only stores the context and user and reads the app version once; the DAOs and lookups stay
     * null until one of the init methods runs.
     */
    public SmsTransactionParser(Context context, User user) {
        this.context = context;
        this.user = user;
        this.appVersion = Utils.getAppVersion(context);
    }

    /**
     * Returns 0.0 for any unparsable input, including null. Callers strip commas and trailing dots
     * first, so "1,234.50." becomes "1234.50" and parses to 1234.5. A 0 result is also what
     * updateAccount reads as "no value reported".
     */
    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            Log.e("TP", "error parsing double: " + e);
            return 0.0d;
        }
    }

    /**
     * A PatternSyntaxException from a bad template pattern is not caught here; each caller catches
     * it and skips that template. Two templates with the same id would share the first compiled
     * pattern.
     */
    private Pattern compilePattern(MsgTemplate msgTemplate) {
        Pattern cachedPattern = patternCache.get(msgTemplate.getId());
        if (cachedPattern == null) {
            cachedPattern = Pattern.compile(msgTemplate.getPattern(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            patternCache.put(msgTemplate.getId(), cachedPattern);
        }
        return cachedPattern;
    }

    /**
     * Runs once for each match of a template's split pattern. Each call overwrites the account id
     * and balance on the same transaction and then calls updateAccount, so every split match can
     * update its own account, while the transaction keeps the values from the last match.
     */
    private void applySplitFields(UserTransaction txn, MsgTemplate t, Matcher m) {
        String fieldValue = null;
        if (t.getPosSplitAccountId() > 0) {
            fieldValue = m.group(t.getPosSplitAccountId());
        }
        if (fieldValue != null) {
            // Normalizes the captured id to a short masked form: after cleanAccountIdString, runs
            // of x are removed, the last 4 characters are kept, short values are left-padded with
            // x, and one more x is prefixed. For example, "XXXX12345678" gives "x5678", and "12"
            // gives "xxx12".
            String accountId = Utils.cleanAccountIdString(fieldValue).replaceAll("[xX]+", "");
            if (accountId.length() > 4) {
                accountId = accountId.substring(accountId.length() - 4);
            }
            while (accountId.length() < 4) {
                accountId = "x" + accountId;
            }
            accountId = "x" + accountId;

            String bankCode = null;
            // Uses the bank name already set on the transaction by applyTemplate. The prefix is
            // the bank's master-data code when one exists; otherwise it is the uppercased bank
            // name with every non-letter removed, so "My Bank 2" gives "MYBANK" and an id of
            // "MYBANK-x5678".
            Bank bank = banksByName.get(txn.getBankName());
            if (bank != null && StringUtils.isNotEmpty(bank.getBankCode())) {
                bankCode = bank.getBankCode().toUpperCase();
            } else {
                bankCode = txn.getBankName().toUpperCase().replaceAll("[^a-zA-Z]+", "");
            }

            accountId = bankCode + "-" + accountId;

            txn.setAccountId(accountId);
        }

        /**
         * Set split based Current balance
         */
        String balanceStr = null;
        if (t.getPosSplitBalance() > 0) {
            balanceStr = m.group(t.getPosSplitBalance());
        }
        if (balanceStr != null) {
            // Strips thousands separators and trailing dots left by sentence punctuation, so
            // "5,000.00." becomes "5000.00".
            balanceStr = balanceStr.replaceAll(",", "").replaceAll("\\.+$", "");
            double bal = parseAmount(balanceStr);
            txn.setBalance(bal);
        }
        updateAccount(txn);
    }

    /**
     * Fills a transaction from one matched template: fixed template values first, then captured
     * groups, then derived fields, account update, cash handling and split matches. The order
     * matters, because the bank name must be known before the account id is built, and the
     * transaction date must be known before the msgId and the bill and due dates. When isSmsSync
     * is true, sender and receiver names, the note, the category and the merchant name are left as
     * they are on the transaction.
     */
    private void applyTemplate(UserTransaction txn, MsgTemplate t, Matcher m, boolean isSmsSync) {
        // An ignore template only flags the message; no other field is set, not even the msgId,
        // although callers still count the template as used.
        if (t.isIgnoreMsg()) {
            txn.setIgnoreMsg(true);
            return;
        }

        txn.setAddress(t.getAddress());
        txn.setMsgType(t.getMsgType());
        // A transaction already marked as reimbursement keeps that subtype when the template says
        // expense; any other combination takes the template's subtype, including a null one.
        if (StringUtils.isNotEmpty(txn.getMsgSubType()) &&
                StringUtils.isNotEmpty(t.getMsgSubType()) &&
                "reimbursement".equalsIgnoreCase(txn.getMsgSubType()) &&
                "expense".equalsIgnoreCase(t.getMsgSubType())) {
            Log.e("TP", "Not setting the txn msg_subtype from reimbursable to expense");
        } else {
            txn.setMsgSubType(t.getMsgSubType());
        }
        txn.setTxnType(t.getTxnType());
        txn.setPaymentType(t.getPaymentType());
        // The template's fixed bank name is set first. When it is null, the block below replaces
        // it with the captured bank-name group, if there is one.
        txn.setBankName(t.getBankName());
        txn.setAccountName(t.getBankName());
        txn.setAccountType(t.getAccountType());

        String amountStr = null;
        // A position of 0 or less means the template does not capture this field. m.group returns
        // null when an optional group did not take part in the match, and null values are skipped
        // throughout.
        if (t.getPosAmount() > 0) {
            amountStr = m.group(t.getPosAmount());
        }
        double amount = 0;
        if (amountStr != null) {
            amountStr = amountStr.replaceAll(",", "").replaceAll("\\.+$", "");
            amount = parseAmount(amountStr);
            // For example, a captured "2,500" with the negative flag set becomes -2500. This
            // signed value is also the one checked against the large-transfer threshold further
            // down.
            if (t.isAmountNegative()) {
                amount = amount * -1;
            }
            txn.setAmount(amount);
        }

        // populate fields from template fields
        String bankName = t.getBankName();
        // A fixed bank name or account type on the template takes priority over the captured
        // group; the captured value is used only when the template leaves the field null.
        if (bankName == null && t.getPosBankName() > 0) {
            bankName = m.group(t.getPosBankName());
        }

        if (bankName != null) {
            bankName = bankName.trim();
            txn.setBankName(bankName);
            txn.setAccountName(bankName);
        }

        // override with the field values
        String accountType = t.getAccountType();
        if (accountType == null && t.getPosAccountType() > 0) {
            accountType = m.group(t.getPosAccountType());
        }
        if (accountType != null) {
            txn.setAccountType(accountType.trim());
        }

        String fieldValue = null;
        if (t.getPosAccountId() > 0) {
            fieldValue = m.group(t.getPosAccountId());
        }
        if (fieldValue != null) {
            // Same normalization as in applySplitFields, but the bank code is looked up by the
            // bank name resolved just above, which may be the captured one.
            String accountId = Utils.cleanAccountIdString(fieldValue).replaceAll("[xX]+", "");
            if (accountId.length() > 4) {
                accountId = accountId.substring(accountId.length() - 4);
            }
            while (accountId.length() < 4) {
                accountId = "x" + accountId;
            }
            accountId = "x" + accountId;

            String bankCode = null;
            Bank bank = banksByName.get(bankName);
            if (bank != null && StringUtils.isNotEmpty(bank.getBankCode())) {
                bankCode = bank.getBankCode().toUpperCase();
            } else {
                bankCode = txn.getBankName().toUpperCase().replaceAll("[^a-zA-Z]+", "");
            }

            accountId = bankCode + "-" + accountId;

            txn.setAccountId(accountId);
        }

        /**
         * Set sender or receiver info
         */
        fieldValue = null;
        if (t.getPosSenderName() > 0) {
            fieldValue = m.group(t.getPosSenderName());
        }

        // Names and notes are not overwritten in sync mode, so values already stored on the
        // transaction survive a re-parse.
        if (!isSmsSync && fieldValue != null) {
            txn.setSenderName(fieldValue.trim());
        }

        fieldValue = null;
        if (t.getPosSenderBankName() > 0) {
            fieldValue = m.group(t.getPosSenderBankName());
        }

        if (fieldValue != null) {
            txn.setSenderBankName(fieldValue.trim());
        }

        fieldValue = null;
        if (t.getPosSenderAccountType() > 0) {
            fieldValue = m.group(t.getPosSenderAccountType());
        }

        if (fieldValue != null) {
            txn.setSenderAccountType(fieldValue.trim());
        }

        fieldValue = null;
        if (t.getPosSenderAccountId() > 0) {
            fieldValue = m.group(t.getPosSenderAccountId());
        }

        if (fieldValue != null) {
            // Punctuation becomes spaces and the ends are trimmed, then every x is removed. For
            // example, "XX1234." becomes "XX1234" and then "1234". An x inside a word is removed
            // as well.
            fieldValue = normalizeVendor(fieldValue).replaceAll("[xX]+", "");
            txn.setSenderAccountId(fieldValue);
        }

        fieldValue = null;
        if (t.getPosReceiverName() > 0) {
            fieldValue = m.group(t.getPosReceiverName());
        }

        if (!isSmsSync && fieldValue != null) {
            txn.setReceiverName(fieldValue.trim());
        }

        fieldValue = null;
        if (t.getPosReceiverBankName() > 0) {
            fieldValue = m.group(t.getPosReceiverBankName());
        }

        if (fieldValue != null) {
            txn.setReceiverBankName(fieldValue.trim());
        }

        fieldValue = null;
        if (t.getPosReceiverAccountType() > 0) {
            fieldValue = m.group(t.getPosReceiverAccountType());
        }

        if (fieldValue != null) {
            txn.setReceiverAccountType(fieldValue.trim());
        }

        fieldValue = null;
        if (t.getPosReceiverAccountId() > 0) {
            fieldValue = m.group(t.getPosReceiverAccountId());
        }

        if (fieldValue != null) {
            fieldValue = normalizeVendor(fieldValue).replaceAll("[xX]+", "");
            txn.setReceiverAccountId(fieldValue);
        }

        // Merchant details
        String merchant = t.getMerchantName();

        if (merchant != null) {
            merchant = merchant.trim();
        }

        // A fixed merchant name on the template wins unless it is empty or "unknown"; in that case
        // the captured merchant group is used, and without such a group the merchant stays null.
        if (merchant == null || merchant.length() == 0 || merchant.equalsIgnoreCase("unknown")) {
            if (t.getPosMerchant() > 0) {
                merchant = m.group(t.getPosMerchant());
            } else {
                merchant = null;
            }
        }

        if (merchant != null) {
            // The normalized merchant string is also the key used for the merchant-category and
            // merchant-identifier lookups below.
            merchant = normalizeVendor(merchant);
            txn.setVendor(merchant);
        }

        String merchantAccountId = null;
        if (t.getPosMerchantAccountId() > 0) {
            merchantAccountId = m.group(t.getPosMerchantAccountId());
        }

        if (merchantAccountId != null) {
            // Keeps only letters, digits and spaces. Values longer than 4 characters lose their
            // leading zeros and are then padded back to at least 4 digits: "000012345" gives
            // "12345", and "00000123" gives "123" and then "0123". Values of 4 characters or
            // fewer, such as "0012", are kept as they are.
            merchantAccountId = merchantAccountId.trim().replaceAll("[^a-zA-Z0-9 ]+", "");

            if (merchantAccountId.length() > 4) {
                merchantAccountId = merchantAccountId.replaceAll("^0+", "");
                while (merchantAccountId.length() < 4) {
                    merchantAccountId = "0" + merchantAccountId;
                }
            }
            txn.setMerchantAccountId(merchantAccountId);
        }

        String txnType = null;
        if (t.getPosTxnType() > 0) {
            txnType = m.group(t.getPosTxnType());
        }
        // A captured transaction type overrides the template's fixed one.
        if (txnType == null) {
            txnType = t.getTxnType();
        }
        if (txnType != null) {
            txn.setTxnType(txnType);
        }

        Date txnDate = null;
        String dateStr = null;
        if (t.getPosDate() > 0) {
            dateStr = m.group(t.getPosDate());
        }
        if (dateStr != null) {
            dateStr = dateStr.trim();
            // The SMS receive date is passed as the reference date. The last argument differs by
            // field: 30 here and for the bill date, 180 for due, ship, delivery and expiry dates,
            // and 0 in getDateFromTemplate.
            txnDate = DateUtils.parseDate(t, dateStr, t.getDateFormat(), txn.getDate(), 30);
        }

        // When there is no date group, or its text cannot be parsed, the SMS receive date is used
        // instead.
        if (txnDate == null) {
            txnDate = txn.getDate();
        }

        if (txnDate != null) {
            txn.setTxnDate(txnDate);
        }

        // The msgId has the form address-hashOfBody-txnDateMillis, so the same body from the same
        // sender on the same date always gives the same id, and saveTransactions uses it to detect
        // duplicates. If an already-stored transaction (id > 0) gets a different id on re-parse,
        // the old id is recorded for deletion under "txns_marked_for_delete".
        int hashCode = txn.getMsg().hashCode();
        String msgId = txn.getAddress() + "-" + hashCode + "-" + txn.getTxnDate().getTime();
        if (txn.getId() > 0 && !msgId.equalsIgnoreCase(txn.getMsgId())) {
            Utils.markForDelete(context, "txns_marked_for_delete", txn.getMsgId());
        }
        txn.setMsgId(msgId);

        String bal = null;
        if (t.getPosBalance() > 0) {
            bal = m.group(t.getPosBalance());
        }
        if (bal != null) {
            bal = bal.replaceAll(",", "").replaceAll("\\.+$", "");
            double balance = parseAmount(bal);
            // For example, with the negative flag set, a captured overdrawn balance of "1,200" is
            // stored as -1200.
            if (t.isBalanceNegative()) {
                balance = balance * -1;
            }
            txn.setBalance(balance);
        }

        String totOutstandingStr = null;
        if (t.getPosOutstanding() > 0) {
            totOutstandingStr = m.group(t.getPosOutstanding());
        }
        if (totOutstandingStr != null) {
            totOutstandingStr = totOutstandingStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setOutstanding(parseAmount(totOutstandingStr));
        }

        String currAvailableStr = null;
        if (t.getPosAvailableLimit() > 0) {
            currAvailableStr = m.group(t.getPosAvailableLimit());
        }
        if (currAvailableStr != null) {
            currAvailableStr = currAvailableStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setAvailableLimit(parseAmount(currAvailableStr));
        }

        String totLimitStr = null;
        if (t.getPosCreditLimit() > 0) {
            totLimitStr = m.group(t.getPosCreditLimit());
        }
        if (totLimitStr != null) {
            totLimitStr = totLimitStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setCreditLimit(parseAmount(totLimitStr));
        }

        String city = null;
        if (t.getPosCity() > 0) {
            city = m.group(t.getPosCity());
        }
        if (city != null) {
            txn.setCity(city);
        }

        String geo = null;
        if (t.getPosLocation() > 0) {
            geo = m.group(t.getPosLocation());
        }
        if (geo != null) {
            txn.setLocation(geo);
        }

        String billId = null;
        if (t.getPosBillId() > 0) {
            billId = m.group(t.getPosBillId());
        }
        if (billId != null) {
            txn.setBillId(billId);
        }

        dateStr = null;
        if (t.getPosBillDate() > 0) {
            dateStr = m.group(t.getPosBillDate());
        }

        if (dateStr != null) {
            dateStr = dateStr.trim();
            // Bill, due, ship, delivery and expiry dates are parsed relative to the resolved
            // transaction date, not the SMS receive date.
            txn.setBillDate(DateUtils.parseDate(t, dateStr, t.getDateFormat(), txnDate, 30));
        }

        String period = null;
        if (t.getPosBillPeriod() > 0) {
            period = m.group(t.getPosBillPeriod());
        }
        if (period != null) {
            txn.setBillPeriod(period);
        }

        dateStr = null;
        if (t.getPosDueDate() > 0) {
            dateStr = m.group(t.getPosDueDate());
        }

        if (dateStr != null) {
            dateStr = dateStr.trim();
            txn.setDueDate(DateUtils.parseDate(t, dateStr, t.getDateFormat(), txnDate, 180));
        }

        String minDueStr = null;
        if (t.getPosMinAmountDue() > 0) {
            minDueStr = m.group(t.getPosMinAmountDue());
        }
        if (minDueStr != null) {
            minDueStr = minDueStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setMinAmountDue(parseAmount(minDueStr));
        }

        String totDueStr = null;
        if (t.getPosTotAmountDue() > 0) {
            totDueStr = m.group(t.getPosTotAmountDue());
        }
        if (totDueStr != null) {
            totDueStr = totDueStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setTotAmountDue(parseAmount(totDueStr));
        }

        String amountPaidStr = null;
        if (t.getPosAmountPaid() > 0) {
            amountPaidStr = m.group(t.getPosAmountPaid());
        }
        if (amountPaidStr != null) {
            amountPaidStr = amountPaidStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setAmountPaid(parseAmount(amountPaidStr));
        }

        String orderId = null;
        if (t.getPosOrderId() > 0) {
            orderId = m.group(t.getPosOrderId());
        }
        if (orderId != null) {
            txn.setOrderId(orderId);
        }

        dateStr = null;
        if (t.getPosShipDate() > 0) {
            dateStr = m.group(t.getPosShipDate());
        }

        if (dateStr != null) {
            txn.setShipDate(DateUtils.parseDate(t, dateStr, t.getDateFormat(), txnDate, 180));
        }

        dateStr = null;
        if (t.getPosDeliveryDate() > 0) {
            dateStr = m.group(t.getPosDeliveryDate());
        }

        if (dateStr != null) {
            txn.setDeliveryDate(DateUtils.parseDate(t, dateStr, t.getDateFormat(), txnDate, 180));
        }

        String offerTypeStr = null;
        if (t.getPosOfferType() > 0) {
            offerTypeStr = m.group(t.getPosOfferType());
        }
        if (offerTypeStr != null) {
            txn.setOfferType(offerTypeStr);
        }

        String offerAmountStr = null;
        if (t.getPosOfferAmount() > 0) {
            offerAmountStr = m.group(t.getPosOfferAmount());
        }
        if (offerAmountStr != null) {
            offerAmountStr = offerAmountStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setOfferAmount(parseAmount(offerAmountStr));
        }

        String minPurchaseStr = null;
        if (t.getPosMinPurchaseAmount() > 0) {
            minPurchaseStr = m.group(t.getPosMinPurchaseAmount());
        }
        if (minPurchaseStr != null) {
            minPurchaseStr = minPurchaseStr.replaceAll(",", "").replaceAll("\\.+$", "");
            txn.setMinPurchaseAmount(parseAmount(minPurchaseStr));
        }

        String constraintStr = null;
        if (t.getPosOtherOfferConstraints() > 0) {
            constraintStr = m.group(t.getPosOtherOfferConstraints());
        }
        if (constraintStr != null) {
            txn.setOtherOfferConstraints(constraintStr);
        }

        dateStr = null;
        if (t.getPosExpiryDate() > 0) {
            dateStr = m.group(t.getPosExpiryDate());
        }

        if (dateStr != null) {
            txn.setExpiryDate(DateUtils.parseDate(t, dateStr, t.getDateFormat(), txnDate, 180));
        }

        String notificationType = null;
        if (t.getPosNotificationType() > 0) {
            notificationType = m.group(t.getPosNotificationType());
        }
        if (notificationType != null) {
            txn.setNotificationType(notificationType);
        }

        String note = null;
        if (t.getPosTxnNote() > 0) {
            note = m.group(t.getPosTxnNote());
        }

        if (!isSmsSync && note != null) {
            txn.setTxnNote(note);
        }

        // Coordinates are filled only when both are still 0 and the transaction is not earlier
        // than the oldest stored location, which leaves room for the best-matching location by
        // date. A database error just leaves the coordinates at 0.
        if (txn.getLatitude() == 0 && txn.getLongitude() == 0
                && DateUtils.isOnOrBefore(oldestLocationDate, txn.getTxnDate())) {
            UserLocation nearestLocation = null;
            try {
                nearestLocation = locationDao.getBestMatchLocation(txn.getTxnDate());
            } catch (SQLException e) {
                Log.e("TP", "error reading locations", e);
            }
            if (nearestLocation != null) {
                txn.setLatitude(nearestLocation.getLatitude());
                txn.setLongitude(nearestLocation.getLongitude());
            }
        }

        String categoryId = null;
        String merchantName = null;
        String categoryName = null;
        MerchantCategory mc = null;
        // Category resolution has three steps. First, the merchant-category table gives a merchant
        // name and category. Next, an identifier match leads to a Merchant that sets the
        // sub-category and merchant id and fills whichever of the name and category is still empty
        // or unknown. If no Merchant is found, the raw merchant string becomes the name.
        try {
            mc = merchantCategoryDao.getBestMatchByVendor(merchant);
        } catch (SQLException e) {
            Log.e("TP", "error reading merchant categories", e);
        }
        if (mc != null) {
            merchantName = mc.getMerchantName();
            categoryId = mc.getCategoryId();
            categoryName = MasterDataCache.getInstance(context).getCategoryName(categoryId);
        }

        MerchantIdentifier merchantIdentifier = null;
        if (merchant != null) {
            try {
                merchantIdentifier = merchantIdentifierDao.getByIdentifier(merchant);
            } catch (SQLException e) {
                Log.e("TP", "error reading merchant identifiers", e);
            }
        }

        Merchant mchnt = null;
        if (merchantIdentifier != null) {
            try {
                mchnt = merchantDao.getMerchantById(merchantIdentifier.getMerchantId());
            } catch (SQLException e) {
                Log.e("TP", "error reading merchants", e);
            }
        }

        if (mchnt != null) {
            txn.setSubCategoryId(mchnt.getSubCategoryId());
            txn.setMerchantId(mchnt.getMerchantId());
            if (StringUtils.isEmptyOrUnknown(merchantName)) {
                merchantName = mchnt.getName();
            }
            if (StringUtils.isEmptyOrUnknown(categoryName)) {
                categoryId = mchnt.getCategoryId();
                if (categoryId != null) {
                    categoryName = MasterDataCache.getInstance(context).getCategoryName(categoryId);
                }
            }
        } else {
            if (!StringUtils.isEmptyOrUnknown(merchant) && StringUtils.isEmptyOrUnknown(merchantName)) {
                merchantName = merchant;
            }
        }

        String catId;

        // When no category name has been resolved, a fallback expense category is chosen by
        // payment type. For bank-style payment types, emi-installment transactions map to "emi",
        // and other transactions map to the category keyed by the lowercased display string of the
        // payment type. Any other payment type maps to "unknown". If the lookup finds nothing, the
        // earlier categoryId is kept.
        if (StringUtils.isEmptyOrUnknown(categoryName)) {
            if ("netbanking".equalsIgnoreCase(txn.getPaymentType()) ||
                    "cheque".equalsIgnoreCase(txn.getPaymentType()) ||
                    "imps".equalsIgnoreCase(txn.getPaymentType()) ||
                    "credit-card".equalsIgnoreCase(txn.getPaymentType()) ||
                    "debit-card".equalsIgnoreCase(txn.getPaymentType()) ||
                    "online-transfer".equalsIgnoreCase(txn.getPaymentType())) {
                if ("emi-installment".equalsIgnoreCase(txn.getTxnType())) {
                    Category cat = MasterDataCache.getInstance(context).getCategoriesByType("expense").get("emi");
                    catId = categoryId;
                    if (cat != null) {
                        catId = cat.getCategoryId();
                    }
                    categoryId = catId;
                } else {
                    Map<String, Category> catMap = MasterDataCache.getInstance(context).getCategoriesByType("expense");
                    Category cat = catMap.get(Utils.getDisplayStr(txn.getPaymentType(), "online-transfer").toLowerCase());
                    catId = categoryId;
                    if (cat != null) {
                        catId = cat.getCategoryId();
                    }
                    categoryId = catId;
                }
            } else {
                Map<String, Category> catMap = MasterDataCache.getInstance(context).getCategoriesByType("expense");
                Category cat = catMap.get("unknown");
                catId = categoryId;
                if (cat != null) {
                    catId = cat.getCategoryId();
                }
                categoryId = catId;
            }
        }

        // In sync mode the category and merchant name already on the transaction are kept.
        if (!isSmsSync) {
            txn.setCategoryId(categoryId);
            txn.setMerchantName(merchantName);
        }

        // With the default threshold of 200000, an expense with a captured amount of 250000
        // becomes transfer-out. Amounts that were not captured (0) and negative amounts are never
        // reclassified.
        if (amount > largeTransferThreshold && "expense".equalsIgnoreCase(txn.getMsgSubType())) {
            txn.setMsgSubType("transfer-out");
        }

        // A refund reversal reported as income is turned into a negative expense: 500 becomes -500
        // on a debit-transaction.
        if ("income".equalsIgnoreCase(txn.getMsgSubType()) &&
                "refund-reversal".equalsIgnoreCase(txn.getTxnType())) {
            txn.setMsgType("debit-transaction");
            txn.setMsgSubType("expense");
            txn.setAmount(txn.getAmount() * -1);
        }

        // Runs after every balance, limit and outstanding field has been set, because
        // updateAccount reads them from the transaction.
        updateAccount(txn);

        // if cash-withdrawal, fill in cash account details also
        if ("cash-withdrawal".equalsIgnoreCase(txn.getTxnType()) ||
                "cash-withdrawal-reversal".equalsIgnoreCase(txn.getTxnType())) {

            UserAccount cashAcc = accountsById.get("cash");
            if (cashAcc == null) {
                // load from DB
                cashAcc = accountDao.queryForId("cash");
            }
            if (cashAcc == null) {
                cashAcc = new UserAccount();
                cashAcc.setId("cash");
                cashAcc.setType("cash");
                cashAcc.setBankName("Cash Spend");
                cashAcc.setUserId(user.getId());
                cashAcc.setName("cash");
            }
            accountsById.put(cashAcc.getId(), cashAcc);

            // The lookup key is the lowercased "cash withdrawal"; this category replaces any
            // category chosen above.
            Category cat = MasterDataCache.getInstance(context).getCategoriesByType("expense").get("Cash Withdrawal".toLowerCase());
            if (cat != null) {
                txn.setCategoryId(cat.getCategoryId());
            }

            if ("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                txn.setReceiverAccountId(cashAcc.getId());
                txn.setReceiverAccountType(cashAcc.getType());
                txn.setReceiverName(cashAcc.getName());
                txn.setMerchantName("ATM Withdrawal");
            } else if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
                txn.setSenderAccountId(cashAcc.getId());
                txn.setSenderAccountType(cashAcc.getType());
                txn.setSenderName(cashAcc.getName());
                txn.setMerchantName("ATM Reversal");
                txn.setMsgType("debit-transaction");
                txn.setMsgSubType("transfer-out");
                txn.setTxnType("cash-withdrawal");
                amount = -1 * txn.getAmount();
                txn.setAmount(amount);
            }
        }
        // The template id is recorded so that getAmountFromTemplate and getDateFromTemplate can
        // re-run the same pattern later.
        txn.setMsgTemplateId(t.getId());
        txn.setProcessedAt("client");

        /**
         * If multiple transactions
         */
        if (t.isSplittable()) {
            Pattern p = null;
            try {
                p = Pattern.compile(t.getSplitPattern(), Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                return;
            }
            Matcher msplit = p.matcher(txn.getMsg());
            while (msplit.find()) {
                applySplitFields(txn, t, msplit);
            }
        }
    }

    /**
     * Re-parses stored transactions for the given addresses, or all addresses when null is passed,
     * which is how reprocessAll calls it. A row whose duplicate count is above 1 is deleted. A row
     * that matches no template, or is ignored, is not updated. After the loop, template counts are
     * flushed, all cached accounts are written, and the pending-address preference is cleared. Any
     * exception outside the per-row block stops the run and is logged, and in that case the
     * preference is left as it was.
     */
    private void reprocessTransactions(List<String> reprocessAddresses, ProgressListener listener) {
        int mi = 0;
        List<UserTransaction> rows;
        Exception err;
        try {
            rows = transactionDao.getUnprocessedTransactions(reprocessAddresses);
            if (listener != null) {
                listener.onProgressUpdate(0, rows.size());
            }

            // Progress is reported from the finally block, so deleted, skipped and failed rows all
            // advance the count.
            for (UserTransaction row : rows) {
                try {
                    int dupCount = transactionDao.getDuplicateCount(row);
                    if (dupCount > 1) {
                        transactionDao.delete(row);
                        continue;
                    }

                    boolean parsed = parseTransaction(row);
                    if (!parsed || row.isIgnoreMsg()) {
                        continue;
                    }
                } catch (Exception e) {
                    // a row that failed to parse is still saved below
                } finally {
                    if (listener != null) {
                        mi++;
                        listener.onProgressUpdate(mi, rows.size());
                    }
                }
                // Reached only for rows that matched a template and were not ignored, or whose
                // parse threw.
                row.setDateModified(new Date());
                transactionDao.update(row);
            }
            Utils.updateMsgTemplateCount("TP", connectionSource, usedTemplatesByAddress);

            List<UserAccount> accounts = getChangedAccounts();

            for (UserAccount acc : accounts) {
                accountDao.createOrUpdate(acc);
            }

            // Cleared only when the whole run succeeds.
            Utils.putString(context, "templates.addressList", "");
            return;
        } catch (Exception e3) {
            err = e3;
        }
        Log.e("TP", "error processing unprocessed txns", err);
    }

    /**
     * Tries the address's unused templates in their sorted order and applies the first one whose
     * pattern matches the entire body. Templates that are too new, deprecated or fail to compile
     * are skipped. The matching template moves from the unused list to the used list, so the next
     * message from this sender tries it first. Removing by index is fine here because the method
     * returns right after the removal.
     */
    private boolean matchTemplate(List<MsgTemplate> msgTemplates, List<MsgTemplate> usedTemplates, UserTransaction txn) {
        int i = -1;
        for (MsgTemplate t : msgTemplates) {
            i++;
            if (t.getMinAppVersion() > appVersion) {
                continue;
            }

            if (t.isDeprecated()) {
                continue;
            }
            Pattern p;
            try {
                p = compilePattern(t);
            } catch (Exception e) {
                continue;
            }
            Matcher matcher = p.matcher(txn.getMsg());

            if (matcher.matches()) {
                applyTemplate(txn, t, matcher, false);

                // update stats
                t.setUsageCount(t.getUsageCount() + 1);
                t.setDirtied(true);

                // move it to the used templates
                usedTemplates.add(t);
                msgTemplates.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Punctuation runs become single spaces, spaces collapse, and non-alphanumeric characters at
     * both ends are trimmed; hyphens are kept. For example, "SHOP@ CITY MART.." becomes "SHOP CITY
     * MART".
     */
    private static String normalizeVendor(String str) {
        return str.replaceAll("[^-a-zA-Z0-9 ]+", " ")
                .replaceAll("  +", " ")
                .replaceAll("[^a-zA-Z0-9]+$", "")
                .replaceAll("^[^a-zA-Z0-9]+", "");
    }

    /**
     * Finds or creates the account a transaction belongs to, writes its id and system label back
     * onto the transaction, and updates balances when the message reports them. On the first call
     * with an empty cache, every stored account except those of type "user" is loaded.
     */
    private void updateAccount(UserTransaction txn) {

        if (accountsById.isEmpty() && !accountsLoaded) {
            accountsLoaded = true;
            List<UserAccount> allAccounts = accountDao.queryForAll();
            for (UserAccount account : allAccounts) {
                if (!"user".equalsIgnoreCase(account.getType())) {
                    accountsById.put(account.getId(), account);
                }
            }
        }

        UserAccount account = null;

        Bank bank = null;
        if (txn.getBankName() != null) {
            // A bank found in master data supplies its canonical name; otherwise the transaction's
            // bank name is used as is.
            bank = banksByName.get(txn.getBankName());
        }

        String accountId = txn.getAccountId();
        String accountType = txn.getAccountType();
        String bankName;

        if (bank != null) {
            bankName = bank.getName();
        } else {
            bankName = txn.getBankName();
        }

        // populate with a suggested account type
        if (StringUtils.isEmptyOrUnknown(accountType)) {
            String paymentType = txn.getPaymentType();

            if ("credit-card".equalsIgnoreCase(paymentType)) {
                accountType = "credit-card";
            } else if ("debit-card".equalsIgnoreCase(paymentType)) {
                accountType = "debit-card";
            } else if ("netbanking".equalsIgnoreCase(paymentType) ||
                    "online-transfer".equalsIgnoreCase(paymentType) ||
                    "imps".equalsIgnoreCase(paymentType) ||
                    "cheque".equalsIgnoreCase(paymentType)) {
                accountType = "bank";
            } else {
                accountType = null;
            }
        }

        // Without either an id or a type, an account cannot be identified.
        if (accountId == null && accountType == null) {
            // no point updating an account that is not identifiable or has no useful info
            return;
        }

        // These early returns leave the transaction's account type as it was, so the inferred type
        // is kept only for transactions that go on to an account match.
        if (bankName == null || bankName.length() <= 0) {
            return;
        }

        txn.setAccountType(accountType);

        // Without an id, an account is matched only when exactly one cached account has the same
        // bank name and type. For example, two credit cards at one bank give no match, and the
        // transaction is left unlinked.
        if (accountId == null) {
            int matchCount = 0;
            // 1. Loop through existing accounts for a match
            for (UserAccount acc : accountsById.values()) {
                String bk = acc.getBankName();
                String tp = acc.getType();

                if (bankName.equalsIgnoreCase(bk) && tp != null && tp.equalsIgnoreCase(accountType)) {
                    matchCount++;
                    if (matchCount == 1) {
                        account = acc;
                    } else {
                        account = null;
                        break;
                    }
                }
            }
        } else {
            // Falls back to any cached account with the same bank name whose id ends in the same 3
            // characters, regardless of type. For example, "ABC-x4567" matches a stored
            // "ABC-x0567".
            account = accountsById.get(accountId);
            if (account == null) {
                for (UserAccount acc : accountsById.values()) {
                    String bk = acc.getBankName();
                    String tp = acc.getType();
                    if (bankName.equalsIgnoreCase(bk) &&
                            acc.getId().substring(acc.getId().length() - 3).equalsIgnoreCase(accountId.substring(accountId.length() - 3))) {
                        account = acc;
                        break;
                    }
                }
            }

            // A new account exists only in the cache until the caller writes getChangedAccounts;
            // its display name is the bank name.
            if (account == null) {
                account = new UserAccount();

                account.setId(accountId);
                account.setType(accountType != null ? accountType : "Unknown");
                account.setBankName(bankName != null ? bankName : "Unknown");
                account.setUserId(user.getId());
                account.setName(account.getBankName());
                if (bank != null) {
                    account.setBankId(bank.getId());
                }
            }
        }

        // The transaction's account id is replaced by the matched account's id, which can differ
        // from the parsed one after the last-3-characters match.
        if (account != null) {
            accountsById.put(account.getId(), account);

            txn.setAccountId(account.getId());
            txn.setSystemLabel(account.getSystemLabel());

            // update account if transaction date is more recent than account last update date
            if (txn.getBalance() != 0 || txn.getAvailableLimit() != 0 || txn.getCreditLimit() != 0 || txn.getOutstanding() != 0) {
                if (account.getDateCurrentUpdated() == null || DateUtils.isOnOrAfter(txn.getTxnDate(), account.getDateCurrentUpdated())) {
                    // For a credit card, an outstanding of 12000 sets the balance to -12000. An
                    // available limit of 38000 with a limit of 50000 also gives a balance of
                    // -12000, and an outstanding of 12000 if none is stored. A missing limit is
                    // derived as available plus outstanding, and a missing available as limit
                    // minus outstanding.
                    if ("credit-card".equalsIgnoreCase(account.getType())) {
                        if (txn.getOutstanding() != 0) {
                            account.setCurrentOutstanding(txn.getOutstanding());
                            account.setCurrentBalance(-1 * txn.getOutstanding());
                            account.setLastReportedBalance(-1 * txn.getOutstanding());
                        }
                        if (txn.getAvailableLimit() != 0) {
                            account.setCurrentAvailable(txn.getAvailableLimit());
                        }
                        if (txn.getCreditLimit() != 0) {
                            account.setCurrentTotalLimit(txn.getCreditLimit());
                        }
                        if (txn.getAvailableLimit() != 0 && txn.getCreditLimit() != 0) {
                            account.setCurrentBalance(txn.getAvailableLimit() - txn.getCreditLimit());
                            account.setLastReportedBalance(txn.getAvailableLimit() - txn.getCreditLimit());
                            if (account.getCurrentOutstanding() == 0) {
                                account.setCurrentOutstanding(-1 * account.getCurrentBalance());
                            }
                        }

                        if (account.getCurrentTotalLimit() == 0 && account.getCurrentOutstanding() != 0 && account.getCurrentAvailable() != 0) {
                            account.setCurrentTotalLimit(account.getCurrentAvailable() + account.getCurrentOutstanding());
                        }

                        if (account.getCurrentAvailable() == 0 && account.getCurrentOutstanding() != 0 && account.getCurrentTotalLimit() != 0) {
                            account.setCurrentAvailable(account.getCurrentTotalLimit() - account.getCurrentOutstanding());
                        }
                    } else if (txn.getBalance() != 0) {
                        // Update the SMS Balance check for bank account
                        account.setCurrentBalance(txn.getBalance());
                        account.setLastReportedBalance(txn.getBalance());
                        UserAccount parentAccount = account.getParentAccountId() != null ? accountsById.get(account.getParentAccountId()) : null;
                        if (parentAccount != null) {
                            parentAccount.setCurrentBalance(txn.getBalance());
                            parentAccount.setLastReportedBalance(txn.getBalance());
                            parentAccount.setDateCurrentUpdated(txn.getTxnDate());
                            parentAccount.setDateLastReported(txn.getTxnDate());
                            parentAccount.setAdjustedDebit(0);
                            parentAccount.setAdjustedCredit(0);
                        }

                        if ("bank".equalsIgnoreCase(account.getType())) {
                            Utils.putLong(this.context, "SBC_" + account.getId() + "_OK_PRESSED", 0L);
                        } else if (parentAccount != null && "bank".equalsIgnoreCase(parentAccount.getType())) {
                            Utils.putLong(this.context, "SBC_" + parentAccount.getId() + "_OK_PRESSED", 0L);
                        }
                    }
                    // update account
                    account.setAdjustedDebit(0);
                    account.setAdjustedCredit(0);
                    account.setDateLastReported(txn.getTxnDate());
                    account.setDateCurrentUpdated(txn.getTxnDate());
                }

                // The earliest transaction seen, judged by its date compared with the current
                // starting date, sets the starting balance for non-card accounts.
                if ((account.getDateStartingUpdated() == null || DateUtils.isOnOrAfter(account.getDateStartingUpdated(), txn.getTxnDate()))
                        && !"credit-card".equalsIgnoreCase(account.getType())) {
                    account.setStartingBalance(txn.getBalance());
                    account.setDateStartingUpdated(txn.getTxnDate());
                }
            }

            // Refines the stored account type when the message supplies a known one. An empty or
            // unknown stored type is replaced; a stored "bank" becomes "debit-card"; and, for one
            // bank name matched literally, a stored "debit-card" becomes "bank".
            if (accountType == null || accountType.length() <= 0 || accountType.equalsIgnoreCase("unknown")) {
                return;
            }
            String accTypeInDb = account.getType();
            if (accTypeInDb == null || accTypeInDb.length() == 0 || accTypeInDb.equalsIgnoreCase("unknown")) {
                account.setType(accountType);
            }
            if ("icici".equalsIgnoreCase(account.getBankName()) && "debit-card".equalsIgnoreCase(accTypeInDb) && "bank".equalsIgnoreCase(accountType)) {
                account.setType(accountType);
            }
            if ("bank".equalsIgnoreCase(accTypeInDb) && "debit-card".equalsIgnoreCase(accountType)) {
                account.setType(accountType);
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public final Map<String, List<MsgTemplate>> getUsedTemplatesByAddress() {
        return usedTemplatesByAddress;
    }

    /**
     * Parses each transaction and creates it unless it is ignored, its msgId already exists in the
     * database, or findDuplicate finds a match; those entries are removed from the caller's list.
     * Because each transaction is created before the next is checked, repeats within the same
     * batch are also caught. Parsing uses the DAOs set by initialize, while writes use DAOs made
     * from the connectionSource passed in.
     */
    public final void saveTransactions(Context context, ConnectionSource connectionSource, List<UserTransaction> txns) {
        if (txns.size() == 0) {
            return;
        }

        UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
        UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(userTransactionDao.getConnectionSource());

        Iterator<UserTransaction> it = txns.iterator();
        while (it.hasNext()) {
            UserTransaction txn = it.next();

            try {
                parseTransaction(txn);

                if (txn.isIgnoreMsg()) {
                    it.remove();
                    continue;
                }

                if (userTransactionDao.getByMsgId(txn.getMsgId()) != null) {
                    Log.e("TP", "found a duplicate txn, updating: " + txn);
                    it.remove();
                    continue;
                }

                if (userTransactionDao.findDuplicate(txn) != null) {
                    it.remove();
                    continue;
                }
            } catch (Exception e) {
                // the transaction is still created below
            }
            // A transaction whose parse or lookup threw stays in the list and is still created.
            userTransactionDao.create(txn);
        }

        List<UserAccount> accounts = getChangedAccounts();
        for (UserAccount acc : accounts) {
            userAccountDao.createOrUpdate(acc);
        }
        // If a balance was pending and at least one account is cached, the pending flag is
        // cleared, the got-balance flag is set and a broadcast is sent, so this happens once per
        // request.
        if (accounts.size() > 0 && Utils.getBoolean(context, "PROPERTY_NODATAFLOW_BALANCE_REQUESTED", false)) {
            Utils.putBoolean(context, "PROPERTY_NODATAFLOW_BALANCE_REQUESTED", false);
            Utils.putBoolean(context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", true);
            context.sendBroadcast(new Intent("ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE"));
        }
        Utils.updateMsgTemplateCount("TP", connectionSource, usedTemplatesByAddress);
    }

    /**
     * Also stores the connection source, which scanInbox later passes to saveTransactions.
     */
    public final void initWithConnectionSource(ConnectionSource conn) {
        this.connectionSource = conn;
        initialize(DaoFactory.getUserTransactionDao(conn), null);
    }

    public final void initWithDao(UserTransactionDao userTransactionDao) {
        initialize(userTransactionDao, null);
    }

    /**
     * Order matters: the DAOs must exist before the location date and templates are read, and
     * templatesByAddress is rebuilt on every call. When templateParam is null or empty, the
     * templates field keeps its earlier value; if that is null, the map starts empty and templates
     * are loaded per address by parseTransaction.
     */
    public final void initialize(UserTransactionDao userTransactionDao, List<MsgTemplate> templateParam) {
        this.transactionDao = userTransactionDao;
        this.connectionSource = userTransactionDao.getConnectionSource();

        templateDao = DaoFactory.getMsgTemplateDao(userTransactionDao.getConnectionSource());
        merchantDao = DaoFactory.getMerchantDao(userTransactionDao.getConnectionSource());
        merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(userTransactionDao.getConnectionSource());
        accountDao = DaoFactory.getUserAccountDao(userTransactionDao.getConnectionSource());
        locationDao = DaoFactory.getUserLocationDao(userTransactionDao.getConnectionSource());
        merchantCategoryDao = DaoFactory.getMerchantCategoryDao(userTransactionDao.getConnectionSource());
        DaoFactory.getCategoryDao(userTransactionDao.getConnectionSource());

        try {
            // A database error leaves oldestLocationDate unset.
            oldestLocationDate = locationDao.getMin("date");
        } catch (SQLException e) {
            Log.e("TP", "error reading locations", e);
        }

        if (templateParam != null && !templateParam.isEmpty()) {
            templates = new ArrayList<MsgTemplate>();
            templates.addAll(templateParam);
        }

        if (filterTemplates) {
            Iterator<MsgTemplate> it = templates.iterator();
            while (it.hasNext()) {
                MsgTemplate t = it.next();
                if (!"credit-transaction".equalsIgnoreCase(t.getMsgType()) &&
                        !"debit-transaction".equalsIgnoreCase(t.getMsgType()) &&
                        !"new-bill".equalsIgnoreCase(t.getMsgType()) &&
                        !"cc-statement".equalsIgnoreCase(t.getMsgType()) &&
                        !"cc-estatement".equalsIgnoreCase(t.getMsgType()) &&
                        !"bill-payment-confirmation".equalsIgnoreCase(t.getMsgType()) &&
                        !"otp".equalsIgnoreCase(t.getMsgType()) &&
                        !"balance-notification".equalsIgnoreCase(t.getMsgType()) &&
                        !"emi-notification".equalsIgnoreCase(t.getMsgType())) {
                    it.remove();
                }
            }
            Log.e("TP", "Msg Templates left: " + templates.size());
        }

        // Address keys are case-insensitive, so "BKSND" and "bksnd" share one list.
        templatesByAddress = new CaseInsensitiveMap<List<MsgTemplate>>();
        if (templates != null) {
            for (MsgTemplate t : templates) {
                List<MsgTemplate> addressTemplates = templatesByAddress.get(t.getAddress());
                if (addressTemplates == null) {
                    addressTemplates = new ArrayList<MsgTemplate>();
                    templatesByAddress.put(t.getAddress(), addressTemplates);
                }
                addressTemplates.add(t);
            }
        }

        for (String address : templatesByAddress.keySet()) {
            List<MsgTemplate> addressTemplates = templatesByAddress.get(address);
            if (addressTemplates != null && addressTemplates.size() > 1) {
                // Sorting with the reversed comparator puts the templates that TemplateComparator
                // ranks highest at the front, so matchTemplate tries them first.
                Collections.sort(addressTemplates, Collections.<MsgTemplate>reverseOrder(new TemplateComparator(this)));
            }
            templatesByAddress.put(address, addressTemplates);
        }

        // bank lookup by name
        banksByName = MasterDataCache.getInstance(context).getBanks();
        if (banksByName == null || banksByName.size() == 0) {
            banksByName = new CaseInsensitiveMap<Bank>();
            MasterDataCache.initialize(context, connectionSource, banksByName, null);
        }

        // The threshold preference is stored as a string. Unparsable or non-positive values fall
        // back to 200000, and values up to 50000 are raised to 50000. For example, "10000" gives
        // 50000 and "75000" gives 75000.
        String amountStr = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_general_transfer_amount", Double.toString(200000.0));
        try {
            largeTransferThreshold = Double.parseDouble(amountStr);
        } catch (Exception e) {
            largeTransferThreshold = 200000;
        }

        if (largeTransferThreshold <= 0) {
            largeTransferThreshold = 200000;
        } else if (largeTransferThreshold <= 50000) {
            largeTransferThreshold = 50000;
        }
    }

    /**
     * Re-parses every unprocessed stored transaction, reporting progress to the listener.
     */
    public final void reprocessAll(ProgressListener listener) {
        reprocessTransactions(null, listener);
    }

    /**
     * Re-parses only the given addresses, without progress reporting.
     */
    public final void reprocessList(List<String> updatedAddresses) {
        reprocessTransactions(updatedAddresses, null);
    }

    /**
     * Returns true when any template matched, including ignore templates. The loop repeats only
     * after a bundled JSON import has added templates for the address; every other path leaves it
     * after one pass. Matched messages may also be flagged as OTP or start the phone-verification
     * service, while unmatched ones still get a date and msgId.
     */
    public final boolean parseTransaction(UserTransaction txn) {
        boolean matched = false;
        String address;

        while (true) {
            address = txn.getAddress();
            if (address == null) {
                return false;
            }

            List<MsgTemplate> usedTemplates = usedTemplatesByAddress.get(address);

            // An empty used list is queried again for every message from that address, because
            // only a non-empty cached list skips the database.
            if (usedTemplates == null || usedTemplates.size() == 0) {
                try {
                    usedTemplates = templateDao.getUsedTemplatesForAddress(address);
                } catch (SQLException e) {
                    Log.e("TP", "error reading templates", e);
                    usedTemplates = new ArrayList<MsgTemplate>();
                }
                usedTemplatesByAddress.put(address, usedTemplates);
            }

            // first check from used templates
            if (usedTemplates != null && usedTemplates.size() > 0) {
                for (MsgTemplate t : usedTemplates) {
                    if (t.getMinAppVersion() > appVersion) {
                        continue;
                    }

                    Pattern p;
                    try {
                        p = compilePattern(t);
                    } catch (Exception e) {
                        continue;
                    }

                    Matcher m = p.matcher(txn.getMsg());

                    // A match from the used list stays where it is; only its usage count changes.
                    if (m.matches()) {
                        applyTemplate(txn, t, m, false);

                        // update stats
                        t.setUsageCount(t.getUsageCount() + 1);
                        t.setDirtied(true);

                        matched = true;
                        break;
                    }
                }
            }
            if (matched) {
                break;
            }

            // Once an address has an entry here, even an empty list, the database is not queried
            // for its unused templates again.
            List<MsgTemplate> unusedTemplates = templatesByAddress.get(address);

            // next check from unused templates
            if (unusedTemplates == null) {
                try {
                    unusedTemplates = templateDao.getUnusedTemplatesForAddress(address);
                } catch (SQLException e) {
                    Log.e("TP", "error reading templates", e);
                    unusedTemplates = new ArrayList<MsgTemplate>();
                }

                // The import runs only when the address has neither used nor unused templates. The
                // file name is built from the trimmed, lowercased address, so " BKSND " gives
                // "mt-bksnd.json". When rows are imported, the map entry has not been set yet, so
                // the next pass queries the database again and finds them. When nothing is
                // imported, the empty list is cached and the import is not tried again for that
                // address.
                if (unusedTemplates.size() == 0 && usedTemplates != null && usedTemplates.size() == 0) {
                    // nothing known for this address yet: import its bundled templates and look again
                    String resFileName = "mt-" + address.trim().toLowerCase() + ".json";
                    if (JsonDataImporter.importJson("TP", templateDao, context, resFileName, MsgTemplate.class) > 0) {
                        continue;
                    }
                }
                templatesByAddress.put(address, unusedTemplates);
            }

            matched = matchTemplate(unusedTemplates, usedTemplates, txn);
            break;
        }

        if (matched) {
            String msgText = txn.getMsg();
            // When filtering is on, matched messages that are not debits or credits and look like
            // OTPs are ignored.
            if (AppConfig.filterEnabled && !txn.isDebitOrCredit() && Utils.isOTPMsg(msgText)) {
                txn.setIgnoreMsg(true);
            } else {
                // Split and loan messages start phone verification for the receiver, using the
                // receiver account id normalized as a phone number; mobile-verification messages
                // pass the captured note as the code. Each case also sets "force_split_sync".
                if ("split-transaction".equalsIgnoreCase(txn.getMsgType())) {
                    String phoneNumber = ContactUtils.normalizePhoneNumber(txn.getReceiverAccountId());
                    String name = txn.getReceiverName();
                    Utils.putBoolean(context, "force_split_sync", true);
                    Intent intent = new Intent(context, PhoneVerificationService.class);
                    intent.putExtra("ACTION_KEY", "ACTION_SET_AND_VERIFY_CODE");
                    intent.putExtra("AUTO_VERIFY_KEY", true);
                    intent.putExtra("PHONE_NUMBER_KEY", phoneNumber);
                    intent.putExtra("NAME_KEY", name);
                    context.startService(intent);
                } else if ("loan-transaction".equalsIgnoreCase(txn.getMsgType())) {
                    String phoneNumber = ContactUtils.normalizePhoneNumber(txn.getReceiverAccountId());
                    String name = txn.getReceiverName();
                    Utils.putBoolean(context, "force_split_sync", true);
                    Intent intent = new Intent(context, PhoneVerificationService.class);
                    intent.putExtra("ACTION_KEY", "ACTION_SET_AND_VERIFY_CODE");
                    intent.putExtra("AUTO_VERIFY_KEY", true);
                    intent.putExtra("PHONE_NUMBER_KEY", phoneNumber);
                    intent.putExtra("NAME_KEY", name);
                    context.startService(intent);
                } else if ("mobile-verification".equalsIgnoreCase(txn.getMsgType())) {
                    String verificationCode = txn.getTxnNote();
                    Utils.putBoolean(context, "force_split_sync", true);
                    Intent intent = new Intent(context, PhoneVerificationService.class);
                    intent.putExtra("ACTION_KEY", "ACTION_VERIFY_CODE");
                    intent.putExtra("VERIFICATION_CODE_KEY", verificationCode);
                    context.startService(intent);
                }
            }
        } else {
            // Unmatched messages are dated by their receive time and get a msgId in the same
            // format, so saveTransactions can still detect duplicates. With filtering on, they are
            // ignored when their lowercased address is in the ignored list or the body looks like
            // an OTP.
            txn.setTxnDate(txn.getDate());

            int hashCode = txn.getMsg().hashCode();
            String msgId = txn.getAddress() + "-" + hashCode + "-" + txn.getTxnDate().getTime();
            txn.setMsgId(msgId);

            if (AppConfig.filterEnabled) {
                if (AppConfig.ignoredAddresses.contains(txn.getAddress().toLowerCase())) {
                    txn.setIgnoreMsg(true);
                } else if (Utils.isOTPMsg(txn.getMsg())) {
                    txn.setIgnoreMsg(true);
                }
            }
        }

        return matched;
    }

    /**
     * Applies one given template in sync mode. Usage counts are not touched, and there is no OTP
     * filtering or service start. Returns false for null input, an invalid pattern or a body the
     * pattern does not fully match.
     */
    public final boolean parseWithTemplate(UserTransaction txn, MsgTemplate t) {
        if (txn == null || t == null) {
            return false;
        }
        Pattern p;
        try {
            p = compilePattern(t);
        } catch (Exception e) {
            return false;
        }

        Matcher m = p.matcher(txn.getMsg());

        if (m.matches()) {
            applyTemplate(txn, t, m, true);
            return true;
        }

        return false;
    }

    /**
     * Re-runs the transaction's recorded template and returns the captured amount without applying
     * the template's negative flag. Returns 0 when the template is missing, fails to compile, does
     * not match or has no amount group.
     */
    public final double getAmountFromTemplate(UserTransaction txn) {
        double amount = 0d;
        String templateId = txn.getMsgTemplateId();
        MsgTemplate t = templateDao.queryForId(templateId);

        if (t == null) {
            return amount;
        }

        Pattern p;
        try {
            p = compilePattern(t);
        } catch (Exception e) {
            return amount;
        }

        Matcher m = p.matcher(txn.getMsg());

        if (m.matches()) {
            String amountStr = null;
            if (t.getPosAmount() > 0) {
                amountStr = m.group(t.getPosAmount());
            }
            if (amountStr != null) {
                amountStr = amountStr.replaceAll(",", "").replaceAll("\\.+$", "");
                amount = parseAmount(amountStr);
                return amount;
            }
        }
        return amount;
    }

    /**
     * Reads the SMS inbox newest first and builds transactions for received messages newer than
     * the stored "lpst" time, then saves them and broadcasts that new messages exist. The returned
     * list is the same object saveTransactions trimmed, so it holds only the created transactions
     * and those whose parse threw. Nothing here updates "lpst".
     */
    public final ArrayList<UserTransaction> scanInbox() {
        ArrayList<UserTransaction> txns = new ArrayList<UserTransaction>();
        Cursor cursor = context.getContentResolver().query(SmsConstants.inboxUri, null, null, null, "date DESC");
        try {
            long lastProcessedTime = Utils.getLong(context, "lpst", 0);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    try {
                        // In the Android SMS provider, type 1 is a received inbox message; every
                        // other type is skipped.
                        if (!(cursor.getInt(cursor.getColumnIndexOrThrow("type")) == 1)) {
                            continue;
                        }
                        String addr;
                        String msg = cursor.getString(cursor.getColumnIndexOrThrow("body"));

                        if (msg == null) {
                            Log.w("TP", "empty msg body, ignored");
                        } else {
                            addr = cursor.getString(cursor.getColumnIndexOrThrow("address"));

                            // Addresses of 10 or more characters are checked. Two specific numbers
                            // carry relayed messages in the form "s:<sender>:<body>", so "s:BKSND:
                            // Rs 500 debited" gives the address "BKSND" and the body "Rs 500
                            // debited", and relayed messages without that prefix are skipped.
                            // Other long addresses must pass isValidSenderAddress, while shorter
                            // sender ids skip that check.
                            if (addr.length() >= 10) {
                                if (addr.endsWith("9000000001") || addr.endsWith("9000000002")) {
                                    String tmpMsg = msg.trim();
                                    if (tmpMsg.regionMatches(true, 0, "s:", 0, 2) && tmpMsg.indexOf(":", 2) >= 0) {
                                        int icol = tmpMsg.indexOf(":", 2);
                                        addr = tmpMsg.substring(2, icol).trim();
                                        msg = tmpMsg.substring(icol + 1).trim();
                                    } else {
                                        // not an SDK msg, ignore it
                                        continue;
                                    }
                                } else {
                                    if (!Utils.isValidSenderAddress(addr)) {
                                        continue;
                                    }
                                }
                            }
                            String normalizedAddr = Utils.getNormalizedAddress(addr);
                            long msgDate = cursor.getLong(cursor.getColumnIndexOrThrow("date"));

                            // Because rows are sorted newest first, the first message older than
                            // the last processed time means every remaining one is older too. A
                            // message with exactly that time is still included.
                            if (lastProcessedTime > msgDate) {
                                Log.w("TP", "encountered a txn that is already processed, stopping");
                                break;
                            }
                            UserTransaction txn = new UserTransaction();
                            txn.setOriginalAddress(addr);
                            txn.setAddress(normalizedAddr);
                            txn.setMsg(msg);
                            txn.setDate(new Date(msgDate));
                            txn.setUserId(user.getId());

                            txns.add(txn);
                        }

                    } finally {
                        // Advancing in finally means the continue statements above still move the
                        // cursor to the next row.
                        cursor.moveToNext();
                    }
                }
            }
            if (txns.size() > 0) {
                saveTransactions(context, connectionSource, txns);
                Intent messageIntent = new Intent("com.branevex.NEW_MESSAGES");
                context.sendBroadcast(messageIntent);
            }
        } catch (Exception e) {
            Log.e("TP", "error processing all SMSs", e);
        } finally {
            cursor.close();
        }
        return txns;
    }

    /**
     * Re-runs the recorded template to recover the transaction date, falling back to the receive
     * date when the captured date is missing or unparsable. Returns null when the template is
     * missing, fails to compile or does not match.
     */
    public final Date getDateFromTemplate(UserTransaction txn) {
        Date dt = null;
        String templateId = txn.getMsgTemplateId();
        MsgTemplate t = templateDao.queryForId(templateId);

        if (t == null) {
            return null;
        }

        Pattern p;
        try {
            p = compilePattern(t);
        } catch (Exception e) {
            return null;
        }

        Matcher m = p.matcher(txn.getMsg());

        if (m.matches()) {
            String dateStr = null;
            if (t.getPosDate() > 0) {
                dateStr = m.group(t.getPosDate());
            }
            if (dateStr != null) {
                dt = DateUtils.parseDate(t, dateStr, t.getDateFormat(), txn.getDate(), 0);
            }

            if (dt == null) {
                dt = txn.getDate();
            }
        }
        return dt;
    }

    /**
     * Returns a copy of every cached account, including those loaded from the database and never
     * changed, so callers write them all.
     */
    public final List<UserAccount> getChangedAccounts() {
        return (accountsById != null) ? new ArrayList<UserAccount>(accountsById.values()) : Collections.<UserAccount>emptyList();
    }
}
