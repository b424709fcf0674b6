package com.branevex.split;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's address book as Android's contacts provider gives it: Bob and Chen Li. */
public class AddressBook extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        if (path.endsWith("/phones")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
            c.addRow(new Object[]{1, "098000 00002", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            c.addRow(new Object[]{2, "098000 00003", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            return c;
        } else if (path.endsWith("/emails")) {
            return new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
        } else if (path.equals("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            String id = args != null && args.length > 0 ? args[0] : null;
            if (id == null || "1".equals(id)) {
                c.addRow(new Object[]{1, "Bob"});
            }
            if (id == null || "2".equals(id)) {
                c.addRow(new Object[]{2, "Chen Li"});
            }
            return c;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
