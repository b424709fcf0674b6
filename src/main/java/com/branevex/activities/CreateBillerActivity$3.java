package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.UserBiller;

    class CreateBillerActivity$3 implements AdapterView.OnItemSelectedListener {
        final CreateBillerActivity activity;

        CreateBillerActivity$3(CreateBillerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Row 0 is the "nothing selected" entry, so shifting by one maps onto
            // userBillerAdapterList; row 1 becomes index 0.
            position--;
            if (position >= 0) {
                Log.i("WhizLib", "Setting item selected at: " + position);
                if (position == activity.userBillerAdapterList.size() - 1) { //for last indexed item, show add new biller dialog
                    activity.addNewBiller();
                    // The placeholder is never kept as the selection. Resetting to row 0 keeps
                    // isModified false.
                    activity.userBiller = null;
                    activity.spinnerBillerNames.setSelection(0);
                } else {
                    activity.userBiller = (UserBiller) activity.userBillerAdapterList.get(position);
                }
            } else {
                Log.i("WhizLib", "No account selected");
                activity.userBiller = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
