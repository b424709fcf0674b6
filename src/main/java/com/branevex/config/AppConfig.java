package com.branevex.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Build-time switches of the app: which features this build offers and how it looks. The values
 * here are those of the full consumer app (all features, every bank, no restrictions).
 */
public class AppConfig {

    // ---- debugging
    public static boolean debug = false;
    public static boolean debugMode = false;
    /** Turned on at run time by the hidden gesture in the drawer. */
    public static boolean debugOptionsEnabled = false;
    public static boolean colorOverrideEnabled = false;
    public static String overrideColor = null;

    // ---- general switches
    public static boolean enabled = true;
    public static boolean disabled = false;
    public static boolean liteMode = false;
    public static boolean restrictedMode = false;
    public static boolean tncEnabled = true;
    public static boolean passcodeLockEnabled = false;
    public static boolean gcmEnabled = false;
    public static boolean showAttributionBar = false;
    public static boolean disableNoDataFlow = false;
    public static boolean refreshDisabled = false;
    public static boolean skipContactSync = false;

    /** Whether the view filter applies to the DAO that indexes transactions for search. */
    public static boolean userTransactionTable = false;

    // ---- banks and accounts
    public static boolean singleBankMode = false;
    public static String singleBankId = null;
    public static boolean hideEnabled = false;
    public static String hiddenBankId = null;
    public static boolean bankPrefixEnabled = true;
    public static boolean bankWordEnabled = true;
    public static boolean prefixBankName = true;
    public static boolean showBankPrefix = true;
    public static boolean showBankSuffix = true;
    public static boolean showBankInType = true;

    // ---- SMS processing
    public static boolean filterEnabled = true;
    /** Lower-case sender addresses whose messages are never processed. */
    public static Set<String> ignoredAddresses = new HashSet<String>();
    /** Comma separated sender addresses read on the first run. */
    public static String defaultAddresses = "";

    // ---- bills
    public static boolean billPayEnabled = true;
    public static boolean billerFilterEnabled = false;
    /** Comma separated biller ids allowed when billerFilterEnabled or restrictedMode is on. */
    public static String allowedBillerIds = null;
    public static boolean hideBills = false;
    public static boolean hideAddBiller = false;

    // ---- splits
    public static boolean splitDisabled = false;
    public static boolean disableSplits = false;
    public static boolean splitSyncDisabled = false;
    public static boolean hideSplitRefresh = false;

    // ---- display
    public static boolean debitColorEnabled = true;
    public static boolean isDebitColorEnabled = true;
    public static boolean useDebitColor = true;
    public static boolean pieChartAnimationEnabled = true;
    public static boolean budgetRingEnabled = true;

    // ---- notifications and alerts
    public static boolean notificationsEnabled = true;
    public static boolean NOTIFICATIONS_ENABLED = true;
    public static boolean incomeAlertsSupported = true;
    public static boolean incomeAlertToggleEnabled = true;
    public static boolean UPDATE_AND_REFERRAL_DISABLED = false;

    /** Hours between which the daily morning and evening alarms go off. */
    public static final int MORNING_HOUR_MIN = 8;
    public static final int MORNING_HOUR_MAX = 11;
    public static final int EVENING_HOUR_MIN = 18;
    public static final int EVENING_HOUR_MAX = 21;

    /**
     * Each alert goes out with the alarm of its type: 10 is the flexible morning alarm, 20 the
     * flexible evening one (DailyAlarmBroadcastReceiver).
     */
    public static final int MORNING_ALERT = 10;
    public static final int EVENING_ALERT = 20;

    public static boolean DAILY_SPEND_ALERT_ENABLED = true;
    public static int DAILY_SPEND_ALERT_TYPE = EVENING_ALERT;
    public static boolean WEEKLY_SPEND_ALERT_ENABLED = true;
    public static int WEEKLY_SPEND_ALERT_TYPE = EVENING_ALERT;
    public static boolean MONTHLY_SPEND_ALERT_ENABLED = true;
    public static int MONTHLY_SPEND_ALERT_TYPE = MORNING_ALERT;
    public static boolean BILL_ALERT_ENABLED = true;
    public static int BILL_ALERT_TYPE = MORNING_ALERT;
    public static int UPDATE_ALERT_TYPE = MORNING_ALERT;
    public static boolean CASH_WDL_ALERT_ENABLED = true;
    public static int CASH_WDL_ALERT_TYPE = EVENING_ALERT;
    public static boolean BUDGET_ALERT_ENABLED = true;
    public static int BUDGET_ALERT_TYPE = EVENING_ALERT;
    public static boolean BIMONTHLY_BUDGET_ALERT_ENABLED = true;
    public static int BIMONTHLY_BUDGET_ALERT_TYPE = EVENING_ALERT;
    public static boolean SET_BUDGET_ALERT_ENABLED = true;
    public static int SET_BUDGET_ALERT_TYPE = MORNING_ALERT;
    public static boolean CASH_TXN_ALERT_ENABLED = true;
    public static int CASH_TXN_ALERT_TYPE = EVENING_ALERT;
    public static int REFERRAL_ALERT_TYPE = EVENING_ALERT;
}
