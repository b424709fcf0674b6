/*
 * Shows one transaction and lets the user attach it to one of their existing accounts or to a new
 * account at the transaction's bank. onCreate reads the unId and txnId extras. initializeData uses
 * txnId to load the transaction, its bank from the master cache, and the active accounts that fit
 * the transaction's inferred account type. initializeViewComponents copies those lists into the
 * spinner adapters and fills in the transaction summary. It also wires a radio group that switches
 * between picking an existing account and entering a new account number. The spinner listeners
 * store the choice in the shared bank and userAccount fields, which the save action reads through
 * linkAccount before a LinkAccountTask is started.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.AccountSpinnerAdapter;
import com.branevex.BankAdapter;
import com.branevex.NothingSelectedSpinnerAdapter;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.split.LinkAccountTask;
import com.branevex.utils.DateUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user link a transaction to an existing account or to a newly created one.
 */
public class LinkAccountActivity extends BaseActivity {

    /**
     * Text of the placeholder row at position 0 of the account spinner; it is never an actual
     * account.
     */
    public static final String LINK_AN_ACCOUNT = "Select an existing Account";
    /**
     * Used both as the bank spinner's prompt and as the text of its placeholder row.
     */
    public static final String SELECT_A_BANK = "Select a Bank";

    /**
     * Holds at most one bank: the cached bank whose key equals the transaction's bank name, or
     * nothing when the cache has no match.
     */
    private List<Bank> bankList = null;
    /**
     * Backs the bank spinner; index i here corresponds to spinner position i + 1 because the
     * placeholder row sits in front.
     */
    List<Bank> bankAdapterList = null;

    private EditText accountIdET;
    private RadioGroup accountSelectRadioGroup;
    private RadioGroup accountTypeSelectRadioGroup;
    Spinner spinnerBankNames;
    Spinner spinnerAccountNames;
    /**
     * Bank chosen for a new account; written by the bank spinner and the radio listener, read by
     * linkAccount, and null while the placeholder row is selected.
     */
    Bank bank;

    LinearLayout accountSpinnerContainer, createAccountContainer;

    private ImageView txnCategoryIconIV;
    private TextView txnCategoryTV;
    private TextView txnMerchantNameTV;
    private TextView txnDateTV;
    private TextView txnAmountTV;
    private TextView txnSMSTV;
    private ImageView iconBank;
    private TextView accountText;

    private RadioGroup accountTypeRadio;
    /**
     * Active accounts for the transaction's bank, filtered by account type and sorted; cleared by
     * clearCache.
     */
    private List<UserAccount> uaList = null;
    List<UserAccount> uaAdapterList = null;
    /**
     * Existing account chosen in the spinner; a non-null value also counts as an unsaved change
     * for the back-press check.
     */
    UserAccount userAccount;
    private ProgressBar progressBar;

    private TextView noTxnMessageTV;
    private LinearLayout mainContainer;

    private UserTransaction userTxn;

    /**
     * Both ids keep their default 0 when onCreate rejects the extras.
     */
    private int unId;
    private int txnId;

    @Override
    public String getScreenName() {
        return "Link Account";
    }

