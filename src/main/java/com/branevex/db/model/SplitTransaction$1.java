package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

/**
 * Parcelable.Creator for SplitTransaction. Both methods hand straight off and keep no state of
 * their own.
 */
final class SplitTransaction$1 implements Creator<SplitTransaction> {
    SplitTransaction$1() {
    }

    @Override
    public final SplitTransaction createFromParcel(Parcel parcel) {
        return new SplitTransaction(parcel);
    }

    @Override
    public final SplitTransaction[] newArray(int size) {
        return new SplitTransaction[size];
    }
}
