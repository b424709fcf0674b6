package com.branevex.utils;

import android.content.Context;

import com.branevex.Utils;

/**
 * The forgot-passcode state kept across launches: whether a recovery is under way and for which
 * account (email).
 */
public final class AccountUtils {

    public static final String KEY_IN_PROGRESS = "forgot_passcode_in_progress";
    public static final String KEY_ACCOUNT = "forgot_passcode_account";

    private AccountUtils() {
    }

    /** The account whose passcode is being recovered; null when none is. */
    public static String getForgotPasscodeAccount(Context context) {
        if (!Utils.getBoolean(context, KEY_IN_PROGRESS, false)) {
            return null;
        }
        return Utils.getString(context, KEY_ACCOUNT, null);
    }

    public static void setForgotPasscodeState(Context context, boolean inProgress, String accountName) {
        Utils.putBoolean(context, KEY_IN_PROGRESS, inProgress);
        Utils.putString(context, KEY_ACCOUNT, inProgress ? accountName : null);
    }
}
