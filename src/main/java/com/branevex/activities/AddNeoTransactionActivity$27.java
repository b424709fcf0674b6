/*
 * When the tutorial is dismissed, it opens the account spinner by simulating a tap on it.
 */
package com.branevex.activities;

import com.branevex.tutorial.TutorialDismissListener;

class AddNeoTransactionActivity$27 implements TutorialDismissListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$27(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public void onTutorialDismissed() {
        // The spinner may not exist yet, in which case dismissal does nothing.
        if(this.activity.spinnerAccountNames != null) {
            this.activity.spinnerAccountNames.performClick();
        }
    }
}
