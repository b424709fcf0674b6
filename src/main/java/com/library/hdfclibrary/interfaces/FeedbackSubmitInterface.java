/*
 * Single-method callback that delivers the response message of a feedback submission.
 */
package com.library.hdfclibrary.interfaces;

public interface FeedbackSubmitInterface {
    public void onFeedbackSubmissionCompleted(String response_message);
}
