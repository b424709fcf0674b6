/*
 * Rebuilds UserAlert objects from a Parcel by calling the package-private parcel constructor, and
 * allocates UserAlert arrays for UserAlert.CREATOR.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserAlertCreator implements Parcelable.Creator<UserAlert> {
  @Override
  public final UserAlert createFromParcel(Parcel source) {
    return new UserAlert(source);
  }

  @Override
  public final UserAlert[] newArray(int size) {
    return new UserAlert[size];
  }
}
