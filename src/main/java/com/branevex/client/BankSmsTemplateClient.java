/*
 * Fetches SMS templates for a set of bank ids by posting the ids as a JSON array through
 * BaseClient.postJson and wrapping the reply in a list; a null reply or any caught exception
 * yields an empty list.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public final class BankSmsTemplateClient extends BaseClient {

	public BankSmsTemplateClient(Context context, User user) {
		super(context, user);
	}
	
	/**
	 * The TreeSet sends the ids in ascending order. The user must be non-null, because the first
	 * log line reads its id; a null bankIds set fails at toArray inside the try and gives an empty
	 * list. The returned list cannot grow: it is either fixed-size or the shared empty list.
	 */
	public List<BankSmsTemplate> getBankSmsTemplates(TreeSet<String> bankIds) {

		Log.i(BankSmsTemplateClient.class.getSimpleName(), "getting all bank sms templates for user (userKey = " + user.getId() + ")");
		Log.i(BankSmsTemplateClient.class.getSimpleName(), "bankIds: " + bankIds);
		List<BankSmsTemplate> bankSmsTemplates = Collections.EMPTY_LIST;
		try {
			BankSmsTemplate[] bankSmsTemplateArray = postJson("smsbanking/banks", bankIds.toArray(), BankSmsTemplate[].class);
			if (bankSmsTemplateArray != null) {
				bankSmsTemplates = Arrays.asList(bankSmsTemplateArray);
			}
		} catch (Exception e) {
			Log.e(BankSmsTemplateClient.class.getSimpleName(), "error getting all bank sms templates", e);
		}
		Log.i(BankSmsTemplateClient.class.getSimpleName(), "fetched bank sms templates, count: " + bankSmsTemplates.size());
		return bankSmsTemplates;
	}
}
