package com.branevex.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edits or deletes one user biller ("biller_id", its int id) with the add biller form: name,
 * nickname, account ids, bill cycle, due date, amount, label, auto paid, auto bills and whether it
 * is active. Saving applies the rules of adding (lengths, no other biller with the same account
 * id) and closes with EditAccountActivity.RESULT_CODE_ACCOUNT_EDITED and the linked account as
 * "aId"; deleting removes the biller and its bills and closes with
 * EditAccountActivity.RESULT_CODE_ACCOUNT_DELETED.
 */
public class EditUserBillerActivity extends BaseActivity {

    private int userBillerId;
    private String source;
    UserBiller userBiller;
    BillerType billerType;
    private final Set<String> otherAccountIds = new HashSet<String>();
    private String savedAccountKey;
    private boolean formFilled;

    EditText billerNameET;
    EditText billerNickNameET;
    EditText accountIdET;
    EditText altAccountIdET;
    EditText billAmountET;
    Spinner spinnerCycle;
    RadioGroup billerLabelRG;
    CheckBox autoPaidCheckbox;
    CheckBox autoGenBillCheckbox;
    CheckBox activeCheckbox;
    TextView dueDateDayText, dueDateMonthText, dueDateYearText;
    Date dueDate;
    String selectedCycle;
    private final List<String> cycles = new ArrayList<String>();

