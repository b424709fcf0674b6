/*
 * Collects the details of a new user biller from a form, checks them, and hands a filled
 * UserBiller to SaveUserBillerTask. onCreate reads the intent extras (source, biller_type_id,
 * biller_id, txnId), resolves billerType and any preselected biller from MasterDataCache, and
 * binds the views. initializeData loads the sorted credit card accounts, the account ids of
 * existing billers and the optional transaction. initializeView reads ccAccountList and
 * transaction to fill the spinners, hints and prefilled values. The save menu runs
 * createUserBiller, and back press goes through hasUnSavedChanges. The two date picker fragments
 * write dueDate, billStartDate, billEndDate and the date labels straight into the activity's
 * fields.
 */
package com.branevex.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.AccountSpinnerAdapter;
import com.branevex.BillerSpinnerAdapter;
import com.branevex.NothingSelectedSpinnerAdapter;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.config.AppConfig;
import com.branevex.split.SaveUserBillerTask;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddUserBillerActivity extends BaseActivity {

    /**
     * Shared static formatters that split a date into the day, year and month labels. They are
     * used by initializeView and by both picker fragments. "dd" gives a two-digit day and "MMM" a
     * short month name in the default locale.
     */
    static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
    static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
    static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
    /**
     * Placeholder text for the biller spinner's empty row and its prompt. The credit card spinner
     * uses the constant below in the same way.
     */
    public final static String SELECT_BILLER = "Select a Biller";
    public final static String SELECT_CC_ACCOUNT = "Select Credit Card Account";

    /**
     * Holds the stored billerAccountId and billerAltAccountId values of every existing user
     * biller. initializeData fills it and createUserBiller checks it to reject duplicates.
     * clearCache empties it rather than nulling it, because createUserBiller calls contains on it
     * without a null check.
     */
    private Set<String> userBillerAccountSet = new HashSet<String>();

    /**
     * Set in onCreate from the biller_id extra or by the biller spinner. createUserBiller refuses
     * to save while it is null.
     */
    Biller selectedBiller;
    EditText billerNameET;
    private Spinner spinnerBiller;

    /**
     * Set only by the credit card spinner. When present, its id becomes the biller's account id
     * and its user-created flag is copied onto the new biller.
     */
    UserAccount selectedCreditCard;
    /**
     * True only when the biller type id is 1. It picks the 4-digit rule instead of the 6-digit
     * rule, and it decides whether the card spinner and the start date row are shown.
     */
    boolean isCreditCardBillerType = false;
    private List<UserAccount> ccAccountList;

    private ImageView billerTypeIV;
    private TextView billerTypeTV;
    BillerType billerType;

    EditText accountIdET;
    LinearLayout billerNameLayout;
    Spinner spinnerCCAccount;
    /**
     * The picker fragments and the transaction prefill write these dates. They stay null until a
     * date is chosen. Only dueDate is required to save.
     */
    Date dueDate, billStartDate,  billEndDate;
    View billerNameSeparator;
    private EditText billerNickNameET;
    TextView startDateDayText, startDateYearText, startDateMonthText, dueDateDayText, dueDateYearText, dueDateMonthText;
    private EditText billAmountET;
    RadioGroup billerLabelRG;
    private CheckBox autoPaidCheckbox;
    private CheckBox autoGenBillCheckbox;
    private LinearLayout ccAccountLayout, billerLayout;
    /**
     * Display name of the chosen BILLER_CYCLE. It defaults to monthly, the cycle spinner updates
     * it, and the pickers and createUserBiller compare against it.
     */
    String selectedCycle = UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName();

    private String billerId;
    /**
     * Stays 0 when the txnId extra is absent. Only a positive value makes initializeData load a
     * transaction.
     */
    private int txnId;
    private UserTransaction transaction;
    private LinearLayout startDateContainer;
    private EditText altAccountIdET;
    private LinearLayout altAccountIDLayout;
    private View altAccountIdSeparator;
    private TextInputLayout altAccountIdTV;
    private TextInputLayout accountIdTV;

    String source;
    private Spinner spinnerCycle;

    private LinearLayout mainContainer;
    private ProgressBar progressBar;
    /**
     * Starts false, so the first initializeView builds the form. onRestart sets it to true, so
     * returning to the screen does not rebuild the adapters and listeners over what the user
     * entered.
     */
    private boolean dataInitialized = false;


    @Override
    protected void clearCache() {
        super.clearCache();
        transaction = null;
        ccAccountList = null;
        if(userBillerAccountSet!= null) {
            userBillerAccountSet.clear();
        }
    }

    /**
     * Runs the validation chain first and shows one error if any rule fails. Otherwise it trims
     * the account ids, rejects ids that are already stored, builds the UserBiller, shows the
     * progress message, starts SaveUserBillerTask and logs an analytics event. Each failure path
     * returns without saving.
     */
    private void createUserBiller() {
        Log.w("WhizLib", "Add Biller confirm clicked");

        String billerName = billerNameET.getText().toString();
        String accountId = accountIdET.getText().toString();
        String altAccountId = altAccountIdET.getText().toString();

        // The minimum account id length, which is also the number of trailing characters kept: 4
        // for credit cards and 6 for other types.
        int digitLength = 6;
        if(isCreditCardBillerType == true)
        {
            digitLength = 4;
        }

        // Validate the input before creating the biller
        if(selectedBiller== null ||  StringUtils.isEmpty(billerName) || dueDate == null ||
                StringUtils.isEmpty(accountId) || accountId.length() < digitLength || (!isCreditCardBillerType && StringUtils.isNotEmpty(altAccountId) && altAccountId.length() < digitLength))
        {
            // The messages are checked in a fixed order (biller, name, account id, due date,
            // alternate id). Only the first failing rule is shown, even when several fail.
            if(selectedBiller== null) {
                displayErrorMessage("Please select a biller");
            }
            else if(StringUtils.isEmpty(billerName)) {
                displayErrorMessage("Please select/enter biller name");
            }
            else if(StringUtils.isEmpty(accountId) || accountId.length() < digitLength)
            {
                StringBuilder sb = new StringBuilder().append("Please enter last ")
                        .append(digitLength).append(" digits of ");
                // Type ids 2 and 4 use the mobile wording and 3 and 5 the landline wording,
                // matching the hints that initializeView sets for those ids.
                if(billerType.getId() == 4 || billerType.getId() == 2) {
                    sb.append("Mobile Number");
                }
                else if(billerType.getId() == 5 || billerType.getId() == 3) {
                    sb.append("Landline Number");
                }
                else {
                    if(isCreditCardBillerType == true)
                    {
                        sb.append("Credit Card");
                    }
                    else
                    {
                        sb.append("Account Id");
                    }
                }
                displayErrorMessage(sb.toString());

            }
            else if(dueDate== null)
            {
                displayErrorMessage("Please select bill due date");
            }
            else if(!isCreditCardBillerType && StringUtils.isNotEmpty(altAccountId) && altAccountId.length() < digitLength)
            {
                StringBuilder sb = new StringBuilder().append("Please enter last ")
                        .append(digitLength).append(" digits of ");
                // For the mobile and landline type ids, initializeView labels the alternate field
                // "Account Id", so the message uses that wording.
                if(billerType.getId() == 4 || billerType.getId() == 2 || billerType.getId() == 5 || billerType.getId() == 3) {
                    sb.append("Account Id");
                }
                else {
                    sb.append("alternate Account Id");
                }
                displayErrorMessage(sb.toString());
            }
        }
        else
        {
            // Keeps the last digitLength characters. For example, "1234567890" becomes "567890"
            // for a non-card type and "7890" for a card. Validation already requires at least
            // digitLength characters, so the else branches only apply when the length is exactly
            // digitLength.
            String lastDigitAccountId = null;
            if(isCreditCardBillerType == true)  {
                if(accountId.length() > 4) {
                    lastDigitAccountId = accountId.substring(accountId.length() - 4);
                }
                else {
                    lastDigitAccountId = accountId;
                }
            }
            else  {
                if (accountId.length() > 6) {
                    lastDigitAccountId = accountId.substring(accountId.length() - 6);
                }
                else {
                    lastDigitAccountId = accountId;
                }
            }

            // Both the trimmed and the full form are looked up, because the set holds trimmed
            // primary ids.
            if(userBillerAccountSet.contains(lastDigitAccountId) || userBillerAccountSet.contains(accountId)) {
                displayErrorMessage("Biller ["+lastDigitAccountId+ "] already exists");
                return;
            }

            if(StringUtils.isNotEmpty(altAccountId))  {
                String lastDigitAltAccountId = null;
                if(isCreditCardBillerType == true)
                {
                    if(altAccountId.length() > 4) {
                        lastDigitAltAccountId = altAccountId.substring(altAccountId.length() - 4);
                    }
                    else {
                        lastDigitAltAccountId = altAccountId;
                    }
                }
                else
                {
                    if (altAccountId.length() > 6) {
                        lastDigitAltAccountId = altAccountId.substring(altAccountId.length() - 6);
                    }
                    else {
                        lastDigitAltAccountId = altAccountId;
                    }
                }

                // stored alternate ids are kept whole, so the whole id is looked up as well
                if(userBillerAccountSet.contains(lastDigitAltAccountId) || userBillerAccountSet.contains(altAccountId))
                {
                    displayErrorMessage("Biller ["+lastDigitAltAccountId+ "] already exists");
                    return;
                }

            }

            UserBiller newUserBiller = new UserBiller();
            if(selectedBiller!= null)
            {
                newUserBiller.setBillerId(selectedBiller.getId());
            }
            //If CC Account selected
            if(selectedCreditCard!= null) {
                // Links the new biller to the chosen credit card account. Without a card
                // selection, no account id is set.
                newUserBiller.setAccountId(selectedCreditCard.getId());
            }
            newUserBiller.setBillerName(billerName);
            newUserBiller.setBillerTypeId(billerType.getId());
            // The trimmed id is the value initializeData later collects for duplicate checks. The
            // full typed id goes into the second field, and the alternate id is written to two
            // fields.
            newUserBiller.setBillerAccountId(lastDigitAccountId);
            newUserBiller.setBillerAccountId1(accountId);
            newUserBiller.setBillerAccountId2(altAccountId);
            newUserBiller.setBillerAltAccountId(altAccountId);
            newUserBiller.setNickname(billerNickNameET.getText().toString());

            newUserBiller.setBillCycle(selectedCycle);
            // For 2-, 3- and 6-month cycles, months are stored modulo the interval, which gives
            // the month's position within the cycle. For example, a quarterly due date in August
            // (Calendar.MONTH 7) stores 7 % 3 = 1, the same as November (10).
            if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName()) || selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName()) || selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()))
            {
                // 3 covers quarterly. The branches below switch it to 2 for bi-monthly and 6 for
                // half-yearly.
                int interval = 3;
                if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName()))
                {
                    interval = 2;
                }
                else if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()))
                {
                    interval = 6;
                }

                // These locals only receive values when the matching date is set. For a null date
                // the setters are skipped, so that part of the cycle is left as the new UserBiller
                // has it.
                int dueMonth = 0;
                int dueDayOfMonth = 0;
                int startMonth = 0;
                int startDayOfMonth = 0;
                int billPeriodEndMonth = 0;
                int billPeriodEndDayOfMonth = 0;
                Calendar calendar = Calendar.getInstance();
                if(dueDate != null) {
                    calendar.setTime(dueDate);
                    dueMonth = calendar.get(Calendar.MONTH);
                    dueDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    newUserBiller.setDueMonth(dueMonth % interval);
                    newUserBiller.setDueDay(dueDayOfMonth);
                }

                if(billStartDate != null) {
                    calendar.setTime(billStartDate);
                    startMonth = calendar.get(Calendar.MONTH);
                    startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    newUserBiller.setCycleStartMonth(startMonth % interval);
                    newUserBiller.setCycleStartDay(startDayOfMonth);
                }

                if(billEndDate != null) {
                    calendar.setTime(billEndDate);
                    billPeriodEndMonth = calendar.get(Calendar.MONTH);
                    billPeriodEndDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    newUserBiller.setCycleEndMonth(billPeriodEndMonth % interval);
                    newUserBiller.setCycleEndDay(billPeriodEndDayOfMonth);
                }
            }
            else
            {
                // Monthly and annual cycles keep the full 0-based Calendar month, so January is
                // stored as 0.
                int dueMonth = 0;
                int dueDayOfMonth = 0;
                int startMonth = 0;
                int startDayOfMonth = 0;
                int billPeriodEndMonth = 0;
                int billPeriodEndDayOfMonth = 0;
                Calendar calendar = Calendar.getInstance();
                if(dueDate != null) {
                    calendar.setTime(dueDate);
                    dueMonth = calendar.get(Calendar.MONTH);
                    dueDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    newUserBiller.setDueMonth(dueMonth);
                    newUserBiller.setDueDay(dueDayOfMonth);
                }

                if(billStartDate != null) {
                    calendar.setTime(billStartDate);
                    startMonth = calendar.get(Calendar.MONTH);
                    startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    newUserBiller.setCycleStartMonth(startMonth);
                    newUserBiller.setCycleStartDay(startDayOfMonth);
                }

                if(billEndDate != null) {
                    calendar.setTime(billEndDate);
                    billPeriodEndMonth = calendar.get(Calendar.MONTH);
                    billPeriodEndDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    newUserBiller.setCycleEndMonth(billPeriodEndMonth);
                    newUserBiller.setCycleEndDay(billPeriodEndDayOfMonth);
                }
            }

            // The amount is optional. Empty or non-numeric text throws and is only logged, and
            // zero or negative values are not stored.
            try {
                double amount = Double.parseDouble(billAmountET.getText().toString());
                if(amount > 0) {
                    newUserBiller.setAmountDue(amount);
                }
            } catch (Exception ef) {
                Log.w("WhizLib", "invalid value for biller due amount");
            }

            // Any checked id other than the business button, including no selection (-1), is saved
            // as personal.
            int systemLabel = billerLabelRG.getCheckedRadioButtonId();
            if (systemLabel == R.id.biller_label_business) {
                newUserBiller.setSystemLabel("business");
            }
            else {
                newUserBiller.setSystemLabel("personal");
            }

            boolean autoPaid = false;
            if(autoPaidCheckbox.isChecked()) {
                autoPaid = true;
            }
            newUserBiller.setAutoPaid(autoPaid);
            boolean autoGenBill = false;
            if(autoGenBillCheckbox.isChecked()) {
                autoGenBill = true;
            }
            newUserBiller.setAutoGenerateBill(autoGenBill);


            newUserBiller.setActive(true);
            if(selectedCreditCard!= null) {
                // A biller tied to a card account takes that account's user-created flag.
                // Otherwise the biller is marked as user-created.
                newUserBiller.setUserCreated(selectedCreditCard.isUserCreated());
            }
            else {
                newUserBiller.setUserCreated(true);
            }
            newUserBiller.setUserId(getCurrentUser().getId());

            // Shows the message area and hides any earlier validation error before saving starts.
            findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.error_msg_container).setVisibility(View.GONE);
            // This local is the message area's own progress bar, separate from the activity's
            // progressBar field used for the initial load.
            View progressBar = findViewById(R.id.msgProgressBar);
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            TextView msgText = (TextView)findViewById(R.id.msgText);
            msgText.setText("Creating a new biller...");
            // The task receives the due date, the progress bar and the message text view along
            // with the biller. The analytics event below is logged right after the task is
            // started.
            SaveUserBillerTask task = new SaveUserBillerTask(this, newUserBiller, dueDate, progressBar, msgText);
            task.execute();

            // Add analytics events
            Bundle eventBundle = new Bundle();
            eventBundle.putString("Action", "Save");
            eventBundle.putString("source", source);
            eventBundle.putString("Biller Type", billerType.getName().toUpperCase());
            logEvent("Add Biller", eventBundle);
        }
    }

    /**
     * Empty messages are ignored, which leaves the error container in whatever state it was
     * already in.
     */
    private void displayErrorMessage(String errorMsg)
    {
        if(StringUtils.isNotEmpty(errorMsg))
        {
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.error_msg_text)).setText(errorMsg);
        }
    }

    @Override
    public String getScreenName() {
        return "Add Biller";
    }

    /**
     * Only the biller, the due date and the account id count as changes. For example, a user who
     * typed only an amount or a nickname leaves with no prompt.
     */
    private boolean hasUnSavedChanges() {
        String accountId = accountIdET.getText().toString();

        if (selectedBiller == null && dueDate == null && !StringUtils.isNotEmpty(accountId)) {
            return false;
        }

        return true;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_user_biller);
    }


    @Override
    protected void initializeData() {

        isCreditCardBillerType = (billerType.getId() == 1);

        // Fetch CC Accounts
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                if (isCreditCardBillerType) {
                    // The credit card accounts are sorted by bank name ascending, then by account
                    // name descending. A missing name sorts as empty.
                    ccAccountList = DaoFactory.getUserAccountDao(connectionSource, true).queryForEq("type", "credit-card");
                    Collections.sort(ccAccountList, new Comparator<UserAccount>() {
                        @Override
                        public int compare(UserAccount lhs, UserAccount rhs) {
                            int ret = (lhs.getBankName() == null ? "" : lhs.getBankName()).compareTo(rhs.getBankName() == null ? "" : rhs.getBankName());
                            if (ret == 0) {
                                ret = (rhs.getName() == null ? "" : rhs.getName()).compareTo(lhs.getName() == null ? "" : lhs.getName());
                            }
                            return ret;
                        }
                    });
                }

                // Only non-empty primary and alternate ids are collected. Primary ids are stored
                // trimmed by createUserBiller, while alternate ids are stored whole.
                List<UserBiller> userBillers = DaoFactory.getUserBillerDao(connectionSource).queryForAll();
                for (UserBiller userBiller : userBillers)   {
                    if(StringUtils.isNotEmpty(userBiller.getBillerAccountId())) {
                        userBillerAccountSet.add(userBiller.getBillerAccountId());
                    }
                    if(StringUtils.isNotEmpty(userBiller.getBillerAltAccountId())) {
                        userBillerAccountSet.add(userBiller.getBillerAltAccountId());
                    }
                }

                if(txnId > 0)
                {
                    transaction = DaoFactory.getUserTransactionDao(connectionSource).queryForId(txnId);
                }
            } catch (Exception e) {
                Log.e("WhizLib", "error fetching the credit card accounts", e);
            }
        }

    }

    /**
     * Populates the biller, credit card account and bill cycle selections of the form
     */
    @Override
    public void initializeView() {
        // Skipped once onRestart has set dataInitialized, so the adapters, listeners and prefilled
        // values are built only on the first pass.
        if(!dataInitialized) {
            // Show UI
            progressBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            // Lists the billers for the current type from the master data cache. When the list is
            // null or empty, the biller row is hidden.
            List<Biller> billers = MasterDataCache.getInstance(context).getBillersByType(billerType.getId());
            // A copy of the card list, used by the spinner adapter and both listeners. A null list
            // becomes an empty one.
            final List<UserAccount> ccAccounts = new ArrayList<>();
            if(ccAccountList != null) {
                ccAccounts.addAll(ccAccountList);
            }
            if (billers != null  && billers.size() > 0) {
                billerLayout.setVisibility(View.VISIBLE);
                BillerSpinnerAdapter billerSpinnerAdapter = new BillerSpinnerAdapter(this, R.layout.add_bank_item, billers);

                // The code treats adapter position 0 as the placeholder row, so each biller sits
                // at its list index plus one.
                spinnerBiller.setAdapter(new NothingSelectedSpinnerAdapter(billerSpinnerAdapter, R.layout.spinner_nothing_selected, SELECT_BILLER, this));
                spinnerBiller.setPrompt(SELECT_BILLER);

                if(selectedBiller!= null)
                {
                    // The loop ends with position set to the matching biller's index plus one.
                    // With no match it ends at size plus one. For example, with 3 billers and the
                    // second preselected, position is 2; an unknown biller gives 4, so the spinner
                    // is opened instead.
                    int position = 1;
                    for (Biller biller : billers)  {
                        if(biller.getId().equalsIgnoreCase(selectedBiller.getId()))  {
                            break;
                        }
                        position = position + 1;
                    }
                    if (position <= billers.size()) {
                        spinnerBiller.setSelection(position);
                    }
                    else {
                        // Opening the dropdown makes the user pick a biller straight away when no
                        // preselection could be placed.
                        spinnerBiller.performClick();
                    }
                }
                else
                {
                    spinnerBiller.performClick();
                }

                //Biller Account Selection Listener
                spinnerBiller.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder and leaves selectedBiller unchanged.
                        if ((position-1) >= 0 ) {
                            Log.i("WhizLib", "Setting item selected at: " + (position-1));
                            selectedBiller = billers.get(position-1);
                            // The name field is filled from the chosen biller. It is only shown
                            // for the "Others" entry, where the user can edit it.
                            billerNameET.setText(selectedBiller.getName());
                            if (selectedBiller.getName().equalsIgnoreCase("Others"))  {
                                // Show the BillerName EditText
                                billerNameLayout.setVisibility(View.VISIBLE);
                                billerNameSeparator.setVisibility(View.VISIBLE);
                            }
                            else  {
                                // Hide the BillerName EditText
                                billerNameLayout.setVisibility(View.GONE);
                                billerNameSeparator.setVisibility(View.GONE);
                            }

                            // Auto select account for Credit Card biller
                            if(isCreditCardBillerType == true)  {
                               if(ccAccounts.size() > 0) {
                                    // Removes a trailing "credit card", "bank" or "card" so that
                                    // card account names can be matched by prefix. For example,
                                    // "Metro Credit Card" becomes "metro". replace removes every
                                    // occurrence, not only the suffix. An empty result matches
                                    // every account, which selects the first one.
                                    String billerName = selectedBiller.getName().toLowerCase();
                                    if(billerName.endsWith("credit card")) {
                                        billerName = billerName.replace("credit card", "").trim();
                                    }
                                    else if(billerName.endsWith("bank")) {
                                        billerName = billerName.replace("bank", "").trim();
                                    }
                                    else if(billerName.endsWith("card")) {
                                        billerName = billerName.replace("card", "").trim();
                                    }

                                    boolean selectionfound = false;
                                    int selectionPosition = 0;
                                    // The first account in sorted order whose lowercased name
                                    // starts with the stripped biller name wins.
                                    for (UserAccount ccAccount : ccAccounts) {
                                        if(ccAccount.getName().toLowerCase().startsWith(billerName)) {
                                            selectionfound = true;
                                            break;
                                        }
                                        selectionPosition = selectionPosition + 1;
                                    }

                                    if(selectionfound) {
                                        // Adds one for the placeholder row. When the selection
                                        // changes, the card listener below then runs and
                                        // overwrites the biller name and account id fields.
                                        spinnerCCAccount.setSelection(selectionPosition + 1);
                                    }
                                    else {
                                        spinnerCCAccount.setSelection(0);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
            else  {
                billerLayout.setVisibility(View.GONE);
            }

            // The card spinner is shown only when there is at least one card account. Otherwise a
            // card biller falls back to typing the number into the account field.
            if(isCreditCardBillerType == true && ccAccounts.size() > 0)  {
                ccAccountLayout.setVisibility(View.VISIBLE);
                altAccountIDLayout.setVisibility(View.GONE);
                altAccountIdSeparator.setVisibility(View.GONE);
                accountIdTV.setHint("Credit Card Number");
                // The one-element filter array replaces any filters already on the field and caps
                // it at 16 characters.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(16);
                accountIdET.setFilters(FilterArray);

                AccountSpinnerAdapter ccAccountSpinnerAdapter = new AccountSpinnerAdapter(this, R.layout.add_txn_account_item, ccAccounts, true);
                spinnerCCAccount.setAdapter(new NothingSelectedSpinnerAdapter(ccAccountSpinnerAdapter, R.layout.spinner_nothing_selected, SELECT_CC_ACCOUNT, this));
                spinnerCCAccount.setPrompt(SELECT_CC_ACCOUNT);

                //Credit Card Account Selection Listener
                spinnerCCAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if ((position-1) >= 0 ) {
                            Log.i("WhizLib", "Setting item selected at: " + (position-1));
                            selectedCreditCard = ccAccounts.get(position-1);
                            // For example, bank name "Metro" with AppConfig.showBankSuffix on
                            // gives "Metro Bank Credit Card", and with it off gives "Metro Credit
                            // Card".
                            billerNameET.setText(selectedCreditCard.getBankName() + (AppConfig.showBankSuffix ? " Bank" : "") + " Credit Card");
                            // Only the last 4 characters of the account's id are placed in the
                            // field, which matches the 4-digit rule for cards.
                            String creditCardId = selectedCreditCard.getId();
                            if(creditCardId.length() > 4) {
                                accountIdET.setText(creditCardId.substring(creditCardId.length()-4));
                            }
                            else {
                                accountIdET.setText(creditCardId);
                            }
                            // The label follows the selected credit card and cannot be changed
                            for(int i =0;i<billerLabelRG.getChildCount();i++)
                            {
                                billerLabelRG.getChildAt(i).setEnabled(false);
                            }
                            // Any label other than business, including a null label, selects
                            // personal.
                            if(!"business".equalsIgnoreCase(selectedCreditCard.getSystemLabel())) {
                                billerLabelRG.check(R.id.biller_label_personal);
                            } else  {
                                billerLabelRG.check(R.id.biller_label_business);
                            }

                        } else {
                            // Choosing the placeholder row makes the label buttons editable again.
                            for(int i =0;i<billerLabelRG.getChildCount();i++) {
                                billerLabelRG.getChildAt(i).setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
            else  {
                ccAccountLayout.setVisibility(View.GONE);
            }


            // The start date row is hidden for other types. The due date picker and the
            // transaction prefill still compute billStartDate for them, and createUserBiller
            // stores it.
            if(isCreditCardBillerType) {
                startDateContainer.setVisibility(View.VISIBLE);
            }
            else {
                startDateContainer.setVisibility(View.GONE);
            }

            // The same filter array is set on both fields. Mobile types allow up to 10 characters
            // and landline types up to 11. Other non-card types keep the layout's own limits.
            if(billerType.getId() == 4 || billerType.getId() == 2) {
                altAccountIdTV.setHint("Account Id");
                accountIdTV.setHint("Mobile Number");
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(10);
                accountIdET.setFilters(FilterArray);
                altAccountIdET.setFilters(FilterArray);
            }
            else if(billerType.getId() == 5 || billerType.getId() == 3) {
                altAccountIdTV.setHint("Account Id");
                accountIdTV.setHint("Landline Number");
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(11);
                accountIdET.setFilters(FilterArray);
                altAccountIdET.setFilters(FilterArray);
            }

            setBillerTypeLayout();
            List<String> payCycleList = new ArrayList<String>();

            // The misc counter skips the first BILLER_CYCLE constant. The listener maps positions
            // 0 to 4 by name to MONTHLY, BI_MONTHLY, QUARTERLY, HALF_YEARLY and ANNUALLY, so the
            // shown labels and the stored cycle only agree while those follow the skipped constant
            // in that order.
            UserBiller.BILLER_CYCLE[] billCycles = UserBiller.BILLER_CYCLE.values();
            int misc= 0;
            for(UserBiller.BILLER_CYCLE billCycle: billCycles) {
                if(misc > 0) {
                    payCycleList.add(billCycle.getDisplayName());
                }
                misc++;
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, payCycleList);
            spinnerCycle.setAdapter(dataAdapter);
            // Position 0 maps to MONTHLY, which agrees with the default value of selectedCycle.
            spinnerCycle.setSelection(0);

            //Pay Cycle Selection Listener
            spinnerCycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only selectedCycle changes here. Start and end dates already derived by a
                    // picker keep the cycle that was current when that date was set.
                    if(position == 0){
                        selectedCycle = UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName();
                    }
                    else if(position == 1){
                        selectedCycle = UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName();
                    }
                    else if(position == 2){
                        selectedCycle = UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName();
                    }
                    else if(position == 3){
                        selectedCycle = UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName();
                    }
                    else if(position == 4){
                        selectedCycle = UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {	}
            });

            // Prefills the form from the transaction loaded in initializeData. The account id is
            // copied as-is, with no trimming.
            if(transaction != null)
            {
                if(StringUtils.isNotEmpty(transaction.getMerchantAccountId()))  {
                    accountIdET.setText(transaction.getMerchantAccountId());
                }

                // Falls back to the transaction date when the transaction has no due date.
                Date aDueDate = null;
                if(transaction.getDueDate()!= null) {
                    aDueDate = transaction.getDueDate();
                }
                else {
                    aDueDate = transaction.getTxnDate();
                }

                if(aDueDate != null)  {
                    dueDate = aDueDate;
                    dueDateDayText.setText(DAY_FORMAT.format(dueDate));
                    dueDateYearText.setText(YEAR_FORMAT.format(dueDate));
                    dueDateMonthText.setText(MONTH_FORMAT.format(dueDate));

                    // The end date is 21 days before the due date, and the start date is the day
                    // after that, minus one cycle. For example, with a monthly cycle, a due date
                    // of 25 Mar gives an end date of 4 Mar and a start date of 5 Feb.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dueDate);
                    cal.add(Calendar.DAY_OF_YEAR, -21);
                    billEndDate = cal.getTime();
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName()))
                    {
                        cal.add(Calendar.MONTH, -1);
                    }
                    else if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName()))
                    {
                        cal.add(Calendar.MONTH, -2);
                    }
                    else if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName()))
                    {
                        cal.add(Calendar.MONTH, -3);
                    }
                    else if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()))
                    {
                        cal.add(Calendar.MONTH, -6);
                    }
                    else if(selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName()))
                    {
                        cal.add(Calendar.YEAR, -1);
                    }
                    billStartDate = cal.getTime();

                    startDateDayText.setText(DAY_FORMAT.format(billStartDate));
                    startDateYearText.setText(YEAR_FORMAT.format(billStartDate));
                    startDateMonthText.setText(MONTH_FORMAT.format(billStartDate));
                }

                // Uses the transaction's total amount due when it is positive, otherwise the
                // amount from Utils.getAmount. Only a positive result fills the field.
                double amountDue = 0.0;
                if(transaction.getTotAmountDue() > 0) {
                    amountDue = transaction.getTotAmountDue();
                }
                else {
                    amountDue = Utils.getAmount(this, transaction);
                }

                if(amountDue > 0) {
                    billAmountET.setText(String.valueOf(amountDue));
                }
            }
        }
    }


    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // With changes pending, the dialog decides whether to leave. Otherwise the screen closes
        // with RESULT_CANCELED and logs a cancel event first.
        if(hasUnSavedChanges())  {
            showSaveChangesDialog();
        } else  {
            setResult(RESULT_CANCELED);

            // Add analytics events
            Bundle eventBundle = new Bundle();
            eventBundle.putString("Action", "Cancelled");
            eventBundle.putString("source", source);
            eventBundle.putString("Biller Type", billerType.getName().toUpperCase());
            logEvent("Add Biller", eventBundle);

            //Default Back press
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add Biller");

        Bundle extras = getIntent().getExtras();
        // A missing or non-positive biller_type_id leaves the id at 0.
        int billerTypeId = 0;
        if (extras != null) {
            source = extras.getString("source");
            if (extras.containsKey("biller_type_id")) {
                int aBillerTypeId = extras.getInt("biller_type_id");
                if(aBillerTypeId  > 0) {
                    billerTypeId  = extras.getInt("biller_type_id");
                }
            }

            if(extras.containsKey("biller_id")) {
                billerId = extras.getString("biller_id");
            }

            if(extras.containsKey("txnId")){
                txnId = extras.getInt("txnId");
            }

        }

        // Every later step reads billerType: initializeData, the hints, the header, the error
        // messages and the analytics events.
        billerType = MasterDataCache.getInstance(context).getBillerType(String.valueOf(billerTypeId));

        if(StringUtils.isNotEmpty(billerId)) {
            // A biller picked before entry. initializeView places the biller spinner on it.
            selectedBiller = MasterDataCache.getInstance(context).getBillers().get(billerId);
        }

        //Setup the view components
        setupViewComponents();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks the form as already built, so initializeView keeps the user's entries after the
        // activity restarts.
        dataInitialized = true;
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        // Returns true whether or not validation let the save go ahead.
        createUserBiller();
        return true;
    }

    /**
     * Opens the due date picker. The tag names the fragment in the support fragment manager.
     */
    public void showDueDatePickerDialog(View v) {
        DialogFragment newFragment = new DueDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "dueDatePicker");
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    /**
     * Discarding closes the activity with RESULT_CANCELED and logs a cancel event. Staying only
     * dismisses the dialog and leaves the form as it was.
     */
    protected void showSaveChangesDialog() {
        SaveChangesDialogFragment changesDialog = new SaveChangesDialogFragment();
        changesDialog.setOnDiscardListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog!= null) {
                    dialog.dismiss();
                }
                // Add analytics events
                setResult(RESULT_CANCELED);
                Bundle eventBundle = new Bundle();
                eventBundle.putString("Action", "Cancelled");
                eventBundle.putString("source", source);
                eventBundle.putString("Biller Type", billerType.getName().toUpperCase());
                logEvent("Add Biller", eventBundle);

                AddUserBillerActivity.this.finish();
            }
        });

        changesDialog.setOnStayListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialog!= null) {
                    dialog.dismiss();
                }
            }
        });
        changesDialog.show(getSupportFragmentManager(), "save-changes-dialog");
    }

    public void showStartDatePickerDialog(View v) {
        DialogFragment newFragment = new StartDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "startDatePicker");
    }

    private void setBillerTypeLayout()  {
        String icon = billerType.getDrawable();
        // Looks up the icon drawable by the name stored on the biller type. getIdentifier returns
        // 0 when no drawable has that name.
        int imageId = getResources().getIdentifier(icon, "drawable", getPackageName());
        billerTypeIV.setImageResource(imageId);
        billerTypeTV.setText(billerType.getName().toUpperCase());

        // Dynamic button color
        LayerDrawable billerTypeLD = (LayerDrawable) billerTypeIV.getBackground();
        Utils.prepareIconBackground(billerTypeLD, R.drawable.circle_dynamic_color, billerType.getColorCode());
    }

    private void setupViewComponents() {
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mainContainer = (LinearLayout)findViewById(R.id.main_container);
        // The form stays hidden until initializeView shows it and hides progressBar.
        mainContainer.setVisibility(View.GONE);

        billerTypeTV = (TextView)findViewById(R.id.typeName);
        billerTypeIV = (ImageView)findViewById(R.id.typeIcon);
        billerNameET = (EditText)findViewById(R.id.billerNameET);
        spinnerBiller = (Spinner)findViewById(R.id.spinner_biller);
        billerLayout = (LinearLayout)findViewById(R.id.billerLayout);
        spinnerCCAccount = (Spinner)findViewById(R.id.spinner_account);
        ccAccountLayout = (LinearLayout)findViewById(R.id.ccAccountLayout);

        billerNameSeparator =  (View)findViewById(R.id.biller_name_separator);
        billerNickNameET = (EditText)findViewById(R.id.billerNickNameET);
        billerNameLayout = (LinearLayout)findViewById(R.id.billerNameLayout);

        accountIdTV = (TextInputLayout)findViewById(R.id.accountIdTV);
        accountIdET = (EditText)findViewById(R.id.accountIdET);

        altAccountIdSeparator = (View)findViewById(R.id.alt_account_id_separator);
        altAccountIdTV = (TextInputLayout)findViewById(R.id.altAccountIdTV);
        altAccountIdET = (EditText)findViewById(R.id.altAccountIdET);
        altAccountIDLayout = (LinearLayout)findViewById(R.id.alt_account_id_layout);

        spinnerCycle = (Spinner)findViewById(R.id.spinner_cycle);

        startDateDayText = (TextView)findViewById(R.id.startDateValueDay);
        startDateYearText = (TextView)findViewById(R.id.startDateValueYear);
        startDateMonthText= (TextView)findViewById(R.id.startDateValueMonth);
        startDateContainer = (LinearLayout)findViewById(R.id.startDateContainer);

        dueDateDayText = (TextView)findViewById(R.id.dueDateValueDay);
        dueDateYearText = (TextView)findViewById(R.id.dueDateValueYear);
        dueDateMonthText = (TextView)findViewById(R.id.dueDateValueMonth);
        // The month labels show "?" until a date is picked or prefilled.
        dueDateMonthText.setText("?");
        startDateMonthText.setText("?");

        billAmountET = (EditText)findViewById(R.id.billAmountET);

        billerLabelRG = (RadioGroup)findViewById(R.id.biller_label_rg);
        autoPaidCheckbox = (CheckBox)findViewById(R.id.auto_paid_checkbox);
        autoGenBillCheckbox = (CheckBox)findViewById(R.id.auto_gen_bill_checkbox);
    }

    /**
     * Reaches the activity through getActivity and writes the due date, the derived start and end
     * dates, and their labels straight into its fields.
     */
    public static class DueDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the due date, or else the current date, as the default date in the picker
            final Calendar c = Calendar.getInstance();
            AddUserBillerActivity parentActivity = (AddUserBillerActivity)getActivity();
            if(parentActivity.dueDate!= null)
            {
                c.setTime(parentActivity.dueDate);
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            final Calendar c = Calendar.getInstance();
            // The calendar starts from the current moment, so the picked date keeps the time of
            // day at which it was picked.
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.DAY_OF_MONTH, day);


            AddUserBillerActivity parentActivity = (AddUserBillerActivity)getActivity();
            parentActivity.dueDate = c.getTime();
            parentActivity.dueDateDayText.setText(DAY_FORMAT.format(parentActivity.dueDate));
            parentActivity.dueDateYearText.setText(YEAR_FORMAT.format(parentActivity.dueDate));
            parentActivity.dueDateMonthText.setText(MONTH_FORMAT.format(parentActivity.dueDate));

            // Applies the same 21-day rule as the transaction prefill, using the cycle selected at
            // the time of picking. For example, a quarterly cycle with a due date of 15 Jun gives
            // an end date of 25 May and a start date of 26 Feb.
            c.add(Calendar.DAY_OF_YEAR, -21);
            parentActivity.billEndDate = c.getTime();
            c.add(Calendar.DAY_OF_YEAR, 1);
            if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, -1);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, -2);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, -3);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, -6);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName()))
            {
                c.add(Calendar.YEAR, -1);
            }
            parentActivity.billStartDate = c.getTime();

            parentActivity.startDateDayText.setText(DAY_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateYearText.setText(YEAR_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateMonthText.setText(MONTH_FORMAT.format(parentActivity.billStartDate));
        }
    }

    /**
     * Lets the user set the start date directly. It then derives the end date from the start date
     * and leaves dueDate unchanged.
     */
    public static class StartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the bill start date, or else the current date, as the default date in the picker
            final Calendar c = Calendar.getInstance();
            AddUserBillerActivity parentActivity = (AddUserBillerActivity)getActivity();
            if(parentActivity.billStartDate!= null)
            {
                c.setTime(parentActivity.billStartDate);
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            final Calendar c = Calendar.getInstance();
            // As in the due date picker, only the date fields change and the current time of day
            // is kept.
            c.set(Calendar.MONTH, month);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.DAY_OF_MONTH, day);



            // Set the bill start date
            AddUserBillerActivity parentActivity = (AddUserBillerActivity)getActivity();
            parentActivity.billStartDate = c.getTime();
            parentActivity.startDateDayText.setText(DAY_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateYearText.setText(YEAR_FORMAT.format(parentActivity.billStartDate));
            parentActivity.startDateMonthText.setText(MONTH_FORMAT.format(parentActivity.billStartDate));

            // The bill end date is one day before the start of the next cycle

            c.add(Calendar.DAY_OF_YEAR, -1);
            if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, 1);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, 2);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, 3);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()))
            {
                c.add(Calendar.MONTH, 6);
            }
            else if(parentActivity.selectedCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName()))
            {
                c.add(Calendar.YEAR, 1);
            }
            parentActivity.billEndDate = c.getTime();
        }
    }
}
