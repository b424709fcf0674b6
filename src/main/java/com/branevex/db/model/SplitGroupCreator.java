/*
 * Rebuilds SplitGroup objects from a Parcel through SplitGroup's package-private Parcel
 * constructor, and makes empty typed arrays of a requested size.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SplitGroupCreator implements Parcelable.Creator<SplitGroup> {
    @Override
    public final SplitGroup createFromParcel(Parcel source) {
        return new SplitGroup(source);
    }

    @Override
    public final SplitGroup[] newArray(int size) {
        return new SplitGroup[size];
    }
}
