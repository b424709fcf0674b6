package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.AddUserBillerActivity;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserBiller;

import java.util.Date;

/**
 * OK of the bill type picker, by the picker's action: "add_new_biller" opens the add biller
 * screen for the type (and biller, when one was given); "add_new_biller_for_result" does so for a
 * transaction and waits for the new biller (request 5050); "select_biller_type" broadcasts the type
 * ("biller_type_select") to the screen that asked; "update_biller_type" stores it as the user
 * biller's type and broadcasts "biller_type_update".
 */
public final class BillerTypeConfirmListener implements DialogInterface.OnClickListener {

    public static final int REQUEST_CODE_ADD_BILLER = 5050;

    final SelectBillerTypeDialog dialog;
    private final BaseActivity activity;

    public BillerTypeConfirmListener(SelectBillerTypeDialog dialog, BaseActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (dialog.billerType == null) {
            return;
        }
        final int billerTypeId = dialog.billerType.getId();
        String action = dialog.action != null ? dialog.action : "add_new_biller";

        Bundle event = new Bundle();
        event.putString("source", dialog.source);
        event.putString("Biller Type", dialog.billerType.getName());
        event.putString("Action", action);
        activity.logEvent("Select Biller Type", event);

        if ("add_new_biller".equalsIgnoreCase(action) || "add_new_biller_for_result".equalsIgnoreCase(action)) {
            Intent intent = new Intent(activity, AddUserBillerActivity.class);
            intent.putExtra("biller_type_id", billerTypeId);
            intent.putExtra("source", dialog.source);
            if (dialog.billerId != null) {
                intent.putExtra("biller_id", dialog.billerId);
            }
            if (dialog.transactionId > 0) {
                intent.putExtra("txnId", dialog.transactionId);
            }
            if ("add_new_biller_for_result".equalsIgnoreCase(action)) {
                activity.startActivityForResult(intent, REQUEST_CODE_ADD_BILLER);
            } else {
                activity.startActivity(intent);
            }
        } else if ("select_biller_type".equalsIgnoreCase(action)) {
            Intent intent = new Intent("biller_type_select");
            intent.putExtra("biller_type_id", billerTypeId);
            activity.sendBroadcast(intent);
        } else if ("update_biller_type".equalsIgnoreCase(action)) {
            final int userBillerId = dialog.userBillerId;
            final ConnectionSource connection = activity.getConnection();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        UserBillerDao dao = DaoFactory.getUserBillerDao(connection);
                        UserBiller userBiller = dao.queryForId(userBillerId);
                        if (userBiller == null) {
                            return false;
                        }
                        userBiller.setBillerTypeId(billerTypeId);
                        userBiller.setDateModified(new Date());
                        userBiller.setSynced(false);
                        dao.update(userBiller);
                        return true;
                    } catch (Exception e) {
                        Log.e("BillerTypeConfirm", "failed to update the type of user biller " + userBillerId, e);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean updated) {
                    if (updated) {
                        Intent intent = new Intent("biller_type_update");
                        intent.putExtra("biller_type_id", billerTypeId);
                        intent.putExtra("user_biller_id", userBillerId);
                        activity.sendBroadcast(intent);
                    }
                }
            }.execute();
        }
        dialog.dismiss();
    }
}
