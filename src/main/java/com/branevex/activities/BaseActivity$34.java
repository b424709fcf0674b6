/*
 * Save handler for the user-details dialog: it marks the current user as mobile-verified and
 * stores the typed name and phone, then creates or updates the matching contact flagged as the
 * user and verified.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.utils.ContactUtils;

import java.sql.SQLException;

class BaseActivity$34 implements DialogInterface.OnClickListener {
    BaseActivity$34(com.branevex.activities.BaseActivity activity, EditText editText, EditText editText1) {
        super();
        this.activity = activity;
        this.name = editText;
        this.phone = editText1;
    }

    final com.branevex.activities.BaseActivity activity;
    final EditText name;
    final EditText phone;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            UserDao userDao = DaoFactory.getUserDao(activity.getConnection());
            User user = activity.getCurrentUser();
            // Without a current user the user update is skipped, but the contact step below still
            // runs.
            if ((user != null)) {
                user.setMobileVerified(true);
                user.setFirstName(name.getText().toString());
                // Phone text is normalized before saving so user and contact share one key form.
                user.setPhoneNumber(ContactUtils.normalizePhoneNumber(phone.getText().toString()));
                userDao.update(user);
            }
            ContactDao contactDao = DaoFactory.getContactDao(activity.getConnection());
            // Contacts are keyed by normalized phone, so the lookup finds the same entry this save
            // would create.
            Contact contact = (Contact) contactDao.queryForId(ContactUtils.normalizePhoneNumber(phone.getText().toString()));
            if ((contact != null)) {
                contact.setName(name.getText().toString());
                contact.setIsMe(true);
                contact.setVerified(true);
                contactDao.update(contact);
            } else {
                contact = new Contact();
                contact.setName(name.getText().toString());
                contact.setIsMe(true);
                contact.setVerified(true);
                contact.setPhoneNumber(ContactUtils.normalizePhoneNumber(phone.getText().toString()));
                contactDao.create(contact);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(activity, "Could not save your details", Toast.LENGTH_LONG).show();
        }
        // Runs after success or failure, so the dialog closes either way.
        dialog.dismiss();
    }

}
