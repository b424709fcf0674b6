/*
 * Shows stored attribution status on one screen. onCreate looks up the eight text views, and each
 * onResume re-reads saved values through Utils getters to fill them. The screen covers existing or
 * new user with the last ping, the attribution title and date, and the registration and
 * user-quality event dates. Any missing date shows "Not SENT", so values saved while the screen
 * was away appear on return.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public class AttributionStatusActivity extends BaseActivity {
    private String TAG;
    private TextView attributionStatus;
    private TextView attributionStatusDate;
    private TextView existingUserPing;
    private TextView existingUserPingDate;
    private TextView registrationStatus;
    private TextView registrationStatusDate;
    private TextView userQualityStatus;
    private TextView userQualityStatusDate;

    public AttributionStatusActivity() {
        super();
        this.TAG = "AttributionStatusActivity";
    }

    private void showAttributionData() {
        String attributionTitle;
        // The defaults are false, 0, "Last Ping: N/A" and null, so a fresh install shows New User,
        // a plain title and "Not SENT" dates.
        boolean existingUser = Utils.getBoolean(this, "existing_user", false);
        int attributionCount = Utils.getInt(this, "mat_attr_count", 0);
        String lastPingDate = Utils.getString(this, "last_ping_date", "Last Ping: N/A");
        String attributionDate = Utils.getString(this, "mat_attr_date", null);
        String registrationDate = Utils.getString(this, "mat_reg_date", null);
        String userQualityDate = Utils.getString(this, "mat_uq_date", null);
        if(existingUser) {
            this.existingUserPing.setText("Existing User");
        }
        else {
            this.existingUserPing.setText("New User");
        }

        this.existingUserPingDate.setText(lastPingDate);
        // Both branches build the same title and differ only in the date text. A count of 3 gives
        // "MAT Attribution[3]", and a count of 0 leaves the plain title.
        if(StringUtils.isNotEmpty(attributionDate)) {
            attributionTitle = "MAT Attribution";
            if(attributionCount > 0) {
                StringBuilder titleBuilder = new StringBuilder().append("MAT Attribution").append("[").append(attributionCount).append("]");
                attributionTitle = titleBuilder.toString();
            }

            this.attributionStatusDate.setText(attributionDate);
        }
        else {
            attributionTitle = "MAT Attribution";
            if(attributionCount > 0) {
                StringBuilder titleBuilder = new StringBuilder().append("MAT Attribution").append("[").append(attributionCount).append("]");
                attributionTitle = titleBuilder.toString();
            }

            this.attributionStatusDate.setText("Not SENT");
        }

        this.attributionStatus.setText(attributionTitle);
        this.registrationStatus.setText("Registration Event");
        // A null or empty registration date falls through to "Not SENT".
        if(StringUtils.isNotEmpty(registrationDate)) {
            this.registrationStatusDate.setText(registrationDate);
        }
        else {
            this.registrationStatusDate.setText("Not SENT");
        }

        this.userQualityStatus.setText("User Quality Event");
        // The user-quality date follows the same rule, showing "Not SENT" when null or empty.
        if(StringUtils.isNotEmpty(userQualityDate)) {
            this.userQualityStatusDate.setText(userQualityDate);
        }
        else {
            this.userQualityStatusDate.setText("Not SENT");
        }
    }

    protected void initContentView() {
        this.setContentView(R.layout.attribution_status);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("MAT Attribution");
        // findViewById relies on the layout from initContentView already being set by this point,
        // or these fields end up null.
        this.existingUserPing = ((TextView)this.findViewById(R.id.existing_user_ping));
        this.attributionStatus = ((TextView)this.findViewById(R.id.attribution_status));
        this.userQualityStatus = ((TextView)this.findViewById(R.id.user_quality_status));
        this.registrationStatus = ((TextView)this.findViewById(R.id.registration_status));
        this.existingUserPingDate = ((TextView)this.findViewById(R.id.existing_user_ping_date));
        this.attributionStatusDate = ((TextView)this.findViewById(R.id.attribution_status_date));
        this.userQualityStatusDate = ((TextView)this.findViewById(R.id.user_quality_status_date));
        this.registrationStatusDate = ((TextView)this.findViewById(R.id.registration_status_date));
    }

    /**
     * Refreshing on every resume, not just in onCreate, keeps the screen in step with values
     * changed elsewhere.
     */
    protected void onResume() {
        super.onResume();
        this.showAttributionData();
    }
}
