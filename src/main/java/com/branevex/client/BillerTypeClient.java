/*
 * Downloads biller types with signed GET requests through BaseClient.getJson, either the full set
 * or those changed after a given time; each method turns a null reply or a caught exception into
 * an empty list.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.BillerType;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillerTypeClient extends BaseClient
{

	public BillerTypeClient(Context context, User user)
	{
		super(context, user);
	}

	/**
	 * Uses the billertypes/all path, unlike the bare billers path for billers. The user must be
	 * non-null because the log line reads its id, and the returned list cannot be resized.
	 */
	public List<BillerType> getAllBillerTypes()
	{
		Log.i(BillerTypeClient.class.getSimpleName(), "getting all biller types for user (userKey = " + user.getId() + ")");
		List<BillerType> billerTypes = Collections.EMPTY_LIST;
		try
		{
			BillerType[] billerTypeArray = getJson("billertypes/all", null, BillerType[].class);
			if (billerTypeArray != null)
			{
				billerTypes = Arrays.asList(billerTypeArray);
			}
		}
		catch (Exception e)
		{
			Log.e(BillerTypeClient.class.getSimpleName(), "error getting all biller types", e);
		}
		Log.i(BillerTypeClient.class.getSimpleName(), "fetched biller types, count: " + billerTypes.size());
		return billerTypes;
	}

	public List<BillerType> getBillerTypesModifiedAfter(Date date)
	{
		Log.i(BillerTypeClient.class.getSimpleName(), "getting biller types modified after: " + date);
		List<BillerType> billerTypes = Collections.EMPTY_LIST;
		try
		{
            // The cutoff is sent as epoch milliseconds under the date query key, and getJson signs
            // it along with userKey and st. A null date throws at getTime inside the try and
            // returns an empty list; since getJson skips the read-only check, this request is sent
            // even in read-only mode.
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("date", Long.toString(date.getTime()));
			BillerType[] billerTypeArray = getJson("billertypes/modified", parameters, BillerType[].class);
			if (billerTypeArray != null) {
				billerTypes = Arrays.asList(billerTypeArray);
			}
		}
		catch (Exception e)
		{
			Log.e(BillerTypeClient.class.getSimpleName(), "error getting biller types modified after: " + date, e);
		}
		Log.i(BillerTypeClient.class.getSimpleName(), "fetched biller types, count: " + billerTypes.size());
		return billerTypes;
	}
}
