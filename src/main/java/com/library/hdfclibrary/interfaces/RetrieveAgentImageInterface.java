/*
 * Single-method callback that delivers a retrieved agent image as a Bitmap.
 */
package com.library.hdfclibrary.interfaces;

import android.graphics.Bitmap;

public interface RetrieveAgentImageInterface {

    public void onAgentImageBitmapRetrieved(Bitmap img);
}
