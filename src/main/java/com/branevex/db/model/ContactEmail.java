/*
 * Defines an ORMLite row in the contact_email table that links an int contact id to one email
 * string, and that can also pass between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the id first and then the email. ContactEmailCreator, reached through
 * CREATOR, calls that constructor to rebuild an instance.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "contact_email")
public class ContactEmail extends BaseObject implements Parcelable, Serializable {

    @DatabaseField(columnName = "contact_id")
    private int contactId;
    @DatabaseField(columnName = "email")
    private String email;

    /**
     * No-argument constructor that ORMLite needs when it builds objects from rows in the table.
     */
    public ContactEmail() {

    }

    public ContactEmail(int contactId, String email) {
        this.contactId = contactId;
        this.email = email;
    }

    /**
     * Returns true only when both the contact id and the email match. The email may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactEmail)) return false;

        ContactEmail that = (ContactEmail) o;

        if (contactId != that.getContactId()) return false;
        if (email != null ? !email.equals(that.getEmail()) : that.getEmail() != null) return false;

        return true;
    }

    /**
     * The email may be null here. Its hash is combined with the contact id.
     */
    @Override
    public int hashCode() {
        // Example: a null email with contactId 5 gives 31 * 0 + 5 = 5.
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + contactId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: the int id first, then the email.
        dest.writeInt(contactId);
        dest.writeString(email);
    }

    public static final Creator<ContactEmail> CREATOR = new ContactEmailCreator();

    ContactEmail(Parcel in) {
        contactId = in.readInt();
        email = in.readString();
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "ContactEmail{" +
                "contactId=" + contactId +
                ", email='" + email + '\'' +
                '}';
    }
}
