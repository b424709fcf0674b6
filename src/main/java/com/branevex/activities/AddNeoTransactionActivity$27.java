package com.branevex.activities;

import com.branevex.tutorial.TutorialDismissListener;

class AddNeoTransactionActivity$27 implements TutorialDismissListener {
    final AddNeoTransactionActivity this$0;

    AddNeoTransactionActivity$27(AddNeoTransactionActivity activity) {
        this.this$0 = activity;
    }

    /**
     * When the tutorial closes, this opens the account spinner if it exists.
     */
    public void onTutorialDismissed() {
        if(this.this$0.spinnerAccountNames != null) {
            this.this$0.spinnerAccountNames.performClick();
        }
    }
}
