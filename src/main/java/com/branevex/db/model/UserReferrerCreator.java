/*
 * Gives Android the factory that rebuilds UserReferrer objects, handing all field reading to the
 * Parcel constructor.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserReferrerCreator implements Parcelable.Creator<UserReferrer> {

    public final UserReferrer createFromParcel(Parcel in) {
        return new UserReferrer(in);
    }

    public final UserReferrer[] newArray(int size) {
        return new UserReferrer[size];
    }
}
