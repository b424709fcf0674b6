/*
 * Lets the user add a bank account or credit card by hand and store it as a UserAccount. onCreate
 * reads the "type" extra, sets up the views and adjusts field hints for that type. initializeData
 * loads the bank list from the database, either the single configured bank or all banks, sorted by
 * name. initializeView then fills the spinner from that list. Picking a bank in the spinner sets
 * the shared bank field. createAccount checks that field and the typed values, saves the account,
 * clears the cache and closes after a short delay, and can open EditAccountActivity to add a debit
 * card.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.BankAdapter;
import com.branevex.NothingSelectedSpinnerAdapter;
import com.branevex.Utils;
import com.branevex.cache.CacheHelper;
import com.branevex.config.AppConfig;
import com.branevex.db.BankDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lets the user add a bank account or a credit card manually.
 */
public class AddAccountActivity extends BaseActivity {
    /**
     * Used twice: as the spinner's dialog prompt and as the placeholder row that
     * NothingSelectedSpinnerAdapter puts at position 0.
     */
    public static final String SELECT_A_BANK = "Select a Bank";

    private ProgressBar progressBar;
    private LinearLayout mainContainer;

    private TextView accountTypeTV;
    private EditText accountIdET;
    private EditText accountNicknameET;
    private EditText accountBalanceET;
    private EditText creditLimitET;
    private LinearLayout creditLimitContainer;
    private CheckBox accountHide;
    private TextInputLayout tilAddAccountId;
    private TextInputLayout tilAddAccountBalance;
    private TextInputLayout tilAddCreditBalance;
    private RadioGroup  accountTypeRadio;

    /**
     * Stays null until initializeData assigns it, and clearCache sets it back to null.
     * setUpBankSpinner treats null as an empty list, so only the placeholder row shows.
     */
    private List<Bank> bankList = null;
    private Spinner spinnerBankNames;

    // Local Attributes
    String accountType;

    /**
     * Written only by the spinner listener, and null while the placeholder row is selected.
     * createAccount refuses to save without it, and hasUnSavedChanges counts a selection as an
     * edit.
     */
    Bank bank;

