/*
 * Rebuilds a ContactPhone from a Parcel through its package-private Parcel constructor, and
 * creates typed arrays on request.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

final class ContactPhoneCreator implements Creator<ContactPhone> {
    @Override
    public final ContactPhone createFromParcel(Parcel in) {
        return new ContactPhone(in);
    }

    @Override
    public final ContactPhone[] newArray(int size) {
        return new ContactPhone[size];
    }
}
