/*
 * Maps one row of the OrmLite table msg_template to a Java object that can also travel through an
 * Android Parcel or Java serialization. Each row holds an address, several classification strings,
 * a pattern string, a large set of integer fields prefixed pos that default to -1, some boolean
 * flags, two date format strings, and four timestamps. writeToParcel and the Parcel constructor
 * must write and read the fields in exactly the same sequence, because the Parcel carries no field
 * names. equals and hashCode both use only address, bankName, msgType, msgSubType, txnType and
 * pattern, so id and every other field play no part in identity.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field marked with DatabaseField becomes a column. The one field without that annotation,
 * dirtied, is never stored. Adding a column means touching several places that must stay in step:
 * the field and its default, the getter and setter, the matching writeToParcel and
 * Parcel-constructor lines at the same position, and toString if it should show up in logs.
 */
@DatabaseTable(tableName = "msg_template")
@BackedUp
public class MsgTemplate extends BaseObject implements Parcelable,Serializable {

    /**
     * With id = true this string is the primary key and is supplied by the caller through setId;
     * nothing in this class generates it. OrmLite uses it to find the row for updates and deletes,
     * and equals and hashCode ignore it.
     */
    @DatabaseField(id = true)
    String id = null;

    /**
     * Three columns carry the index name mt_address_usage_weight_idx: address, usage_count and
     * processing_weight. OrmLite therefore builds one shared index over them. canBeNull = false
     * makes the column NOT NULL, so an insert with a null address fails in the database.
     */
    @DatabaseField(canBeNull = false, columnName = "address", indexName = "mt_address_usage_weight_idx")
    String address = null;

    @DatabaseField(columnName = "bank_name")
    String bankName = null;

    @DatabaseField(columnName = "msg_type")
    String msgType = null;

    @DatabaseField(columnName = "msg_subtype")
    String msgSubType = null;

    @DatabaseField(columnName = "txn_type")
    String txnType = null;

    @DatabaseField(columnName = "merchant_name")
    String merchantName = null;

    @DatabaseField(columnName = "account_type")
    String accountType = null;

    @DatabaseField(columnName = "payment_type")
    String paymentType = null;

    @DatabaseField(columnName = "pattern")
    String pattern = null;

    /**
     * columnDefinition replaces the SQL type OrmLite would generate for this column, so the
     * default written here applies to rows inserted without a value. The Java initializer gives
     * the same false, so a new object and a row inserted with defaults agree.
     */
    @DatabaseField(canBeNull = false, columnName = "splittable", columnDefinition = "boolean not null default false")
    boolean splittable = false;

    @DatabaseField(columnName = "split_pattern")
    String splitPattern = null;

    @DatabaseField(canBeNull = false, columnName = "deprecated", columnDefinition = "boolean not null default false")
    boolean deprecated = false;

    /**
     * This field has no Java initializer, so it starts at the int default of 0. It has no
     * columnDefinition either, so the column keeps OrmLite's generated type. It is the second of
     * the three columns named in the shared index.
     */
    @DatabaseField(columnName = "usage_count", indexName = "mt_address_usage_weight_idx")
    int usageCount;

    /**
     * The column default of 0 matches the Java initializer. This column also belongs to
     * mt_address_usage_weight_idx.
     */
    @DatabaseField(columnName = "processing_weight", canBeNull = false, columnDefinition = "int default 0", indexName = "mt_address_usage_weight_idx")
    int processingWeight = 0;

    @DatabaseField(columnName = "popularity_weight", canBeNull = false, columnDefinition = "int not null default 0")
    int popularityWeight = 0;

    /**
     * Each pos field from here on follows one convention: -1 as the Java initializer and -1 as the
     * column default. A fresh object and a row inserted with defaults therefore hold the same
     * value. Keep both defaults when adding a new pos field.
     */
    @DatabaseField(columnName = "pos_amount", canBeNull = false, columnDefinition = "int default -1")
    int posAmount = -1;

