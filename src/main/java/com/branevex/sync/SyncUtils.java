package com.branevex.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionParser;
import com.branevex.Utils;
import com.branevex.accounts.BraneVexAccountService;
import com.branevex.cache.CategoryIdMap;
import com.branevex.client.AppPropertyFetcher;
import com.branevex.client.BankFetcher;
import com.branevex.client.BankSmsTemplateClient;
import com.branevex.client.BaseClient;
import com.branevex.client.BillPaymentTransactionLogClient;
import com.branevex.client.BillerClient;
import com.branevex.client.BillerTypeClient;
import com.branevex.client.CategoryFetcher;
import com.branevex.client.MsgTemplateFetcher;
import com.branevex.client.PaymentTemplateFetcher;
import com.branevex.client.ReferralCampaignFetcher;
import com.branevex.client.TransactionUploader;
import com.branevex.client.WalletTypeFetcher;
import com.branevex.config.AppConfig;
import com.branevex.db.CategoryDao;
import com.branevex.db.CloudFileDao;
import com.branevex.db.MerchantDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.BillPaymentTransactionLog;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.PkgInfo;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserFeedback;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserReferrer;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.UserWallet;
import com.branevex.db.model.UserWalletTxn;
import com.branevex.db.model.WalletType;
import com.branevex.services.NotificationService;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The app's side of the server sync. The Trigger calls set a request flag and ask the sync
 * framework for a sync of the sync account; SyncAdapter then runs one of the sync passes below
 * (full, new data only, split data only, referral data only) and clears the flags.
 *
 * Uploads send what the app holds unsynced and mark it synced once the server has kept it;
 * downloads bring the master data that changed on the server since the newest copy held here.
 * Each part is tried on its own, so a failing part does not stop the others.
 */
public class SyncUtils {

    private static final String TAG = "SyncUtils";

    /** The authority of the sync adapter (res/xml/syncadapter.xml, SyncContentProvider). */
    public static final String CONTENT_AUTHORITY = "com.branevex.whizlib.provider";

    /** A periodic sync once a day, in seconds. */
    private static final long SYNC_FREQUENCY = 60 * 60 * 24;

    /** Rows sent in one upload call. */
    private static final int UPLOAD_BATCH = 100;

    /** Synced locations are kept this long. */
    private static final long LOCATION_RETENTION = 30L * 24 * 60 * 60 * 1000;

    private SyncUtils() {
    }

    // ---------------------------------------------------------------- the sync account and requests

