/*
 * Dialog for editing the amount and due date of the UserBill whose id is passed as bill_id.
 * onCreateDialog binds the views, and each onResume starts a BillLoadTask. showBill fills the
 * views once a bill is present, or dismisses the dialog, and updateBill writes back only the
 * fields that changed. The due date and its day, month and year views are static, so the nested
 * DueDatePickerFragment can read and update them. These statics are shared by all instances and
 * are overwritten by each new dialog.
 */
package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditUserBillDialogFragment extends DialogFragment {

    /**
     * Comes from the bill_id argument. Bundle.getInt gives 0 when the key is absent.
     */
    int billId;
    UserBill bill;
    /**
     * The date currently shown in the three date views. showBill sets it, the picker changes it,
     * and updateBill compares it against the bill.
     */
    static Date dueDate;
    static TextView dayView;
    static TextView yearView;
    static TextView monthView;

    static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    /**
     * Formats without a time of day, so two times on the same calendar day give the same string
     * and only a change of day counts as an edit.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMMdd");


    ProgressBar progressBar;
    LinearLayout billContainer;
    LinearLayout dueDatePickerLayout;
    EditText amountField;
    UserBillDao billDao;

    // Saves the edited amount and due date if either changed
    static void updateBill(EditUserBillDialogFragment fragment) {
        // Without a loaded bill and DAO nothing is saved, for example when this runs before the
        // load has set them.
        try {
            if (fragment.bill == null) {
                return;
            }
            if (fragment.billDao == null) {
                return;
            }
            boolean changed = false;
            String amountText = fragment.amountField.getText().toString();
            // Empty text leaves the amount unchanged. Non-numeric text makes Double.valueOf throw,
            // which the catch below logs, so neither the amount nor the date is saved.
            if (StringUtils.isNotEmpty(amountText)) {
                Double amount = Double.valueOf(amountText);
                // Exact comparison. An existing 100.0 with the text "100" is not a change.
                if (fragment.bill.getTotalAmount() != amount.doubleValue()) {
                    fragment.bill.setTotalAmount(amount);
                    changed = true;
                }
            }
            // Saves when the bill has no due date or the day differs. A bill with no due date is
            // shown today's date by showBill, so confirming always stores a due date set to the
            // start of that day.
            if (dueDate != null && (fragment.bill.getDueDate() == null
                    || !dateFormat.format(fragment.bill.getDueDate()).equalsIgnoreCase(dateFormat.format(dueDate)))) {
                fragment.bill.setDueDate(DateUtils.startOfDay(dueDate));
                changed = true;
            }
            if (!changed) {
                return;
            }
            // dateModified is touched only when a field actually changed, because the method
            // returned above otherwise.
            fragment.bill.setDateModified(new Date());
            fragment.billDao.update(fragment.bill);
        } catch (Exception e) {
            Log.e("EditBillDialogFragment", "Failed to update the UserBill upon edit", e);
        }
    }

    // Fills the views with the loaded bill, or closes the dialog if there is none
    static void showBill(EditUserBillDialogFragment fragment) {
        // The activity is null once the fragment is detached, in which case the dialog is closed
        // instead of updating views.
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        if (activity == null) {
            fragment.dismiss();
            return;
        }
        if (fragment.bill != null) {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.billContainer.setVisibility(View.VISIBLE);
            Date billDueDate;
            if (fragment.bill.getDueDate() != null) {
                billDueDate = fragment.bill.getDueDate();
            } else {
                // With no due date on the bill, today is shown and becomes the shared dueDate.
                billDueDate = new Date();
            }
            dueDate = billDueDate;
            dayView.setText(dayFormat.format(dueDate));
            yearView.setText(yearFormat.format(dueDate));
            monthView.setText(monthFormat.format(dueDate));
            fragment.amountField.setText(String.valueOf(fragment.bill.getTotalAmount()));
            // Places the cursor after the amount text.
            fragment.amountField.setSelection(String.valueOf(fragment.bill.getTotalAmount()).length());
            // The date picker can only be opened once a bill is shown, because the listener is
            // attached only here.
            fragment.dueDatePickerLayout.setOnClickListener(new DueDateClickListener(fragment));
            return;
        }
        // Reached when no bill was loaded: a toast is shown and the dialog closes.
        Toast.makeText(activity, "Invalid Bill", Toast.LENGTH_LONG).show();
        fragment.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        billId = getArguments().getInt("bill_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The host activity must be a BaseActivity, or this cast throws.
        LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_user_bill_edit, null);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
        billContainer = (LinearLayout) dialogView.findViewById(R.id.user_bill_container);
        dueDatePickerLayout = (LinearLayout) dialogView.findViewById(R.id.due_date_picker_layout);
        amountField = (EditText) dialogView.findViewById(R.id.billAmountET);
        // Each new dialog overwrites the static views, so the picker always updates the most
        // recently created dialog.
        dayView = (TextView) dialogView.findViewById(R.id.dueDateValueDay);
        yearView = (TextView) dialogView.findViewById(R.id.dueDateValueYear);
        monthView = (TextView) dialogView.findViewById(R.id.dueDateValueMonth);
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, new BillSaveListener(this))
                .setNegativeButton(R.string.cancel,new BillCancelListener(this));
        return builder.create();
    }

    /**
     * Date picker that reads its starting date from the static dueDate and writes the chosen date
     * back to it and to the static views.
     */
    public static class DueDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Calendar c = Calendar.getInstance();
            // Opens on the current dueDate, or on today when none has been set yet.
            if (dueDate != null) {
                c.setTime(dueDate);
            }
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value
            // passes through unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The calendar starts from the current time, so the result keeps today's time of day.
            // updateBill ignores that time when comparing and stores the start of the day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.DAY_OF_MONTH, day);
            dueDate = c.getTime();
            // Writes straight to the static views. If onDestroyView has already cleared them, this
            // dereferences null.
            dayView.setText(dayFormat.format(dueDate));
            yearView.setText(yearFormat.format(dueDate));
            monthView.setText(monthFormat.format(dueDate));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static view references so they do not outlive this dialog's views. dueDate is
        // left as it was.
        dayView = null;
        yearView = null;
        monthView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new load task starts on every resume, so the bill is reloaded each time the dialog
        // returns to the foreground.
        new BillLoadTask(this).execute();
    }
}
