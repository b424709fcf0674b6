/*
 * Defines a user alert record that is stored as a row of the user_alert table through ORMLite and
 * passed between Android components as a Parcel. Gson maps the id to the JSON name alertId. Parcel
 * transfer is split between writeToParcel and the package-private Parcel constructor, which must
 * read the same values in the same order; UserAlertCreator is the bridge that calls that
 * constructor. The linked UserTransaction objects are neither persisted nor parceled, only their
 * integer ids are. Equality and hashing rest on five fields only: userId, type, key, actionByDate
 * and status.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "user_alert")
@BackedUp
public class UserAlert extends BaseObject implements Parcelable, Serializable {

  /**
   * Values meant for the type field; nothing in this class checks that type holds one of them, so
   * any string is accepted and stored.
   */
  public static final String ALERT_TYPE_CASH_TXNS = "cash-txns";
  public static final String ALERT_TYPE_REMINDERS = "reminders";
  public static final String ALERT_TYPE_OFFERS = "offers";
  public static final String ALERT_TYPE_BILLS = "bills";
  public static final String ALERT_TYPE_INFORMATION = "info";
  public static final String ALERT_TYPE_PENDING_TXNS = "pending-txns";
  public static final String ALERT_TYPE_WORDS_OF_BRANEVEX = "wow";
  public static final String ALERT_TYPE_UNKNOWN_TXNS = "unknown-txns";
  /**
   * Status codes kept in the status column; a new alert starts at STATUS_ACTIVE, which matches the
   * column default of 1, and setStatus accepts any int without range checks.
   */
  public static final int STATUS_INACTIVE = 0;
  public static final int STATUS_ACTIVE = 1;
  public static final int STATUS_REMIND_LATER = 2;
  public static final int STATUS_EXPIRED = 3;
  public static final int STATUS_IGNORED = 4;
  public static final int STATUS_OVERDUE = 5;

  /**
   * The database assigns this id on insert because generatedId is set, while
   * allowGeneratedIdInsert lets ORMLite insert an object whose id was already set, keeping that
   * value instead of generating one; a fresh object holds 0.
   */
  @SerializedName("alertId")
  @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
  int id;

  /**
   * Declared not null, so inserting an alert whose userId was never set fails at the database
   * rather than storing an empty owner.
   */
  @DatabaseField(canBeNull = false, columnName = "user_id")
  String userId;

  @DatabaseField(columnName = "type")
  String type;

  @DatabaseField(columnName = "key")
  String key;

  @DatabaseField(columnName = "card_layout_name")
  String cardLayoutName;

  @DatabaseField(columnName = "card_class_name")
  String cardClassName;

  @DatabaseField(columnName = "title")
  String title;

  @DatabaseField(columnName = "subtitle")
  String subTitle;

  @DatabaseField(columnName = "content")
  String content;

  @DatabaseField(columnName = "note")
  String note;

  @DatabaseField(columnName = "merchant_name")
  String merchantName;

  @DatabaseField(columnName = "merchant_account_id")
  String merchantAccountId;

  @DatabaseField(columnName = "merchant_type")
  String merchantType;

  @DatabaseField(columnName = "biller_id")
  String billerId;

  /**
   * Only the integer ids are stored; the matching UserTransaction objects in onTransaction and
   * offTransaction are not loaded from these by this class.
   */
  @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "on_txn_id")
  int onTransactionId = 0;

  @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "off_txn_id")
  int offTransactionId = 0;

  @DatabaseField(columnName = "action_by_date")
  Date actionByDate;

  /**
   * The three amount fields are declared not null with a default of 0, so a row written without
   * them reads back as 0.0.
   */
  @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "amount")
  double amount = 0;

  @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "total_amount")
  double totalAmount = 0;

  @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "min_amount")
  double minAmount = 0;

  @DatabaseField(columnName = "expiry_date")
  Date expiryDate;

  @DatabaseField(columnName = "beg_date")
  Date begDate;

  @DatabaseField(columnName = "end_date")
  Date endDate;

  @DatabaseField(columnName = "actions")
  String actions;

  @DatabaseField(columnName = "action_class_name")
  String actionClassName;

  @DatabaseField(columnName = "detail_activity_name")
  String detailActivityName;

  @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "priority")
  int priority = 0;

  /**
   * Starts at STATUS_ACTIVE (1) so a newly built alert is active without an explicit setStatus
   * call.
   */
  @DatabaseField(canBeNull = false, columnDefinition = "int default 1", columnName = "status")
  int status = STATUS_ACTIVE;

  /**
   * Both timestamps are set to the moment of construction; the Parcel constructor overwrites them,
   * and an incoming 0 turns them into null.
   */
  @DatabaseField(columnName = "date_created")
  Date dateCreated = new Date();

  @DatabaseField(columnName = "date_modified")
  Date dateModified = new Date();

  /**
   * With no columnName given, ORMLite names this column after the field, synced.
   */
  @DatabaseField
  boolean synced = false;

  /**
   * Comma-separated transaction ids built up by addDebitTxnId.
   */
  @DatabaseField(columnName = "debit_txn_list")
  String debitTxnList;

  /**
   * Not annotated, so ORMLite does not store these and writeToParcel does not write them; after a
   * Parcel round trip both are null even when the sender had them set.
   */
  UserTransaction onTransaction = null;
  UserTransaction offTransaction = null;

  /**
   * The static CREATOR field that Android looks up to rebuild a UserAlert from a Parcel.
   */
  public static final Creator<UserAlert> CREATOR = new UserAlertCreator();

  /**
   * ORMLite builds rows through this no-argument constructor before filling the fields.
   */
  public UserAlert() {
  }

  /**
   * Reads values in exactly the order writeToParcel writes them; a field added to one method must
   * go at the same position in the other, or every later value is read into the wrong field.
   */
  UserAlert(Parcel in) {

    id = in.readInt();
    userId = in.readString();
    type = in.readString();
    key = in.readString();

    cardLayoutName = in.readString();
    cardClassName = in.readString();

    title = in.readString();
    subTitle = in.readString();
    content = in.readString();
    note = in.readString();

    onTransactionId = in.readInt();
    offTransactionId = in.readInt();

    // Dates are written as epoch millis, with 0 standing for null
    long dateTime = in.readLong();
    // Any value not above 0 gives null, so a date at the epoch or before 1970 (a negative millis
    // value) comes back as null rather than its original time.
    actionByDate = (dateTime > 0) ? new Date(dateTime) : null;

    amount = in.readDouble();

    dateTime = in.readLong();
    expiryDate = (dateTime > 0) ? new Date(dateTime) : null;

    actions = in.readString();
    actionClassName = in.readString();
    detailActivityName = in.readString();
    priority = in.readInt();
    status = in.readInt();

    dateTime = in.readLong();
    dateCreated = (dateTime > 0) ? new Date(dateTime) : null;

    dateTime = in.readLong();
    dateModified = (dateTime > 0) ? new Date(dateTime) : null;
    // Written as the text of a boolean; parseBoolean yields true only for "true" ignoring case, so
    // any other value reads as false.
    synced = Boolean.parseBoolean(in.readString());

    merchantName = in.readString();
    merchantAccountId = in.readString();
    merchantType = in.readString();
    billerId = in.readString();

    totalAmount = in.readDouble();
    minAmount = in.readDouble();

    dateTime = in.readLong();
    begDate = (dateTime > 0) ? new Date(dateTime) : null;

    dateTime = in.readLong();
    endDate = (dateTime > 0) ? new Date(dateTime) : null;

    debitTxnList = in.readString();
  }

  /**
   * When StringUtils.isEmpty reports the list empty, the id becomes the whole list, e.g. 5 gives
   * "5"; otherwise it is appended after a comma, so adding 7 next gives "5,7". Duplicates are not
   * filtered: adding 5 again gives "5,7,5".
   */
  public void addDebitTxnId(int txnId) {
    if (StringUtils.isEmpty(debitTxnList)) {
      debitTxnList = "" + txnId;
    } else {
      debitTxnList = debitTxnList + "," + txnId;
    }
  }

  @Override
  public int describeContents() {
    // Returns 0 because the Parcel carries no file descriptors.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UserAlert)) return false;

    UserAlert alert = (UserAlert) o;

    if (status != alert.status) return false;
    if (actionByDate != null ? !actionByDate.equals(alert.actionByDate) : alert.actionByDate != null) return false;
    if (key != null ? !key.equals(alert.key) : alert.key != null) return false;
    if (type != null ? !type.equals(alert.type) : alert.type != null) return false;
    if (userId != null ? !userId.equals(alert.userId) : alert.userId != null) return false;

    return true;
  }

  public Date getActionByDate() {
    return actionByDate;
  }

  public String getActionClassName() {
    return actionClassName;
  }

  public String getActions() {
    return actions;
  }

  public double getAmount() {
    return amount;
  }

  public Date getBegDate() {
    return begDate;
  }

  public String getBillerId() {
    return billerId;
  }

  public String getCardClassName() {
    return cardClassName;
  }

  public String getCardLayoutName() {
    return cardLayoutName;
  }

  public String getContent() {
    return content;
  }

  public Date getDateCreated() {
    return dateCreated;
  }

  public Date getDateModified() {
    return dateModified;
  }

  public String getDebitTxnList() {
    return debitTxnList;
  }

  public String getDetailActivityName() {
    return detailActivityName;
  }

  public Date getEndDate() {
    return endDate;
  }

  public Date getExpiryDate() {
    return expiryDate;
  }

  public int getId() {
    return id;
  }

  public String getKey() {
    return key;
  }

  public String getMerchantAccountId() {
    return merchantAccountId;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public String getMerchantType() {
    return merchantType;
  }

  public double getMinAmount() {
    return minAmount;
  }

  public String getNote() {
    return note;
  }

  public UserTransaction getOffTransaction() {
    return offTransaction;
  }

  public int getOffTransactionId() {
    return offTransactionId;
  }

  public UserTransaction getOnTransaction() {
    return onTransaction;
  }

  public int getOnTransactionId() {
    return onTransactionId;
  }

  public int getPriority() {
    return priority;
  }

  public int getStatus() {
    return status;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public String getTitle() {
    return title;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public String getType() {
    return type;
  }

  public String getUserId() {
    return userId;
  }

  @Override
  public int hashCode() {
    int result = userId != null ? userId.hashCode() : 0;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (key != null ? key.hashCode() : 0);
    result = 31 * result + (actionByDate != null ? actionByDate.hashCode() : 0);
    result = 31 * result + status;
    return result;
  }

  public boolean isSynced() {
    return synced;
  }

  public void setActionByDate(Date actionByDate) {
    this.actionByDate = actionByDate;
  }

  public void setActionClassName(String actionClassName) {
    this.actionClassName = actionClassName;
  }

  public void setActions(String actions) {
    this.actions = actions;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setBegDate(Date begDate) {
    this.begDate = begDate;
  }

  public void setBillerId(String billerId) {
    this.billerId = billerId;
  }

  public void setCardClassName(String cardClassName) {
    this.cardClassName = cardClassName;
  }

  public void setCardLayoutName(String cardLayoutName) {
    this.cardLayoutName = cardLayoutName;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setDateCreated(Date dateCreated) {
    this.dateCreated = dateCreated;
  }

  public void setDateModified(Date dateModified) {
    this.dateModified = dateModified;
  }

  public void setDebitTxnList(String debitTxnList) {
    this.debitTxnList = debitTxnList;
  }

  public void setDetailActivityName(String detailActivityName) {
    this.detailActivityName = detailActivityName;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setExpiryDate(Date expiryDate) {
    this.expiryDate = expiryDate;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setMerchantAccountId(String merchantAccountId) {
    this.merchantAccountId = merchantAccountId;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public void setMerchantType(String merchantType) {
    this.merchantType = merchantType;
  }

  public void setMinAmount(double minAmount) {
    this.minAmount = minAmount;
  }

  public void setNote(String note) {
    this.note = note;
  }

  /**
   * Sets only the object; offTransactionId is left as it was, so the two can disagree until both
   * are set.
   */
  public void setOffTransaction(UserTransaction offTransaction) {
    this.offTransaction = offTransaction;
  }

  public void setOffTransactionId(int offTransactionId) {
    this.offTransactionId = offTransactionId;
  }

  /**
   * Likewise leaves onTransactionId untouched.
   */
  public void setOnTransaction(UserTransaction onTransaction) {
    this.onTransaction = onTransaction;
  }

  public void setOnTransactionId(int onTransactionId) {
    this.onTransactionId = onTransactionId;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  /**
   * Changes the result of equals and hashCode.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  public void setSubTitle(String subTitle) {
    this.subTitle = subTitle;
  }

  public void setSynced(boolean synced) {
    this.synced = synced;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public String toString() {
    return "UserAlert{"
        + "id="
        + id
        + ", userId='"
        + userId
        + '\''
        + ", type='"
        + type
        + '\''
        + ", key='"
        + key
        + '\''
        + ", cardLayoutName='"
        + cardLayoutName
        + '\''
        + ", cardClassName='"
        + cardClassName
        + '\''
        + ", title='"
        + title
        + '\''
        + ", subTitle='"
        + subTitle
        + '\''
        + ", content='"
        + content
        + '\''
        + ", note='"
        + note
        + '\''
        + ", merchantName='"
        + merchantName
        + '\''
        + ", merchantAccountId='"
        + merchantAccountId
        + '\''
        + ", merchantType='"
        + merchantType
        + '\''
        + ", billerId='"
        + billerId
        + '\''
        + ", onTransactionId="
        + onTransactionId
        + ", offTransactionId="
        + offTransactionId
        + ", actionByDate="
        + actionByDate
        + ", amount="
        + amount
        + ", totalAmount="
        + totalAmount
        + ", minAmount="
        + minAmount
        + ", expiryDate="
        + expiryDate
        + ", begDate="
        + begDate
        + ", endDate="
        + endDate
        + ", actions='"
        + actions
        + '\''
        + ", actionClassName='"
        + actionClassName
        + '\''
        + ", detailActivityName='"
        + detailActivityName
        + '\''
        + ", priority="
        + priority
        + ", status="
        + status
        + ", dateCreated="
        + dateCreated
        + ", dateModified="
        + dateModified
        + ", synced="
        + synced
        + ", onTransaction="
        + onTransaction
        + ", offTransaction="
        + offTransaction
        + ", debitTxnList="
        + debitTxnList
        + '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(userId);
    dest.writeString(type);
    dest.writeString(key);

    dest.writeString(cardLayoutName);
    dest.writeString(cardClassName);

    dest.writeString(title);
    dest.writeString(subTitle);
    dest.writeString(content);
    dest.writeString(note);

    dest.writeInt(onTransactionId);
    dest.writeInt(offTransactionId);

    // A null date is written as 0, which the reader turns back into null.
    dest.writeLong((actionByDate != null) ? actionByDate.getTime() : 0);

    dest.writeDouble(amount);

    dest.writeLong((expiryDate != null) ? expiryDate.getTime() : 0);

    dest.writeString(actions);
    dest.writeString(actionClassName);
    dest.writeString(detailActivityName);
    dest.writeInt(priority);
    dest.writeInt(status);

    dest.writeLong((dateCreated != null) ? dateCreated.getTime() : 0);

    dest.writeLong((dateModified != null) ? dateModified.getTime() : 0);
    // Sent as "true" or "false" text so the reader can rebuild it with parseBoolean.
    dest.writeString(Boolean.toString(synced));

    dest.writeString(merchantName);
    dest.writeString(merchantAccountId);
    dest.writeString(merchantType);
    dest.writeString(billerId);

    dest.writeDouble(totalAmount);
    dest.writeDouble(minAmount);

    dest.writeLong((begDate != null) ? begDate.getTime() : 0);
    dest.writeLong((endDate != null) ? endDate.getTime() : 0);

    dest.writeString(debitTxnList);
  }
}
