/*
 * Runs the app's background sync: onPerformSync reads preference flags to choose between a forced
 * or full sync, a lighter split-data or referral-data sync, or a new-data-only sync, hands each to
 * SyncUtils, and reports counts through an optional listener. Unforced full and new-data syncs
 * pass through canSync, which keeps per-day and per-hour counters in preferences. The database
 * helper is fetched lazily through getHelper and released at the end of every onPerformSync, whose
 * finally block also clears the request flags and broadcasts "sync_complete" however the run ends.
 * setSyncAlarm separately schedules a one-shot broadcast an hour out.
 */
package com.branevex.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.DataHelper;
import com.branevex.db.UserDao;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.User;
import com.branevex.receivers.SyncAlarmBroadcastReceiver;
import com.branevex.utils.BackupTransfer;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.util.Date;

class SyncAdapter extends AbstractThreadedSyncAdapter {

	/**
	 * Any authenticated account should have only this number of downloads allowed in a day
	 */
	private static final int DAILY_SYNC_THRESHOLD = 5;
	
	/**
	 * Any authenticated account should have only this number of downloads allowed in an hour
	 */
	private static final int HOURLY_SYNC_THRESHOLD = 1;
	
    /**
     * Interval after which a full sync is forced
     */		
	private static final long FORCE_SYNC_FREQUENCY = 86400000;
	
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds
    
	public static final String TAG = "SyncAdapter";
	
    private final ContentResolver mContentResolver;
    
    /**
     * Set lazily by getHelper and cleared by releaseHelper at the end of each onPerformSync;
     * volatile makes a write on one thread visible to others.
     */
    volatile DataHelper helper;
    
    volatile boolean destroyed = false;
    /**
     * Set true whenever getHelper obtains a helper; this class never resets it.
     */
    volatile boolean created = false;
    
    /**
     * Recomputed on each run that gets past the readiness checks: true if the force_sync flag is
     * set or 24 hours have passed since lfs_time.
     */
    private boolean forceSync = false;
    
