package com.branevex.db.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.BraneVexDaoImpl;
import com.branevex.json.DateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backup format version 1: every table of a model marked @BackedUp and the app's two preference
 * files, streamed as one JSON object, so no table has to fit in memory:
 * <pre>
 * {"version":1,
 *  "tables":{"com.branevex.db.model.UserTransaction":[{...},...], ...},
 *  "preferences":{"default":{"key":{"type":"int","value":3},...}, "whizlib.preferences":{...}}}
 * </pre>
 * The caller supplies the streams (BackupTransfer encrypts and compresses them) and, for a
 * restore, the transaction around it.
 */
public class AppDataV2 {

    public static final String TAG = "AppDataV2";
    public static final int VERSION = 1;
    public static final String WHIZLIB_PREFERENCES = "whizlib.preferences";

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int current, int total);
    }

    /**
     * The app's tables, in the order they are written and restored.
     */
    private static final Class<?>[] MODELS = {
            Category.class, Bank.class, BankSmsTemplate.class, BillerType.class, Biller.class,
            MerchantCategory.class, Merchant.class, MerchantIdentifier.class, MsgTemplate.class,
            PaymentTemplate.class, UserAccount.class, UserTransaction.class, UserLocation.class,
            UserRecurringExpense.class, UserAlert.class, UserBiller.class, UserBill.class,
            UserFeedback.class, UserNotification.class, BillPaymentTransactionLog.class,
            Contact.class, SplitGroup.class, SplitGroupMember.class, SplitTransaction.class,
            SplitTransactionData.class};

    static List<Class<?>> backedUpModels() {
        List<Class<?>> models = new ArrayList<Class<?>>();
        for (Class<?> model : MODELS) {
            if (model.isAnnotationPresent(BackedUp.class)) {
                models.add(model);
            }
        }
        return models;
    }

    public static Gson getGson() {
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
    }

    /**
     * Writes the backup to os, which stays open.
     */
    public static void backup(Context context, ConnectionSource connectionSource, User user, OutputStream os,
                              OnProgressUpdateListener listener) throws Exception {
        Gson gson = getGson();
        List<Class<?>> models = backedUpModels();
        int total = models.size() + 1;
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.beginObject();
        writer.name("version").value(VERSION);
        writer.name("tables").beginObject();
        for (int i = 0; i < models.size(); i++) {
            progress(listener, i, total);
            writeTable(gson, writer, connectionSource, models.get(i));
        }
        writer.endObject();
        progress(listener, models.size(), total);
        writer.name("preferences").beginObject();
        writer.name("default");
        writePreferences(writer, PreferenceManager.getDefaultSharedPreferences(context));
        writer.name(WHIZLIB_PREFERENCES);
        writePreferences(writer, context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE));
        writer.endObject();
        writer.endObject();
        writer.flush();
        progress(listener, total, total);
    }

    private static <T> void writeTable(Gson gson, JsonWriter writer, ConnectionSource connectionSource,
                                       Class<T> model) throws Exception {
        BraneVexDaoImpl<T, ?> dao = dao(connectionSource, model);
        writer.name(model.getName()).beginArray();
        CloseableIterator<T> rows = dao.iterator();
        try {
            while (rows.hasNext()) {
                gson.toJson(rows.next(), model, writer);
            }
        } finally {
            rows.close();
        }
        writer.endArray();
    }

    private static void writePreferences(JsonWriter writer, SharedPreferences preferences) throws Exception {
        writer.beginObject();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            String type;
            if (value instanceof Boolean) {
                type = "boolean";
            } else if (value instanceof Integer) {
                type = "int";
            } else if (value instanceof Long) {
                type = "long";
            } else if (value instanceof Float) {
                type = "float";
            } else if (value instanceof String) {
                type = "string";
            } else if (value instanceof Set<?>) {
                type = "stringset";
            } else {
                continue;
            }
            writer.name(entry.getKey()).beginObject();
            writer.name("type").value(type);
            writer.name("value");
            if (value instanceof Boolean) {
                writer.value((Boolean) value);
            } else if (value instanceof Number) {
                writer.value((Number) value);
            } else if (value instanceof String) {
                writer.value((String) value);
            } else {
                writer.beginArray();
                for (Object s : (Set<?>) value) {
                    writer.value(String.valueOf(s));
                }
                writer.endArray();
            }
            writer.endObject();
        }
        writer.endObject();
    }

    /**
     * Stores the rows and preferences of a version 1 backup. Rows keep the synced state they
     * were backed up with; a table of a model this version does not back up is skipped.
     */
    public static void restore(Context context, ConnectionSource connectionSource, User user, InputStream is,
                               OnProgressUpdateListener listener) throws Exception {
        Gson gson = getGson();
        List<Class<?>> models = backedUpModels();
        int total = models.size() + 1;
        int done = 0;
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("version".equals(name)) {
                    int version = reader.nextInt();
                    if (version != VERSION) {
                        throw new IllegalArgumentException("not a version " + VERSION + " backup: " + version);
                    }
                } else if ("tables".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String table = reader.nextName();
                        Class<?> model = DaoFactory.getPojoClass(table);
                        if (model == null || !models.contains(model)) {
                            Log.w(TAG, "skipping table " + table);
                            reader.skipValue();
                            continue;
                        }
                        progress(listener, done++, total);
                        readTable(gson, reader, connectionSource, model, user);
                    }
                    reader.endObject();
                } else if ("preferences".equals(name)) {
                    progress(listener, models.size(), total);
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String file = reader.nextName();
                        SharedPreferences preferences = "default".equals(file)
                                ? PreferenceManager.getDefaultSharedPreferences(context)
                                : context.getSharedPreferences(file, Context.MODE_PRIVATE);
                        readPreferences(reader, preferences);
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            reader.close();
        }
        progress(listener, total, total);
    }

    private static <T> void readTable(Gson gson, JsonReader reader, ConnectionSource connectionSource,
                                      Class<T> model, User user) throws Exception {
        BraneVexDaoImpl<T, ?> dao = dao(connectionSource, model);
        List<Category> categories = new ArrayList<Category>();
        reader.beginArray();
        while (reader.hasNext()) {
            T row = gson.fromJson(reader, model);
            if (row instanceof Category) {
                categories.add((Category) row);
            } else {
                dao.createOrUpdate(row, false);
            }
        }
        reader.endArray();
        if (!categories.isEmpty()) {
            // as in the version 0 restore: order weights first, then the custom icons are fetched
            for (Category category : Utils.populateUserOrderPriorityWeight(categories)) {
                dao.createOrUpdate(model.cast(category), false);
                if ("custom".equalsIgnoreCase(category.getBucketName()) && !"other".equalsIgnoreCase(category.getType())
                        && user != null) {
                    Utils.submitCategoryCloudFileRequest(connectionSource, category, user.getId(), true);
                }
            }
        }
    }

    private static void readPreferences(JsonReader reader, SharedPreferences preferences) throws Exception {
        Editor editor = preferences.edit();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            String type = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String field = reader.nextName();
                if ("type".equals(field)) {
                    type = reader.nextString();
                } else if ("value".equals(field) && type != null) {
                    if ("boolean".equals(type)) {
                        editor.putBoolean(key, reader.nextBoolean());
                    } else if ("int".equals(type)) {
                        editor.putInt(key, reader.nextInt());
                    } else if ("long".equals(type)) {
                        editor.putLong(key, reader.nextLong());
                    } else if ("float".equals(type)) {
                        editor.putFloat(key, (float) reader.nextDouble());
                    } else if ("string".equals(type)) {
                        editor.putString(key, reader.peek() == JsonToken.NULL ? nextNull(reader) : reader.nextString());
                    } else if ("stringset".equals(type)) {
                        Set<String> values = new HashSet<String>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            values.add(reader.nextString());
                        }
                        reader.endArray();
                        editor.putStringSet(key, values);
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endObject();
        editor.commit();
    }

    private static String nextNull(JsonReader reader) throws Exception {
        reader.nextNull();
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> BraneVexDaoImpl<T, ?> dao(ConnectionSource connectionSource, Class<T> model) throws Exception {
        return (BraneVexDaoImpl<T, ?>) DaoFactory.getInstance().createDao(connectionSource, model, false);
    }

    private static void progress(OnProgressUpdateListener listener, int current, int total) {
        if (listener != null) {
            listener.onProgressUpdate(current, total);
        }
    }
}
