/*
 * Single-method callback that delivers the response message when an image upload completes.
 */
package com.library.hdfclibrary.interfaces;

public interface ImageUploadInterface {

    public void onImageUploadComplete(String response_message);
}
