/*
 * Lets Android rebuild SettlementData from a Parcel through its Parcel constructor and create
 * SettlementData arrays of the requested size.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SettlementDataCreator implements Parcelable.Creator<SettlementData> {
    @Override
    public final SettlementData createFromParcel(Parcel in) {
        return new SettlementData(in);
    }

    @Override
    public final SettlementData[] newArray(int size) {
        return new SettlementData[size];
    }
}
