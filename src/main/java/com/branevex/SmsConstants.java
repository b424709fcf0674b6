package com.branevex;

import android.net.Uri;

/**
 * The SMS content provider's addresses: every message, and the received ones.
 */
public final class SmsConstants {

    public static final Uri SMS_URI = Uri.parse("content://sms");

    public static final Uri inboxUri = Uri.parse("content://sms/inbox");

    private SmsConstants() {
    }
}
