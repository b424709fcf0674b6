/*
 * A dialog that tells the user how to check a bank or card balance, either by giving a missed-call
 * number or by showing an SMS number and command with up to two inputs. onCreateDialog reads the
 * arguments (template type, no-data flow, registration flag), inflates the layout, binds the views
 * and attaches listeners. setup must then be called with the bank, account, SMS template and
 * account list; it decides whether the call/SMS radio group is shown and which panel opens first.
 * showSmsPanel and showCallPanel switch the shared views and the smsShown/callShown flags.
 * validateInputs checks the typed values against the template's command patterns. onStart swaps in
 * the OK button's click listener.
 */
package com.branevex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.SmsCommandPattern;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SMSBankingDialog extends DialogFragment {

    /**
     * Maps an upper-case pattern code to the label used in input hints and in validation messages;
     * filled once by the static block.
     */
    static Map<String, String> labelsByCode;
    Context context;
    UserAccount userAccount;
    List<UserAccount> userAccounts;
    BankSmsTemplate smsTemplate;
    Bank bank;
    String templateType;
    // Control flow
    boolean smsShown = false;
    /**
     * smsShown and callShown record which panel is on screen; each panel method sets one and
     * clears the other, and showLoadError clears both.
     */
    boolean callShown = false;
    /**
     * Set by showSmsPanel: true when the template has no command patterns, false once at least one
     * input is laid out; it is left as it was when no SMS number or message syntax is found.
     */
    boolean patternsMissing = false;
    /**
     * Set only by showLoadError, when setup rejects its arguments.
     */
    boolean loadFailed = false;
    /**
     * Computed in setup and read again by showCallPanel, so the radio group stays hidden when only
     * one of the call and SMS options can be offered.
     */
    private boolean hideRadioGroup = false;
    /**
     * Read from the "noDataFlow" argument; it picks the footnote text, hides the footnote in the
     * call panel and adds "_no_data" to the title resource name.
     */
    boolean noDataFlow = false;

    /**
     * Read from a dialog argument; when true the non-card path skips the call panel, hides the
     * radio group and changes the sub-header text.
     */
    boolean registrationSmsNotPresent = false;

    // Text UI elements
    private TextView errorView;
    private TextView footnoteView;
    private TextView progressMessage;
    private LinearLayout progressContainer, userInputLayout;
    private ProgressBar progressBar;

    // Call panel UI
    private LinearLayout callLayout;
    private TextView missedCallNumberView;

    // SMS Panel UI
    private LinearLayout smsLayout;
    TextView smsToView;
    TextView smsCommandView;
    TextView smsTextFirstView;
    TextView smsTextSecondView;
    private TextInputLayout firstInputLayout;
    private TextInputLayout secondInputLayout;
    EditText firstInput;
    EditText secondInput;

    // Radio group
    private RadioGroup balanceOptionGroup;
    private RadioButton smsButton;
    private RadioButton missedCallButton;

    ProgressDialog progressDialog;

    static {
        labelsByCode = new HashMap<>();
        labelsByCode.put("BAN", "Account Number");
        labelsByCode.put("DCN", "Debit Card Number");
        labelsByCode.put("UID", "User-Id");
        labelsByCode.put("MPIN", "mPIN");
        labelsByCode.put("CUSTID", "Customer ID");
        labelsByCode.put("ANN", "Account Nick Name");
        labelsByCode.put("SPIN", "SMS Pin");
        labelsByCode.put("ATYPE", "Account Type");
        labelsByCode.put("PWD", "Password");
        labelsByCode.put("SBPWD", "SMS banking password");
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the dialog.
     */
    public SMSBankingDialog() {

    }

    /**
     * Builds an input hint from the label, the digit rule and the optional flag. For example, code
     * "ban" with last digits, 4 digits and not optional gives "Account Number (last 4 digits)". An
     * unknown code adds no label, and a null pattern gives an empty string.
     */
    private static String describePattern(SmsCommandPattern pattern) {
        StringBuilder desc = new StringBuilder();
        if (pattern != null) {
            String code = pattern.getText().toUpperCase();
            if (labelsByCode.containsKey(code)) {
                desc.append(labelsByCode.get(code));
            }

            if (pattern.isLastDigits()) {
                desc.append(" (last");
            }

            if (pattern.getDigitCount() > 0) {
                desc.append(" ").append(pattern.getDigitCount()).append(" digits)");
            }

            if (pattern.isOptional()) {
                desc.append(" (Optional)");
            }
        }
        return desc.toString();
    }

    /**
     * Prefill value for an input that asks for the last digits. For BAN it uses the current
     * account's display id: "XXXX1234" with 4 digits gives "1234", but with 6 digits the result
     * "XX1234" contains an x, so "" is returned. The same empty result comes back when the id is
     * shorter than the digit count.
     */
    private String lastDigitsFor(SmsCommandPattern pattern, int digitCount) {
        if (pattern != null) {
            String code = pattern.getText().toUpperCase();
            if (code.equalsIgnoreCase("BAN") && userAccount != null) {
                String accId = userAccount.getDisplayAccountId();
                int len = accId.length();
                if (len < digitCount) {
                    return "";
                }
                String lastDigits = accId.substring(len - digitCount);
                if (lastDigits.toLowerCase().contains("x")) {
                    return "";
                } else {
                    return lastDigits;
                }
            } else if (code.equalsIgnoreCase("DCN")) {
                if (userAccounts != null && !userAccounts.isEmpty()) {
                    for (UserAccount account : userAccounts) {
                        String accId = account.getDisplayAccountId();
                        int len = accId.length();
                        if (len >= digitCount) {
                            // return the last digits of the first account whose digits are not masked
                            String lastDigits = accId.substring(len - digitCount);
                            if (!lastDigits.toLowerCase().contains("x")) {
                                return lastDigits;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    // Returns an error message for the first invalid input, or null when the inputs are valid
    static String validateInputs(SMSBankingDialog dialog, String firstValue, String secondValue) {
        // smsTemplate must already be set by setup. Each pattern is checked in a fixed order
        // (empty, then length, then digits only), and the first failure moves focus to its field.
        List<SmsCommandPattern> patterns = dialog.smsTemplate.getSmsCommandPatterns();
        if (patterns != null) {
            if (patterns.size() > 0) {
                SmsCommandPattern pattern = patterns.get(0);
                if (!pattern.isOptional() && StringUtils.isEmpty(firstValue)) {
                    dialog.firstInput.requestFocus();
                    return labelsByCode.get(pattern.getText().toUpperCase()) + " cannot be empty";
                }
                // A value that is present but optional still has to meet the digit rule. With 4
                // digits, "123" fails the length check, and "12a4" passes it but fails the
                // digits-only check.
                if (pattern.getDigitCount() > 0 && StringUtils.isNotEmpty(firstValue)) {
                    Pattern.compile("[0-9]+");
                    if (firstValue.length() != pattern.getDigitCount()) {
                        dialog.firstInput.requestFocus();
                        return labelsByCode.get(pattern.getText().toUpperCase()) + " should be " + pattern.getDigitCount()
                                + " digits";
                    }
                    if (!firstValue.matches("[0-9]+")) {
                        dialog.firstInput.requestFocus();
                        return labelsByCode.get(pattern.getText().toUpperCase()) + " should be numbers only";
                    }
                }
            }
            // The second input is checked only when the first one passes, because every failure
            // returns at once.
            if (patterns.size() > 1) {
                SmsCommandPattern pattern = patterns.get(1);
                if (!pattern.isOptional() && StringUtils.isEmpty(secondValue)) {
                    dialog.secondInput.requestFocus();
                    return labelsByCode.get(pattern.getText().toUpperCase()) + " cannot be empty";
                }
                if (pattern.getDigitCount() > 0 && StringUtils.isNotEmpty(secondValue)) {
                    if (secondValue.length() != pattern.getDigitCount()) {
                        dialog.secondInput.requestFocus();
                        return labelsByCode.get(pattern.getText().toUpperCase()) + " should be " + pattern.getDigitCount()
                                + " digits";
                    }
                    if (!secondValue.matches("[0-9]+")) {
                        dialog.secondInput.requestFocus();
                        return labelsByCode.get(pattern.getText().toUpperCase()) + " should be numbers only";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills the SMS panel. The visibility changes and flags are applied before the number check,
     * so the panel opens even when no number or syntax is available, in which case its text and
     * inputs are left as they were.
     */
    private void showSmsPanel(Bank bank, BankSmsTemplate smsTemplate) {
        callLayout.setVisibility(View.GONE);
        smsLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        footnoteView.setVisibility(View.VISIBLE);
        smsShown = true;
        callShown = false;

        if(this.noDataFlow) {
            footnoteView.setText(this.context.getString(R.string.sms_banking_footnotes_sms_rates_apply));
        } else {
            footnoteView.setText(this.context.getString(R.string.sms_banking_footnotes_for_sms));
        }

        // Card balance uses the card SMS contacts, while other types use the primary contacts; in
        // both cases the short form is the fallback when the full number is empty.
        String number = null;
        if ("CC_BALANCE".equalsIgnoreCase(this.templateType)) {
            number = bank.getCcPrimarySmsContact();
            if (StringUtils.isEmpty(number)) {
                number = bank.getCcPrimarySmsContactShort();
            }
        } else {
            number = bank.getPrimarySmsContact();
            if (StringUtils.isEmpty(number)) {
                number = bank.getPrimarySmsContactShort();
            }
        }
        if (StringUtils.isNotEmpty(number) && smsTemplate != null && StringUtils.isNotEmpty(smsTemplate.getMessageSyntax())) {
            smsToView.setText(number.trim());
            smsCommandView.setText(smsTemplate.getSmsCommand().trim());

            List<SmsCommandPattern> patterns = smsTemplate.getSmsCommandPatterns();
            if (patterns != null && patterns.size() > 0) {
                if (patterns.size() > 0) {
                    SmsCommandPattern pattern = patterns.get(0);
                    firstInputLayout.setHint(describePattern(pattern));
                    int digitCount = pattern.getDigitCount();
                    if (digitCount > 0) {
                        // The length filter stops typing past the required digit count, and the
                        // prefilled last digits already fit within it.
                        firstInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digitCount)});
                        String lastDigits = lastDigitsFor(pattern, digitCount);
                        firstInput.setText(lastDigits);
                    }
                    firstInputLayout.setVisibility(View.VISIBLE);
                    firstInput.setVisibility(View.VISIBLE);
                    // Focus goes to the first input so the user can type at once; the second input
                    // does not take focus.
                    firstInput.requestFocus();
                }

                if (patterns.size() > 1) {
                    SmsCommandPattern pattern = patterns.get(1);
                    secondInputLayout.setHint(describePattern(pattern));
                    int digitCount = pattern.getDigitCount();
                    if (digitCount > 0) {
                        secondInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digitCount)});
                        String lastDigits = lastDigitsFor(pattern, digitCount);
                        secondInput.setText(lastDigits);
                    }
                    secondInputLayout.setVisibility(View.VISIBLE);
                    secondInput.setVisibility(View.VISIBLE);
                }

                // The input area is shown only when at least one pattern exists.
                userInputLayout.setVisibility(View.VISIBLE);
                patternsMissing = false;
            } else {
                patternsMissing = true;
            }
        }
    }

    // Shows the SMS panel of the given dialog; the account and account list are not used
    static void openSmsPanel(SMSBankingDialog dialog, Bank bank, UserAccount account, BankSmsTemplate template,
            List accounts) {
        dialog.showSmsPanel(bank, template);
    }

    /**
     * Needs bank and context to be assigned by setup beforehand. The missed-call radio button is
     * checked so the radio group matches the panel shown.
     */
    final void showCallPanel() {
        smsLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);

        if(hideRadioGroup) {
            balanceOptionGroup.setVisibility(View.GONE);
        } else {
            balanceOptionGroup.setVisibility(View.VISIBLE);
        }

        if(noDataFlow) {
            footnoteView.setVisibility(View.GONE);
        } else {
            footnoteView.setVisibility(View.VISIBLE);
        }

        missedCallButton.setChecked(true);

        smsShown = false;
        callShown = true;
        // Card balance shows the card enquiry number, and other types show the account balance
        // enquiry number.
        if ("CC_BALANCE".equalsIgnoreCase(this.templateType)) {
            missedCallNumberView.setText(bank.getCcBalEnquiryNumber());
        } else {
            missedCallNumberView.setText(bank.getBalanceEnquiryNumber());
        }
        // The footnote text is set even when noDataFlow has hidden the footnote.
        footnoteView.setText(this.context.getString(R.string.sms_banking_footnotes_for_call));
    }

    /**
     * Reuses the progress container as an error area: the spinner is hidden and the message turns
     * red. getResources needs the fragment to be attached.
     */
    private void showLoadError() {
        smsLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        balanceOptionGroup.setVisibility(View.GONE);
        footnoteView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadFailed = true;
        smsShown = false;
        callShown = false;
        progressMessage.setText("Failed to load data");
        progressMessage.setTextColor(getResources().getColor(R.color.red));
    }

    public final void clearError() {
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * Must run after onCreateDialog, because it reads templateType and changes views bound there.
     * When the arguments are rejected it returns before storing any of them.
     */
    public final void setup(Context cxt, Bank bnk, UserAccount userAccnt, BankSmsTemplate sTemplate, List<UserAccount> accounts) {

        if("CC_BALANCE".equalsIgnoreCase(this.templateType)) {
            // For card balance both the bank and the account are required, plus at least one of an
            // enquiry number or a template.
            if (bnk == null || userAccnt == null || (!StringUtils.isNotEmpty(bnk.getCcBalEnquiryNumber()) && sTemplate == null)) {
                showLoadError();
                return;
            }

            context = cxt;
            bank = bnk;
            userAccount = userAccnt;
            smsTemplate = sTemplate;
            userAccounts = accounts;

            // The radio group is shown only when both options exist: a card enquiry number and a
            // template with syntax whose SMS number, full or short, is not empty.
            this.hideRadioGroup = !StringUtils.isNotEmpty(bnk.getCcBalEnquiryNumber());
            if(this.bank != null && this.smsTemplate != null && StringUtils.isNotEmpty(this.smsTemplate.getMessageSyntax())) {
                String number = bnk.getCcPrimarySmsContact();
                if (StringUtils.isEmpty(number)) {
                    number = bnk.getCcPrimarySmsContactShort();
                }
                if(StringUtils.isEmpty(number)) {
                    this.hideRadioGroup = true;
                }
            } else {
                this.hideRadioGroup = true;
            }

            if(this.hideRadioGroup) {
                balanceOptionGroup.setVisibility(View.GONE);
            } else {
                balanceOptionGroup.setVisibility(View.VISIBLE);
            }

            // The call panel is preferred whenever a card enquiry number exists, and the SMS panel
            // is used otherwise.
            if (StringUtils.isNotEmpty(bnk.getCcBalEnquiryNumber())) {
                showCallPanel();
            } else {
                showSmsPanel(bnk, sTemplate);
            }
        } else {
            // The error shows when there is no bank, or when there is no account and the bank
            // gives neither option.
            if (bnk == null || (userAccnt == null && !StringUtils.isNotEmpty(bnk.getBalanceEnquiryNumber()) && sTemplate == null)) {
                showLoadError();
                return;
            }

            context = cxt;
            bank = bnk;
            userAccount = userAccnt;
            smsTemplate = sTemplate;
            userAccounts = accounts;

            // Starts hidden unless an enquiry number exists and the registration flag is off; the
            // SMS checks below can only hide it further.
            this.hideRadioGroup = !StringUtils.isEmpty(bnk.getBalanceEnquiryNumber()) && !this.registrationSmsNotPresent ? false : true;

            if(bank != null && smsTemplate != null && StringUtils.isNotEmpty(smsTemplate.getMessageSyntax())) {
                String number = bnk.getPrimarySmsContact();
                if (StringUtils.isEmpty(number)) {
                    number = bnk.getPrimarySmsContactShort();
                }

                if(StringUtils.isEmpty(number)) {
                    this.hideRadioGroup = true;
                }

            } else {
                this.hideRadioGroup = true;
            }

            if(this.hideRadioGroup) {
                balanceOptionGroup.setVisibility(View.GONE);
            } else {
                balanceOptionGroup.setVisibility(View.VISIBLE);
            }

            // Example: if the bank has an enquiry number but registrationSmsNotPresent is true,
            // the SMS panel opens and the radio group stays hidden.
            if (StringUtils.isNotEmpty(bnk.getBalanceEnquiryNumber()) && !this.registrationSmsNotPresent) {
                showCallPanel();
            } else {
                showSmsPanel(bnk, sTemplate);
            }
        }
    }

    /**
     * Shows the progress container with the message, or "Gathering information..." when the
     * message is null or empty, and hides both panels, the radio group and the footnote.
     */
    public final void showLoading(String message) {
        if (StringUtils.isEmpty(message)) {
            message = "Gathering information...";
        }
        progressMessage.setText(message);
        progressContainer.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        balanceOptionGroup.setVisibility(View.GONE);
        footnoteView.setVisibility(View.GONE);
    }

    /**
     * Dismisses progressDialog only when it is non-null, and otherwise does nothing.
     */
    public final void dismissProgress() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the message above the inputs; clearError hides it again.
     */
    public final void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongViewCast")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Each argument falls back to a default when it is absent: "BALANCE", false and false.
        Bundle bundle = this.getArguments();
        if(bundle != null && bundle.containsKey("templateType")) {
            this.templateType = bundle.getString("templateType");
        } else {
            this.templateType = "BALANCE";
        }

        if(bundle != null && bundle.containsKey("noDataFlow")) {
            this.noDataFlow = bundle.getBoolean("noDataFlow");
        } else {
            this.noDataFlow = false;
        }

        if(bundle != null && bundle.containsKey("noDataFlowSmsBankingRegistrationSmsNotPresent")) {
            this.registrationSmsNotPresent = bundle.getBoolean("noDataFlowSmsBankingRegistrationSmsNotPresent");
        } else {
            this.registrationSmsNotPresent = false;
        }

        Resources resources = getActivity().getResources();

        // The title resource name comes from the type and the flag. For example, "CC_BALANCE" with
        // noDataFlow gives "sms_dialog_title_cc_balance_no_data". getIdentifier returns 0 for an
        // unknown name, and getString then throws, so a string resource with that name must exist.
        String title = getString(resources.getIdentifier("sms_dialog_title_".concat(this.templateType.toLowerCase()).concat(this.noDataFlow?"_no_data":""), "string", getActivity().getPackageName()));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_sms_banking, null);

        smsLayout = (LinearLayout) view.findViewById(R.id.ll_base_sms_layout);

        balanceOptionGroup = (RadioGroup) view.findViewById(R.id.rg_bal_enquiry);
        smsButton = (RadioButton) view.findViewById(R.id.rb_sms);
        missedCallButton = (RadioButton) view.findViewById(R.id.rb_missedcall);

        callLayout = (LinearLayout) view.findViewById(R.id.ll_base_call_layout);
        missedCallNumberView = (TextView) view.findViewById(R.id.missed_call_to);

        footnoteView = (TextView) view.findViewById(R.id.addtional_foot_notes);

        TextView subHeader = (TextView) view.findViewById(R.id.subHeader);

        // The layout's default sub-header stays unless the registration flag is set.
        if(this.registrationSmsNotPresent) {
            subHeader.setText(this.getString(R.string.sms_banking_reg_sub_header));
        }
        missedCallButton.setOnClickListener(new MissedCallClickListener(this));
        smsButton.setOnClickListener(new SmsOptionClickListener(this));

        progressMessage = (TextView) view.findViewById(R.id.progress_message);
        progressContainer = (LinearLayout) view.findViewById(R.id.progress_container);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        smsToView = (TextView) view.findViewById(R.id.sms_to);
        smsCommandView = (TextView) view.findViewById(R.id.sms_command);
        smsTextFirstView = (TextView) view.findViewById(R.id.sms_text_first);
        smsTextSecondView = (TextView) view.findViewById(R.id.sms_text_second);
        errorView = (TextView) view.findViewById(R.id.error_sms_banking);
        firstInputLayout = (TextInputLayout) view.findViewById(R.id.til_edit_first);
        secondInputLayout = (TextInputLayout) view.findViewById(R.id.til_edit_second);
        firstInput = (EditText) view.findViewById(R.id.text_edit_first);
        secondInput = (EditText) view.findViewById(R.id.text_edit_second);
        userInputLayout = (LinearLayout) view.findViewById(R.id.user_input_layout);

        // Watchers are attached to both inputs whether or not setup later shows them.
        FirstInputWatcher watcher1 = new FirstInputWatcher(this);
        SecondInputWatcher watcher2 = new SecondInputWatcher(this);

        firstInput.addTextChangedListener(watcher1);
        secondInput.addTextChangedListener(watcher2);

        // The OK listener set here is replaced in onStart by one attached straight to the button.
        builder.setView(view)
                .setTitle(title)
                .setPositiveButton("OK", new ConfirmClickListener(this))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this));
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * getButton returns the button only after the dialog is shown, which DialogFragment does in
     * super.onStart(). Setting the listener on the button itself stops the alert dialog from
     * closing on its own when OK is pressed.
     */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogStartClickListener(this));
        }
    }

}
