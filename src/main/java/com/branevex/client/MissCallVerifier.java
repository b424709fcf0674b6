package com.branevex.client;

import android.content.Context;

import com.branevex.db.model.ReferralRedemptionResponse;
import com.branevex.db.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's account calls on the server: registration (verify), profile updates, the referral
 * status and redemption, and the phone number's verification (a code sent by SMS, or a missed
 * call to the server's number).
 */
public class MissCallVerifier extends BaseClient {

    public MissCallVerifier(Context context, User user) {
        super(context, user);
    }

    /**
     * Registers the user, or signs in an existing one with the same email and password. The
     * answer carries the id and key (privateKeyOnCreate) or an error code; null when the server
     * could not be reached.
     */
    public User verify(User user) {
        return postJson("users", user, User.class);
    }

    /**
     * Sends the user's changed profile (name, address, device). Gives the server's copy or null.
     */
    public User submit(User user) {
        return postJson("users/update", user, User.class);
    }

    /**
     * Reports the user's count of credit and debit transactions; the answer tells whether
     * referral is enabled, with the user's referral code.
     */
    public User checkReferrerStatus(User user, int creditDebitTxnCount) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("crdrTxn", creditDebitTxnCount);
        return postJson("users/referrer", body, User.class);
    }

    /**
     * Stores the phone number on the server. With autoVerify the number is already proven on
     * this phone and is verified at once; otherwise the server sends a code by SMS.
     */
    public boolean syncMobile(String phoneNumber, boolean autoVerify) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("phoneNumber", phoneNumber);
        body.put("autoVerify", autoVerify);
        if (user != null) {
            body.put("firstName", user.getFirstName());
            body.put("lastName", user.getLastName());
        }
        return isOk(postJson("users/mobile", body, Result.class));
    }

    /**
     * True when the code is the one the server sent to the user's phone.
     */
    public boolean verifyCode(String verificationCode) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("verificationCode", verificationCode);
        return isOk(postJson("users/mobile/verify", body, Result.class));
    }

    /**
     * Tells the server to expect a missed call from this number.
     */
    public boolean initiateMissCallVerification(String phoneNumber) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("phoneNumber", phoneNumber);
        return isOk(postJson("users/mobile/misscall", body, Result.class));
    }

    /**
     * Redeems a referral code. Null when the server could not be reached.
     */
    public ReferralRedemptionResponse redeemReferralCredit(int txnCount, String referralCode, int appVersion) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("txnCount", txnCount);
        body.put("referralCode", referralCode);
        body.put("appVersion", appVersion);
        return postJson("referrals/redeem", body, ReferralRedemptionResponse.class);
    }

    private static boolean isOk(Result result) {
        return result != null && result.result;
    }

    /** The server's answer to a yes/no call. */
    static class Result {
        boolean result;
    }
}
