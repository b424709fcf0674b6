/*
 * Lets Android rebuild SettlementTransaction from a Parcel through its Parcel constructor and
 * create SettlementTransaction arrays of the requested size.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SettlementTransactionCreator implements Parcelable.Creator<SettlementTransaction> {
    @Override
    public final SettlementTransaction createFromParcel(Parcel in) {
        return new SettlementTransaction(in);
    }

    @Override
    public final SettlementTransaction[] newArray(int size) {
        return new SettlementTransaction[size];
    }
}
