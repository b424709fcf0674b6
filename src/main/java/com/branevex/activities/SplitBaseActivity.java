/*
 * Abstract base for split screens holding the new-group fragment, the user's own contact and a
 * ContactDao built on first request from getConnection; subclasses implement
 * closeSplitTxnFragment.
 */
package com.branevex.activities;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.ContactDao;
import com.branevex.db.model.Contact;
import com.branevex.fragments.SplitNewGroupFragment;

import java.sql.SQLException;

public abstract class SplitBaseActivity extends BaseActivity {

	protected SplitNewGroupFragment splitNewGroupFragment;
	
	protected Contact meContact = null; 
	
	private ContactDao contactDao;

	
	public abstract void closeSplitTxnFragment();

	/**
	 * A failed creation is logged and returns null, and the next call tries again.
	 */
	public ContactDao getContactDao() {
		if (contactDao == null) {
			try {
				contactDao = DaoFactory.getContactDao(getConnection());
			} catch (Exception e) {
				 Log.e("WhizLib", "",e);
			}
		}
		return contactDao;
	}


}
