/*
 * Rebuilds a Contact from a Parcel through its package-private Parcel constructor, and creates
 * typed arrays on request.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

final class ContactCreator implements Creator<Contact> {
    @Override
    public final Contact createFromParcel(Parcel in) {
        return new Contact(in);
    }

    @Override
    public final Contact[] newArray(int size) {
        return new Contact[size];
    }
}
