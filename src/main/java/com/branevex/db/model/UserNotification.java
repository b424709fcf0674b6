/*
 * Defines a notification row for a user, tied to a transaction by txnId and stored by ORMLite in
 * the user_notification table. The same object can also be passed between Android components as a
 * Parcelable or serialized with Java serialization. The Parcel constructor and writeToParcel must
 * keep exactly the same field order. The linked Bank and UserTransaction are transient, so they
 * are never stored in the database or written to a parcel. Callers have to set them again after
 * loading or unparceling.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "user_notification")
@BackedUp
public class UserNotification extends BaseObject implements Parcelable, Serializable {

    /**
     * Integer notification kinds meant for the type field. The type column defaults to 0, which
     * matches none of these codes.
     */
    public static int ACCOUNT_MISSING = 1, BILL_PAY = 2, NEW_BILL = 3;

    /**
     * Android uses this to rebuild instances from a Parcel by calling the package-private Parcel
     * constructor.
     */
    public static final Creator<UserNotification> CREATOR = new Creator<UserNotification>() {
        @Override
        public UserNotification createFromParcel(Parcel source) {
            return new UserNotification(source);
        }

        @Override
        public UserNotification[] newArray(int size) {
            return new UserNotification[size];
        }
    };

    /**
     * Runtime-only link to a related bank. Being transient, it is skipped by Java serialization,
     * and writeToParcel does not write it, so it is null after any round trip.
     */
    private transient Bank linkedBank;

    private transient UserTransaction linkedTxn;

    /**
     * Generated by the database on insert. allowGeneratedIdInsert lets a row keep an id it already
     * has, such as one restored from a backup. JSON names this field userNotificationId.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    @SerializedName(value = "userNotificationId")
    private int id;

    @DatabaseField(canBeNull = false, columnName = "txn_id")
    private int txnId;

    @DatabaseField(columnName = "user_id")
    private String userId;

    /**
     * The column definition gives existing rows a default of 0 when the column is added.
     */
    @DatabaseField(canBeNull = false, columnName = "type", columnDefinition = "int not null default 0")
    private int type;

    @DatabaseField(canBeNull = false, columnName = "user_acted", columnDefinition = "boolean not null default false")
    private boolean userActed = false;

    @DatabaseField(canBeNull = false, columnName = "user_dismissed", columnDefinition = "boolean not null default false")
    private boolean userDismissed = false;

    /**
     * Creation, modification and transaction dates all start at the moment the object is built, so
     * a fresh instance satisfies the not-null columns before any setter runs.
     */
    @DatabaseField(canBeNull = false, columnName = "txn_date")
    Date txnDate = new Date();

    @DatabaseField
    boolean synced = false;

    @DatabaseField(canBeNull = false, columnName = "date_created")
    Date dateCreated = new Date();
    @DatabaseField(canBeNull = false, columnName = "date_modified")
    Date dateModified = new Date();

    public UserNotification() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any change to one method
     * must be made to the other, or every later value will be read into the wrong field.
     */
    UserNotification(Parcel source) {
        id = source.readInt();
        txnId = source.readInt();
        userId = source.readString();
        type = source.readInt();
        // Booleans travel as the strings "true"/"false". Boolean.parseBoolean turns anything else,
        // including null, into false.
        userActed = Boolean.parseBoolean(source.readString());
        userDismissed = Boolean.parseBoolean(source.readString());
        long cDate = source.readLong();
        // A time of 0 or below is read back as a null date, which matches how writeToParcel
        // encodes a null date as 0.
        txnDate = cDate > 0 ? new Date(cDate) : null;
        synced = Boolean.parseBoolean(source.readString());
        cDate = source.readLong();
        dateCreated = cDate > 0 ? new Date(cDate) : null;
        cDate = source.readLong();
        dateModified = cDate > 0 ? new Date(cDate) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two notifications are equal when they share txnId, type and userId. The id, the flags and
     * the dates are ignored, so a saved row and an unsaved copy with the same key fields compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserNotification that = (UserNotification) o;

        if (txnId != that.txnId) return false;
        if (type != that.type) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public int getId() {
        return id;
    }

    public Bank getLinkedBank() {
        return linkedBank;
    }

    public UserTransaction getLinkedTxn() {
        return linkedTxn;
    }

    public Date getTxnDate() {
        return txnDate;
    }

    public int getTxnId() {
        return txnId;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields that equals compares, using the usual 31-multiplier scheme,
        // so equal objects always get equal hash codes.
        int result = txnId;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isUserActed() {
        return userActed;
    }

    public boolean isUserDismissed() {
        return userDismissed;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinkedBank(Bank linkedBank) {
        this.linkedBank = linkedBank;
    }

    public void setLinkedTxn(UserTransaction linkedTxn) {
        this.linkedTxn = linkedTxn;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setTxnDate(Date txnDate) {
        this.txnDate = txnDate;
    }

    public void setTxnId(int txnId) {
        this.txnId = txnId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserActed(boolean userActed) {
        this.userActed = userActed;
    }

    public void setUserDismissed(boolean userDismissed) {
        this.userDismissed = userDismissed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserNotification{" +
                "id='" + id + '\'' +
                ", txnId='" + txnId + '\'' +
                ", userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", userActed='" + userActed + '\'' +
                ", userDismissed='" + userDismissed + '\'' +
                ", txnDate='" + txnDate + '\'' +
                ", synced='" + synced + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", dateModified='" + dateModified + '}';
    }

    /**
     * The write order here is the contract that the Parcel constructor reads back, field for
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(txnId);
        dest.writeString(userId);
        dest.writeInt(type);
        dest.writeString(Boolean.toString(userActed));
        dest.writeString(Boolean.toString(userDismissed));
        // A null date is written as 0 so that a long slot is always present, keeping the later
        // fields aligned.
        dest.writeLong(txnDate != null ? txnDate.getTime() : 0);
        dest.writeString(Boolean.toString(synced));
        dest.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        dest.writeLong(dateModified != null ? dateModified.getTime() : 0);
    }

}
