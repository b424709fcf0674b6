package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book for the start (-Dstart.contacts=NAME=NUMBER,...) and the tests, as Android's contacts provider
 * answers it: contacts, their mobile numbers, no emails and no photos. Contact ids count from 1.
 */
public class PhoneContacts extends ContentProvider {
    private static final List<String[]> contacts = new ArrayList<String[]>();

    public static void fill(String list) {
        contacts.clear();
        for (String entry : list.split(",")) {
            if (entry.contains("=")) {
                contacts.add(entry.trim().split("=", 2));
            }
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        String id = args != null && args.length > 0 ? args[0] : null;
        if (path.endsWith("/phones")) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.DISPLAY_NAME});
            for (int i = 0; i < contacts.size(); i++) {
                c.addRow(new Object[]{i + 1, contacts.get(i)[1], Phone.TYPE_MOBILE, contacts.get(i)[0]});
            }
            return c;
        } else if (path.equals("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            for (int i = 0; i < contacts.size(); i++) {
                if (id == null || id.equals(String.valueOf(i + 1))) {
                    c.addRow(new Object[]{i + 1, contacts.get(i)[0]});
                }
            }
            return c;
        }
        return new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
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
