/*
 * Holds one bill a user owes to a biller: ORMLite stores it in the user_bill table, Gson maps its
 * id to a JSON key, and Android passes it between components as a Parcel. The static create method
 * builds a system-generated bill from a UserBiller and a due date, and addDebitTxnId appends
 * matched transaction ids to a comma-separated column. The linked biller and transaction objects
 * are plain fields that are neither stored nor parcelled, so callers fill them through their
 * setters after loading. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, and CREATOR joins the two through UserBillCreator.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = "user_bill")
@BackedUp
public class UserBill extends BaseObject implements Parcelable, Serializable {

    /**
     * Status codes kept in the status column; a new bill and the column default both start at
     * STATUS_ACTIVE (1), and setStatus accepts any int without checking it against these values.
     */
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_REMIND_LATER = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_IGNORED = 4;
    public static final int STATUS_OVERDUE = 5;
    public static final String SYSTEM_LABEL_PERSONAL = "personal";
    public static final String SYSTEM_LABEL_BUSINESS = "business";
    /**
     * ORMLite generates the id on insert, but allowGeneratedIdInsert lets a row keep an id that is
     * already set, such as one read from JSON under the key userBillId.
     */
    @SerializedName(value = "userBillId")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id;

    /**
     * Required column; create copies it from the User passed in.
     */
    @DatabaseField(columnName = "user_id", canBeNull = false)
    String userId;

    @DatabaseField(columnName = "bill_name")
    String billName;

    @DatabaseField(columnName = "bill_account_id")
    String billAccountId;

    /**
     * Id of the owning UserBiller; the UserBiller object itself lives separately in userBiller and
     * is not stored.
     */
    @DatabaseField(columnName = "user_biller_id")
    int userBillerId;

    /**
     * Defaults to 0 both in Java and in the column definition, so a row saved without a linked
     * transaction still meets canBeNull = false.
     */
    @DatabaseField(columnName = "on_txn_id", canBeNull = false, columnDefinition = "int default 0")
    int onTransactionId = 0;


    /**
     * Both amount columns are non-null and default to 0; create sets them to the same value, the
     * biller's amount due.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "int default 0", columnName = "total_amount")
    double totalAmount = 0;

    @DatabaseField(canBeNull = false, columnName = "min_amount", columnDefinition = "int default 0")
    double minAmount = 0;

    @DatabaseField(columnName = "bill_date")
    Date billDate;

    @DatabaseField(columnName = "due_date")
    Date dueDate;

    @DatabaseField(columnName = "off_txn_id", canBeNull = false, columnDefinition = "int default 0")
    int offTransactionId = 0;

    @DatabaseField(canBeNull = false, columnDefinition = "boolean not null default false", columnName = "hide_notification")
    boolean hideNotification;

    //List of Transaction id's that have been matched against this Bill
    @DatabaseField(columnName = "debit_txn_list")
    String debitTxnList;

    @DatabaseField(columnName = "payment_date")
    Date paymentDate;

    /**
     * Starts at STATUS_ACTIVE so that a bill built with the no-argument constructor matches the
     * column default of 1.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "int default 1", columnName = "status")
    int status = STATUS_ACTIVE;

    @DatabaseField(columnName = "system_generated")
    boolean systemGenerated = false;

    @DatabaseField
    boolean synced = false;

    /**
     * Both timestamps default to the moment of construction; create then replaces dateCreated with
     * the derived bill date.
     */
    @DatabaseField(columnName = "date_created")
    Date dateCreated = new Date();

    @DatabaseField(columnName = "date_modified")
    Date dateModified = new Date();

    @DatabaseField(columnName = "snapshot_path")
    String snapShotPath;

    UserBiller userBiller = null;

    /**
     * Like userBiller, these objects are neither stored nor parcelled; only the ids in
     * onTransactionId, offTransactionId and debitTxnList persist.
     */
    UserTransaction onTransaction = null;
    UserTransaction offTransaction = null;
    List<UserTransaction> debitTransactionList = null;

    /**
     * ORMLite builds rows through a no-argument constructor, so this one must stay.
     */
    public UserBill() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so changing one side alone
     * shifts every later value. Dates travel as epoch milliseconds with 0 standing for null, and
     * any value at or below 0 comes back as null. Booleans travel as the strings true or false and
     * are parsed back with Boolean.parseBoolean.
     */
    UserBill(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        billName = in.readString();
        billAccountId = in.readString();
        userBillerId = in.readInt();
        onTransactionId = in.readInt();
        totalAmount = in.readDouble();
        minAmount = in.readDouble();
        long time = in.readLong();
        billDate = (time > 0 ? new Date(time) : null);
        time = in.readLong();
        dueDate = (time > 0 ? new Date(time) : null);
        offTransactionId = in.readInt();
        debitTxnList = in.readString();
        time = in.readLong();
        paymentDate = (time > 0 ? new Date(time) : null);
        status = in.readInt();
        synced = Boolean.parseBoolean(in.readString());
        systemGenerated = Boolean.parseBoolean(in.readString());
        time = in.readLong();
        dateCreated = (time > 0 ? new Date(time) : null);
        time = in.readLong();
        dateModified = (time > 0 ? new Date(time) : null);
        hideNotification = Boolean.parseBoolean(in.readString());
        snapShotPath = in.readString();
    }

    /**
     * Returns null when userBiller is null; otherwise user must be non-null because its id is
     * read. The billDate argument is used as the due date after DateUtils.startOfDay, and the
     * stored bill date is derived from that due date.
     */
    public static UserBill create(UserBiller userBiller,Date billDate, User user){
        if(userBiller != null){
            Date currentDate = new Date();
            UserBill userBill = new UserBill();
            userBill.setUserBillerId(userBiller.getId());
            userBill.setStatus(STATUS_ACTIVE);
            userBill.setUserId(user.getId());
            userBill.setBillName(userBiller.getBillerName());
            userBill.setBillAccountId(userBiller.getBillerAccountId());
            userBill.setDueDate(DateUtils.startOfDay(billDate));
            // bill date is taken as 21 days before the due date
            userBill.setBillDate(DateUtils.addDays(userBill.getDueDate(), -21));
            // Total and minimum amounts both take the biller's current amount due.
            userBill.setTotalAmount(userBiller.getAmountDue());
            userBill.setMinAmount(userBiller.getAmountDue());
            // The creation date is the derived bill date, not now, while dateModified records the
            // current time.
            userBill.setDateCreated(userBill.getBillDate());
            userBill.setDateModified(currentDate);
            userBill.setSystemGenerated(true);
            userBill.setHideNotification(false);
            return userBill;
        }
        return  null;
    }

    /**
     * Appends without checking for duplicates: from an empty list, adding 17 then 42 gives
     * "17,42", and adding 17 again gives "17,42,17". When StringUtils.isEmpty reports the list
     * empty, the new id alone starts it.
     */
    public void addDebitTxnId(int transactionId) {
        if (StringUtils.isEmpty(debitTxnList)) {
            debitTxnList = String.valueOf(transactionId);
        } else {
            debitTxnList = debitTxnList + "," + transactionId;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Equality uses only status, userBillerId, billDate, dueDate and userId. Id, amounts, names
     * and transaction links are ignored, so two rows with different ids but the same user, biller,
     * dates and status compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserBill)) return false;

        UserBill userBill = (UserBill) o;

        if (status != userBill.status) return false;
        if (userBillerId != userBill.userBillerId) return false;
        if (billDate != null ? !billDate.equals(userBill.billDate) : userBill.billDate != null)
            return false;
        if (dueDate != null ? !dueDate.equals(userBill.dueDate) : userBill.dueDate != null)
            return false;
        if (userId != null ? !userId.equals(userBill.userId) : userBill.userId != null)
            return false;

        return true;
    }

    public String getBillAccountId() {
        return billAccountId;
    }

    public Date getBillDate() {
        return billDate;
    }

    public String getBillName() {
        return billName;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public List<UserTransaction> getDebitTransactionList() {
        return debitTransactionList;
    }

    public String getDebitTxnList() {
        return debitTxnList;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public int getId() {
        return id;
    }

    public double getMinAmount() {
        return minAmount;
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

    public Date getPaymentDate() {
        return paymentDate;
    }

    public String getSnapShotPath() {
        return snapShotPath;
    }

    public int getStatus() {
        return status;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public UserBiller getUserBiller() {
        return userBiller;
    }

    public int getUserBillerId() {
        return userBillerId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Combines the same five fields as equals with the usual 31 multiplier, so equal bills get
     * equal hashes. Status and the dates are mutable and feed the hash, so changing them while a
     * bill sits in a HashSet or as a HashMap key leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (billDate != null ? billDate.hashCode() : 0);
        result = 31 * result + (dueDate != null ? dueDate.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + userBillerId;
        return result;
    }

    public boolean isHideNotification() {
        return hideNotification;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isSystemGenerated() {
        return systemGenerated;
    }

    public void setBillAccountId(String billAccountId) {
        this.billAccountId = billAccountId;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setDebitTransactionList(List<UserTransaction> debitTransactionList) {
        this.debitTransactionList = debitTransactionList;
    }

    public void setDebitTxnList(String debitTxnList) {
        this.debitTxnList = debitTxnList;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setHideNotification(boolean hideNotification) {
        this.hideNotification = hideNotification;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public void setOffTransaction(UserTransaction offTransaction) {
        this.offTransaction = offTransaction;
    }

    public void setOffTransactionId(int offTransactionId) {
        this.offTransactionId = offTransactionId;
    }

    public void setOnTransaction(UserTransaction onTransaction) {
        this.onTransaction = onTransaction;
    }

    public void setOnTransactionId(int onTransactionId) {
        this.onTransactionId = onTransactionId;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setSnapShotPath(String snapShotPath) {
        this.snapShotPath = snapShotPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setSystemGenerated(boolean systemGenerated) {
        this.systemGenerated = systemGenerated;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUserBiller(UserBiller userBiller) {
        this.userBiller = userBiller;
    }

    public void setUserBillerId(int userBillerId) {
        this.userBillerId = userBillerId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Includes the linked biller and transaction objects, so their own toString output is
        // nested here whenever they are set.
        final StringBuffer sb = new StringBuffer("UserBill{");
        sb.append("id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", billName='").append(billName).append('\'');
        sb.append(", billAccountId='").append(billAccountId).append('\'');
        sb.append(", userBillerId=").append(userBillerId);
        sb.append(", onTransactionId=").append(onTransactionId);
        sb.append(", totalAmount=").append(totalAmount);
        sb.append(", minAmount=").append(minAmount);
        sb.append(", billDate=").append(billDate);
        sb.append(", dueDate=").append(dueDate);
        sb.append(", offTransactionId=").append(offTransactionId);
        sb.append(", debitTxnList='").append(debitTxnList).append('\'');
        sb.append(", paymentDate=").append(paymentDate);
        sb.append(", status=").append(status);
        sb.append(", systemGenerated=").append(systemGenerated);
        sb.append(", synced=").append(synced);
        sb.append(", hideNotification=").append(hideNotification);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", snapShotPath='").append(snapShotPath).append('\'');
        sb.append(", userBiller=").append(userBiller);
        sb.append(", onTransaction=").append(onTransaction);
        sb.append(", offTransaction=").append(offTransaction);
        sb.append(", debitTransactionList=").append(debitTransactionList);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the persisted fields, in the order the Parcel constructor reads them; a null
        // Date is written as 0L.
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(billName);
        dest.writeString(billAccountId);
        dest.writeInt(userBillerId);
        dest.writeInt(onTransactionId);
        dest.writeDouble(totalAmount);
        dest.writeDouble(minAmount);
        dest.writeLong(billDate != null ? billDate.getTime() : 0L);
        dest.writeLong(dueDate != null ? dueDate.getTime() : 0L);
        dest.writeInt(offTransactionId);
        dest.writeString(debitTxnList);
        dest.writeLong(paymentDate != null ? paymentDate.getTime() : 0L);
        dest.writeInt(status);
        // Booleans go out as strings rather than ints, and the constructor parses them back with
        // Boolean.parseBoolean.
        dest.writeString(Boolean.toString(synced));
        dest.writeString(Boolean.toString(systemGenerated));
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0L);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0L);
        dest.writeString(Boolean.toString(hideNotification));
        dest.writeString(snapShotPath);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, and it hands each Parcel to
     * UserBillCreator.
     */
    public static final Parcelable.Creator<UserBill> CREATOR = new UserBillCreator();
}
