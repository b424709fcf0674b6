package com.branevex.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.analytics.TrackerFactory;
import com.branevex.utils.StringUtils;

class AttributionTestActivity$1 implements View.OnClickListener {
    final AttributionTestActivity this$0;
    final EditText val$referrerText;

    AttributionTestActivity$1(AttributionTestActivity activity, EditText referrerText) {
        this.this$0 = activity;
        this.val$referrerText = referrerText;
    }

    public void onClick(View v) {
        String referrer = this.val$referrerText.getText().toString();
        // An empty referrer shows an error toast and sends nothing.
        if(StringUtils.isEmpty(referrer)) {
            Utils.showErrorToast(this.this$0.context, "Empty Referrer Text", 1);
            return;
        }

        TrackerFactory.getInstance().getTracker().sendTestAttribution(this.this$0, referrer);
        // Duration 1 means a long toast. It appears once the send call returns and does not
        // confirm delivery.
        Toast.makeText(this.this$0.context, "Sending Attribution", 1).show();
    }
}