    @Override
    protected void initializeData() {
        // With no connection the list is left as it was, which is null on first load.
        ConnectionSource connectionSource = getConnection();

        if (connectionSource != null) {
            try {
                BankDao bankDao = DaoFactory.getBankDao(connectionSource);
                int appVersion = Utils.getAppVersion(context);
                // when configured for a single bank, offer only that bank
                if (AppConfig.singleBankMode && StringUtils.isNotEmpty(AppConfig.singleBankId)) {
                    bankList = new ArrayList<Bank>();
                    // If the configured id has no row, the list stays empty and the spinner shows
                    // only the placeholder, so no account can be saved.
                    Bank singleBank = bankDao.queryForId(AppConfig.singleBankId);
                    if (singleBank != null) {
                        bankList.add(singleBank);
                    }
                } else {
                    // The app version and the two type strings are passed straight through; which
                    // banks come back is decided by BankDao.
                    bankList = bankDao.getBanks(appVersion, "bank", "credit-cards");
                }

                // nothing to sort
                if(bankList.size() <= 1) {
                    return;
                }
                // sort banks by name
                Collections.sort(bankList, new Comparator<Bank>() {
                    @Override
                    public int compare(Bank lhs, Bank rhs) {
                        // String.compareTo orders by character code, so uppercase sorts before
                        // lowercase: "Zeta" comes before "alpha".
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
            } catch (Exception e) {
                // Any failure is only logged. bankList keeps whatever was assigned before the
                // exception, possibly unsorted, and the screen still opens.
                Log.e("WhizLib", "error initializing bank list.", e);
            }
        }
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        // After this the spinner would show only the placeholder until initializeData assigns the
        // list again.
        this.bankList = null;
    }

    @Override
    public void initializeView() {
        // hide progress bar
        progressBar.setVisibility(View.GONE);
        // display contents
        mainContainer.setVisibility(View.VISIBLE);
        // Built here, not in onCreate, because the adapter copies bankList, which initializeData
        // fills.
        setUpBankSpinner();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_account);
    }

    @Override
    public String getScreenName() {
        return "Add Account";
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add a new Account");

        Bundle bundle = getIntent().getExtras();
        // An absent or empty extra leaves accountType null, and the check below then rejects it.
        if (bundle != null && StringUtils.isNotEmpty(bundle.getString("type"))) {
            accountType = bundle.getString("type");
        }
        // Comparison ignores case, so "Bank" or "CREDIT-CARD" are accepted. finish() does not
        // return from onCreate, so setupViewComponents still runs for a rejected type.
        if (!("bank".equalsIgnoreCase(accountType) ||"credit-card".equalsIgnoreCase(accountType))) {
            finish();
        }
        setupViewComponents();
    }

    private void setupViewComponents() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        // Kept hidden behind the progress bar until initializeView swaps them.
        mainContainer.setVisibility(View.GONE);

        this.accountIdET = (EditText) findViewById(R.id.accountIdET);
        this.accountTypeTV = (TextView) findViewById(R.id.account_type_tv);
        this.tilAddAccountId = (TextInputLayout) findViewById(R.id.tilAddAccountId);
        this.tilAddAccountBalance = (TextInputLayout) findViewById(R.id.tilAddAccountBalance);
        this.tilAddCreditBalance = (TextInputLayout) findViewById(R.id.tilAddCreditBalance);
        this.accountBalanceET = (EditText) findViewById(R.id.accountBalanceET);
        this.creditLimitET = (EditText) findViewById(R.id.credit_limit_et);
        this.creditLimitContainer = (LinearLayout) findViewById(R.id.ll_credit_limit);

        // Only cards need a credit limit. For other types the container keeps the visibility set
        // in the layout.
        if ("credit-card".equalsIgnoreCase(accountType)) {
            this.creditLimitContainer.setVisibility(View.VISIBLE);
        }

        this.accountNicknameET = (EditText) findViewById(R.id.accountNicknameET);

        if ("bank".equalsIgnoreCase(accountType)) {
            // The same balance field means different things: the current balance for a bank
            // account and the amount outstanding for a card, which createAccount reads that way.
            tilAddCreditBalance.setHint("Bank Account");
            tilAddAccountId.setHint("Account number(last 4 digits)");
            tilAddAccountBalance.setHint("Account balance");
        } else if ("credit-card".equalsIgnoreCase(accountType)) {
            tilAddCreditBalance.setHint("Total Credit Limit");
            tilAddAccountId.setHint("Card number(last 4 digits)");
            tilAddAccountBalance.setHint("Amount outstanding");
        }
        this.accountTypeRadio = (RadioGroup) findViewById(R.id.account_label_rg);
        this.accountHide = (CheckBox) findViewById(R.id.accountHide);
        LinearLayout saveWithDcLayout = (LinearLayout) findViewById(R.id.save_with_debit_card_layout);
        // Only bank accounts get the second save button. It saves like the menu item but passes
        // true, so EditAccountActivity opens afterwards to add a debit card.
        if ("bank".equalsIgnoreCase(accountType)) {
            saveWithDcLayout.setVisibility(View.VISIBLE);
            Button confirmAcBtnWitDC = (Button) findViewById(R.id.confirmAddDCBtn);
            confirmAcBtnWitDC.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createAccount(true);
                }
            });
        } else {
            saveWithDcLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Validates in a fixed order: numbers first, then bank, then account digits. Only the first
     * failure is shown. If every check passes, it builds and stores the account.
     * shouldAddDebitCard only changes what happens after a successful save.
     */
    final void createAccount(final boolean shouldAddDebitCard) {
        Log.i("WhizLib", "create account confirm clicked");
        final String accountIdStr = accountIdET.getText().toString();
        final String creditLimitStr = creditLimitET.getText().toString();
        String accountBalanceStr = accountBalanceET.getText().toString();

        String accountNicknameStr = accountNicknameET.getText().toString();

        // Defaults of 0 mean an empty field saves as zero rather than being rejected.
        double accountBalance = 0;
        double creditLimit = 0;
        double outstanding = 0;
        if ("bank".equalsIgnoreCase(accountType)) {
            if (StringUtils.isNotEmpty(accountBalanceStr)) {
                try {
                    // An unparsable balance stops the save with an error message.
                    accountBalance = Double.parseDouble(accountBalanceStr);
                } catch (Exception e) {
                    Log.w("WhizLib", "invalid value for account balance", e);
                    displayErrorMessage("Please enter a valid account balance");
                    return;
                }
            }
        } else if ("credit-card".equalsIgnoreCase(accountType)) {
            // For cards the balance field is read as the outstanding amount, not as a balance.
            if (StringUtils.isNotEmpty(accountBalanceStr)) {
                try {
                    outstanding = Double.parseDouble(accountBalanceStr);
                } catch (Exception e) {
                    Log.w("WhizLib", "invalid value for outstanding", e);
                    displayErrorMessage("Please enter a valid outstanding amount");
                    return;
                }
            }
            if (StringUtils.isNotEmpty(creditLimitStr)) {
                try {
                    creditLimit = Double.parseDouble(creditLimitStr);
                } catch (Exception e) {
                    Log.w("WhizLib", "invalid value for creditLimit", e);
                    displayErrorMessage("Please enter a valid credit limit");
                    return;
                }
            }
            // Empty fields stay at 0 here. So an outstanding amount without a limit
            // is rejected, and a card with both fields empty passes with limit 0.
            if (creditLimit < outstanding){
                displayErrorMessage("Invalid Credit limit, less than outstanding");
                return;
            }
        }

        // At least 4 characters are required, but longer input is kept whole: "123456" passes and
        // the id ends in "-x123456". A missing bank is reported before short digits.
        if (bank == null || StringUtils.isEmpty(accountIdStr) || accountIdStr.length() < 4) {
            if (bank == null) {
                displayErrorMessage("Please select a bank");
            } else if (StringUtils.isEmpty(accountIdStr) || accountIdStr.length() < 4) {
                if ("credit-card".equalsIgnoreCase(accountType)) {
                    displayErrorMessage("Please enter last 4 digits of credit card");
                } else {
                    displayErrorMessage("Please enter last 4 digits of account number");
                }
            }
            return;
        }

        // Switches to the progress message area and hides any error left by an earlier failed
        // attempt.
        findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);
        final View msgProgressBar = findViewById(R.id.msgProgressBar);
        if (msgProgressBar != null) {
            msgProgressBar.setVisibility(View.VISIBLE);
        }

        final TextView msgText = (TextView) findViewById(R.id.msgText);
        msgText.setText("Creating a new account...");

        ConnectionSource connectionSource = getConnection();

        if (connectionSource != null) {
            try {
                final UserAccountDao accountDao = DaoFactory.getUserAccountDao(connectionSource);
                final UserAccount account = new UserAccount();
                // The id is built from the bank code, uppercased, then "-x" and the digits: code
                // "abc" with digits "1234" gives "ABC-x1234". If the bank has no code, its name is
                // used instead.
                if (StringUtils.isNotEmpty(bank.getBankCode())) {
                    account.setId(bank.getBankCode().toUpperCase() + "-x" + accountIdStr);
                } else {
                    account.setId(bank.getName().toUpperCase() + "-x" + accountIdStr);
                }
                account.setType(accountType);
                account.setUserCreated(true);
                account.setName(bank.getName());
                account.setBankId(bank.getId());
                account.setBankName(bank.getName());
                account.setNickname(accountNicknameStr);
                // Any checked id other than the personal button, including -1 when none is
                // checked, is saved as "business".
                int checkedRadioButtonId = accountTypeRadio.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.account_label_personal) {
                    account.setSystemLabel("personal");
                } else {
                    account.setSystemLabel("business");
                }
                // Copies the checkbox state either way, so the flag is always written explicitly.
                if (accountHide.isChecked()) {
                    account.setHideAccountTxns(true);
                } else {
                    account.setHideAccountTxns(false);
                }
                account.setDateCurrentUpdated(new Date());

                if ("bank".equalsIgnoreCase(accountType)) {
                    account.setCurrentBalance(accountBalance);
                } else if ("credit-card".equalsIgnoreCase(accountType)) {
                    // Cards store the balance as negative outstanding. With limit 5000 and
                    // outstanding 1200, the balance is -1200 and available is 3800.
                    account.setCurrentBalance(-1 * outstanding);
                    account.setCurrentOutstanding(outstanding);
                    account.setCurrentAvailable(creditLimit - outstanding);
                    account.setCurrentTotalLimit(creditLimit);
                }
                account.setUserId(getCurrentUser().getId());
                accountDao.create(account);
                //delete cache on addition of new accounts
                CacheHelper.clearCache(context);
                // Analytics event for a successful save. The back and discard paths log the same
                // event with Action "Cancelled".
                Bundle accParams = new Bundle();
                accParams.putString("Action", "Save");
                accParams.putString("Account Type", accountType);
                accParams.putString("source", "Account Settings");
                logEvent("Add Account", accParams);
                if (msgProgressBar != null) {
                    msgProgressBar.setVisibility(View.GONE);
                }
                msgText.setText("Account created successfully!");
                msgText.setTextColor(getResources().getColor(R.color.due_green));
                // wait 500 ms so the user can read the message before leaving
                msgText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Reads the final account captured above, so the new id reaches
                        // EditAccountActivity. This activity finishes either way.
                        if(shouldAddDebitCard) {
                            Intent intent = new Intent(AddAccountActivity.this, EditAccountActivity.class);
                            intent.putExtra("aId", account.getId());
                            intent.putExtra("add_debit_card", true);
                            startActivity(intent);
                        }
                        finish();
                    }
                }, 500);

            } catch (Exception e) {
                // Every exception lands here, and the message shown always blames a duplicate id
                // ending in the typed digits, whatever the real cause.
                Log.e("WhizLib", "error creating a new account.", e);
                if (msgProgressBar != null) {
                    msgProgressBar.setVisibility(View.GONE);
                }
                msgText.setText("Account creation failed: We found another account ending with " + accountIdStr);
                msgText.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * An empty message is ignored. A shown error stays visible until createAccount hides it after
     * validation passes.
     */
    private void displayErrorMessage(String errorMsg) {
        if(StringUtils.isNotEmpty(errorMsg)) {
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.error_msg_text)).setText(errorMsg);
        }
    }

    @Override
    public void onBackPressed() {
        // With edits the dialog decides whether to leave. Without edits a cancel event is logged
        // and normal back handling runs.
        if (hasUnSavedChanges()) {
            showSaveChangesDialog();
        } else {
            Bundle accParams = new Bundle();
            accParams.putString("Action", "Cancelled");
            accParams.putString("Account Type", accountType);
            accParams.putString("source", "Account Settings");
            logEvent("Add Account", accParams);

            super.onBackPressed();
        }
    }

    private boolean hasUnSavedChanges() {
        String accountIdStr = accountIdET.getText().toString();
        // Counts as unsaved when a bank is selected or the account id field has text. A nickname
        // or balance alone, with no bank and an empty id, leaves without a prompt.
        return !(this.bank == null && !StringUtils.isNotEmpty(accountIdStr));

    }

    /**
     * Discard logs a cancel and closes the screen. Stay only dismisses the dialog, so the user
     * keeps editing.
     */
    protected void showSaveChangesDialog() {
        SaveChangesDialogFragment saveChangesDialog = new SaveChangesDialogFragment();
        saveChangesDialog.setOnDiscardListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                Bundle accParams = new Bundle();
                accParams.putString("Action", "Cancelled");
                accParams.putString("Account Type", accountType);
                accParams.putString("source", "Account Settings");
                logEvent("Add Account", accParams);
                finish();
            }
        });

        saveChangesDialog.setOnStayListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
        saveChangesDialog.show(getSupportFragmentManager(), "save-changes-dialog");
    }

    private void setUpBankSpinner() {
        // A separate list the listener indexes into, so spinner positions map to the same order
        // the adapter shows.
        final ArrayList<Bank> bankAdapterList = new ArrayList<Bank>();
        this.spinnerBankNames = (Spinner) findViewById(R.id.spinner_banks);
        this.spinnerBankNames.setPrompt(SELECT_A_BANK);

        if (bankList != null) {
            bankAdapterList.addAll(bankList);
        }
        BankAdapter bankAdapter = new BankAdapter(this, R.layout.add_bank_item, bankAdapterList);
        // Wraps the bank adapter so the placeholder row, laid out from spinner_nothing_selected,
        // sits above the banks.
        NothingSelectedSpinnerAdapter adapter = new NothingSelectedSpinnerAdapter(bankAdapter,
                R.layout.spinner_nothing_selected, SELECT_A_BANK, AddAccountActivity.this);
        this.spinnerBankNames.setAdapter(adapter);
        this.spinnerBankNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "Select a Bank" placeholder
                int localPosition = position - 1;
                if (localPosition >= 0) {
                    Log.i("WhizLib", "Setting item selected at: " + localPosition);
                    // Spinner position 3 maps to index 2 of the list, the third bank.
                    bank = bankAdapterList.get(localPosition);
                } else {
                    Log.i("WhizLib", "No bank selected");
                    bank = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Opens the dropdown right away so the user picks a bank first.
        this.spinnerBankNames.performClick();
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        // The menu save never starts the debit card step; only the bank-only button passes true.
        createAccount(false);
        return true;
    }

    @Override
    protected boolean showPinLock() {
        // Turns off the PIN lock screen for this activity.
        return false;
    }
}
