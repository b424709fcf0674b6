/*
 * Contract for analytics back ends. It covers app activation and deactivation, registration,
 * attribution and user-quality reporting, and logging an event by name with a Bundle of
 * attributes. Implementations may leave methods empty, as HDFCTracker does.
 */
package com.branevex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

public interface Tracker {

    public void sendRegistrationEvent(BaseActivity baseActivity);

    public void sendTestAttribution(BaseActivity activity,String script);

    public void publishUserQuality(BaseActivity baseActivity);

    public void activateApp(BaseActivity activity);

    public void deactivateApp(BaseActivity activity);

    public void sendUserQualityEvent(BaseActivity activity);

    public void sendMATEvent(BaseActivity activity);

    public void logFBEvent(Context context,String name,Bundle params);

    public void setCustomDimension(Context context);

    public void activateMAT(BaseActivity act);

    /**
     * Takes a Context that an implementation may ignore; HDFCTracker passes the call straight to
     * logEventAnalytics.
     */
    void logEvent(Context context, final String name, final Bundle params);

    void logEventAnalytics(final String name, final Bundle params);
}
