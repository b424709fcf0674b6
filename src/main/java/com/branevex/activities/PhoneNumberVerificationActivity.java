/*
 * Walks a user through verifying a phone number: onCreate wires the name, number and code inputs,
 * and their buttons send ACTION_KEY intents to PhoneVerificationService. Results come back as
 * broadcasts whose actions are listed by getIntentFilter and handled by updatesHandler. After a
 * number is submitted, a 30-second MyTimer counts down and then shows the code entry again, plus
 * the miss-call option when properties allow it. initializeData loads the "me" contact and the
 * miss-call properties that initializeView and the timer rely on. MissCallVerificationTask asks
 * the server for a miss-call verification and opens the dialer on success.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.model.Contact;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.services.PhoneVerificationService;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;

/**
 * The Activity class that is invoked when the user wants to perform phone verification.
 *
 * Provides a step by step mechanism for end-users to verify their phone numbers.
 */
public class PhoneNumberVerificationActivity extends BaseActivity {
  EditText name;
  EditText phoneNumber;
  Button verifyBtn;
  EditText verificationCode;
  Button verifyCodeBtn;
  ProgressBar progressBar;
  ProgressBar progressBarVC;
  /**
   * Progress shown on progressBar, recomputed on every timer tick as 100 minus the whole seconds
   * left.
   */
  int mProgressStatus = 0;
  /**
   * Set only when a number is submitted for SMS verification; null until then, which is why
   * onDestroy checks it.
   */
  CountDownTimer timer;
  View missCallLayout;
  TextView phoneNumberText;
  LinearLayout verificationLayout;
  LinearLayout verificationCodeLayout;
  TextView countdownText;
  View countdownLayout;
  private View verifiedIndicatorContainer;
  private ImageView verifiedIndicatorImage;
  /**
   * Number the user dials for miss-call verification, read from the app property
   * "call.to.verify.number"; stays null if loading fails.
   */
  String callToVerifyNumber = null;
  /**
   * Miss-call verification is offered only when this is true and callToVerifyNumber is not empty;
   * the failure handler, MyTimer and MissCallVerificationTask all apply the same check.
   */
  boolean callToVerifyEnabled = false;
  /**
   * Value of the "source" extra, or "Unknown" when absent; sent with every analytics event.
   */
  String source;
  /**
   * First "me" contact from the contact table, used to prefill the form; null if none exists or
   * loading failed.
   */
  private Contact meContact;

