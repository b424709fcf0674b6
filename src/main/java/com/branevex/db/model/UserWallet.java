/*
 * Holds one row of the user_wallet table: a wallet tied to a user id, with a type, name, nickname,
 * identifier, password, a numeric balance and its date, and creation and modification timestamps.
 * ORMLite maps the annotated fields to columns, and the Parcelable methods pass the object between
 * Android components. writeToParcel and the Parcel constructor share an order of eleven values,
 * and UserWalletCreator, exposed as CREATOR, calls that constructor. equals and hashCode use only
 * id.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "user_wallet")
public class UserWallet extends BaseObject implements Parcelable, Serializable {

    /**
     * Primary key set by the caller; equals and hashCode look at no other field.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "wallet_type_id")
    private String walletTypeId;
    @DatabaseField(columnName = "wallet_name")
    private String walletName;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "wallet_identifier")
    private String walletIdentifier;
    @DatabaseField(columnName = "wallet_password")
    private String walletPassword;
    @DatabaseField(canBeNull = false, columnName = "balance", columnDefinition = "long not null default 0")
    private double balance;
    /**
     * Not null in the table, yet no default is set here, so a value must be assigned before the
     * row is stored.
     */
    @DatabaseField(canBeNull = false, columnName = "balance_date")
    private Date balanceDate;
    @DatabaseField(canBeNull = false, columnName = "date_created")
    private Date dateCreated = new Date();
    @DatabaseField(canBeNull = false, columnName = "date_modified")
    private Date dateModified = new Date();

    public UserWallet() {
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UserWallet)) {
            return false;
        }

        final UserWallet that = (UserWallet) o;

        // Objects with null ids are equal to each other; balance and the other fields play no
        // part.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    public double getBalance() {
        return balance;
    }

    public Date getBalanceDate() {
        return balanceDate;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getWalletIdentifier() {
        return walletIdentifier;
    }

    public String getWalletName() {
        return walletName;
    }

    public String getWalletPassword() {
        return walletPassword;
    }

    public String getWalletTypeId() {
        return walletTypeId;
    }

    @Override
    public int hashCode() {
        // Uses id alone, with 0 for null, so that equal wallets share a hash.
        int result = id != null ? id.hashCode() : 0;
        return result;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWalletIdentifier(String walletIdentifier) {
        this.walletIdentifier = walletIdentifier;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public void setWalletPassword(String walletPassword) {
        this.walletPassword = walletPassword;
    }

    public void setWalletTypeId(String walletTypeId) {
        this.walletTypeId = walletTypeId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserWallet{");
        sb.append("id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", walletTypeId='").append(walletTypeId).append('\'');
        sb.append(", walletName='").append(walletName).append('\'');
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", walletIdentifier='").append(walletIdentifier).append('\'');
        // Any non-null password prints as four asterisks and a null one as null, so the stored
        // value never appears in this text.
        sb.append(", walletPassword='").append(walletPassword != null ? "****" : null).append('\'');
        sb.append(", balance=").append(balance);
        sb.append(", balanceDate=").append(balanceDate);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Eleven values in this order form the wire format the Parcel constructor reads back, so both
     * methods must change together.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(userId);
        out.writeString(walletTypeId);
        out.writeString(walletName);
        out.writeString(nickname);
        out.writeString(walletIdentifier);
        out.writeString(walletPassword);
        // The balance goes through writeDouble and comes back through readDouble, so the exact
        // double value survives the trip.
        out.writeDouble(balance);
        // A null date is sent as 0 so each of the three long slots is always filled.
        out.writeLong(balanceDate != null ? balanceDate.getTime() : 0);
        out.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        out.writeLong(dateModified != null ? dateModified.getTime() : 0);
    }

    /**
     * Android finds the factory for unparcelling through this static field named CREATOR.
     */
    public static final Parcelable.Creator<UserWallet> CREATOR = new UserWalletCreator();

    UserWallet(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.walletTypeId = in.readString();
        this.walletName = in.readString();
        this.nickname = in.readString();
        this.walletIdentifier = in.readString();
        this.walletPassword = in.readString();
        this.balance = in.readDouble();
        long t = in.readLong();
        // Only a positive time gives a Date; the 0 that stands for null, and any earlier time,
        // give null.
        this.balanceDate = t > 0 ? new Date(t) : null;
        t = in.readLong();
        // This overwrites the current time set by the initializer, so a timestamp sent as null
        // stays null.
        this.dateCreated = t > 0 ? new Date(t) : null;
        t = in.readLong();
        this.dateModified = t > 0 ? new Date(t) : null;
    }
}
