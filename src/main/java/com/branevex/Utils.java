package com.branevex;

import android.support.v4.app.FragmentActivity;
import com.branevex.dialog.ReferralBonanzaDialog;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.branevex.activities.AddAccountActivity;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.ReferralInfoActivity;
import com.branevex.analytics.Tracker;
import com.branevex.cache.MasterDataCache;
import com.branevex.analytics.TrackerFactory;
import com.branevex.db.CloudFileDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide helpers: the app's preferences, formats, crypto for stored secrets, analytics
 * forwarding, icons, SMS sender checks and the smart-notification cards.
 */
public final class Utils {

    private static final String TAG = "Utils";

    /** The preferences file of the app's own settings (the settings screen uses the default one). */
    public static final String PREFS_NAME = "whizlib.preferences";

    /** Turns every call to the server off when false (the clients and the sync adapter check it). */
    public static boolean SERVER_COMMUNICATION_ENABLED = true;

    /** Emails whose owners see the testers' extras: the "tester.emails" app property, as MasterDataCache reads it. */
    public static final Set<String> TESTER_EMAILS = new HashSet<String>();

    public static final int PRIMARY_COLOR = R.color.branevex_primary_color;

    /** Chart colours, one per slice, and their lighter selected forms. */
    public static final int[] COLORS = {
            Color.rgb(0x26, 0xa6, 0x9a), Color.rgb(0xef, 0x53, 0x50), Color.rgb(0x42, 0xa5, 0xf5),
            Color.rgb(0xff, 0xa7, 0x26), Color.rgb(0xab, 0x47, 0xbc), Color.rgb(0x8d, 0x6e, 0x63)
    };
    public static final int[] TRANSCOLORS = {
            Color.argb(0x80, 0x26, 0xa6, 0x9a), Color.argb(0x80, 0xef, 0x53, 0x50), Color.argb(0x80, 0x42, 0xa5, 0xf5),
            Color.argb(0x80, 0xff, 0xa7, 0x26), Color.argb(0x80, 0xab, 0x47, 0xbc), Color.argb(0x80, 0x8d, 0x6e, 0x63)
    };

