/*
 * Holds one row of the user_referrer table. The row links the id of a referring user to the id of
 * a referred user, with the referral code, a boolean status and its date, a status description,
 * device and phone details, and a campaign identifier. ORMLite maps each annotated field to its
 * column, and the Parcelable methods carry the same object between Android components.
 * writeToParcel and the package-private Parcel constructor must agree on the order of thirteen
 * values, and UserReferrerCreator, exposed as CREATOR, calls that constructor. Identity for equals
 * and hashCode rests on id alone.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "user_referrer")
public class UserReferrer extends BaseObject implements Parcelable, Serializable {

    /**
     * Primary key that ORMLite does not generate here, so the caller sets it before the row is
     * created; it is also the only field equals and hashCode compare.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "referred_by_user_id")
    private String referredByUserId;
    @DatabaseField(canBeNull = false, columnName = "referred_user_id")
    private String referredUserId;
    @DatabaseField(canBeNull = false, columnName = "referral_code")
    private String referralCode;
    /**
     * The column definition gives the database a default of false; a new Java object also starts
     * at false, the primitive default.
     */
    @DatabaseField(columnName = "status", columnDefinition = "boolean not null default false")
    private boolean status;
    @DatabaseField(columnName = "status_date")
    private Date statusDate;
    @DatabaseField(columnName = "referral_status_desc")
    private String referralstatusDesc;
    @DatabaseField(columnName = "imei_number")
    private String imeiNumber;
    @DatabaseField(columnName = "device_id")
    private String deviceId;
    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;
    /**
     * Both timestamps take the construction time, and no setter here refreshes them, so callers
     * update dateModified themselves.
     */
    @DatabaseField(canBeNull = false, columnName = "date_created")
    private Date dateCreated = new Date();
    @DatabaseField(canBeNull = false, columnName = "date_modified")
    private Date dateModified = new Date();
    @DatabaseField(columnName = "campaign_identifier")
    private String campaignIdentifier;

    public UserReferrer() {
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof UserReferrer)) {
            return false;
        }

        final UserReferrer that = (UserReferrer) o;

        // Two objects whose ids are both null count as equal; every other field is ignored, even
        // when it differs.
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        return true;
    }

    public String getCampaignIdentifier() {
        return campaignIdentifier;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferralstatusDesc() {
        return referralstatusDesc;
    }

    public String getReferredByUserId() {
        return referredByUserId;
    }

    public String getReferredUserId() {
        return referredUserId;
    }

    public Date getStatusDate() {
        return statusDate;
    }

    @Override
    public int hashCode() {
        // Built only from id, with 0 for a null id, so that any two equal objects share a hash.
        int result = id != null ? id.hashCode() : 0;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCampaignIdentifier(String campaignIdentifier) {
        this.campaignIdentifier = campaignIdentifier;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setReferralstatusDesc(String referralstatusDesc) {
        this.referralstatusDesc = referralstatusDesc;
    }

    public void setReferredByUserId(String referredByUserId) {
        this.referredByUserId = referredByUserId;
    }

    public void setReferredUserId(String referredUserId) {
        this.referredUserId = referredUserId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStatusDate(Date statusDate) {
        this.statusDate = statusDate;
    }

    @Override
    public String toString() {
        // Prints every field for debugging; most strings are quoted, while id, status, the dates
        // and campaignIdentifier print bare, and null fields print as null.
        final StringBuilder sb = new StringBuilder("UserReferrer{");
        sb.append("id=").append(id);
        sb.append(", referredByUserId='").append(referredByUserId).append('\'');
        sb.append(", referredUserId='").append(referredUserId).append('\'');
        sb.append(", referralCode='").append(referralCode).append('\'');
        sb.append(", status=").append(status);
        sb.append(", statusDate=").append(statusDate);
        sb.append(", referralstatusDesc='").append(referralstatusDesc)
                .append('\'');
        sb.append(", imeiNumber='").append(imeiNumber).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", phoneNumber='").append(phoneNumber).append('\'');
        sb.append(", dateCreated=").append(dateCreated);
        sb.append(", dateModified=").append(dateModified);
        sb.append(", campaignIdentifier=").append(campaignIdentifier);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The thirteen writes below are the wire format the Parcel constructor reads back, so any
     * added, removed or reordered value needs the same change there, or every later field lands in
     * the wrong slot.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(referredByUserId);
        out.writeString(referredUserId);
        out.writeString(referralCode);
        // status travels as the text true or false, so the reader parses it with Boolean.valueOf
        // rather than reading a boolean.
        out.writeString(String.valueOf(status));
        out.writeString(referralstatusDesc);
        // A null date is written as 0 so the slot is always filled; statusDate sits between the
        // description and the IMEI, not beside the other two dates.
        out.writeLong(statusDate != null ? statusDate.getTime() : 0);
        out.writeString(imeiNumber);
        out.writeString(deviceId);
        out.writeString(phoneNumber);
        out.writeLong(dateCreated != null ? dateCreated.getTime() : 0);
        out.writeLong(dateModified != null ? dateModified.getTime() : 0);
        out.writeString(campaignIdentifier);
    }

    /**
     * Android finds the factory for unparcelling through this static field named CREATOR.
     */
    public static final Parcelable.Creator<UserReferrer> CREATOR = new UserReferrerCreator();

    /**
     * Package-private so that the creator class in this package can call it; it must read in
     * exactly the write order.
     */
    UserReferrer(Parcel in) {
        this.id = in.readString();
        this.referredByUserId = in.readString();
        this.referredUserId = in.readString();
        this.referralCode = in.readString();
        // Boolean.valueOf yields true only for the text true in any letter case; false or null
        // gives false.
        this.status = Boolean.valueOf(in.readString());
        this.referralstatusDesc = in.readString();
        long t = in.readLong();
        // Only a positive time becomes a Date: the 0 written for null comes back as null, and so
        // would the epoch itself or any earlier time.
        this.statusDate = t > 0 ? new Date(t) : null;
        this.imeiNumber = in.readString();
        this.deviceId = in.readString();
        this.phoneNumber = in.readString();
        t = in.readLong();
        // This replaces the current time set by the field initializer, so a timestamp sent as null
        // stays null after unparcelling.
        this.dateCreated = t > 0 ? new Date(t) : null;
        t = in.readLong();
        this.dateModified = t > 0 ? new Date(t) : null;
        this.campaignIdentifier = in.readString();
    }
}
