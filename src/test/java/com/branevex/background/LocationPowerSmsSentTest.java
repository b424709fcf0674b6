package com.branevex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserLocation;
import com.branevex.services.BackupRestoreService;
import com.branevex.services.LocationChangedIntentService;
import com.branevex.services.PowerControlIntentService;
import com.branevex.services.SmsSentBroadcastService;
import com.j256.ormlite.dao.DaoFactory;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Job 5: location updates, power connected, a sent balance-check SMS. */
public class LocationPowerSmsSentTest extends BackgroundTestBase {

    private static final String LOCATION_INFO = "com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo";

    @Test
    public void aLocationUpdateIsStoredForTheUser() throws Exception {
        registerUser();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.076);
        fix.setLongitude(72.8777);
        fix.setTime(System.currentTimeMillis() - 60000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Intent update = new Intent("com.branevex.whizlib.littlefluffylocationlibrary.LOCATION_CHANGED");
        update.putExtra(LOCATION_INFO, new LocationInfo(app));
        app.sendBroadcast(update);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationChangedIntentService.class.getName(), started.getComponent().getClassName());
        handle(LocationChangedIntentService.class, started);

        List<UserLocation> stored = DaoFactory.getUserLocationDao(cs).queryForAll();
        assertEquals(1, stored.size());
        assertEquals("u1", stored.get(0).getUserId());
        assertEquals(19.076f, stored.get(0).getLatitude(), 0.0001f);
        assertEquals(fix.getTime(), stored.get(0).getDate().getTime());
    }

    @Test
    public void aSentBalanceCheckSmsIsCountedAndReported() throws Exception {
        registerUser();
        UserAccountDao accounts = DaoFactory.getUserAccountDao(cs);
        UserAccount account = new UserAccount();
        account.setId("CITY-x1234");
        account.setName("City Bank");
        account.setType("bank");
        account.setUserId("u1");
        accounts.create(account);

        Intent sent = new Intent("com.branevex.SMS_SENT");
        sent.putExtra("action_type", "INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT");
        sent.putExtra("action_sub_type", "INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT");
        sent.putExtra("account_id", "CITY-x1234");
        sent.putExtra("on_complete_intent_tag", "com.branevex.test.BALANCE_CHECK_SENT");
        app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmsSentBroadcastService.class.getName(), started.getComponent().getClassName());
        handle(SmsSentBroadcastService.class, started);

        assertEquals(1, accounts.queryForId("CITY-x1234").getBalanceCheckCount());
        Intent reported = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.branevex.test.BALANCE_CHECK_SENT".equals(i.getAction())) {
                reported = i;
            }
        }
        assertNotNull(reported);
        assertEquals(Activity.RESULT_OK, reported.getIntExtra("result_code", 0));
        assertEquals("CITY-x1234", reported.getStringExtra("account_id"));
    }

    @Test
    public void powerConnectedStartsTheBackupOnlyWhenOneIsDue() throws Exception {
        registerUser();
        Utils.putBoolean(app, "sync_in_progress", false);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_auto_daily_backup_enabled", true).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PowerControlIntentService.class.getName(), started.getComponent().getClassName());
        handle(PowerControlIntentService.class, started);
        assertEquals(BackupRestoreService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // backed up an hour ago: nothing is due
        Utils.putLong(app, "last.full.backup.date", System.currentTimeMillis() - 60L * 60 * 1000);
        handle(PowerControlIntentService.class, started);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
