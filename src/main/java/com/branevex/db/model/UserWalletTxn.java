/*
 * Holds one row of the user_wallet_txn table: an amount recorded for a user, with a balance after
 * it and optional links to a wallet, a referrer record, a redeemed coupon and a source. It also
 * stores a type, a description, redemption options and an expiry date. ORMLite maps the annotated
 * fields to columns, and the Parcelable methods carry the object between Android components.
 * UserWalletTxnCreator, exposed as CREATOR, rebuilds instances through the Parcel constructor,
 * which must follow writeToParcel's order. equals and hashCode rest on id alone.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "user_wallet_txn")
public class UserWalletTxn extends BaseObject implements Parcelable, Serializable {

    /**
     * Primary key that the caller sets; it is the only field used for equality and hashing.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Of the id links, only userId is required; the wallet and referrer ids may be null.
     */
    @DatabaseField(canBeNull = false, columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "user_wallet_id")
    private String userWalletId;
    /**
     * A plain string column with no foreign annotation, so ORMLite neither loads nor checks the
     * record it names.
     */
    @DatabaseField(columnName = "user_referrer_id")
    private String userReferrerId;
    @DatabaseField(columnName = "txn_desc")
    private String txnDesc;
    @DatabaseField(columnName = "txn_type")
    private String txnType;
    /**
     * With no columnName given, ORMLite names the column after the field, amount; the definition
     * makes it not null with a default of 0.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "double not null default 0")
    private double amount;
    /**
     * The Java name differs from the column name, balance_post_txn, and raw queries must use the
     * column name.
     */
    @DatabaseField(columnName = "balance_post_txn")
    private double balancePostTransaction;
    /**
     * Stored in the column redemption_options, which is shorter than the field name.
     */
    @DatabaseField(columnName = "redemption_options")
    private String redemptionOptionsAvailable;
    @DatabaseField(columnName = "redeemed_coupon_id")
    private String redeemedCouponId;
    @DatabaseField(columnName = "source_type")
    private String sourceType;
    @DatabaseField(columnName = "source_id")
    private String sourceId;
    /**
     * Optional; a null is sent through a parcel as 0 and read back as null.
     */
    @DatabaseField(columnName = "expiry_date")
    private Date expiryDate;
    /**
     * Both timestamps take the construction time, and no setter here refreshes them, so callers
     * set dateModified themselves.
     */
    @DatabaseField(canBeNull = false, columnName = "date_created")
    private Date dateCreated = new Date();
    @DatabaseField(canBeNull = false, columnName = "date_modified")
    private Date dateModified = new Date();

    public UserWalletTxn() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UserWalletTxn)) {
            return false;
        }

        final UserWalletTxn that = (UserWalletTxn) o;

        // Objects whose ids are both null count as equal; amounts, dates and links are never
        // compared.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalancePostTransaction() {
        return balancePostTransaction;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getId() {
        return id;
    }

    public String getRedeemedCouponId() {
        return redeemedCouponId;
    }

    public String getRedemptionOptionsAvailable() {
        return redemptionOptionsAvailable;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getTxnDesc() {
        return txnDesc;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserReferrerId() {
        return userReferrerId;
    }

    public String getUserWalletId() {
        return userWalletId;
    }

    @Override
    public int hashCode() {
        // Built only from id, with 0 for null, which keeps it consistent with equals.
        int result = id != null ? id.hashCode() : 0;
        return result;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBalancePostTransaction(double balancePostTransaction) {
        this.balancePostTransaction = balancePostTransaction;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRedeemedCouponId(String redeemedCouponId) {
        this.redeemedCouponId = redeemedCouponId;
    }

    public void setRedemptionOptionsAvailable(String redemptionOptionsAvailable) {
        this.redemptionOptionsAvailable = redemptionOptionsAvailable;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTxnDesc(String txnDesc) {
        this.txnDesc = txnDesc;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserReferrerId(String userReferrerId) {
        this.userReferrerId = userReferrerId;
    }

    public void setUserWalletId(String userWalletId) {
        this.userWalletId = userWalletId;
    }

    @Override
    public String toString() {
        // id and most strings are quoted, while userWalletId, userReferrerId and redeemedCouponId
        // print bare; any null field prints as null.
        final StringBuilder sb = new StringBuilder("UserWalletTxn{");
        sb.append("id='").append(id).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", userWalletId=").append(userWalletId);
        sb.append(", userReferrerId=").append(userReferrerId);
        sb.append(", txnDesc='").append(txnDesc).append('\'');
        sb.append(", txnType='").append(txnType).append('\'');
        sb.append(", amount=").append(amount);
        sb.append(", balancePostTransaction=").append(balancePostTransaction);
        sb.append(", redemptionOptionsAvailable='").append(redemptionOptionsAvailable).append('\'');
        sb.append(", redeemedCouponId=").append(redeemedCouponId);
        sb.append(", sourceType='").append(sourceType).append('\'');
        sb.append(", sourceId='").append(sourceId).append('\'');
        sb.append(", expiryDate=").append(expiryDate);
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The write order is the wire format: six strings, two doubles, four strings, then three longs,
     * fifteen values in all. The Parcel constructor reads the same fifteen values in the same
     * order, so any change must be made in both places.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(userId);
        out.writeString(userWalletId);
        out.writeString(userReferrerId);
        out.writeString(txnDesc);
        out.writeString(txnType);
        // The two doubles sit between the first six strings and the last four, so reading them in
        // another place would shift every later value.
        out.writeDouble(amount);
        out.writeDouble(balancePostTransaction);
        out.writeString(redemptionOptionsAvailable);
        out.writeString(redeemedCouponId);
        out.writeString(sourceType);
        out.writeString(sourceId);
        // Null dates go out as 0 so all three long slots are always present.
        out.writeLong(expiryDate != null ? expiryDate.getTime() : 0);
        out.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        out.writeLong(dateModified != null ? dateModified.getTime() : 0);
    }

    /**
     * Android finds the factory for unparcelling through this static field named CREATOR.
     */
    public static final Parcelable.Creator<UserWalletTxn> CREATOR = new UserWalletTxnCreator();

    /**
     * Field initializers run first, and then every field is overwritten from the parcel in the
     * order writeToParcel used.
     */
    UserWalletTxn(Parcel in) {
        this.id = in.readString();
        this.userId = in.readString();
        this.userWalletId = in.readString();
        this.userReferrerId = in.readString();
        this.txnDesc = in.readString();
        this.txnType = in.readString();
        this.amount = in.readDouble();
        this.balancePostTransaction = in.readDouble();
        this.redemptionOptionsAvailable = in.readString();
        this.redeemedCouponId = in.readString();
        this.sourceType = in.readString();
        this.sourceId = in.readString();
        long t = in.readLong();
        // A positive time becomes a Date; 0 or below becomes null, so an expiry that was null
        // survives the round trip.
        this.expiryDate = t > 0 ? new Date(t) : null;
        t = in.readLong();
        // This replaces the initializer's current time, so a dateCreated sent as null stays null.
        this.dateCreated = t > 0 ? new Date(t) : null;
        t = in.readLong();
        this.dateModified = t > 0 ? new Date(t) : null;
    }
}
