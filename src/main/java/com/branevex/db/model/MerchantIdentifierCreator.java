/*
 * Rebuilds MerchantIdentifier objects from parcels with the package-private constructor, and
 * creates typed arrays, for MerchantIdentifier.CREATOR.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MerchantIdentifierCreator implements Parcelable.Creator<MerchantIdentifier> {

  @Override
  public final MerchantIdentifier createFromParcel(Parcel source) {
    return new MerchantIdentifier(source);
  }

  @Override
  public final MerchantIdentifier[] newArray(int size) {
    return new MerchantIdentifier[size];
  }
}
