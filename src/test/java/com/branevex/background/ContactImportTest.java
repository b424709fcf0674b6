package com.branevex.background;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.branevex.db.model.Contact;
import com.branevex.services.rules.UserBillsRuleEngineService;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The contact import that runs before bill matching: one contact per phone, each email once. */
public class ContactImportTest extends BackgroundTestBase {

    /** The address book: one person with one phone and the same email in two cases. */
    public static class AddressBook extends ContentProvider {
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
                c.addRow(new Object[]{7, "098000 00009", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                return c;
            } else if (path.endsWith("/emails")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                c.addRow(new Object[]{"ravi@mail.com"});
                c.addRow(new Object[]{"Ravi@Mail.com"});
                c.addRow(new Object[]{"ravi.k@work.com"});
                return c;
            } else if (path.equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                c.addRow(new Object[]{7, "Ravi Kumar"});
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

    @Test
    public void aPhoneContactIsStoredUnderItsNumberWithEachEmailOnce() throws Exception {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

        UserBillsRuleEngineService.fetchAndSaveContacts(app, cs, app.getContentResolver(), null);

        Contact ravi = DaoFactory.getContactDao(cs).queryForId("+919800000009");
        assertEquals("Ravi Kumar", ravi.getName());
        assertEquals("ravi@mail.com,ravi.k@work.com", ravi.getEmails());
    }
}
