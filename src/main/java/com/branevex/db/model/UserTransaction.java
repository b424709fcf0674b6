/*
 * Holds one transaction or message record and moves it between three forms: a row in the
 * user_transaction table through the ORMLite annotations, a JSON object through Gson (the id
 * travels under the key transactionId), and an Android Parcel through writeToParcel and the parcel
 * constructor. The string constants are the values used in msgType, msgSubType, paymentType and
 * txnType, plus a set of lowercase mode labels. Most methods are plain accessors. The logic sits
 * in copy, equals, hashCode and the account label builder. The parcel writer and the parcel reader
 * walk the same field list in the same order, so a field added to one must go in at the same
 * position in the other.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

@DatabaseTable(tableName = "user_transaction") @BackedUp public class UserTransaction extends BaseObject
  implements Parcelable, Serializable
{
  /**
   * Android locates this field by its exact name CREATOR when it unmarshals the class.
   * createFromParcel hands the whole read to the parcel constructor, which must consume values in
   * the order writeToParcel produced them.
   */
  public static final Parcelable.Creator<UserTransaction> CREATOR = new Parcelable.Creator<UserTransaction>()
  {
    @Override
    public final UserTransaction createFromParcel(Parcel parcel)
    {
      return new UserTransaction(parcel);
    }

    @Override
    public final UserTransaction[] newArray(int size)
    {
      // Parcel calls this when it reads typed arrays. Every slot starts as null until Parcel fills
      // it.
      return new UserTransaction[size];
    }
  };
  public static final String DUPLICATE_PREFIX = "duplicate-";
  /**
   * Subtype values for msgSubType, grouped by the msgType named in each constant. The values are
   * distinct only within a group: the marketing and service groups both use "notification", so a
   * subtype has to be read together with msgType to know which one it is.
   */
  public static final String MSG_SUBTYPE_BILL_BILLER_REJECT = "biller-reject";
  public static final String MSG_SUBTYPE_BILL_CC_ESTATEMENT = "cc-estatement";
  public static final String MSG_SUBTYPE_BILL_CC_STATEMENT = "cc-statement";
  public static final String MSG_SUBTYPE_BILL_NEW = "new-bill";
  public static final String MSG_SUBTYPE_BILL_PAST_DUE = "bill-past-due";
  public static final String MSG_SUBTYPE_BILL_PAYMENT_CONFIRMATION = "bill-payment-confirmation";
  public static final String MSG_SUBTYPE_BILL_PAYMENT_INITIATION = "bill-payment-initiation";
  public static final String MSG_SUBTYPE_BILL_PAYMENT_REJECTION = "bill-payment-rejection";
  public static final String MSG_SUBTYPE_BILL_REMINDER = "bill-reminder";
  public static final String MSG_SUBTYPE_BILL_USAGE_ALERT = "usage-alert";
  /**
   * The loan subtypes pair with the debit-side ones below: loan-taken goes with
   * loan-taken-returned, and loan-given goes with loan-given-returned.
   */
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_CASH_FORWARD = "credit-cash-forward";
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_CASH_INCOME = "cash-income";
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_CASH_TRANSFER_IN = "cash-transfer-in";
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_INCOME = "income";
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_TRANSFER_IN = "transfer-in";
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_TRANSFER_IN_LOAN_RETURNED = "loan-given-returned";
  public static final String MSG_SUBTYPE_CREDIT_TRANSACTION_TRANSFER_IN_LOAN_TAKEN = "loan-taken";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_CASH_EXPENSE = "cash-expense";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_CASH_FORWARD = "debit-cash-forward";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_EXPENSE = "expense";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_EXPENSE_PENDING = "expense-pending";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_REIMBURSIBLE = "reimbursement";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_TRANSFER_OUT = "transfer-out";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_TRANSFER_OUT_LOAN_GIVEN = "loan-given";
  public static final String MSG_SUBTYPE_DEBIT_TRANSACTION_TRANSFER_OUT_LOAN_RETURNED = "loan-taken-returned";
  public static final String MSG_SUBTYPE_MARKETING_NOTIFICATION_NOTIFICATION = "notification";
  /**
   * The order subtype refund-reversal has the same spelling as TXN_MODE_REFUND_REVERSAL, so a bare
   * string alone cannot tell which kind of value it is.
   */
  public static final String MSG_SUBTYPE_ORDER_COD_NOTIFICATION = "cod-notification";
  public static final String MSG_SUBTYPE_ORDER_NEW_ORDER = "new-order";
  public static final String MSG_SUBTYPE_ORDER_ORDER_DELIVERED = "order-delivered";
  public static final String MSG_SUBTYPE_ORDER_ORDER_EXCHANGE = "order-exchange";
  public static final String MSG_SUBTYPE_ORDER_ORDER_RETURN = "order-return";
  public static final String MSG_SUBTYPE_ORDER_ORDER_STATUS = "order-status";
  public static final String MSG_SUBTYPE_ORDER_pre_order_delivery = "pre-order-delivery";
  public static final String MSG_SUBTYPE_ORDER_refund_reversal = "refund-reversal";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_ADD_BILLER = "add-biller";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_BALANCE_NOTIFICATION = "balance-notification";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_BENEFICIARY_CHANGE = "beneficiary-change";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_CC_DECLINE = "cc-decline";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_EMI_NOTIFICATION = "emi-notification";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_FD_BOOKED = "fd-booked";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_FD_RENEWAL = "fd-renewal";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_NEFT_CONFIRMATION = "neft-confirmation";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_NEFT_REJECT = "neft-reject";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_NOTIFICATION = "notification";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_OTP = "otp";
  public static final String MSG_SUBTYPE_SERVICE_NOTIFICATION_REFUND_NOTIFICATION = "refund-notification";
  /**
   * Values for msgType. isDebitOrCredit compares against literals equal to the debit-transaction
   * and credit-transaction values here, ignoring case.
   */
  public static final String MSG_TYPE_BILL = "bill";
  public static final String MSG_TYPE_CREDIT_TRANSACTION = "credit-transaction";
  public static final String MSG_TYPE_DEBIT_TRANSACTION = "debit-transaction";
  public static final String MSG_TYPE_LOAN_TRANSACTION = "loan-transaction";
  public static final String MSG_TYPE_MARKETING_NOTIFICATION = "marketing-notification";
  public static final String MSG_TYPE_MOBILE_VERIFICATION = "mobile-verification";
  public static final String MSG_TYPE_ORDER = "order";
  public static final String MSG_TYPE_SERVICE_NOTIFICATION = "service-notification";
  public static final String MSG_TYPE_SPLIT_TRANSACTION = "split-transaction";
  /**
   * Payment type values. "cash" and "user" have the same spelling as the account types that
   * getAccountName(Map) tests. paymentType itself is passed to Utils.getDisplayStr to build the
   * suffix shown for bank accounts.
   */
  public static final String PAYMENT_TYPE_CASH = "cash";
  public static final String PAYMENT_TYPE_CHEQUE = "cheque";
  public static final String PAYMENT_TYPE_CREDIT_CARD = "credit-card";
  public static final String PAYMENT_TYPE_DEBIT_CARD = "debit-card";
  public static final String PAYMENT_TYPE_NETBANKING = "netbanking";
  public static final String PAYMENT_TYPE_ONLINE_IMPS = "imps";
  public static final String PAYMENT_TYPE_ONLINE_TRANSFER = "online-transfer";
  public static final String PAYMENT_TYPE_UNKNOWN = "unknown";
  public static final String PAYMENT_TYPE_USER = "user";
  /**
   * Lowercase hyphenated mode labels, in the same style as the subtype values.
   */
  public static final String TXN_MODE_AUTOMATIC = "automatic";
  public static final String TXN_MODE_BILLPAY = "billpay";
  public static final String TXN_MODE_CASH_FORWARD = "cash-forward";
  public static final String TXN_MODE_CASH_INCOME = "cash-income";
  public static final String TXN_MODE_CASH_SPEND = "cash-spend";
  public static final String TXN_MODE_CASH_WITHDRAWAL = "cash-withdrawal";
  public static final String TXN_MODE_CASH_WITHDRAWAL_REVERSAL = "cash-withdrawal-reversal";
  public static final String TXN_MODE_CC_BILL_PAYMENT = "cc-bill-payment";
  public static final String TXN_MODE_EMI_INSTALLMENT = "emi-installment";
  public static final String TXN_MODE_FD = "fd";
  public static final String TXN_MODE_INSURANCE = "insurance";
  public static final String TXN_MODE_INTEREST = "interest";
  public static final String TXN_MODE_INVESTMENTS_MFS = "investments-mfs";
  public static final String TXN_MODE_LOAN_PRINCIPAL = "loan-principal";
  public static final String TXN_MODE_OTHERS = "others";
  public static final String TXN_MODE_PREPAID_LOAD = "prepaid-load";
  public static final String TXN_MODE_PREPAID_RELOAD = "prepaid-reload";
  public static final String TXN_MODE_RD = "rd";
  public static final String TXN_MODE_REFUND_REVERSAL = "refund-reversal";
  public static final String TXN_MODE_REGULAR = "regular";
  public static final String TXN_MODE_SALARY = "salary";
  public static final String TXN_MODE_SPLIT = "split";
  /**
   * Unlike the other groups, these are display phrases with spaces and capital letters, not
   * hyphenated keys. An exact comparison against them must match case and spacing.
   */
  public static final String TXN_TYPE_CASH_DEPOSIT = "Cash Deposit";
  public static final String TXN_TYPE_CASH_WDL = "Cash Withdrawal";
  public static final String TXN_TYPE_CASH_WDL_REFUND = "Cash Withdrawal Reversal";
  public static final String TXN_TYPE_CC_BILL_PAYMENT = "Credit Card bill payment";
  public static final String TXN_TYPE_CREDIT_CARD_PAYMENT = "Credit Card Payment";
  public static final String TXN_TYPE_INCOME = "Income";
  public static final String TXN_TYPE_LOAN_IN = "Loan taken";
  public static final String TXN_TYPE_LOAN_IN_PAYMENT = "Loan payment/Dues received";
  public static final String TXN_TYPE_LOAN_OUT = "Loan given";
  public static final String TXN_TYPE_LOAN_OUT_PAYMENT = "Loan/Dues paid";
  public static final String TXN_TYPE_REFUND = "Refund";
  public static final String TXN_TYPE_SPEND = "Spend";
  public static final String TXN_TYPE_TRANSFER_IN = "Transfer from another account";
  public static final String TXN_TYPE_TRANSFER_OUT = "Transfer to another account";

  /**
   * Indexed on its own. It is the key getAccountName(Map) uses to look up the linked account, and
   * the source of the five-character suffix from getDisplayAccountId.
   */
  @DatabaseField(columnName="account_id", index=true)
  private String accountId;

  @DatabaseField(columnName="account_name")
  private String accountName;

  @DatabaseField(columnName="account_type")
  private String accountType;

  /**
   * Shares the index name ut_address_idx with msgTemplateId, so ORMLite builds one composite index
   * from both columns. equals and hashCode both read this field.
   */
  @DatabaseField(indexName="ut_address_idx")
  private String address;

  /**
   * canBeNull=false with a SQL default of 0. The Java initializer matches, so a fresh object and a
   * row written without this column both read 0.
   */
  @DatabaseField(canBeNull=false, columnDefinition="double default 0")
  private double amount = 0.0D;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="amount_paid")
  double amountPaid;

  @DatabaseField(columnName="attach_bill_path")
  String attachedBillPath;

  /**
   * Stored as a boolean with a not-null false default. copy reads it through
   * isAutoLinkedUserAccount instead of reading the field directly.
   */
  @DatabaseField(canBeNull=false, columnDefinition="boolean not null default false", columnName="auto_linked_user_account")
  boolean autoLinkedUserAccount;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="available_limit")
  double availableLimit;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0")
  private double balance = 0.0D;

  @DatabaseField(columnName="bank_name")
  String bankName;

  @DatabaseField(columnName="bill_date")
  private Date billDate;

  @DatabaseField(columnName="bill_id")
  private String billId;

  /**
   * SQLite applies the -1 default only to rows that get no value for this column. A new Java
   * object starts at 0, and ORMLite writes that 0 on create.
   */
  @DatabaseField(canBeNull=false, columnDefinition="int not null default -1", columnName="bill_payment_id")
  private int billPaymentId;
  String billPeriod;

  @DatabaseField(columnName="category_id")
  private String categoryId;

  @DatabaseField
  private String city;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="credit_limit")
  double creditLimit;

  /**
   * Separate from txnDate. Both cross the parcel as epoch milliseconds, with 0 standing for null.
   */
  @DatabaseField
  private Date date;

  @DatabaseField(columnName="date_created")
  Date dateCreated;

  /**
   * Has its own index, ut_date_modified_idx. Apart from the constructors and copy, nothing here
   * refreshes it, so a change to the record keeps the old value unless setDateModified is called.
   */
  @DatabaseField(columnName="date_modified", indexName="ut_date_modified_idx")
  Date dateModified;

  @DatabaseField(columnName="delivery_date")
  Date deliveryDate;

  @DatabaseField(columnName="due_date")
  private Date dueDate;

  @DatabaseField(columnName="expiry_date")
  Date expiryDate;

  /**
   * On create the database generates the value. allowGeneratedIdInsert lets a caller insert with
   * an id already set instead of having one generated. Gson reads and writes this field under the
   * JSON key transactionId. A new object holds 0 until it is saved.
   */
  @SerializedName("transactionId")
  @DatabaseField(allowGeneratedIdInsert=true, generatedId=true)
  private int id;
  /**
   * Neither persisted nor parceled, only carried by copy. It reads false after a database load or
   * a parcel round trip.
   */
  boolean ignoreMsg;

  /**
   * Floats with a SQL default of 0 and a matching initializer. They travel through the parcel with
   * writeFloat/readFloat, not as doubles.
   */
  @DatabaseField(canBeNull=false, columnDefinition="float default 0")
  private float latitude = 0.0F;

  @DatabaseField
  private String location;

  @DatabaseField(canBeNull=false, columnDefinition="float default 0")
  private float longitude = 0.0F;

  /**
   * The stored deletion flag, persisted with a not-null false default and carried by both copy and
   * the parcel.
   */
  @DatabaseField(canBeNull=false, columnDefinition="boolean not null default false", columnName="marked_as_delete")
  boolean markedAsDelete;
  /**
   * A separate in-memory flag from markedAsDelete. It is not stored, not parceled and not copied,
   * so it survives only on this one object.
   */
  boolean markedForDelete;

  @DatabaseField(columnName="merchant_account_id")
  String merchantAccountId;

  @DatabaseField(columnName="merchant_id", index=true)
  private String merchantId;

  @DatabaseField(columnName="merchant_identifier_id")
  private String merchantIdentifierId;

  @DatabaseField(columnName="merchant_location_id")
  private String merchantLocationId;

  /**
   * Starts as "unknown" on a new object. The parcel reader replaces it with whatever was written,
   * null included.
   */
  @DatabaseField(columnName="merchant_name")
  private String merchantName = "unknown";

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="min_amount_due")
  double minAmountDue;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="min_purchase_amount")
  double minPurchaseAmount;

  @DatabaseField
  private String msg;

  /**
   * A unique index with NOCASE collation, so two ids that differ only in letter case clash on
   * insert. The initializer "" matches the column default, so at most one row can hold an empty
   * msgId. equals compares this field case-sensitively, unlike the index.
   */
  @DatabaseField(canBeNull=false, columnDefinition="text collate nocase  not null default ''", columnName="msgId", index=true, unique=true)
  private String msgId = "";

  /**
   * One of the four columns sharing the index name ut_msg_type_idx, together with msg_type,
   * txn_date and txn_type, which ORMLite combines into one index.
   */
  @DatabaseField(columnName="msg_subtype", indexName="ut_msg_type_idx")
  private String msgSubType;

  /**
   * Second column of the composite index ut_address_idx, next to address.
   */
  @DatabaseField(columnName="msg_template_id", indexName="ut_address_idx")
  private String msgTemplateId;

  @DatabaseField(columnName="msg_type", indexName="ut_msg_type_idx")
  private String msgType;

  @DatabaseField(columnName="notification_type")
  String notificationType;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="offer_amount")
  double offerAmount;

  @DatabaseField(columnName="offer_type")
  String offerType;

  @DatabaseField(columnName="order_id")
  String orderId;

  @DatabaseField(columnName="original_address")
  String originalAddress;

  @DatabaseField(columnName="other_offer_constraints")
  String otherOfferConstraints;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0")
  private double outstanding = 0.0D;

  @DatabaseField(canBeNull=false, columnDefinition="boolean not null default false", columnName="payable")
  boolean payable;

  @DatabaseField(columnName="payment_type")
  String paymentType;

  @DatabaseField
  private String place;

  @DatabaseField(columnName="processed_at")
  private String processedAt;

  /**
   * Has a not-null false column definition but no canBeNull flag. The no-arg constructor also sets
   * it to false.
   */
  @DatabaseField(columnDefinition="boolean not null default false")
  boolean realtime;

  @DatabaseField(columnName="receiver_account_id")
  String receiverAccountId;

  @DatabaseField(columnName="receiver_account_type")
  String receiverAccountType;

  @DatabaseField(columnName="receiver_bank_name")
  String receiverBankName;

  @DatabaseField(columnName="receiver_name")
  String receiverName;

  @DatabaseField(canBeNull=false, columnDefinition="boolean not null default false", columnName="reimbursable")
  boolean reimbursable;

  @DatabaseField(canBeNull=false, columnDefinition="boolean not null default false", columnName="reimbursed")
  boolean reimbursed;

  @DatabaseField(columnName="sender_account_id")
  String senderAccountId;

  @DatabaseField(columnName="sender_account_type")
  String senderAccountType;

  @DatabaseField(columnName="sender_bank_name")
  String senderBankName;

  /**
   * The database column is named sander_name, so any raw query against this field has to use that
   * spelling.
   */
  @DatabaseField(columnName="sander_name")
  String senderName;

  @DatabaseField(columnName="ship_date")
  Date shipDate;

  @DatabaseField(columnName="split_transaction_data_id")
  String splitTransactionDataId;

  @DatabaseField(columnName="subcategory_id")
  private String subCategoryId;

  /**
   * A plain column with no SQL default. The constructor sets it to false. copy leaves it alone, so
   * a target keeps its own sync state after copying.
   */
  @DatabaseField
  boolean synced;

  /**
   * The column default and the no-arg constructor both give "personal". The varchar(32) definition
   * sets the column's declared size.
   */
  @DatabaseField(canBeNull=false, columnDefinition="varchar(32) not null default personal", columnName="system_label")
  String systemLabel;

  @DatabaseField(canBeNull=false, columnDefinition="double default 0", columnName="tot_amount_due")
  double totAmountDue;

  /**
   * Part of the composite index ut_msg_type_idx, together with msg_subtype, msg_type and txn_type.
   */
  @DatabaseField(columnName="txn_date", indexName="ut_msg_type_idx")
  private Date txnDate;

  @DatabaseField(columnName="txn_note")
  String txnNote;

  @DatabaseField(columnName="txn_type", indexName="ut_msg_type_idx")
  private String txnType;

  @DatabaseField(canBeNull=false, columnDefinition="boolean not null default false", columnName="user_created")
  boolean userCreated;

  @DatabaseField(columnName="user_id")
  private String userId;

  /**
   * Not null with an empty-string default. The no-arg constructor also sets it to "".
   */
  @DatabaseField(canBeNull=false, columnDefinition="varchar(32) not null default ''", columnName="user_label")
  String userLabel;

  /**
   * Starts as "unknown", like merchantName, until it is set or read from a row or a parcel.
   */
  @DatabaseField(columnName="vendor")
  private String vendor = "unknown";

  /**
   * ORMLite needs a no-arg constructor to build an object before it fills in columns. Values read
   * from a row replace these defaults. The parcel constructor does not chain to this one, so none
   * of these assignments run on that path.
   */
  public UserTransaction()
  {
    // dateCreated and dateModified come from two separate new Date() calls, so they can differ by
    // a millisecond.
    this.dateCreated = new Date();
    this.dateModified = new Date();
    this.synced = false;
    this.realtime = false;
    this.userCreated = false;
    this.markedForDelete = false;
    this.systemLabel = "personal";
    this.userLabel = "";
    this.reimbursable = false;
    this.reimbursed = false;
    this.payable = false;
    this.markedAsDelete = false;
  }

  // Dates travel as epoch millis; a non-positive value stands for null.
  UserTransaction(Parcel parcel)
  {
    // Each read must mirror writeToParcel step by step. A Parcel has no field names, so a skipped
    // or reordered read shifts every later value into the wrong field, or the wrong type read
    // fails outright.
    this.id = parcel.readInt();
    this.msgId = parcel.readString();
    // A written 5000 becomes new Date(5000). The 0 written for a null date comes back as null, and
    // so does any value at or below 0.
    long dateTime = parcel.readLong();
    this.date = dateTime > 0L ? new Date(dateTime) : null;
    this.address = parcel.readString();
    this.msg = parcel.readString();
    this.msgType = parcel.readString();
    this.msgSubType = parcel.readString();
    this.txnType = parcel.readString();
    this.categoryId = parcel.readString();
    this.subCategoryId = parcel.readString();
    this.merchantName = parcel.readString();
    this.vendor = parcel.readString();
    long txnDateTime = parcel.readLong();
    this.txnDate = txnDateTime > 0L ? new Date(txnDateTime) : null;
    this.place = parcel.readString();
    // readDouble here matches writeDouble at the same position. amount, balance and the other
    // doubles are never written as strings.
    this.amount = parcel.readDouble();
    this.bankName = parcel.readString();
    this.accountId = parcel.readString();
    this.accountType = parcel.readString();
    this.accountName = parcel.readString();
    this.senderName = parcel.readString();
    this.senderBankName = parcel.readString();
    this.senderAccountType = parcel.readString();
    this.senderAccountId = parcel.readString();
    this.receiverName = parcel.readString();
    this.receiverBankName = parcel.readString();
    this.receiverAccountType = parcel.readString();
    this.receiverAccountId = parcel.readString();
    this.balance = parcel.readDouble();
    this.outstanding = parcel.readDouble();
    this.merchantId = parcel.readString();
    this.merchantIdentifierId = parcel.readString();
    this.merchantLocationId = parcel.readString();
    this.merchantAccountId = parcel.readString();
    this.availableLimit = parcel.readDouble();
    this.creditLimit = parcel.readDouble();
    this.billId = parcel.readString();
    long billDateTime = parcel.readLong();
    this.billDate = billDateTime > 0L ? new Date(billDateTime) : null;
    this.billPeriod = parcel.readString();
    long dueDateTime = parcel.readLong();
    this.dueDate = dueDateTime > 0L ? new Date(dueDateTime) : null;
    this.minAmountDue = parcel.readDouble();
    this.totAmountDue = parcel.readDouble();
    this.city = parcel.readString();
    this.location = parcel.readString();
    this.latitude = parcel.readFloat();
    this.longitude = parcel.readFloat();
    this.amountPaid = parcel.readDouble();
    this.paymentType = parcel.readString();
    this.orderId = parcel.readString();
    long shipDateTime = parcel.readLong();
    this.shipDate = shipDateTime > 0L ? new Date(shipDateTime) : null;
    long deliveryDateTime = parcel.readLong();
    this.deliveryDate = deliveryDateTime > 0L ? new Date(deliveryDateTime) : null;
    this.offerType = parcel.readString();
    this.offerAmount = parcel.readDouble();
    this.minPurchaseAmount = parcel.readDouble();
    this.otherOfferConstraints = parcel.readString();
    long expiryDateTime = parcel.readLong();
    this.expiryDate = expiryDateTime > 0L ? new Date(expiryDateTime) : null;
    this.notificationType = parcel.readString();
    this.txnNote = parcel.readString();
    this.msgTemplateId = parcel.readString();
    this.processedAt = parcel.readString();
    // Because this constructor does not call the no-arg one, a parcelled object whose timestamps
    // were null stays null here instead of getting the current time.
    long dateCreatedTime = parcel.readLong();
    this.dateCreated = dateCreatedTime > 0L ? new Date(dateCreatedTime) : null;
    long dateModifiedTime = parcel.readLong();
    this.dateModified = dateModifiedTime > 0L ? new Date(dateModifiedTime) : null;
    this.userId = parcel.readString();
    // Booleans arrive as the strings "true" or "false". Boolean.parseBoolean gives false for null
    // or any other text, so a missing value reads as false.
    this.synced = Boolean.parseBoolean(parcel.readString());
    this.realtime = Boolean.parseBoolean(parcel.readString());
    this.originalAddress = parcel.readString();
    // The only int besides id in the stream, read with readInt to match writeInt.
    this.billPaymentId = parcel.readInt();
    this.userCreated = Boolean.parseBoolean(parcel.readString());
    this.systemLabel = parcel.readString();
    this.userLabel = parcel.readString();
    this.reimbursable = Boolean.parseBoolean(parcel.readString());
    this.reimbursed = Boolean.parseBoolean(parcel.readString());
    this.payable = Boolean.parseBoolean(parcel.readString());
    this.attachedBillPath = parcel.readString();
    this.splitTransactionDataId = parcel.readString();
    this.autoLinkedUserAccount = Boolean.parseBoolean(parcel.readString());
    // The stream ends here. ignoreMsg and markedForDelete are not in it, so they keep the Java
    // default false.
    this.markedAsDelete = Boolean.parseBoolean(parcel.readString());
  }

  /**
   * Overwrites this object's content with the other's, field by field. id, msgId, synced,
   * markedForDelete and splitTransactionDataId are not touched, so the target keeps its own
   * identity and row. References such as Date objects are shared rather than cloned, so a later
   * setTime on one changes both. A null argument throws NullPointerException at the first read.
   */
  public void copy(UserTransaction transaction)
  {
    this.date = transaction.date;
    this.address = transaction.address;
    this.msg = transaction.msg;
    this.msgType = transaction.msgType;
    this.msgSubType = transaction.msgSubType;
    this.txnType = transaction.txnType;
    this.categoryId = transaction.categoryId;
    this.subCategoryId = transaction.subCategoryId;
    this.merchantName = transaction.merchantName;
    this.vendor = transaction.vendor;
    this.txnDate = transaction.txnDate;
    this.place = transaction.place;
    this.amount = transaction.amount;
    this.bankName = transaction.bankName;
    this.accountId = transaction.accountId;
    this.accountType = transaction.accountType;
    this.accountName = transaction.accountName;
    this.senderName = transaction.senderName;
    this.senderBankName = transaction.senderBankName;
    this.senderAccountType = transaction.senderAccountType;
    this.senderAccountId = transaction.senderAccountId;
    this.receiverName = transaction.receiverName;
    this.receiverBankName = transaction.receiverBankName;
    this.receiverAccountType = transaction.receiverAccountType;
    this.receiverAccountId = transaction.receiverAccountId;
    this.balance = transaction.balance;
    this.outstanding = transaction.outstanding;
    this.merchantId = transaction.merchantId;
    this.merchantIdentifierId = transaction.merchantIdentifierId;
    this.merchantLocationId = transaction.merchantLocationId;
    this.merchantAccountId = transaction.merchantAccountId;
    this.availableLimit = transaction.availableLimit;
    this.creditLimit = transaction.creditLimit;
    this.billId = transaction.billId;
    this.billDate = transaction.billDate;
    this.billPeriod = transaction.billPeriod;
    this.dueDate = transaction.dueDate;
    this.minAmountDue = transaction.minAmountDue;
    this.totAmountDue = transaction.totAmountDue;
    this.city = transaction.city;
    this.location = transaction.location;
    this.latitude = transaction.latitude;
    this.longitude = transaction.longitude;
    this.amountPaid = transaction.amountPaid;
    this.paymentType = transaction.paymentType;
    this.orderId = transaction.orderId;
    this.shipDate = transaction.shipDate;
    this.deliveryDate = transaction.deliveryDate;
    this.offerType = transaction.offerType;
    this.offerAmount = transaction.offerAmount;
    this.minPurchaseAmount = transaction.minPurchaseAmount;
    this.otherOfferConstraints = transaction.otherOfferConstraints;
    this.expiryDate = transaction.expiryDate;
    this.notificationType = transaction.notificationType;
    this.txnNote = transaction.txnNote;
    this.msgTemplateId = transaction.msgTemplateId;
    this.processedAt = transaction.processedAt;
    this.dateCreated = transaction.dateCreated;
    this.dateModified = transaction.dateModified;
    this.userId = transaction.userId;
    this.realtime = transaction.realtime;
    this.originalAddress = transaction.originalAddress;
    // ignoreMsg is carried here even though it is neither stored nor parceled.
    this.ignoreMsg = transaction.ignoreMsg;
    this.billPaymentId = transaction.billPaymentId;
    this.userCreated = transaction.userCreated;
    this.systemLabel = transaction.systemLabel;
    this.userLabel = transaction.userLabel;
    this.reimbursable = transaction.reimbursable;
    this.reimbursed = transaction.reimbursed;
    this.payable = transaction.payable;
    this.attachedBillPath = transaction.attachedBillPath;
    this.autoLinkedUserAccount = transaction.isAutoLinkedUserAccount();
    this.markedAsDelete = transaction.isMarkedAsDelete();
  }

  /**
   * Returning 0 tells Android that the parcel holds no file descriptors.
   */
  public int describeContents()
  {
    return 0;
  }

  /**
   * The same reference gives true at once. Otherwise two transactions match when id, address, msg
   * and msgId all match, with two nulls counting as equal. Other fields, such as amount, are
   * ignored. Two unsaved objects, both with id 0 and the same address, msg and msgId, are
   * therefore equal.
   */
  @Override
  public boolean equals(Object other)
  {
    if (this != other)
    {
      if (!(other instanceof UserTransaction))
        return false;
      UserTransaction transaction = (UserTransaction)other;
      if (this.id != transaction.id)
        return false;
      // Null-safe comparison: a null on this side matches only a null on the other side, and a
      // non-null value uses String.equals, so case matters.
      if (this.address != null ? !this.address.equals(transaction.address) : transaction.address != null)
        return false;
      if (this.msg != null ? !this.msg.equals(transaction.msg) : transaction.msg != null)
        return false;
      if (this.msgId != null ? !this.msgId.equals(transaction.msgId) : transaction.msgId != null)
        return false;
    }
    return true;
  }

  public String getAccountId()
  {
    return this.accountId;
  }

  public String getAccountName()
  {
    return this.accountName;
  }

  // Builds a display label from the linked account; falls back to the raw account id.
  public String getAccountName(Map<String, UserAccount> accounts)
  {
    // When accountId is null, the lookup is skipped and the method returns null.
    String accountId = getAccountId();
    if (accountId != null)
    {
      UserAccount account = null;
      // A null map, or an id with no entry in it, falls through to return the raw accountId.
      if (accounts != null)
        account = accounts.get(accountId);
      if (account != null)
      {
        // Account types are compared ignoring case. A cash account gets the display string for
        // "cash", and a user account gets "Paid by " followed by the first name. Neither gets the
        // account-number suffix.
        if ("cash".equalsIgnoreCase(account.getType()))
          return Utils.getDisplayStr("cash", "Cash");
        if ("user".equalsIgnoreCase(account.getType()))
          return "Paid by " + account.getFirstName();
        StringBuilder builder = new StringBuilder();
        // A non-empty nickname takes the place of both the bank name and the type label.
        if (StringUtils.isNotEmpty(account.getNickname()))
        {
          builder.append(account.getNickname());
        }
        else
        {
          String bankName = account.getBankName();
          builder.append(bankName);
          // The type label is added unless the account's type is bank and its bank name already
          // contains "bank". For example, type bank with bank name "Foo Bank" skips it, while type
          // bank with bank name "Foo", or any other type, adds it.
          if (!"bank".equalsIgnoreCase(account.getType()) || !bankName.toLowerCase().contains("bank"))
          {
            String typeLabel = Utils.getDisplayStr(account.getType(), "");
            if (StringUtils.isNotEmpty(typeLabel))
            {
              String label = typeLabel;
              // With bankPrefixEnabled on, the label gets "Bank " in front only when neither the
              // bank name nor the label mentions bank, checked in lower case. For example, bank
              // name "Foo" and label L give "Foo Bank L".
              if (AppConfig.bankPrefixEnabled && !bankName.toLowerCase().contains("bank") && !typeLabel.toLowerCase().contains("bank"))
                label = "Bank " + typeLabel;
              builder.append(" ").append(label);
            }
          }
        }
        // Appends the last five characters of this transaction's accountId, not a number taken
        // from the account. With nickname "Salary" and accountId 1234567890, the result so far is
        // "Salary 67890".
        builder.append(" ").append(getDisplayAccountId());
        // Bank accounts also get " - " plus the display string for paymentType when that string is
        // non-empty. Type bank, bank name "Foo Bank" and id 1234567890 give "Foo Bank 67890 - "
        // followed by the payment label.
        if ("bank".equalsIgnoreCase(account.getType()))
        {
          String paymentLabel = Utils.getDisplayStr(getPaymentType(), "");
          if ((paymentLabel != null) && (paymentLabel.length() > 0))
            builder.append(" - ").append(paymentLabel);
        }
        return builder.toString();
      }
    }
    return accountId;
  }

  public String getAccountType()
  {
    return this.accountType;
  }

  public String getAddress()
  {
    return this.address;
  }

  public double getAmount()
  {
    return this.amount;
  }

  public double getAmountPaid()
  {
    return this.amountPaid;
  }

  public String getAttachedBillPath()
  {
    return this.attachedBillPath;
  }

  public double getAvailableLimit()
  {
    return this.availableLimit;
  }

  public double getBalance()
  {
    return this.balance;
  }

  public String getBankName()
  {
    return this.bankName;
  }

  public Date getBillDate()
  {
    return this.billDate;
  }

  public String getBillId()
  {
    return this.billId;
  }

  public int getBillPaymentId()
  {
    return this.billPaymentId;
  }

  public String getBillPeriod()
  {
    return this.billPeriod;
  }

  public String getCategoryId()
  {
    return this.categoryId;
  }

  public String getCity()
  {
    return this.city;
  }

  public double getCreditLimit()
  {
    return this.creditLimit;
  }

  public Date getDate()
  {
    return this.date;
  }

  public Date getDateCreated()
  {
    return this.dateCreated;
  }

  public Date getDateModified()
  {
    return this.dateModified;
  }

  public Date getDeliveryDate()
  {
    return this.deliveryDate;
  }

  /**
   * Keeps only the last five characters. accountId ABC1234567 has length 10, so it becomes
   * substring(5), which is 34567. Ids of five characters or fewer, the empty string included, come
   * back whole, and null stays null.
   */
  public String getDisplayAccountId()
  {
    if (this.accountId == null)
      return null;
    if (this.accountId.length() > 5)
      return this.accountId.substring(-5 + this.accountId.length());
    return this.accountId;
  }

  public Date getDueDate()
  {
    return this.dueDate;
  }

  public Date getExpiryDate()
  {
    return this.expiryDate;
  }

  public int getId()
  {
    return this.id;
  }

  public float getLatitude()
  {
    return this.latitude;
  }

  public String getLocation()
  {
    return this.location;
  }

  public float getLongitude()
  {
    return this.longitude;
  }

  public String getMerchantAccountId()
  {
    return this.merchantAccountId;
  }

  public String getMerchantId()
  {
    return this.merchantId;
  }

  public String getMerchantIdentifierId()
  {
    return this.merchantIdentifierId;
  }

  public String getMerchantLocationId()
  {
    return this.merchantLocationId;
  }

  public String getMerchantName()
  {
    return this.merchantName;
  }

  public double getMinAmountDue()
  {
    return this.minAmountDue;
  }

  public double getMinPurchaseAmount()
  {
    return this.minPurchaseAmount;
  }

  public String getMsg()
  {
    return this.msg;
  }

  public String getMsgId()
  {
    return this.msgId;
  }

  public String getMsgSubType()
  {
    return this.msgSubType;
  }

  public String getMsgTemplateId()
  {
    return this.msgTemplateId;
  }

  public String getMsgType()
  {
    return this.msgType;
  }

  public String getNotificationType()
  {
    return this.notificationType;
  }

  public double getOfferAmount()
  {
    return this.offerAmount;
  }

  public String getOfferType()
  {
    return this.offerType;
  }

  public String getOrderId()
  {
    return this.orderId;
  }

  public String getOriginalAddress()
  {
    return this.originalAddress;
  }

  public String getOtherOfferConstraints()
  {
    return this.otherOfferConstraints;
  }

  public double getOutstanding()
  {
    return this.outstanding;
  }

  public String getPaymentType()
  {
    return this.paymentType;
  }

  public String getPlace()
  {
    return this.place;
  }

  public String getProcessedAt()
  {
    return this.processedAt;
  }

  public String getReceiverAccountId()
  {
    return this.receiverAccountId;
  }

  public String getReceiverAccountType()
  {
    return this.receiverAccountType;
  }

  public String getReceiverBankName()
  {
    return this.receiverBankName;
  }

  public String getReceiverName()
  {
    return this.receiverName;
  }

  public String getSenderAccountId()
  {
    return this.senderAccountId;
  }

  public String getSenderAccountType()
  {
    return this.senderAccountType;
  }

  public String getSenderBankName()
  {
    return this.senderBankName;
  }

  public String getSenderName()
  {
    return this.senderName;
  }

  public Date getShipDate()
  {
    return this.shipDate;
  }

  public String getSplitTransactionDataId()
  {
    return this.splitTransactionDataId;
  }

  public String getSubCategoryId()
  {
    return this.subCategoryId;
  }

  public String getSystemLabel()
  {
    return this.systemLabel;
  }

  public double getTotAmountDue()
  {
    return this.totAmountDue;
  }

  public Date getTxnDate()
  {
    return this.txnDate;
  }

  public String getTxnNote()
  {
    return this.txnNote;
  }

  public String getTxnType()
  {
    return this.txnType;
  }

  public String getUserId()
  {
    return this.userId;
  }

  public String getUserLabel()
  {
    return this.userLabel;
  }

  public String getVendor()
  {
    return this.vendor;
  }

  /**
   * Combines msgId, address and msg, then adds msgId's hash a second time. id is left out, which
   * still keeps the contract with equals, because objects that are equal share all three strings.
   * Changing any of the three changes the hash, so an object should not be mutated while it is a
   * key in a hash-based collection.
   */
  @Override
  public int hashCode()
  {
    int msgIdHash = this.msgId != null ? this.msgId.hashCode() : 0;
    int addressHash = this.address != null ? this.address.hashCode() : 0;
    int msgHash = this.msg != null ? this.msg.hashCode() : 0;
    int trailingHash = this.msgId != null ? this.msgId.hashCode() : 0;
    // Expanded, this is 31*msgHash + 961*addressHash + 29792*msgIdHash, wrapping on int overflow.
    // With msg "a" (hash 97) and the other two null, the result is 3007. With all three null, the
    // result is 0.
    return 31 * (msgHash + 31 * (addressHash + msgIdHash * 31)) + trailingHash;
  }

  public boolean isAutoLinkedUserAccount()
  {
    return this.autoLinkedUserAccount;
  }

  /**
   * True only for the msgType values debit-transaction and credit-transaction, in any letter case.
   * A null msgType gives false, because equalsIgnoreCase returns false for null.
   */
  public boolean isDebitOrCredit()
  {
    return ("debit-transaction".equalsIgnoreCase(this.msgType)) || ("credit-transaction".equalsIgnoreCase(this.msgType));
  }

  public boolean isIgnoreMsg()
  {
    return this.ignoreMsg;
  }

  public boolean isMarkedAsDelete()
  {
    return this.markedAsDelete;
  }

  /**
   * Reads the in-memory flag only. After a database load or a parcel round trip, this is false
   * whatever the stored markedAsDelete says.
   */
  public boolean isMarkedForDelete()
  {
    return this.markedForDelete;
  }

  public boolean isPayable()
  {
    return this.payable;
  }

  public boolean isRealtime()
  {
    return this.realtime;
  }

  public boolean isReimbursable()
  {
    return this.reimbursable;
  }

  public boolean isReimbursed()
  {
    return this.reimbursed;
  }

  public boolean isSynced()
  {
    return this.synced;
  }

  public boolean isUserCreated()
  {
    return this.userCreated;
  }

  /**
   * Changes the key getAccountName(Map) looks up, and the five-character suffix it shows.
   */
  public void setAccountId(String accountId)
  {
    this.accountId = accountId;
  }

  public void setAccountName(String accountName)
  {
    this.accountName = accountName;
  }

  public void setAccountType(String accountType)
  {
    this.accountType = accountType;
  }

  /**
   * address is part of equals and hashCode, so changing it changes both results.
   */
  public void setAddress(String address)
  {
    this.address = address;
  }

  public void setAmount(double amount)
  {
    this.amount = amount;
  }

  public void setAmountPaid(double amountPaid)
  {
    this.amountPaid = amountPaid;
  }

  public void setAttachedBillPath(String attachedBillPath)
  {
    this.attachedBillPath = attachedBillPath;
  }

  public void setAutoLinkedUserAccount(boolean autoLinkedUserAccount)
  {
    this.autoLinkedUserAccount = autoLinkedUserAccount;
  }

  public void setAvailableLimit(double availableLimit)
  {
    this.availableLimit = availableLimit;
  }

  public void setBalance(double balance)
  {
    this.balance = balance;
  }

  public void setBankName(String bankName)
  {
    this.bankName = bankName;
  }

  public void setBillDate(Date billDate)
  {
    this.billDate = billDate;
  }

  public void setBillId(String billId)
  {
    this.billId = billId;
  }

  /**
   * Stored as-is. The -1 column default never replaces a value set here.
   */
  public void setBillPaymentId(int billPaymentId)
  {
    this.billPaymentId = billPaymentId;
  }

  /**
   * Kept only in memory and in parcels. Saving through ORMLite does not store it.
   */
  public void setBillPeriod(String billPeriod)
  {
    this.billPeriod = billPeriod;
  }

  public void setCategoryId(String categoryId)
  {
    this.categoryId = categoryId;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public void setCreditLimit(double creditLimit)
  {
    this.creditLimit = creditLimit;
  }

  public void setDate(Date date)
  {
    this.date = date;
  }

  public void setDateCreated(Date dateCreated)
  {
    this.dateCreated = dateCreated;
  }

  /**
   * Besides the constructors and copy, this is the only way dateModified changes.
   */
  public void setDateModified(Date dateModified)
  {
    this.dateModified = dateModified;
  }

  public void setDeliveryDate(Date deliveryDate)
  {
    this.deliveryDate = deliveryDate;
  }

  public void setDueDate(Date dueDate)
  {
    this.dueDate = dueDate;
  }

  public void setExpiryDate(Date expiryDate)
  {
    this.expiryDate = expiryDate;
  }

  /**
   * An id set before create makes ORMLite insert that id instead of generating one, as
   * allowGeneratedIdInsert permits. It also changes the result of equals.
   */
  public void setId(int id)
  {
    this.id = id;
  }

  /**
   * The value lives only on this object and on targets of copy. It is neither stored nor parceled.
   */
  public void setIgnoreMsg(boolean ignoreMsg)
  {
    this.ignoreMsg = ignoreMsg;
  }

  public void setLatitude(float latitude)
  {
    this.latitude = latitude;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public void setLongitude(float longitude)
  {
    this.longitude = longitude;
  }

  /**
   * This is the stored deletion flag. setMarkedForDelete sets a separate one that lives only in
   * memory.
   */
  public void setMarkedAsDelete(boolean markedAsDelete)
  {
    this.markedAsDelete = markedAsDelete;
  }

  /**
   * Touches only the in-memory flag. Nothing here makes it reach the database, the parcel or copy.
   */
  public void setMarkedForDelete(boolean markedForDelete)
  {
    this.markedForDelete = markedForDelete;
  }

  public void setMerchantAccountId(String merchantAccountId)
  {
    this.merchantAccountId = merchantAccountId;
  }

  public void setMerchantId(String merchantId)
  {
    this.merchantId = merchantId;
  }

  public void setMerchantIdentifierId(String merchantIdentifierId)
  {
    this.merchantIdentifierId = merchantIdentifierId;
  }

  public void setMerchantLocationId(String merchantLocationId)
  {
    this.merchantLocationId = merchantLocationId;
  }

  /**
   * Passing null replaces the "unknown" default. The column allows null.
   */
  public void setMerchantName(String merchantName)
  {
    this.merchantName = merchantName;
  }

  public void setMinAmountDue(double minAmountDue)
  {
    this.minAmountDue = minAmountDue;
  }

  public void setMinPurchaseAmount(double minPurchaseAmount)
  {
    this.minPurchaseAmount = minPurchaseAmount;
  }

  /**
   * msg is part of equals and hashCode, so changing it changes both results.
   */
  public void setMsg(String msg)
  {
    this.msg = msg;
  }

  /**
   * The unique NOCASE index rejects a second row whose id matches this one ignoring case. The
   * field is also part of equals and hashCode.
   */
  public void setMsgId(String msgId)
  {
    this.msgId = msgId;
  }

  public void setMsgSubType(String msgSubType)
  {
    this.msgSubType = msgSubType;
  }

  public void setMsgTemplateId(String msgTemplateId)
  {
    this.msgTemplateId = msgTemplateId;
  }

  public void setMsgType(String msgType)
  {
    this.msgType = msgType;
  }

  public void setNotificationType(String notificationType)
  {
    this.notificationType = notificationType;
  }

  public void setOfferAmount(double offerAmount)
  {
    this.offerAmount = offerAmount;
  }

  public void setOfferType(String offerType)
  {
    this.offerType = offerType;
  }

  public void setOrderId(String orderId)
  {
    this.orderId = orderId;
  }

  public void setOriginalAddress(String originalAddress)
  {
    this.originalAddress = originalAddress;
  }

  public void setOtherOfferConstraints(String otherOfferConstraints)
  {
    this.otherOfferConstraints = otherOfferConstraints;
  }

  public void setOutstanding(double outstanding)
  {
    this.outstanding = outstanding;
  }

  public void setPayable(boolean payable)
  {
    this.payable = payable;
  }

  /**
   * For bank accounts, getAccountName(Map) turns this value into the " - label" suffix through
   * Utils.getDisplayStr.
   */
  public void setPaymentType(String paymentType)
  {
    this.paymentType = paymentType;
  }

  public void setPlace(String place)
  {
    this.place = place;
  }

  public void setProcessedAt(String processedAt)
  {
    this.processedAt = processedAt;
  }

  public void setRealtime(boolean realtime)
  {
    this.realtime = realtime;
  }

  public void setReceiverAccountId(String receiverAccountId)
  {
    this.receiverAccountId = receiverAccountId;
  }

  public void setReceiverAccountType(String receiverAccountType)
  {
    this.receiverAccountType = receiverAccountType;
  }

  public void setReceiverBankName(String receiverBankName)
  {
    this.receiverBankName = receiverBankName;
  }

  public void setReceiverName(String receiverName)
  {
    this.receiverName = receiverName;
  }

  public void setReimbursable(boolean reimbursable)
  {
    this.reimbursable = reimbursable;
  }

  public void setReimbursed(boolean reimbursed)
  {
    this.reimbursed = reimbursed;
  }

  public void setSenderAccountId(String senderAccountId)
  {
    this.senderAccountId = senderAccountId;
  }

  public void setSenderAccountType(String senderAccountType)
  {
    this.senderAccountType = senderAccountType;
  }

  public void setSenderBankName(String senderBankName)
  {
    this.senderBankName = senderBankName;
  }

  public void setSenderName(String senderName)
  {
    this.senderName = senderName;
  }

  public void setShipDate(Date shipDate)
  {
    this.shipDate = shipDate;
  }

  /**
   * copy does not carry this field over, so it must be set on each object on its own.
   */
  public void setSplitTransactionDataId(String splitTransactionDataId)
  {
    this.splitTransactionDataId = splitTransactionDataId;
  }

  public void setSubCategoryId(String subCategoryId)
  {
    this.subCategoryId = subCategoryId;
  }

  /**
   * copy does not carry this flag, so a copied-into object keeps its own value.
   */
  public void setSynced(boolean synced)
  {
    this.synced = synced;
  }

  public void setSystemLabel(String systemLabel)
  {
    this.systemLabel = systemLabel;
  }

  public void setTotAmountDue(double totAmountDue)
  {
    this.totAmountDue = totAmountDue;
  }

  public void setTxnDate(Date txnDate)
  {
    this.txnDate = txnDate;
  }

  public void setTxnNote(String txnNote)
  {
    this.txnNote = txnNote;
  }

  public void setTxnType(String txnType)
  {
    this.txnType = txnType;
  }

  public void setUserCreated(boolean userCreated)
  {
    this.userCreated = userCreated;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public void setUserLabel(String userLabel)
  {
    this.userLabel = userLabel;
  }

  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  /**
   * Lists every instance field, including the in-memory flags and billPeriod. The order differs
   * from the parcel order. Message text and account ids appear in full.
   */
  @Override
  public String toString()
  {
    return "UserTransaction{id=" + this.id + ", msgId='" + this.msgId + '\'' + ", date=" + this.date + ", address='" + this.address + '\'' + ", msg='" + this.msg + '\'' + ", msgType='" + this.msgType + '\'' + ", msgSubType='" + this.msgSubType + '\'' + ", txnType='" + this.txnType + '\'' + ", categoryId='" + this.categoryId + '\'' + ", subCategoryId='" + this.subCategoryId + '\'' + ", merchantName='" + this.merchantName + '\'' + ", vendor='" + this.vendor + '\'' + ", txnDate=" + this.txnDate + ", place='" + this.place + '\'' + ", amount=" + this.amount + ", bankName='" + this.bankName + '\'' + ", accountId='" + this.accountId + '\'' + ", accountType='" + this.accountType + '\'' + ", accountName='" + this.accountName + '\'' + ", senderName='" + this.senderName + '\'' + ", senderBankName='" + this.senderBankName + '\'' + ", senderAccountType='" + this.senderAccountType + '\'' + ", senderAccountId='" + this.senderAccountId + '\'' + ", receiverName='" + this.receiverName + '\'' + ", receiverBankName='" + this.receiverBankName + '\'' + ", receiverAccountType='" + this.receiverAccountType + '\'' + ", receiverAccountId='" + this.receiverAccountId + '\'' + ", balance=" + this.balance + ", outstanding=" + this.outstanding + ", merchantId='" + this.merchantId + '\'' + ", merchantLocationId='" + this.merchantLocationId + '\'' + ", merchantIdentifierId='" + this.merchantIdentifierId + '\'' + ", merchantAccountId='" + this.merchantAccountId + '\'' + ", availableLimit=" + this.availableLimit + ", creditLimit=" + this.creditLimit + ", billId='" + this.billId + '\'' + ", billDate=" + this.billDate + ", billPeriod='" + this.billPeriod + '\'' + ", dueDate=" + this.dueDate + ", minAmountDue=" + this.minAmountDue + ", totAmountDue=" + this.totAmountDue + ", city='" + this.city + '\'' + ", location='" + this.location + '\'' + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", amountPaid=" + this.amountPaid + ", paymentType='" + this.paymentType + '\'' + ", orderId='" + this.orderId + '\'' + ", shipDate=" + this.shipDate + ", deliveryDate=" + this.deliveryDate + ", offerType='" + this.offerType + '\'' + ", offerAmount=" + this.offerAmount + ", minPurchaseAmount=" + this.minPurchaseAmount + ", otherOfferConstraints='" + this.otherOfferConstraints + '\'' + ", expiryDate=" + this.expiryDate + ", notificationType='" + this.notificationType + '\'' + ", txnNote='" + this.txnNote + '\'' + ", msgTemplateId='" + this.msgTemplateId + '\'' + ", processedAt='" + this.processedAt + '\'' + ", dateCreated=" + this.dateCreated + ", dateModified=" + this.dateModified + ", userId='" + this.userId + '\'' + ", synced=" + this.synced + ", realtime=" + this.realtime + ", originalAddress='" + this.originalAddress + '\'' + ", userCreated=" + this.userCreated + ", markedForDelete=" + this.markedForDelete + ", ignoreMsg=" + this.ignoreMsg + ", billPaymentId=" + this.billPaymentId + ", systemLabel='" + this.systemLabel + '\'' + ", userLabel='" + this.userLabel + '\'' + ", reimbursable=" + this.reimbursable + ", reimbursed=" + this.reimbursed + ", payable=" + this.payable + ", attachedBillPath='" + this.attachedBillPath + '\'' + ", splitTransactionDataId='" + this.splitTransactionDataId + '\'' + ", autoLinkedUserAccount=" + this.autoLinkedUserAccount + ", markedAsDelete=" + this.markedAsDelete + '}';
  }

  /**
   * Writes fields in a fixed order that the parcel constructor reads back one for one. ignoreMsg
   * and markedForDelete are left out, so they arrive as false on the other side.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.id);
    parcel.writeString(this.msgId);
    // A null date goes out as 0, which the reader maps back to null. A Date at or before the epoch
    // also comes back null, because the reader keeps only positive values.
    parcel.writeLong(this.date != null ? this.date.getTime() : 0L);
    parcel.writeString(this.address);
    parcel.writeString(this.msg);
    parcel.writeString(this.msgType);
    parcel.writeString(this.msgSubType);
    parcel.writeString(this.txnType);
    parcel.writeString(this.categoryId);
    parcel.writeString(this.subCategoryId);
    parcel.writeString(this.merchantName);
    parcel.writeString(this.vendor);
    parcel.writeLong(this.txnDate != null ? this.txnDate.getTime() : 0L);
    parcel.writeString(this.place);
    // Doubles go out with writeDouble, with no string conversion, so no precision is lost in
    // transit.
    parcel.writeDouble(this.amount);
    parcel.writeString(this.bankName);
    parcel.writeString(this.accountId);
    parcel.writeString(this.accountType);
    parcel.writeString(this.accountName);
    parcel.writeString(this.senderName);
    parcel.writeString(this.senderBankName);
    parcel.writeString(this.senderAccountType);
    parcel.writeString(this.senderAccountId);
    parcel.writeString(this.receiverName);
    parcel.writeString(this.receiverBankName);
    parcel.writeString(this.receiverAccountType);
    parcel.writeString(this.receiverAccountId);
    parcel.writeDouble(this.balance);
    parcel.writeDouble(this.outstanding);
    parcel.writeString(this.merchantId);
    parcel.writeString(this.merchantIdentifierId);
    parcel.writeString(this.merchantLocationId);
    parcel.writeString(this.merchantAccountId);
    parcel.writeDouble(this.availableLimit);
    parcel.writeDouble(this.creditLimit);
    parcel.writeString(this.billId);
    parcel.writeLong(this.billDate != null ? this.billDate.getTime() : 0L);
    parcel.writeString(this.billPeriod);
    parcel.writeLong(this.dueDate != null ? this.dueDate.getTime() : 0L);
    parcel.writeDouble(this.minAmountDue);
    parcel.writeDouble(this.totAmountDue);
    parcel.writeString(this.city);
    parcel.writeString(this.location);
    parcel.writeFloat(this.latitude);
    parcel.writeFloat(this.longitude);
    parcel.writeDouble(this.amountPaid);
    parcel.writeString(this.paymentType);
    parcel.writeString(this.orderId);
    parcel.writeLong(this.shipDate != null ? this.shipDate.getTime() : 0L);
    parcel.writeLong(this.deliveryDate != null ? this.deliveryDate.getTime() : 0L);
    parcel.writeString(this.offerType);
    parcel.writeDouble(this.offerAmount);
    parcel.writeDouble(this.minPurchaseAmount);
    parcel.writeString(this.otherOfferConstraints);
    parcel.writeLong(this.expiryDate != null ? this.expiryDate.getTime() : 0L);
    parcel.writeString(this.notificationType);
    parcel.writeString(this.txnNote);
    parcel.writeString(this.msgTemplateId);
    parcel.writeString(this.processedAt);
    parcel.writeLong(this.dateCreated != null ? this.dateCreated.getTime() : 0L);
    parcel.writeLong(this.dateModified != null ? this.dateModified.getTime() : 0L);
    parcel.writeString(this.userId);
    // Booleans go out as "true"/"false" strings, not ints, to match the parseBoolean calls in the
    // reader.
    parcel.writeString(Boolean.toString(this.synced));
    parcel.writeString(Boolean.toString(this.realtime));
    parcel.writeString(this.originalAddress);
    // Written with writeInt between two strings, and read back at that exact spot.
    parcel.writeInt(this.billPaymentId);
    parcel.writeString(Boolean.toString(this.userCreated));
    parcel.writeString(this.systemLabel);
    parcel.writeString(this.userLabel);
    parcel.writeString(Boolean.toString(this.reimbursable));
    parcel.writeString(Boolean.toString(this.reimbursed));
    parcel.writeString(Boolean.toString(this.payable));
    parcel.writeString(this.attachedBillPath);
    parcel.writeString(this.splitTransactionDataId);
    parcel.writeString(Boolean.toString(this.autoLinkedUserAccount));
    // The last value in the stream. A new field must be appended both here and in the reader, at
    // matching positions.
    parcel.writeString(Boolean.toString(this.markedAsDelete));
  }
}
