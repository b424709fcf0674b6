/*
 * Lets a user review and change one stored account, chosen by the "aId" intent extra, along with
 * its debit cards. initializeData loads the account, its child debit cards and the bank's unlinked
 * cards through the ORMLite DAOs. initializeView reads that state to fill the form, choose which
 * sections show and install listeners. Switches and label radios ask for confirmation and revert
 * on cancel, coordinated through selectedAccountLabel and userToggledSwitchState. editAccount
 * compares the form with the loaded account, writes changes into it and hands it to
 * EditAccountTask, while the inner dialog fragment creates or edits a debit card directly through
 * the DAO.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.split.DeleteAccountTask;
import com.branevex.split.EditAccountTask;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Activity to edit account details
 */

public class EditAccountActivity extends BaseActivity {

    public static final int RESULT_CODE_ACCOUNT_DELETED = 1;
    public static final int RESULT_CODE_ACCOUNT_EDITED = 2;
    /**
     * Read from the "add_debit_card" extra in onCreate. initializeView clears it before opening
     * the add dialog, so the dialog opens once per flag. The value also picks the "source" sent
     * with analytics events.
     */
    boolean showAddDebitCard = false;
    /**
     * Radio id of the last label the user confirmed, or the one loaded from the account. The label
     * listener compares against it, so a programmatic check that restores this id opens no dialog.
     */
    int selectedAccountLabel =  R.id.account_label_personal;
    /**
     * Set to false by a cancel handler just before it calls toggle(). The next checkbox callback
     * sees false, only resets the flag to true, and so skips opening a second confirmation for its
     * own undo.
     */
    boolean userToggledSwitchState = true;
    /**
     * Non-static inner fragment that adds or edits one debit card. It reads the outer activity's
     * userAccount, connection, current user and logging, so it needs an EditAccountActivity as its
     * host.
     */
    public class DebitCardEditorDialogFragment extends DialogFragment {
        EditText debitCardIdET;
        /**
         * Null means add mode for a new card under the outer bank account; non-null means edit
         * mode for that card. Set through setDebitCardAccount before show().
         */
        UserAccount debitCardAccount;
        private EditText cardNicknameET;
        private CheckBox cardInactive;
        private LinearLayout debitCardLayout;
        private TextView debitCardDescription;
        private ProgressBar progressBar;
        /**
         * Only its visibility is changed, so it is kept as a plain View.
         */
        private View accountNumberET;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the dialog from the layout and fills it from debitCardAccount. OK saves and
            // reloads; Cancel only logs an analytics event.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_debit_card_edit, null);

            progressBar = (ProgressBar)dialogView.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);


