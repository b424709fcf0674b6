/*
 * Bridges the Android contacts provider and the app's own Contact records and search table. Photos
 * are read from the provider in two decoding passes, first for bounds and then subsampled. Small
 * copies are written under "contacts/<contact id>" through IconFileManager, the same key that
 * loadContactPhoto and setCircularContactImage read back. mergePhoneContact either builds a new
 * Contact or folds provider names, emails and photo keys into an existing one, calling addAlias
 * and cacheContactPhoto along the way. Phone numbers are normalized with libphonenumber, and
 * rebuildContactSearchIndex refills contact_search from the DAOs using the two private SQL
 * helpers.
 */
package com.branevex.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Phone;
import com.branevex.db.model.SplitGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no fields; each method works from its arguments, the contacts
 * provider and files in the icon cache.
 */
public final class ContactUtils {

    /**
     * Loads the contact photo as a Bitmap, scaled down for display. Falls back to the
     * photo cached on the device when the contacts provider has none.
     */
    public static Bitmap loadContactPhoto(Context context, ContentResolver contentResolver, String contactIdStr) {
        Bitmap loadedBitmap = null;
        InputStream photoDataStream = null;

        try {

            // Long.parseLong throws for a null, empty or non-numeric id, and the outer catch turns
            // that into a null result rather than an exception.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactIdStr));
            // Passing true asks for the full-size photo when the provider has one; otherwise the
            // provider serves its thumbnail.
            photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);

            if (photoDataStream != null) {
                // Specify dimensions at which the bitmap would be displayed for optimal scaling.
                int photoSize = (int) Utils.convertDpToPixel(context, 240);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only the dimensions into outWidth and outHeight, and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(photoDataStream, null, options);
                // The bounds pass has consumed the stream, so it is closed here and a fresh one is
                // opened for the real decode.
                photoDataStream.close();
                final int imageWidth = options.outWidth;
                final int imageHeight = options.outHeight;

                int scaleFactor = 1;
                if (photoSize > 0 || photoSize > 0) {
                    // The factor is the smaller of the width and height ratios, using integer
                    // division. For a 720x480 photo and a 240px target the ratios are 3 and 2, so
                    // 2 is used. A photo smaller than the target gives 0, which BitmapFactory
                    // treats like 1.
                    scaleFactor = Math.min(imageWidth / photoSize, imageHeight / photoSize);
                }

                options.inJustDecodeBounds = false;
                // BitmapFactory rounds the sample size down to a power of two, so a factor of 3
                // decodes at half size.
                options.inSampleSize = scaleFactor;
                options.inPurgeable = true;
                photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);
                loadedBitmap = BitmapFactory.decodeStream(photoDataStream, null, options);

            } else {
                // Check if a cached contact pic exists for display
                IconFileManager fileManager = new IconFileManager(context);
                File contactPicFile = null;
                if (StringUtils.isNotEmpty(contactIdStr)) {
                    // The key matches the one cacheContactPhoto writes, so a photo cached during
                    // merging is found here when the provider serves none.
                    contactPicFile = fileManager.getFile("contacts/" + contactIdStr);
                }

                if (contactPicFile != null && contactPicFile.exists()) {
                    loadedBitmap =  BitmapFactory.decodeFile(contactPicFile.getAbsolutePath());
                }
            }

