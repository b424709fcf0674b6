package com.jalvovik.task;

import android.os.AsyncTask;

/**
 * Base of the locator's background jobs: an AsyncTask whose callbacks are public, so the screens'
 * inner tasks can declare them public.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	public abstract Result doInBackground(Params... params);

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Result result) {
	}
}
