package com.branevex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.db.model.AppDataV2;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBackup;
import com.branevex.listeners.UploadProgressListener;
import com.branevex.services.BackupRestoreService;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Backs the user's data up to the server: AppDataV2's JSON, gzipped and encrypted with the app's
 * data key (the form StartupService restores a version 1 backup from), posted to the server,
 * which answers with the backup's link. Results are codes: "0" done, "-3" nothing to back up,
 * "-2" no registered user, "-1" the upload failed (the backup is then retried after the next
 * sync), "-4" the backup could not be written.
 */
public final class BackupTransfer {

    private static final String TAG = "BackupTransfer";

    public static final String RESULT_OK = "0";
    public static final String RESULT_UPLOAD_FAILED = "-1";
    public static final String RESULT_NO_USER = "-2";
    public static final String RESULT_NO_DATA = "-3";
    public static final String RESULT_WRITE_FAILED = "-4";

    /** The backup format this class writes (AppDataV2). */
    public static final int BACKUP_VERSION = 1;

    /** The automatic backup runs once a day at most. */
    private static final long AUTO_BACKUP_INTERVAL = 24L * 60 * 60 * 1000;

    private BackupTransfer() {
    }

    /** When the last backup was made (here or restored from), or null if never. */
    public static Date getLastBackupDate(Context context) {
        long time = Utils.getLong(context, "last.full.backup.date", 0L);
        return time > 0 ? new Date(time) : null;
    }

    /** The user asked for daily backups and the last one is a day old or more. */
    static boolean isAutoBackupDue(Context context) {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_auto_daily_backup_enabled", false);
        Date last = getLastBackupDate(context);
        return enabled && (last == null || System.currentTimeMillis() - last.getTime() >= AUTO_BACKUP_INTERVAL);
    }

    /**
     * Power connected: a backup that is due runs in BackupRestoreService, which shows its
     * progress.
     */
    public static void startBackup(Context context, ConnectionSource cs, User user) {
        if (user != null && isAutoBackupDue(context)) {
            context.startService(new Intent(context, BackupRestoreService.class));
        }
    }

    /** The daily alarm: a backup that is due runs here, on the caller's thread. */
    public static String performAutoBackup(Context context, ConnectionSource cs, User user) {
        if (!isAutoBackupDue(context)) {
            return null;
        }
        return run(context, cs, user, null, null);
    }

    /** After each sync: a backup whose upload failed is sent again. */
    public static String transfer(Context context, ConnectionSource cs, User user) {
        if (!Utils.getBoolean(context, "backup_pending", false)) {
            return null;
        }
        return run(context, cs, user, null, null);
    }

    /** A backup the user asked for. */
    public static String backup(Context context, ConnectionSource cs, User user, AppDataV2.OnProgressUpdateListener listener) {
        return run(context, cs, user, listener, null);
    }

    public static String run(Context context, ConnectionSource cs, User user,
            AppDataV2.OnProgressUpdateListener progressListener, final UploadProgressListener uploadListener) {
        if (user == null || StringUtils.isEmpty(user.getId())) {
            return RESULT_NO_USER;
        }
        File file = null;
        try {
            if (DaoFactory.getUserTransactionDao(cs).countOf() == 0) {
                return RESULT_NO_DATA;
            }
            file = File.createTempFile("backup", ".dat", context.getCacheDir());
            try {
                write(context, cs, user, file, progressListener);
            } catch (Exception e) {
                Log.e(TAG, "error writing the backup", e);
                return RESULT_WRITE_FAILED;
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-MV-Backup-Version", String.valueOf(BACKUP_VERSION));
            headers.put("X-MV-Device-Model", Build.MODEL);
            headers.put("X-MV-Device-Manufacturer", Build.MANUFACTURER);
            UserBackup backup = new BaseClient(context, user).postEntity("backups",
                    new ProgressFileEntity(file, uploadListener), headers, UserBackup.class);
            if (backup == null) {
                Utils.putBoolean(context, "backup_pending", true);
                return RESULT_UPLOAD_FAILED;
            }
            Utils.putBoolean(context, "backup_pending", false);
            Utils.putLong(context, "last.full.backup.date",
                    backup.getDateCreated() > 0 ? backup.getDateCreated() : System.currentTimeMillis());
            return RESULT_OK;
        } catch (Exception e) {
            Log.e(TAG, "error backing up", e);
            Utils.putBoolean(context, "backup_pending", true);
            return RESULT_UPLOAD_FAILED;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    private static void write(Context context, ConnectionSource cs, User user, File file,
            AppDataV2.OnProgressUpdateListener listener) throws Exception {
        Cipher cipher = JsonFileLoader.getInstance().getCipher();
        cipher.init(Cipher.ENCRYPT_MODE, JsonFileLoader.getInstance().getKey());
        OutputStream out = new GZIPOutputStream(new CipherOutputStream(new FileOutputStream(file), cipher));
        try {
            AppDataV2.backup(context, cs, user, out, listener);
        } finally {
            out.close();
        }
    }

    /** The backup file as a request body, telling the listener how much went out. */
    static final class ProgressFileEntity extends AbstractHttpEntity {
        private final File file;
        private final UploadProgressListener listener;

        ProgressFileEntity(File file, UploadProgressListener listener) {
            this.file = file;
            this.listener = listener;
            setContentType("application/octet-stream");
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            return file.length();
        }

        @Override
        public InputStream getContent() throws IOException {
            return new FileInputStream(file);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                long total = file.length();
                long sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.onUpload(sent, total);
                    }
                }
                out.flush();
            } finally {
                in.close();
            }
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