    @Override
    public String getScreenName() {
        return "Edit Biller";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_user_biller);
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Biller");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userBillerId = extras.getInt("biller_id");
            source = extras.getString("source");
        }
        billerNameET = (EditText) findViewById(R.id.billerNameET);
        billerNickNameET = (EditText) findViewById(R.id.billerNickNameET);
        accountIdET = (EditText) findViewById(R.id.accountIdET);
        altAccountIdET = (EditText) findViewById(R.id.altAccountIdET);
        billAmountET = (EditText) findViewById(R.id.billAmountET);
        spinnerCycle = (Spinner) findViewById(R.id.spinner_cycle);
        billerLabelRG = (RadioGroup) findViewById(R.id.biller_label_rg);
        autoPaidCheckbox = (CheckBox) findViewById(R.id.auto_paid_checkbox);
        autoGenBillCheckbox = (CheckBox) findViewById(R.id.auto_gen_bill_checkbox);
        activeCheckbox = (CheckBox) findViewById(R.id.active_checkbox);
        dueDateDayText = (TextView) findViewById(R.id.dueDateValueDay);
        dueDateMonthText = (TextView) findViewById(R.id.dueDateValueMonth);
        dueDateYearText = (TextView) findViewById(R.id.dueDateValueYear);
        // the biller itself stays; only its details are edited
        findViewById(R.id.billerLayout).setVisibility(View.GONE);
        findViewById(R.id.ccAccountLayout).setVisibility(View.GONE);
        findViewById(R.id.startDateContainer).setVisibility(View.GONE);
        findViewById(R.id.billerNameLayout).setVisibility(View.VISIBLE);
        activeCheckbox.setVisibility(View.VISIBLE);
        findViewById(R.id.main_container).setVisibility(View.GONE);

        UserBiller.BILLER_CYCLE[] values = UserBiller.BILLER_CYCLE.values();
        for (int i = 1; i < values.length; i++) {
            cycles.add(values[i].getDisplayName());
        }
    }

    @Override
    protected void initializeData() {
        ConnectionSource connection = getConnection();
        if (connection == null || userBillerId <= 0) {
            return;
        }
        try {
            UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
            userBiller = billerDao.queryForId(userBillerId);
            otherAccountIds.clear();
            for (UserBiller other : billerDao.queryForAll()) {
                if (other.getId() == userBillerId) {
                    continue;
                }
                if (StringUtils.isNotEmpty(other.getBillerAccountId())) {
                    otherAccountIds.add(other.getBillerAccountId());
                }
                if (StringUtils.isNotEmpty(other.getBillerAltAccountId())) {
                    otherAccountIds.add(other.getBillerAltAccountId());
                }
            }
            if (userBiller != null) {
                savedAccountKey = userBiller.getBillerAccountId();
                billerType = MasterDataCache.getInstance(this).getBillerType(String.valueOf(userBiller.getBillerTypeId()));
            }
        } catch (Exception e) {
            Log.e("EditUserBiller", "error loading user biller " + userBillerId, e);
        }
    }

    @Override
    public void initializeView() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        if (userBiller == null) {
            displayErrorMessage("This biller no longer exists");
            return;
        }
        if (formFilled) {
            return;
        }
        formFilled = true;
        findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        TextView typeName = (TextView) findViewById(R.id.typeName);
        ImageView typeIcon = (ImageView) findViewById(R.id.typeIcon);
        if (billerType != null) {
            typeName.setText(billerType.getName().toUpperCase());
            int iconId = billerType.getDrawable() != null ? getResources().getIdentifier(billerType.getDrawable(), "drawable", getPackageName()) : 0;
            typeIcon.setImageResource(iconId != 0 ? iconId : R.drawable.icon_cat_billsutilities);
            if (typeIcon.getBackground() instanceof LayerDrawable) {
                Utils.prepareIconBackground((LayerDrawable) typeIcon.getBackground(), R.drawable.circle_dynamic_color, billerType.getColorCode());
            }
        } else {
            typeIcon.setImageResource(R.drawable.icon_cat_billsutilities);
        }
        billerNameET.setText(userBiller.getBillerName());
        billerNickNameET.setText(userBiller.getNickname());
        accountIdET.setText(StringUtils.isNotEmpty(userBiller.getBillerAccountId1()) ? userBiller.getBillerAccountId1() : userBiller.getBillerAccountId());
        altAccountIdET.setText(StringUtils.isNotEmpty(userBiller.getBillerAccountId2()) ? userBiller.getBillerAccountId2() : userBiller.getBillerAltAccountId());
        if (userBiller.getAmountDue() > 0) {
            billAmountET.setText(String.valueOf(userBiller.getAmountDue()));
        }
        billerLabelRG.check("business".equalsIgnoreCase(userBiller.getSystemLabel()) ? R.id.biller_label_business : R.id.biller_label_personal);
        autoPaidCheckbox.setChecked(userBiller.isAutoPaid());
        autoGenBillCheckbox.setChecked(userBiller.isAutoGenerateBill());
        activeCheckbox.setChecked(userBiller.isActive());

        spinnerCycle.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cycles));
        selectedCycle = StringUtils.isNotEmpty(userBiller.getBillCycle()) ? userBiller.getBillCycle() : UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName();
        for (int i = 0; i < cycles.size(); i++) {
            if (cycles.get(i).equalsIgnoreCase(selectedCycle)) {
                spinnerCycle.setSelection(i);
            }
        }
        spinnerCycle.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                selectedCycle = cycles.get(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        try {
            setDueDate(userBiller.getNextDueDate());
        } catch (Exception e) {
            dueDateMonthText.setText("?");
        }
    }

    void setDueDate(Date date) {
        dueDate = date;
        if (date != null) {
            dueDateDayText.setText(AddUserBillerActivity.DAY_FORMAT.format(date));
            dueDateMonthText.setText(AddUserBillerActivity.MONTH_FORMAT.format(date));
            dueDateYearText.setText(AddUserBillerActivity.YEAR_FORMAT.format(date));
        }
    }

    public void showDueDatePickerDialog(View v) {
        new DueDatePickerFragment().show(getSupportFragmentManager(), "dueDatePicker");
    }

    public void showStartDatePickerDialog(View v) {
        showDueDatePickerDialog(v);
    }

    private void displayErrorMessage(String msg) {
        findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.error_msg_text)).setText(msg);
    }

    private static String lastDigits(String id, int n) {
        return id.length() > n ? id.substring(id.length() - n) : id;
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        saveBiller();
        return true;
    }

    final void saveBiller() {
        if (userBiller == null) {
            return;
        }
        boolean creditCard = userBiller.getBillerTypeId() == BillerType.BILLER_TYPE_ID_CREDIT_CARD;
        int digitLength = creditCard ? 4 : 6;
        String billerName = billerNameET.getText().toString().trim();
        String accountId = accountIdET.getText().toString().trim();
        String altAccountId = altAccountIdET.getText().toString().trim();
        if (StringUtils.isEmpty(billerName)) {
            displayErrorMessage("Please enter biller name");
            return;
        }
        if (accountId.length() < digitLength) {
            displayErrorMessage("Please enter last " + digitLength + " digits of " + (creditCard ? "Credit Card" : "Account Id"));
            return;
        }
        if (!creditCard && StringUtils.isNotEmpty(altAccountId) && altAccountId.length() < digitLength) {
            displayErrorMessage("Please enter last " + digitLength + " digits of alternate Account Id");
            return;
        }
        String key = lastDigits(accountId, digitLength);
        if (otherAccountIds.contains(key)) {
            displayErrorMessage("Biller [" + key + "] already exists");
            return;
        }
        if (StringUtils.isNotEmpty(altAccountId)
                && (otherAccountIds.contains(lastDigits(altAccountId, digitLength)) || otherAccountIds.contains(altAccountId))) {
            displayErrorMessage("Biller [" + lastDigits(altAccountId, digitLength) + "] already exists");
            return;
        }
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);

        final String oldKey = savedAccountKey;
        userBiller.setBillerName(billerName);
        userBiller.setNickname(billerNickNameET.getText().toString());
        userBiller.setBillerAccountId(key);
        userBiller.setBillerAccountId1(accountId);
        userBiller.setBillerAccountId2(altAccountId);
        userBiller.setBillerAltAccountId(altAccountId);
        userBiller.setBillCycle(selectedCycle);
        if (dueDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dueDate);
            int interval = 12;
            if (selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
                interval = 2;
            } else if (selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName())) {
                interval = 3;
            } else if (selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
                interval = 6;
            }
            // multi-month cycles keep the month's place in the cycle, as adding a biller does
            userBiller.setDueMonth(calendar.get(Calendar.MONTH) % interval);
            userBiller.setDueDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
        try {
            double amount = Double.parseDouble(billAmountET.getText().toString());
            userBiller.setAmountDue(amount > 0 ? amount : 0);
        } catch (NumberFormatException e) {
            userBiller.setAmountDue(0);
        }
        userBiller.setSystemLabel(billerLabelRG.getCheckedRadioButtonId() == R.id.biller_label_business ? "business" : "personal");
        userBiller.setAutoPaid(autoPaidCheckbox.isChecked());
        userBiller.setAutoGenerateBill(autoGenBillCheckbox.isChecked());
        userBiller.setActive(activeCheckbox.isChecked());
        userBiller.setSynced(false);
        userBiller.setDateModified(new Date());

        final ConnectionSource connection = getConnection();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DaoFactory.getUserBillerDao(connection).update(userBiller);
                    if (!userBiller.getBillerAccountId().equals(oldKey)) {
                        DaoFactory.getUserBillDao(connection).updateBillerAccountId(userBiller.getId(), userBiller.getBillerAccountId());
                    }
                    AccountFilter.invalidate();
                    return true;
                } catch (Exception e) {
                    Log.e("EditUserBiller", "error saving user biller " + userBillerId, e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (!saved) {
                    displayErrorMessage("Saving the biller failed. Please try again.");
                    return;
                }
                Bundle event = new Bundle();
                event.putString("Action", "Save");
                event.putString("source", source);
                logEvent("Edit Biller", event);
                sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
                Intent data = new Intent();
                data.putExtra("aId", userBiller.getAccountId());
                data.putExtra("user_biller_id", userBiller.getId());
                setResult(EditAccountActivity.RESULT_CODE_ACCOUNT_EDITED, data);
                finish();
            }
        }.execute();
    }

    @Override
    protected boolean onDeleteMenuItemClicked() {
        if (userBiller == null) {
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle("Delete Biller")
                .setMessage("Delete " + userBiller.getDisplayName() + " and all its bills?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteBiller();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logEventCancelled("Delete Biller");
                    }
                })
                .create().show();
        return true;
    }

    final void deleteBiller() {
        final ConnectionSource connection = getConnection();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    UserBillDao billDao = DaoFactory.getUserBillDao(connection);
                    DeleteBuilder<UserBill, Integer> deleteBills = billDao.deleteBuilder();
                    deleteBills.where().eq("user_biller_id", userBiller.getId());
                    deleteBills.delete();
                    DaoFactory.getUserBillerDao(connection).deleteById(userBiller.getId());
                    AccountFilter.invalidate();
                    return true;
                } catch (Exception e) {
                    Log.e("EditUserBiller", "error deleting user biller " + userBillerId, e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                if (!deleted) {
                    displayErrorMessage("Deleting the biller failed. Please try again.");
                    return;
                }
                Bundle event = new Bundle();
                event.putString("Action", "Delete");
                event.putString("source", source);
                logEvent("Edit Biller", event);
                sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
                setResult(EditAccountActivity.RESULT_CODE_ACCOUNT_DELETED);
                finish();
            }
        }.execute();
    }

    /** Picks the biller's next due date. */
    public static class DueDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            EditUserBillerActivity activity = (EditUserBillerActivity) getActivity();
            if (activity.dueDate != null) {
                c.setTime(activity.dueDate);
            }
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            ((EditUserBillerActivity) getActivity()).setDueDate(c.getTime());
        }
    }
}