            debitCardLayout = (LinearLayout)dialogView.findViewById(R.id.debit_card_container);
            debitCardLayout.setVisibility(View.VISIBLE);
            debitCardDescription = (TextView)dialogView.findViewById(R.id.debit_card_description);
            accountNumberET = dialogView.findViewById(R.id.account_number_edit);
            debitCardIdET = (EditText)dialogView.findViewById(R.id.debitCardIdET);
            cardNicknameET = (EditText)dialogView.findViewById(R.id.cardNicknameET);
            cardInactive = (CheckBox)dialogView.findViewById(R.id.cardInactive);
            View inactiveAccountLayout = dialogView.findViewById(R.id.rl_inactive_account);
            // Edit mode shows the stored nickname, the inactive flag and the card digits. Add mode
            // starts with empty fields and keeps the inactive option hidden, because a new card is
            // always created active.
            if(debitCardAccount != null){
                cardNicknameET.setText(debitCardAccount.getNickname());
                inactiveAccountLayout.setVisibility(View.VISIBLE);
                if(debitCardAccount.isAccountInactive()){
                    cardInactive.setChecked(true);
                }else{
                    cardInactive.setChecked(false);
                }
                debitCardDescription.setText(getDebitCardName(debitCardAccount));
                // Display ids carry one leading character before the digits, which editAccount
                // rebuilds by prefixing "x". For example, "x1234" shows as "1234".
                debitCardIdET.setText(debitCardAccount.getDisplayAccountId().substring(1));
                // The card number can be changed only for cards the user created or whose display
                // id ends in "xxxx". This is the same rule saveOrUpdateLinkedCard uses before
                // rewriting the id.
                if(debitCardAccount.isUserCreated() || debitCardAccount.getDisplayAccountId().endsWith("xxxx"))
                    accountNumberET.setVisibility(View.VISIBLE);
                else
                    accountNumberET.setVisibility(View.GONE);
            }else{
                // Add mode takes the bank name from the outer activity's account. The word " Bank"
                // is inserted only when AppConfig.bankWordEnabled is set.
                debitCardDescription.setText(userAccount.getBankName() + (AppConfig.bankWordEnabled ? " Bank" : "") + " Debit Card");
                debitCardIdET.setText("");
                cardNicknameET.setText("");
                inactiveAccountLayout.setVisibility(View.GONE);
            }
            // With no cancel on back or outside touch (see setCanceledOnTouchOutside below), the
            // dialog closes only through its two buttons. Each button also hides the keyboard.
            builder.setCancelable(false).setView(dialogView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            hideKeyboard();
                            dialog.dismiss();
                            // The dialog is dismissed first, but the EditText still holds its
                            // text. Any input other than exactly four characters only shows a
                            // toast and nothing is written.
                            String debitCardStr = debitCardIdET.getText().toString();
                            if(StringUtils.isNotEmpty(debitCardStr) && debitCardStr.length() == 4) {
                                // The save runs synchronously on this thread before
                                // initializeDataAsync is called, so the database already holds the
                                // write when the reload is requested.
                                saveOrUpdateLinkedCard();
                                initializeDataAsync();
                            }else{
                                Toast.makeText(EditAccountActivity.this, "Please provide last 4 digits of debit card", Toast.LENGTH_LONG).show();
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            hideKeyboard();
                            dialog.cancel();
                            Bundle params = new Bundle();
                            params.putString("Action", "Cancelled");
                            params.putString("Account Type", "debit-card");
                            // Cancelling in add mode logs "Add Account", with its source taken
                            // from showAddDebitCard. Cancelling in edit mode logs "Edit Account"
                            // with no source.
                            if(debitCardAccount == null){
                                if (showAddDebitCard)
                                    params.putString("source", "Add Account");
                                else
                                    params.putString("source", "Edit Account");
                                ((BaseActivity)getActivity()).logEvent("Add Account", params);
                            }else
                                ((BaseActivity)getActivity()).logEvent("Edit Account", params);

                        }
                    });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public void setDebitCardAccount(UserAccount debitCardAccount) {
            this.debitCardAccount = debitCardAccount;
        }

        /**
         * Keeps everything but the last four characters of oldId and puts newAccountNumber in
         * their place. For example, "acc-1234" with "5678" gives "acc-5678". An oldId shorter than
         * four characters makes the start index negative, and replace throws.
         */
        private String getNewAccountId(String oldId, String newAccountNumber) {

            StringBuilder builder = new StringBuilder(oldId);
            builder.replace(builder.length() - 4, builder.length(), newAccountNumber);
            return builder.toString();
        }


        /**
         * Uses the outer activity's input method service. The window token of the card field
         * identifies the window whose keyboard is closed.
         */
        final void hideKeyboard() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(debitCardIdET.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }



        /**
         * Repeats the four-character check, so a direct call with bad input writes nothing. A null
         * connection also returns silently with no message. Any exception thrown by a DAO call is
         * caught below and reported with a toast.
         */
        final void saveOrUpdateLinkedCard() {
            String debitCardStr = debitCardIdET.getText().toString();
            if (!StringUtils.isNotEmpty(debitCardStr) || debitCardStr.length() != 4) {
                return;
            }
            boolean duplicate = false;
            ConnectionSource connection = getConnection();
            if (connection != null) {
                try {
                    UserAccountDao dao = DaoFactory.getUserAccountDao(connection);
                    if(debitCardAccount != null){  //update case
                        boolean updateCardDetails = false;
                        String nickname = cardNicknameET.getText().toString();
                        // A nickname counts as changed if none was stored and one is typed, or if
                        // one was stored and the typed text differs from it ignoring case. For
                        // example, "Travel" to "travel" is not saved, but "Travel" to an empty
                        // field is.
                        if((StringUtils.isEmpty(debitCardAccount.getNickname()) && StringUtils.isNotEmpty(nickname))
                                || (StringUtils.isNotEmpty(debitCardAccount.getNickname()) && !nickname.equalsIgnoreCase(debitCardAccount.getNickname()))){   // case 1: no nickname before but user added or old nickname is not same as new one enterd
                            debitCardAccount.setNickname(cardNicknameET.getText().toString());
                            updateCardDetails = true;
                        }
                        boolean accountInactive = cardInactive.isChecked();
                        if(accountInactive != debitCardAccount.isAccountInactive()){
                            debitCardAccount.setAccountInactive(accountInactive);
                            updateCardDetails = true;
                        }
                        // The row is written only when the nickname or inactive flag changed. This
                        // write happens before any id change below, so it uses the old id.
                        if(updateCardDetails)
                            dao.update(debitCardAccount);
                        // A new id is computed for editable card numbers only. The account row is
                        // renamed first, then its transactions are moved to the new id, so both
                        // keep referring to the same account.
                        if(debitCardAccount.isUserCreated() || debitCardAccount.getDisplayAccountId().endsWith("xxxx")){
                            String oldId = debitCardAccount.getId();
                            String newId = getNewAccountId(oldId, debitCardStr);

                            if(!oldId.equalsIgnoreCase(newId)){
                                // Update new account Id
                                dao.updateAccountId(oldId, newId, null, false);
                                // Update linked transactions
                                DaoFactory.getUserTransactionDao(connection).updateAccountIdForTransactions(oldId, newId, null);
                            }


                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("Action", "Save");
                        bundle.putString("Account Type", "debit-card");
                        ((BaseActivity) getActivity()).logEvent("Edit Account", bundle);
                    }
                    else{ //for new linking
                        // a failure while creating the card is reported as a duplicate id
                        duplicate = true;
                        // The new card's id is the parent bank account's id with its last four
                        // characters replaced by the typed digits. For example, "bank-9876" with
                        // "1234" gives "bank-1234". If the digits equal the parent's last four,
                        // the id equals the parent's id.
                        debitCardAccount = new UserAccount();
                        StringBuilder builder = new StringBuilder();
                        builder.append(userAccount.getId());
                        builder.replace(builder.length() - 4, builder.length(), debitCardStr);
                        debitCardAccount.setId(builder.toString());
                        debitCardAccount.setType("debit-card");
                        // The card copies bank, label and hide settings from the parent, is marked
                        // user-created and active, and is linked back through parentAccountId.
                        debitCardAccount.setUserCreated(true);
                        debitCardAccount.setName(userAccount.getBankName());
                        debitCardAccount.setBankId(userAccount.getBankId());
                        debitCardAccount.setBankName(userAccount.getBankName());
                        debitCardAccount.setParentAccountId(userAccount.getId());
                        debitCardAccount.setSystemLabel(userAccount.getSystemLabel());
                        debitCardAccount.setHideAccountTxns(userAccount.isHideAccountTxns());
                        debitCardAccount.setNickname(cardNicknameET.getText().toString());
                        debitCardAccount.setUserDelinkedDC(false);
                        debitCardAccount.setAccountInactive(false);
                        debitCardAccount.setUserId(getCurrentUser().getId());
                        dao.create(debitCardAccount);
                        Bundle bundle = new Bundle();
                        bundle.putString("Action", "Save");
                        bundle.putString("Account Type", "debit-card");
                        if (showAddDebitCard)
                            bundle.putString("source", "Add Account");
                        else
                            bundle.putString("source", "Edit Account");

                        // Here logEvent is called on the outer activity directly, while the edit
                        // branch reaches it through getActivity().
                        logEvent("Add Account", bundle);

                    }
                } catch (Exception ex) {
                    // duplicate is true only once the add branch has begun, so any failure while
                    // adding shows the duplicate message and any failure in the edit branch shows
                    // the update message.
                    String msg = duplicate ? "Add debit card failed: duplicate id" : "Update Debit card failed";
                    Toast.makeText(EditAccountActivity.this, msg, Toast.LENGTH_LONG).show();
                    Log.e("WhizLib", "error in updating debit card", ex);
                }
            }
        }
    }

    private TextView accountNameTV;
    private EditText accountIdET;
    private EditText accountBalanceET;
    private EditText accountNicknameET;
    RadioGroup accountTypeRadio;
    RadioButton accountTypeBusinessRadio;
    RadioButton accountTypePersonalRadio;
    CheckBox accountHide;
    CheckBox accountInactive;
    UserAccount userAccount;
    /**
     * Type as loaded from the database. modifiedAccountType starts equal to it and follows the
     * type radio, and a difference between the two marks a type change.
     */
    private String currentAccountType;
    /**
     * Id of the account to load, from the "aId" extra. It stays null when the extra is missing or
     * empty.
     */
    private String accountId;
    private ProgressBar progressBar;
    private LinearLayout mainContainer;
    private View addNewDebitCardContainer;

    private LinearLayout linkedDCListContainer;
    /**
     * Debit cards of the same bank as returned by getUnlinkedDebitCards. They are shown unchecked
     * beneath the linked cards.
     */
    private List<UserAccount> unlinkedDebitCardList;
    private LinearLayout accountNumberEditLayout;
    private LinearLayout llNickNameLayout;
    private LinearLayout llCurrBalance;
    private RelativeLayout rlHideAccount;
    private RadioGroup rgSelectAccount;
    /**
     * Id of the type radio checked right after loading. isAccountModified compares the current
     * selection with it.
     */
    private int selectedAccountTypeId;

    String modifiedAccountType;
    TextInputLayout accountBalanceTIL;
    TextInputLayout accountNumberTIL;

    View linkedDebitCardLayout;
    View inactiveAccountLayout;
    LinearLayout creditLimitContainer;
    private EditText creditLimitET;

    @Override
    protected void clearCache() {
        super.clearCache();
        userAccount = null;
        unlinkedDebitCardList = null;
    }

    @Override
    public String getScreenName() {
        return "Edit Account";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.edit_account);
    }

    @Override
    protected void initializeData() {

        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                UserAccountDao dao = DaoFactory.getUserAccountDao(connectionSource);
                userAccount = dao.queryForId(accountId);
                if(userAccount != null){
                    currentAccountType = userAccount.getType();
                    modifiedAccountType = currentAccountType;
                }
                // Child rows are found by the "parent_account_id" column.
                List<UserAccount> linkedAccounts = dao.queryForEq("parent_account_id", accountId);
                unlinkedDebitCardList = dao.getUnlinkedDebitCards(userAccount.getBankId());


                // Only children of type "debit-card" (any case) are attached to the account as
                // linked accounts; other types are dropped from the local list.
                Iterator i = linkedAccounts.iterator();
                while (i.hasNext()) {
                    UserAccount acc = (UserAccount) i.next();
                    if ("debit-card".equalsIgnoreCase(acc.getType())) {
                        userAccount.addLinkedAccount(acc);
                    }else{
                        i.remove();
                    }
                }

            } catch (Exception ex) {
                Log.e("WhizLib", "error initializing user account.", ex);
            }
        }
    }

    /**
     * Balance shown to the user: raw balance plus adjusted credits minus adjusted debits. For
     * example, 1000 + 200 - 50 = 1150. editAccount compares the typed value with this derived
     * value, not with the raw balance.
     */
    private double getBalanceAmount(UserAccount ua){
        return ua.getCurrentBalance() + ua.getAdjustedCredit() - ua.getAdjustedDebit();
    }

    /**
     * Outstanding amount on a card, moved the opposite way by the adjustments. For example, 500 -
     * 100 + 30 = 430.
     */
    private double getOutstandingAmount(UserAccount ua){
        return ua.getCurrentOutstanding() - ua.getAdjustedCredit() + ua.getAdjustedDebit();
    }

    @Override
    public void initializeView() {
        progressBar.setVisibility(View.GONE);

        // With no loaded account the main container stays hidden, as set in initViewComponents.
        if (userAccount != null) {
            mainContainer.setVisibility(View.VISIBLE);

            if (userAccount.isUserCreated()) {
                // Deleting is offered only for accounts the user created.
                setDeleteEnabled(true);
            } else {
                setDeleteEnabled(false);
            }

            if("bank".equalsIgnoreCase(userAccount.getType())) {

                accountNumberTIL.setHint("Account number (last 4 digits)");
                accountBalanceTIL.setHint("Account balance");
                inactiveAccountLayout.setVisibility(View.GONE);
                creditLimitContainer.setVisibility(View.GONE);
                linkedDebitCardLayout.setVisibility(View.VISIBLE);
                // The list is cleared first, so a repeated call does not add duplicate rows.
                // Linked cards are added checked, and the bank's unlinked cards follow unchecked.
                linkedDCListContainer.removeAllViews();
                if (userAccount.getLinkedAccounts() != null && userAccount.getLinkedAccounts().size() > 0) {
                    linkedDCListContainer.setVisibility(View.VISIBLE);
                    for (UserAccount linkedAccount : userAccount.getLinkedAccounts()) {
                        linkedDCListContainer.addView(getLinkedDebitCardView(linkedAccount, true));
                    }
                }

                if (unlinkedDebitCardList != null && unlinkedDebitCardList.size() > 0) {
                    linkedDCListContainer.setVisibility(View.VISIBLE);
                    // add delinked cards option..
                    for (UserAccount linkedAccount : unlinkedDebitCardList) {
                        linkedDCListContainer.addView(getLinkedDebitCardView(linkedAccount, false));
                    }
                }
            }else if("credit-card".equalsIgnoreCase(userAccount.getType())){
                accountNumberTIL.setHint("Card number (last 4 digits)");
                accountBalanceTIL.setHint("Amount outstanding");
                linkedDebitCardLayout.setVisibility(View.GONE);
                creditLimitContainer.setVisibility(View.VISIBLE);
                inactiveAccountLayout.setVisibility(View.VISIBLE);
            }

            // Checking a type radio here fires the listener set in initViewComponents, which sets
            // modifiedAccountType and the section visibility for that type.
            setAccountType();

            accountNameTV.setText(getUserAccountName());
            accountIdET.setText(userAccount.getDisplayAccountId().substring(1));
            // Runs after setAccountType, so for an editable number it shows the number field again
            // even after makeItDebitCardView has hidden it for a debit card.
            if (userAccount.isUserCreated() || userAccount.getDisplayAccountId().endsWith("xxxx"))
                accountNumberEditLayout.setVisibility(View.VISIBLE);
            else
                accountNumberEditLayout.setVisibility(View.GONE);

            if (StringUtils.isNotEmpty(userAccount.getNickname()))
                accountNicknameET.setText(userAccount.getNickname());
            // Credit cards show the outstanding amount and the total limit; other types show the
            // adjusted balance.
            if("credit-card".equalsIgnoreCase(userAccount.getType())) {
                accountBalanceET.setText(String.valueOf(getOutstandingAmount(userAccount)));
                creditLimitET.setText(String.valueOf(userAccount.getCurrentTotalLimit()));
            }else{
                accountBalanceET.setText(String.valueOf(getBalanceAmount(userAccount)));
            }
            // selectedAccountLabel is updated before check(). On a reload, the listener still
            // attached from the earlier load therefore sees the same id and opens no dialog. On
            // the first load, no listener is attached yet.
            if ("business".equalsIgnoreCase(userAccount.getSystemLabel())) {
                selectedAccountLabel =  R.id.account_label_business;
                accountTypeRadio.check(R.id.account_label_business);
            }
            else {
                selectedAccountLabel =  R.id.account_label_personal;
                accountTypeRadio.check(R.id.account_label_personal);
            }

            accountTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                   // Opens a dialog only when the newly checked id differs from the last confirmed
                   // label. Each branch also requires the matching button to be checked. A cancel
                   // that restores the old radio arrives with the old id and is ignored.
                   if(i!= selectedAccountLabel && i == R.id.account_label_business)
                   {
                       if(accountTypeBusinessRadio.isChecked())
                        showAlertForBusinessLabel();
                   }
                   else if(i!=selectedAccountLabel)
                   {
                       if(accountTypePersonalRadio.isChecked())
                        showAlertForPersonalLabel();
                   }
                }
            });

            // The listener is removed while the stored value is applied, so loading the account
            // does not open a confirmation.
            accountHide.setOnCheckedChangeListener(null);
            if (userAccount.isHideAccountTxns())
                accountHide.setChecked(true);
            else
                accountHide.setChecked(false);

            accountHide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // A change caused by a cancel handler's toggle() arrives with the flag false.
                    // It only sets the flag back to true and opens no dialog.
                    if(userToggledSwitchState)
                    {
                        if(isChecked)
                        {
                            showAlertForHideAccount();
                        }
                        else
                            showAlertForShowAccount();
                    }
                    else
                        userToggledSwitchState =true;
                }
            });

            // Same detach, set and reattach order as for the hide checkbox.
            accountInactive.setOnCheckedChangeListener(null);
            if (userAccount.isAccountInactive())
                accountInactive.setChecked(true);
            else
                accountInactive.setChecked(false);

            accountInactive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(userToggledSwitchState)
                    {
                        if(isChecked)
                        {
                            showAlertForInactiveAccount();
                        }
                        else
                            showAlertForActiveAccount();
                    }
                    else
                        userToggledSwitchState =true;
                }
            });

            // Opens the add-card dialog once, in add mode, when the screen was launched with the
            // add flag.
            if(showAddDebitCard) {
                showAddDebitCard = false;
                // show dialog to add new debit card....
                EditAccountActivity.DebitCardEditorDialogFragment dialog = new EditAccountActivity.DebitCardEditorDialogFragment();
                dialog.show(getSupportFragmentManager(), "add-debit-card-dialog");
            }
        }
    }

    /**
     * Binds all views and installs the listeners that do not depend on the loaded account. The
     * main container starts hidden until initializeView has an account to show.
     */
    private void initViewComponents() {
        rgSelectAccount = (RadioGroup)findViewById(R.id.rg_sel_account);
        llNickNameLayout = (LinearLayout)findViewById(R.id.ll_nick_name);
        llCurrBalance =(LinearLayout)findViewById(R.id.ll_current_balance);
        rlHideAccount = (RelativeLayout)findViewById(R.id.rl_hide_account);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        mainContainer.setVisibility(View.GONE);
        accountNameTV = (TextView) findViewById(R.id.account_name_tv);
        accountIdET = (EditText) findViewById(R.id.accountIdET);
        accountNumberTIL = (TextInputLayout)findViewById(R.id.account_number_til);
        accountNumberEditLayout = (LinearLayout)findViewById(R.id.account_number_edit_layout);

        accountBalanceET = (EditText) findViewById(R.id.accountBalanceET);
        creditLimitET = (EditText) findViewById(R.id.creditLimitET);
        creditLimitContainer = (LinearLayout) findViewById(R.id.ll_credit_limit);
        accountBalanceTIL = (TextInputLayout)findViewById(R.id.account_balance_til);
        accountNicknameET = (EditText) findViewById(R.id.accountNicknameET);
        accountTypeRadio = (RadioGroup) findViewById(R.id.account_label_rg);
        accountTypeBusinessRadio = (RadioButton) findViewById(R.id.account_label_business);
        accountTypePersonalRadio = (RadioButton) findViewById(R.id.account_label_personal);
        accountHide = (CheckBox) findViewById(R.id.accountHide);
        accountInactive = (CheckBox) findViewById(R.id.accountInactive);
        inactiveAccountLayout = findViewById(R.id.rl_inactive_account);
        linkedDebitCardLayout = findViewById(R.id.debit_card_layout);
        addNewDebitCardContainer = findViewById(R.id.new_debit_card_container);
        linkedDCListContainer = (LinearLayout) findViewById(R.id.debit_card_list_container);
        // Opens the card dialog without an account, which puts it in add mode.
        addNewDebitCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAccountActivity.DebitCardEditorDialogFragment dialog = new EditAccountActivity.DebitCardEditorDialogFragment();
                dialog.show(getSupportFragmentManager(), "add-debit-card-dialog");
            }
        });
        rgSelectAccount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Keeps modifiedAccountType and the visible sections in step with the type radio.
                // Any id other than the bank and debit card buttons is handled as a credit card.
                if(i==R.id.rb_bank_account) {
                    creditLimitContainer.setVisibility(View.GONE);
                    modifiedAccountType = "bank";
                    inactiveAccountLayout.setVisibility(View.GONE);
                    linkedDebitCardLayout.setVisibility(View.VISIBLE);
                    accountNumberTIL.setHint("Account number (last 4 digits)");
                    accountBalanceTIL.setHint("Account balance");
                }
                else if(i==R.id.rb_debit_card){
                    creditLimitContainer.setVisibility(View.GONE);
                    modifiedAccountType = "debit-card";
                    linkedDebitCardLayout.setVisibility(View.GONE);
                    inactiveAccountLayout.setVisibility(View.VISIBLE);
                    accountNumberTIL.setHint("Card number (last 4 digits)");
                    accountBalanceTIL.setHint("Account balance");
                }else {
                    creditLimitContainer.setVisibility(View.VISIBLE);
                    modifiedAccountType = "credit-card";
                    linkedDebitCardLayout.setVisibility(View.GONE);
                    inactiveAccountLayout.setVisibility(View.VISIBLE);
                    accountNumberTIL.setHint("Card number (last 4 digits)");
                    accountBalanceTIL.setHint("Amount outstanding");
                }
            }
        });

    }


    /**
     * Bank is matched case-sensitively, the card types ignoring case. For a missing or unknown
     * type nothing is checked, and the baseline is the id RadioGroup reports for no selection, -1.
     */
    private void setAccountType() {
        if("bank".equals(currentAccountType))
            rgSelectAccount.check(R.id.rb_bank_account);
        else if("debit-card".equalsIgnoreCase(currentAccountType)) {
            rgSelectAccount.check(R.id.rb_debit_card);
            makeItDebitCardView();
        }else if("credit-card".equalsIgnoreCase(currentAccountType)) {
            rgSelectAccount.check(R.id.rb_credit_card);
        }
        selectedAccountTypeId = rgSelectAccount.getCheckedRadioButtonId();
    }

    /**
     * Debit cards show the nickname only. Balance, hide option, number field and linked cards are
     * hidden.
     */
    private void makeItDebitCardView() {
        llNickNameLayout.setVisibility(View.VISIBLE);
        llCurrBalance.setVisibility(View.GONE);
        rlHideAccount.setVisibility(View.GONE);
        accountNumberEditLayout.setVisibility(View.GONE);
        linkedDebitCardLayout.setVisibility(View.GONE);
    }


    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if(userAccount != null && isAccountModified()) {
            Log.w("WhizLib", "Pressed back");
            showSaveChangesDialog();
        }else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Account Settings");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && StringUtils.isNotEmpty(bundle.getString("aId"))) {
            accountId = bundle.getString("aId");
            showAddDebitCard = bundle.getBoolean("add_debit_card", false);

        }
        initViewComponents();
    }

    @Override
    protected boolean onDeleteMenuItemClicked() {
        showDialogForDeleteConfirm();
        return true;
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        // Saving before the account has loaded only shows a toast. true marks the menu item as
        // handled in both cases.
        if (userAccount == null) {
            Toast.makeText(this, "Please wait while we load the details", Toast.LENGTH_LONG).show();
            return true;
        }
        editAccount();
        return true;
    }

    /**
     * Shows the shared message area with a progress bar and text, hides any earlier error, and
     * passes both views to DeleteAccountTask. The progress view may be null.
     */
    final void deleteUserAccount() {
        Log.i("WhizLib", "Delete Account confirm clicked");
        View msgContainer = findViewById(R.id.msgContainer);
        msgContainer.setVisibility(View.VISIBLE);
        View errorMsgContainer = findViewById(R.id.error_msg_container);
        errorMsgContainer.setVisibility(View.GONE);
        View progress = findViewById(R.id.msgProgressBar);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        TextView msg = (TextView) findViewById(R.id.msgText);
        msg.setText("Deleting the account...");

        (new DeleteAccountTask(this, userAccount, progress, msg)).execute();
    }

    /**
     * An empty message leaves the error area unchanged.
     */
    private void displayErrorMessage(String message) {

        if (StringUtils.isNotEmpty(message)) {
            View errorMsgContainer = findViewById(R.id.error_msg_container);
            errorMsgContainer.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.error_msg_text);
            textView.setText(message);
        }

    }

    /**
     * Finishes at once when nothing differs. Otherwise it checks the input, copies each changed
     * value into userAccount, and starts EditAccountTask only if at least one update flag was set.
     * Any validation error is shown on screen and leaves the activity open.
     */
    final void editAccount() {
        Log.w("WhizLib", "Edit account confirm clicked");
        View errorMsgContainer = findViewById(R.id.error_msg_container);
        errorMsgContainer.setVisibility(View.GONE);


        boolean update = false;
        if(isAccountModified()) {
            boolean accountIdUpdated = false;
            boolean accountTypeUpdated = false;
            boolean accountLabelUpdated = false;

            // The typed digits get the "x" prefix back, so four digits give a five-character id
            // such as "x1234".
            String accountDisplayId = "x" + accountIdET.getText().toString();
            double accountBalance;
            double creditLimit;
            try {
                // Empty input becomes 0; unparseable input stops the save with an error message.
                accountBalance = Double.parseDouble(accountBalanceET.getText().toString());
            } catch (Exception e) {
                Log.w("WhizLib", "Invalid balance amount", e);
                if (StringUtils.isNotEmpty(accountBalanceET.getText().toString())) {
                    displayErrorMessage("Please enter a valid balance amount");
                    return;
                }
                accountBalance = 0;
            }
            try {
                // Unlike the balance, an empty or unreadable limit never stops the save; it
                // becomes 0.
                creditLimit = Double.parseDouble(creditLimitET.getText().toString());
            } catch (Exception e) {
                Log.w("WhizLib", "Invalid balance amount", e);
                creditLimit = 0;
            }
            // Runs before the length check. A limit that is empty or fails to parse becomes 0 and
            // is treated as not given, so it is not compared here.
            if("credit-card".equalsIgnoreCase(modifiedAccountType) && creditLimit > 0 && creditLimit < accountBalance){
                // For example, a limit of 5000 with 6000 outstanding is rejected.
                displayErrorMessage("Invalid credit limit, less than outstanding");
                return;
            }

            // Only the length is checked: the prefix plus exactly four characters.
            if (accountDisplayId.length() != 5) {
                String errorMessage;
                if("credit-card".equalsIgnoreCase(modifiedAccountType))
                    errorMessage  = "Please enter 4 digits of credit card";
                else
                    errorMessage = "Please enter 4 digits of account number";
                displayErrorMessage(errorMessage);
                return;
            }
            if(currentAccountType != null && modifiedAccountType != null && !currentAccountType.equalsIgnoreCase(modifiedAccountType)){
                accountTypeUpdated = true;
                update = true;
            }
            if (!accountDisplayId.equalsIgnoreCase(userAccount.getDisplayAccountId())) {
                accountIdUpdated = true;
                update = true;
            }
            if ("credit-card".equalsIgnoreCase(modifiedAccountType)){
                // A positive limit is always written, and the available amount is the limit minus
                // the outstanding amount. For example, 5000 - 1200 = 3800.
                if(creditLimit > 0) {
                    userAccount.setCurrentTotalLimit(creditLimit);
                    userAccount.setCurrentAvailable(creditLimit - accountBalance);
                    userAccount.setDateCurrentUpdated(new Date());
                    update = true;
                }
                // A new outstanding amount is stored as a negative raw balance and as the
                // outstanding value. For example, 1200 gives -1200 and 1200. The adjustments are
                // zeroed, so getOutstandingAmount afterwards returns exactly 1200.
                if (accountBalance != getOutstandingAmount(userAccount)) { // set outstanding amount
                    userAccount.setCurrentBalance(-1.0*accountBalance);
                    userAccount.setCurrentOutstanding(accountBalance);
                    userAccount.setDateCurrentUpdated(new Date());
                    userAccount.setAdjustedCredit(0);
                    userAccount.setAdjustedDebit(0);
                    update = true;
                }
            }else if (accountBalance != getBalanceAmount(userAccount)) {
                // The typed balance becomes the raw balance and the adjustments are zeroed, so
                // getBalanceAmount afterwards returns the typed value.
                userAccount.setCurrentBalance(accountBalance);
                userAccount.setDateCurrentUpdated(new Date());
                userAccount.setAdjustedCredit(0);
                userAccount.setAdjustedDebit(0);
                update = true;
            }


            String accountNickName = accountNicknameET.getText().toString();
            // Compared ignoring case, so with no stored nickname even an empty field is written
            // here, although isAccountModified would not count it as a change.
            if (!accountNickName.equalsIgnoreCase(userAccount.getNickname())) {
                userAccount.setNickname(accountNickName);
                update = true;
            }

            String accountLabel = null;
            boolean isPersonal = accountTypeRadio.getCheckedRadioButtonId() == R.id.account_label_personal;
            if (isPersonal) {
                accountLabel = "personal";
            } else
                accountLabel = "business";
            if (!accountLabel.equalsIgnoreCase(userAccount.getSystemLabel())) {
                userAccount.setSystemLabel(accountLabel);
                accountLabelUpdated = true;
                update = true;
            }

            boolean hideTxn = false;
            if (accountHide.isChecked())
                hideTxn = true;
            if (hideTxn != userAccount.isHideAccountTxns()) {
                userAccount.setHideAccountTxns(hideTxn);
                update = true;
            }
            // The inactive flag is saved only for card types, matching the section that is visible
            // only for cards.
            if("credit-card".equalsIgnoreCase(modifiedAccountType) || "debit-card".equalsIgnoreCase(modifiedAccountType)){
                boolean inactive = false;
                if (accountInactive.isChecked())
                    inactive = true;
                if (inactive != userAccount.isAccountInactive()) {
                    userAccount.setAccountInactive(inactive);
                    update = true;
                }
            }

            // Cards unlinked in this session force a save even when no field changed.
            if (!update && userAccount.getUnlinkedAccounts().size() > 0) {
                update = true;
            }

            if (!update) {
                // A linked card whose parent is not this account was linked in this session, so it
                // also forces a save.
                for (UserAccount linkedAccount : userAccount.getLinkedAccounts()) {
                    if (userAccount.getId().equalsIgnoreCase(linkedAccount.getParentAccountId()))
                        continue;
                    update = true;
                    break;
                }
            }


            // Update if something changed.
            if (update) {
                View view = findViewById(R.id.msgContainer);
                view.setVisibility(View.VISIBLE);
                View errorMsgContainer1 = findViewById(R.id.error_msg_container);
                errorMsgContainer1.setVisibility(View.GONE);

                View progress = findViewById(R.id.msgProgressBar);
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
                TextView msg = (TextView) findViewById(R.id.msgText);
                msg.setText("Updating account...");
                Bundle params = new Bundle();
                params.putString("Action", "Save");
                // The event records the stored type. A new type reaches the task as
                // modifiedAccountType instead.
                params.putString("Account Type",userAccount.getType());
                logEvent("Edit Account", params);
                // The account object has already been changed in memory. The flags tell the task
                // whether the id, type and label changed, and it receives the new display id and
                // type.
                EditAccountTask editAccountTask = new EditAccountTask(this, userAccount, accountIdUpdated, accountDisplayId, accountTypeUpdated, modifiedAccountType, accountLabelUpdated, msg, progress);
                editAccountTask.execute();
            }else
                finish();
        } else
            finish();
    }

        /**
         * OK adds the card to the account's linked list in memory only; nothing is stored until
         * editAccount runs. Cancel unchecks the box so it matches the list again.
         */
        final void linkDebitCard(final CheckBox box, final UserAccount debitCard, final UserAccount bankAccount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage(R.string.link_debitcard_msg)
                .setTitle(R.string.link_debitcard_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                bankAccount.addLinkedAccount(debitCard);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                box.setChecked(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * OK removes the card from the linked list in memory. Cancel re-checks the box.
     */
    final void unlinkDebitCard(final CheckBox box, final UserAccount debitCard, final UserAccount bankAccount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage(R.string.unlink_debitcard_msg)
                .setTitle(R.string.unlink_debitcard_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                bankAccount.removeLinkedAccount(debitCard);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                box.setChecked(true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * OK keeps the new checked state. Cancel sets the flag before toggle(), so the listener treats
     * the undo as programmatic and opens no second dialog.
     */
    final void showAlertForInactiveAccount()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("Are you sure to mark this account inactive?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                userToggledSwitchState = false;
                accountInactive.toggle();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Mirror of the inactive confirmation for clearing the flag, with the same flag-then-toggle
     * undo.
     */
    final void showAlertForActiveAccount()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("Are you sure to mark this account active?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                userToggledSwitchState = false;
                accountInactive.toggle();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * OK records business as the confirmed label. Cancel re-checks personal, which matches
     * selectedAccountLabel and so opens no dialog.
     */
    final void showAlertForBusinessLabel()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("Marking it a Business account. Are you sure?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                selectedAccountLabel = R.id.account_label_business;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                accountTypeRadio.check(R.id.account_label_personal);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Mirror of the business confirmation: OK records personal, and cancel restores business
     * without a new dialog.
     */
    final void showAlertForPersonalLabel()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("Marking it a Personal account. Are you sure?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                selectedAccountLabel = R.id.account_label_personal;

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                accountTypeRadio.check(R.id.account_label_business);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same confirm-or-undo pattern for the hide checkbox, using the flag to silence the undo.
     */
    final void showAlertForHideAccount()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("Are you sure to hide this account, linked cards and all of its transactions from your view?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                userToggledSwitchState = false;
                accountHide.toggle();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Undo for unhiding, following the same flag-then-toggle order.
     */
    final void showAlertForShowAccount()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("This will show the account, linked cards and all of its transactions in your view.");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                userToggledSwitchState = false;
                accountHide.toggle();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The dialog is built on the base class's context field. Deleting starts only from OK, and
     * cancelling logs the cancellation.
     */
    private void showDialogForDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.delete_account_confirm_title));
        builder.setMessage(getString(R.string.dele_account_confirm_msg));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (dialog != null) {
                    dialog.dismiss();
                    deleteUserAccount();
                }
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                    logEventCancelled("Delete User Account");
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns true as soon as one difference is found. Type changes are reported immediately. With
     * the type unchanged, fields are compared to the loaded account, and then the type radio
     * baseline and card link changes are checked.
     */
    private boolean isAccountModified() {
        if ((currentAccountType == null || modifiedAccountType == null
                || currentAccountType.equalsIgnoreCase(modifiedAccountType))) {
            String accountDisplayId = "x" + accountIdET.getText().toString();
            if (!accountDisplayId.equalsIgnoreCase(userAccount.getDisplayAccountId())) {
                return true;
            } else {
                //check for balance and credit limit
                String balanceStr = accountBalanceET.getText().toString();
                double accountBalance;
                double creditLimit;
                try {
                    // An empty balance field is not compared, and an unreadable one is logged and
                    // ignored, so neither counts as a change here.
                    if (StringUtils.isNotEmpty(balanceStr)) {
                        accountBalance = Double.parseDouble(balanceStr);
                        if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
                            if(accountBalance != getOutstandingAmount(userAccount)){
                                return true;
                            }
                        }else if (accountBalance != getBalanceAmount(userAccount)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.w("WhizLib", "Invalid balance amount", e);
                }

                if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
                    try {
                        String limit = creditLimitET.getText().toString();
                        // An empty or unreadable limit is likewise not treated as a change.
                        if (StringUtils.isNotEmpty(limit)) {
                            creditLimit = Double.parseDouble(limit);
                            if (creditLimit != userAccount.getCurrentTotalLimit()) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        Log.w("WhizLib", "Invalid credit limit", e);
                    }
                }
            }
            if(accountNicknameET != null){
                String accountNickNameStr = accountNicknameET.getText().toString();
                // Same nickname rule as the card dialog: a change in letter case alone does not
                // count.
                if((StringUtils.isEmpty(userAccount.getNickname()) && StringUtils.isNotEmpty(accountNickNameStr))
                        || (StringUtils.isNotEmpty(userAccount.getNickname())&&!accountNickNameStr.equalsIgnoreCase(userAccount.getNickname())))
                    return true;
            }
            if(accountTypeRadio != null) {
                String accountLabel;
                boolean isPersonal = accountTypeRadio.getCheckedRadioButtonId() == R.id.account_label_personal;
                if (isPersonal) {
                    accountLabel = "personal";
                } else
                    accountLabel = "business";
                if (!accountLabel.equalsIgnoreCase(userAccount.getSystemLabel())) {
                    return true;
                }
            }
            if (accountHide != null) {
                boolean hideTxn = false;
                if (accountHide.isChecked())
                    hideTxn = true;
                if (hideTxn != userAccount.isHideAccountTxns()) {
                   return true;
                }
            }
            if(accountInactive != null) {
                if ("credit-card".equalsIgnoreCase(modifiedAccountType) || "debit-card".equalsIgnoreCase(modifiedAccountType)) {
                    boolean inactive = false;
                    if (accountInactive.isChecked())
                        inactive = true;
                    if (inactive != userAccount.isAccountInactive()) {
                        return true;
                    }
                }
            }
        }else
            return true;

        // Catches a changed type radio even when a null type skipped the comparison above.
        if(rgSelectAccount != null && selectedAccountTypeId != rgSelectAccount.getCheckedRadioButtonId()){
            return true;
        }
        // Check for debit card
        if (userAccount.getUnlinkedAccounts().size() > 0) {
            return true;
        }

        for (UserAccount linkedAccount : userAccount.getLinkedAccounts()) {
            if (userAccount.getId().equalsIgnoreCase(linkedAccount.getParentAccountId()))
                continue;
            return true;
        }

        return false;
    }

    /**
     * Save runs editAccount, which may stay on this screen and show an error. Discard finishes
     * without saving.
     */
    private void showSaveChangesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAccountActivity.this);
        builder.setMessage("You have not saved your changes!!");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                editAccount();

            }
        });
        builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Nickname if set; otherwise the type passed through Utils.getDisplayStr with "Unknown" as its
     * fallback. The display id follows, for example "Travel - x1234".
     */
    final String getDebitCardName(UserAccount linkedAccount) {
        StringBuilder name = new StringBuilder();
        if (StringUtils.isNotEmpty(linkedAccount.getNickname()))
            name.append(linkedAccount.getNickname());
        else
            name.append(Utils.getDisplayStr(linkedAccount.getType(), "Unknown"));

        name.append(" - ").append(linkedAccount.getDisplayAccountId());
        return name.toString();
    }

    /**
     * Uses the nickname if set. Otherwise it uses the bank name plus a type label, except for a
     * bank account whose name already contains "bank". For example, type "bank" and name "Acme
     * Bank" give "Acme Bank - x1234".
     */
    private String getUserAccountName() {
        StringBuilder name = new StringBuilder();
        if (StringUtils.isNotEmpty(userAccount.getNickname()))
            name.append(userAccount.getNickname());
        else {
            String bankName = userAccount.getBankName();
            name.append(bankName);
            if (!"bank".equalsIgnoreCase(userAccount.getType())
                    || !bankName.toLowerCase().contains("bank")) {
                String type = Utils.getDisplayStr(userAccount.getType(), "");
                if (StringUtils.isNotEmpty(type)) {
                    // "Bank " goes before the type only when enabled in AppConfig and neither the
                    // bank name nor the type label already contains "bank", ignoring case.
                    if (AppConfig.bankWordEnabled && !bankName.toLowerCase().contains("bank") && !type.toLowerCase().contains("bank")) {
                        type = "Bank " + type;
                    }
                    name.append(" ").append(type);
                }
            }
        }
        name.append(" - ").append(userAccount.getDisplayAccountId());
        return name.toString();
    }

    /**
     * Builds one card row whose checkbox starts in the given state. An OnClickListener is used
     * instead of a change listener so that setChecked calls from the cancel handlers do not reopen
     * a dialog.
     */
    private View getLinkedDebitCardView(final UserAccount linkedAccount, final boolean selected) {
        View linkedDebitCard = getLayoutInflater().inflate(R.layout.settings_account_linked_item, null, false);
        final CheckBox box = (CheckBox) linkedDebitCard.findViewById(R.id.link_checkbox);
        box.setChecked(selected);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (box.isChecked()) {
                    linkDebitCard(box, linkedAccount, userAccount);
                } else {
                    unlinkDebitCard(box, linkedAccount, userAccount);
                }
            }
        });
        box.setText(getDebitCardName(linkedAccount));
        View editDebitCard = linkedDebitCard.findViewById(R.id.account_edit_btn);
        // Opens the card dialog in edit mode for this row's account.
        editDebitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebitCardEditorDialogFragment dialog = new DebitCardEditorDialogFragment();
                dialog.setDebitCardAccount(linkedAccount);
                dialog.show(getSupportFragmentManager(), "edit-debit-card-dialog");
            }
        });
        return linkedDebitCard;
    }


}
