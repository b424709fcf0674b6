package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

/**
 * Builds an Email from a parcel, which holds only the address (see Email.writeToParcel).
 * newArray returns an array of nulls.
 */
final class EmailCreator implements Creator<Email> {
    @Override
    public final Email createFromParcel(Parcel in) {
        return new Email(in.readString());
    }

    @Override
    public final Email[] newArray(int size) {
        return new Email[size];
    }
}
