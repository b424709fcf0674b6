/*
 * Holds the outcome of a referral redemption: a flag saying whether the referral was rewarded,
 * plus a message. It has plain getters and setters only.
 */
package com.branevex.db.model;

import java.io.Serializable;

public class ReferralRedemptionResponse implements Serializable {

    private String message;

    private boolean referralRewarded;

    public String getMessage() {
        return message;
    }

    public boolean isReferralRewarded() {
        return referralRewarded;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReferralRewarded(boolean referralRewarded) {
        this.referralRewarded = referralRewarded;
    }

    @Override
    public String toString() {
        // String concatenation prints the flag before the message, and a null message appears as
        // 'null' inside the quotes.
        String builder = "ReferralRedemptionResponse{" +
                "referralRewarded=" + referralRewarded +
                ", message='" + message + '\'' +
                '}';
        return builder;
    }
}
