/*
 * Defines the contact row that ORMLite stores in the contact table, keyed by phone number. The
 * same object travels between Android components as a Parcelable and maps to JSON through Gson
 * annotations. writeToParcel and the Parcel constructor handle the fields in the same fixed order,
 * and ContactCreator, reached through CREATOR, calls that constructor to rebuild an instance. The
 * in-memory bitmap is kept beside the stored fields but is neither stored nor parcelled. getName
 * and getStrippedPhoneNumber derive display values from the raw name and number instead of
 * returning them unchanged.
 */
package com.branevex.db.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.utils.StringUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "contact")
@BackedUp
public class Contact extends BaseObject implements Parcelable, ContactType, Serializable {

    /**
     * Primary key of the table, so two contacts with the same number are the same row.
     */
    @DatabaseField(columnName = "phone_number", id = true)
    private String phoneNumber;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "aliases")
    private String aliases;
    @DatabaseField(columnName = "profile_picture_uri")
    private String profilePictureUri;
    @DatabaseField(columnName = "profile_picture_alternates")
    private String profilePictureAlternates;
    @DatabaseField(columnName = "emails")
    private String emails;
    /**
     * The column definition makes the flag non-null with false as its default, so rows inserted
     * without it read back as false.
     */
    @DatabaseField(columnName = "is_me", columnDefinition = "boolean not null default false")
    private boolean isMe;
    /**
     * Uses ORMLite's default column name, which is taken from the field name.
     */
    @DatabaseField
    private boolean synced;
    /**
     * Gson reads and writes this under the key clientDateCreated, and the column defaults to 0
     * when unset.
     */
    @SerializedName(value = "clientDateCreated")
    @DatabaseField(columnDefinition = "long not null default 0")
    private long dateCreated;
    /**
     * Gson reads and writes this under the key clientDateModified, and the column defaults to 0
     * when unset.
     */
    @SerializedName(value = "clientDateModified")
    @DatabaseField(columnDefinition = "long not null default 0")
    private long dateModified;
    @DatabaseField(columnName = "verified")
    private boolean verified;
    @DatabaseField(columnName = "send_loan_notification")
    private boolean sendLoanNotification;


    /**
     * Held only in memory. It has no DatabaseField, Expose tells Gson to skip it when serializing,
     * and writeToParcel leaves it out. A loaded or unparcelled contact therefore has a null bitmap
     * until setProfileBitmap is called.
     */
    @Expose(serialize = false)
    private Bitmap profileBitmap;

    /**
     * No-argument constructor that ORMLite needs to create instances when reading rows.
     */
    public Contact() {
    }

    /**
     * Only fields that are non-null on this side are compared, so a contact with a null name
     * matches any name. The fields synced, the dates, verified and sendLoanNotification play no
     * part. The other contact's name is read as stored, so both sides compare raw names.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;

        Contact contact = (Contact) o;

        if (phoneNumber != null && !phoneNumber.equals(contact.getPhoneNumber())) return false;
        if (name != null && !name.equals(contact.name)) return false;
        if (aliases != null && !aliases.equals(contact.getAliases())) return false;
        if (profilePictureUri != null && !profilePictureUri.equals(contact.getProfilePictureUri())) return false;
        if (profilePictureAlternates != null && !profilePictureAlternates.equals(contact.getProfilePictureAlternates())) return false;
        if (emails != null && !emails.equals(contact.getEmails())) return false;
        if (isMe != contact.getIsMe()) return false;

        return true;
    }

    /**
     * Each non-null string is folded in as result = 31 * result + hash. Null fields are skipped
     * instead of counting as zero, and the isMe flag is always folded in last. Example: phone "a"
     * (hash 97), every other string null and isMe false gives 31 * 97 + 0 = 3007.
     */
    @Override
    public int hashCode() {
        int result = 0;
        if (phoneNumber != null) result += phoneNumber.hashCode();
        if (name != null) result = 31 * result + name.hashCode();
        if (aliases != null) result = 31 * result + aliases.hashCode();
        if (profilePictureUri != null) result = 31 * result + profilePictureUri.hashCode();
        if (profilePictureAlternates != null) result = 31 * result + profilePictureAlternates.hashCode();
        if (emails != null) result = 31 * result + emails.hashCode();
        result = 31 * result + (isMe ? 1 : 0);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings, then the flags and dates in a fixed order, with each boolean sent as
     * an int of 1 or 0. The Parcel constructor reads back in exactly this order, so adding or
     * moving a field means changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(name);
        dest.writeString(aliases);
        dest.writeString(profilePictureUri);
        dest.writeString(profilePictureAlternates);
        dest.writeString(emails);
        dest.writeInt(isMe ? 1 : 0);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(dateCreated);
        dest.writeLong(dateModified);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(sendLoanNotification ? 1 : 0);
    }
    /**
     * Android finds this static field by name when unparcelling, and it hands the work to
     * ContactCreator.
     */
    public static final Creator<Contact> CREATOR = new ContactCreator();

    /**
     * Package-private so that ContactCreator can call it. Any non-zero int read back counts as
     * true.
     */
    Contact(Parcel in) {
        phoneNumber = in.readString();
        name = in.readString();
        aliases = in.readString();
        profilePictureUri = in.readString();
        profilePictureAlternates = in.readString();
        emails = in.readString();
        isMe = in.readInt() != 0;
        synced = in.readInt() != 0;
        dateCreated = in.readLong();
        dateModified = in.readLong();
        verified = in.readInt() != 0;
        sendLoanNotification = in.readInt() != 0;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    /**
     * Returns the text before the first space, or the whole name when there is no space, or an
     * empty string when the name is null. Example: "ab cd ef" gives "ab". A name that starts with
     * a space gives "" because the space is at index 0.
     */
    public String getFirstName() {
        String firstName = "";
        if (this.name != null) {
            int idx = name.indexOf(" ");
            if (idx == -1) {
                return this.name;
            }
            firstName = name.substring(0, idx);
        }
        return firstName;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    @Override
    public String getName() {
        // Null or empty names skip the check and are returned as stored. The test trims and
        // lowercases first, so "x LAST " qualifies and returns "x". "Last" on its own has no
        // space, so getFirstName returns it whole as "Last".
        if (StringUtils.isNotEmpty(name)) {
            // A name ending in "last" yields only the first name
            if (name.toLowerCase().trim().endsWith("last")) {
                return getFirstName();
            }
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Bitmap getProfileBitmap() {
        return profileBitmap;
    }

    public void setProfileBitmap(Bitmap profileBitmap) {
        this.profileBitmap = profileBitmap;
    }

    /**
     * Reads the same field as getProfilePictureUri, and setProfilePicture writes the same field as
     * setProfilePictureUri, so either pair can be used.
     */
    public String getProfilePicture() {
        return profilePictureUri;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePictureUri = profilePicture;
    }

    public String getProfilePictureAlternates() {
        return profilePictureAlternates;
    }

    public void setProfilePictureAlternates(String profilePictureAlternates) {
        this.profilePictureAlternates = profilePictureAlternates;
    }

    @Override
    public String getProfilePictureUri() {
        return profilePictureUri;
    }

    public void setProfilePictureUri(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Drops a leading "+91" and returns every other value unchanged, including null. Example:
     * "+91123" becomes "123", while "91123" is returned as is.
     */
    public String getStrippedPhoneNumber() {
        if (phoneNumber != null && phoneNumber.startsWith("+91")) {
            return phoneNumber.substring(3);
        }
        return phoneNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSendLoanNotification() {
        return sendLoanNotification;
    }

    public void setSendLoanNotification(boolean sendLoanNotification) {
        this.sendLoanNotification = sendLoanNotification;
    }

    /**
     * Lists every stored field but leaves out the bitmap.
     */
    @Override
    public String toString() {
        return "Contact{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", name='" + name + '\'' +
                ", aliases='" + aliases + '\'' +
                ", profilePictureUri='" + profilePictureUri + '\'' +
                ", profilePictureAlternates='" + profilePictureAlternates + '\'' +
                ", emails='" + emails + '\'' +
                ", isMe=" + isMe +
                ", synced=" + synced +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", verified=" + verified +
                ", sendLoanNotification=" + sendLoanNotification +
                '}';
    }
}
