/*
 * Builds a feedback record from a type chosen in a radio group, free text and a star rating, adds
 * app and device details, and saves it through a DAO on a background task. onCreate loads a stored
 * "screenshot" bitmap for preview, wires the views, and enables the send button only when there is
 * text or a rating above zero. doSendFeedback collects the values on the UI thread and saves them
 * in doInBackground. onPostExecute then hides the progress bar and either asks for a store rating
 * (more than 4 stars) or thanks the user and closes, first moving on to SummaryActivity when the
 * incoming "other bank" flag was set.
 */
package com.branevex.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;
import android.content.Intent;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.model.UserFeedback;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Date;

/**
 * PROVIDE THE OPTION FOR THE USER TO SEND FEEDBACK
 */
public class SendFeedbackActivity extends BaseActivity {

    /**
     * Filled from the intent extra in onCreate. When true, the "other" type is preselected with a
     * special hint, and a save rated 4 stars or fewer also opens SummaryActivity.
     */
    boolean noDataFlowOtherBankSelected = false;

    ProgressBar progressBar;
    private Bitmap screenshot;
    private ImageView screenImage;
    private RadioGroup feedBackTypeRadioGroup;
    private RadioButton featureRadioBtn;
    private RadioButton bugRadioBtn;
    private RadioButton otherRadioBtn;
    EditText feedbackText;
    Button sendBtn;
    RatingBar ratingBar;

    @Override
    public String getScreenName() {
        return "Feedback";
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.feedback);
    }

    /**
     * Every input is read here on the UI thread before the task starts, so only the database write
     * runs off the main thread.
     */
    final void doSendFeedback() {

        final UserFeedback feedback = new UserFeedback();
        int id = feedBackTypeRadioGroup.getCheckedRadioButtonId();

        if (R.id.feedback_type_bug == id) {
            feedback.setFeedbackType("bug");
        } else if (R.id.feedback_type_feature == id) {
            feedback.setFeedbackType("feature");
        } else {
            feedback.setFeedbackType("other");
        }
        feedback.setFeedbackComments(feedbackText.getText().toString());
        feedback.setStarRating(ratingBar.getRating());
        feedback.setAppName(Utils.getAppName(this));
        feedback.setAppVersion(Utils.getAppVersion(this));
        feedback.setDeviceModel(Build.MODEL);
        feedback.setDeviceManufacturer(Build.MANUFACTURER);
        feedback.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));
        feedback.setDate(new Date());

        // AttachUser info ...
        feedback.setUserId(getCurrentUser().getId());

        // The raw AsyncTask returns Boolean.TRUE only after a successful save and null otherwise;
        // onPostExecute tests for exactly TRUE.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... voids) {
                ConnectionSource con = getConnection();
                // With no connection or a failed save nothing is stored, and onPostExecute keeps
                // the screen open so the user can send again.
                if (con != null) {
                    try {
                        DaoFactory.getUserFeedbackDao(con).createOrUpdate(feedback);
                        return Boolean.TRUE;
                    } catch (Exception e) {
                        Log.e("WhizLib", "error in saving feedback", e);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The bar is hidden before the result check so it also disappears when the save
                // fails.
                progressBar.setVisibility(View.GONE);
                if (!Boolean.TRUE.equals(o)) {
                    Toast.makeText(SendFeedbackActivity.this, "Feedback could not be saved, please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The rating is read again from the bar rather than taken from the saved record,
                // so a change made during the save decides the branch. For example, 4.5 stars is
                // more than 4, so it goes to promptForRating and this code does not finish the
                // screen; exactly 4.0 thanks the user and closes.
                float rating = ratingBar.getRating();

                if (rating > 4) {
                    promptForRating();
                } else {
                    // show toast saying thanks, and quit the window
                    Toast.makeText(SendFeedbackActivity.this, getString(R.string.feedback_thank_you), Toast.LENGTH_SHORT).show();

                    if (noDataFlowOtherBankSelected){
                        Intent intent = new Intent(SendFeedbackActivity.this, SummaryActivity.class);
                        intent.putExtra("PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST", true);
                        // CLEAR_TOP removes any activities above an existing SummaryActivity in
                        // the back stack. finish() then closes this screen in either case.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileInputStream is = null;
        try {

            is = storage.openInputStream("screenshot", false);
            // decodeStream yields null when the data can't be decoded; a null screenshot hides the
            // preview further down. Only the finally block is present, so the stream is closed on
            // every path and errors from close are ignored.
            screenshot = BitmapFactory.decodeStream(is);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        noDataFlowOtherBankSelected = getIntent().getBooleanExtra("PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED", false);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        feedBackTypeRadioGroup = (RadioGroup) findViewById(R.id.feedback_type);
        bugRadioBtn = (RadioButton) findViewById(R.id.feedback_type_bug);
        featureRadioBtn = (RadioButton) findViewById(R.id.feedback_type_feature);
        otherRadioBtn = (RadioButton) findViewById(R.id.feedback_type_other);

        feedbackText = (EditText) findViewById(R.id.feedback_text);
        // This lets the multi-line text box scroll its own content inside a scrolling parent.
        // While a finger is down or moving, the parent is told not to take the gesture; on lift it
        // may take gestures again.
        feedbackText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events once again.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Returning false leaves the EditText's own touch handling, such as focus and
                // cursor placement, in place.
                return false;
            }
        });
        screenImage = (ImageView) findViewById(R.id.feedback_screen_image);
        if (screenshot != null) {
            screenImage.setImageBitmap(screenshot);
        } else {
            screenImage.setVisibility(View.GONE);
        }

        ratingBar = (RatingBar) findViewById(R.id.feedback_rating);
        sendBtn = (Button) findViewById(R.id.feedback_send_btn);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendFeedback();
            }
        });

        // The send button follows one rule after each text edit and after each rating change
        // below: it is enabled if the text is non-empty or the rating is above 0. For example,
        // empty text with 0 stars disables it, and empty text with half a star enables it. Before
        // the first change, the layout sets its state.
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                float rating = ratingBar.getRating();
                if (StringUtils.isNotEmpty(feedbackText.getText().toString()) || (rating > 0)) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                }
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (StringUtils.isNotEmpty(feedbackText.getText().toString()) || (rating > 0)) {
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setEnabled(false);
                }
            }
        });

        // This runs after the listeners are attached. Setting a hint does not change the text, so
        // the send button state is left as it was.
        if (noDataFlowOtherBankSelected) {
            otherRadioBtn.setChecked(true);
            feedbackText.setHint(getResources().getString(R.string.no_data_flow_feedback_hint));
        }

        setTitle("Send Feedback");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
