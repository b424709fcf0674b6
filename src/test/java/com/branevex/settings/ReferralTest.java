package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.activities.MoneyViewCreditsActivity;
import com.branevex.activities.ReferralInfoActivity;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Coupons;
import com.branevex.db.model.User;
import com.branevex.services.ReferralRedemptionService;
import com.branevex.sync.SyncUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

/**
 * Job 4: refer and earn shows the user's referral code and link and shares them; the referral
 * credits redeem a friend's code through ReferralRedemptionService and list the coupons.
 */
public class ReferralTest extends SettingsTestBase {

    @Before
    public void verifiedPhoneAndReferralData() throws Exception {
        Contact me = new Contact();
        me.setPhoneNumber("+919800000001");
        me.setName("Asha");
        me.setIsMe(true);
        me.setVerified(true);
        DaoFactory.getContactDao(cs).create(me);
        runSync(); // the server's referral campaign and app properties
        assertEquals(1, DaoFactory.getReferralCampaignDao(cs).queryForAll().size());
    }

    @Test
    public void theCodeAndLinkAreSharedThroughTheShareIntent() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.whatsapp";
        share.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), share);

        ReferralInfoActivity screen = start(ReferralInfoActivity.class);
        String link = "https://refer.example.com/join?ref=" + user.getReferralCode();
        assertEquals(user.getReferralCode(), ((TextView) screen.findViewById(R.id.referral_code)).getText().toString());
        assertEquals(link, ((TextView) screen.findViewById(R.id.referral_url)).getText().toString());

        GridView clients = (GridView) screen.findViewById(R.id.shareClientGridView);
        assertEquals(2, clients.getAdapter().getCount());
        assertEquals(ReferralInfoActivity.WHATSAPP, clients.getAdapter().getItem(0));
        clients.getAdapter().getView(0, null, clients).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        clients.getAdapter().getView(1, null, clients).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").contains(link));
        // the code on its own too, not only inside the link
        assertTrue(sms.getStringExtra("sms_body").replace(link, "").contains(user.getReferralCode()));
    }

    @Test
    public void aFriendsCodeIsRedeemedAndTheCouponsAreListed() throws Exception {
        User friend = new User();
        friend.setEmail("ravi@example.com");
        friend.setPassword("5678");
        String friendsCode = new MissCallVerifier(app, friend).verify(friend).getReferralCode();

        MoneyViewCreditsActivity screen = start(MoneyViewCreditsActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.redeem_referral_container).getVisibility());
        screen.findViewById(R.id.getCreditBtn).performClick();
        assertEquals("Please enter a valid code", String.valueOf(((android.support.design.widget.TextInputLayout)
                screen.findViewById(R.id.errorMsgTV)).getError()));

        ((EditText) screen.findViewById(R.id.referralCodeET)).setText(friendsCode);
        screen.findViewById(R.id.getCreditBtn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBarVC).getVisibility());
        runService(nextService(ReferralRedemptionService.class));
        assertEquals("Referral successful! Please wait while we load your coupons", ShadowToast.getTextOfLatestToast());

        runSync(); // the referral sync that the redemption asked for brings the coupon
        assertEquals(1, DaoFactory.getCouponsDao(cs).getAllCoupons().size());
        Coupons coupon = DaoFactory.getCouponsDao(cs).getAllCoupons().get(0);

        MoneyViewCreditsActivity credits = start(MoneyViewCreditsActivity.class);
        assertEquals(View.VISIBLE, credits.findViewById(R.id.credit_details_container).getVisibility());
        ListView list = (ListView) credits.findViewById(R.id.mvCreditDetailsList);
        assertNotNull(list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals(coupon.getCouponCode(), ((TextView) row.findViewById(R.id.coupon_code)).getText().toString());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessageAndTheFormAgain() throws Exception {
        MoneyViewCreditsActivity screen = start(MoneyViewCreditsActivity.class);
        ((EditText) screen.findViewById(R.id.referralCodeET)).setText(user.getReferralCode());
        screen.findViewById(R.id.getCreditBtn).performClick();
        runService(nextService(ReferralRedemptionService.class));
        assertEquals("You cannot redeem your own referral code", String.valueOf(((android.support.design.widget.TextInputLayout)
                screen.findViewById(R.id.errorMsgTV)).getError()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.getCreditBtn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBarVC).getVisibility());
    }

    /** One run of the app's sync adapter, as the sync framework starts it. */
    private void runSync() throws Exception {
        Constructor<?> ctor = Class.forName("com.branevex.sync.SyncAdapter").getConstructor(Context.class, boolean.class);
        ctor.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) ctor.newInstance(app, true);
        adapter.onPerformSync(new Account("sync", "test"), new Bundle(), SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
    }
}
