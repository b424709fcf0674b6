/*
 * Rebuilds SplitGroupMember objects from a Parcel through SplitGroupMember's package-private
 * Parcel constructor, and makes empty typed arrays of a requested size.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SplitGroupMemberCreator implements Parcelable.Creator<SplitGroupMember> {
    @Override
    public final SplitGroupMember createFromParcel(Parcel source) {
        return new SplitGroupMember(source);
    }

    @Override
    public final SplitGroupMember[] newArray(int size) {
        return new SplitGroupMember[size];
    }
}
