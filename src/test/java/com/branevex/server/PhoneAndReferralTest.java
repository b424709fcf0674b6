package com.branevex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branevex.Utils;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.model.User;
import com.branevex.services.PhoneVerificationService;
import com.branevex.services.ReferralRedemptionService;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

/**
 * Job 4: the code the server sent verifies the user's phone, a wrong one doesn't; a referral
 * code is redeemed or refused as the server answers.
 */
public class PhoneAndReferralTest extends ServerTestBase {

    @Test
    public void theCodeTheServerSentVerifiesThePhoneAndAWrongOneDoesNot() throws Exception {
        User user = registerOnServer(EMAIL, "1234");

        handle(PhoneVerificationService.class, verification("ACTION_SET_NAME_PHONE")
                .putExtra("NAME_KEY", "Asha Rao").putExtra("PHONE_NUMBER_KEY", "98000 00001"));
        assertEquals(1, broadcasts("ACTION_USER_MOBILE_SYNCED").size());
        String code = server.verificationCode(user.getId());
        assertNotNull(code);
        assertEquals("+919800000001", server.users().get(user.getId()).get("phoneNumber").getAsString());

        String wrong = code.equals("000000") ? "111111" : "000000";
        handle(PhoneVerificationService.class, verification("ACTION_VERIFY_CODE").putExtra("VERIFICATION_CODE_KEY", wrong));
        assertEquals(1, broadcasts("ACTION_USER_MOBILE_VERIFICATION_FAILED").size());
        assertFalse(storedUser().isMobileVerified());

        handle(PhoneVerificationService.class, verification("ACTION_VERIFY_CODE").putExtra("VERIFICATION_CODE_KEY", code));
        assertEquals(1, broadcasts("ACTION_USER_MOBILE_VERIFIED").size());
        assertTrue(storedUser().isMobileVerified());
        assertTrue(DaoFactory.getContactDao(cs).getFirstMeContact().isVerified());
        assertTrue(server.users().get(user.getId()).get("mobileVerified").getAsBoolean());
    }

    @Test
    public void aReferralCodeIsRedeemedOnceAndABadOneRefused() throws Exception {
        User friend = new User();
        friend.setEmail("ravi@example.com");
        friend.setPassword("5678");
        String friendsCode = new MissCallVerifier(app, friend).verify(friend).getReferralCode();
        User user = registerOnServer(EMAIL, "1234");

        handle(ReferralRedemptionService.class, redeem(user.getReferralCode()));
        handle(ReferralRedemptionService.class, redeem("NOSUCH"));
        handle(ReferralRedemptionService.class, redeem(friendsCode));
        handle(ReferralRedemptionService.class, redeem(friendsCode));

        assertEquals(1, broadcasts("ACTION_REFERRAL_REDEEM_SUCCESS").size());
        assertTrue(Utils.getBoolean(app, "referral_redeem_success", false));
        assertEquals("You cannot redeem your own referral code", failure(0));
        assertEquals("Invalid referral code", failure(1));
        assertEquals("Referral already redeemed", failure(2));
        assertEquals(1, server.records(user.getId(), "coupons").size());
        assertTrue(Utils.getBoolean(app, "sync_referral_data", false));
    }

    private Intent verification(String action) {
        return new Intent(app, PhoneVerificationService.class).putExtra("ACTION_KEY", action);
    }

    private Intent redeem(String code) {
        return new Intent(app, ReferralRedemptionService.class).putExtra("Source", "test").putExtra("RC_KEY", code);
    }

    private String failure(int index) {
        return broadcasts("ACTION_REFERRAL_REDEEM_FAILED").get(index).getStringExtra("message");
    }
}
