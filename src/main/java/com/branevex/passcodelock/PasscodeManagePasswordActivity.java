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

import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

/**
 * Sets, turns off or changes the 4-digit passcode, by "type": 0 sets a new one (entered twice),
 * 1 turns it off (the current one first), 2 changes it (the current one, then the new one twice).
 * Done gives RESULT_OK. "message" replaces the first prompt; "forced" leaves no way back.
 */
public class PasscodeManagePasswordActivity extends AppCompatActivity {

    public static final int ENABLE_PASSLOCK = 0;
    public static final int DISABLE_PASSLOCK = 1;
    public static final int CHANGE_PASSWORD = 2;

    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int type;
    private int step;
    private String newPasscode;
    private boolean forced;
    private EditText passcodeInput;
    private TextView messageText;
    private TextView errorText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PasscodeLockManager.getInstance().getAppLock().enable(getApplication());
        setContentView(R.layout.passcode_view);
        final Intent intent = getIntent();
        type = intent.getIntExtra("type", ENABLE_PASSLOCK);
        forced = intent.getBooleanExtra("forced", false);
        messageText = (TextView) findViewById(R.id.passcode_message);
        errorText = (TextView) findViewById(R.id.passcode_error);
        passcodeInput = (EditText) findViewById(R.id.passcode_input);
        findViewById(R.id.passcode_email).setVisibility(View.GONE);
        findViewById(R.id.passcode_forgot).setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        ((Button) findViewById(R.id.passcode_ok)).setOnClickListener(new View.OnClickListener() {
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
        showStep(type == ENABLE_PASSLOCK ? STEP_NEW : STEP_CURRENT);
        final String message = intent.getStringExtra("message");
        if (StringUtils.isNotEmpty(message)) {
            messageText.setText(message);
        }
    }

    private void showStep(final int step) {
        this.step = step;
        passcodeInput.setText("");
        if (step == STEP_CURRENT) {
            messageText.setText(R.string.enter_current_pin);
        } else if (step == STEP_NEW) {
            messageText.setText(R.string.enter_new_pin);
        } else {
            messageText.setText(R.string.confirm_new_pin);
        }
    }

    private void showError(final String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
    }

    final void submit() {
        final String passcode = passcodeInput.getText().toString();
        if (passcode.length() != PasscodeLock.PASSCODE_LENGTH) {
            showError(getString(R.string.pin_must_be_4_digits));
            return;
        }
        final PasscodeLock lock = PasscodeLockManager.getInstance().getAppLock();
        if (step == STEP_CURRENT) {
            if (!lock.checkPasscode(passcode)) {
                showError(getString(R.string.wrong_pin_attempts, lock.getFailedAttempts()));
                passcodeInput.setText("");
                return;
            }
            errorText.setVisibility(View.GONE);
            if (type == DISABLE_PASSLOCK) {
                lock.setPasscode(null);
                setResult(RESULT_OK);
                finish();
            } else {
                showStep(STEP_NEW);
            }
        } else if (step == STEP_NEW) {
            newPasscode = passcode;
            errorText.setVisibility(View.GONE);
            showStep(STEP_CONFIRM);
        } else if (passcode.equals(newPasscode)) {
            lock.setPasscode(newPasscode);
            setResult(RESULT_OK);
            finish();
        } else {
            newPasscode = null;
            showStep(STEP_NEW);
            showError(getString(R.string.pins_do_not_match));
        }
    }

    @Override
    public void onBackPressed() {
        if (forced) {
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