    /**
     * Null until setOnSyncFinishedEventListener is called; while null, generateSyncEvent reports
     * nothing.
     */
    private OnSyncFinishedEventListener syncFinishedEventListener = null;

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Constructor. Obtains handle to content resolver for later use.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
        syncFinishedEventListener = null;
    }
    
    
    
    /**
     * Limits unforced syncs to one per hour and five per day using day and hour counters kept in
     * preferences, and records the attempt when it allows one. Example: after a sync at 10:15, one
     * at 10:40 finds an hour count of 1 and is refused; one at 11:05 starts the hour count from 0,
     * sees a day count of 1, and is allowed, storing day count 2 and hour count 1; a sixth allowed
     * attempt that day is refused.
     */
    private boolean canSync() {
        
        Date todayDate = new Date();
        
        long date = DateUtils.startOfDay(todayDate).getTime();
        
        int hour = DateUtils.getHour(todayDate);
        
        // Both defaults equal the current values, so on the first call the stored day and hour
        // count as matching and the counters default to 0.
        long lastDate = Utils.getLong(getContext(), "sync_day", date);
        
        long lastHour = Utils.getLong(getContext(), "sync_hour", hour);
        
        int dailyCount = 0;
        
        int hourCount = 0;
        
        // The hour counter is read only when both day and hour match; otherwise it starts again
        // from 0.
        if (lastHour == hour && lastDate == date) {
            hourCount = Utils.getInt(getContext(), "sync_hour_count", 0);
            
            if (hourCount >= HOURLY_SYNC_THRESHOLD) {
                return false;
            }
        }
        
        if (lastDate == date) {
            dailyCount = Utils.getInt(getContext(), "sync_day_count", 0);
            
            if (dailyCount >= DAILY_SYNC_THRESHOLD) {
                return false;
            }
        }
        
        //update the day based properties
        Utils.putLong(getContext(), "sync_day", date);
        // Counts are written before the sync runs, so a sync that later fails still uses up its
        // slot, while a refused call writes nothing.
        Utils.putInt(getContext(), "sync_day_count", dailyCount + 1);
        
        //update the hour based properties
        Utils.putLong(getContext(), "sync_hour", hour);
        Utils.putInt(getContext(), "sync_hour_count", hourCount + 1);
        
        return true;
    }
    
    /**
     * Sends a "Sync" event naming the sync type; the transaction count is added only when
     * positive.
     */
    private void generateSyncEvent(SyncUtils.SyncStats stats, String type) {
        Bundle params = new Bundle();
        
        params.putString("Type", type);
        
        if (stats.getTxnCount() > 0) {
            params.putLong("transactions", stats.getTxnCount());
        }
        
        if (syncFinishedEventListener != null) {
            syncFinishedEventListener.logSyncEvent("Sync", params);
        }
    }
    
    public ConnectionSource getConnection() {
        DataHelper helper2 = getHelper();
        if (helper2 != null) {
            return helper2.getConnectionSource();
        }
        return null;
    }
    
    /**
     * Obtains a helper on first use and reuses it until releaseHelper clears it, so each sync run
     * gets a fresh one.
     */
    public DataHelper getHelper() {
        if (helper == null) {
            helper = getHelperInternal(getContext());
            created = true;
        }
        return helper;
    }

    protected DataHelper getHelperInternal(Context context) {
        @SuppressWarnings({ "unchecked", "deprecation" })
        DataHelper newHelper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
        Log.i(TAG, this + ": got new helper " + newHelper + " from BraneVexHelperManager");
        return newHelper;
    }
    
    /**
     * Looks up the user whose id is stored under "user_id"; returns null when the id is empty, the
     * user is not found, or any lookup or decryption step throws.
     */
    User getUser() {
        try {
            String userId = Utils.getString(getContext(), "user_id", "");
            
            if (StringUtils.isNotEmpty(userId)) {
                UserDao userDao = DaoFactory.getUserDao(getConnection());
                
                User user = userDao.queryForId(userId);
                
                if (user != null) {
                    String encryptedPwd = user.getPassword();
                    
                    // The decrypted password replaces the stored one only on the returned object;
                    // this method writes nothing back.
                    String pwd = Utils.decryptPassword(encryptedPwd);
                    
                    user.setPassword(pwd);
                }
                
                return user;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error initializing user", e);
        }
        
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
        ContentProviderClient provider, SyncResult syncResult) {
        
        Log.i(TAG, "Beginning network synchronization");
        
        // Getting the connection here creates the helper that the finally block releases.
        ConnectionSource conn = getConnection();
        
        // only a completed or skipped-but-ready sync logs completion
        boolean syncCompleted = false;
        
        try {
            // Returning here still runs the finally block, so the request flags are cleared and
            // sync_complete is broadcast although nothing synced.
            if (!Utils.SERVER_COMMUNICATION_ENABLED) {
                return;
            }
            
            User user = getUser();
            
            if (user == null) {
                Log.e(TAG, "haven't registered with the server yet, cannot do sync - WAITING...");
                return;
            }
            
            // A registered user who is not yet ready is logged as complete, unlike the two exits
            // above.
            if (!Utils.getBoolean(getContext(), "ready_for_sync", false)) {
                syncCompleted = true;
                return;
            }
            
            //mark sync as running
            Utils.putBoolean(getContext(), "sync_in_progress", true);
            
            long now = System.currentTimeMillis();
            
            forceSync = Utils.getBoolean(getContext(), "force_sync", false);
            
            // An unforced run becomes forced once FORCE_SYNC_FREQUENCY has passed since lfs_time;
            // with lfs_time unset (0) the first run is always forced.
            if (!forceSync) {
                long lfsTime = Utils.getLong(getContext(), "lfs_time", 0);
                
                if ((now - lfsTime) >= FORCE_SYNC_FREQUENCY) {
                    forceSync = true;
                }
            }
            
            boolean newDataSync = Utils.getBoolean(getContext(), "sync_new_data", false);
            
            
            // Unless forced, a pending sync_new_data request takes the lighter new-data branch
            // below; otherwise split or referral requests are tried before a full sync.
            if (forceSync || !newDataSync) {
                
                boolean splitSync = Utils.getBoolean(getContext(), "sync_split_data", false);
                
                boolean referralSync = Utils.getBoolean(getContext(), "sync_referral_data", false);
                
                // Split data wins over referral data; if split is requested but
                // AppConfig.splitSyncDisabled is set and no referral is pending, this run syncs
                // nothing.
                if (!forceSync && (splitSync || referralSync)) {
                    // need to invoke lighter sync
                    if (splitSync && !AppConfig.splitSyncDisabled) {
                        
                        // Pending attachment uploads for bills or group pictures go before the
                        // split data sync; both flags are cleared after one syncCloudFiles call.
                        boolean uploadFiles = Utils.getBoolean(getContext(), "PROPERTY_UPLOAD_BILL_ATTACHMENTS", false);
                        
                        uploadFiles = uploadFiles || Utils.getBoolean(getContext(), "PROPERTY_UPLOAD_GROUP_PIC_ATTACHMENTS", false);                        
                        
                        //if any bill attachments need to be uploaded post split
                        if (uploadFiles) {
                            SyncUtils.syncCloudFiles(getContext(), conn, user);
                            Utils.putBoolean(getContext(), "PROPERTY_UPLOAD_BILL_ATTACHMENTS", false);
                            Utils.putBoolean(getContext(), "PROPERTY_UPLOAD_GROUP_PIC_ATTACHMENTS", false);
                        }                        
                        
                        SyncUtils.SyncStats stats = SyncUtils.syncSplitDataOnly(getContext(), conn, user);
                        
                        generateSyncEvent(stats, "Split Data");
                        
                        // Download flags are read after the split data sync and, like uploads,
                        // handled by a single syncCloudFiles call before being cleared.
                        boolean downloadFiles = Utils.getBoolean(getContext(), "PROPERTY_DOWNLOAD_BILL_ATTACHMENTS", false);
                        
                        downloadFiles = downloadFiles || Utils.getBoolean(getContext(), "PROPERTY_DOWNLOAD_GROUP_PIC_ATTACHMENTS", false);
                        
                        //if any bill attachments need to be downloaded post split
                        if (downloadFiles) {
                            SyncUtils.syncCloudFiles(getContext(), conn, user);
                            Utils.putBoolean(getContext(), "PROPERTY_DOWNLOAD_BILL_ATTACHMENTS", false);
                            Utils.putBoolean(getContext(), "PROPERTY_DOWNLOAD_GROUP_PIC_ATTACHMENTS", false);
                        }
                    } else if (referralSync) {
                        SyncUtils.SyncStats stats = SyncUtils.syncReferralDataOnly(getContext(), conn, user);
                        generateSyncEvent(stats, "Referral Data");
                    }
                } else {
                    // A forced full sync skips canSync, so it neither checks nor increments the
                    // counters.
                    if (forceSync || canSync()) {
                        SyncUtils.SyncStats stats = SyncUtils.sync(getContext(), conn, user);
                        
                        generateSyncEvent(stats, "Full");
                    }
                            
                    // Only a forced run restarts the 24-hour clock, and this line is reached only
                    // if the sync above did not throw.
                    if (forceSync) {
                        Utils.putLong(getContext(), "lfs_time", now);
                    }
                }
            } else {
                // New-data syncs are always rate limited, since this branch is reached only when
                // the run is not forced.
                if (canSync()) {
                    SyncUtils.SyncStats stats = SyncUtils.syncNewDataOnly(getContext(), conn, user);
                    generateSyncEvent(stats, "New Data");
                }
            }
            
            try {
                // Backup failures are swallowed so they cannot stop the run from counting as
                // complete.
                BackupTransfer.transfer(getContext(), conn, user);
            } catch (Exception e) {
                //ignore backup failures
            }
            
            syncCompleted = true;
                                    
        } catch (Exception e) {
            Log.e(TAG, "Error in sync: " + e.toString());
        } finally {
            
            // The request flags are cleared on every exit, including after an exception, so a
            // request that failed is not repeated by these flags.
            Utils.putBoolean(getContext(), "force_sync", false);
            Utils.putBoolean(getContext(), "sync_new_data", false);            
            Utils.putBoolean(getContext(), "sync_in_progress", false);
            
            Utils.putBoolean(getContext(), "sync_split_data", false);
            Utils.putBoolean(getContext(), "sync_referral_data", false);
            
            // Releases the helper created by getConnection at the start of the run.
            releaseHelper();
            
            //broadcast that the sync has finished
            final Intent syncCompleteIntent = new Intent("sync_complete");
            getContext().sendBroadcast(syncCompleteIntent);
            
            if (syncCompleted) {
                Log.i(TAG, "Network synchronization complete");
            }
        }
    }
    
    /**
     * Does nothing when no helper is held; clearing the field lets getHelper fetch a new one next
     * time.
     */
    protected void releaseHelper() {
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            Log.i(TAG, this + ": helper " + helper
                    + " was released, set to null");
            helper = null;
        }
    }
    

    public void setOnSyncFinishedEventListener(OnSyncFinishedEventListener listener) {
        syncFinishedEventListener = listener;
    }
    
    /**
     * sets alarm for sync intent. First checks to see if there is an existing alarm. If there is one, exit method without doing anything. 
     * @param context
     */
    public void setSyncAlarm(final Context context) {
        // Schedules a one-shot broadcast to SyncAlarmBroadcastReceiver one hour from now on the
        // elapsed-realtime clock, waking the device; an existing matching PendingIntent makes this
        // a no-op.
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final Intent hackAlarm = new Intent(context, SyncAlarmBroadcastReceiver.class);
        
        // FLAG_NO_CREATE returns null instead of creating one, so this checks whether a
        // PendingIntent with request code 1 and this intent already exists.
        if (PendingIntent.getBroadcast(context, 1, hackAlarm, PendingIntent.FLAG_NO_CREATE) != null) {
            // Alarm is already active
            Log.i(TAG, "Sync Alarm is already active");
            return;
        }

        final PendingIntent operation = PendingIntent.getBroadcast(context, 1, hackAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 60 * 60 * 1000 = 3,600,000 ms, one hour.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 60 * 1000, operation);
    }
    
    public interface OnSyncFinishedEventListener {
        void logSyncEvent(String eventName, Bundle extras);
    }
}
