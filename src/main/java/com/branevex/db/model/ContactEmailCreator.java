/*
 * Rebuilds a ContactEmail from a Parcel through its package-private Parcel constructor, and
 * creates typed arrays on request.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

final class ContactEmailCreator implements Creator<ContactEmail> {
    @Override
    public final ContactEmail createFromParcel(Parcel in) {
        return new ContactEmail(in);
    }

    @Override
    public final ContactEmail[] newArray(int size) {
        return new ContactEmail[size];
    }
}
