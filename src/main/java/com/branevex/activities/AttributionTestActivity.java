/*
 * Lets the user type a referrer string and send it as a test attribution through the tracker from
 * TrackerFactory. The send button's listener reads the text field at click time. Empty input shows
 * an error toast instead of sending.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.branevex.whizlib.R;
import android.view.View;
import android.widget.Toast;
import com.branevex.Utils;
import com.branevex.analytics.TrackerFactory;
import com.branevex.utils.StringUtils;

public class AttributionTestActivity extends BaseActivity {
    private String TAG;

    public AttributionTestActivity() {
        super();
        this.TAG = "AttributionTestActivity";
    }

    protected void initContentView() {
        this.setContentView(R.layout.attribution_test);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Send Attribution");
        EditText referrerText = (EditText)this.findViewById(R.id.referrer_text);
        ((Button)this.findViewById(R.id.send_button)).setOnClickListener(new SendClickListener(this, referrerText));
    }

    /**
     * A static nested class holds explicit references to the activity and the field, so the text
     * is read fresh on each click.
     */
    static class SendClickListener implements View.OnClickListener {
        final AttributionTestActivity activity;
        final EditText referrerText;

        SendClickListener(AttributionTestActivity activity, EditText referrerText) {
            this.activity = activity;
            this.referrerText = referrerText;
        }

        public void onClick(View v) {
            String referrer = this.referrerText.getText().toString();
            // Empty input stops here with an error toast, and nothing is sent.
            if(StringUtils.isEmpty(referrer)) {
                Utils.showErrorToast(this.activity.context, "Empty Referrer Text", 1);
                return;
            }

            // The typed text is passed exactly as entered, with no trimming.
            TrackerFactory.getInstance().getTracker().sendTestAttribution(this.activity, referrer);
            // The long toast appears once the send call returns and does not
            // confirm delivery.
            Toast.makeText(this.activity.context, "Sending Attribution", Toast.LENGTH_LONG).show();
        }
    }
}
