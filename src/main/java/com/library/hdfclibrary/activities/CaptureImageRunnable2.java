/*
 * Starts the camera app to capture a photo into a new timestamped file at the root of external
 * storage, with the same steps and request code as CaptureImageRunnable.
 */
package com.library.hdfclibrary.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.library.hdfclibrary.common.CommonValues;

import java.io.File;

class CaptureImageRunnable2 implements Runnable {
    final LibraryMainActivity activity;

    CaptureImageRunnable2(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;
    }

    @Override
    public void run() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path goes into CommonValues.strLastImagePath before the camera starts, so that
        // shared field holds this capture's path until a later capture overwrites it.
        String strFileName = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + "img.jpg";
        CommonValues.strLastImagePath = strFileName;
        File f = new File(CommonValues.strLastImagePath);
        Uri outputFileUri = Uri.fromFile(f);
        i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        activity.startActivityForResult(i, CommonValues.REQUEST_CAMERA_ON_CODE);
    }
}