  /**
   * Receives broadcast intents from the back-end phone verification service that updates the user
   * about the status of the verification process.
   */
  BroadcastReceiver updatesHandler = new BroadcastReceiver() {
    // Dispatches on the action string. The synced and sync-failed cases are accepted but do
    // nothing. Success closes the screen. Failure hides the spinner and countdown and returns the
    // user to code entry.
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // Whenever the phone number is synced with the server successfully.
      if (intent.getAction().equals("ACTION_USER_MOBILE_SYNCED")) {

      }
      // Whenever the phone number is verified successfully.
      else if (intent.getAction().equals("ACTION_USER_MOBILE_VERIFIED")) {
        informUserOfResult(true);
        verifyCodeBtn.setVisibility(View.VISIBLE);
        finish();
      }
      // Whenever the verification of the phone number failed.
      else if (intent.getAction().equals("ACTION_USER_MOBILE_VERIFICATION_FAILED")) {
        informUserOfResult(false);
        progressBarVC.setVisibility(View.GONE);
        countdownLayout.setVisibility(View.GONE);
        verificationLayout.setVisibility(View.GONE);
        verifyCodeBtn.setVisibility(View.VISIBLE);
        // The miss-call layout appears only if the feature is enabled and a number to call is
        // configured.
        if (callToVerifyEnabled && StringUtils.isNotEmpty(callToVerifyNumber)) {
          missCallLayout.setVisibility(View.VISIBLE);
        }
        verificationCodeLayout.setVisibility(View.VISIBLE);
      }
      // Whenever the phone number could not be synced with the server.
      else if (intent.getAction().equals("ACTION_USER_MOBILE_SYNC_FAILED")) {

      }

    }
  };

  /**
   * Informs the end user of the verification result.
   * Currently uses a 'Toast'.
   * @param verificationSuccessful whether the phone number was verified
   */
  final void informUserOfResult(boolean verificationSuccessful) {
    // On success this also sets RESULT_OK before finishing, so a caller that started this activity
    // for a result sees the verification succeeded.
    if (verificationSuccessful) {
      Toast.makeText(getApplicationContext(), "Your mobile number has been verified successfully!", Toast.LENGTH_SHORT).show();
      setResult(RESULT_OK);
      finish();
    } else {
      Toast.makeText(getApplicationContext(), "Verification code you entered was wrong.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Starts the miss-call verification, or shows the connection dialog when offline.
   * @param view the clicked view
   */
  public void callToVerify(View view) {
    // When offline, a connection dialog is shown instead. Its negative button opens the system
    // settings screen so the user can turn on connectivity.
    if (!Utils.isOnline(this)) {
      ConnectionDialogFragment fragment = new ConnectionDialogFragment();
      fragment.setNegativeListener(new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
          dialog.dismiss();
          startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
      });
      fragment.show(getSupportFragmentManager(), "connection-dialog");
    } else {
      Bundle eventInfo = new Bundle();
      eventInfo.putString("source", source);
      eventInfo.putString("Type", "MISS-CALL");
      eventInfo.putString("Action", "Init");
      logEvent("Phone Verification", eventInfo);
      // The task reads callToVerifyNumber and the displayed phone number from this activity, so it
      // must run after a number has been submitted and shown in phoneNumberText.
      new MissCallVerificationTask(PhoneNumberVerificationActivity.this).execute();
    }
  }

  @Override
  public IntentFilter getIntentFilter() {
    // Must list exactly the actions compared in updatesHandler; an action left out here never
    // reaches the receiver.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_USER_MOBILE_VERIFIED");
    intentFilter.addAction("ACTION_USER_MOBILE_SYNCED");
    intentFilter.addAction("ACTION_USER_MOBILE_VERIFICATION_FAILED");
    intentFilter.addAction("ACTION_USER_MOBILE_SYNC_FAILED");
    return intentFilter;
  }

  @Override
  public BroadcastReceiver getUpdatesHandler() {
    return updatesHandler;
  }

  @Override
  protected void initContentView() {
    setContentView(R.layout.phone_verification);
  }

  @Override
  protected void initializeData() {
    try {
      ConnectionSource connectionSource = getConnection();
      // Loads the contact first, so initializeView can prefill the form from it.
      meContact = DaoFactory.getContactDao(connectionSource).getFirstMeContact();
      initializeUser();
      AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connectionSource);
      callToVerifyNumber = appPropertyDao.getString("call.to.verify.number");
      callToVerifyEnabled = appPropertyDao.getBoolean("call.to.verify.enabled", false);
    } catch (Exception sqle) {
      Log.e("WhizLib", "", sqle);
    }
  }

  @Override
  public void initializeView() {
    if (meContact != null) {
      name.setText(meContact.getName());
      // The country code is stripped for display, which keeps the value within the 10-character
      // limit the phone watcher applies to input without "+91".
      phoneNumber.setText(ContactUtils.stripCountryCode(meContact.getPhoneNumber()));
    }
  }

  @Override
  public void onBackPressed() {
    // The dialog cannot be dismissed by tapping outside it. Only "Yes" leaves the screen, and it
    // reports RESULT_CANCELED.
    new AlertDialog.Builder(PhoneNumberVerificationActivity.this)
       .setMessage(getResources().getString(R.string.cancel_verification_activity_msg))
        .setCancelable(false).
        setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
          }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.dismiss();
          }
        })
        .show();
  }

  @Override
  protected void onDestroy() {
    // Cancelling stops onTick and onFinish, which would otherwise keep changing views of this
    // destroyed activity through MyTimer's reference.
    if (timer != null) {
      timer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null && bundle.containsKey("source")) {
      this.source = bundle.getString("source");
    } else {
      this.source = "Unknown";
    }
    name = findViewById(R.id.name);
    phoneNumber = findViewById(R.id.phoneNumber);
    verifyBtn = findViewById(R.id.verifyBtn);
    phoneNumberText = findViewById(R.id.user_phone_text);
    verificationCode = findViewById(R.id.verificationCode);
    countdownText = findViewById(R.id.countdown);
    verifyCodeBtn = findViewById(R.id.verifyCodeBtn);
    progressBar = findViewById(R.id.progressBar);
    progressBarVC = findViewById(R.id.progressBarVC);
    missCallLayout = findViewById(R.id.miss_call_layout);
    countdownLayout = findViewById(R.id.countdown_layout);
    verificationLayout = findViewById(R.id.verificationLayout);
    verificationCodeLayout = findViewById(R.id.verificationCodeLayout);
    // Starting state: only the name and number entry (verificationLayout) is visible; the code
    // entry, countdown, spinner and miss-call option stay hidden until a number is submitted.
    progressBarVC.setVisibility(View.GONE);
    missCallLayout.setVisibility(View.GONE);
    countdownLayout.setVisibility(View.GONE);
    verificationLayout.setVisibility(View.VISIBLE);
    verificationCodeLayout.setVisibility(View.GONE);
    verifiedIndicatorContainer = findViewById(R.id.verified_indicator_container);
    verifiedIndicatorImage = findViewById(R.id.verified_indicator_image);

    phoneNumber.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(final Editable s) {
        // Caps input at 13 characters when it starts with "+91" and at 10 otherwise, keeping the
        // cursor at the end. For example, typing an 11th digit into "9876543210" trims it back to
        // those 10. The setText call fires this watcher again, but the new text is within the
        // limit, so the recursion stops after one pass.
        if (s.toString().startsWith("+91") && s.length() > 13) {
          phoneNumber.setText(s.toString().substring(0, 13));
          phoneNumber.setSelection(13);
        }
        if (!s.toString().startsWith("+91") && s.length() > 10) {
          phoneNumber.setText(s.toString().substring(0, 10));
          phoneNumber.setSelection(10);
        }
      }

      public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
      }

      public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      }
    });
    verificationCode.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(final Editable s) {
        // Longer codes are cut to 6 characters. Reaching exactly 6 reveals verifyCodeBtn, which
        // the failure broadcast may have hidden.
        if (s.length() > 6) {
          verificationCode.setText(s.toString().substring(0, 6));
          verificationCode.setSelection(6);
        } else if (s.length() == 6) {
          verifyCodeBtn.setVisibility(View.VISIBLE);
        }
      }

      public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
      }

      public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      }
    });

    // Read once here. The verify button's "already verified" shortcut uses this captured value,
    // not a fresh read.
    final boolean mobileVerified = getCurrentUser().isMobileVerified();
    if (mobileVerified) {
      verifiedIndicatorContainer.setVisibility(View.VISIBLE);
      verifiedIndicatorImage.setVisibility(View.VISIBLE);
    } else {
      verifiedIndicatorContainer.setVisibility(View.GONE);
      verifiedIndicatorImage.setVisibility(View.GONE);
    }
    verifyBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        if (!Utils.isOnline(PhoneNumberVerificationActivity.this)) {
          ConnectionDialogFragment fragment = new ConnectionDialogFragment();
          fragment.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              dialog.dismiss();
              startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
          });
          fragment.show(getSupportFragmentManager(), "connection-dialog");
        } else {
          String normalizedPhoneNumber = null;
          String user_phno ="";
          String user_name = "";

          normalizedPhoneNumber = ContactUtils.normalizePhoneNumber(phoneNumber.getText().toString().trim());
          // Rejects the number if the normalized form is empty or shorter than 13 characters. Only
          // the normalized value is checked and sent, never the raw text.
          if (StringUtils.isEmpty(normalizedPhoneNumber) || normalizedPhoneNumber.length() < 13) {
            Toast.makeText(PhoneNumberVerificationActivity.this, "Please enter a valid Phone Number.",
               Toast.LENGTH_LONG).show();
            return;
          }

          String fName = name.getText().toString().trim();
          if (fName.length() <= 0) {
            Toast.makeText(PhoneNumberVerificationActivity.this, "Please enter a valid Name.",
                    Toast.LENGTH_LONG).show();
            return;
          }
          // Builds the stored display name from the current user's first and last names, skipping
          // a name equal to "first" or "last" (ignoring case). If the first name is skipped,
          // user_name stays empty and any typed name counts as a change.
          String fNameOld = getCurrentUser().getFirstName();
          if (StringUtils.isNotEmpty(fNameOld) && !"first".equalsIgnoreCase(fNameOld)) {
            String lNameOld = getCurrentUser().getLastName();
            if (StringUtils.isNotEmpty(lNameOld) && !"last".equalsIgnoreCase(lNameOld)) {
              user_name = fNameOld + " " + lNameOld;
            } else {
              user_name = fNameOld;
            }
          }

          if (getCurrentUser().getPhoneNumber() != null) {
            user_phno = ContactUtils.normalizePhoneNumber(getCurrentUser().getPhoneNumber());
          }

          Utils.hideKeyboard(PhoneNumberVerificationActivity.this, phoneNumber.getWindowToken());

          // For a number that matches the stored number and is already verified: if the name also
          // matches, nothing is sent. If only the name changed, ACTION_SET_AND_VERIFY_CODE is sent
          // with auto-verify on, and the countdown and code entry are skipped.
          if (StringUtils.isNotEmpty(normalizedPhoneNumber) && normalizedPhoneNumber.equalsIgnoreCase(user_phno)
                      && mobileVerified) {
            if(fName.equalsIgnoreCase(user_name)) {
              Toast.makeText(PhoneNumberVerificationActivity.this, "This number is already verified.",
                      Toast.LENGTH_LONG).show();
              return;
            } else {
              verifyBtn.setEnabled(false);
              Intent msgIntent = new Intent(context, PhoneVerificationService.class);

              msgIntent.putExtra("ACTION_KEY", "ACTION_SET_AND_VERIFY_CODE");
              msgIntent.putExtra("AUTO_VERIFY_KEY", true);
              msgIntent.putExtra("PHONE_NUMBER_KEY", normalizedPhoneNumber);
              msgIntent.putExtra("NAME_KEY", fName);
              context.startService(msgIntent);
              return;
            }
          }

          // A new or unverified number starts SMS verification. The service gets the name and
          // number, and the view switches to the countdown and code entry.
          Bundle eventInfo = new Bundle();
          eventInfo.putString("Type", "SMS");
          eventInfo.putString("source", source);
          eventInfo.putString("Action", "Init");
          logEvent("Phone Verification", eventInfo);
          Intent msgIntent = new Intent(PhoneNumberVerificationActivity.this, PhoneVerificationService.class);
          msgIntent.putExtra("ACTION_KEY", "ACTION_SET_NAME_PHONE");
          msgIntent.putExtra("AUTO_VERIFY_KEY", false);
          msgIntent.putExtra("PHONE_NUMBER_KEY", normalizedPhoneNumber);
          msgIntent.putExtra("NAME_KEY", fName);
          startService(msgIntent);

          // The verify button stays disabled for the rest of this activity's life, because no
          // shown code enables it again. Changing the number means leaving the screen.
          verifyBtn.setEnabled(false);
          progressBarVC.setVisibility(View.GONE);
          missCallLayout.setVisibility(View.GONE);
          verificationLayout.setVisibility(View.GONE);
          phoneNumberText.setText(normalizedPhoneNumber);
          countdownLayout.setVisibility(View.VISIBLE);
          verificationCodeLayout.setVisibility(View.VISIBLE);
          // 30000 ms total with a 1000 ms tick gives about 30 onTick calls, counting the displayed
          // seconds down from 30 toward 1.
          timer = new MyTimer(PhoneNumberVerificationActivity.this, 30000, 1000).start();
        }
      }
    });

    verifyCodeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        if (!Utils.isOnline(PhoneNumberVerificationActivity.this)) {
          ConnectionDialogFragment fragment = new ConnectionDialogFragment();
          fragment.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              dialog.dismiss();
              startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
          });
          fragment.show(getSupportFragmentManager(), "connection-dialog");
        } else {
          String vc = verificationCode.getText().toString().trim();
          // Only the length is checked here. Whether the code is correct comes back as the
          // verified or failed broadcast.
          if (vc.length() < 6) {
            Toast.makeText(PhoneNumberVerificationActivity.this, "Verification code should contain 6 digits.", Toast.LENGTH_LONG)
               .show();
            return;
          }

          // Hides the button while the code is checked, so it cannot be submitted twice. The
          // failure broadcast shows it again.
          verifyCodeBtn.setVisibility(View.GONE);
          progressBarVC.setVisibility(View.VISIBLE);
          missCallLayout.setVisibility(View.GONE);
          countdownLayout.setVisibility(View.GONE);
          verificationLayout.setVisibility(View.GONE);
          verificationCodeLayout.setVisibility(View.VISIBLE);
          String code = verificationCode.getText().toString().trim();

          Utils.hideKeyboard(PhoneNumberVerificationActivity.this, verificationCode.getWindowToken());
          Intent msgIntent = new Intent(PhoneNumberVerificationActivity.this, PhoneVerificationService.class);
          msgIntent.putExtra("ACTION_KEY", "ACTION_VERIFY_CODE");
          msgIntent.putExtra("AUTO_VERIFY_KEY", false);
          msgIntent.putExtra("VERIFICATION_CODE_KEY", code);
          startService(msgIntent);
        }
      }
    });
  }

  /**
   * Static nested class with an explicit activity reference, so the timer reaches the activity
   * only through that field; onDestroy cancels it.
   */
  static class MyTimer extends CountDownTimer {

    final PhoneNumberVerificationActivity activity;

    public MyTimer(final PhoneNumberVerificationActivity activity, final long millisInFuture, final long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.activity = activity;
    }

    @Override
    public void onFinish() {
      // When the countdown ends, the user can still type the code. The miss-call option is added
      // under the same enabled-and-configured check used for failed verification.
      activity.countdownLayout.setVisibility(View.GONE);
      activity.verificationLayout.setVisibility(View.GONE);
      if (activity.callToVerifyEnabled && StringUtils.isNotEmpty(activity.callToVerifyNumber)) {
        activity.missCallLayout.setVisibility(View.VISIBLE);
      }
      activity.verificationCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(final long millisUntilFinished) {
      // Integer division drops the remainder. For example, 29500 ms left shows "29" and sets the
      // progress to 100 - 29 = 71.
      final int time = (int) (millisUntilFinished / 1000);
      activity.countdownText.setText(time + "");
      activity.mProgressStatus = 100 - time;
      activity.progressBar.setProgress(activity.mProgressStatus);
    }
  }

  /**
   * Runs the miss-call request off the UI thread. The boolean response carries the result from
   * doInBackground to onPostExecute.
   */
  static class MissCallVerificationTask extends AsyncTask<Void, Void, Void> {
    final PhoneNumberVerificationActivity activity;
    private boolean response = false;

    MissCallVerificationTask(final PhoneNumberVerificationActivity phoneNumberVerificationActivity) {
      this.activity = phoneNumberVerificationActivity;
    }

    @Override
    protected Void doInBackground(final Void... params) {
      // If the feature is disabled or has no number, the verifier is never called and response
      // stays false, so the user gets the "disabled" toast.
      if (activity.callToVerifyEnabled && StringUtils.isNotEmpty(activity.callToVerifyNumber)) {
        MissCallVerifier verifier = new MissCallVerifier(activity, activity.getCurrentUser());
        // Uses the number shown in phoneNumberText, which the verify button set from the
        // normalized input, with the country code removed.
        response = verifier.initiateMissCallVerification(ContactUtils.stripCountryCode(activity.phoneNumberText.getText().toString().trim()));
      }
      return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
      super.onPostExecute(result);
      if (response) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + activity.callToVerifyNumber));
        // Opens the dialer with the verification number filled in, using request code 1101; the
        // user still places the call themselves.
        activity.startActivityForResult(intent, 1101);
      } else {
        Toast.makeText(activity, "Sorry! Miss call to verify is disabled right now.", Toast.LENGTH_LONG).show();
      }
    }
  }
}
