/*
 * Gives Android the factory that rebuilds UserWallet objects from a parcel through the
 * package-private constructor.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserWalletCreator implements Parcelable.Creator<UserWallet> {
    public final UserWallet createFromParcel(Parcel in) {
        return new UserWallet(in);
    }

    public final UserWallet[] newArray(int size) {
        return new UserWallet[size];
    }
}
