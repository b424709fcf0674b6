/*
 * Declares the name, in-memory bitmap and picture URI getters that Contact implements.
 */
package com.branevex.db.model;

import android.graphics.Bitmap;

public interface ContactType {

    public String getName();

    public Bitmap getProfileBitmap();

    public String getProfilePictureUri();
}
