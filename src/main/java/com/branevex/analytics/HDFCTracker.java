/*
 * Sends named app events, each with a Bundle of attributes, to Amazon Mobile Analytics, and pauses
 * or resumes its session as the app is activated or deactivated. The constructor gets the shared
 * manager; if that fails, the manager stays null. publishUserQuality records three events through
 * logEvent, which calls logEventAnalytics. Any recording that throws sets eventFailed, and that
 * flag decides whether the one-time "uq_logged" preference is written. Several interface methods
 * have empty bodies here.
 */
package com.branevex.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.whizlib.R;

import java.util.Set;

public class HDFCTracker implements Tracker {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
    /**
     * Stays null when initialization throws; the lifecycle methods check for this before using it.
     */
    private MobileAnalyticsManager analytics;
    /**
     * Shared between calls: publishUserQuality clears it before its batch and reads it afterwards,
     * and logEventAnalytics sets it.
     */
    private boolean eventFailed;

    public HDFCTracker(Context context) {
        try {
            // Obtain the shared analytics manager for the configured app and identity pool
            analytics = MobileAnalyticsManager.getOrCreateInstance(context, context.getString(R.string.aws_app_id), context.getString(R.string.aws_cognito_id));
            // Resume the session in case the session has been terminated
            if (analytics != null) {
                analytics.getSessionClient().resumeSession();
            }
        } catch (InitializationException ex) {
            Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", ex);
        }
    }

    @Override
    public void sendRegistrationEvent(BaseActivity baseActivity) {

    }

    @Override
    public void logFBEvent(Context context,String name,Bundle params)
    {

    }

    @Override
    public void sendTestAttribution(BaseActivity activity,String script)
    {

    }

    @Override
    public void publishUserQuality(BaseActivity activity) {
        // The default of false means a first run publishes; once the flag is stored as true, later
        // calls do nothing.
        final boolean logged = Utils.getBoolean(activity, "uq_logged", false);
        if (!logged) {
            // Cleared here so that only failures within this batch keep "uq_logged" from being
            // set.
            eventFailed = false;
            // new user
            Bundle bundle = new Bundle();
            bundle.putString("Action", "Done");
            logEvent(activity,"New User", bundle);

            // Written whether or not the events that follow succeed.
            Utils.putBoolean(activity,"ready_for_sync",true);

            // update registration status
            bundle = new Bundle();
            bundle.putString(EVENT_PARAM_REGISTRATION_METHOD, Utils.getString(activity,"PROPERTY_REG_METHOD",""));
            logEvent(activity,EVENT_NAME_COMPLETED_REGISTRATION, bundle);

            // user quality
            bundle = new Bundle();
            // Defaults to -1 when nothing is stored, so that case is classed as "Bad".
            final int validTxnCountAtInit = Utils.getInt(activity, "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1);
            bundle.putInt("Txn Count", validTxnCountAtInit);
            String userType = null;
            // For example, -1 or 0 gives "Bad", 1 to 9 gives "Neutral", and 10 or more gives
            // "Good".
            if (validTxnCountAtInit <= 0) {
                userType = "Bad";
            } else if (validTxnCountAtInit < 10) {
                userType = "Neutral";
            } else {
                userType = "Good";
            }
            bundle.putString("User Type", userType);
            logEvent(activity,"User Quality", bundle);

            // If any of the three recordings failed, the flag stays false, and the next call sends
            // all three events again, including those that did go through.
            if (!eventFailed) {
                Utils.putBoolean(activity,"uq_logged", true);
            }

        }
    }

    @Override
    public void activateApp(BaseActivity activity) {
        if (analytics != null) {
            analytics.getSessionClient().resumeSession();
        }
    }

    @Override
    public void deactivateApp(BaseActivity activity) {
        if (analytics != null) {
            analytics.getSessionClient().pauseSession();
            // Pausing alone does not send anything; this pushes the events recorded so far.
            analytics.getEventClient().submitEvents();
        }
    }

    @Override
    public void sendUserQualityEvent(BaseActivity baseActivity) {

    }

    @Override
    public void sendMATEvent(BaseActivity baseActivity) {

    }


    @Override
    public void logEvent(Context context,String name,Bundle params)
    {
        // The context is not used; only the name and params reach the analytics client.
        logEventAnalytics(name,params);
    }


    @Override
    public void logEventAnalytics(final String name, final Bundle params)
    {
        try {
            // If the manager is null, this line throws, the catch below handles it, and the event
            // counts as failed.
            final AnalyticsEvent event = analytics.getEventClient().createEvent(name);

            if (params != null) {
                for (final String key : (Set<String>) params.keySet()) {
                    final Object value = params.get(key);
                    // Null values are skipped. Others are stored as strings, so an int such as 5
                    // becomes "5".
                    if (value != null) {
                        event.addAttribute(key, value.toString());
                    }
                }
            }

            analytics.getEventClient().recordEvent(event);
        } catch (Exception ex) {
            // Any exception is swallowed, so the failure shows only through eventFailed.
            eventFailed = true;
        }
    }


    @Override
    public void setCustomDimension(Context context)
    {

    }

    @Override
    public void activateMAT(BaseActivity act)
    {

    }


}
