/*
 * Exposes an account authenticator through an Android bound service and builds the single local
 * sync account. onCreate creates the Authenticator and onBind hands out its binder, so binding
 * relies on onCreate having run first. GetAccount pairs the fixed name with the account type read
 * from app resources, so every caller with the same resources gets an equal Account.
 */
package com.branevex.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.branevex.whizlib.R;

public class BraneVexAccountService extends Service {
	
	/**
	 * Name of the local data account, simply called the sync account.
	 */
	
	public static final String ACCOUNT_NAME = "sync";
	private static final String TAG = "BraneVexAccountService";
	private Authenticator mAuthenticator;
	
	/**
	 * Builds a new Account on each call rather than caching one; the type comes from
	 * R.string.account_type, so the Context must carry this app's resources.
	 */
	public static Account GetAccount(Context context) {
		final Account account = new Account(ACCOUNT_NAME, context.getResources()
				.getString(R.string.account_type));
		return account;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Service created");
		mAuthenticator = new Authenticator(this, this);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service destroyed");
	}

	/**
	 * Does no real credential work: addAccount and confirmCredentials return null, while the five
	 * other overridden operations throw UnsupportedOperationException.
	 */
	public class Authenticator extends AbstractAccountAuthenticator {
		final BraneVexAccountService accountService;

		/**
		 * The service is passed both as its owner and as the Context that the framework base class
		 * needs.
		 */
		public Authenticator(final BraneVexAccountService service,
				final Context context) {
			super(context);
			accountService = service;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response,
				String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options)
				throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response,
				Account account, Bundle options) throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response,
				String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response,
				Account account, String authTokenType, Bundle options)
				throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response,
				Account account, String[] features) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response,
				Account account, String authTokenType, Bundle options)
				throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}
	}
}
