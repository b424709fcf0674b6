/*
 * Copies the category chosen in a list dialog into the activity's category text field.
 */
package com.library.hdfclibrary.activities;

import android.content.DialogInterface;

class CategorySelectListener
        implements DialogInterface.OnClickListener {

    final LibraryMainActivity activity;

    CategorySelectListener(LibraryMainActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position in categoryAdapter, and the field shows that item's
        // toString text.
        String item = activity.categoryAdapter
                .getItem(which).toString();
        activity.txtCategoryPicker.setText(item);
    }
}