    /**
     * Builds a drawable name from the bank name by lowercasing it and turning each run of
     * characters other than a-z and 0-9 into one underscore, e.g. "Abc  Xyz" becomes "abc_xyz" and
     * then "bank_abc_xyz". A null name gives an empty resource name.
     */
    protected int getBankIconResource(String bank) {
        int bankIconRId;

        String bankCode = bank != null ? bank.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_") : null;
        String code = bankCode != null ? "bank_" + bankCode : "";
        bankIconRId = context.getResources().getIdentifier(code, "drawable", context.getPackageName());

        // getIdentifier returns 0 when no drawable has that name, so any unmatched bank gets the
        // generic icon.
        if (bankIconRId > 0)
            return bankIconRId;
        else
            return R.drawable.bank_unknown;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.user_input_for_txn);
    }

    @Override
    protected void initializeData() {

        // Without a connection nothing is loaded and userTxn stays null, so
        // initializeViewComponents shows the no-transaction message instead of the form.
        ConnectionSource connection = getConnection();
        if (connection != null) {
            try {
                userTxn = DaoFactory.getUserTransactionDao(connection).queryForId(txnId);

                // Returning here leaves both lists null; the view setup checks for null before
                // copying them.
                if (userTxn == null)
                    return;
                bankList = new ArrayList<Bank>();
                uaList = new ArrayList<UserAccount>();
                // The cache is keyed by the bank name stored on the transaction; a miss leaves
                // bankList empty, which later disables the create-new option.
                Bank bank = MasterDataCache.getInstance(context).getBanks().get(userTxn.getBankName());
                if (bank != null) {
                    bankList.add(bank);
                }
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection, true);
                String aType = Utils.inferAccountType(userTxn.getPaymentType());

                List<UserAccount> uAccounts = null;
                // A known bank is matched by its id; otherwise accounts are matched on the raw
                // bank name text stored with them.
                if (bank != null) {
                    uAccounts = userAccountDao.queryForEq("bank_id", bank.getId());
                } else {
                    uAccounts = userAccountDao.queryForEq("bank_name", userTxn.getBankName());
                }

                // Inactive accounts are skipped. A credit-card transaction lists only credit-card
                // accounts. A bank or debit-card transaction lists only "bank" accounts, so
                // debit-card accounts never appear for it. Any other type lists everything except
                // debit-card accounts.
                for (UserAccount ua : uAccounts) {
                    if (ua.isAccountInactive()) {
                        continue;
                    }

                    if ("credit-card".equalsIgnoreCase(aType)) {
                        if ("credit-card".equalsIgnoreCase(ua.getType())) {
                            uaList.add(ua);
                        }
                    } else if ("bank".equalsIgnoreCase(aType) ||
                            "debit-card".equalsIgnoreCase(aType)) {
                        if ("bank".equalsIgnoreCase(ua.getType())) {
                            uaList.add(ua);
                        }
                    } else {
                        if (!"debit-card".equalsIgnoreCase(ua.getType())) {
                            uaList.add(ua);
                        }
                    }
                }

                // Orders by bank name, treating null as the empty string, then by account type so
                // accounts of the same bank are grouped by type.
                Collections.sort(uaList, new Comparator<UserAccount>() {
                    @Override
                    public int compare(UserAccount userAccount1, UserAccount userAccount2) {
                        int ret = (userAccount1.getBankName() == null ? "" : userAccount1.getBankName()).compareTo(userAccount2.getBankName() == null ? "" : userAccount2.getBankName());
                        if (ret == 0) {
                            ret = userAccount1.getType().compareTo(userAccount2.getType());
                        }
                        return ret;
                    }
                });
            } catch (Exception ex) {
                // Any failure is only logged; userTxn may already be set while uaList is partly
                // filled, and the screen still renders with whatever was loaded.
                Log.e("WhizLib", "error initializing transactions for txn id: " + txnId, ex);
            }
        }
    }

    /**
     * Create-new mode counts a typed account number as a change, existing mode counts a chosen
     * account, and with nothing checked or the views not yet built it reports no changes.
     */
    private boolean hasUnSavedChanges() {
        boolean hasChanges = false;
        if (accountSelectRadioGroup == null)
            return hasChanges;
        if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_create_new)
            hasChanges = StringUtils.isNotEmpty(accountIdET.getText().toString());
        else if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_select_existing)
            hasChanges = userAccount != null;

        return hasChanges;
    }

    @Override
    public void onBackPressed() {
        // Unsaved input opens the discard/stay dialog instead of leaving; otherwise the cancel is
        // logged before the normal back behaviour.
        if (hasUnSavedChanges()) {
            showSaveChangesDialog();
        } else {
            logEventCancelled("Link Account");
            super.onBackPressed();
        }

    }

    /**
     * Discard logs the cancel and closes the screen, while Stay only dismisses the dialog so the
     * user's input is kept.
     */
    protected void showSaveChangesDialog() {
        SaveChangesDialogFragment saveChangesFragment = new SaveChangesDialogFragment();
        saveChangesFragment.setOnDiscardListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                logEventCancelled("Link Account");
                finish();
            }
        });
        saveChangesFragment.setOnStayListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        //show
        saveChangesFragment.show(getSupportFragmentManager(), "save-changes-dialog");
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    /**
     * Reports the menu click as handled even when linkAccount stops on a validation error.
     */
    @Override
    protected boolean onSaveMenuItemClicked() {
        linkAccount();
        return true;
    }

    @Override
    public void initializeView() {
        initializeViewComponents();
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    /**
     * Both extras must be present and positive; otherwise the progress bar is hidden, the
     * no-transaction message is shown, and the ids stay 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Link Account");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noTxnMessageTV = (TextView) findViewById(R.id.no_txns_msg);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);

        Bundle extras = getIntent().getExtras();
        if (!(extras != null && extras.getInt("unId") > 0 && extras.getInt("txnId") > 0)) {
            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
            return;
        }
        unId = extras.getInt("unId");
        txnId = extras.getInt("txnId");
    }

    /**
     * Drops the loaded lists; the spinners keep working because they are backed by the separate
     * adapter copies.
     */
    @Override
    protected void clearCache() {
        super.clearCache();
        uaList = null;
        bankList = null;
    }

    /**
     * An empty or null message is ignored, so the error container only becomes visible when there
     * is text to show.
     */
    private void displayErrorMessage(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            View errorMsgContainer = findViewById(R.id.error_msg_container);
            errorMsgContainer.setVisibility(View.VISIBLE);
            TextView errorMsg = (TextView) findViewById(R.id.error_msg_text);
            errorMsg.setText(msg);
        }
    }

    /**
     * Without a loaded transaction only the no-transaction message is shown and no listeners are
     * attached.
     */
    private void initializeViewComponents() {
        if (userTxn == null) {
            progressBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
            return;
        }

        txnCategoryIconIV = (ImageView) findViewById(R.id.icon_category);
        txnMerchantNameTV = (TextView) findViewById(R.id.merchant_text);
        txnCategoryTV = (TextView) findViewById(R.id.txn_category);
        txnDateTV = (TextView) findViewById(R.id.txn_date);
        txnAmountTV = (TextView) findViewById(R.id.txn_amount);
        txnSMSTV = (TextView) findViewById(R.id.txn_sms);
        iconBank = (ImageView) findViewById(R.id.icon_bank);
        accountText = (TextView) findViewById(R.id.account_text);
        accountIdET = (EditText) findViewById(R.id.accountIdET);
        accountSelectRadioGroup = (RadioGroup) findViewById(R.id.options_account_select);
        accountTypeSelectRadioGroup = (RadioGroup) findViewById(R.id.options_account_type_select);
        accountSpinnerContainer = (LinearLayout) findViewById(R.id.old_accounts_container);
        // Both input containers start hidden; the radio listener reveals one of them.
        accountSpinnerContainer.setVisibility(View.GONE);
        createAccountContainer = (LinearLayout) findViewById(R.id.new_accounts_container);
        createAccountContainer.setVisibility(View.GONE);


        txnMerchantNameTV.setText(getMerchantName(userTxn));
        // The adapters get their own lists, so clearCache nulling uaList and bankList does not
        // empty the spinners.
        bankAdapterList = new ArrayList<Bank>();
        uaAdapterList = new ArrayList<UserAccount>();
        if (uaList != null)
            uaAdapterList.addAll(uaList);
        if (bankList != null)
            bankAdapterList.addAll(bankList);


        //set the category icon
        Category category = MasterDataCache.getInstance(context).getCategoryMap().get(userTxn.getCategoryId());
        txnCategoryIconIV.setImageDrawable(getCategoryIcon(category));

        // The icon view's background must be a layer list, because the cast fails otherwise; the
        // colour is only applied when the category is known.
        LayerDrawable ld = (LayerDrawable) txnCategoryIconIV.getBackground();
        if (category != null)
            Utils.prepareIconBackground(ld, R.drawable.circle_dynamic_color, category.getColorCode());

        iconBank.setBackgroundResource(getBankIconResource(userTxn.getBankName()));
        // The raw bank name is shown with " Bank" appended, so a null name shows as "null Bank".
        accountText.setText(userTxn.getBankName() + " Bank");
        setTxnAmount(txnAmountTV, userTxn);
        txnCategoryTV.setText(
                MasterDataCache.getInstance(context).getCategoryName(userTxn.getCategoryId()));

        //set the original transaction date.
        //if the transaction date does not exist, set the date on sms received.
        txnDateTV.setText(DateUtils.dateFormat.format(userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate()));
        txnSMSTV.setText(userTxn.getMsg());
        txnSMSTV.setText(userTxn.getMsg());
        txnDateTV.setText(DateUtils.dateFormat.format(userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate()));

        accountTypeRadio = (RadioGroup) findViewById(R.id.account_label_rg);

        // The spinners are built before the radio listener is registered, because the listener
        // reads the spinner fields.
        setUpBankSpinner();
        setUpAccountSpinner();

        // Create-new resets the account spinner to its placeholder, which clears userAccount
        // through the item listener. With several banks it opens the bank list; with one bank it
        // picks position 1, the first row after the placeholder. Select-existing does the same
        // with the accounts. A container is shown only when its list is not empty.
        accountSelectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_create_new) {
                    if (uaAdapterList.size() > 0)
                        spinnerAccountNames.setSelection(0);
                    if (bankAdapterList.size() > 0) {
                        if (bankAdapterList.size() > 1)
                            spinnerBankNames.performClick();
                        else {
                            bank = bankAdapterList.get(0);
                            spinnerBankNames.setSelection(1);
                        }
                        accountSpinnerContainer.setVisibility(View.GONE);
                        createAccountContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (checkedId == R.id.radio_select_existing) {
                        if (uaAdapterList.size() > 0) {
                            if (uaAdapterList.size() > 1)
                                spinnerAccountNames.performClick();
                            else {
                                userAccount = uaAdapterList.get(0);
                                spinnerAccountNames.setSelection(1);
                            }
                            createAccountContainer.setVisibility(View.GONE);
                            accountSpinnerContainer.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });
        // check() does nothing for an id that is already checked, so clearing first makes sure the
        // listener runs for select-existing. The clear itself passes -1, which matches neither
        // branch.
        accountSelectRadioGroup.clearCheck();
        accountSelectRadioGroup.check(R.id.radio_select_existing);

        progressBar.setVisibility(View.GONE);
        noTxnMessageTV.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        // Makes the account spinner visible even when select-existing is disabled for lack of
        // accounts; its container stays hidden in that case.
        spinnerAccountNames.setVisibility(View.VISIBLE);
    }

    /**
     * A customized category is loaded from its icon file. Otherwise the drawable name is
     * "icon_cat_" plus the icon file name with every character outside a-z and 0-9 removed,
     * uppercase letters included, so "Food & Drink" becomes "icon_cat_oodrink". A null category
     * maps to "icon_cat_unknown", and any miss falls back to that drawable.
     */
    private Drawable getCategoryIcon(Category category) {
        Drawable ic = null;

        if (category != null && category.isCustomized()) {
            //load the customized icon from its file
            IconFileManager iconfileManager = new IconFileManager(context);
            ic = Drawable.createFromPath(iconfileManager.getIconFile("icon_cat_" + category.getIconFileName(), false).getPath());
        } else {
            String categoryName = category != null ? category.getIconFileName() : "unknown";
            String categoryIconName = "icon_cat_" + categoryName.replaceAll("[^a-z0-9]+", "");
            int id = context.getResources().getIdentifier(categoryIconName, "drawable", getPackageName());
            if (id != 0)
                ic = context.getResources().getDrawable(id);
        }

        if (ic == null) {
            ic = context.getResources().getDrawable(R.drawable.icon_cat_unknown);
        }
        return ic;
    }

    /**
     * Negative amounts are shown unsigned, in debit colour for debits when debit colouring is on,
     * in title colour for other debits, and in credit colour for credits. Non-negative
     * cash-forward debits are negated and shown in credit colour, e.g. 500 displays as -500.
     */
    private void setTxnAmount(TextView tv, UserTransaction ut) {
        double amount = ut.getAmount();
        boolean isDebit = "debit-transaction".equalsIgnoreCase(ut.getMsgType());
        boolean isCashForward = "debit-transaction".equalsIgnoreCase(ut.getMsgType()) &&
                "cash-forward".equalsIgnoreCase(ut.getTxnType());

        if (amount < 0) {
            amount *= -1;
            int color = (isDebit && AppConfig.debitColorEnabled) ? R.color.debit_color : (isDebit ? R.color.card_title_text : R.color.credit_color);
            tv.setTextColor(context.getResources().getColor(color));
        } else {
            if (isCashForward) {
                amount *= -1;
            }
            // For non-negative amounts, a non-debit gets the debit or title colour while any debit
            // gets the credit colour, the reverse of the negative case.
            int color = (!isDebit && !isCashForward) ? (AppConfig.debitColorEnabled ? R.color.debit_color : R.color
                    .card_title_text) : R.color.credit_color;
            tv.setTextColor(context.getResources().getColor(color));
        }
        tv.setText(Utils.getCurrencyFormat().format(amount));
    }

    /**
     * No accounts disables the select-existing option; otherwise the account adapter is wrapped so
     * that position 0 is the placeholder row.
     */
    private void setUpAccountSpinner() {
        spinnerAccountNames = (Spinner) findViewById(R.id.spinner_account_names);
        if (uaAdapterList.size() == 0) {
            RadioButton rb = (RadioButton) findViewById(R.id.radio_select_existing);
            rb.setEnabled(false);
        } else {
            spinnerAccountNames.setPrompt("Select an account");
            AccountSpinnerAdapter adapterMainProduct = new AccountSpinnerAdapter(this, R.layout.add_txn_account_item, uaAdapterList, false);
            spinnerAccountNames.setAdapter(new NothingSelectedSpinnerAdapter(adapterMainProduct,
                    R.layout.spinner_nothing_selected, LINK_AN_ACCOUNT, this));
            spinnerAccountNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // the first row is the "nothing selected" placeholder
                    position--;
                    // After the decrement, spinner position 2 maps to uaAdapterList index 1, and
                    // the placeholder's position 0 maps to -1, which clears the selection.
                    if (position >= 0) {
                        Log.i("WhizLib", "Setting item selected at: " + position);
                        userAccount = uaAdapterList.get(position);
                    } else {
                        Log.i("WhizLib", "No account selected");
                        userAccount = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // A single account cannot be changed; the radio listener selects it at position 1 on
            // its own.
            if (uaAdapterList.size() == 1) {
                spinnerAccountNames.setEnabled(false);
            }
        }
    }

    /**
     * Mirrors the account spinner. No bank disables the create-new option, and a single bank locks
     * the spinner after the radio listener preselects it.
     */
    private void setUpBankSpinner() {
        spinnerBankNames = (Spinner) findViewById(R.id.spinner_banks);
        if (bankAdapterList.size() == 0) {
            RadioButton rb = (RadioButton) findViewById(R.id.radio_create_new);
            rb.setEnabled(false);
        } else {
            spinnerBankNames.setPrompt(SELECT_A_BANK);
            BankAdapter adapterMainProduct = new BankAdapter(this, R.layout.add_bank_item,
                    bankAdapterList);
            spinnerBankNames.setAdapter(new NothingSelectedSpinnerAdapter(adapterMainProduct,
                    R.layout.spinner_nothing_selected, SELECT_A_BANK, this));
            spinnerBankNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // the first row is the "nothing selected" placeholder
                    position--;
                    // Position 1 maps to bankAdapterList index 0; the placeholder maps to -1 and
                    // clears the bank.
                    if (position >= 0) {
                        Log.i("WhizLib", "Setting item selected at: " + position);
                        bank = bankAdapterList.get(position);
                    } else {
                        Log.i("WhizLib", "No bank selected");
                        bank = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (bankAdapterList.size() == 1) {
                spinnerBankNames.setEnabled(false);
            }
        }
    }

    /**
     * Falls back from the merchant name to the receiver name and then to the payment type's
     * display text followed by " Payment". Empty strings and "unknown" in any case count as
     * missing at each step.
     */
    private String getMerchantName(UserTransaction txn) {
        String merchant = txn.getMerchantName();
        if (merchant == null || merchant.length() == 0 || merchant.equalsIgnoreCase("unknown")) {
            merchant = txn.getReceiverName();
        }

        if (merchant == null || merchant.length() == 0 || merchant.equalsIgnoreCase("unknown")) {
            merchant = Utils.getDisplayStr(txn.getPaymentType(), "Unknown") + " Payment";
        }
        return merchant;
    }

    /**
     * Links the transaction either to a newly created account or to the selected existing one.
     */
    private void linkAccount() {
        Log.w("WhizLib", "Link account confirm clicked");
        // Nothing can be linked before the view components exist.
        if (accountSelectRadioGroup == null)
            return;
        if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_create_new) {
            //create an account
            String accountNumber = accountIdET.getText().toString();
            String accountType = "bank";
            // The account type defaults to "bank" unless the credit or debit option is checked,
            // including when none is checked.
            int typeId = accountTypeSelectRadioGroup.getCheckedRadioButtonId();
            if (typeId == R.id.radio_select_credit) {
                accountType = "credit-card";
            } else if (typeId == R.id.radio_select_debit) {
                accountType = "debit-card";
            }

            // A bank is required, and the account number needs at least 4 characters, so "123" is
            // rejected. A missing bank is reported ahead of a bad number.
            if (bank == null || StringUtils.isEmpty(accountNumber) || (accountNumber != null && accountNumber.length() < 4)) {
                findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
                TextView errorMsg = (TextView) findViewById(R.id.error_msg_text);
                if (bank == null) {
                    displayErrorMessage("Please select a bank");
                } else if (StringUtils.isEmpty(accountNumber) || (accountNumber != null && accountNumber.length() < 4)) {
                    displayErrorMessage("Please enter correct account number");
                }
                return;
            }

            View msgContainer = findViewById(R.id.msgContainer);
            msgContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.error_msg_container).setVisibility(View.GONE);
            // Anything other than the personal option, including no choice at all, is labelled
            // "business".
            boolean personal = accountTypeRadio.getCheckedRadioButtonId() == R.id.account_label_personal;
            String accLabel = personal ? "personal" : "business";
            View progressBar = findViewById(R.id.msgProgressBar);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            TextView msgView = (TextView) findViewById(R.id.msgText);
            msgView.setText("Linking account!");

            // A new account is reported both as a link and as an account addition.
            Bundle params = new Bundle();
            params.putString("Action", "Done");
            params.putString("Account", "NEW");
            logEvent("Link Account", params);

            Bundle params2 = new Bundle();
            params2.putString("Action", "Save");
            params2.putString("Account Type", accountType);
            params2.putString("source", "Notification");
            logEvent("Add Account", params2);
            //link the new account to the transaction
            LinkAccountTask linkAccountTask = new LinkAccountTask(this, this.unId, userTxn, bank, accountType, accountNumber, accLabel, msgView, progressBar);
            linkAccountTask.execute();
        } else if (accountSelectRadioGroup.getCheckedRadioButtonId() == R.id.radio_select_existing) {
            // An existing account is linked only after the user answers the remember dialog.
            if (userAccount != null) {
                AlertDialog dialog = createDialog();
                dialog.show();
            } else {
                if (userAccount == null) {
                    displayErrorMessage("Please select an account to link");
                    return;
                } else {
                    return;
                }
            }

        } else {
            // Reached when neither option is checked.
            displayErrorMessage("Please select an account to link");
            return;
        }
    }

    /**
     * "Always" stores the SET_LINK_BANK_ACCOUNT preference as true and links with remember set.
     * "Just once" links without storing anything.
     */
    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Remember this");
        builder.setMessage("Do you want to link all future transactions from this bank to this account?");
        builder.setPositiveButton("Always", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Utils.putBoolean(context, "SET_LINK_BANK_ACCOUNT", true);
                executeLinkAccountTask(true);
            }
        });
        builder.setNegativeButton("Just once", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                executeLinkAccountTask(false);
            }
        });

        return builder.create();
    }

    /**
     * Shows the linking message and hides any earlier error. It reads the current userAccount
     * field, so a selection made between the dialog and the click is what gets linked.
     */
    final void executeLinkAccountTask(boolean remember) {

        View msgContainer = findViewById(R.id.msgContainer);
        msgContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.error_msg_container).setVisibility(View.GONE);

        View progressBar = findViewById(R.id.msgProgressBar);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        TextView msgView = (TextView) findViewById(R.id.msgText);
        msgView.setText("Linking account!");

        // The "Link Account" event for an existing account is logged only for the one-time choice.
        if (!remember) {
            Bundle params = new Bundle();
            params.putString("Action", "Done");
            params.putString("Account", "EXISTING");
            logEvent("Link Account", params);
        }

        LinkAccountTask linkAccountTask = new LinkAccountTask(this, this.unId, userTxn, userAccount, msgView, progressBar, remember);
        linkAccountTask.execute();
    }
}
