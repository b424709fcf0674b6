package com.branevex.db.model;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.branevex.utils.ContactUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A phone number from the address book, keyed by the number itself.
 */
@DatabaseTable(tableName = "phone")
public class Phone extends BaseObject implements Serializable {

    @DatabaseField(id = true, columnName = "phone_number")
    private String phoneNumber;
    @DatabaseField(columnName = "phone_contact_id")
    private int phoneContactId;
    @DatabaseField(columnName = "mobile")
    private boolean mobile;
    @DatabaseField(columnName = "is_me")
    private boolean isMe;

    public Phone() {
    }

    /**
     * One row of the contacts provider's phone table; the number is kept in its normalized form
     * (null when it can't be parsed).
     */
    public Phone(Cursor cursor) {
        phoneContactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
        phoneNumber = ContactUtils.normalizePhoneNumber(
                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        mobile = typeIndex >= 0 && cursor.getInt(typeIndex) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getPhoneContactId() {
        return phoneContactId;
    }

    public void setPhoneContactId(int phoneContactId) {
        this.phoneContactId = phoneContactId;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isIsMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    @Override
    public String toString() {
        return "Phone{" +
                "phoneNumber=" + phoneNumber +
                ", phoneContactId=" + phoneContactId +
                ", mobile=" + mobile +
                ", isMe=" + isMe +
                '}';
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Phone that = (Phone) o;
        return phoneNumber != null ? phoneNumber.equals(that.phoneNumber) : that.phoneNumber == null;
    }
}
