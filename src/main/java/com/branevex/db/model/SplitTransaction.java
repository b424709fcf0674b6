/*
 * Holds one member's share of a split expense as a row of the split_transaction table, and passes
 * it between Android components through a Parcel. ORMLite persists the fields that carry
 * @DatabaseField, with split_transaction_id as the primary key. Gson maps the id and the two
 * client date fields to the names given in @SerializedName. The fields without @DatabaseField
 * (meContact, splitTransactionData, transactionDate, userAccount, userTransaction) are filled only
 * through setters and are neither stored nor parcelled. writeToParcel and the Parcel constructor
 * must handle the same fourteen values in the same order, and CREATOR relies on that to rebuild
 * objects.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import android.os.Parcelable.Creator;

@DatabaseTable(tableName = "split_transaction")
@BackedUp
public class SplitTransaction extends BaseObject implements Parcelable, Serializable {
    /**
     * Android looks up a static field with exactly this name when it unparcels the class. It hands
     * each Parcel to the package-private Parcel constructor.
     */
    public static final Creator<SplitTransaction> CREATOR = new SplitTransactionCreator();
    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;
    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;
    @DatabaseField
    private boolean deleted;
    @DatabaseField(columnName = "dont_sync")
    private boolean dontSync;
    /**
     * This field is not a column and is not parcelled. It is null after a load from ORMLite or
     * from a Parcel until setMeContact is called.
     */
    private Contact meContact;
    @DatabaseField(columnName = "paid_by_group_member_id")
    private String paidByGroupMemberId;
    @DatabaseField(columnName = "paid_by_group_member_phone_number")
    private String paidByGroupMemberPhoneNumber;
    @DatabaseField(columnName = "paid_on")
    private long paidOn;
    @DatabaseField(columnName = "split_amount")
    private double splitAmount;
    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;
    @DatabaseField(columnName = "split_group_member_id")
    private String splitGroupMemberId;
    @DatabaseField(columnName = "split_group_member_phone_number")
    private String splitGroupMemberPhoneNumber;
    /**
     * This is an in-memory link only. Just splitTransactionDataId below is persisted, so after a
     * database load this field stays null until setSplitTransactionData fills it.
     */
    private SplitTransactionData splitTransactionData;
    @DatabaseField(columnName = "split_transaction_data_id")
    private String splitTransactionDataId;
    /**
     * This is the table's primary key, named id in JSON. It is also the first value written to,
     * and read from, a Parcel.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "split_transaction_id", id = true)
    private String splitTransactionId;
    @DatabaseField
    private boolean synced;
    /**
     * This field is kept only in memory, unlike the transaction_date column that
     * SplitTransactionData stores. It reads 0 after a load or unparcel until setTransactionDate is
     * called.
     */
    private long transactionDate;
    private UserAccount userAccount;
    private UserTransaction userTransaction;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads. Every field starts at
     * null, zero or false until it is populated.
     */
    public SplitTransaction() {
    }

    /**
     * Values are read in exactly the order writeToParcel writes them. If either method changes
     * without the other, every later value is read from the wrong position. The unparcelled fields
     * keep their defaults.
     */
    SplitTransaction(Parcel parcel) {
        // dontSync is decoded from an int: 0 gives false and any other value keeps this default of
        // true. This matches the 1 or 0 that writeToParcel writes.
        boolean dontSyncValue = true;
        this.splitTransactionId = parcel.readString();
        this.splitTransactionDataId = parcel.readString();
        this.splitGroupMemberId = parcel.readString();
        this.splitGroupMemberPhoneNumber = parcel.readString();
        this.splitGroupId = parcel.readString();
        this.splitAmount = parcel.readDouble();
        this.paidOn = parcel.readLong();
        this.paidByGroupMemberId = parcel.readString();
        this.paidByGroupMemberPhoneNumber = parcel.readString();
        // Booleans travel as ints, so any non-zero value reads back as true.
        this.deleted = parcel.readInt() != 0;
        this.synced = parcel.readInt() != 0;
        this.dateCreated = parcel.readLong();
        this.dateModified = parcel.readLong();
        if (parcel.readInt() == 0) {
            dontSyncValue = false;
        }
        this.dontSync = dontSyncValue;
    }

    /**
     * Returning 0 declares that the parcelled form holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only splitTransactionId, splitTransactionDataId and splitGroupMemberId. A field
     * that is null on this object matches only a null field on the other object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SplitTransaction)) {
            return false;
        }
        // Amounts, dates and flags play no part in the comparison. Two records with the same three
        // ids are equal even when their splitAmount values differ.
        SplitTransaction splitTransaction = (SplitTransaction) obj;
        if (this.splitTransactionId != null ? !this.splitTransactionId.equals(splitTransaction.getSplitTransactionId()) : splitTransaction.getSplitTransactionId() != null) {
            return false;
        }
        if (this.splitTransactionDataId != null ? !this.splitTransactionDataId.equals(splitTransaction.getSplitTransactionDataId()) : splitTransaction.getSplitTransactionDataId() != null) {
            return false;
        }
        return this.splitGroupMemberId != null ? this.splitGroupMemberId.equals(splitTransaction.getSplitGroupMemberId()) : splitTransaction.getSplitGroupMemberId() == null;
    }

    public long getDateCreated() {
        return this.dateCreated;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public Contact getMeContact() {
        return this.meContact;
    }

    public String getPaidByGroupMemberId() {
        return this.paidByGroupMemberId;
    }

    public String getPaidByGroupMemberPhoneNumber() {
        return this.paidByGroupMemberPhoneNumber;
    }

    public long getPaidOn() {
        return this.paidOn;
    }

    public double getSplitAmount() {
        return this.splitAmount;
    }

    public String getSplitGroupId() {
        return this.splitGroupId;
    }

    public String getSplitGroupMemberId() {
        return this.splitGroupMemberId;
    }

    public String getSplitGroupMemberPhoneNumber() {
        return this.splitGroupMemberPhoneNumber;
    }

    public SplitTransactionData getSplitTransactionData() {
        return this.splitTransactionData;
    }

    public String getSplitTransactionDataId() {
        return this.splitTransactionDataId;
    }

    public String getSplitTransactionId() {
        return this.splitTransactionId;
    }

    public long getTransactionDate() {
        return this.transactionDate;
    }

    public UserAccount getUserAccount() {
        return this.userAccount;
    }

    public UserTransaction getUserTransaction() {
        return this.userTransaction;
    }

    /**
     * The hash covers the same three ids as equals, so equal objects hash alike. A null field is
     * skipped outright instead of adding 0 after a multiply. For example, id "a", a null data id
     * and member id "b" give "a".hashCode() * 31 + "b".hashCode().
     */
    @Override
    public int hashCode() {
        int hashCode = 0 + (this.splitTransactionId != null ? this.splitTransactionId.hashCode() : 0);
        if (this.splitTransactionDataId != null) {
            hashCode = (hashCode * 31) + this.splitTransactionDataId.hashCode();
        }
        return this.splitGroupMemberId != null ? (hashCode * 31) + this.splitGroupMemberId.hashCode() : hashCode;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public boolean isDontSync() {
        return this.dontSync;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    public void setMeContact(Contact contact) {
        this.meContact = contact;
    }

    public void setPaidByGroupMemberId(String paidByGroupMemberId) {
        this.paidByGroupMemberId = paidByGroupMemberId;
    }

    public void setPaidByGroupMemberPhoneNumber(String paidByGroupMemberPhoneNumber) {
        this.paidByGroupMemberPhoneNumber = paidByGroupMemberPhoneNumber;
    }

    public void setPaidOn(long paidOn) {
        this.paidOn = paidOn;
    }

    public void setSplitAmount(double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public void setSplitGroupMemberId(String splitGroupMemberId) {
        this.splitGroupMemberId = splitGroupMemberId;
    }

    public void setSplitGroupMemberPhoneNumber(String splitGroupMemberPhoneNumber) {
        this.splitGroupMemberPhoneNumber = splitGroupMemberPhoneNumber;
    }

    public void setSplitTransactionData(SplitTransactionData splitTransactionData) {
        this.splitTransactionData = splitTransactionData;
    }

    public void setSplitTransactionDataId(String splitTransactionDataId) {
        this.splitTransactionDataId = splitTransactionDataId;
    }

    public void setSplitTransactionId(String splitTransactionId) {
        this.splitTransactionId = splitTransactionId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserTransaction(UserTransaction userTransaction) {
        this.userTransaction = userTransaction;
    }

    @Override
    public String toString() {
        // Every field is printed, including the unpersisted links, and each linked object is
        // rendered through its own toString.
        return "SplitTransaction{splitTransactionId='" + this.splitTransactionId + '\'' + ", splitTransactionDataId='" + this.splitTransactionDataId + '\'' + ", splitGroupMemberPhoneNumber='" + this.splitGroupMemberPhoneNumber + '\'' + ", splitGroupMemberId='" + this.splitGroupMemberId + '\'' + ", splitGroupId='" + this.splitGroupId + '\'' + ", splitAmount=" + this.splitAmount + ", paidOn=" + this.paidOn + ", paidByGroupMemberId='" + this.paidByGroupMemberId + '\'' + ", paidByGroupMemberPhoneNumber='" + this.paidByGroupMemberPhoneNumber + '\'' + ", deleted=" + this.deleted + ", synced=" + this.synced + ", dateCreated=" + this.dateCreated + ", dateModified=" + this.dateModified + ", dontSync=" + this.dontSync + ", transactionDate=" + this.transactionDate + ", userAccount=" + this.userAccount + ", splitTransactionData=" + this.splitTransactionData + ", meContact=" + this.meContact + ", userTransaction=" + this.userTransaction + '}';
    }

    /**
     * Writes fourteen values in the same order the Parcel constructor reads them back. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // dontSync is written as an int: this variable starts at 1 and drops to 0 when the flag is
        // false.
        int dontSyncValue = 1;
        parcel.writeString(this.splitTransactionId);
        parcel.writeString(this.splitTransactionDataId);
        parcel.writeString(this.splitGroupMemberId);
        parcel.writeString(this.splitGroupMemberPhoneNumber);
        parcel.writeString(this.splitGroupId);
        parcel.writeDouble(this.splitAmount);
        parcel.writeLong(this.paidOn);
        parcel.writeString(this.paidByGroupMemberId);
        parcel.writeString(this.paidByGroupMemberPhoneNumber);
        parcel.writeInt(this.deleted ? 1 : 0);
        parcel.writeInt(this.synced ? 1 : 0);
        parcel.writeLong(this.dateCreated);
        parcel.writeLong(this.dateModified);
        if (!this.dontSync) {
            dontSyncValue = 0;
        }
        parcel.writeInt(dontSyncValue);
    }

    /**
     * Factory behind CREATOR. newArray returns an array of nulls of the requested size, as
     * Parcelable.Creator expects.
     */
    static final class SplitTransactionCreator implements Creator<SplitTransaction> {
        SplitTransactionCreator() {
        }

        @Override
        public final SplitTransaction createFromParcel(Parcel parcel) {
            return new SplitTransaction(parcel);
        }

        @Override
        public final SplitTransaction[] newArray(int size) {
            return new SplitTransaction[size];
        }
    }
}
