/*
 * Holds the shared details of one split expense as a row of split_transaction_data, with
 * split_transaction_data_id as the ORMLite key. Those details are the payer, the full amount, the
 * group, category, notes, dates and sync flags. It also carries these details between Android
 * components in a Parcel. SplitTransaction rows point at a row here through their
 * splitTransactionDataId. Gson maps the id and the two client date fields to the names in
 * @SerializedName. writeToParcel and the Parcel constructor share one fixed order of twenty
 * values, and the splitTransaction and userTransactionId fields are neither stored nor parcelled.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import android.os.Parcelable.Creator;

@DatabaseTable(tableName = "split_transaction_data")
@BackedUp
public class SplitTransactionData extends BaseObject implements Parcelable, Serializable {
    /**
     * Android finds this static field by name when it unparcels the class. It delegates to the
     * package-private Parcel constructor.
     */
    public static final Creator<SplitTransactionData> CREATOR = new SplitTransactionDataCreator();
    @DatabaseField(columnName = "attach_bill_path")
    private String attachBillPath;
    /**
     * ORMLite uses the columnDefinition string verbatim as the column's SQL definition when it
     * creates the table, in place of the type it would derive from boolean.
     */
    @DatabaseField(columnDefinition = "bollean not null default false", columnName = "cash_txn")
    private boolean cashTxn;
    @DatabaseField(columnName = "category_id")
    private String categoryId;
    @SerializedName("clientDateCreated")
    @DatabaseField(columnName = "date_created")
    private long dateCreated;
    @SerializedName("clientDateModified")
    @DatabaseField(columnName = "date_modified")
    private long dateModified;
    @DatabaseField
    private boolean deleted;
    @DatabaseField(columnName = "deleted_by")
    private String deletedBy;
    /**
     * ORMLite uses columnName, which is spelled differently from the field. Renaming the Java
     * field therefore leaves the stored column name unchanged.
     */
    @DatabaseField(columnName = "divideUnequallyMethod")
    private int divideunequallymethod;
    @DatabaseField(columnName = "dont_sync")
    private boolean dontSync;
    /**
     * This value is held as an int rather than a boolean. It is parcelled with writeInt and
     * readInt unchanged, so any value round-trips exactly.
     */
    @DatabaseField(columnName = "isDividedEqually")
    private int isdividedequally;
    @DatabaseField(columnName = "location")
    private String location;
    /**
     * Package-private, unlike most fields, so code in the same package can reach it without the
     * getter.
     */
    @DatabaseField(columnName = "notes")
    String notes;
    @DatabaseField(columnName = "original_payment_amount")
    private double originalPaymentAmount;
    @DatabaseField(columnName = "paid_by")
    private String paidBy;
    @DatabaseField(columnName = "shortDescription")
    String shortDescription;
    @DatabaseField(columnName = "split_group_id")
    private String splitGroupId;
    /**
     * Back link to a share. It is neither persisted nor parcelled, so it is null after a load
     * until setSplitTransaction sets it.
     */
    SplitTransaction splitTransaction;
    /**
     * This is the primary key, named id in JSON. It is the first value in the parcelled form.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "split_transaction_data_id", id = true)
    private String splitTransactionDataId;
    @DatabaseField(columnName = "subcategory_id")
    private String subCategoryId;
    @DatabaseField
    private boolean synced;
    /**
     * Unlike the in-memory transactionDate of SplitTransaction, this date is stored as a column
     * and parcelled.
     */
    @DatabaseField(columnName = "transaction_date")
    private long transactionDate;
    /**
     * Plain int that is neither a column nor parcelled. It stays 0 unless setUserTransactionId is
     * called.
     */
    int userTransactionId;

    /**
     * ORMLite needs a no-argument constructor to build loaded rows. Fields start at null, zero or
     * false.
     */
    public SplitTransactionData() {
    }

    /**
     * Reads the twenty values in the exact order writeToParcel writes them. Inserting or moving a
     * value in only one of the two methods shifts every value read after it.
     */
    SplitTransactionData(Parcel parcel) {
        boolean dontSyncValue = true;
        this.splitTransactionDataId = parcel.readString();
        this.paidBy = parcel.readString();
        this.originalPaymentAmount = parcel.readDouble();
        this.splitGroupId = parcel.readString();
        this.location = parcel.readString();
        // The two int settings are copied as written, without any range check.
        this.isdividedequally = parcel.readInt();
        this.divideunequallymethod = parcel.readInt();
        this.transactionDate = parcel.readLong();
        this.categoryId = parcel.readString();
        this.subCategoryId = parcel.readString();
        this.shortDescription = parcel.readString();
        this.notes = parcel.readString();
        // Booleans arrive as ints, and any non-zero value reads as true.
        this.deleted = parcel.readInt() != 0;
        this.cashTxn = parcel.readInt() != 0;
        this.synced = parcel.readInt() != 0;
        this.dateCreated = parcel.readLong();
        this.dateModified = parcel.readLong();
        this.deletedBy = parcel.readString();
        // 0 decodes to false and any other int to true, mirroring the 1 or 0 that writeToParcel
        // writes.
        this.dontSync = parcel.readInt() == 0 ? false : dontSyncValue;
        // attachBillPath comes after the dontSync int because writeToParcel puts it there, as the
        // final value.
        this.attachBillPath = parcel.readString();
    }

    /**
     * Returning 0 declares that the parcelled form holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Compares splitTransactionDataId, paidBy, originalPaymentAmount and splitGroupId. A null id,
     * paidBy or splitGroupId matches only a null value on the other object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SplitTransactionData)) {
            return false;
        }
        SplitTransactionData splitTransactionData = (SplitTransactionData) obj;
        if (this.splitTransactionDataId == null ? splitTransactionData.getSplitTransactionDataId() != null : !this.splitTransactionDataId.equals(splitTransactionData.getSplitTransactionDataId())) {
            return false;
        }
        if (this.paidBy == null ? splitTransactionData.getPaidBy() != null : !this.paidBy.equals(splitTransactionData.getPaidBy())) {
            return false;
        }
        // Doubles are compared with !=, so 0.0 and -0.0 count as equal, while a NaN amount never
        // matches another object's NaN.
        if (this.originalPaymentAmount != splitTransactionData.getOriginalPaymentAmount()) {
            return false;
        }
        // The group id uses the same null rule as the id and payer checks: both null match, and a
        // single null does not.
        return (this.splitGroupId == null ? splitTransactionData.getSplitGroupId() == null : this.splitGroupId.equals(splitTransactionData.getSplitGroupId())) ? true : false;
    }

    public String getAttachBillPath() {
        return this.attachBillPath;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public long getDateCreated() {
        return this.dateCreated;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public String getDeletedBy() {
        return this.deletedBy;
    }

    public int getDivideunequallymethod() {
        return this.divideunequallymethod;
    }

    public int getIsdividedequally() {
        return this.isdividedequally;
    }

    public String getLocation() {
        return this.location;
    }

    public String getNotes() {
        return this.notes;
    }

    public double getOriginalPaymentAmount() {
        return this.originalPaymentAmount;
    }

    public String getPaidBy() {
        return this.paidBy;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public String getSplitGroupId() {
        return this.splitGroupId;
    }

    public SplitTransaction getSplitTransaction() {
        return this.splitTransaction;
    }

    public String getSplitTransactionDataId() {
        return this.splitTransactionDataId;
    }

    public String getSubCategoryId() {
        return this.subCategoryId;
    }

    public long getTransactionDate() {
        return this.transactionDate;
    }

    public int getUserTransactionId() {
        return this.userTransactionId;
    }

    /**
     * Combines the same four values as equals, so equal objects hash alike. Null strings are
     * skipped without a multiply. The (int) cast truncates the amount toward zero: for a null id,
     * payer and group with an amount of 12.75, hashCode goes 0, then 0 * 31 + 12 = 12, and 12.2
     * gives the same 12.
     */
    @Override
    public int hashCode() {
        int hashCode = 0 + (this.splitTransactionDataId != null ? this.splitTransactionDataId.hashCode() : 0);
        if (this.paidBy != null) {
            hashCode = (hashCode * 31) + this.paidBy.hashCode();
        }
        // The amount is always mixed in, even when it is 0.0. Truncation makes amounts within one
        // whole unit share this term.
        hashCode = (hashCode * 31) + ((int) this.originalPaymentAmount);
        return this.splitGroupId != null ? (hashCode * 31) + this.splitGroupId.hashCode() : hashCode;
    }

    public boolean isCashTxn() {
        return this.cashTxn;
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

    public void setAttachBillPath(String attachBillPath) {
        this.attachBillPath = attachBillPath;
    }

    public void setCashTxn(boolean cashTxn) {
        this.cashTxn = cashTxn;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public void setDivideunequallymethod(int divideunequallymethod) {
        this.divideunequallymethod = divideunequallymethod;
    }

    public void setDontSync(boolean dontSync) {
        this.dontSync = dontSync;
    }

    public void setIsdividedequally(int isdividedequally) {
        this.isdividedequally = isdividedequally;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOriginalPaymentAmount(double originalPaymentAmount) {
        this.originalPaymentAmount = originalPaymentAmount;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSplitGroupId(String splitGroupId) {
        this.splitGroupId = splitGroupId;
    }

    public void setSplitTransaction(SplitTransaction splitTransaction) {
        this.splitTransaction = splitTransaction;
    }

    public void setSplitTransactionDataId(String splitTransactionDataId) {
        this.splitTransactionDataId = splitTransactionDataId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setTransactionDate(long transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setUserTransactionId(int userTransactionId) {
        this.userTransactionId = userTransactionId;
    }

    @Override
    public String toString() {
        // Lists every field, including the linked splitTransaction, which is rendered through its
        // own toString.
        return "SplitTransactionData{splitTransactionDataId='" + this.splitTransactionDataId + '\'' + ", paidBy='" + this.paidBy + '\'' + ", originalPaymentAmount=" + this.originalPaymentAmount + ", splitGroupId='" + this.splitGroupId + '\'' + ", location='" + this.location + '\'' + ", isdividedequally=" + this.isdividedequally + ", divideunequallymethod=" + this.divideunequallymethod + ", transactionDate=" + this.transactionDate + ", categoryId='" + this.categoryId + '\'' + ", subCategoryId='" + this.subCategoryId + '\'' + ", shortDescription='" + this.shortDescription + '\'' + ", notes='" + this.notes + '\'' + ", deleted=" + this.deleted + ", cashTxn=" + this.cashTxn + ", synced=" + this.synced + ", dateCreated=" + this.dateCreated + ", dateModified=" + this.dateModified + ", deletedBy='" + this.deletedBy + '\'' + ", dontSync=" + this.dontSync + ", attachBillPath='" + this.attachBillPath + '\'' + ", splitTransaction=" + this.splitTransaction + ", userTransactionId=" + this.userTransactionId + '}';
    }

    /**
     * Writes twenty values in the same order the Parcel constructor reads them. The flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // dontSync is written as an int: this variable starts at 1 and becomes 0 when the flag is
        // false.
        int dontSyncValue = 1;
        parcel.writeString(this.splitTransactionDataId);
        parcel.writeString(this.paidBy);
        parcel.writeDouble(this.originalPaymentAmount);
        parcel.writeString(this.splitGroupId);
        parcel.writeString(this.location);
        parcel.writeInt(this.isdividedequally);
        parcel.writeInt(this.divideunequallymethod);
        parcel.writeLong(this.transactionDate);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.subCategoryId);
        parcel.writeString(this.shortDescription);
        parcel.writeString(this.notes);
        parcel.writeInt(this.deleted ? 1 : 0);
        parcel.writeInt(this.cashTxn ? 1 : 0);
        parcel.writeInt(this.synced ? 1 : 0);
        parcel.writeLong(this.dateCreated);
        parcel.writeLong(this.dateModified);
        parcel.writeString(this.deletedBy);
        if (!this.dontSync) {
            dontSyncValue = 0;
        }
        parcel.writeInt(dontSyncValue);
        // attachBillPath is written last, after the dontSync int, which is the position the Parcel
        // constructor expects.
        parcel.writeString(this.attachBillPath);
    }

    /**
     * Factory behind CREATOR. newArray returns an array of nulls of the requested size, as
     * Parcelable.Creator requires.
     */
    static final class SplitTransactionDataCreator implements Creator<SplitTransactionData> {
        SplitTransactionDataCreator() {
        }

        @Override
        public final SplitTransactionData createFromParcel(Parcel parcel) {
            return new SplitTransactionData(parcel);
        }

        @Override
        public final SplitTransactionData[] newArray(int size) {
            return new SplitTransactionData[size];
        }
    }
}