    /**
     * Adds the local sync account once and makes it sync automatically, with a daily periodic
     * sync. Later calls find the account and change nothing.
     */
    public static void CreateSyncAccount(Context context) {
        Account account = BraneVexAccountService.GetAccount(context);
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
            ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
            Log.i(TAG, "sync account created");
        }
    }

    /** A full sync, as often as the rate limit allows. */
    public static void TriggerRefresh(Context context) {
        requestSync(context);
    }

    public static void TriggerSyncNewDataOnly(Context context) {
        Utils.putBoolean(context, "sync_new_data", true);
        requestSync(context);
    }

    public static void TriggerSyncSplitDataOnly(Context context) {
        Utils.putBoolean(context, "sync_split_data", true);
        requestSync(context);
    }

    public static void triggerSyncReferralDataOnly(Context context) {
        Utils.putBoolean(context, "sync_referral_data", true);
        requestSync(context);
    }

    private static void requestSync(Context context) {
        Bundle b = new Bundle();
        // run now, even with background sync off
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(BraneVexAccountService.GetAccount(context), CONTENT_AUTHORITY, b);
    }

    // ---------------------------------------------------------------- the sync passes

    /**
     * Full sync: the installed packages, every upload, the master data, the split and referral
     * data and the queued cloud files.
     */
    public static SyncStats sync(Context context, ConnectionSource cs, User user) {
        SyncStats stats = new SyncStats();
        if (cs == null || user == null || StringUtils.isEmpty(user.getId())) {
            return stats;
        }
        syncPkgInfos(context, cs, user, stats);
        uploadUserData(context, cs, user, stats);
        downloadMasterData(context, cs, user, stats);
        if (!AppConfig.splitSyncDisabled) {
            syncSplitData(context, cs, user);
        }
        downloadReferralData(context, cs, user, stats);
        stats.setFileSyncCount(syncCloudFiles(context, cs, user));
        Utils.putLong(context, "last_sync_time", System.currentTimeMillis());
        return stats;
    }

    /** Sends what is new here (transactions, accounts, bills, feedback, ...), downloads nothing. */
    public static SyncStats syncNewDataOnly(Context context, ConnectionSource cs, User user) {
        SyncStats stats = new SyncStats();
        if (cs == null || user == null || StringUtils.isEmpty(user.getId())) {
            return stats;
        }
        uploadUserData(context, cs, user, stats);
        Utils.putLong(context, "last_sync_time", System.currentTimeMillis());
        return stats;
    }

    public static SyncStats syncSplitDataOnly(Context context, ConnectionSource cs, User user) {
        SyncStats stats = new SyncStats();
        if (cs == null || user == null || StringUtils.isEmpty(user.getId())) {
            return stats;
        }
        syncSplitData(context, cs, user);
        return stats;
    }

    public static SyncStats syncReferralDataOnly(Context context, ConnectionSource cs, User user) {
        SyncStats stats = new SyncStats();
        if (cs == null || user == null || StringUtils.isEmpty(user.getId())) {
            return stats;
        }
        downloadReferralData(context, cs, user, stats);
        return stats;
    }

    // ---------------------------------------------------------------- uploads

    private static void uploadUserData(Context context, ConnectionSource cs, User user, SyncStats stats) {
        BaseClient client = new BaseClient(context, user);
        try {
            List<UserFeedback> feedbacks = DaoFactory.getUserFeedbackDao(cs).queryForEq("synced", false);
            if (upload(client, "feedbacks", feedbacks)) {
                DaoFactory.getUserFeedbackDao(cs).callBatchTasks(new SyncUtils$4(feedbacks, DaoFactory.getUserFeedbackDao(cs)));
                stats.setFeedbackCount(feedbacks.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing feedback", e);
        }
        try {
            List<UserLocation> locations = DaoFactory.getUserLocationDao(cs).queryForEq("synced", false);
            if (upload(client, "locations", locations)) {
                DaoFactory.getUserLocationDao(cs).callBatchTasks(new SyncUtils$5(locations, DaoFactory.getUserLocationDao(cs)));
                stats.setLocationCount(locations.size());
            }
            DaoFactory.getUserLocationDao(cs).deleteOldSyncedLocationData(new Date(System.currentTimeMillis() - LOCATION_RETENTION));
        } catch (Exception e) {
            Log.e(TAG, "error syncing locations", e);
        }
        try {
            UserAccountDao uaDao = DaoFactory.getUserAccountDao(cs);
            List<UserAccount> accounts = uaDao.queryForEq("synced", false);
            if (upload(client, "accounts", accounts)) {
                uaDao.callBatchTasks(new SyncUtils$6(accounts, uaDao));
                stats.setAccountCount(accounts.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing accounts", e);
        }
        try {
            stats.setTxnCount(uploadTransactions(context, cs, user));
        } catch (Exception e) {
            Log.e(TAG, "error syncing transactions", e);
        }
        try {
            List<UserBill> bills = DaoFactory.getUserBillDao(cs).queryForEq("synced", false);
            if (upload(client, "userbills", bills)) {
                DaoFactory.getUserBillDao(cs).callBatchTasks(new SyncUtils$15(bills, DaoFactory.getUserBillDao(cs)));
                stats.setUserBillCount(bills.size());
            }
            List<UserBiller> billers = DaoFactory.getUserBillerDao(cs).queryForEq("synced", false);
            if (upload(client, "userbillers", billers)) {
                DaoFactory.getUserBillerDao(cs).callBatchTasks(new SyncUtils$16(billers, DaoFactory.getUserBillerDao(cs)));
                stats.setUserBillerCount(billers.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing bills", e);
        }
        try {
            List<UserNotification> notifications = DaoFactory.getUserNotificationDao(cs).queryForEq("synced", false);
            if (upload(client, "notifications", notifications)) {
                DaoFactory.getUserNotificationDao(cs).callBatchTasks(new SyncUtils$17(notifications, DaoFactory.getUserNotificationDao(cs)));
                stats.setUserNotificationCount(notifications.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing notifications", e);
        }
        try {
            // the user's own categories, with their icons queued for the file store
            CategoryDao catDao = DaoFactory.getCategoryDao(cs);
            List<Category> categories = catDao.queryForEq("synced", false);
            if (upload(client, "categories", categories)) {
                for (Category category : categories) {
                    if (Category.CATEGORY_BUCKET_CUSTOM.equals(category.getBucketName())
                            && StringUtils.isNotEmpty(category.getIconFileName())) {
                        Utils.submitCategoryCloudFileRequest(cs, category, user.getId(), false);
                    }
                }
                catDao.callBatchTasks(new SyncUtils$18(categories, catDao));
                stats.setCategoryCount(categories.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing categories", e);
        }
        try {
            List<BillPaymentTransactionLog> logs = DaoFactory.getBillPaymentTransactionLogDao(cs).queryForEq("synced", false);
            if (!logs.isEmpty()) {
                List<BillPaymentTransactionLog> saved = new BillPaymentTransactionLogClient(context, user).postBillPaymentTransactionLogs(logs);
                if (saved.size() == logs.size()) {
                    DaoFactory.getBillPaymentTransactionLogDao(cs).callBatchTasks(new SyncUtils$21(logs, DaoFactory.getBillPaymentTransactionLogDao(cs)));
                    stats.setBillPaymentTxnLogCount(logs.size());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing bill payment logs", e);
        }
    }

    /**
     * Posts the rows in batches. True when there were rows and the server kept all of them.
     */
    private static boolean upload(BaseClient client, String path, List<?> rows) {
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        for (int i = 0; i < rows.size(); i += UPLOAD_BATCH) {
            List<?> batch = rows.subList(i, Math.min(rows.size(), i + UPLOAD_BATCH));
            Object[] saved = client.postJson(path, batch, Object[].class);
            if (saved == null || saved.length != batch.size()) {
                Log.e(TAG, "upload to " + path + " failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the unsynced transactions. The server answers with the merchants it knows for their
     * vendors; those are stored and applied, and the matched transactions marked synced.
     * Returns how many transactions went up.
     */
    private static int uploadTransactions(Context context, ConnectionSource cs, User user) throws Exception {
        UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs);
        List<UserTransaction> txns = utDao.queryForEq("synced", false);
        int sent = 0;
        TransactionUploader uploader = new TransactionUploader(context, user);
        for (int i = 0; i < txns.size(); i += UPLOAD_BATCH) {
            List<UserTransaction> batch = new ArrayList<UserTransaction>(txns.subList(i, Math.min(txns.size(), i + UPLOAD_BATCH)));
            List<MerchantIdentifier> identifiers = uploader.upload(batch);
            if (identifiers == null) {
                break;
            }
            sent += batch.size();
            Integer unmatched = utDao.callBatchTasks(new SyncUtils$7(identifiers, DaoFactory.getMerchantDao(cs),
                    DaoFactory.getMerchantIdentifierDao(cs), new HashMap<String, Merchant>(), batch, utDao, context,
                    new CategoryIdMap<Category>(null)));
            Log.i(TAG, "transactions sent: " + batch.size() + ", vendors without merchant: " + unmatched);
        }
        return sent;
    }

    /**
     * Records the installed apps (not the system's) and sends the new or updated ones.
     */
    private static void syncPkgInfos(Context context, ConnectionSource cs, User user, SyncStats stats) {
        try {
            com.branevex.db.PkgInfoDao dao = DaoFactory.getPkgInfoDao(cs);
            PackageManager pm = context.getPackageManager();
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<PkgInfo> changed = new ArrayList<PkgInfo>();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                PkgInfo stored = dao.queryForId(info.packageName);
                if (stored != null && stored.getVersionCode() == info.versionCode) {
                    continue;
                }
                PkgInfo pkg = stored != null ? stored : new PkgInfo();
                pkg.setId(info.packageName);
                pkg.setUserId(user.getId());
                pkg.setDeviceId(deviceId);
                pkg.setImeiNumber(user.getImeiNumber());
                pkg.setAppName(info.applicationInfo != null ? String.valueOf(pm.getApplicationLabel(info.applicationInfo)) : "");
                pkg.setVersionName(info.versionName != null ? info.versionName : "");
                pkg.setVersionCode(info.versionCode);
                pkg.setDateModified(new Date());
                pkg.setSynced(false);
                changed.add(pkg);
            }
            if (!changed.isEmpty()) {
                dao.callBatchTasks(new SyncUtils$1(changed, dao));
            }
            List<PkgInfo> unsynced = dao.queryForEq("synced", false);
            if (upload(new BaseClient(context, user), "pkginfos", unsynced)) {
                dao.callBatchTasks(new SyncUtils$2(unsynced, dao));
                stats.setPkgCount(unsynced.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing packages", e);
        }
    }

    // ---------------------------------------------------------------- master data downloads

    private static void downloadMasterData(Context context, ConnectionSource cs, User user, SyncStats stats) {
        try {
            stats.setTemplateCount(downloadMsgTemplates(context, cs, user));
        } catch (Exception e) {
            Log.e(TAG, "error syncing templates", e);
        }
        try {
            if (Utils.getBoolean(context, "refresh_merchants", false)) {
                stats.setMerchantCount(refreshMerchants(context, cs, user));
                Utils.putBoolean(context, "refresh_merchants", false);
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing merchants", e);
        }
        try {
            List<Bank> banks = new BankFetcher(context, user).fetch();
            if (banks != null) {
                DaoFactory.getBankDao(cs).callBatchTasks(new SyncUtils$11(banks, DaoFactory.getBankDao(cs)));
                stats.setBankCount(banks.size());
            }
            // the SMS balance commands of the banks the user has accounts with
            java.util.TreeSet<String> bankIds = new java.util.TreeSet<String>();
            for (UserAccount account : DaoFactory.getUserAccountDao(cs).getBankIds()) {
                bankIds.add(account.getBankId());
            }
            if (!bankIds.isEmpty()) {
                List<BankSmsTemplate> templates = new BankSmsTemplateClient(context, user).getBankSmsTemplates(bankIds);
                DaoFactory.getBankSmsTemplateDao(cs).callBatchTasks(new SyncUtils$12(templates, DaoFactory.getBankSmsTemplateDao(cs)));
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing banks", e);
        }
        try {
            Date since = DaoFactory.getBillerDao(cs).getMax("date_modified");
            BillerClient billerClient = new BillerClient(context, user);
            List<Biller> billers = since != null ? billerClient.getBillersModifiedAfter(since) : billerClient.getAllBillers();
            DaoFactory.getBillerDao(cs).callBatchTasks(new SyncUtils$13(billers, DaoFactory.getBillerDao(cs)));
            stats.setBillerCount(billers.size());

            since = DaoFactory.getBillerTypeDao(cs).getMax("date_modified");
            BillerTypeClient billerTypeClient = new BillerTypeClient(context, user);
            List<BillerType> types = since != null ? billerTypeClient.getBillerTypesModifiedAfter(since) : billerTypeClient.getAllBillerTypes();
            DaoFactory.getBillerTypeDao(cs).callBatchTasks(new SyncUtils$14(types, DaoFactory.getBillerTypeDao(cs)));
            stats.setBillerTypeCount(types.size());
        } catch (Exception e) {
            Log.e(TAG, "error syncing billers", e);
        }
        try {
            CategoryDao catDao = DaoFactory.getCategoryDao(cs);
            List<Category> categories = new CategoryFetcher(context, user).fetchModifiedAfter(catDao.getMax("date_modified"));
            if (categories != null && !categories.isEmpty()) {
                catDao.callBatchTasks(new SyncUtils$19(catDao, categories));
                stats.setCategoryCount(stats.getCategoryCount() + categories.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing categories", e);
        }
        try {
            List<PaymentTemplate> templates = new PaymentTemplateFetcher(context, user)
                    .fetchModifiedAfter(DaoFactory.getPaymentTemplateDao(cs).getMax("date_modified"));
            if (templates != null) {
                DaoFactory.getPaymentTemplateDao(cs).callBatchTasks(new SyncUtils$20(templates, DaoFactory.getPaymentTemplateDao(cs)));
                stats.setPaymentTemplateCount(templates.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing payment templates", e);
        }
        try {
            List<WalletType> walletTypes = new WalletTypeFetcher(context, user).fetch();
            if (walletTypes != null) {
                DaoFactory.getWalletTypeDao(cs).callBatchTasks(new SyncUtils$22(walletTypes, DaoFactory.getWalletTypeDao(cs)));
                stats.setWalletTypeCount(walletTypes.size());
            }
            List<AppProperty> properties = new AppPropertyFetcher(context, user).fetch();
            if (properties != null) {
                DaoFactory.getAppPropertyDao(cs).callBatchTasks(new SyncUtils$26(properties, DaoFactory.getAppPropertyDao(cs)));
                stats.setAppPropertyCount(properties.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing wallet types and properties", e);
        }
    }

    /**
     * Brings the templates that changed on the server (all templates of the known senders when a
     * push asked for it), stores them and parses the stored messages of senders whose templates
     * are new again. Returns how many templates came down.
     */
    private static int downloadMsgTemplates(Context context, ConnectionSource cs, User user) throws Exception {
        MsgTemplateDao mtDao = DaoFactory.getMsgTemplateDao(cs);
        MsgTemplateFetcher fetcher = new MsgTemplateFetcher(context, user);
        List<MsgTemplate> templates;
        boolean refreshAll = Utils.getBoolean(context, "refresh_templates", false);
        if (refreshAll) {
            Set<String> addresses = new LinkedHashSet<String>();
            for (MsgTemplate t : mtDao.getAddresses()) {
                addresses.add(t.getAddress());
            }
            templates = fetcher.fetch(addresses);
        } else {
            templates = fetcher.fetchModifiedAfter(mtDao.getMax("date_modified"));
        }
        if (templates == null) {
            return 0;
        }
        if (refreshAll) {
            Utils.putBoolean(context, "refresh_templates", false);
        }
        List<MsgTemplate> newTemplates = new ArrayList<MsgTemplate>();
        List<String> addressList = new ArrayList<String>();
        List<MsgTemplate> reprocessTemplates = new ArrayList<MsgTemplate>();
        mtDao.callBatchTasks(new SyncUtils$8(templates, mtDao, newTemplates, addressList, reprocessTemplates,
                Utils.getAppVersion(context)));
        List<MsgTemplate> toApply = new ArrayList<MsgTemplate>(newTemplates);
        for (MsgTemplate t : reprocessTemplates) {
            if (!toApply.contains(t)) {
                toApply.add(t);
            }
        }
        if (!toApply.isEmpty()) {
            UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs);
            reprocessMsgs(context, cs, user, utDao, DaoFactory.getUserAccountDao(cs), toApply);
        }
        return templates.size();
    }

    /**
     * Brings the merchants changed on the server and applies them to the transactions that
     * already carry them. Returns how many merchants changed here.
     */
    private static int refreshMerchants(Context context, ConnectionSource cs, User user) throws Exception {
        MerchantDao merchantDao = DaoFactory.getMerchantDao(cs);
        UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("date", Long.toString(Utils.getLong(context, "merchants_lmd", 0L)));
        long now = System.currentTimeMillis();
        MerchantIdentifier[] identifiers = new BaseClient(context, user).getJson("merchants/modified", parameters, MerchantIdentifier[].class);
        if (identifiers == null) {
            return 0;
        }
        int count = 0;
        for (MerchantIdentifier mi : identifiers) {
            Merchant changed = mi.getMerchant();
            if (changed == null) {
                continue;
            }
            List<Merchant> stored = merchantDao.queryForEq("merchantId", changed.getMerchantId());
            if (stored.isEmpty()) {
                continue;
            }
            Merchant merchant = stored.get(0);
            merchant.setName(changed.getName());
            merchant.setCategoryId(changed.getCategoryId());
            merchant.setSubCategoryId(changed.getSubCategoryId());
            merchant.setDateModified(new Date());
            List<UserTransaction> txns = utDao.getTxnByMerchantId(merchant.getMerchantId());
            for (UserTransaction txn : txns) {
                txn.setCategoryId(merchant.getCategoryId());
                txn.setSubCategoryId(merchant.getSubCategoryId());
                txn.setMerchantName(merchant.getName());
            }
            utDao.callBatchTasks(new SyncUtils$10(txns, utDao, merchantDao, merchant));
            count++;
        }
        Utils.putLong(context, "merchants_lmd", now);
        return count;
    }

    /**
     * The referral campaigns, the user's vouchers (coupons), referrers and wallets. New vouchers
     * are announced.
     */
    private static void downloadReferralData(Context context, ConnectionSource cs, User user, SyncStats stats) {
        BaseClient client = new BaseClient(context, user);
        try {
            List<ReferralCampaign> campaigns = new ReferralCampaignFetcher(context, user)
                    .fetchModifiedAfter(DaoFactory.getReferralCampaignDao(cs).getMax("date_modified"));
            if (campaigns != null) {
                DaoFactory.getReferralCampaignDao(cs).callBatchTasks(new SyncUtils$27(campaigns, DaoFactory.getReferralCampaignDao(cs)));
                stats.setReferralCampaignCount(campaigns.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing referral campaigns", e);
        }
        try {
            Coupons[] coupons = client.getJson("coupons", since(DaoFactory.getCouponsDao(cs).getMax("date_modified")), Coupons[].class);
            if (coupons != null && coupons.length > 0) {
                DaoFactory.getCouponsDao(cs).callBatchTasks(new SyncUtils$25(Arrays.asList(coupons), DaoFactory.getCouponsDao(cs)));
                stats.setCouponsCount(coupons.length);
                Utils.putBoolean(context, "referral_voucher_available", true);
                notify(context, "referral_voucher_credits", 987990, context.getString(R.string.referral_voucher_received),
                        context.getString(R.string.referral_voucher_received_text, coupons.length));
            }
            UserReferrer[] referrers = client.getJson("userreferrers", since(DaoFactory.getUserReferrerDao(cs).getMax("date_modified")), UserReferrer[].class);
            if (referrers != null) {
                DaoFactory.getUserReferrerDao(cs).callBatchTasks(new SyncUtils$28(Arrays.asList(referrers), DaoFactory.getUserReferrerDao(cs)));
                stats.setUserReferrerCount(referrers.length);
            }
            UserWallet[] wallets = client.getJson("userwallets", null, UserWallet[].class);
            if (wallets != null) {
                DaoFactory.getUserWalletDao(cs).callBatchTasks(new SyncUtils$23(Arrays.asList(wallets), DaoFactory.getUserWalletDao(cs)));
                stats.setUserWalletCount(wallets.length);
            }
            UserWalletTxn[] walletTxns = client.getJson("userwallettxns", null, UserWalletTxn[].class);
            if (walletTxns != null) {
                DaoFactory.getUserWalletTxnDao(cs).callBatchTasks(new SyncUtils$24(Arrays.asList(walletTxns), DaoFactory.getUserWalletTxnDao(cs)));
                stats.setUserWalletTxnCount(walletTxns.length);
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing referral data", e);
        }
    }

    private static Map<String, Object> since(Date date) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("since", Long.toString(date != null ? date.getTime() : 0L));
        return parameters;
    }

    // ---------------------------------------------------------------- split data

    /** The four split tables as the server sends and takes them. */
    static class SplitData {
        List<SplitGroup> splitgroups;
        List<SplitGroupMember> splitgroupmembers;
        List<SplitTransactionData> splittransactiondata;
        List<SplitTransaction> splittransactions;
    }

    /**
     * Sends the unsynced split groups, members, expenses and shares, then applies what other
     * members changed since the last split sync (all of it when a split SMS asked for a forced
     * split sync).
     */
    private static void syncSplitData(Context context, ConnectionSource cs, User user) {
        if (StringUtils.isEmpty(user.getPhoneNumber())) {
            // splits are shared by phone number: nothing to do before the number is set
            return;
        }
        BaseClient client = new BaseClient(context, user);
        SplitGroupDao sgDao = DaoFactory.getSplitGroupDao(cs);
        SplitGroupMemberDao sgmDao = DaoFactory.getSplitGroupMemberDao(cs);
        SplitTransactionDataDao stdDao = DaoFactory.getSplitTransactionDataDao(cs);
        SplitTransactionDao stDao = DaoFactory.getSplitTransactionDao(cs);
        UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs);
        UserAccountDao uaDao = DaoFactory.getUserAccountDao(cs);
        try {
            SplitData up = new SplitData();
            up.splitgroups = sgDao.queryForEq("synced", false);
            up.splitgroupmembers = sgmDao.queryForEq("synced", false);
            up.splittransactiondata = stdDao.queryForEq("synced", false);
            up.splittransactions = stDao.queryForEq("synced", false);
            int count = up.splitgroups.size() + up.splitgroupmembers.size() + up.splittransactiondata.size() + up.splittransactions.size();
            if (count > 0 && client.postJson("splits", up, SplitData.class) != null) {
                sgDao.callBatchTasks(new SyncUtils$29(up.splitgroups, sgDao));
                sgmDao.callBatchTasks(new SyncUtils$30(up.splitgroupmembers, sgmDao));
                stdDao.callBatchTasks(new SyncUtils$31(up.splittransactiondata, stdDao));
                stDao.callBatchTasks(new SyncUtils$32(up.splittransactions, stDao));
            }

            long since = Utils.getBoolean(context, "force_split_sync", false) ? 0L : Utils.getLong(context, "last_split_sync_time", 0L);
            long now = System.currentTimeMillis();
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("since", Long.toString(since));
            SplitData down = client.getJson("splits", parameters, SplitData.class);
            if (down == null) {
                return;
            }
            List<String> reminderGroupIds = new ArrayList<String>();
            if (down.splitgroups != null) {
                sgDao.callBatchTasks(new SyncUtils$33(down.splitgroups, sgDao, context, cs, reminderGroupIds));
            }
            if (down.splitgroupmembers != null) {
                sgmDao.callBatchTasks(new SyncUtils$34(down.splitgroupmembers, DaoFactory.getContactDao(cs), user, uaDao, sgmDao));
            }
            if (down.splittransactiondata != null) {
                stdDao.callBatchTasks(new SyncUtils$35(down.splittransactiondata, utDao, user, context, stdDao));
            }
            if (down.splittransactions != null) {
                stDao.callBatchTasks(new SyncUtils$36(down.splittransactions, stDao, stdDao, user, utDao, context, cs, uaDao));
            }
            for (String groupId : reminderGroupIds) {
                SplitGroup group = sgDao.queryForId(groupId);
                if (group != null && !group.isDeleted()) {
                    notify(context, "split_txn", groupId.hashCode(), group.getGroupName(),
                            context.getString(R.string.split_reminder_text, group.getGroupName()));
                }
            }
            Utils.putLong(context, "last_split_sync_time", now);
            Utils.putBoolean(context, "force_split_sync", false);
        } catch (Exception e) {
            Log.e(TAG, "error syncing split data", e);
        }
    }

    /**
     * Tells the user about a split expense another member added or deleted: who paid, what for,
     * and the user's share. Tapping it opens the split account of the other member.
     */
    public static void sendSplitNotification(Context context, ConnectionSource cs, SplitTransactionData data,
            SplitTransaction share, String message) {
        try {
            String payer = data.getPaidBy();
            String counterpart = payer;
            User user = null;
            try {
                user = DaoFactory.getUserDao(cs).queryForId(Utils.getString(context, "user_id", ""));
            } catch (Exception e) {
                Log.e(TAG, "no user for the split notification", e);
            }
            if (user != null && payer != null && payer.equals(user.getPhoneNumber())) {
                counterpart = share.getSplitGroupMemberPhoneNumber();
            }
            String name = counterpart;
            UserAccount account = DaoFactory.getUserAccountDao(cs).queryForId(counterpart);
            if (account != null && StringUtils.isNotEmpty(account.getName())) {
                name = account.getName();
            }
            String title = data.getShortDescription();
            String text = message;
            if (text == null) {
                String amount = Utils.getCurrencyFormat().format(share.getSplitAmount());
                text = share.isDeleted()
                        ? context.getString(R.string.split_deleted_text, name, amount)
                        : context.getString(R.string.split_added_text, name, amount);
            }
            Intent intent = new Intent(context, NotificationService.class);
            intent.putExtra("notification_type", "split_txn");
            intent.putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", counterpart);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(StringUtils.isNotEmpty(title) ? title : context.getString(R.string.split_title))
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_launcher_bw)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getService(context, share.getSplitTransactionId().hashCode(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify("split_txn", share.getSplitTransactionId().hashCode(), builder.build());
        } catch (Exception e) {
            Log.e(TAG, "error sending split notification", e);
        }
    }

    private static void notify(Context context, String type, int id, String title, String text) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_id", id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.ic_launcher_bw).setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(type, id, builder.build());
    }

    // ---------------------------------------------------------------- files, merchants, reprocessing

    /**
     * Moves the queued files between this phone and the server's file store (bill attachments,
     * category icons, group pictures). A file done is taken off the queue; one that fails stays
     * for the next sync. Returns how many were moved.
     */
    public static int syncCloudFiles(Context context, ConnectionSource cs, User user) {
        int count = 0;
        try {
            CloudFileDao dao = DaoFactory.getCloudFileDao(cs);
            IconFileManager storage = new IconFileManager(context);
            BaseClient client = new BaseClient(context, user);
            for (CloudFile file : dao.queryForAll()) {
                String path = "files/" + file.getServerBucketName() + "/" + file.getServerFileName();
                File local = storage.getFile(file.getLocalFileName());
                boolean done = false;
                if (file.isDownload()) {
                    byte[] data = client.getBytes(path);
                    if (data != null) {
                        if (local.getParentFile() != null) {
                            local.getParentFile().mkdirs();
                        }
                        OutputStream out = new FileOutputStream(local);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        done = true;
                    }
                } else if (local.exists()) {
                    done = client.putBytes(path, readFile(local));
                } else {
                    // nothing left to send
                    done = true;
                }
                if (done) {
                    dao.delete(file);
                    count++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error syncing cloud files", e);
        }
        return count;
    }

    private static byte[] readFile(File file) throws IOException {
        java.io.FileInputStream in = new java.io.FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Learns the category of each vendor from the categorised transactions (the merchants the
     * server named, and the user's own choices), so the parser can give a vendor's next
     * transaction the same category. The latest transaction of a vendor wins.
     */
    public static void initMerchantCategories(Context context, ConnectionSource cs, User user) {
        try {
            UserTransactionDao utDao = DaoFactory.getUserTransactionDao(cs);
            TreeMap<String, MerchantCategory> vendorMap = new TreeMap<String, MerchantCategory>(String.CASE_INSENSITIVE_ORDER);
            List<UserTransaction> txns = utDao.queryBuilder().orderBy("txn_date", true).query();
            for (UserTransaction txn : txns) {
                String vendor = txn.getVendor();
                String categoryId = txn.getCategoryId();
                if (StringUtils.isEmpty(vendor) || "unknown".equalsIgnoreCase(vendor) || StringUtils.isEmpty(categoryId)
                        || Category.CATEGORY_ID_UNKNOWN.equals(categoryId)) {
                    continue;
                }
                MerchantCategory mc = vendorMap.get(vendor);
                if (mc == null) {
                    mc = DaoFactory.getMerchantCategoryDao(cs).getByVendor(vendor);
                    if (mc == null) {
                        mc = new MerchantCategory();
                        mc.setVendor(vendor);
                    }
                    vendorMap.put(vendor, mc);
                }
                mc.setMerchantName(StringUtils.isNotEmpty(txn.getMerchantName()) ? txn.getMerchantName() : vendor);
                mc.setCategoryId(categoryId);
                mc.setDateModified(new Date());
            }
            if (!vendorMap.isEmpty()) {
                DaoFactory.getMerchantCategoryDao(cs).callBatchTasks(new SyncUtils$3(vendorMap, DaoFactory.getMerchantCategoryDao(cs)));
            }
        } catch (Exception e) {
            Log.e(TAG, "error initialising merchant categories", e);
        }
    }

    /**
     * Parses the stored messages of the templates' senders again with those templates, and saves
     * the transactions that matched and the accounts they changed.
     */
    public static void reprocessMsgs(Context context, ConnectionSource cs, User user, UserTransactionDao utDao,
            UserAccountDao uaDao, List<MsgTemplate> templates) {
        try {
            Set<String> addresses = new LinkedHashSet<String>();
            for (MsgTemplate t : templates) {
                addresses.add(t.getAddress());
            }
            List<UserTransaction> txns = utDao.getMessagesBy("address", addresses.toArray());
            SmsTransactionParser parser = new SmsTransactionParser(context, user);
            parser.initialize(utDao, templates);
            List<UserTransaction> changed = new ArrayList<UserTransaction>();
            for (UserTransaction txn : txns) {
                // a transaction entered by hand has no message to parse
                if (txn.getMsg() == null) {
                    continue;
                }
                try {
                    if (parser.parseTransaction(txn) && !txn.isIgnoreMsg()) {
                        txn.setDateModified(new Date());
                        changed.add(txn);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error reprocessing message " + txn.getMsgId(), e);
                }
            }
            utDao.callBatchTasks(new SyncUtils$9(changed, utDao, parser.getChangedAccounts(), uaDao));
            Log.i(TAG, "reprocessed " + changed.size() + " of " + txns.size() + " messages");
        } catch (Exception e) {
            Log.e(TAG, "error reprocessing messages", e);
        }
    }

    // ---------------------------------------------------------------- SyncStats

    /**
     * Holds per-entity counts for one sync pass. No rule ties the fields together, and each getter
     * returns only what was last set.
     */
    public static class SyncStats
    {
      private int accountCount;
      private int addressCount;
      private int alertCount;
      private int appPropertyCount;
      private int bankCount;
      private int billPaymentTxnLogCount;
      private int billerCount;
      private int billerTypeCount;
      private int categoryCount = 0;
      private int couponsCount;
      private int feedbackCount;
      /**
       * This field is not set in the constructor. It starts at zero through the Java default for int.
       */
      private int fileSyncCount;
      private int locationCount;
      private int merchantCount;
      private int paymentTemplateCount;
      private int pkgCount;
      private int referralCampaignCount;
      private int templateCount;
      private int txnCount;
      private int userBillCount;
      private int userBillerCount;
      private int userCount;
      private int userNotificationCount;
      private int userReferrerCount;
      private int userWalletCount;
      private int userWalletTxnCount;
      private int walletTypeCount;

      /**
       * Every counter starts at zero.
       */
      public SyncStats()
      {
        this.billerCount = 0;
        this.billerTypeCount = 0;
        this.userBillCount = 0;
        this.userBillerCount = 0;
        this.userNotificationCount = 0;
        this.bankCount = 0;
        this.merchantCount = 0;
        this.templateCount = 0;
        this.txnCount = 0;
        this.accountCount = 0;
        this.locationCount = 0;
        this.addressCount = 0;
        this.alertCount = 0;
        this.feedbackCount = 0;
        this.pkgCount = 0;
        this.paymentTemplateCount = 0;
        this.billPaymentTxnLogCount = 0;
        this.walletTypeCount = 0;
        this.userWalletCount = 0;
        this.userWalletTxnCount = 0;
        this.couponsCount = 0;
        this.appPropertyCount = 0;
        this.referralCampaignCount = 0;
        this.userReferrerCount = 0;
        this.userCount = 0;
      }

      public int getAccountCount()
      {
        return this.accountCount;
      }

      public int getAddressCount()
      {
        return this.addressCount;
      }

      public int getAlertCount()
      {
        return this.alertCount;
      }

      public int getAppPropertyCount()
      {
        return this.appPropertyCount;
      }

      public int getBankCount()
      {
        return this.bankCount;
      }

      public int getBillPaymentTxnLogCount()
      {
        return this.billPaymentTxnLogCount;
      }

      public int getBillerCount()
      {
        return this.billerCount;
      }

      public int getBillerTypeCount()
      {
        return this.billerTypeCount;
      }

      public int getCategoryCount()
      {
        return this.categoryCount;
      }

      public int getCouponsCount()
      {
        return this.couponsCount;
      }

      public int getFeedbackCount()
      {
        return this.feedbackCount;
      }

      public int getFileSyncCount()
      {
        return this.fileSyncCount;
      }

      public int getLocationCount()
      {
        return this.locationCount;
      }

      public int getMerchantCount()
      {
        return this.merchantCount;
      }

      public int getPaymentTemplateCount()
      {
        return this.paymentTemplateCount;
      }

      public int getPkgCount()
      {
        return this.pkgCount;
      }

      public int getReferralCampaignCount()
      {
        return this.referralCampaignCount;
      }

      public int getTemplateCount()
      {
        return this.templateCount;
      }

      public int getTxnCount()
      {
        return this.txnCount;
      }

      public int getUserBillCount()
      {
        return this.userBillCount;
      }

      public int getUserBillerCount()
      {
        return this.userBillerCount;
      }

      public int getUserCount()
      {
        return this.userCount;
      }

      public int getUserNotificationCount()
      {
        return this.userNotificationCount;
      }

      public int getUserReferrerCount()
      {
        return this.userReferrerCount;
      }

      public int getUserWalletCount()
      {
        return this.userWalletCount;
      }

      public int getUserWalletTxnCount()
      {
        return this.userWalletTxnCount;
      }

      public int getWalletTypeCount()
      {
        return this.walletTypeCount;
      }

      /**
       * Setters overwrite the count rather than add to it, so a caller tallying across batches must
       * sum before setting. There is no range check, and negative values are stored as given.
       */
      public void setAccountCount(int accountCount)
      {
        this.accountCount = accountCount;
      }

      public void setAddressCount(int addressCount)
      {
        this.addressCount = addressCount;
      }

      public void setAlertCount(int alertCount)
      {
        this.alertCount = alertCount;
      }

      public void setAppPropertyCount(int appPropertyCount)
      {
        this.appPropertyCount = appPropertyCount;
      }

      public void setBankCount(int bankCount)
      {
        this.bankCount = bankCount;
      }

      public void setBillPaymentTxnLogCount(int billPaymentTxnLogCount)
      {
        this.billPaymentTxnLogCount = billPaymentTxnLogCount;
      }

      public void setBillerCount(int billerCount)
      {
        this.billerCount = billerCount;
      }

      public void setBillerTypeCount(int billerTypeCount)
      {
        this.billerTypeCount = billerTypeCount;
      }

      public void setCategoryCount(int categoryCount)
      {
        this.categoryCount = categoryCount;
      }

      public void setCouponsCount(int couponsCount)
      {
        this.couponsCount = couponsCount;
      }

      public void setFeedbackCount(int feedbackCount)
      {
        this.feedbackCount = feedbackCount;
      }

      public void setFileSyncCount(int fileSyncCount)
      {
        this.fileSyncCount = fileSyncCount;
      }

      public void setLocationCount(int locationCount)
      {
        this.locationCount = locationCount;
      }

      public void setMerchantCount(int merchantCount)
      {
        this.merchantCount = merchantCount;
      }

      public void setPaymentTemplateCount(int paymentTemplateCount)
      {
        this.paymentTemplateCount = paymentTemplateCount;
      }

      public void setPkgCount(int pkgCount)
      {
        this.pkgCount = pkgCount;
      }

      public void setReferralCampaignCount(int referralCampaignCount)
      {
        this.referralCampaignCount = referralCampaignCount;
      }

      public void setTemplateCount(int templateCount)
      {
        this.templateCount = templateCount;
      }

      public void setTxnCount(int txnCount)
      {
        this.txnCount = txnCount;
      }

      public void setUserBillCount(int userBillCount)
      {
        this.userBillCount = userBillCount;
      }

      public void setUserBillerCount(int userBillerCount)
      {
        this.userBillerCount = userBillerCount;
      }

      public void setUserCount(int userCount)
      {
        this.userCount = userCount;
      }

      public void setUserNotificationCount(int userNotificationCount)
      {
        this.userNotificationCount = userNotificationCount;
      }

      public void setUserReferrerCount(int userReferrerCount)
      {
        this.userReferrerCount = userReferrerCount;
      }

      public void setUserWalletCount(int userWalletCount)
      {
        this.userWalletCount = userWalletCount;
      }

      public void setUserWalletTxnCount(int userWalletTxnCount)
      {
        this.userWalletTxnCount = userWalletTxnCount;
      }

      public void setWalletTypeCount(int walletTypeCount)
      {
        this.walletTypeCount = walletTypeCount;
      }
    }
}
