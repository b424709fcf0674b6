/*
 * Defines an ORMLite row in the contact_phone table that ties an int contact id to one phone
 * number string, and that can also be passed as a Parcelable. The id and the number are parcelled
 * in that order. ContactPhoneCreator, reached through CREATOR, rebuilds an instance with the
 * matching Parcel constructor. Equality and hashing both use exactly these two fields.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "contact_phone")
public class ContactPhone extends BaseObject implements Parcelable, Serializable {

    @DatabaseField(columnName = "contact_id")
    private int contactId;
    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;

    /**
     * No-argument constructor that ORMLite needs when loading rows.
     */
    public ContactPhone() {

    }

    public ContactPhone(int contactId, String phoneNumber) {
        this.contactId = contactId;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns false when either the contact id or the number differs, so both values must match.
     * A null phone number matches only another null phone number.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactPhone)) return false;

        ContactPhone that = (ContactPhone) o;

        if (contactId != that.getContactId() || (phoneNumber != null ? !phoneNumber.equals(that.getPhoneNumber()) : that.getPhoneNumber() != null)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the id instead of the number, so the fold order differs from ContactEmail.
        // Example: contactId 2 with a null number gives 31 * 2 + 0 = 62.
        int result = contactId;
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this order: the id, then the number.
        dest.writeInt(contactId);
        dest.writeString(phoneNumber);
    }

    public static final Parcelable.Creator<ContactPhone> CREATOR = new ContactPhoneCreator();

    ContactPhone(Parcel in) {
        contactId = in.readInt();
        phoneNumber = in.readString();
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "ContactPhone{" +
                "contactId=" + contactId +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
