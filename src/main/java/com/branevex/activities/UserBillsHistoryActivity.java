/*
 * Shows one biller's bill history by placing a UserBillsHistoryFragment built from the intent
 * extras, and finishes when the "user_biller_id" extra is missing. The edit, delete and
 * bill-settings menu actions all act on the fragment's getCurrentBill(). Delete asks for
 * confirmation and then runs DeleteUserBillTask, which onPause cancels. Result 999 with RESULT_OK
 * refreshes the fragment.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.dialog.EditUserBillDialogFragment;
import com.branevex.fragments.UserBillsHistoryFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.split.DeleteUserBillTask;
import com.branevex.whizlib.R;

public class UserBillsHistoryActivity extends BaseActivity {
	
	UserBillsHistoryFragment fragment = null;
	/**
	 * Kept so onPause can cancel a delete that is still running.
	 */
	AsyncTask<Void, Void, Void> deleteUserBillTask;
	
	private void showDialogForDeleteConfirm() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Delete Bill");
		View view = getLayoutInflater().inflate(R.layout.delete_bill_dialog, null);
		final CheckBox cbDeleteAutoGenBill = (CheckBox) view.findViewById(R.id.cb_delete_auto_bill);
		UserBiller ub = fragment.getCurrentBill().getUserBiller();
		// The "delete auto bill" checkbox is shown checked when the bill has no biller or its
		// biller auto-generates bills; otherwise it is hidden and unchecked, so the task gets
		// false.
		if (ub == null || ub.isAutoGenerateBill()) {
			cbDeleteAutoGenBill.setChecked(true);
			cbDeleteAutoGenBill.setVisibility(View.VISIBLE);	
		} else {
			cbDeleteAutoGenBill.setChecked(false);
			cbDeleteAutoGenBill.setVisibility(View.GONE);
		}
		alert.setView(view);
		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
							// The bill id is read from the fragment when OK is pressed, so the
							// task deletes whichever bill is current at that moment.
							deleteUserBillTask = new DeleteUserBillTask(UserBillsHistoryActivity.this, fragment.getCurrentBill().getId(), cbDeleteAutoGenBill.isChecked()).execute();
						}
					}
				});
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (dialog != null) {
							dialog.dismiss();
							logEventCancelled("Delete Bill");
						}
					}
				});
		final AlertDialog alertDialog = alert.create();
		// Not cancelable, so only the two buttons close it; cancelling is logged as an event.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public String getScreenName() {
		return "Bill History";
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.user_bill_history);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		switch(requestCode) { 
		// Only request code 999 with RESULT_OK triggers a refresh; other results are ignored.
		case 999 :
			if (resultCode == Activity.RESULT_OK) {
				refreshView();
			}
			break;
		}
	}
	
	@Override
	protected void onBillSettingsItemClicked() {
		UserBill bill = fragment.getCurrentBill();
		if (bill != null) {
			// Opens the biller editor only when the bill is linked to a biller, that is, its user
			// biller id is above 0.
			if (bill.getUserBillerId() > 0) {
				Intent intent = new Intent(this, EditUserBillerActivity.class);
				intent.putExtra("biller_id", bill.getUserBillerId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Bill History");
		Bundle args = getIntent().getExtras();
		// The same extras are passed on as the fragment's arguments, so the fragment receives
		// "user_biller_id".
		if (args != null && args.containsKey("user_biller_id")) {
			fragment = new UserBillsHistoryFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.bills_container, fragment)
			.commit();
		} else {
			finish();
		}
	}
	
	@Override
	protected boolean onDeleteMenuItemClicked() {
		showDialogForDeleteConfirm();
		return true;
	}

	@Override
	protected boolean onEditMenuItemClicked() {
		EditUserBillDialogFragment fragment = new EditUserBillDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bill_id", this.fragment.getCurrentBill().getId());
		fragment.setArguments(bundle);
		fragment.setCancelable(false);
		fragment.show(getSupportFragmentManager(), "edit-bill-dialog");
		return true;
	}

	@Override
	protected boolean showActionBillsManagement() {
		return true;
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) may interrupt a delete in progress, and the field is cleared so no stale
		// task is kept.
		if(deleteUserBillTask!=null){
			deleteUserBillTask.cancel(true);
			deleteUserBillTask=null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this activity's class name to the passcode lock manager each time it resumes.
		PasscodeLockManager.getInstance().getAppLock().onActivityResumed(getClass().getName());
	}

	@Override
	public void refreshView() {
		fragment.refresh();
	}

}
