package com.branevex.passcodelock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.utils.AccountUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

/**
 * Asks for the 4-digit passcode. As the app lock (extra "unlock") it checks the passcode that is
 * set: the right one closes it, a wrong one is refused and counted, and back leaves the app.
 * Otherwise it captures a passcode for the caller and returns it as "passcode" (the launcher
 * sends it to the server); "Forgot PIN?" there, or the forgot mode, returns the account's email
 * instead, which the launcher treats as a passcode reset.
 */
public class CapturePasscodeActivity extends AppCompatActivity {

    private boolean unlockMode;
    private boolean forgotMode;
    private String email;
    private EditText passcodeInput;
    private TextView messageText;
    private TextView errorText;
    private Button okButton;
    private Button forgotButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PasscodeLockManager.getInstance().getAppLock().enable(getApplication());
        setContentView(R.layout.passcode_view);
        final Intent intent = getIntent();
        unlockMode = intent.getBooleanExtra(PasscodeLock.EXTRA_UNLOCK, false);
        email = intent.getStringExtra("email");
        if (StringUtils.isEmpty(email)) {
            email = intent.getStringExtra("user_email");
        }
        messageText = (TextView) findViewById(R.id.passcode_message);
        errorText = (TextView) findViewById(R.id.passcode_error);
        passcodeInput = (EditText) findViewById(R.id.passcode_input);
        okButton = (Button) findViewById(R.id.passcode_ok);
        forgotButton = (Button) findViewById(R.id.passcode_forgot);
        final TextView emailText = (TextView) findViewById(R.id.passcode_email);

        final String message = intent.getStringExtra("message");
        messageText.setText(StringUtils.isNotEmpty(message) ? message : getString(R.string.enter_your_pin));
        if (StringUtils.isNotEmpty(email)) {
            emailText.setText(email);
            emailText.setVisibility(View.VISIBLE);
        } else {
            emailText.setVisibility(View.GONE);
        }
        if (intent.getBooleanExtra("error", false)) {
            showError(getString(R.string.wrong_pin_try_again));
        } else {
            errorText.setVisibility(View.GONE);
        }
        // The lock has no way around it; a captured passcode can be reset for the account.
        forgotButton.setVisibility(!unlockMode && StringUtils.isNotEmpty(email) ? View.VISIBLE : View.GONE);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showForgotMode();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submit();
            }
        });
        passcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() == PasscodeLock.PASSCODE_LENGTH) {
                    submit();
                }
            }
        });
        if (intent.getBooleanExtra("enter_forgot_mode", false)
                || intent.getBooleanExtra("only_show_forgot_mode", false)) {
            showForgotMode();
        }
    }

    private void showError(final String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    final void showForgotMode() {
        forgotMode = true;
        messageText.setText(R.string.forgot_pin_message);
        passcodeInput.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        forgotButton.setVisibility(View.GONE);
        okButton.setText(R.string.reset_pin);
    }

    final void submit() {
        if (forgotMode) {
            // The account whose passcode is reset; the launcher reads it back on RESULT_OK.
            AccountUtils.setForgotPasscodeState(this, true, email);
            final Intent data = new Intent();
            data.putExtra("passcode", email);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        final String passcode = passcodeInput.getText().toString();
        if (passcode.length() != PasscodeLock.PASSCODE_LENGTH) {
            showError(getString(R.string.pin_must_be_4_digits));
            return;
        }
        if (unlockMode) {
            final PasscodeLock lock = PasscodeLockManager.getInstance().getAppLock();
            if (lock.checkPasscode(passcode)) {
                setResult(RESULT_OK);
                finish();
            } else {
                passcodeInput.setText("");
                showError(getString(R.string.wrong_pin_attempts, lock.getFailedAttempts()));
            }
            return;
        }
        if (getIntent().getBooleanExtra("clear-forgot-mode", false)) {
            AccountUtils.setForgotPasscodeState(this, false, null);
        }
        final Intent data = new Intent();
        data.putExtra("passcode", passcode);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (unlockMode) {
            // Going back must not reveal the locked screen.
            moveTaskToBack(true);
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
