/*
 * Turns notification-state accessibility events into refresh requests for RefreshSmsService, but
 * only when the Utils device check passes. onServiceConnected narrows the service's configuration
 * to notification changes. On KitKat and later it limits them to the default SMS app; on older
 * releases it limits them to installed packages whose names suggest messaging, found by
 * getMessagingAppPackageNames. onAccessibilityEvent then starts RefreshSmsService with
 * notification_received set for each matching event.
 */
package com.branevex.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmsAccessibilityService extends AccessibilityService {

    private static final String TAG = SmsAccessibilityService.class.getSimpleName();

    /**
     * Collects the package names of installed applications whose names contain
     * "sms", "mms", "message" or "media" (in lower or capitalised form).
     */
    private Object[] getMessagingAppPackageNames(Context context) {
        //get a list of installed apps.
        List appList =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Matching is case-sensitive, so only the listed spellings count; "Sms" in mixed case, for
        // instance, is not picked up. Empty names are skipped before any contains call.
        List<String> packageNames = new ArrayList<String>();
        Iterator i = appList.iterator();
        while (i.hasNext()) {
            ApplicationInfo appInfo = (ApplicationInfo) i.next();
            String packageName = appInfo.packageName;
            if (StringUtils.isNotEmpty(packageName) &&
                    (packageName.contains("sms") || packageName.contains("mms") ||
                            packageName.contains("message") || packageName.contains("SMS") ||
                            packageName.contains("MMS") || packageName.contains("Message") ||
                            packageName.contains("media") || packageName.contains("Media"))) {
                packageNames.add(packageName);
            }
        }
        // The result is returned as Object[], so the caller converts each element back to String.
        return packageNames.toArray();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onServiceConnected() {
        super.onServiceConnected();

        // When the device check fails, setServiceInfo is not called and the service's existing
        // configuration is left as it was.
        if (Utils.isXiaomi()) {
            Object[] messagingAppPackageNames;
            String[] packages = null;
            // getDefaultSmsPackage exists only from KitKat, so earlier releases fall back to the
            // name-based package scan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                packages = new String[]{Telephony.Sms.getDefaultSmsPackage(this)};
            } else {
                messagingAppPackageNames = getMessagingAppPackageNames(this);
                if (messagingAppPackageNames != null) {
                    // The array has the same length as the scan result, and a null entry would
                    // stay null.
                    packages = new String[messagingAppPackageNames.length];
                    for (int i = 0; i < messagingAppPackageNames.length; i++) {
                        if (messagingAppPackageNames[i] != null) {
                            packages[i] = messagingAppPackageNames[i].toString();
                        }
                    }
                }
            }
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // With packages null, packageNames stays unset and events from every package are
            // delivered.
            if (packages != null)
                info.packageNames = packages;
            info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            // Events of this type are delivered at most once per 100 ms.
            info.notificationTimeout = 100;
            setServiceInfo(info);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The device check is repeated here because the narrowed configuration above is applied
        // only when it passes.
        if (Utils.isXiaomi() && event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            Log.e(TAG, "AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED");
            Intent refreshSmsService = new Intent(this, RefreshSmsService.class);
            refreshSmsService.putExtra("notification_received", true);
            startService(refreshSmsService);
        }
    }

    @Override
    public void onInterrupt() {
    }
}
