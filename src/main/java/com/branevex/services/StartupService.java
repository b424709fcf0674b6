/*
 * Runs the app's first-launch account setup, or a restore from backup, as a started Android
 * service whose work runs on one background HandlerThread. onStartCommand picks the flow from the
 * Intent extras. The restore flow looks up the user's backup, then downloads, decrypts and imports
 * it. The setup flow registers for GCM and registers the user, applies patches on later runs,
 * reads SMS transactions, loads master data on the first run, then parses, de-duplicates and
 * stores the transactions and syncs a recent subset with the server. Progress goes out as local
 * broadcasts on ACTION, with a "pc" percentage taken from fixed milestones in pctCompleteMap or
 * interpolated between two of them. The flags firstRun, isRunning and sendReadyNotification are
 * set in onStartCommand and read by the posted runnables and the methods they call.
 */
package com.branevex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.BackupLookup;
import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.client.AppPropertyFetcher;
import com.branevex.client.BankFetcher;
import com.branevex.client.BankSmsTemplateClient;
import com.branevex.client.BaseClient;
import com.branevex.client.BillerClient;
import com.branevex.client.BillerTypeClient;
import com.branevex.client.CategoryFetcher;
import com.branevex.client.MissCallVerifier;
import com.branevex.client.MsgTemplateFetcher;
import com.branevex.client.PaymentTemplateFetcher;
import com.branevex.client.ReferralCampaignFetcher;
import com.branevex.client.TransactionUploader;
import com.branevex.client.WalletTypeFetcher;
import com.branevex.config.AppConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.BankDao;
import com.branevex.db.BankSmsTemplateDao;
import com.branevex.db.BillerDao;
import com.branevex.db.BillerTypeDao;
import com.branevex.db.CategoryDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.WalletTypeDao;
import com.branevex.db.model.AppData;
import com.branevex.db.model.AppDataV2;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBackup;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.WalletType;
import com.branevex.exception.NotConnectedException;
import com.branevex.exception.UserAlreadyExistsException;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.patch.BasePatcher.OnProgressUpdateListener;
import com.branevex.patch.PatchManager;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.AppInstallHelper;
import com.branevex.utils.DateUtils;
import com.branevex.utils.JsonDataImporter;
import com.branevex.utils.JsonFileLoader;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Works as a started service only, with no binding. Every unit of work is a Runnable posted to
 * mServiceHandler, so the steps run one after another on mHandlerThread. onStartCommand returns
 * START_REDELIVER_INTENT, so the system may hand the last Intent back if the process is killed.
 */
public class StartupService extends BaseService {
    /**
     * Action of every status Intent this service sends through mLocalBroadcastManager. The extras
     * tell the cases apart: pc, desc, registered and done report setup progress; check_backup
     * reports the backup lookup; download_backup reports the backup download.
     */
    public static final String ACTION = "com.branevex.services.StartupService";

    /**
     * Each PSIT_ key names a milestone that initProgress looks up in pctCompleteMap. Every key
     * declared here has an entry in that map.
     */
    public static final String PSIT_REGISTER_USER = "register-user";
    public static final String PSIT_GCM_REGISTRATION = "gcm-registration";
    public static final String PSIT_GCM_STORE = "gcm-store";
    public static final String PSIT_DB_INIT = "db-init";
    public static final String PSIT_CATEGORIES_FETCH = "categories-fetch";
    public static final String PSIT_BILLERS_FETCH = "billers-fetch";
    public static final String PSIT_BANKS_FETCH = "banks-fetch";
    public static final String PSIT_TEMPLATES_FETCH = "templates-fetch";
    public static final String PSIT_TXN_PROCESSING = "txn-processing";
    public static final String PSIT_MERCHANT_SAVE = "merchant-save";
    public static final String PSIT_TXN_SYNC = "txn-sync";
    public static final String PSIT_TXN_SAVE = "txn-save";
    public static final String PSIT_TXN_SAVE_AGAIN = "txn-save-again";
    public static final String PSIT_SYNC_DATA = "sync-data";
    public static final String PSIT_INIT_CACHE = "init-cache";
    public static final String PSIT_ALL_DONE = "all-done";
    public static final String PSIT_TXN_PROCESSING_START = "txn-processing-start";
    public static final String PSIT_DB_STORE = "db-store";
    public static final String PSIT_READ_SMS_START = "read-sms-start";
    public static final String PSIT_READ_SMS = "read-sms";
    public static final String PSIT_BACKGROUND_DONE = "background-done";
    public static final String PSIT_APPLY_PATCHES_START = "apply-patches-start";
    public static final String PSIT_APPLY_PATCHES = "apply-patches";
    /**
     * Maps each milestone to a completion percentage. The values do not decrease in the order the
     * setup flow reaches them. Each *_START key has the same value as the milestone before it, so
     * an interpolated range begins exactly where the previous step ended. For example,
     * APPLY_PATCHES_START and REGISTER_USER are both 13.9.
     */
    static HashMap<String, Double> pctCompleteMap;

    static {
        // Some milestones share a value, for example BILLERS_FETCH and BANKS_FETCH at 32. Reaching
        // the second of these does not move the bar.
        pctCompleteMap = new HashMap<String, Double>();
        pctCompleteMap.put(PSIT_GCM_REGISTRATION, 2.7);
        pctCompleteMap.put(PSIT_GCM_STORE, 3.5);
        pctCompleteMap.put(PSIT_REGISTER_USER, 13.9);
        pctCompleteMap.put(PSIT_APPLY_PATCHES_START, 13.9);
        pctCompleteMap.put(PSIT_APPLY_PATCHES, 23.9);
        pctCompleteMap.put(PSIT_READ_SMS_START, 23.9);
        pctCompleteMap.put(PSIT_READ_SMS, 27.4);
        pctCompleteMap.put(PSIT_DB_INIT, 28.5);
        pctCompleteMap.put(PSIT_CATEGORIES_FETCH, 30.0d);
        pctCompleteMap.put(PSIT_BILLERS_FETCH, 32.0d);
        pctCompleteMap.put(PSIT_BANKS_FETCH, 32.0d);
        pctCompleteMap.put(PSIT_TEMPLATES_FETCH, 35.0d);
        pctCompleteMap.put(PSIT_DB_STORE, 39.0d);
        pctCompleteMap.put(PSIT_TXN_PROCESSING_START, 39.0d);
        pctCompleteMap.put(PSIT_TXN_PROCESSING, 72.0d);
        pctCompleteMap.put(PSIT_TXN_SAVE, 90.0d);
        pctCompleteMap.put(PSIT_TXN_SYNC, 96.0d);
        pctCompleteMap.put(PSIT_MERCHANT_SAVE, 96.6);
        pctCompleteMap.put(PSIT_TXN_SAVE_AGAIN, 98.1);
        pctCompleteMap.put(PSIT_SYNC_DATA, 98.6);
        // The values close to 100 still truncate to 99 in initProgress, so no milestone broadcasts
        // pc 100.
        pctCompleteMap.put(PSIT_INIT_CACHE, 99.39999999999999);
        pctCompleteMap.put(PSIT_BACKGROUND_DONE, 99.69999999999999);
        pctCompleteMap.put(PSIT_ALL_DONE, 99.99999999999999d);
    }

