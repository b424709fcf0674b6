package com.branevex.listeners;

/**
 * Told how many bytes of an upload have gone out so far, of the total.
 */
public interface UploadProgressListener {

    void onUpload(long count, long total);
}
