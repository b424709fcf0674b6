/*
 * Rebuilds Merchant objects from parcels through their package-private constructor.
 * Merchant.CREATOR exposes the instance.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MerchantCreator implements Parcelable.Creator<Merchant> {

  @Override
  public final Merchant createFromParcel(Parcel source) {
    return new Merchant(source);
  }

  @Override
  public final Merchant[] newArray(int size) {
    return new Merchant[size];
  }
}
