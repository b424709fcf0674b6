/*
 * When power is connected and a user is registered, starts a backup if the "ready_for_sync"
 * preference is true and "sync_in_progress" is false. A missing sync_in_progress counts as true,
 * so no backup starts until that preference has been stored. Other actions do nothing, and
 * onHandledIntent runs for every intent, including null.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.model.User;
import com.branevex.utils.BackupTransfer;

public class PowerControlIntentService extends BaseIntentService {
	public PowerControlIntentService() {
		super("PowerControlIntentService");
	}
	private static final String TAG = "PowerControlIntentService"; 
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if(intent == null) {
				Log.e(TAG,"intent is null in Power control Service");
				return;
			}
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				User user = getCurrentUser();
				if(user == null) {
					Log.e(TAG, "haven't registered with the server yet, cannot do backup - WAITING...");
					return;
				}
				boolean isReadyForBackUp = Utils.getBoolean(this, "ready_for_sync", false);
				boolean isSyncInProgress = Utils.getBoolean(this, "sync_in_progress", true);
				if(isReadyForBackUp && !isSyncInProgress){
					try {
						// Any exception from the backup is swallowed, so a failed backup leaves no
						// log entry.
						BackupTransfer.startBackup(this,getConnection(), user);
					} catch (Exception e) {
						//DON'T CRASH THE APP
					}
				}
			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				
			}
		} finally {
			onHandledIntent(intent);
		}
	}
}
