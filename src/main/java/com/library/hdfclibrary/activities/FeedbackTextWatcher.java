/*
 * Keeps the character counter under the feedback description field current. On each change it
 * computes 250 minus the field's current length and shows "N characters left". The label is gray
 * above 25 and red from 25 down to 1, and a toast appears once nothing is left.
 */
package com.library.hdfclibrary.activities;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class FeedbackTextWatcher implements TextWatcher {

    final LibraryMainActivity activity;

    FeedbackTextWatcher(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        int charLeft;
        // The length is read from the field itself, not from the callback's arguments. For
        // example, 230 characters gives 20, shown in red. 250 or more gives zero or a negative
        // count, and a toast is shown on every further change.
        charLeft = 250 - activity.edtDesc.getText().toString().length();
        if (charLeft <= 0) {
            Toast.makeText(activity,
                    "Sorry, you have exhausted the 250 characters cap",
                    Toast.LENGTH_SHORT).show();
        } else if (charLeft <= 25 && charLeft > 0) {
            activity.txtFeedbackWarning.setTextColor(Color.RED);
        } else {
            activity.txtFeedbackWarning.setTextColor(Color.GRAY);
        }
        // The label is set in all three cases, so it can read 0 or a negative number.
        activity.txtFeedbackWarning.setText(Integer.toString(charLeft)
                + " characters left");
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
