/*
 * On click, calls captureCameraImageFile first and then opens the image and document picker for
 * the activity with request code 101.
 */
package com.branevex.activities;

import android.view.View;

class EditNeoTransactionActivity$6
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$6(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.captureCameraImageFile();
    this.activity.pickImageAndDocuments(this.activity, 101);
  }
}
