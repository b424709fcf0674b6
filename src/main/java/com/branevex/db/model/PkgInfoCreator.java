/*
 * Lets Android rebuild PkgInfo objects from a Parcel through the package-private constructor, and
 * allocate PkgInfo arrays.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PkgInfoCreator implements Parcelable.Creator<PkgInfo> {
	
	@Override
	public final PkgInfo createFromParcel(Parcel parcel) {
		return new PkgInfo(parcel);
	}

	@Override
	public final PkgInfo[] newArray(int size) {
		return new PkgInfo[size];
	}
}
