/*
 * Rebuilds Category objects from a Parcel and allocates typed arrays during Parcelable
 * unmarshalling.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CategoryCreator implements Parcelable.Creator<Category> {
    @Override
    public Category createFromParcel(Parcel parcel) {
        return new Category(parcel);
    }

    @Override
    public Category[] newArray(int i) {
        return new Category[i];
    }
}
