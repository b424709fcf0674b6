/*
 * Starts the device camera to capture a photo into a new file at the root of external storage. The
 * file's path is stored in CommonValues.strLastImagePath before the camera is started for a result
 * with request code REQUEST_CAMERA_ON_CODE.
 */
package com.library.hdfclibrary.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.library.hdfclibrary.common.CommonValues;

import java.io.File;

class CaptureImageRunnable implements Runnable {
    final LibraryMainActivity activity;

    CaptureImageRunnable(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;
    }

    @Override
    public void run() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is built from the current time in milliseconds, e.g. 123456789img.jpg in the
        // storage root, so captures made at different milliseconds get different files.
        String strFileName = Environment.getExternalStorageDirectory()
                + File.separator + System.currentTimeMillis()
                + "img.jpg";
        CommonValues.strLastImagePath = strFileName;
        File f = new File(CommonValues.strLastImagePath);
        Uri outputFileUri = Uri.fromFile(f);
        // EXTRA_OUTPUT asks the camera app to write the full image to this file URI.
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        activity.startActivityForResult(i, CommonValues.REQUEST_CAMERA_ON_CODE);
    }
}