    public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public static final DisplayImageOptions BANK_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.bank_unknown).showImageForEmptyUri(R.drawable.bank_unknown)
            .showImageOnFail(R.drawable.bank_unknown).cacheInMemory(true).cacheOnDisk(true).build();

    /** Not "verification code": the app's own phone verification SMS (MONVEW) says it, and an OTP is ignored. */
    private static final Pattern OTP_PATTERN = Pattern.compile(
            "\\b(otp|one[ -]time[ -]pass(word|code)?|passcode|auth(entication)? code)\\b",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern ADDRESS_PREFIX = Pattern.compile("^[A-Za-z]{2}-(.+)$");

    private static volatile boolean appInForeground = false;
    private static volatile Activity currentActivity;
    private static final Random random = new Random();

    private Utils() {
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** Empties the app's preferences file (the settings screen's values stay). */
    public static void clearPrefs(Context context) {
        prefs(context).edit().clear().commit();
    }

    /**
     * Adds msgId to the comma-separated list kept under key, once; the sync sends the list as
     * deleted rows.
     */
    public static void markForDelete(Context context, String key, String msgId) {
        if (context == null || StringUtils.isEmpty(msgId)) {
            return;
        }
        synchronized (Utils.class) {
            LinkedHashSet<String> ids = new LinkedHashSet<String>(csvToList(getString(context, key, "")));
            if (ids.add(msgId)) {
                putString(context, key, TextUtils.join(",", ids));
            }
        }
    }

    /**
     * Deletes every row of the database and both preference files: the app starts as new.
     */
    public static void clearLocalData(Context context) {
        if (context instanceof BaseActivity && ((BaseActivity) context).getHelper() != null) {
            ((BaseActivity) context).getHelper().clearDatabase();
        }
        clearPrefs(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /** Stores the activity's user (after a change to it) in the database. */
    public static void updateUserInPreference(Activity activity) {
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            User user = baseActivity.getCurrentUser();
            ConnectionSource connection = baseActivity.getConnection();
            if (user != null && connection != null) {
                try {
                    String password = user.getPassword();
                    user.setPassword(encryptPassword(password));
                    try {
                        DaoFactory.getUserDao(connection).update(user);
                    } finally {
                        user.setPassword(password);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error saving user", e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- app and device

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isWhizTester(String email) {
        return email != null && TESTER_EMAILS.contains(email.trim().toLowerCase(Locale.ENGLISH));
    }

    /** The device's Google account emails, comma separated ("" when there are none). */
    public static String getUserEmailIds(Context context) {
        LinkedHashSet<String> emails = new LinkedHashSet<String>();
        try {
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                if (account.name != null && account.name.contains("@")) {
                    emails.add(account.name);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read accounts", e);
        }
        return TextUtils.join(",", emails);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName());
    }

    public static void setAppInForegoundStatus(boolean inForeground) {
        appInForeground = inForeground;
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setAppStartSource(Context context, String source) {
        putString(context, "app_start_source", source);
    }

    public static void setAppStartSourceAction(Context context, String action) {
        putString(context, "app_start_source_action", action);
    }

    /** Width and height of the activity's display, in pixels. */
    public static int[] getScreenWidthAndHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static float convertDpToPixel(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int convertDpToPixelInt(Context context, float dp) {
        return Math.round(convertDpToPixel(context, dp));
    }

    /** Grid columns that fit 90dp cells on the screen's width, at least 3. */
    public static int getDefaultColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int cols = (int) (metrics.widthPixels / convertDpToPixel(context, 90));
        return Math.max(3, cols);
    }

    /**
     * The side of a category icon: a fifth of the screen's width (a quarter when only the top
     * categories show), less its padding on both sides.
     */
    public static int getIconDimensionOnDevice(Context context, boolean showTopOnly, int padding) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = metrics.widthPixels / (showTopOnly ? 4 : 5);
        int max = convertDpToPixelInt(context, 56);
        return Math.min(side, max) - 2 * padding;
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showErrorToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The address of a place, from the device's geocoder; null when none is known.
     */
    public static Address getLocationAddress(Context context, double latitude, double longitude) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
        } catch (Exception e) {
            Log.e(TAG, "geocoder failed", e);
            return null;
        }
    }

    /**
     * The file path behind a content or file uri (the uri's last segment when no path is known).
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                    return cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot resolve " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    // ---------------------------------------------------------------- text and numbers

    public static NumberFormat getCurrencyFormat() {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }

    public static NumberFormat getCurrencyFormatNoDecimals() {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        return format;
    }

    /**
     * A code value shown to the user: "credit-card" becomes "Credit Card"; null or empty gives
     * defValue.
     */
    public static String getDisplayStr(String value, String defValue) {
        if (StringUtils.isEmptyOrUnknown(value)) {
            return defValue;
        }
        return toCamelCase(value.replaceAll("[-_]+", " "));
    }

    /** "ELECTRICITY BILL" becomes "Electricity Bill". */
    public static String toCamelCase(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toCharArray()) {
            if (Character.isWhitespace(c)) {
                start = true;
                sb.append(c);
            } else if (start) {
                sb.append(Character.toUpperCase(c));
                start = false;
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    public static List<String> csvToList(String csv) {
        List<String> list = new ArrayList<String>();
        if (StringUtils.isEmpty(csv)) {
            return list;
        }
        for (String s : csv.split(",")) {
            if (StringUtils.isNotEmpty(s)) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** The parameters of a query string such as an install referrer ("a=1&b=2"), decoded. */
    public static Map<String, String> getParameters(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (StringUtils.isEmpty(query)) {
            return map;
        }
        String q = query;
        try {
            q = URLDecoder.decode(query, "UTF-8");
        } catch (Exception e) {
            // keep the text as given
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep as given
            }
            if (name.length() > 0) {
                map.put(name, value);
            }
        }
        return map;
    }

    /** Each word of the query shown bold wherever it occurs in text (any case). */
    public static CharSequence highlight(Context context, String query, String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (StringUtils.isEmpty(query)) {
            return spannable;
        }
        String lower = text.toLowerCase(Locale.ENGLISH);
        for (String term : query.trim().toLowerCase(Locale.ENGLISH).split("\\s+")) {
            if (term.length() == 0) {
                continue;
            }
            int from = 0;
            int at;
            while ((at = lower.indexOf(term, from)) >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), at, at + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = at + term.length();
            }
        }
        return spannable;
    }

    public static int randInt(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    public static boolean isNegative(double value) {
        return value < 0;
    }

    /** "#RRGGBB" (or "RRGGBB") as a colour; 0 when it doesn't parse. */
    public static int getColorCode(String color) {
        if (StringUtils.isEmpty(color)) {
            return 0;
        }
        try {
            String c = color.trim();
            return Color.parseColor(c.startsWith("#") ? c : "#" + c);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String hashMD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- stored secrets

    private static SecretKeySpec secretKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.branevex.whizlib.secret".getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** AES, then Base64 (no wrap); null stays null. */
    public static String encryptPassword(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return plain;
        }
    }

    /** The reverse of encryptPassword; text that was never encrypted comes back as given. */
    public static String decryptPassword(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey());
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return encrypted;
        }
    }

    // ---------------------------------------------------------------- SMS

    /**
     * A sender worth reading: named senders ("VM-HDFCBK") and short codes are; a personal number
     * (only digits, spaces and a leading +, ten or more digits) is not.
     */
    public static boolean isValidSenderAddress(String address) {
        if (StringUtils.isEmpty(address)) {
            return false;
        }
        String digits = address.replaceAll("[\\s+()-]", "");
        return !(digits.matches("\\d+") && digits.length() >= 10);
    }

    /**
     * The sender without its operator prefix, upper case: "VM-HDFCBK" and "AD-HDFCBK" are both
     * "HDFCBK".
     */
    public static String getNormalizedAddress(String address) {
        if (address == null) {
            return null;
        }
        String a = address.trim();
        Matcher m = ADDRESS_PREFIX.matcher(a);
        if (m.matches()) {
            a = m.group(1);
        }
        return a.toUpperCase(Locale.ENGLISH);
    }

    public static boolean isOTPMsg(String msg) {
        return msg != null && OTP_PATTERN.matcher(msg).find();
    }

    /** Keeps the digits and x/X of an account number ("A/c XX1234-5" becomes "XX12345"). */
    public static String cleanAccountIdString(String accountId) {
        if (accountId == null) {
            return "";
        }
        return accountId.replaceAll("[^0-9xX]", "");
    }

    /** Writes each used template's usage count to the database. */
    public static void updateMsgTemplateCount(String tag, ConnectionSource connectionSource,
                                              Map<String, List<MsgTemplate>> usedTemplatesByAddress) {
        if (connectionSource == null || usedTemplatesByAddress == null) {
            return;
        }
        try {
            MsgTemplateDao dao = DaoFactory.getMsgTemplateDao(connectionSource);
            for (List<MsgTemplate> templates : usedTemplatesByAddress.values()) {
                if (templates == null) {
                    continue;
                }
                for (MsgTemplate t : templates) {
                    UpdateBuilder<MsgTemplate, String> ub = dao.updateBuilder();
                    ub.updateColumnValue("usage_count", t.getUsageCount());
                    ub.where().eq("id", t.getId());
                    ub.update();
                }
            }
        } catch (Exception e) {
            Log.e(tag, "error updating template usage counts", e);
        }
    }

    // ---------------------------------------------------------------- accounts and transactions

    /** The account type that a payment type implies: "credit-card" and the card types, else "bank". */
    public static String inferAccountType(String paymentType) {
        if (UserAccount.TYPE_CREDIT_CARD.equalsIgnoreCase(paymentType)) {
            return UserAccount.TYPE_CREDIT_CARD;
        } else if (UserAccount.TYPE_DEBIT_CARD.equalsIgnoreCase(paymentType)) {
            return UserAccount.TYPE_DEBIT_CARD;
        } else if (UserAccount.TYPE_PREPAID_CARD.equalsIgnoreCase(paymentType)) {
            return UserAccount.TYPE_PREPAID_CARD;
        }
        return UserAccount.TYPE_BANK_ACCOUNT;
    }

    /** A loan given or taken, or its return. */
    public static boolean isLoanType(UserTransaction txn) {
        return txn != null && txn.getMsgSubType() != null
                && txn.getMsgSubType().toLowerCase(Locale.ENGLISH).startsWith("loan");
    }

    /** The user's amount of a transaction: the paid share of a split (not a loan), else the amount. */
    public static double getAmount(Context context, UserTransaction txn) {
        if (txn == null) {
            return 0;
        }
        if (StringUtils.isNotEmpty(txn.getSplitTransactionDataId()) && !isLoanType(txn) && txn.getAmountPaid() > 0) {
            return txn.getAmountPaid();
        }
        return txn.getAmount();
    }

    /** The id of the two-person group that holds loans between two phone numbers, in any order. */
    public static String getLoanSplitGroupId(String phone1, String phone2) {
        String a = phone1 == null ? "" : phone1.replaceAll("[^0-9]", "");
        String b = phone2 == null ? "" : phone2.replaceAll("[^0-9]", "");
        String joined = a.compareTo(b) <= 0 ? a + b : b + a;
        return "loan-" + hashMD5(joined);
    }

    /** The period type that the bill screens use for a biller's cycle. */
    public static String getPeriodTypeFromBillCycle(String billCycle) {
        if (UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName().equalsIgnoreCase(billCycle)) {
            return "week";
        } else if (UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName().equalsIgnoreCase(billCycle)) {
            return "year";
        }
        return "month";
    }

    /** True when two stored billers share a biller and account number. */
    public static boolean hasDuplicatesInUserBillers(ConnectionSource connectionSource) {
        try {
            UserBillerDao dao = DaoFactory.getUserBillerDao(connectionSource);
            Set<String> keys = new HashSet<String>();
            for (UserBiller biller : dao.queryForAll()) {
                String key = (biller.getBillerName() + "|" + biller.getBillerAccountId()).toLowerCase(Locale.ENGLISH);
                if (!keys.add(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error checking billers", e);
        }
        return false;
    }

    /**
     * Gives the categories that the master data ranks (order weight above 0) and the user hasn't
     * ranked yet that rank, then orders the list by the user rank, highest first.
     */
    public static List<Category> populateUserOrderPriorityWeight(List<Category> categories) {
        if (categories == null) {
            return new ArrayList<Category>();
        }
        for (Category c : categories) {
            if (c.getUserOrderPriorityWeight() <= 0 && c.getOrderPriorityWeight() > 0) {
                c.setUserOrderPriorityWeight(c.getOrderPriorityWeight());
            }
        }
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                return b.getUserOrderPriorityWeight() - a.getUserOrderPriorityWeight();
            }
        });
        return categories;
    }

    // ---------------------------------------------------------------- cloud files

    private static void submitCloudFileRequest(ConnectionSource connectionSource, String originTable, String originId,
                                               String serverFileName, String localFileName, String bucket, boolean download) {
        try {
            CloudFileDao dao = DaoFactory.getCloudFileDao(connectionSource);
            CloudFile file = new CloudFile();
            file.setDownload(download);
            file.setOriginTable(originTable);
            file.setOriginId(originId);
            file.setServerFileName(serverFileName);
            file.setLocalFileName(localFileName);
            file.setServerBucketName(bucket);
            dao.create(file);
        } catch (Exception e) {
            Log.e(TAG, "error queueing cloud file " + serverFileName, e);
        }
    }

    /** Queues the up- or download of both icon sizes of a custom category. */
    public static void submitCategoryCloudFileRequest(ConnectionSource connectionSource, Category category, String userId,
                                                      boolean download) {
        String icon = category.getIconFileName();
        submitCloudFileRequest(connectionSource, "category", category.getCategoryId(), userId + "/icon_cat_" + icon,
                "icon_cat_" + icon, "category-icons", download);
        submitCloudFileRequest(connectionSource, "category", category.getCategoryId(), userId + "/icon_lg_cat_" + icon,
                "icon_lg_cat_" + icon, "category-icons", download);
    }

    /** Queues each bill attachment of a transaction (comma-separated names). */
    public static void submitAttachBillsCloudFileRequest(ConnectionSource connectionSource, UserTransaction txn,
                                                         boolean download) {
        for (String name : csvToList(txn.getAttachedBillPath())) {
            submitCloudFileRequest(connectionSource, "user_transaction", String.valueOf(txn.getId()), name, name,
                    "bill-attachments", download);
        }
    }

    /** Queues each bill attachment of a split transaction (comma-separated names). */
    public static void submitAttachBillsCloudFileRequest(ConnectionSource connectionSource, SplitTransactionData data,
                                                         boolean download) {
        for (String name : csvToList(data.getAttachBillPath())) {
            submitCloudFileRequest(connectionSource, "split_transaction_data", data.getSplitTransactionDataId(), name, name,
                    "bill-attachments", download);
        }
    }

    public static void submitGroupProfileCloudFileRequest(ConnectionSource connectionSource, Context context,
                                                          String splitGroupId, boolean download) {
        submitCloudFileRequest(connectionSource, "split_group", splitGroupId, splitGroupId + ".jpg",
                "split_group_pics/" + splitGroupId + ".jpg", "group-pics", download);
    }

    // ---------------------------------------------------------------- icons

    /** Colours the layer with id layerId of an icon's background. */
    public static void prepareIconBackground(LayerDrawable background, int layerId, int color) {
        if (background == null) {
            return;
        }
        Drawable layer = background.findDrawableByLayerId(layerId);
        if (layer == null && background.getNumberOfLayers() > 0) {
            layer = background.getDrawable(0);
        }
        if (layer instanceof GradientDrawable) {
            ((GradientDrawable) layer).setColor(color);
        } else if (layer instanceof ShapeDrawable) {
            ((ShapeDrawable) layer).getPaint().setColor(color);
        } else if (layer != null) {
            layer.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }

    private static int drawableByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * A bank account's logo: from logoUrl when it is a web address, else the drawable named after
     * the bank ("bank_firstcitybank"), else bank_unknown.
     */
    public static void setBankIcon(Context context, ImageView view, UserAccount account, String logoUrl) {
        if (view == null) {
            return;
        }
        if (logoUrl != null && logoUrl.startsWith("http")) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(logoUrl, view, BANK_IMAGE_OPTIONS);
            return;
        }
        String bankName = account != null ? account.getBankName() : null;
        int resId = bankName != null ? drawableByName(context, "bank_" + bankName.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "")) : 0;
        view.setImageResource(resId != 0 ? resId : R.drawable.bank_unknown);
    }

    /** A biller's icon: the drawable that its biller type names, else the bills category icon. */
    public static void setBillerIcon(Context context, ImageView view, UserBiller biller) {
        if (view == null) {
            return;
        }
        int resId = 0;
        if (biller != null) {
            BillerType type = MasterDataCache.getInstance(context).getBillerType(String.valueOf(biller.getBillerTypeId()));
            if (type != null && StringUtils.isNotEmpty(type.getDrawable())) {
                resId = drawableByName(context, type.getDrawable());
            }
        }
        view.setImageResource(resId != 0 ? resId : R.drawable.icon_cat_billsutilities);
    }

    // ---------------------------------------------------------------- analytics

    private static Tracker tracker() {
        return TrackerFactory.getInstance().getTracker();
    }

    public static void logEvent(Context context, String name, Bundle params) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.logEvent(context, name, params);
        }
    }

    public static void logFBEvent(Context context, String name, Bundle params) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.logFBEvent(context, name, params);
        }
    }

    public static void logActionBar(Context context, Bundle params) {
        logEvent(context, "Action Bar", params);
    }

    public static void setCustomDimension(Context context) {
        Tracker tracker = tracker();
        if (tracker != null) {
            tracker.setCustomDimension(context);
        }
    }

    public static void activateApp(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.activateApp((BaseActivity) context);
        }
    }

    public static void deactivateApp(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.deactivateApp((BaseActivity) context);
        }
    }

    public static void activateMAT(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.activateMAT((BaseActivity) context);
        }
    }

    public static void sendMATEvent(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.sendMATEvent((BaseActivity) context);
        }
    }

    public static void sendRegistrationEvent(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.sendRegistrationEvent((BaseActivity) context);
        }
    }

    /** Sends the registration event once per install. */
    public static void checkAndSendRegistrationEvent(Context context) {
        if (!getBoolean(context, "registration_event_sent", false) && StringUtils.isNotEmpty(getString(context, "user_id", null))) {
            sendRegistrationEvent(context);
            putBoolean(context, "registration_event_sent", true);
        }
    }

    public static void sendUserQualityEvent(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.sendUserQualityEvent((BaseActivity) context);
        }
    }

    public static void publishUserQuality(Context context) {
        Tracker tracker = tracker();
        if (tracker != null && context instanceof BaseActivity) {
            tracker.publishUserQuality((BaseActivity) context);
        }
    }

    // ---------------------------------------------------------------- smart notifications

    private static boolean hasNotification(UserNotificationDao dao, UserTransaction txn, int type) throws Exception {
        return dao.queryBuilder().where().eq("txn_id", txn.getId()).and().eq("type", type).countOf() > 0;
    }

    private static void addNotification(Context context, UserNotificationDao dao, UserTransaction txn, int type)
            throws Exception {
        if (txn.getId() <= 0 || hasNotification(dao, txn, type)) {
            return;
        }
        UserNotification note = new UserNotification();
        note.setTxnId(txn.getId());
        note.setUserId(txn.getUserId());
        note.setType(type);
        note.setTxnDate(txn.getTxnDate() != null ? txn.getTxnDate() : txn.getDate() != null ? txn.getDate() : new Date());
        dao.create(note);
    }

    /** A payment (credit) that matched no bill: a card asks which bill it paid. */
    public static void processTransactionForSmartNotification(Context context, UserNotificationDao dao, UserTransaction txn) {
        try {
            addNotification(context, dao, txn, UserNotification.BILL_PAY);
        } catch (Exception e) {
            Log.e(TAG, "error adding bill payment card", e);
        }
    }

    /** A bill from an unknown biller: a card offers to create the biller. */
    public static void processBillForSmartNotification(Context context, UserNotificationDao dao, UserTransaction txn) {
        try {
            addNotification(context, dao, txn, UserNotification.NEW_BILL);
        } catch (Exception e) {
            Log.e(TAG, "error adding new bill card", e);
        }
    }

    /**
     * Debit and credit transactions since the last run whose account is unknown each get a card
     * asking for the account (once per transaction).
     */
    public static void processDebitTxnsForUserInput(Context context, UserTransactionDao utDao, UserNotificationDao unDao) {
        try {
            long since = getLong(context, "user_input_txns_processed_till", 0L);
            long latest = since;
            for (UserTransaction txn : utDao.getTxnsThatNeedUserInput(since > 0 ? new Date(since) : null, null)) {
                if (StringUtils.isEmptyOrUnknown(txn.getAccountId()) && !txn.isUserCreated()) {
                    addNotification(context, unDao, txn, UserNotification.ACCOUNT_MISSING);
                }
                if (txn.getTxnDate() != null && txn.getTxnDate().getTime() > latest) {
                    latest = txn.getTxnDate().getTime();
                }
            }
            putLong(context, "user_input_txns_processed_till", latest);
        } catch (Exception e) {
            Log.e(TAG, "error adding account cards", e);
        }
    }

    // ---------------------------------------------------------------- referral

    private static List<ReferralCampaign> enabledCampaigns(Context context, ConnectionSource connectionSource) {
        try {
            ReferralCampaignDao dao = DaoFactory.getReferralCampaignDao(connectionSource);
            List<ReferralCampaign> campaigns = dao.getEnabledCampignsByAppVersion(getAppVersion(context));
            return campaigns != null ? campaigns : Collections.<ReferralCampaign>emptyList();
        } catch (Exception e) {
            Log.e(TAG, "error reading campaigns", e);
            return Collections.emptyList();
        }
    }

    /**
     * True when a referral campaign runs for this app version, the user is registered and no
     * referral alert went out in the last 7 days.
     */
    public static boolean canSendReferralEnabledAlert(Context context, ConnectionSource connectionSource, User user) {
        if (user == null || StringUtils.isEmpty(user.getId())) {
            return false;
        }
        long last = getLong(context, "referral_alert_time", 0L);
        if (System.currentTimeMillis() - last < 7L * 24 * 60 * 60 * 1000) {
            return false;
        }
        return !enabledCampaigns(context, connectionSource).isEmpty();
    }

    /** Posts the running campaign's notification, which opens the referral screen. */
    public static boolean sendReferralNotification(Context context, ConnectionSource connectionSource) {
        List<ReferralCampaign> campaigns = enabledCampaigns(context, connectionSource);
        if (campaigns.isEmpty()) {
            return false;
        }
        ReferralCampaign campaign = campaigns.get(0);
        Intent intent = new Intent(context, ReferralInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, randInt(1000, 9999), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = StringUtils.isNotEmpty(campaign.getNotificationHeader()) ? campaign.getNotificationHeader() : campaign.getName();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_bw)
                .setContentTitle(title)
                .setContentText(campaign.getNotificationSubText())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }
        nm.notify("referral", 1, builder.build());
        putLong(context, "referral_alert_time", System.currentTimeMillis());
        return true;
    }

    /**
     * Shows the referral campaign's banner (ReferralBonanzaDialog); the flag under key records that it was shown.
     * fromReferral: shown on the referral screen, which closes with it; launchVerification: the banner leads to
     * the phone verification first.
     */
    public static void showReferralBonanzaDialog(final Activity activity, final String key, final boolean fromReferral,
                                                 final boolean launchVerification) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        putBoolean(activity, key, true);
        ReferralBonanzaDialog.newInstance(fromReferral, launchVerification)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), key);
    }

    // ---------------------------------------------------------------- screens

    /**
     * Asks which kind of account to add (bank account or credit card), then opens the add-account
     * screen for it.
     */
    public static void launchAddAccountDialog(final Activity activity) {
        final String[] types = {UserAccount.TYPE_BANK_ACCOUNT, UserAccount.TYPE_CREDIT_CARD};
        new AlertDialog.Builder(activity)
                .setTitle("Add a new Account")
                .setItems(new CharSequence[]{"Bank Account", "Credit Card"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, AddAccountActivity.class);
                        intent.putExtra("type", types[which]);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
