package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.activities.PhoneNumberVerificationActivity;
import com.branevex.services.PhoneVerificationService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: name and number, then the code that the server sent by SMS verifies the phone; a wrong
 * code is refused and can be entered again.
 */
public class PhoneVerificationTest extends SettingsTestBase {

    @Test
    public void theCodeTheServerSentVerifiesThePhoneAndAWrongOneIsRefused() throws Exception {
        Intent intent = new Intent(app, PhoneNumberVerificationActivity.class).putExtra("source", "Refer and Earn");
        PhoneNumberVerificationActivity screen = launch(PhoneNumberVerificationActivity.class, intent).get();
        EditText name = (EditText) screen.findViewById(R.id.name);
        EditText phone = (EditText) screen.findViewById(R.id.phoneNumber);

        name.setText("Asha Rao");
        phone.setText("98000");
        screen.findViewById(R.id.verifyBtn).performClick();
        assertEquals("Please enter a valid Phone Number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        phone.setText("9800000001");
        screen.findViewById(R.id.verifyBtn).performClick();
        runService(nextService(PhoneVerificationService.class));
        assertEquals("+919800000001", ((TextView) screen.findViewById(R.id.user_phone_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.verificationCodeLayout).getVisibility());
        String code = server.verificationCode(user.getId());

        EditText codeText = (EditText) screen.findViewById(R.id.verificationCode);
        codeText.setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.verifyCodeBtn).performClick();
        runService(nextService(PhoneVerificationService.class));
        assertEquals("Verification code you entered was wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.verifyCodeBtn).getVisibility());
        assertFalse(DaoFactory.getUserDao(cs).queryForId(user.getId()).isMobileVerified());

        codeText.setText(code);
        screen.findViewById(R.id.verifyCodeBtn).performClick();
        runService(nextService(PhoneVerificationService.class));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(DaoFactory.getUserDao(cs).queryForId(user.getId()).isMobileVerified());
        assertTrue(DaoFactory.getContactDao(cs).getFirstMeContact().isVerified());
        assertEquals("Asha Rao", DaoFactory.getContactDao(cs).getFirstMeContact().getName());
    }
}
