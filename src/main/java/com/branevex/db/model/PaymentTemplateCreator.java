/*
 * Rebuilds PaymentTemplate objects from a Parcel through the package-private constructor, and
 * allocates typed arrays for Parcelable.Creator.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PaymentTemplateCreator implements Parcelable.Creator<PaymentTemplate> {

    @Override
    public final PaymentTemplate createFromParcel(Parcel parcel) {
        return new PaymentTemplate(parcel);
    }

    @Override
    public final PaymentTemplate[] newArray(int i) {
        return new PaymentTemplate[i];
    }
}
