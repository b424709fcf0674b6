/*
 * Rebuilds BankSmsTemplate objects and arrays from a Parcel for the template's CREATOR field,
 * delegating to its package-private Parcel constructor.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable.Creator;

final class BankSmsTemplateCreator implements Creator<BankSmsTemplate> {

    @Override
    public final BankSmsTemplate createFromParcel(final Parcel in) {
        return new BankSmsTemplate(in);
    }

    @Override
    public final BankSmsTemplate[] newArray(final int size) {
        return new BankSmsTemplate[size];
    }

}
