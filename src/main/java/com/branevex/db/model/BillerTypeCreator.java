/*
 * Rebuilds BillerType objects from a Parcel and allocates typed arrays during Parcelable
 * unmarshalling.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BillerTypeCreator implements Parcelable.Creator<BillerType> {
    @Override
    public BillerType createFromParcel(Parcel parcel) {
        return new BillerType(parcel);
    }

    @Override
    public BillerType[] newArray(int i) {
        return new BillerType[i];
    }
}
