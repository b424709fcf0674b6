package com.branevex.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.branevex.utils.StringUtils;

/**
 * "OK" of the balance dialog. On the call panel it opens the dialer with the bank's balance
 * enquiry number (a missed call). On the SMS panel it checks the inputs against the template's
 * patterns, showing the first error and keeping the dialog open, then sends the command with the
 * inputs to the bank's SMS number. After a load failure it only closes the dialog.
 */
final class DialogStartClickListener implements View.OnClickListener {

    private static final String TAG = "SMSBankingDialog";

    private final SMSBankingDialog dialog;

    DialogStartClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.loadFailed) {
            dialog.dismiss();
            return;
        }
        if (dialog.callShown) {
            String number = "CC_BALANCE".equalsIgnoreCase(dialog.templateType)
                    ? dialog.bank.getCcBalEnquiryNumber() : dialog.bank.getBalanceEnquiryNumber();
            if (StringUtils.isEmpty(number)) {
                dialog.showError("No balance enquiry number for this bank");
                return;
            }
            try {
                dialog.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no dialer", e);
            }
            dialog.dismiss();
        } else if (dialog.smsShown) {
            String to = dialog.smsToView.getText().toString().trim();
            String command = dialog.smsCommandView.getText().toString().trim();
            if (StringUtils.isEmpty(to) || StringUtils.isEmpty(command)) {
                dialog.showError("SMS banking is not available for this bank");
                return;
            }
            String first = dialog.firstInput.getText().toString().trim();
            String second = dialog.secondInput.getText().toString().trim();
            if (!dialog.patternsMissing) {
                String error = SMSBankingDialog.validateInputs(dialog, first, second);
                if (error != null) {
                    dialog.showError(error);
                    return;
                }
            }
            StringBuilder message = new StringBuilder(command);
            if (StringUtils.isNotEmpty(first)) {
                message.append(' ').append(first);
            }
            if (StringUtils.isNotEmpty(second)) {
                message.append(' ').append(second);
            }
            try {
                SmsManager.getDefault().sendTextMessage(to, null, message.toString(), null, null);
                Toast.makeText(dialog.context, "Balance request sent to your bank", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e(TAG, "error sending the balance SMS", e);
                dialog.showError("Could not send the SMS. Please try again.");
                return;
            }
            dialog.dismiss();
        }
    }
}
