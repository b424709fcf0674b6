/*
 * Rebuilds a Coupons instance from a Parcel by calling its Parcel constructor, and creates typed
 * arrays on request.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

final class CouponsCreator implements Creator<Coupons> {
    @Override
    public final Coupons createFromParcel(Parcel in) {
        return new Coupons(in);
    }

    @Override
    public final Coupons[] newArray(int size) {
        return new Coupons[size];
    }
}
