package com.branevex.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.branevex.whizlib.R;

/**
 * Sends a typed referrer as a test attribution.
 */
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
        ((Button)this.findViewById(R.id.send_button)).setOnClickListener(new AttributionTestActivity$1(this, referrerText));
    }
}
