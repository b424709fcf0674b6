/*
 * Rebuilds UserBill objects from a Parcel through UserBill's package-private constructor, and
 * allocates typed arrays for Android's Parcelable machinery.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable Creator for UserBill.
 */
final class UserBillCreator implements Parcelable.Creator<UserBill> {
    @Override
    public final UserBill createFromParcel(Parcel in) {
        return new UserBill(in);
    }

    @Override
    public final UserBill[] newArray(int size) {
        return new UserBill[size];
    }
}
