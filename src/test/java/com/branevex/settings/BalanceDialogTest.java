package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.SmsCommandPattern;
import com.branevex.db.model.UserAccount;
import com.branevex.fragments.SMSBankingDialog;
import com.branevex.whizlib.R;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The balance dialog (SMS banking or missed call): the missed call dials the bank's number; the
 * SMS is sent only when its inputs match the bank's pattern, else the error shows and the dialog
 * stays.
 */
public class BalanceDialogTest extends SettingsTestBase {

    @Test
    public void aMissedCallDialsAndTheSmsIsSentOnlyWithValidInputs() {
        Bank bank = new Bank();
        bank.setId("bank-hdfc");
        bank.setName("HDFC");
        bank.setBalanceEnquiryNumber("+919860000000");
        bank.setPrimarySmsContact("5676712");
        BankSmsTemplate template = new BankSmsTemplate();
        template.setType(BankSmsTemplate.BALANCE);
        template.setSmsCommand("BAL");
        template.setMessageSyntax("BAL <BAN>");
        template.addToSmsCommandPattern(new SmsCommandPattern("<BAN>", false, "BAN", 4, true));
        bank.addSmsTemplate(template);

        PlainScreen screen = start(PlainScreen.class);
        SMSBankingDialog dialog = new SMSBankingDialog();
        Bundle args = new Bundle();
        args.putString("templateType", "BALANCE");
        dialog.setArguments(args);
        dialog.show(screen.getSupportFragmentManager(), "sms-banking-dialog");
        screen.getSupportFragmentManager().executePendingTransactions();
        dialog.setup(screen, bank, null, template, new ArrayList<UserAccount>());
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertEquals("+919860000000", text(shown, R.id.missed_call_to));

        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919860000000", dial.getDataString());

        dialog = new SMSBankingDialog();
        dialog.setArguments(args);
        dialog.show(screen.getSupportFragmentManager(), "sms-banking-dialog");
        screen.getSupportFragmentManager().executePendingTransactions();
        dialog.setup(screen, bank, null, template, new ArrayList<UserAccount>());
        shown = (AlertDialog) dialog.getDialog();
        shown.findViewById(R.id.rb_sms).performClick();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_base_sms_layout).getVisibility());
        assertEquals("5676712", text(shown, R.id.sms_to));
        assertEquals("BAL", text(shown, R.id.sms_command));

        EditText digits = (EditText) shown.findViewById(R.id.text_edit_first);
        digits.setText("12");
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Account Number should be 4 digits", text(shown, R.id.error_sms_banking));
        digits.setText("12a4");
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Account Number should be numbers only", text(shown, R.id.error_sms_banking));
        assertTrue(shown.isShowing());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        digits.setText("1234");
        assertEquals("1234", text(shown, R.id.sms_text_first));
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("5676712", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("BAL 1234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertFalse(shown.isShowing());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