            return loadedBitmap;

        } catch (Exception e1) {
            // Any failure, such as a bad id or a decode error, yields null, the same result as
            // having no photo.
            return null;
        } finally {
            // Closes the reopened stream, or the first one if an exception came before the reopen.
            if (photoDataStream != null) {
                try {
                    photoDataStream.close();
                } catch (IOException closeEx) {
                    // do nothing
                }
            }
        }
    }

    /**
     * When {@code fromSync} is true, builds a new contact from the phone contact. Otherwise merges
     * name, photo and email ids into {@code existingContact} and returns it only if it changed.
     */
    public static Contact mergePhoneContact(Context context, ContentResolver contentResolver, Contact existingContact, Phone phone, boolean fromSync ) {

        // Every change to existingContact sets this flag, and it decides whether the merged record
        // or null is returned.
        boolean recordModified = false;
        String[] projection = null;
        String selection = ContactsContract.Contacts._ID + " = ?";
        // The provider row is looked up by the phone's contact id. The same id later selects the
        // emails and names the cached photo.
        String[] selectionArgs = new String[]{phone.getPhoneContactId() + ""};
        String sortOrder = null;

        Cursor cursor  = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        try {
            // Both modes share one cursor. Merging walks every returned row, while the sync mode
            // below uses only the first.
            if (!fromSync) {
                try {
                    while(cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // The photo key is the contact's own _ID, not a photo row id.
                        // String.valueOf of a long is never empty, so caching depends only on
                        // whether a picture is already set.
                        String photoId = String.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

                        if (StringUtils.isEmpty(existingContact.getProfilePicture()) && StringUtils.isNotEmpty(photoId)) {
                            // If the profile photo has not been cached yet, do it now
                            boolean ret = cacheContactPhoto(context, contentResolver, photoId);
                            // Clearing the key when caching fails keeps the record from pointing
                            // at a file that was never written.
                            if (!ret) photoId = null;
                        }

                        if (StringUtils.isNotEmpty(existingContact.getName())) {
                            // This name comparison is case-sensitive, but addAlias matches
                            // case-insensitively, so when aliases exist a provider name differing
                            // only in case leaves them unchanged.
                            if (!existingContact.getName().equals(name)) {
                                // Add name as alias
                                String aliases = existingContact.getAliases();
                                if (StringUtils.isNotEmpty(aliases)) {
                                    // addAlias returns null when the alias list would not change,
                                    // and in that case the record is left untouched.
                                    String alias = addAlias(aliases, name);
                                    if (StringUtils.isNotEmpty(alias)) {
                                        existingContact.setAliases(alias);
                                        recordModified = true;
                                    }
                                } else {
                                    // No aliases entered yet
                                    existingContact.setAliases(name);
                                    recordModified = true;
                                }
                            }
                        } else {
                            // An empty local name is replaced by the provider's display name.
                            existingContact.setName(name);
                            recordModified = true;
                        }

                        // photoId is null here only when caching failed, and an existing picture
                        // is never overwritten.
                        if (null != photoId && StringUtils.isEmpty(existingContact.getProfilePicture())) {
                            existingContact.setProfilePicture(photoId);
                            recordModified = true;
                        }

                        // Fetch and merge email id's
                        Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{phone.getPhoneContactId() + ""}, null);
                        try {
                        List<String> emailList = new ArrayList<String>();
                        if (StringUtils.isNotEmpty(existingContact.getEmails())) {
                            // Stored emails form a comma-separated list. They are lowercased into
                            // emailList so duplicates are found case-insensitively.
                            String[] emails = existingContact.getEmails().split(",");
                            for (int index = 0; index < emails.length; index++) {
                                if (StringUtils.isNotEmpty(emails[index])) {
                                    emailList.add(emails[index].toLowerCase());
                                }
                            }
                        }
                        boolean emailAdded = false;
                        StringBuilder buf = new StringBuilder("");

                        while (emailCursor.moveToNext()) {
                            String currentEmailId = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            if (!emailList.contains(currentEmailId.toLowerCase())) {
                                if (emailAdded) {
                                    buf.append(",");
                                }

                                buf.append(currentEmailId);
                                emailList.add(currentEmailId.toLowerCase());
                                emailAdded = true;
                            }
                        }

                        // Once we have all the email ids that have merged, update this row
                        if (StringUtils.isNotEmpty(buf.toString())) {
                            if (StringUtils.isNotEmpty(existingContact.getEmails())) {
                                existingContact.setEmails(existingContact.getEmails() + "," + buf.toString());
                            } else {
                                existingContact.setEmails(buf.toString());

                            }

                            recordModified = true;
                        }

                        } finally {
                            // Closed on every path, including when an exception above returns null.
                            emailCursor.close();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ContactUtils", "", ex);

                    // Any provider or cache error discards the merge by returning null, though
                    // existingContact may already hold some changes.
                    return null;
                }

                if (recordModified) {
                    // Only a changed record gets a new modification time.
                    existingContact.setDateModified(System.currentTimeMillis());
                } else {
                    // Null means no field changed.
                    return null;
                }

                return existingContact;
            } else {
                // Create a new contact from scratch and return
                Contact newContact = null;

                try {
                    // Only the first row is used. With no row, newContact stays null and null is
                    // returned.
                    if (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String photoId = String.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

                        // This check always passes because the key comes from String.valueOf, so
                        // caching is attempted for every new contact.
                        if (StringUtils.isNotEmpty(photoId)) {
                            // If the profile photo has not been cached yet, do it now
                            boolean ret = cacheContactPhoto(context, contentResolver, photoId);
                            if (!ret) photoId = null;
                        }

                        // Fetch email id's
                        Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{phone.getPhoneContactId() + ""}, null);
                        StringBuilder buf = new StringBuilder("");
                        try {
                        List<String> emailList = new ArrayList<String>();

                        while (emailCursor.moveToNext()) {
                            String currentEmailId = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            // The first email is added without a separator. Later ones are added
                            // only if no case-insensitive match was seen, and first-seen casing is
                            // kept.
                            if (emailList.size() == 0) {
                                buf.append(currentEmailId);
                                emailList.add(currentEmailId.toLowerCase());
                            } else if (emailList.size() > 0 && !emailList.contains(currentEmailId.toLowerCase())) {
                                buf.append(",");
                                buf.append(currentEmailId);
                                emailList.add(currentEmailId.toLowerCase());
                            }
                        }

                        } finally {
                            emailCursor.close();
                        }

                        newContact = new Contact();
                        newContact.setName(name);
                        newContact.setPhoneNumber(phone.getPhoneNumber());
                        newContact.setProfilePicture(photoId);
                        newContact.setEmails(buf.toString());
                        newContact.setIsMe(false);
                        // Creation and modification times both take the current clock, which is
                        // read twice.
                        newContact.setDateCreated(System.currentTimeMillis());
                        newContact.setDateModified(System.currentTimeMillis());
                    }
                } catch (Exception ex) {
                    Log.e("ContactUtils", "", ex);

                    return null;
                }

                return newContact;
            }

        } finally {
            // The main cursor is closed in both modes and on every return, including the null
            // returns from the catch blocks.
            cursor.close();
        }
    }

    /**
     * Removes only a literal "+91" prefix. For example, "+919876543210" becomes "9876543210",
     * while null, "09876543210" and any other prefix pass through unchanged.
     */
    public static String stripCountryCode(String phoneNumber) {
        String finalNumber = phoneNumber;
        if (phoneNumber != null && phoneNumber.startsWith("+91")) {
            finalNumber = phoneNumber.substring(3);
        }

        return finalNumber;
    }

    public static String normalizePhoneNumber(String phoneNumber) {
        if (StringUtils.isNotEmpty(phoneNumber)) {
            PhoneNumberUtil phoneNumUtil = PhoneNumberUtil.getInstance();
            try {
                // Numbers without a leading plus are read as region "IN", and numbers with a plus
                // keep their own country code. INTERNATIONAL format puts spaces between digit
                // groups; the next step strips them, leaving a plus sign followed only by digits.
                String formattedNumber = phoneNumUtil.format(phoneNumUtil.parse(phoneNumber, "IN"), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                if (formattedNumber != null && formattedNumber.length() > 0) {
                    phoneNumber = formattedNumber;
                }

                phoneNumber = phoneNumber.replaceAll("\\s+", ""); // Remove spaces

                return phoneNumber;
            } catch (NumberParseException e) {
                // Unparseable input gives null, just as empty or null input does below, so callers
                // must handle null.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Stores a scaled copy of the contact photo on the device. Returns true only when the copy was written.
     */
    private static boolean cacheContactPhoto(Context context, ContentResolver contentResolver, String contactIdStr) {
        boolean imageCacheLoadingComplete = false;
        Bitmap loadedBitmap = null;
        InputStream photoDataStream = null;

        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactIdStr));
            // Records which source was opened, so the second decode pass reads the same image
            // whose bounds were measured.
            boolean highRes = false;
            try {
                // Without the preference flag the provider returns the thumbnail, which is tried
                // first.
                photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
            } catch (Exception ex1) {
                photoDataStream = null;
            }

            if (photoDataStream == null) {
                highRes = true;
                try {
                    // The full-size photo is requested only when no thumbnail stream was obtained.
                    photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);
                } catch (Exception ex1) {
                    highRes = false;
                }
            }

            if (photoDataStream != null) {
                // Specify dimensions at which the bitmap would be displayed for optimal scaling.
                int photoSize = (int) Utils.convertDpToPixel(context, 32);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(photoDataStream, null, options);
                photoDataStream.close();
                final int imageWidth = options.outWidth;
                final int imageHeight = options.outHeight;

                int scaleFactor = 1;
                if (photoSize > 0 || photoSize > 0) {
                    // This uses the same integer-ratio scaling as loadContactPhoto. A 96x96
                    // thumbnail with a 64px target gives a factor of 1.
                    scaleFactor = Math.min(imageWidth / photoSize, imageHeight / photoSize);
                }

                options.inJustDecodeBounds = false;
                options.inSampleSize = scaleFactor;
                options.inPurgeable = true;
                photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, highRes);
                loadedBitmap = BitmapFactory.decodeStream(photoDataStream, null, options);

                // Cache photo
                if (loadedBitmap != null) {
                    IconFileManager fileManager = new IconFileManager(context);
                    FileOutputStream outputStream = null;

                    try {
                        // The path matches the key read by loadContactPhoto and
                        // setCircularContactImage.
                        outputStream = fileManager.openOutputStream("contacts/" + contactIdStr, false);
                        // PNG is lossless, so the quality value of 100 does not affect the output.
                        loadedBitmap.compress(CompressFormat.PNG, 100, outputStream);
                    } catch (Exception ex) {
                        // A failure to open or write returns false, which makes mergePhoneContact
                        // drop the photo key; the finally block still closes the file.
                        return false;
                    }  finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                // do nothing
                            }
                        }
                    }

                    imageCacheLoadingComplete = true;
                }

                return imageCacheLoadingComplete;
            } else {
                return false;
            }
        } catch (Exception e1) {
            return false;
        } finally {
            if (photoDataStream != null) {
                try {
                    photoDataStream.close();
                } catch (IOException closeEx) {
                    // do nothing
                }
            }
        }
    }


    /**
     * Returns the comma-separated alias list with exact duplicates removed, adding newAlias unless
     * an entry already matches it ignoring case. It returns null when that result equals
     * currentAliases. For "Bob,Rob" and "bob" nothing is added and null is returned; for "Bob,Bob"
     * and "Rob" the result is "Bob,Rob".
     */
    private static String addAlias(String currentAliases, String newAlias) {
        boolean aliasAdded = false;

        String[] aliases = currentAliases.split(",");
        List<String> aliasList = new ArrayList<String>();
        StringBuilder aliasStringBuilder = new StringBuilder();
        for (final String alias : aliases) {
            // Duplicate removal compares exactly, so "Bob" and "bob" both stay, while the newAlias
            // check ignores case.
            if (!aliasList.contains(alias)) {
                aliasList.add(alias);

                if (aliasStringBuilder.length() > 0) {
                    aliasStringBuilder.append(",");
                }
                aliasStringBuilder.append(alias);

                if (!aliasAdded && alias.equalsIgnoreCase(newAlias)) {
                    aliasAdded = true;
                }
            }
        }

        if (!aliasAdded) {
            if (aliasStringBuilder.length() > 0) {
                aliasStringBuilder.append(",");
            }
            aliasStringBuilder.append(newAlias);
        }

        String newAliasesStr = aliasStringBuilder.toString();

        if (newAliasesStr.equals(currentAliases)) {
            newAliasesStr = null;
        }

        return newAliasesStr;
    }

    public static void setCircularContactImage(Context context, ImageView imageView, String profilePicUri, int defaultImageResId, int blankImageDim) {
        // The corner radius comes from the requested blank-image size, not from the photo's size.
        // At 40dp on a density of 2 the radius is 40px, which makes an 80x80 photo a full circle
        // but only rounds the corners of a larger one.
        float pixels = (int) Utils.convertDpToPixel(context, blankImageDim);

        int cornerRadius = (int)(pixels / 2);

        Bitmap circularBitmap;
        Bitmap contactPhotoBitmap = null;

        IconFileManager fileManager = new IconFileManager(context);
        File contactPicFile = null;
        if (StringUtils.isNotEmpty(profilePicUri)) {
            // profilePicUri is the cache key written by cacheContactPhoto, so only cached photos
            // are shown. A missing file or failed decode falls back to the default resource.
            contactPicFile = fileManager.getFile("contacts/" + profilePicUri);
        }

        if (contactPicFile != null && contactPicFile.exists()) {
            contactPhotoBitmap =  BitmapFactory.decodeFile(contactPicFile.getAbsolutePath());
        }

        if (contactPhotoBitmap == null) {
            contactPhotoBitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageResId);
        }

        // Crop to circular shape
        circularBitmap = Bitmap.createBitmap(contactPhotoBitmap.getWidth(), contactPhotoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circularBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, contactPhotoBitmap.getWidth(), contactPhotoBitmap.getHeight());

        RectF rectF = new RectF(rect);
        float rectRadius = cornerRadius;

        paint.setAntiAlias(true);
        // Clears the target to fully transparent, so pixels outside the rounded shape stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // This mask only supplies alpha, and under SRC_IN its grey color never shows.
        canvas.drawRoundRect(rectF, rectRadius, rectRadius, paint);

        // SRC_IN keeps photo pixels only where the mask was drawn, cutting the photo to the
        // rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contactPhotoBitmap, rect, rect, paint);

        imageView.setImageBitmap(circularBitmap);
    }


    /**
     * Rebuilds the contact_search table from all available contacts and split groups.
     * @param contactDAO reference to the {@link ContactDao}
     * @param splitGroupDao reference to the {@link SplitGroupDao}
     */
    public static void rebuildContactSearchIndex(final ContactDao contactDAO, final SplitGroupDao splitGroupDao) {
        try {
            // All rows are removed first, so an exception before or during re-insertion leaves the
            // table empty or partly filled until the next rebuild.
            contactDAO.executeRaw("delete from contact_search");

            // Navigate through contacts
            List<Contact> contacts = contactDAO.queryForAll();
            if (contacts != null) {
                for (Contact contact : contacts) {
                    try {
                        // Nulls become empty strings so these columns receive '' rather than the
                        // text "null".
                        String name = (contact.getName() == null) ? "" : contact.getName();
                        String aliases = (contact.getAliases() == null) ? "" : contact.getAliases();
                        String profilePicUri = (contact.getProfilePicture() == null) ? "" : contact.getProfilePicture();
                        String profilePicUriAlternates = (contact.getProfilePictureAlternates() == null) ? "" : contact.getProfilePictureAlternates();
                        String emailIds = (contact.getEmails() == null) ? "" : contact.getEmails();
                        // Name and aliases go through sanitizeForSql and the other values through
                        // escapeSqlLiteral. So "O'Brien" is stored as "O Brien", while a quote in
                        // an email becomes a doubled quote inside its literal.
                        String insertSql = new StringBuilder().append("INSERT INTO contact_search (phone_number, name, aliases, profile_pic_uri, profile_pic_uri_alternates, email_ids) VALUES ('").append(escapeSqlLiteral(contact.getStrippedPhoneNumber())).append("', '").append(sanitizeForSql(name)).append("', '").append(sanitizeForSql(aliases)).append("', '").append(escapeSqlLiteral(profilePicUri)).append("', '").append(escapeSqlLiteral(profilePicUriAlternates)).append("', '").append(escapeSqlLiteral(emailIds)).append("')").toString();
                        contactDAO.executeRaw(insertSql);
                    } catch (Exception e) {
                        // Each contact has its own try, so one bad row is logged and the rest are
                        // still indexed.
                        Log.e("ContactUtils", "Exception while indexing contacts into contact_search table.", e);
                    }
                }
            }

            // Navigate through split groups
            List<SplitGroup> splitGroupList = splitGroupDao.getAllUndeletedGroups();
            if (splitGroupList == null) {
                return;
            }
            for (SplitGroup splitGroup : splitGroupList) {
                try {
                    // Ad hoc groups are left out of the index, and group rows fill only name and
                    // split_group_id.
                    if (!splitGroup.isAdhoc()) {
                        String insertSql = new StringBuilder().append("INSERT INTO contact_search ( name, split_group_id) VALUES ('").append(sanitizeForSql(splitGroup.getGroupName())).append("', '").append(escapeSqlLiteral(splitGroup.getSplitGroupId())).append("')").toString();
                        contactDAO.executeRaw(insertSql);
                    }
                } catch (Exception e) {
                    Log.e("ContactUtils", "Exception while indexing groups into contact_search table.", e);
                }
            }
        } catch (Exception e) {
            Log.e("ContactUtils", "", e);
        }
    }

    /**
     * Replaces every character other than ASCII letters, digits and commas with a space, so length
     * is kept and null passes through. For example, "Ann-Marie, Lee" becomes "Ann Marie, Lee".
     */
    private static String sanitizeForSql(String input) {
        if (input != null) {
            // Keep letters, digits and commas; replace everything else with a space
            input = input.replaceAll("[^a-zA-Z0-9,]", " ");
        }

        return input;
    }

    /**
     * String.valueOf accepts any object, and null becomes the text "null". Only single quotes are
     * altered, so "it's" becomes "it''s".
     */
    private static String escapeSqlLiteral(Object value) {
        // Double single quotes so the value stays inside its SQL string literal
        return String.valueOf(value).replace("'", "''");
    }
}
