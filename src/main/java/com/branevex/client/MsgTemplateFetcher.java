package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Fetches the SMS templates of the given sender addresses, or those changed after a date.
 */
public class MsgTemplateFetcher extends Fetcher<MsgTemplate> {

    public MsgTemplateFetcher(Context context, User user) {
        super(context, user, "msgtemplates", MsgTemplate[].class);
    }

    /**
     * Posts the addresses and gives the server's templates for them, or null when the call fails.
     */
    public List<MsgTemplate> fetch(Collection<String> addresses) {
        MsgTemplate[] templates = postJson("msgtemplates", addresses, MsgTemplate[].class);
        if (templates == null) {
            Log.e(MsgTemplateFetcher.class.getSimpleName(), "no templates fetched");
            return null;
        }
        return new ArrayList<MsgTemplate>(Arrays.asList(templates));
    }
}
