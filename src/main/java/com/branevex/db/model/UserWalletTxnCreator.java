/*
 * Gives Android the factory that rebuilds UserWalletTxn objects, leaving all field reading to the
 * Parcel constructor.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserWalletTxnCreator implements Parcelable.Creator<UserWalletTxn> {

    public final UserWalletTxn createFromParcel(Parcel in) {
        return new UserWalletTxn(in);
    }

    public final UserWalletTxn[] newArray(int size) {
        return new UserWalletTxn[size];
    }
}