    @DatabaseField(columnName = "amount_negative", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean amountNegative = false;

    @DatabaseField(columnName = "pos_bank_name", canBeNull = false, columnDefinition = "int default -1")
    int posBankName = -1;

    @DatabaseField(columnName = "pos_account_type", canBeNull = false, columnDefinition = "int default -1")
    int posAccountType = -1;

    @DatabaseField(columnName = "pos_account_id", canBeNull = false, columnDefinition = "int default -1")
    int posAccountId = -1;

    /**
     * Unlike most pos columns, this definition and the one for pos_split_balance spell out not
     * null inside columnDefinition itself. The default is still -1.
     */
    @DatabaseField(columnName = "pos_split_account_id", canBeNull = false, columnDefinition = "int not null default -1")
    int posSplitAccountId = -1;

    @DatabaseField(columnName = "pos_sender_name", canBeNull = false, columnDefinition = "int default -1")
    int posSenderName = -1;

    @DatabaseField(columnName = "pos_sender_bank_name", canBeNull = false, columnDefinition = "int default -1")
    int posSenderBankName = -1;

    @DatabaseField(columnName = "pos_sender_account_type", canBeNull = false, columnDefinition = "int default -1")
    int posSenderAccountType = -1;

    @DatabaseField(columnName = "pos_sender_account_id", canBeNull = false, columnDefinition = "int default -1")
    int posSenderAccountId = -1;

    @DatabaseField(columnName = "pos_receiver_name", canBeNull = false, columnDefinition = "int default -1")
    int posReceiverName = -1;

    @DatabaseField(columnName = "pos_receiver_bank_name", canBeNull = false, columnDefinition = "int default -1")
    int posReceiverBankName = -1;

    @DatabaseField(columnName = "pos_receiver_account_type", canBeNull = false, columnDefinition = "int default -1")
    int posReceiverAccountType = -1;

    @DatabaseField(columnName = "pos_receiver_account_id", canBeNull = false, columnDefinition = "int default -1")
    int posReceiverAccountId = -1;

    @DatabaseField(columnName = "pos_merchant", canBeNull = false, columnDefinition = "int default -1")
    int posMerchant = -1;

    @DatabaseField(columnName = "pos_merchant_account_id", canBeNull = false, columnDefinition = "int default -1")
    int posMerchantAccountId = -1;

    @DatabaseField(columnName = "pos_type", canBeNull = false, columnDefinition = "int default -1")
    int posType = -1;

    @DatabaseField(columnName = "pos_txn_type", canBeNull = false, columnDefinition = "int default -1")
    int posTxnType = -1;

    @DatabaseField(columnName = "pos_date", canBeNull = false, columnDefinition = "int default -1")
    int posDate = -1;

    @DatabaseField(columnName = "pos_balance", canBeNull = false, columnDefinition = "int default -1")
    int posBalance = -1;

    @DatabaseField(columnName = "pos_split_balance", canBeNull = false, columnDefinition = "int not null default -1")
    int posSplitBalance = -1;

    @DatabaseField(columnName = "balance_negative", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean balanceNegative = false;

    @DatabaseField(columnName = "pos_outstanding", canBeNull = false, columnDefinition = "int default -1")
    int posOutstanding = -1;

    @DatabaseField(columnName = "pos_available_limit", canBeNull = false, columnDefinition = "int default -1")
    int posAvailableLimit = -1;

    @DatabaseField(columnName = "pos_credit_limit", canBeNull = false, columnDefinition = "int default -1")
    int posCreditLimit = -1;

    @DatabaseField(columnName = "pos_city", canBeNull = false, columnDefinition = "int default -1")
    int posCity = -1;

    @DatabaseField(columnName = "pos_location", canBeNull = false, columnDefinition = "int default -1")
    int posLocation = -1;

    @DatabaseField(columnName = "pos_bill_id", canBeNull = false, columnDefinition = "int default -1")
    int posBillId = -1;

    @DatabaseField(columnName = "pos_bill_date", canBeNull = false, columnDefinition = "int default -1")
    int posBillDate = -1;

    @DatabaseField(columnName = "pos_bill_period", canBeNull = false, columnDefinition = "int default -1")
    int posBillPeriod = -1;

    @DatabaseField(columnName = "pos_due_date", canBeNull = false, columnDefinition = "int default -1")
    int posDueDate = -1;

    @DatabaseField(columnName = "pos_min_amount_due", canBeNull = false, columnDefinition = "int default -1")
    int posMinAmountDue = -1;

    @DatabaseField(columnName = "pos_tot_amount_due", canBeNull = false, columnDefinition = "int default -1")
    int posTotAmountDue = -1;

    @DatabaseField(columnName = "pos_amount_paid", canBeNull = false, columnDefinition = "int default -1")
    int posAmountPaid = -1;

    @DatabaseField(columnName = "pos_payment_type", canBeNull = false, columnDefinition = "int default -1")
    int posPaymentType = -1;

    @DatabaseField(columnName = "pos_order_id", canBeNull = false, columnDefinition = "int default -1")
    int posOrderId = -1;

    @DatabaseField(columnName = "pos_ship_date", canBeNull = false, columnDefinition = "int default -1")
    int posShipDate = -1;

    @DatabaseField(columnName = "pos_delivery_date", canBeNull = false, columnDefinition = "int default -1")
    int posDeliveryDate = -1;

    @DatabaseField(columnName = "pos_offer_type", canBeNull = false, columnDefinition = "int default -1")
    int posOfferType = -1;

    @DatabaseField(columnName = "pos_offer_amount", canBeNull = false, columnDefinition = "int default -1")
    int posOfferAmount = -1;

    @DatabaseField(columnName = "pos_min_purchase_amount", canBeNull = false, columnDefinition = "int default -1")
    int posMinPurchaseAmount = -1;

    @DatabaseField(columnName = "pos_other_offer_constraints", canBeNull = false, columnDefinition = "int default -1")
    int posOtherOfferConstraints = -1;

    @DatabaseField(columnName = "pos_expiry_date", canBeNull = false, columnDefinition = "int default -1")
    int posExpiryDate = -1;

    @DatabaseField(columnName = "pos_notification_type", canBeNull = false, columnDefinition = "int default -1")
    int posNotificationType = -1;

    @DatabaseField(columnName = "pos_txn_note", canBeNull = false, columnDefinition = "int default -1")
    int posTxnNote = -1;

    /**
     * Both date format strings start as the empty string rather than null. writeString and
     * readString carry null and empty as different values, so whichever a caller stores survives a
     * Parcel round trip unchanged.
     */
    @DatabaseField(columnName = "date_format")
    String dateFormat = "";

    @DatabaseField(columnName = "alt_date_format")
    String alternateDateFormat = "";

    /**
     * The Date is taken when the object is constructed. OrmLite overwrites it when the object is
     * filled from a row. Parcelling turns a null value into 0, and the reader turns any value of 0
     * or less back into null.
     */
    @DatabaseField(columnName ="date_created")
    Date dateCreated = new Date();

    /**
     * Like dateCreated, this starts at construction time. None of the setters in this class
     * refresh it, so it changes only through setDateModified or a load from the database.
     */
    @DatabaseField(columnName ="date_modified")
    Date dateModified = new Date();

    @DatabaseField(columnName = "ignore_msg", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean ignoreMsg = false;

    @DatabaseField(columnName = "min_app_version", canBeNull = false, columnDefinition = "int not null default 0")
    int minAppVersion = 0;      //minimum application version for which this MsgTemplate works

    /**
     * Both reprocess dates start as null, unlike dateCreated and dateModified. They also go
     * through the Parcel as a long, with null written as 0.
     */
    @DatabaseField(columnName ="date_reprocess_set")
    Date dateReprocessSet = null;

    @DatabaseField(columnName ="date_last_reprocessed")
    Date dateLastReprocessed = null;

    /**
     * This flag has no DatabaseField, so it is never written to the table. writeToParcel skips it
     * too, so an object rebuilt from a Parcel always starts with false. It is not transient, so
     * Java serialization of this class does carry it.
     */
    boolean dirtied = false;

    /**
     * OrmLite needs a no-argument constructor so it can create an instance before filling in the
     * fields from a row. Every field keeps its declared default until a load or a setter changes
     * it.
     */
    public MsgTemplate() {
    }

    /**
     * Returns the primary key, or null if setId has not been called and no row has been loaded.
     */
    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getBankName() {
        return bankName;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgSubType() { return msgSubType; }

    public String getTxnType() {
        return txnType;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPattern() {
        return pattern;
    }

    public int getPosAmount() { return posAmount; }

    public int getPosBankName() { return posBankName; }

    public String getAccountType() {
        return accountType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    /**
     * Only changes the in-memory flag. The column is updated only when this object is later
     * written through an OrmLite DAO.
     */
    public void setDeprecated(boolean dep) {
        deprecated = dep;
    }

    public int getProcessingWeight() { return processingWeight; }

    /**
     * The value is stored as given, with no range check, so negative weights are accepted.
     * processing_weight is part of the shared index, so the stored value affects index-ordered
     * lookups on that column.
     */
    public void setProcessingWeight(int processingWeight) { this.processingWeight = processingWeight; }

    /**
     * Same as setProcessingWeight: the value is stored as given, with no range check.
     */
    public void setPopularityWeight(int weight) { this.popularityWeight = weight;}

    public int getPopularityWeight() { return popularityWeight; }

    public int getPosAccountType() { return posAccountType; }

    public int getPosAccountId() { return posAccountId; }

    public int getPosSplitAccountId() {
        return posSplitAccountId;
    }

    public int getPosSenderName() { return posSenderName; }

    public int getPosSenderBankName() { return posSenderBankName; }

    public int getPosSenderAccountType() { return posSenderAccountType; }

    public int getPosSenderAccountId() { return posSenderAccountId; }

    public int getPosReceiverName() { return posReceiverName; }

    public int getPosReceiverBankName() { return posReceiverBankName; }

    public int getPosReceiverAccountType() { return posReceiverAccountType; }

    public int getPosReceiverAccountId() { return posReceiverAccountId; }

    public int getPosMerchant() { return posMerchant; }

    public int getPosMerchantAccountId() { return posMerchantAccountId; }

    public int getPosType() {
        return posType;
    }

    public int getPosTxnType() {
        return posTxnType;
    }

    public int getPosDate() {
        return posDate;
    }

    public int getPosBalance() {
        return posBalance;
    }

    public int getPosSplitBalance() {
        return posSplitBalance;
    }

    /**
     * Sets only the flag. splitPattern is separate, so a template can be marked splittable while
     * its split pattern is still null, and the other way round.
     */
    public void setSplittable(boolean splittable) { this.splittable = splittable; }

    public boolean isSplittable() { return splittable; }

    public void setSplitPattern(String splitPattern) { this.splitPattern = splitPattern; }

    public String getSplitPattern() { return this.splitPattern; }

    public int getPosOutstanding() {
        return posOutstanding;
    }

    public int getPosAvailableLimit() {
        return posAvailableLimit;
    }

    public int getPosCreditLimit() {
        return posCreditLimit;
    }

    public int getPosCity() {
        return posCity;
    }

    public int getPosLocation() {
        return posLocation;
    }

    public int getPosBillId() {
        return posBillId;
    }

    public int getPosBillDate() {
        return posBillDate;
    }

    public int getPosBillPeriod() {
        return posBillPeriod;
    }

    public int getPosDueDate() {
        return posDueDate;
    }

    public int getPosMinAmountDue() {
        return posMinAmountDue;
    }

    public int getPosTotAmountDue() {
        return posTotAmountDue;
    }

    public int getPosAmountPaid() {
        return posAmountPaid;
    }

    public int getPosPaymentType() {
        return posPaymentType;
    }

    public int getPosOrderId() {
        return posOrderId;
    }

    public int getPosShipDate() {
        return posShipDate;
    }

    public int getPosDeliveryDate() {
        return posDeliveryDate;
    }

    public int getPosOfferType() {
        return posOfferType;
    }

    public int getPosOfferAmount() {
        return posOfferAmount;
    }

    public int getPosMinPurchaseAmount() {
        return posMinPurchaseAmount;
    }

    public int getPosOtherOfferConstraints() {
        return posOtherOfferConstraints;
    }

    public int getPosExpiryDate() {
        return posExpiryDate;
    }

    public int getPosNotificationType() {
        return posNotificationType;
    }

    public int getPosTxnNote() {
        return posTxnNote;
    }

    public boolean isAmountNegative() {
        return amountNegative;
    }

    public boolean isBalanceNegative() {
        return balanceNegative;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getAlternateDateFormat() {
        return alternateDateFormat;
    }

    /**
     * Returns the stored Date object itself, not a copy. Changing it through this reference
     * changes the template's value.
     */
    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public boolean isIgnoreMsg() {
        return ignoreMsg;
    }

    public int getMinAppVersion() { return minAppVersion; }

    public int getUsageCount() {
        return usageCount;
    }

    public Date getDateReprocessSet() {
        return dateReprocessSet;
    }

    public Date getDateLastReprocessed() {
        return dateLastReprocessed;
    }

    /**
     * Reports the in-memory flag only. It has no column behind it, so it resets to false when a
     * template is loaded from the table or unparcelled.
     */
    public boolean isDirtied() {
        return dirtied;
    }

    /**
     * Changing the id changes which row a later OrmLite update or delete targets. equals and
     * hashCode are unaffected because they ignore id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Accepts null here, but the address column is NOT NULL, so a null address fails only when the
     * row is written. Changing the address changes hashCode, so do not change it while the object
     * sits in a HashSet or is a HashMap key.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgSubType(String msgSubType) { this.msgSubType = msgSubType; }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * pattern is one of the six fields behind equals and hashCode. Changing it while the object is
     * inside a hash-based collection leaves the object in the wrong bucket.
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * A plain assignment with no increment logic, so any counting has to be done by whoever calls
     * this.
     */
    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public void setPosAmount(int posAmount) { this.posAmount = posAmount; }

    public void setPosBankName(int posBankName) { this.posBankName = posBankName; }

    public void setPosAccountType(int posAccountType) { this.posAccountType = posAccountType; }

    public void setPosAccountId(int posAccountId) { this.posAccountId = posAccountId; }

    public void setPosSplitAccountId(int posSplitAccountId) {
        this.posSplitAccountId = posSplitAccountId;
    }

    public void setPosSenderName(int posSenderName) { this.posSenderName = posSenderName; }

    public void setPosSenderBankName(int posSenderBankName) { this.posSenderBankName = posSenderBankName; }

    public void setPosSenderAccountType(int posSenderAccountType) { this.posSenderAccountType = posSenderAccountType; }

    public void setPosSenderAccountId(int posSenderAccountId) { this.posSenderAccountId = posSenderAccountId; }

    public void setPosReceiverName(int posReceiverName) { this.posReceiverName = posReceiverName; }

    public void setPosReceiverBankName(int posReceiverBankName) { this.posReceiverBankName = posReceiverBankName; }

    public void setPosReceiverAccountType(int posReceiverAccountType) { this.posReceiverAccountType = posReceiverAccountType; }

    public void setPosReceiverAccountId(int posReceiverAccountId) { this.posReceiverAccountId = posReceiverAccountId; }

    public void setPosMerchant(int posMerchant) { this.posMerchant = posMerchant; }

    public void setPosMerchantAccountId(int posMerchantAccountId) { this.posMerchantAccountId = posMerchantAccountId; }

    public void setPosType(int posType) { this.posType = posType; }

    public void setPosTxnType(int posTxnType) { this.posTxnType = posTxnType; }

    public void setPosDate(int posDate) { this.posDate = posDate; }

    public void setPosBalance(int posBalance) { this.posBalance = posBalance; }

    public void setPosSplitBalance(int posSplitBalance) { this.posSplitBalance = posSplitBalance; }

    public void setPosOutstanding(int posOutstanding) { this.posOutstanding = posOutstanding; }

    public void setPosAvailableLimit(int posAvailableLimit) { this.posAvailableLimit = posAvailableLimit; }

    public void setPosCreditLimit(int posCreditLimit) { this.posCreditLimit = posCreditLimit; }

    public void setPosCity(int posCity) { this.posCity = posCity; }

    public void setPosLocation(int posLocation) { this.posLocation = posLocation; }

    public void setPosBillId(int posBillId) { this.posBillId = posBillId; }

    public void setPosBillDate(int posBillDate) { this.posBillDate = posBillDate; }

    public void setPosBillPeriod(int posBillPeriod) { this.posBillPeriod = posBillPeriod; }

    public void setPosDueDate(int posDueDate) { this.posDueDate = posDueDate; }

    public void setPosMinAmountDue(int posMinAmountDue) { this.posMinAmountDue = posMinAmountDue; }

    public void setPosTotAmountDue(int posTotAmountDue) { this.posTotAmountDue = posTotAmountDue; }

    public void setPosAmountPaid(int posAmountPaid) { this.posAmountPaid = posAmountPaid; }

    public void setPosPaymentType(int posPaymentType) { this.posPaymentType = posPaymentType; }

    public void setPosOrderId(int posOrderId) { this.posOrderId = posOrderId; }

    public void setPosShipDate(int posShipDate) { this.posShipDate = posShipDate; }

    public void setPosDeliveryDate(int posDeliveryDate) { this.posDeliveryDate = posDeliveryDate; }

    public void setPosOfferType(int posOfferType) { this.posOfferType = posOfferType; }

    public void setPosOfferAmount(int posOfferAmount) { this.posOfferAmount = posOfferAmount; }

    public void setPosMinPurchaseAmount(int posMinPurchaseAmount) { this.posMinPurchaseAmount = posMinPurchaseAmount; }

    public void setPosOtherOfferConstraints(int posOtherOfferConstraints) { this.posOtherOfferConstraints = posOtherOfferConstraints; }

    public void setPosExpiryDate(int posExpiryDate) { this.posExpiryDate = posExpiryDate; }

    public void setPosNotificationType(int posNotificationType) { this.posNotificationType = posNotificationType; }

    public void setPosTxnNote(int posTxnNote) { this.posTxnNote = posTxnNote; }

    public void setAmountNegative(boolean amountNegative) {
        this.amountNegative = amountNegative;
    }

    public void setBalanceNegative(boolean balanceNegative) {
        this.balanceNegative = balanceNegative;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setAlternateDateFormat(String alternateDateFormat) {
        this.alternateDateFormat = alternateDateFormat;
    }

    /**
     * Null is accepted. After a Parcel round trip, a null date arrives as null again because it is
     * written as 0.
     */
    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setIgnoreMsg(boolean ignoreMsg) {
        this.ignoreMsg = ignoreMsg;
    }

    public void setMinAppVersion(int minAppVersion) { this.minAppVersion = minAppVersion; }

    public void setDateReprocessSet(Date dateReprocessSet) {
        this.dateReprocessSet = dateReprocessSet;
    }

    public void setDateLastReprocessed(Date dateLastReprocessed) {
        this.dateLastReprocessed = dateLastReprocessed;
    }

    /**
     * The flag lives only in memory: it is neither stored nor parcelled.
     */
    public void setDirtied(boolean dirtied) {
        this.dirtied = dirtied;
    }

    /**
     * Android requires a public static CREATOR on each Parcelable class. createFromParcel hands
     * all the work to the package-private Parcel constructor below.
     */
    public static final Parcelable.Creator<MsgTemplate> CREATOR = new Parcelable.Creator<MsgTemplate>() {
        public MsgTemplate createFromParcel(Parcel in) {
            return new MsgTemplate(in);
        }

        public MsgTemplate[] newArray(int size) {
            return new MsgTemplate[size];
        }
        };

    /**
     * The order of these writes is the Parcel format, and the Parcel constructor reads in the same
     * order. paymentType is written before accountType, the reverse of their declaration order,
     * and the reader matches that. Moving, adding or removing any line here without the same
     * change in the constructor shifts every later value into the wrong field.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.address);
        parcel.writeString(this.bankName);
        parcel.writeString(this.msgType);
        parcel.writeString(this.msgSubType);
        parcel.writeString(this.txnType);
        parcel.writeString(this.merchantName);
        parcel.writeString(this.paymentType);
        parcel.writeString(this.accountType);
        parcel.writeString(this.pattern);

        // Booleans travel as the strings "true" or "false". Boolean.parseBoolean on the reading
        // side gives true only for a case-insensitive "true", and false for anything else,
        // including null.
        parcel.writeString(Boolean.toString(this.splittable));
        parcel.writeString(this.splitPattern);

        parcel.writeString(Boolean.toString(this.deprecated));
        parcel.writeInt(this.processingWeight);
        parcel.writeInt(this.popularityWeight);
        parcel.writeInt(this.posAmount);
        parcel.writeString(Boolean.toString(this.amountNegative));
        parcel.writeInt(this.posBankName);
        parcel.writeInt(this.posAccountType);
        parcel.writeInt(this.posAccountId);
        parcel.writeInt(this.posSplitAccountId);
        parcel.writeInt(this.posSenderName);
        parcel.writeInt(this.posSenderBankName);
        parcel.writeInt(this.posSenderAccountType);
        parcel.writeInt(this.posSenderAccountId);
        parcel.writeInt(this.posReceiverName);
        parcel.writeInt(this.posReceiverBankName);
        parcel.writeInt(this.posReceiverAccountType);
        parcel.writeInt(this.posReceiverAccountId);
        parcel.writeInt(this.posMerchant);
        parcel.writeInt(this.posMerchantAccountId);
        parcel.writeInt(this.posType);
        parcel.writeInt(this.posTxnType);
        parcel.writeInt(this.posDate);
        parcel.writeInt(this.posBalance);
        parcel.writeInt(this.posSplitBalance);
        parcel.writeString(Boolean.toString(this.balanceNegative));
        parcel.writeInt(this.posOutstanding);
        parcel.writeInt(this.posAvailableLimit);
        parcel.writeInt(this.posCreditLimit);
        parcel.writeInt(this.posCity);
        parcel.writeInt(this.posLocation);
        parcel.writeInt(this.posBillId);
        parcel.writeInt(this.posBillDate);
        parcel.writeInt(this.posBillPeriod);
        parcel.writeInt(this.posDueDate);
        parcel.writeInt(this.posMinAmountDue);
        parcel.writeInt(this.posTotAmountDue);
        parcel.writeInt(this.posAmountPaid);
        parcel.writeInt(this.posPaymentType);
        parcel.writeInt(this.posOrderId);
        parcel.writeInt(this.posShipDate);
        parcel.writeInt(this.posDeliveryDate);
        parcel.writeInt(this.posOfferType);
        parcel.writeInt(this.posOfferAmount);
        parcel.writeInt(this.posMinPurchaseAmount);
        parcel.writeInt(this.posOtherOfferConstraints);
        parcel.writeInt(this.posExpiryDate);
        parcel.writeInt(this.posNotificationType);
        parcel.writeInt(this.posTxnNote);
        parcel.writeString(this.dateFormat);
        parcel.writeString(this.alternateDateFormat);
        // A null date is written as 0. Example: a template whose dateCreated is null writes 0L
        // here, and the reader, seeing a value that is not greater than 0, sets dateCreated back
        // to null.
        parcel.writeLong(this.dateCreated != null ? this.dateCreated.getTime() : 0);
        parcel.writeLong(this.dateModified != null ? this.dateModified.getTime() : 0);
        parcel.writeString(Boolean.toString(this.ignoreMsg));
        parcel.writeInt(this.minAppVersion);
        parcel.writeLong(this.dateReprocessSet != null ? this.dateReprocessSet.getTime() : 0);
        parcel.writeLong(this.dateLastReprocessed != null ? this.dateLastReprocessed.getTime() : 0);

        // usageCount is written last, after all four timestamps, and the constructor reads it last
        // as well.
        parcel.writeInt(this.usageCount);
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Each read here must line up with the write at the same position in writeToParcel. Three
     * values of different types sit between pattern and the long timestamps, so a single missing
     * or extra read throws off every field after it.
     */
    MsgTemplate(Parcel in) {
        this.id = in.readString();
        this.address = in.readString();
        this.bankName = in.readString();
        this.msgType = in.readString();
        this.msgSubType = in.readString();
        this.txnType = in.readString();
        this.merchantName = in.readString();
        this.paymentType = in.readString();
        this.accountType = in.readString();
        this.pattern = in.readString();

        // parseBoolean turns the string written by Boolean.toString back into the flag. A missing
        // or garbled string gives false rather than an exception.
        this.splittable = Boolean.parseBoolean(in.readString());
        this.splitPattern = in.readString();

        this.deprecated = Boolean.parseBoolean(in.readString());
        this.processingWeight = in.readInt();
        this.popularityWeight = in.readInt();
        this.posAmount = in.readInt();
        this.amountNegative = Boolean.parseBoolean(in.readString());
        this.posBankName = in.readInt();
        this.posAccountType = in.readInt();
        this.posAccountId = in.readInt();
        this.posSplitAccountId = in.readInt();
        this.posSenderName = in.readInt();
        this.posSenderBankName = in.readInt();
        this.posSenderAccountType = in.readInt();
        this.posSenderAccountId = in.readInt();
        this.posReceiverName = in.readInt();
        this.posReceiverBankName = in.readInt();
        this.posReceiverAccountType = in.readInt();
        this.posReceiverAccountId = in.readInt();
        this.posMerchant = in.readInt();
        this.posMerchantAccountId = in.readInt();
        this.posType = in.readInt();
        this.posTxnType = in.readInt();
        this.posDate = in.readInt();
        this.posBalance = in.readInt();
        this.posSplitBalance = in.readInt();
        this.balanceNegative = Boolean.parseBoolean(in.readString());
        this.posOutstanding = in.readInt();
        this.posAvailableLimit = in.readInt();
        this.posCreditLimit = in.readInt();
        this.posCity = in.readInt();
        this.posLocation = in.readInt();
        this.posBillId = in.readInt();
        this.posBillDate = in.readInt();
        this.posBillPeriod = in.readInt();
        this.posDueDate = in.readInt();
        this.posMinAmountDue = in.readInt();
        this.posTotAmountDue = in.readInt();
        this.posAmountPaid = in.readInt();
        this.posPaymentType = in.readInt();
        this.posOrderId = in.readInt();
        this.posShipDate = in.readInt();
        this.posDeliveryDate = in.readInt();
        this.posOfferType = in.readInt();
        this.posOfferAmount = in.readInt();
        this.posMinPurchaseAmount = in.readInt();
        this.posOtherOfferConstraints = in.readInt();
        this.posExpiryDate = in.readInt();
        this.posNotificationType = in.readInt();
        this.posTxnNote = in.readInt();
        this.dateFormat = in.readString();
        this.alternateDateFormat = in.readString();
        // The same local is reused for all four timestamps. A value of 0 or less becomes null.
        // Example: a Date set to the epoch has getTime() of 0, so it comes back as null, not as a
        // Date.
        long dateTime = in.readLong();
        this.dateCreated = dateTime > 0? new Date(dateTime) : null;
        dateTime = in.readLong();
        this.dateModified = dateTime > 0? new Date(dateTime) : null;
        this.ignoreMsg = Boolean.parseBoolean(in.readString());
        this.minAppVersion = in.readInt();
        dateTime = in.readLong();
        this.dateReprocessSet = dateTime > 0? new Date(dateTime) : null;
        dateTime = in.readLong();
        this.dateLastReprocessed = dateTime > 0? new Date(dateTime) : null;
        // Read last to match the final writeInt in writeToParcel.
        this.usageCount = in.readInt();
    };

    /**
     * Combines the six identity fields with the usual multiply-by-31 scheme, counting a null field
     * as 0. Example: if only address is set, to "A" (hash 65), the result after the five further
     * steps is 65 × 31⁵ = 1860894815. It uses the same fields as equals, so equal templates always
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = (null != address) ? address.hashCode() : 0;
        result = 31 * result + ((null != bankName) ? bankName.hashCode() : 0);
        result = 31 * result + ((null != msgType) ? msgType.hashCode() : 0);
        result = 31 * result + ((null != msgSubType) ? msgSubType.hashCode() : 0);
        result = 31 * result + ((null != txnType) ? txnType.hashCode() : 0);
        result = 31 * result + ((null != pattern) ? pattern.hashCode() : 0);
        return result;
    }

    /**
     * Two templates are equal when address, bankName, pattern, txnType, msgType and msgSubType all
     * match, with null equal only to null. id, the weights, the pos fields and the dates are
     * ignored. Two rows with different ids but the same six strings therefore count as one entry
     * in a HashSet. The instanceof check lets subclass instances compare equal to this class as
     * well.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MsgTemplate)) return false;

        MsgTemplate that = (MsgTemplate) other;

        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (bankName != null ? !bankName.equals(that.bankName) : that.bankName != null) return false;
        if (pattern != null ? !pattern.equals(that.pattern) : that.pattern != null) return false;
        if (txnType != null ? !txnType.equals(that.txnType) : that.txnType != null) return false;
        if (msgType != null ? !msgType.equals(that.msgType) : that.msgType != null) return false;
        if (msgSubType != null ? !msgSubType.equals(that.msgSubType) : that.msgSubType != null) return false;

        return true;
    }


    /**
     * Produces a one-line dump for logging. It leaves out splittable, splitPattern, deprecated,
     * popularityWeight, amountNegative, balanceNegative, usageCount, both reprocess dates and
     * dirtied, so those values need their getters to inspect.
     */
    @Override
    public String toString() {
        return "MsgTemplate{" +
                "id='" + id + '\'' +
                ", address='" + address + '\'' +
                ", bankName='" + bankName + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msgSubType='" + msgSubType + '\'' +
                ", txnType='" + txnType + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", accountType='" + accountType + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", pattern='" + pattern + '\'' +
                ", processingWeight=" + processingWeight +
                ", posAmount=" + posAmount +
                ", posBankName=" + posBankName +
                ", posAccountType=" + posAccountType +
                ", posAccountId=" + posAccountId +
                ", posSplitAccountId=" + posSplitAccountId +
                ", posSenderName=" + posSenderName +
                ", posSenderBankName=" + posSenderBankName +
                ", posSenderAccountType=" + posSenderAccountType +
                ", posSenderAccountId=" + posSenderAccountId +
                ", posReceiverName=" + posReceiverName +
                ", posReceiverBankName=" + posReceiverBankName +
                ", posReceiverAccountType=" + posReceiverAccountType +
                ", posReceiverAccountId=" + posReceiverAccountId +
                ", posMerchant=" + posMerchant +
                ", posMerchantAccountId=" + posMerchantAccountId +
                ", posType=" + posType +
                ", posTxnType=" + posTxnType +
                ", posDate=" + posDate +
                ", posBalance=" + posBalance +
                ", posSplitBalance=" + posSplitBalance +
                ", posOutstanding=" + posOutstanding +
                ", posAvailableLimit=" + posAvailableLimit +
                ", posCreditLimit=" + posCreditLimit +
                ", posCity=" + posCity +
                ", posLocation=" + posLocation +
                ", posBillId=" + posBillId +
                ", posBillDate=" + posBillDate +
                ", posBillPeriod=" + posBillPeriod +
                ", posDueDate=" + posDueDate +
                ", posMinAmountDue=" + posMinAmountDue +
                ", posTotAmountDue=" + posTotAmountDue +
                ", posAmountPaid=" + posAmountPaid +
                ", posPaymentType=" + posPaymentType +
                ", posOrderId=" + posOrderId +
                ", posShipDate=" + posShipDate +
                ", posDeliveryDate=" + posDeliveryDate +
                ", posOfferType=" + posOfferType +
                ", posOfferAmount=" + posOfferAmount +
                ", posMinPurchaseAmount=" + posMinPurchaseAmount +
                ", posOtherOfferConstraints=" + posOtherOfferConstraints +
                ", posExpiryDate=" + posExpiryDate +
                ", posNotificationType=" + posNotificationType +
                ", posTxnNote=" + posTxnNote +
                ", dateFormat='" + dateFormat + '\'' +
                ", alternateDateFormat='" + alternateDateFormat + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", ignoreMsg=" + ignoreMsg + 
                ", minAppVersion=" + minAppVersion +
                '}';
    }

}
