package com.branevex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branevex.Utils;
import com.branevex.accounts.BraneVexAccountService;
import com.branevex.services.GcmIntentService;
import com.branevex.services.PhoneVerificationService;
import com.branevex.sync.SyncUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Job 5: a push message handed to GcmIntentService does what its collapse_key names.
 */
public class PushTest extends ServerTestBase {

    @Test
    public void aPushDoesWhatItsCollapseKeyNames() throws Exception {
        registerOnServer(EMAIL, "1234");

        handle(GcmIntentService.class, push("split"));
        assertTrue(Utils.getBoolean(app, "sync_split_data", false));
        assertEquals(1, ShadowContentResolver.getStatus(BraneVexAccountService.GetAccount(app), SyncUtils.CONTENT_AUTHORITY).syncRequests);

        handle(GcmIntentService.class, push("new-templates"));
        assertTrue(Utils.getBoolean(app, "refresh_templates", false));

        handle(GcmIntentService.class, push("miss-call"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneVerificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_VERIFY_USER", started.getStringExtra("ACTION_KEY"));
    }

    private Intent push(String collapseKey) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "gcm")
                .putExtra("collapse_key", collapseKey);
    }
}