    private static final String TAG = StartupService.class.getSimpleName();
    /**
     * Created in process only when there are messages to parse. After the save batch it also
     * supplies the changed accounts and the template usage counts.
     */
    SmsTransactionParser transactionProcessor;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Loaded from the "first_run" preference on each start, defaulting to true. It decides whether
     * patches are skipped, whether master data is loaded, whether saveUserData checks the database
     * for duplicates, and whether the ready notification and referral handling happen.
     */
    boolean firstRun = false;
    /**
     * Stops onStartCommand from posting a second job while one is in progress. It is set to true
     * inside the posted runnable on the handler thread, not at the moment of posting.
     */
    boolean isRunning = false;
    private boolean doGcmRegistration = false;
    /**
     * Counts parsed messages that are debit or credit transactions. A first run stores it in a
     * preference, and later runs reload it from there.
     */
    int validCreditDebitTxnCount;

    private StartupServiceHandler mServiceHandler;
    private HandlerThread mHandlerThread;
    /**
     * startTime and lastCheck feed delta(). Both start at the time the service object is created.
     */
    private long startTime = (System.currentTimeMillis());
    private long lastCheck = (startTime);
    /**
     * When true, a successful restore replaces the password with the encrypted username and clears
     * the app lock passcode.
     */
    private boolean restoreInForgotMode = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set by doInBackground on a first run. The setup runnable checks it to decide whether to post
     * the ready notification, and notifyReadyToUse resets it.
     */
    boolean sendReadyNotification = false;

    
    /**
     * Returns true only when Play Services reports SUCCESS. Every other code, recoverable or not,
     * is logged and returns false, which leaves GCM registration off for this run.
     */
    private boolean checkPlayServices() {
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    	if (resultCode != ConnectionResult.SUCCESS) {
    		if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
    			Log.e(TAG, "GooglePlayServices error code: " + resultCode);
    		} else {
    			Log.i(TAG, "This device is not supported.");
    		}
    		return false;
    	}
    	return true;
    }

    /**
     * Sends the fixed percentage of one milestone. intValue truncates it, so 13.9 becomes 13.
     * REGISTER_USER adds registered=true and BACKGROUND_DONE adds done=true. A key with no entry
     * in the map sends nothing.
     */
    final void initProgress(String psit) {
        Double pc = pctCompleteMap.get(psit);
        if (pc != null) {
            Intent intent = new Intent(ACTION);
            intent.putExtra("pc", pc.intValue());
            if (PSIT_REGISTER_USER.equals(psit)) {
                intent.putExtra("registered", true);
            }
            if (PSIT_BACKGROUND_DONE.equals(psit)) {
                intent.putExtra("done", true);
            }
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Interpolates between two milestones. fraction is a percentage from 0 to 100 of the step, not
     * a 0–1 ratio. For example, start TXN_PROCESSING_START is 39 and end TXN_PROCESSING is 72;
     * with fraction 50 this gives 39 + 33*50*0.01 = 55.5, which is sent as pc 55. desc is attached
     * only when it is not empty.
     */
    final void initProgress(String startPsit, String endPsit, double fraction, String desc) {
        Double start = pctCompleteMap.get(startPsit);
        Double end = pctCompleteMap.get(endPsit);
        if (start != null && end != null) {
            double range = end - start;
            double delta = start + (range * fraction * 0.01);
            Intent intent = new Intent(ACTION);
            intent.putExtra("pc", (int) delta);
            if (StringUtils.isNotEmpty(desc)) {
                intent.putExtra("desc", desc);
            }
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Promotes the service to the foreground with a fixed notification id. The custom layout shows
     * only the title, hiding the content and progress views. Tapping it opens LauncherActivity.
     */
    private void notifyBackgroundProcessing(String title) {
        Intent intent = new Intent(this, LauncherActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title).setSmallIcon(R.drawable.ic_launcher_bw);
        builder.setContentIntent(pIntent);
        RemoteViews remote = new RemoteViews(getPackageName(),
                R.layout.notification_layout);
        remote.setTextViewText(R.id.title, title);
        remote.setViewVisibility(R.id.content, View.GONE);
        remote.setViewVisibility(R.id.notification_progress, View.GONE);
        Notification n = builder.build();
        n.contentView = remote;
        startForeground(987987, n);
    }

    /**
     * Posts the "ready" notification, tagged "mv_ready" with its own fixed id. It returns early in
     * debug mode or while the app is in the foreground, and in that case sendReadyNotification
     * keeps its value. Tapping the notification starts NotificationService with the id and type as
     * extras. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
     */
    final void notifyReadyToUse() {
    	if (AppConfig.debugMode || Utils.isAppInForeground()) {
    		return;
    	}
        int uuid = 987988;
        String title = getString(R.string.mv_ready);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // notify user
        String notificationTag = "mv_ready";
        Intent i = new Intent(this, NotificationService.class);
        i.putExtra("notification_id", uuid);
        i.putExtra("notification_type", notificationTag);
        PendingIntent pIntent = PendingIntent.getService(this, uuid, i, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title).setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher_bw);
        builder.setContentIntent(pIntent);
        RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_layout);
        remote.setTextViewText(R.id.title, title);
        remote.setViewVisibility(R.id.content, View.GONE);
        remote.setViewVisibility(R.id.notification_progress, View.GONE);
        Notification n = builder.build();
        n.contentView = remote;
        notificationManager.notify(notificationTag, uuid, n);
        sendReadyNotification = false;
    }

    /**
     * Reports the backup-lookup phase. The restore runnable sends (false, null, 1) just before
     * downloading. On failure it sends error=true with either the user's error code or 404.
     */
    final void sendCheckBackupUpdate(boolean error, String msg, int code) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("check_backup", true);
        intent.putExtra("error", error);
        intent.putExtra("code", code);
        intent.putExtra("message", msg);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Forwards import progress from the AppData or AppDataV2 restore listener as raw current and
     * total counts, not as a percentage.
     */
    final void sendDownloadBackupUpdate(int currentProgress, int total) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("download_backup", true);
        intent.putExtra("total", total);
        intent.putExtra("progress", currentProgress);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Final status of the download. On success it sends error=false with code 1; on failure it
     * sends error=true with code 1003 and a retry message.
     */
    final void sendDownloadBackupUpdate(boolean error, String msg, int code) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("download_backup", true);
        intent.putExtra("error", error);
        intent.putExtra("code", code);
        intent.putExtra("message", msg);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Uploads postTxns, receives merchant identifiers back, and stores the merchants and
     * identifiers. It then re-reads each posted transaction and fills in the category,
     * subcategory, merchant name and synced flag when the transaction's vendor matches an
     * identifier. All database writes run in one batch. Any exception is logged and swallowed, so
     * setup carries on without the merchant data.
     */
    private void syncWithServer(final UserTransactionDao txDao, final List<UserTransaction> postTxns) {
        // Keyed by identifier and looked up with each transaction's vendor string in the loop
        // below.
        final Map<String, Merchant> merchantMap = new CaseInsensitiveMap<Merchant>();
        try {
            final MerchantDao merchantDao = DaoFactory.getMerchantDao(txDao.getConnectionSource());
            final MerchantIdentifierDao merchantIdentifierDao = DaoFactory.getMerchantIdentifierDao(txDao.getConnectionSource());
            TransactionUploader tc = new TransactionUploader(StartupService.this, getCurrentUser());
            // The network upload happens before and outside the database batch. A null result
            // skips the merchant loop but still rewrites every transaction.
            final List<MerchantIdentifier> merchantIdentifiers = tc.upload(postTxns);
            initProgress(PSIT_TXN_SYNC);
            Callable<Void> callable = new Callable<Void>() {
                public Void call() {
                    if (merchantIdentifiers != null) {
                        for (MerchantIdentifier mi : merchantIdentifiers) {
                            if (mi.getMerchant() != null) {
                                Merchant merchant = mi.getMerchant();
                                merchantDao.createOrUpdate(merchant);
                                // Copies the merchant's id onto the identifier before the
                                // identifier is saved, so the stored identifier row points at the
                                // merchant row written just above.
                                mi.setMerchantId(mi.getMerchant().getMerchantId());
                                merchantIdentifierDao.createOrUpdate(mi);
                                merchantMap.put(mi.getIdentifier(), mi.getMerchant());
                            } else {
                                Log.e(TAG, "invalid merchant identifier: " + mi.getIdentifier());
                            }
                        }
                    }
                    initProgress(PSIT_MERCHANT_SAVE);
                    for (UserTransaction txn : postTxns) {
                        // Reloads each row by id, so the update applies to the stored state rather
                        // than to the in-memory object. Rows with no vendor match are still
                        // written back unchanged.
                        UserTransaction update = txDao.queryForId(txn.getId());
                        String vendor = update.getVendor();
                        if (vendor != null) {
                            Merchant merchant = merchantMap.get(vendor);
                            if (merchant != null) {
                                update.setCategoryId(merchant.getCategoryId());
                                update.setSubCategoryId(merchant.getSubCategoryId());
                                update.setMerchantName(merchant.getName());
                                update.setSynced(true);
                            }
                        }
                        txDao.update(update, false);
                    }
                    initProgress(PSIT_TXN_SAVE_AGAIN);
                    return null;
                }
            };
            txDao.callBatchTasks(callable);
        } catch (Exception e) {
            Log.e(TAG, "error syncing transactions with server", e);
        }
    }

    /**
     * Returns the milliseconds since the previous call, then the milliseconds since the service
     * was created, in the form "120 (4500)". It moves lastCheck forward, so each call measures
     * from the one before.
     */
    String delta() {
        long time = (System.currentTimeMillis());
        long delta = time - lastCheck;
        long total = time - startTime;
        lastCheck = time;
        return delta + " (" + total + ")";
    }

    /**
     * Runs the account setup flow. It returns -1 when registerUser reports a failed save or the
     * user already exists; every other path returns 0, including processing errors. GCM runs first
     * so that registerUser can copy the fresh registration id onto the user.
     */
    protected int doInBackground(String userName, String passcode) {
        // A registration is attempted only when no id is stored for the current app version and
        // Play Services is available.
        if (AppConfig.gcmEnabled) {
            String regId = getRegistrationId(this);
            if (regId == null || regId.length() == 0) {
                if (checkPlayServices()) {
                    doGcmRegistration = true;
                }
            }
        }
        if (doGcmRegistration) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                // An IOException here is swallowed. In that case no id is stored,
                // doGcmRegistration stays true, and setup continues without GCM.
                String regid = gcm.register("YOUR_GCM_SENDER_ID");
                initProgress(PSIT_GCM_REGISTRATION);
                storeRegistrationId(this, regid);
                initProgress(PSIT_GCM_STORE);
                doGcmRegistration = false;
            } catch (IOException ex) {
            }
        }
        try {
            if (!registerUser(userName, passcode)) {
                return -1;
            }
            initProgress(PSIT_REGISTER_USER);
        } catch (UserAlreadyExistsException e) {
            Log.e(TAG, "user already exists, asking for password");
            Intent intent = new Intent(ACTION);
            intent.putExtra("pc", 0);
            intent.putExtra("done", false);
            intent.putExtra("passwordPrompt", true);
            if (StringUtils.isNotEmpty(passcode))
                intent.putExtra("passwordWrong", true);
            mLocalBroadcastManager.sendBroadcast(intent);
            return -1;
        } catch (NotConnectedException e) {
        	Log.e(TAG, "not connected to internet");
        }
        // A passcode equal to the username is not set as the app lock. That same value is the
        // default password registerUser uses when none is given.
        if (StringUtils.isNotEmpty(passcode) && !passcode.equalsIgnoreCase(userName)) {
            PasscodeLockManager.getInstance().getAppLock().setPasscode(passcode);
        }
        
        // Patches run only on later runs. Patch progress is interpolated between 13.9 and 23.9;
        // for example, current 3 of total 4 gives 75%, so 13.9 + 10*0.75 = 21.4, sent as 21. A
        // first run instead records the current app version under the version preference.
        if (!firstRun) {
        	initProgress(PSIT_APPLY_PATCHES_START, PSIT_APPLY_PATCHES, 0, null);
        	PatchManager.applyPatches(this, getConnection(), getCurrentUser(), new OnProgressUpdateListener() {
				
				@Override
				public void onProgressUpdate(int current, int total) {
					initProgress(PSIT_APPLY_PATCHES_START, PSIT_APPLY_PATCHES, current * 100.0d / (1.0 * total), null);
				}
			});
        	initProgress(PSIT_APPLY_PATCHES);
        } else {
        	Utils.putInt(this, "moneyview.version", Utils.getAppVersion(this));
        }

        // With no database connection the flow ends here, returning 0 without reading any
        // messages.
        ConnectionSource connectionSource = getConnection();
        if (connectionSource == null) {
            return 0;
        }

        try {
            // Messages are read, then process loads master data and stores transactions.
            // MasterDataCache is loaded only after that, so the cache sees the rows process wrote.
            final ArrayList<UserTransaction> txns = readAllTxns();
            initProgress(PSIT_READ_SMS);
            process(this, getCurrentUser(), connectionSource, txns);
            MasterDataCache.load(this, true);
            initProgress(PSIT_INIT_CACHE);
            if (firstRun) {
                try {
                    User user = getCurrentUser();
                    Log.e(TAG, "UTM Campaign: " + user.getCampaign() + " source: " + user.getSource() + " content: " + user.getContent() + " medium: " + user.getMedium());
                    // Referral redemption starts only when the campaign equals "referral" ignoring
                    // case and the content holds a code. Any exception in this block is ignored,
                    // so it cannot stop setup.
                    if (StringUtils.isNotEmpty(user.getCampaign()) && user.getCampaign().equalsIgnoreCase("referral") && StringUtils.isNotEmpty(getCurrentUser().getContent())) {
                        Intent service = new Intent(this, ReferralRedemptionService.class);
                        service.putExtra("Source", "Referral Link");
                        service.putExtra("RC_KEY", getCurrentUser().getContent());
                        startService(service);
                    } else {
                        Log.e(TAG, "Ignoring the empty referral source value");
                    }
                }catch(Exception e){                                       
                }
                // The setup runnable in onStartCommand checks this flag after doInBackground
                // returns and posts the ready notification.
                sendReadyNotification = true;
           }
            // A system-wide broadcast, not a local one, so receivers outside LocalBroadcastManager
            // also learn about new messages and whether this was the first run.
            Intent newMsgIntent = new Intent("com.branevex.NEW_MESSAGES");
            newMsgIntent.putExtra("firstRun", firstRun);
            sendBroadcast(newMsgIntent);
        } catch (Exception e) {
            Log.e(TAG, "error processing messages", e);
            return 0;
        }

        return 0;
    }

    /**
     * Downloads the user's latest backup over HTTP, decrypts it with JsonFileLoader's key and
     * cipher, and imports it into the database. It then saves the user locally and returns 1. Any
     * exception returns -1 and sets first_run back to true.
     */
    protected int downloadBackupBackground(final User user, String passcode) {
        try {
            UserBackup latest = user.getLatestBackup();
            final ConnectionSource connection = getConnection();
            HttpGet get = new HttpGet(latest.getLink());
            get.setHeader("Accept-Encoding", "gzip");
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(get);
            InputStream instream = response.getEntity().getContent();
            try {
            Key key = JsonFileLoader.getInstance().getKey();
            Cipher c = JsonFileLoader.getInstance().getCipher();
            c.init(Cipher.DECRYPT_MODE, key);
            // The two versions stack the streams in opposite orders. Version 1 decrypts and then
            // gunzips, while version 0 gunzips and then decrypts. The wrapping must match how each
            // version was written, or the data cannot be read. Only the version 1 import runs
            // inside a database batch.
            if (latest.getVersion() == 1) {
                final GZIPInputStream in = new GZIPInputStream(new CipherInputStream(instream, c));
                UserTransactionDao txDao = DaoFactory.getUserTransactionDao(connection);
                Callable<Void> callable = new Callable<Void>() {
                    public Void call() throws Exception {
                    	AppDataV2.restore(StartupService.this, connection, user, in, new AppDataV2.OnProgressUpdateListener() {

							@Override
							public void onProgressUpdate(int current,
									int total) {
								sendDownloadBackupUpdate(current, total);
							}
						});
                        return null;
                    }
                };
                txDao.callBatchTasks(callable);
            } else if (latest.getVersion() == 0) {
                Log.e(TAG, "Restoring from version 0");
                InputStream in = new CipherInputStream(new GZIPInputStream(instream), c);
                AppData.restore(this, connection, user, in, new AppData.OnProgressUpdateListener() {

                    @Override
                    public void onProgressUpdate(int current, int total) {
                        sendDownloadBackupUpdate(current, total);
                    }
                });
            }
            } finally {
                // The raw response stream is closed whether or not the import succeeds.
                instream.close();
            }
            UserDao userDao = DaoFactory.getUserDao(connection);
            user.setVerified(true);
            // Forgot mode replaces the password with the encrypted username and clears the app
            // lock. Otherwise the given passcode becomes the lock passcode.
            if (restoreInForgotMode) {
                String encryptedPassword = Utils.encryptPassword(user.getUsername());
                user.setPassword(encryptedPassword);
                PasscodeLockManager.getInstance().getAppLock().setPasscode(null);
            } else {
                PasscodeLockManager.getInstance().getAppLock().setPasscode(passcode);
            }
            // create is used rather than createOrUpdate, so the user row is inserted after the
            // restored data is in place.
            userDao.create(user);

            // Resets index_lmd to 0 and marks first_run false, so the next start does not run
            // first-run setup over the restored data. The last full backup date is stored only
            // when the backup's creation time is positive.
            Utils.putLong(this, "index_lmd", 0l);
            Utils.putBoolean(this, "first_run", false);
            if (user.getLatestBackup().getDateCreated() > 0l) {
                Utils.putLong(this, "last.full.backup.date", user.getLatestBackup().getDateCreated());
            }
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "error in backing up", e);
            Utils.putBoolean(this, "first_run", true);
        }
        return -1;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    protected String getRegistrationId(Context context) {
        // A stored id counts only when it was saved under the current app version. The
        // Integer.MIN_VALUE default never equals a real version, so an id without a saved version
        // is treated as missing.
        String registrationId = Utils.getString(context, "reg_id", "");
        if (registrationId == null || registrationId.length() == 0) {
            registrationId = "";
        } else {
            int registeredVersion = Utils.getInt(context, "app_version", Integer.MIN_VALUE);
            int currentVersion = Utils.getAppVersion(context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Requires an active network that reports both available and connected. Having a network
     * object alone is not enough.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlerThread = new HandlerThread("StartupService.HandlerThread");
        mHandlerThread.start();
        mServiceHandler = new StartupServiceHandler(this, mHandlerThread.getLooper());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Clean up!");
        mHandlerThread.quit();
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent does no work, but still asks the system to redeliver.
        if (intent == null) {
            return START_REDELIVER_INTENT;
        }
        DailyAlarmBroadcastReceiver.setAlarms(this);
        SyncUtils.CreateSyncAccount(this);
        // A missing preference counts as a first run. The mat_attribution flag is set on a first
        // run.
        firstRun = Utils.getBoolean(this, "first_run", true);
        if (firstRun) {
            Utils.putBoolean(this, "mat_attribution", true);
        }
        final String passcode = intent.getStringExtra("passcode");
        final String userName = intent.getStringExtra("user_name");
        boolean isBackupRestore = intent.getBooleanExtra("backup_restore", false);
        String notificationTitle = getString(R.string.account_setting_up);
        if (isBackupRestore) {
            notificationTitle = getString(R.string.account_restore_backup);
        }
        // The foreground notification is skipped only in debug mode on a run that is not the
        // first.
        if (!AppConfig.debugMode || firstRun) {
            notifyBackgroundProcessing(notificationTitle);
        }
        sendReadyNotification = false;
        if (isBackupRestore) {
            restoreInForgotMode = intent.getBooleanExtra("forgot_mode", false);
            // A passcode equal to the username also selects forgot mode, even when the forgot_mode
            // extra is false.
            if (userName.equals(passcode)) {
                restoreInForgotMode = true;
            }
            if (!isRunning) {
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isRunning = true;
                        User user = null;
                        try {
                            user = BackupLookup.lookup(StartupService.this, userName, passcode);
                        } catch (Exception e) {
                            Log.e(TAG, "Startup check backup flow failed.", e);
                        }
                        int result = 0;
                        String message = null;
                        int errorCode = 1;
                        if (user == null) {
                            message = getString(R.string.backup_find_network_error_msg);
                            errorCode = 1;
                        } else {
                            // Server error codes map to messages. 0 is success unless there is no
                            // backup, which becomes an error. 1001 is a wrong passcode, and the
                            // message depends on the stored "pin.try.count": 5 or more means
                            // locked, 3 or 4 shows the attempts left (3 shows 2), fewer shows a
                            // plain wrong-passcode message. 1002 is a bad email and passcode pair.
                            // Any other code is an error with a null message.
                            switch (user.getErrorCode()) {
                                case 0:
                                    errorCode = user.getErrorCode();
                                    if (user.getLatestBackup() == null) {
                                        message = getString(R.string.backup_find_no_backup_error_msg);
                                        errorCode = 1;
                                    }
                                    break;
                                case 1001:
                                    int wrongAttempts = 0;
                                    try {
                                        AppProperty wCount = DaoFactory.getAppPropertyDao(getConnection()).queryForId("pin.try.count");
                                        if (wCount != null) {
                                            // If the count cannot be read or parsed, it stays 0
                                            // and the generic wrong-passcode message is used.
                                            wrongAttempts = Integer.valueOf(wCount.getValue());
                                        }
                                    } catch (Exception e) {
                                        //Ignore.
                                    }
                                    errorCode = 1;
                                    if (wrongAttempts >= 5) {
                                        message = getString(R.string.passcode_wrong_account_locked);
                                    } else if (wrongAttempts >= 3) {
                                        message = getString(R.string.passcode_wrong_n_attempt_left, 5 - wrongAttempts);
                                    } else {
                                        message = getString(R.string.passcode_wrong_passcode);
                                    }
                                    break;
                                case 1002:
                                    message = getString(R.string.backup_find_bad_email_passcode_combination_error_msg);
                                    errorCode = 1;
                                    break;
                                default:
                                    errorCode = 1;
                                    break;
                            }
                        }
                        // Result codes: 1 means restored, -1 means the download or import failed,
                        // -2 means the server returned an error code, and -3 means no user came
                        // back from the lookup.
                        if (errorCode == 0) {
                            try {
                                sendCheckBackupUpdate(false, null, 1);
                                result = downloadBackupBackground(user, passcode);
                            } catch (Exception e) {
                                Log.e(TAG, "Startup restore backup flow failed.", e);
                            }
                        } else {
                            if (user == null) {
                                result = -3;
                            } else {
                                result = -2;
                            }
                        }
                        // isRunning is cleared before the final broadcasts, so a new start
                        // triggered by a receiver can post a fresh job.
                        isRunning = false;
                        if (result == 1) {
                            sendDownloadBackupUpdate(false, null, 1);
                            notifyReadyToUse();
                        } else if (result == -1) {
                            sendDownloadBackupUpdate(true, getString(R.string.backup_failed_try_later), 1003);
                        } else if (result == -2) {
                            sendCheckBackupUpdate(true, message, user.getErrorCode());
                        } else {
                            sendCheckBackupUpdate(true, message, 404);
                        }
                        // Each flow stops the service when its job finishes, which also removes
                        // the foreground notification.
                        stopSelf();
                    }
                });
            }
        } else {
            Utils.putInt(this, "NEW_INSTALL_VERSION", Utils.getAppVersion(this));
            if (!isRunning) {
                mServiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isRunning = true;
                        // With no username, the job only calls checkInstall. result stays -1, and
                        // account setup does not run.
                        if (StringUtils.isEmpty(userName)) {
                            Log.e(TAG, "Expense Tracker setup in background...");
                            BaseClient client = new BaseClient(StartupService.this, null);
                            client.checkInstall();
                            Log.e(TAG, "Expense Tracker set up is not possible");
                        }
                        int result = -1;

                        if (StringUtils.isNotEmpty(userName)) {
                            try {
                                result = doInBackground(userName, passcode);
                                // Only a 0 result broadcasts BACKGROUND_DONE, which carries
                                // done=true. A -1 from doInBackground ends without that broadcast.
                                if (result == 0) {
                                    isRunning = false;
                                    initProgress(PSIT_BACKGROUND_DONE);
                                }
                                if (sendReadyNotification) {
                                    notifyReadyToUse();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Startup create account flow failed.", e);
                            }
                        }
                        isRunning = false;
                        stopSelf();
                    }
                });
            }
        }
        return START_REDELIVER_INTENT;
    }

    @SuppressWarnings("unchecked")
    public void process(Context c, User user, final ConnectionSource connection, final ArrayList<UserTransaction> list) throws Exception {
        final UserTransactionDao txDao = DaoFactory.getUserTransactionDao(connection);
        final UserAccountDao uaDao = DaoFactory.getUserAccountDao(txDao.getConnectionSource());
        final List<MsgTemplate> msgTemplateList;
        if (firstRun) {
            // The TreeSet removes repeated sender addresses; message addresses are lowercased. The
            // comma-separated default addresses are added as they are, and the bundled path trims
            // and lowercases every entry when it builds file names.
            TreeSet<String> addresses = new TreeSet<String>();
            for (UserTransaction t : list) {
                String address = t.getAddress();
                if (address != null) {
                    addresses.add(address.toLowerCase());
                }
            }
            addresses.addAll(Arrays.asList(AppConfig.defaultAddresses.split(",")));
            final MsgTemplateDao mtDao = DaoFactory.getMsgTemplateDao(txDao.getConnectionSource());
            final CategoryDao catDao = DaoFactory.getCategoryDao(txDao.getConnectionSource());
            final BillerDao billerDao = DaoFactory.getBillerDao(txDao.getConnectionSource());
            final PaymentTemplateDao paymentTemplateDao = DaoFactory.getPaymentTemplateDao(txDao.getConnectionSource());
            final BankDao bankDao = DaoFactory.getBankDao(txDao.getConnectionSource());
            final BankSmsTemplateDao bankSmsTemplateDao = DaoFactory.getBankSmsTemplateDao(txDao.getConnectionSource());
            final BillerTypeDao billerTypeDao = DaoFactory.getBillerTypeDao(txDao.getConnectionSource());
            final AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(txDao.getConnectionSource());
            final WalletTypeDao walletTypeDao = DaoFactory.getWalletTypeDao(txDao.getConnectionSource());
            final ReferralCampaignDao referralCampaignDao = DaoFactory.getReferralCampaignDao(txDao.getConnectionSource());
            initProgress(PSIT_DB_INIT);
            final boolean msgTemplatesPersisted, categoriesPersisted, billersPersisted, paymentTemplatesPersisted,
            banksPersisted, bankSmsTemplatesPersisted, billerTypesPersisted, appPropertiesPersisted, walletTypesPersisted,
            referralCampaignsPersisted;
            final List<Category> categoryList;
            // Bundled JSON is used when the preference is true (the default) or when the device is
            // offline. Server fetches happen only when both conditions fail.
            final boolean useBundledData = Utils.getBoolean(c, "use_bundled_data", true);
            final Category[] categories;
            final Biller[] billers;
            final Bank[] banks;
            final BankSmsTemplate[] bankSmsTemplates;
            final BillerType[] billerTypes;
            final PaymentTemplate[] paymentTemplates;
            final AppProperty[] appProperties;
            final WalletType[] walletTypes;
            final ReferralCampaign[] campaigns;
            final MsgTemplate[] msgTemplates;
            // importJson writes the bundled rows straight to the database. So the arrays stay
            // empty and each *Persisted flag is true, which makes the later batch skip these
            // tables. msgTemplateList stays null for the parser.
            if (useBundledData || !isOnline()) {
                Log.w(TAG, "using bundled data");
                Class<Category> catClazz = Category.class;
                JsonDataImporter.importJson(TAG, catDao, this, "category.json", catClazz);
                categories = new Category[0];
                categoryList = null;
                categoriesPersisted = true;
                initProgress(PSIT_CATEGORIES_FETCH);

                Class<Biller> billerClazz = Biller.class;
                JsonDataImporter.importJson(TAG, billerDao, this, "billers.json", billerClazz);
                billers = new Biller[0];
                billersPersisted = true;

                Class<PaymentTemplate> ptClazz = PaymentTemplate.class;
                JsonDataImporter.importJson(TAG, paymentTemplateDao, this, "payment_templates.json", ptClazz);
                paymentTemplates = new PaymentTemplate[0];
                paymentTemplatesPersisted = true;
                initProgress(PSIT_BILLERS_FETCH);

                Class<Bank> bankClazz = Bank.class;
                JsonDataImporter.importJson(TAG, bankDao, this, "banks.json", bankClazz);
                banks = new Bank[0];
                banksPersisted = true;

                Class<BankSmsTemplate> bankSmsClazz = BankSmsTemplate.class;
                JsonDataImporter.importJson(TAG, bankSmsTemplateDao, this, "bank_sms_template.json", bankSmsClazz);
                bankSmsTemplates = new BankSmsTemplate[0];
                bankSmsTemplatesPersisted = true;
                initProgress(PSIT_BANKS_FETCH);

                Class<BillerType> billerTypeClazz = BillerType.class;
                JsonDataImporter.importJson(TAG, billerTypeDao, this, "biller_type.json", billerTypeClazz);
                billerTypes = new BillerType[0];
                billerTypesPersisted = true;

                Class<AppProperty> appPropertyClazz = AppProperty.class;
                JsonDataImporter.importJson(TAG, appPropertyDao, this, "app_property.json", appPropertyClazz);
                appProperties = new AppProperty[0];
                appPropertiesPersisted = true;

                Class<WalletType> walletTypeClazz = WalletType.class;
                JsonDataImporter.importJson(TAG, walletTypeDao, this, "wallet_type.json", walletTypeClazz);
                walletTypes = new WalletType[0];
                walletTypesPersisted = true;

                Class<ReferralCampaign> referralCampaignClazz = ReferralCampaign.class;
                JsonDataImporter.importJson(TAG, referralCampaignDao, this, "referral_campaign.json", referralCampaignClazz);
                campaigns = new ReferralCampaign[0];
                referralCampaignsPersisted = true;

                Class<MsgTemplate> msgTemplateClazz = MsgTemplate.class;
                for (String s : addresses) {
                    // One template file per address; for example, address "ab-xyz" reads
                    // "mt-ab-xyz.json".
                    JsonDataImporter.importJson(TAG, mtDao, this, "mt-" + s.trim().toLowerCase() + ".json", msgTemplateClazz);
                }
                initProgress(PSIT_TEMPLATES_FETCH);
                msgTemplates = new MsgTemplate[0];
                msgTemplatesPersisted = true;
                msgTemplateList = null;
            } else {
                CategoryFetcher catFetcher = new CategoryFetcher(c, getCurrentUser());
                categoryList = catFetcher.fetch();
                if (categoryList != null) {
                    categories = categoryList.toArray(new Category[categoryList.size()]);
                } else {
                    categories = new Category[0];
                }
                categoriesPersisted = false;
                initProgress(PSIT_CATEGORIES_FETCH);

                BillerClient billerClient = new BillerClient(c, getCurrentUser());
                List<Biller> bList = billerClient.getAllBillers();
                if (bList != null) {
                    billers = bList.toArray(new Biller[bList.size()]);
                } else {
                    billers = new Biller[0];
                }
                billersPersisted = false;
                initProgress(PSIT_BILLERS_FETCH);

                BankFetcher bFetcher = new BankFetcher(c, getCurrentUser());
                List<Bank> bankList = bFetcher.fetch();
                if (bankList != null) {
                    banks = bankList.toArray(new Bank[bankList.size()]);
                } else {
                    banks = new Bank[0];
                }
                banksPersisted = false;

                BankSmsTemplateClient bankSmsTemplateClient = new BankSmsTemplateClient(c, getCurrentUser());
                // SMS templates are requested only for the banks just fetched. No banks means an
                // empty id set is sent.
                TreeSet<String> bankIds = new TreeSet<String>();
                for (Bank bank : banks) {
                    bankIds.add(bank.getId());
                }
                List<BankSmsTemplate> bankSmsTemplateList = bankSmsTemplateClient.getBankSmsTemplates(bankIds);
                if (bankSmsTemplateList != null) {
                    bankSmsTemplates = bankSmsTemplateList.toArray(new BankSmsTemplate[bankSmsTemplateList.size()]);
                } else {
                    bankSmsTemplates = new BankSmsTemplate[0];
                }
                bankSmsTemplatesPersisted = false;
                initProgress(PSIT_BANKS_FETCH);

                BillerTypeClient billerTypeClient = new BillerTypeClient(c, getCurrentUser());
                List<BillerType> btList = billerTypeClient.getAllBillerTypes();
                if (btList != null) {
                    billerTypes = btList.toArray(new BillerType[btList.size()]);
                } else {
                    billerTypes = new BillerType[0];
                }
                billerTypesPersisted = false;

                PaymentTemplateFetcher ptFetcher = new PaymentTemplateFetcher(c, getCurrentUser());
                List<PaymentTemplate> ptList = ptFetcher.fetch();
                if (ptList != null) {
                    paymentTemplates = ptList.toArray(new PaymentTemplate[ptList.size()]);
                } else {
                    paymentTemplates = new PaymentTemplate[0];
                }
                paymentTemplatesPersisted = false;

                AppPropertyFetcher appPropertyFetcher = new AppPropertyFetcher(c, getCurrentUser());
                List<AppProperty> appPropertyList = appPropertyFetcher.fetch();
                if (appPropertyList != null) {
                    appProperties = appPropertyList.toArray(new AppProperty[appPropertyList.size()]);
                } else {
                    appProperties = new AppProperty[0];
                }
                appPropertiesPersisted = false;

                WalletTypeFetcher walletTypeFetcher = new WalletTypeFetcher(c, getCurrentUser());
                List<WalletType> walletTypeList = walletTypeFetcher.fetch();
                if (walletTypeList != null) {
                    walletTypes = walletTypeList.toArray(new WalletType[walletTypeList.size()]);
                } else {
                    walletTypes = new WalletType[0];
                }
                walletTypesPersisted = false;

                ReferralCampaignFetcher referralCampaignFetcher = new ReferralCampaignFetcher(c, getCurrentUser());
                List<ReferralCampaign> referralCampaignList = referralCampaignFetcher.fetch();
                if (referralCampaignList != null) {
                    campaigns = referralCampaignList.toArray(new ReferralCampaign[referralCampaignList.size()]);
                } else {
                    campaigns = new ReferralCampaign[0];
                }
                referralCampaignsPersisted = false;

                MsgTemplateFetcher msgTemplateFetcher = new MsgTemplateFetcher(c, getCurrentUser());
                msgTemplateList = msgTemplateFetcher.fetch(addresses);
                // An empty template list becomes an empty array, but msgTemplateList itself is
                // still passed to the parser as it came back.
                if (msgTemplateList != null && !msgTemplateList.isEmpty()) {
                    msgTemplates = msgTemplateList.toArray(new MsgTemplate[msgTemplateList.size()]);
                } else {
                    msgTemplates = new MsgTemplate[0];
                }
                msgTemplatesPersisted = false;
                initProgress(PSIT_TEMPLATES_FETCH);
            }
            // Writes only the arrays fetched from the server, all inside one batch. Categories
            // first go through populateUserOrderPriorityWeight so they are stored with their
            // ordering weights.
            Callable<Void> callable = new Callable<Void>() {
                public Void call() {
                    if (!msgTemplatesPersisted && msgTemplates != null) {
                        for (MsgTemplate msgTemplate : msgTemplates) {
                            mtDao.create(msgTemplate);
                        }
                    }
                    if (!categoriesPersisted && categories != null) {
                        List<Category> list = Utils.populateUserOrderPriorityWeight(new ArrayList<Category>(Arrays.asList(categories)));

                        for (Category category : list.toArray(new Category[list.size()])) {
                            catDao.create(category);
                        }
                    }
                    if (!billersPersisted && billers != null) {
                        for (Biller biller : billers) {
                            billerDao.create(biller);
                        }
                    }
                    if (!paymentTemplatesPersisted && paymentTemplates != null) {
                        for (PaymentTemplate paymentTemplate : paymentTemplates) {
                            paymentTemplateDao.create(paymentTemplate);
                        }
                    }
                    if (!banksPersisted && banks != null) {
                        for (Bank bank : banks) {
                            bankDao.create(bank);
                        }
                    }
                    if (!bankSmsTemplatesPersisted && bankSmsTemplates != null) {
                        for (BankSmsTemplate bankSmsTemplate : bankSmsTemplates) {
                            bankSmsTemplateDao.create(bankSmsTemplate);
                        }
                    }
                    if (!billerTypesPersisted && billerTypes != null) {
                        for (BillerType billerType : billerTypes) {
                            billerTypeDao.create(billerType);
                        }
                    }
                    if (!appPropertiesPersisted && appProperties != null) {
                        for (AppProperty appProperty : appProperties) {
                            appPropertyDao.create(appProperty);
                        }
                    }
                    if (!walletTypesPersisted && walletTypes != null) {
                        for (WalletType walletType : walletTypes) {
                            walletTypeDao.create(walletType);
                        }
                    }
                    if (!referralCampaignsPersisted && campaigns != null) {
                        for (ReferralCampaign referralCampaign : campaigns) {
                            referralCampaignDao.create(referralCampaign);
                        }
                    }
                    return null;
                }
            };
            txDao.callBatchTasks(callable);
            initProgress(PSIT_DB_STORE);
            // Only the preference changes here. The firstRun field stays true for the rest of this
            // run, so the first-run branches further down still apply.
            Utils.putBoolean(c, "first_run", false);
        } else {
            msgTemplateList = null;
        }

        // size is taken before any removal. Removing ignored messages shrinks the list but not the
        // total used for progress.
        final int size = list.size();
        if (size > 0) {
        	transactionProcessor = new SmsTransactionParser(c, user);
        	transactionProcessor.initialize(txDao, msgTemplateList);
            Callable<Void> saveCallable = new Callable<Void>() {
                public Void call() {
                    int count = 0;
                    String desc = null;
                    Set<String> detectedAccounts = new HashSet<String>();
                    Iterator<UserTransaction> itr = list.iterator();
                    while (itr.hasNext()) {
                        UserTransaction t = itr.next();
                        count++;
                        // Progress goes out every 10th message. For example, 20 of 200 is 10%,
                        // giving 39 + 33*0.1 = 42.3, sent as 42. desc carries the most recently
                        // identified account.
                        if (count % 10 == 0) {
                            initProgress(PSIT_TXN_PROCESSING_START, PSIT_TXN_PROCESSING, count * 100.0 / (1.0d * size), desc);
                        }
                        try {
                            // A parse exception is swallowed, and that message stays in the list
                            // to be saved.
                            transactionProcessor.parseTransaction(t);
                            // Ignored messages are removed from the shared list, so saveUserData
                            // and the first-run sync never see them.
                            if (t.isIgnoreMsg()) {
                            	itr.remove();
                            	continue;
                            }
                            if (t.isDebitOrCredit()) {
                                validCreditDebitTxnCount++;
                            }
        					// An account label is the bank name plus the last five characters of
        					// an account id at least 10 long; for example, id "1234567890" gives
        					// "HDFC 67890" for bank "HDFC". The progress text is set only the
        					// first time each label appears, and only outside debug mode.
        					if (StringUtils.isNotEmpty(t.getBankName()) && StringUtils.isNotEmpty(t.getAccountId()) && t.getAccountId().length() >= 10) {
        						String bankAccountName = t.getBankName() + " " + t.getAccountId().substring(t.getAccountId().length() - 5);
        						if (!detectedAccounts.contains(bankAccountName)) {
        							detectedAccounts.add(bankAccountName);
        							if (!AppConfig.debugMode) {
        								desc = "Identified Account: " + bankAccountName;
        							}
        						}
        					}
                        } catch (Exception e) {
                        }
                    }
                    // Template usage counts are saved after every message has been parsed, still
                    // inside the same batch.
                    Utils.updateMsgTemplateCount(TAG, connection, transactionProcessor.getUsedTemplatesByAddress());
                    return null;
                }
            };
            txDao.callBatchTasks(saveCallable);
            initProgress(PSIT_TXN_PROCESSING);
            // Transactions are saved after parsing, together with the accounts the parser reports
            // as changed.
            saveUserData(txDao, list, uaDao, transactionProcessor.getChangedAccounts());
            // Only transactions with a positive amount are considered. Today's are synced if there
            // are any; yesterday's are synced only when none are from today.
            if (firstRun) {
                Date today = DateUtils.startOfDay(null);
                List<UserTransaction> todaysTxns = new ArrayList<UserTransaction>();
                Date yday = DateUtils.addDays(today, -1);
                List<UserTransaction> ydaysTxns = new ArrayList<UserTransaction>();
                for (UserTransaction ut : list) {
                    if (ut.getAmount() <= 0.0) {
                        continue;
                    }
                    if (DateUtils.isSameDate(ut.getTxnDate(), today)) {
                        todaysTxns.add(ut);
                    } else if (DateUtils.isSameDate(ut.getTxnDate(), yday)) {
                        ydaysTxns.add(ut);
                    }
                }
                if (todaysTxns.size() > 0) {
                    syncWithServer(txDao, todaysTxns);
                } else if (ydaysTxns.size() > 0) {
                    syncWithServer(txDao, ydaysTxns);
                }
                SyncUtils.initMerchantCategories(c, connection, getCurrentUser());
            }
        }
        // A first run stores the count collected during parsing. Later runs reload it, and a
        // stored value of 0 or less, or a missing one (-1), triggers a recount from the database
        // that is then stored.
        if (firstRun) {
            Utils.putInt(c, "PROPERTY_VALID_TXN_COUNT_AT_INIT", validCreditDebitTxnCount);
        } else {
            validCreditDebitTxnCount = Utils.getInt(c, "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1);
            if (validCreditDebitTxnCount <= 0) {
                validCreditDebitTxnCount = txDao.getCreditDebitTxnCount();
                Utils.putInt(c, "PROPERTY_VALID_TXN_COUNT_AT_INIT", validCreditDebitTxnCount);
            }
        }
        Utils.setCustomDimension(c);
        initProgress(PSIT_SYNC_DATA);
    }

    protected ArrayList<UserTransaction> readAllTxns() {
        // Defaults to not forcing a full read. readAllTxns(true) passes forceAll on to
        // AppInstallHelper.
        return readAllTxns(false);
    }

    protected ArrayList<UserTransaction> readAllTxns(boolean forceAll) {
        return AppInstallHelper.readTransactions(this, getCurrentUser(), forceAll);
    }

    /**
     * Fills in or refreshes the current user, verifies it with the server when it is online and
     * unverified, and saves it in the finally block, so it is stored even when an exception
     * propagates. Returns true once createOrUpdate succeeds, even if a later step in the finally
     * block fails.
     */
    protected boolean registerUser(String email, String password) throws UserAlreadyExistsException, NotConnectedException {
        User user = getCurrentUser();
        if (user == null) {
            user = new User();
        }
        boolean saved = false;
        // Identity fields are reset only for an unverified user. The password defaults to the
        // email when none is given.
        if (!user.isVerified()) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imeiNumber = telephonyManager.getDeviceId();
            if (imeiNumber == null) {
                imeiNumber = "";
            }
            user.setImeiNumber(imeiNumber);
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                deviceId = "";
            }
            user.setDeviceId(deviceId);
            user.setUsername(email);
            user.setFirstName("");
            user.setLastName("");
            user.setPhoneNumber("");
            user.setEmail(email);
            user.setOtherEmailIds(email);
            String _password = email;
            if (password != null) {
                _password = password;
            }
            user.setPassword(_password);
        }
        String gcmRegId = getRegistrationId(this);
        // A new GCM id marks the user unverified, which forces the server verification below to
        // run again.
        if (gcmRegId != null && gcmRegId.length() > 0 && !gcmRegId.equals(user.getRegistrationId())) {
            user.setRegistrationId(gcmRegId);
            user.setVerified(false);
        }
        user.setAppName(Utils.getAppName(this));
        user.setAppVersion(Utils.getAppVersion(this));
        user.setDeviceModel(Build.MODEL);
        user.setDeviceManufacturer(Build.MANUFACTURER);
        user.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));
        String id = user.getId();
        String pk = user.getPrivateKey();
        try {
            // An offline, unverified user gets NotConnectedException. A null verifier response
            // gets the same exception with a server-error message.
            if (isOnline() && !user.isVerified()) {
                MissCallVerifier userClient = new MissCallVerifier(this, user);
                User _user = userClient.verify(user);
                if (_user != null) {
                    if (0 == _user.getErrorCode()) {
                        id = _user.getId();
                        pk = _user.getPrivateKeyOnCreate();
                        user.setId(id);
                        user.setPrivateKey(pk);
                        user.setPrivateKeyOnCreate(pk);
                        user.setPhoneNumber(_user.getPhoneNumber());
                        user.setFirstName(StringUtils.isNotEmpty(_user.getFirstName()) ? _user.getFirstName() : "");
                        user.setLastName(StringUtils.isNotEmpty(_user.getLastName()) ? _user.getLastName() : "");
                        user.setMobileVerified(_user.isMobileVerified());
                        user.setReferralCode(_user.getReferralCode());
                        user.setReferralEnabled(_user.isReferralEnabled());
                        user.setReferralEnabledDate(_user.getReferralEnabledDate());
                        user.setDateCreated(_user.getDateCreated());
                        Utils.putBoolean(this, "new_user", true);
                        boolean isExistingUser = _user.isExistingUser();
                        Date pingDate = _user.getExistingUserLastPingDate();
                        if (pingDate != null) {
                            Utils.putString(this, "last_ping_date", DateUtils.formatDate(pingDate));
                        }
                        // existing_user is true only when the server says the user exists and the
                        // last ping is within 30 days. A ping 45 days ago, or no ping date at all,
                        // stores false.
                        if (!isExistingUser || pingDate == null || DateUtils.isBefore(pingDate, DateUtils.addDays(new Date(), -30))) {
                            Utils.putBoolean(this, "existing_user", false);
                        } else {
                            Utils.putBoolean(this, "existing_user", true);
                        }
                        user.setVerified(true);
                    } else if (1001 == _user.getErrorCode()) {
                        throw new UserAlreadyExistsException(email, "This user already exists in the system and credentials do not match.");
                    }
                } else {
                    throw new NotConnectedException("Network/Server error, please try again later.");
                }
            } else if (!user.isVerified()) {
                throw new NotConnectedException("Not connected to internet");
            }
        } finally {
            try {
                // An unverified user is stored with "" in place of a missing id or private key.
                if (!user.isVerified()) {
                    if (id == null) {
                        user.setId("");
                    }
                    if (pk == null) {
                        user.setPrivateKey("");
                    }
                }
                // The password is encrypted before each save.
                if (StringUtils.isNotEmpty(user.getPassword())) {
                    String encryptedPassword = Utils.encryptPassword(user.getPassword());
                    user.setPassword(encryptedPassword);
                }
                UserDao userDao = DaoFactory.getUserDao(getConnection());
                userDao.createOrUpdate(user);
                saved = true;
                // Once the user has a real id, any row keyed by the empty id from an earlier
                // unverified save is removed.
                if (StringUtils.isNotEmpty(user.getId())) {
                    userDao.deleteById("");
                }
                Contact dbMeUser = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
                // The "me" contact is created once, after mobile verification. A last name that is
                // empty or equals "last" leaves only the first name.
                if (user.isMobileVerified() && dbMeUser == null) {
                    Contact contact = new Contact();
                    contact.setIsMe(true);
                    contact.setVerified(true);
                    if ((StringUtils.isNotEmpty(user.getLastName()) && user.getLastName().equalsIgnoreCase("last")) || (!StringUtils.isNotEmpty(user.getLastName()))) {
                        contact.setName(user.getFirstName());
                    } else {
                        contact.setName(user.getFirstName() + " " + user.getLastName());
                    }
                    contact.setPhoneNumber(user.getPhoneNumber());
                    contact.setEmails(user.getEmail());
                    contact.setDateCreated(System.currentTimeMillis());
                    contact.setDateModified(System.currentTimeMillis());
                    DaoFactory.getContactDao(getConnection()).create(contact);
                }
                Utils.putString(this, "user_id", user.getId());
            } catch (Exception e) {
                Log.e(TAG, "error saving user", e);
            }
        }
        return saved;
    }

    /**
     * Inserts parsed transactions inside one batch. A message id already inserted in this batch is
     * dropped. On runs other than the first, messages whose id is already in the database are also
     * dropped. Rows that findDuplicate matches are dropped too, and the stored match is marked not
     * realtime. Dropped items are removed from list. Changed accounts are then created or updated.
     */
    public void saveUserData(final UserTransactionDao txDao, final List<UserTransaction> list, final UserAccountDao uaDao, final List<UserAccount> changedAccounts) {
        Log.e(TAG, "starting transaction inserts");
        Callable<Void> callable = new Callable<Void>() {
            public Void call() throws Exception {
                if (list != null) {
                    Set<String> processedMsgIds = new TreeSet<String>();
                    Iterator<UserTransaction> citr = list.iterator();
                    while (citr.hasNext()) {
                        UserTransaction transaction = citr.next();
                        boolean skipCreate = false;
                        if (!processedMsgIds.contains(transaction.getMsgId())) {
                            UserTransaction dup = null;
                            // On a first run the database lookups are skipped, so only duplicates
                            // within this batch are removed.
                            if (!firstRun) {
                                dup = txDao.getByMsgId(transaction.getMsgId());
                            }
                            if (dup != null) {
                                skipCreate = true;
                                citr.remove();
                            } else {
                                if (!firstRun) {
                                    dup = txDao.findDuplicate(transaction);
                                    if (dup != null) {
                                        skipCreate = true;
                                        citr.remove();
                                        dup.setRealtime(false);
                                        txDao.update(dup);
                                    }
                                }
                            }
                        } else {
                            skipCreate = true;
                            citr.remove();
                        }
                        if (!skipCreate) {
                            txDao.create(transaction);
                            // A message id is recorded only after its row is created, so later
                            // copies in the same list are skipped.
                            processedMsgIds.add(transaction.getMsgId());
                        }
                    }
                }
                initProgress(PSIT_TXN_SAVE);
                if (changedAccounts != null) {
                    for (UserAccount dbAccount : changedAccounts) {
                        uaDao.createOrUpdate(dbAccount);
                    }
                }
                return null;
            }
        };
        txDao.callBatchTasks(callable);
        Log.e(TAG, "finished transaction inserts");
    }

    /**
     * Stores the id together with the current app version, so getRegistrationId discards it after
     * an app update.
     */
    protected void storeRegistrationId(Context context, String regId) {
        int appVersion = Utils.getAppVersion(context);
        Utils.putString(context, "reg_id", regId);
        Utils.putInt(context, "app_version", appVersion);
    }

}
