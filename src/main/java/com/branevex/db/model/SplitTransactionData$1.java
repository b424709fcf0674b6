package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

/**
 * Parcelable.Creator for SplitTransactionData. newArray returns an array of nulls of the requested
 * size.
 */
final class SplitTransactionData$1 implements Creator<SplitTransactionData> {
    SplitTransactionData$1() {
    }

    @Override
    public final SplitTransactionData createFromParcel(Parcel parcel) {
        return new SplitTransactionData(parcel);
    }

    @Override
    public final SplitTransactionData[] newArray(int size) {
        return new SplitTransactionData[size];
    }
}
