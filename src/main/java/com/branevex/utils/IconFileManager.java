package com.branevex.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's file store: files by relative name ("contacts/12", "icon_cat_food") under the app's
 * files folder, or under its external files folder when external is asked for and there is one.
 * Reading text falls back to the files bundled in assets under the same name.
 */
public class IconFileManager {

    private static final String TAG = "IconFileManager";

    private final Context context;

    public IconFileManager(Context context) {
        this.context = context;
    }

    private File root(boolean external) {
        File dir = null;
        if (external) {
            dir = context.getExternalFilesDir(null);
        }
        return dir != null ? dir : context.getFilesDir();
    }

    /** The file of that name in the internal store (it need not exist). */
    public File getFile(String name) {
        return getFile(name, false);
    }

    /** The file of that name (it need not exist); its folder is made if missing. */
    public File getFile(String name, boolean external) {
        File file = new File(root(external), name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }

    /** Category icons live in the store like any file. */
    public File getIconFile(String name, boolean external) {
        return getFile(name, external);
    }

    /** The folder of that name, made if missing; null if it can't be made. */
    public File getFolder(String name, boolean external) {
        File dir = new File(root(external), name);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot make folder " + dir);
            return null;
        }
        return dir;
    }

    public boolean deleteIcon(String name) {
        return removeFile(name);
    }

    /** Gives a stored icon another name; false when it isn't there or can't be renamed. */
    public boolean renameIcon(String from, String to) {
        File source = getIconFile(from, false);
        return source.exists() && source.renameTo(getIconFile(to, false));
    }

    public boolean removeFile(String name) {
        File file = new File(root(false), name);
        return file.exists() && file.delete();
    }

    /** Null when the file is missing. */
    public FileInputStream openInputStream(String name, boolean external) {
        try {
            return new FileInputStream(getFile(name, external));
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + name, e);
            return null;
        }
    }

    /** A new (or emptied) file of that name; null when it can't be written. */
    public FileOutputStream openOutputStream(String name, boolean external) {
        try {
            return new FileOutputStream(getFile(name, external));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + name, e);
            return null;
        }
    }

    /**
     * The text of a stored file, else of the bundled asset of that name (UTF-8); null when
     * neither exists.
     */
    public String readFile(String name) {
        InputStream in = null;
        try {
            File file = new File(root(false), name);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = context.getAssets().open(name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "no file " + name);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
