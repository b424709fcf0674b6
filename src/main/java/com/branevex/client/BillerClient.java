/*
 * Downloads billers with signed GET requests through BaseClient.getJson, either all of them or
 * only those changed after a given time, and returns them as lists that are empty when the reply
 * is null or an exception is caught.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.Biller;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillerClient extends BaseClient
{

	public BillerClient(Context context, User user)
	{
		super(context, user);
	}

	/**
	 * The user must be non-null for the log line. The result is either a fixed-size view of the
	 * reply array or the shared immutable empty list, so callers cannot add to it.
	 */
	public List<Biller> getAllBillers()
	{
		Log.i(BillerClient.class.getSimpleName(), "getting all billers for user (userKey = " + user.getId() + ")");
		List<Biller> billers = Collections.EMPTY_LIST;
		try
		{
			Biller[] billerArray = getJson("billers", null, Biller[].class);
			if (billerArray != null)
			{
				billers = Arrays.asList(billerArray);
			}
		}
		catch (Exception e)
		{
			Log.e(BillerClient.class.getSimpleName(), "error getting all billers", e);
		}
		Log.i(BillerClient.class.getSimpleName(), "fetched billers, count: " + billers.size());
		return billers;
	}

	public List<Biller> getBillersModifiedAfter(Date date)
	{
		Log.i(BillerClient.class.getSimpleName(), "getting billers modified after: " + date);
		List<Biller> billers = Collections.EMPTY_LIST;
		try
		{
            // The cutoff goes as epoch milliseconds in the date query parameter, e.g. a Date 1500
            // ms after the epoch sends date=1500. A null date throws at getTime inside the try and
            // gives an empty list.
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("date", Long.toString(date.getTime()));
			Biller[] billerArray = getJson("billers/modified", parameters, Biller[].class);
			if (billerArray != null) {
				billers = Arrays.asList(billerArray);
			}
		}
		catch (Exception e)
		{
			Log.e(BillerClient.class.getSimpleName(), "error getting billers modified after: " + date, e);
		}
		Log.i(BillerClient.class.getSimpleName(), "fetched billers, count: " + billers.size());
		return billers;
	}
}
