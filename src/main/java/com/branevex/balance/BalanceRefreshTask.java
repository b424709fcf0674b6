package com.branevex.balance;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.SmsCommandPattern;
import com.branevex.db.model.UserAccount;
import com.branevex.receivers.SmsSentBroadcastReceiver;
import com.branevex.utils.StringUtils;

/**
 * Asks the bank for an account's balance. Executed with the bank id and the account id. With the
 * bank's BALANCE template and SMS number, the balance-check SMS goes out through SmsManager; its
 * sent result reaches SmsSentBroadcastReceiver, which has the account's check counted and the
 * outcome broadcast to "on_complete_intent_balance_check_sms_sent". Without an SMS route, the
 * bank's balance enquiry number is dialled (a missed call). The time of the request is kept under
 * "SBC_<id>_OK_PRESSED", which the accounts screen reads to show the request as pending.
 */
public class BalanceRefreshTask extends AsyncTask<String, Void, UserAccount> {

    public static final String ON_COMPLETE_ACTION = "on_complete_intent_balance_check_sms_sent";
    private static final String TAG = "BalanceRefreshTask";

    protected final BaseActivity activity;
    Bank bank;

    public BalanceRefreshTask(BaseActivity activity) {
        this.activity = activity;
    }

    protected String getTemplateType() {
        return BankSmsTemplate.BALANCE;
    }

    protected String getSmsNumber(Bank bank) {
        return StringUtils.isNotEmpty(bank.getPrimarySmsContact()) ? bank.getPrimarySmsContact()
                : bank.getPrimarySmsContactShort();
    }

    protected String getEnquiryNumber(Bank bank) {
        return bank.getBalanceEnquiryNumber();
    }

    @Override
    protected UserAccount doInBackground(String... ids) {
        String bankId = ids[0];
        String accountId = ids[1];
        for (Bank b : MasterDataCache.getInstance(activity).getBanks().values()) {
            if (b.getId() != null && b.getId().equalsIgnoreCase(bankId)) {
                bank = b;
                break;
            }
        }
        ConnectionSource connection = activity.getConnection();
        if (connection == null) {
            return null;
        }
        try {
            return DaoFactory.getUserAccountDao(connection).queryForId(accountId);
        } catch (Exception e) {
            Log.e(TAG, "error loading account " + accountId, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserAccount account) {
        if (account == null || bank == null) {
            Toast.makeText(activity, "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
            return;
        }
        BankSmsTemplate template = bank.getSmsTemplate(getTemplateType());
        String number = getSmsNumber(bank);
        String message = template != null ? buildMessage(template, account) : null;

        long now = System.currentTimeMillis();
        if (StringUtils.isNotEmpty(number) && StringUtils.isNotEmpty(message)) {
            markRequested(account, now);
            sendSms(account, number.trim(), message);
        } else if (StringUtils.isNotEmpty(getEnquiryNumber(bank))) {
            markRequested(account, now);
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getEnquiryNumber(bank).trim()));
            activity.startActivity(dial);
        } else {
            Toast.makeText(activity, "Balance check is not available for this bank.", Toast.LENGTH_LONG).show();
            return;
        }
        Bundle params = new Bundle();
        params.putString("Bank", bank.getName());
        params.putString("Type", getTemplateType());
        activity.logEvent("Balance Refresh", params);
        activity.initializeView();
    }

    /**
     * The command, then for each input the template asks for that the account can fill: the last
     * digits of its number. A required input that the app cannot fill (a PIN, a customer id)
     * leaves no message to send.
     */
    String buildMessage(BankSmsTemplate template, UserAccount account) {
        String command = StringUtils.isNotEmpty(template.getSmsCommand()) ? template.getSmsCommand()
                : template.getMessageSyntax();
        if (StringUtils.isEmpty(command)) {
            return null;
        }
        StringBuilder message = new StringBuilder(command.trim());
        if (template.getSmsCommandPatterns() != null) {
            String digits = account.getDisplayAccountId() == null ? ""
                    : account.getDisplayAccountId().replaceAll("[^0-9]", "");
            for (SmsCommandPattern pattern : template.getSmsCommandPatterns()) {
                if (pattern.isLastDigits() && pattern.getDigitCount() > 0 && digits.length() >= pattern.getDigitCount()) {
                    message.append(' ').append(digits.substring(digits.length() - pattern.getDigitCount()));
                } else if (!pattern.isOptional()) {
                    return null;
                }
            }
        }
        return message.toString();
    }

    private void markRequested(UserAccount account, long time) {
        Utils.putLong(activity, "SBC_" + account.getDisplayAccountId() + "_OK_PRESSED", time);
        Utils.putLong(activity, "SBC_" + account.getId() + "_OK_PRESSED", time);
    }

    private void sendSms(UserAccount account, String number, String message) {
        Intent sent = new Intent("com.branevex.SMS_SENT");
        sent.setClass(activity, SmsSentBroadcastReceiver.class);
        sent.putExtra("action_type", "INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT");
        sent.putExtra("action_sub_type", "INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT");
        sent.putExtra("account_id", account.getId());
        sent.putExtra("on_complete_intent_tag", ON_COMPLETE_ACTION);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent sentIntent = PendingIntent.getBroadcast(activity, account.getId().hashCode(), sent, flags);
        try {
            SmsManager.getDefault().sendTextMessage(number, null, message, sentIntent, null);
        } catch (Exception e) {
            Log.e(TAG, "error sending balance check SMS", e);
            Intent failed = new Intent(ON_COMPLETE_ACTION);
            failed.putExtra("account_id", account.getId());
            failed.putExtra("result_code", SmsManager.RESULT_ERROR_GENERIC_FAILURE);
            activity.sendBroadcast(failed);
        }
    }
}
