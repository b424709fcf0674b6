/*
 * Handler on the service's background looper that only runs the Runnables StartupService posts to
 * it.
 */
package com.branevex.services;

import android.os.Handler;
import android.os.Looper;

class StartupServiceHandler extends Handler {
	final StartupService service;

	public StartupServiceHandler(StartupService service, Looper looper) {
		super(looper);
		this.service = service;
	}

}
