/*
 * Cancel handler for the upload dialog. It acts only while the activity's upload task is RUNNING:
 * it cancels the task with interruption, empties fileContent and inCodedByteArray, and closes the
 * upload dialog.
 */
package com.library.hdfclibrary.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

class UploadCancelClickListener implements DialogInterface.OnClickListener {
    final LibraryMainActivity activity;

    UploadCancelClickListener(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A task that is still PENDING or already FINISHED is left alone, and the buffers and the
        // dialog are not touched.
        if (activity.uploadImageToServer.getStatus() ==
                AsyncTask.Status.RUNNING)
        {
            try {
                // cancel(true) may interrupt the worker thread, and AsyncTask then runs
                // onCancelled instead of onPostExecute.
                activity.uploadImageToServer.cancel(true);
                Log.e("Upload cancel", "file upload was cancelled midway");
            } catch (Exception e) {
                e.printStackTrace();
                // If cancel throws, the method returns without clearing the buffers or closing the
                // dialog. Each later step has its own try, so one failure does not stop the next.
                return;
            }

            try {
                activity.fileContent.setLength(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                activity.inCodedByteArray.setLength(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                activity.uploadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
