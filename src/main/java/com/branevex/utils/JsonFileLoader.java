package com.branevex.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the app's JSON data files (master data, patches) out of the file store, where the bundled
 * copies in assets stand behind the stored ones; and holds the key and cipher of the app's
 * encrypted data (backups).
 */
public final class JsonFileLoader {

    private static final String TAG = "JsonFileLoader";

    /** The date form of the app's JSON (the server's too). */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final JsonFileLoader instance = new JsonFileLoader();

    private Key key;

    private JsonFileLoader() {
    }

    public static JsonFileLoader getInstance() {
        return instance;
    }

    public static Gson gson() {
        return new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    }

    /**
     * The file's JSON as an object of clazz (an array class for the master data files); null when
     * the file is missing or isn't such JSON.
     */
    public static <T> T load(IconFileManager storage, String fileName, Class<T> clazz) {
        String json = storage.readFile(fileName);
        if (json == null) {
            return null;
        }
        try {
            return gson().fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "bad json in " + fileName, e);
            return null;
        }
    }

    /** The AES key of the app's encrypted data. */
    public synchronized Key getKey() {
        if (key == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.branevex.whizlib.data".getBytes("UTF-8"));
                key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return key;
    }

    /** A new, uninitialised cipher for that key. */
    public Cipher getCipher() {
        try {
            return Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
