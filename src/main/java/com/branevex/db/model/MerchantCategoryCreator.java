/*
 * Rebuilds MerchantCategory objects from parcels through its package-private constructor and
 * allocates typed arrays. MerchantCategory.CREATOR holds the instance.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MerchantCategoryCreator implements Parcelable.Creator<MerchantCategory> {

  @Override
  public final MerchantCategory createFromParcel(Parcel source) {
    return new MerchantCategory(source);
  }

  @Override
  public final MerchantCategory[] newArray(int size) {
    return new MerchantCategory[size];
  }
}
