/*
 * Rebuilds ReferralCampaign objects from a Parcel by calling its package-private Parcel
 * constructor, and allocates typed arrays of them for Android.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ReferralCampaignCreator implements Parcelable.Creator<ReferralCampaign> {
    ReferralCampaignCreator() {
    }

    @Override
    public final ReferralCampaign createFromParcel(Parcel parcel) {
        return new ReferralCampaign(parcel);
    }

    @Override
    public final ReferralCampaign[] newArray(int size) {
        return new ReferralCampaign[size];
    }
}
