/*
 * Drives the app's startup screen: on a first run it loads the known accounts in the background
 * and lets the user pick an email, then create or restore an account; on later runs it starts
 * setup straight away. Work is handed to StartupService through intents, and the service's
 * progress, backup and passcode results come back as local broadcasts to a receiver registered
 * only between onResume and onPause. The currentBackupState field records which restore or
 * recovery screen is pending so that onResume can redraw it, and each screen method resets it to
 * NONE once shown. When setup finishes, launchActivity picks a screen from the notification type
 * or opens the summary screen, and results of passcode and payment screens come back through
 * onActivityResult.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branevex.EmailAccountSpinnerAdapter;
import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.config.AppConfig;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBackup;
import com.branevex.filter.AccountFilter;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.services.StartupService;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.AccountUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.vpi.CirclePageIndicator;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LauncherActivity extends BaseActivity {
    public static final String TAG = "LauncherActivity";

    public static final String KEY_BILL_ID = "BillId";
    public static final String KEY_NOTIFICATION_TAG = "Tag";
    public static final String PAYMENT_PORTAL = "payment_portal";

    /**
     * Request code whose result sends the user to the default summary screen; it is used for
     * screens opened from a notification.
     */
    public static final int REQUEST_CODE_NOTIFICATION_LAUNCH_FINISH = 1001;

    /**
     * Used for passcode prompts raised by the service broadcast, and for any showPasswordDialog
     * call with a non-positive code; a successful result restarts setup with the entered passcode.
     */
    public static final int REQUEST_CODE_PASSCODE = 1003;

    /**
     * Result of the forgot-passcode screen opened from onResume; on success the user goes on to
     * either a backup restore or a new account.
     */
    private static final int REQUEST_CODE_FORGOT_PASSCODE_UNSET = 1004;

    /**
     * Result of the external payment page opened with ACTION_VIEW; any result moves on to the
     * summary screen.
     */
    private static final int REQUEST_CODE_BILL_PAY = 1005;

    /**
     * Passcode prompt shown before restoring a backup for an account that has a PIN.
     */
    public static final int REQUEST_CODE_BACKUP_PASSCODE = 1008;

    /**
     * Passcode prompt shown before creating a new account over an existing one that has a PIN.
     */
    public static final int REQUEST_CODE_CREATE_PASSCODE = 1009;

    /**
     * Result of the bills history screen opened for a biller of type other.
     */
    private static final int REQUEST_CODE_BILLER_TYPE_OTHER = 1007;

    /**
     * Set to the activity itself in onCreate; listeners and Utils calls use it.
     */
    Context context;

    /**
     * Read from the first_run flag in onCreate, true when unset; it decides between the account
     * picker and starting setup directly.
     */
    protected boolean firstRun = true;

    /**
     * Pending restore or recovery screen. onResume redraws it, and the screen methods reset it to
     * NONE once they have drawn on a resumed activity.
     */
    CurrentBackupState currentBackupState = CurrentBackupState.NONE;

    /**
     * Set by initView once the account data is shown, so later resumes neither reload it nor
     * redraw the initial progress.
     */
    boolean dataInitialized;

    /**
     * Keeps onResume from starting a second background load while one is still running.
     */
    private boolean initDataRunning = false;

    boolean loadedFromDump = false;

    private boolean pendingMessages = false;

    /**
     * Bill id taken from a bill-pay notification. -1 means none, and it is reset to -1 once passed
     * on.
     */
    private int billId = -1;

    private boolean doGcmRegistration = false;

    ProgressBar progressBar;

    View firstRunScreen;

    View progressLayout;

    View pickAccountLayout;

    TextView progressBarText;
    TextView progressTitleText;

    ViewPager screenPager;

    private PagerAdapter pagerAdapter;
    CirclePageIndicator pageIndicator;

    private TextView backupInfoTV;

    private Button start;

    private View progressContainer;

    private View tncLayout;

    Spinner emailSpinner;

    private View accountListLayout;

    private TextView emailTV;

    private View createAccountButton;

    private View selectEmailLayout;

    private View emailListDropDown;

    private View restoreAccountLayout;

    private View restoreAccountButton;

    /**
     * When true and userName is non-empty, initView skips the picker and starts setup; initData
     * sets it to false.
     */
    private boolean proceedAhead;
    /**
     * Email chosen for setup; it is passed to StartupService and to the passcode screen.
     */
    String userName;
    private AlertDialog forgotPasscodeEmailDialog;

    /**
     * Screen opened once setup ends with no notification target.
     */
    static final Class DEFAULT_ACTIVITY = SummaryActivity.class;

    /**
     * Device email ids without duplicates, in the order returned; the picker lists these.
     */
    private List<String> existingSystemAccounts = null;

    /**
     * Server-known users keyed by email, keeping the most recently active user for each email.
     */
    Map<String, User> existingUserAccountMap = null;

    /**
     * Latest backup for each email, filled only for users that have one; setEmailAccount expects
     * it to be non-null.
     */
    private Map<String, UserBackup> existingUserBackupMap = null;

    /**
     * Receives StartupService broadcasts. Three kinds are told apart by their extras:
     * check_backup, download_backup, or general setup progress.
     */
    private BroadcastReceiver mvServiceBReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            String receiverData = null;
            final boolean downloadBackup = intent.getBooleanExtra(
                    "download_backup", false);
            final boolean checkBackup = intent.getBooleanExtra(
                    "check_backup", false);

            if (checkBackup) {
                final int code = intent
                        .getIntExtra("code", -1);
                // A missing error extra counts as an error here, unlike the download branch, where
                // it defaults to false.
                final boolean error = intent.getBooleanExtra(
                        "error", true);
                if (error) {
                    receiverData = intent
                            .getStringExtra("message");

                    // A failure without a message leaves the screen as it is.
                    if (StringUtils.isNotEmpty(receiverData)) {

                        displayBackupFailedState(receiverData, code);
                    }
                } else if (code == 1){

                    // The state is set before the call so that the download screen can be redrawn
                    // in onResume if the activity is not resumed; the call itself resets it to
                    // NONE when it draws.
                    currentBackupState = CurrentBackupState.PRE_BACKUP_DOWNLOAD;

                    preDownloadBackupExecution();

                    return;
                }

            } else if (downloadBackup) {
                final int code = intent
                        .getIntExtra("code", -1);
                final boolean error = intent.getBooleanExtra(
                        "error", false);
                if (error) {
                    receiverData = intent
                            .getStringExtra("message");

                    if (StringUtils.isNotEmpty(receiverData)) {

                        displayBackupFailedState(receiverData, code);
                    }
                } else if (code == 1) {

                    // Restore finished: the restoring screen is shown, the run is no longer
                    // treated as a first run, a success event is logged, and setup restarts for
                    // the same user.
                    currentBackupState = CurrentBackupState.POST_BACKUP_DOWNLOAD;
                    postDownloadBackupExecution();

                    firstRun = false;

                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("success", true);
                    logEvent("Existing User - Restore", bundle);

                    initInBackground(null, true);

                    return;
                } else {
                    final int total = intent.getIntExtra(
                            "total", -1);
                    final int progress = intent.getIntExtra(
                            "progress", -1);
                    // Only a consistent pair updates the bar, and missing extras stay -1 and are
                    // skipped. For example, total 200 and progress 50 show a quarter-filled bar.
                    if (total >= 0 && progress >= 0 && progress <= total) {
                        progressBar.setIndeterminate(false);
                        progressBar.setMax(total);
                        progressBar.setProgress(progress);

                        progressTitleText
                                .setText(R.string.downloading_backup_);
                    }
                }
            } else {

                final boolean passwordWrong = intent.getBooleanExtra(
                        "passwordWrong", false);
                final boolean passwordPrompt = intent.getBooleanExtra(
                        "passwordPrompt", false);
                final boolean registered = intent.getBooleanExtra(
                        "registered", false);
                // After registration the event is sent and PROPERTY_REGISTRATION_EVENT_LOGGED is
                // stored as true.
                if (registered) {
                    Utils.sendRegistrationEvent(LauncherActivity.this);
                    Utils.putBoolean(LauncherActivity.this,
                            "PROPERTY_REGISTRATION_EVENT_LOGGED", true);
                }
                final boolean done = intent.getBooleanExtra(
                        "done", false);
                if (done) {
                    getCurrentUser();
                }

                // Views change only when the activity is resumed; a broadcast arriving at any
                // other time updates nothing on screen.
                if (isActivityResumed()) {

                    if (loadedFromDump)
                        Toast.makeText(getApplicationContext(),
                                R.string.initializing_from_dump,
                                Toast.LENGTH_LONG).show();

                    // The service needs a passcode. The default prompt text is shown, in error
                    // mode after a wrong entry, and the result returns under REQUEST_CODE_PASSCODE
                    // because -1 is not positive.
                    if (passwordPrompt) {
                        String msg = null;
                        if (passwordWrong) {
                            showPasswordDialog(-1, msg, true);
                        } else {
                            showPasswordDialog(-1, msg, false);
                        }
                    } else if (done) {
                        // Setup is complete: proceedForFinish shows the start button on a first
                        // run, or opens the next screen otherwise.
                        proceedForFinish();
                    } else {

                        displayProgressUI(true);
                        // pc is a percentage: with pc 40 the bar shows 40 of 100 and the title is
                        // formatted with 40%.
                        final int percentCompleted = intent.getIntExtra(
                                "pc", 0);
                        final String msg = intent
                                .getStringExtra("desc");

                        progressBar.setProgress(percentCompleted);
                        progressBar.setMax(100);
                        progressBar.setIndeterminate(false);
                        progressLayout.setVisibility(View.VISIBLE);

                        if (StringUtils.isNotEmpty(msg)) {
                            progressBarText.setText(msg);
                        }

                        progressTitleText.setText(getString(
                                R.string.set_up_progress,
                                percentCompleted + "%"));
                    }
                }
            }
        }
    };

    public LauncherActivity() {
    }

    /**
     * Cancels the bill notification that launched the activity, using its Tag extra and billId;
     * both must be present.
     */
    private void cancelNotification() {
        final String tag = getIntent().getStringExtra(KEY_NOTIFICATION_TAG);
        if (StringUtils.isNotEmpty(tag) && billId != -1) {
            final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(tag, billId);
        }
    }

    /**
     * A notification id of 0 is the default when the extra is absent, and means there is nothing
     * to cancel.
     */
    private void cancelNotification(final String tag, final int notificationId) {
        if (StringUtils.isNotEmpty(tag) && notificationId != 0) {
            final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(tag, notificationId);
        }
    }

    /**
     * Ends a failed check or download. It logs the failure with its code, returns to the account
     * picker, and shows the message near the top of the screen, 30 pixels down.
     */
    final void displayBackupFailedState(final String receiverData,
            final int code) {

        currentBackupState = CurrentBackupState.NONE;
        final Bundle bundle = new Bundle();
        bundle.putBoolean("success", false);
        bundle.putInt("error-code", code);
        logEvent("Existing User - Restore", bundle);

        screenPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        firstRunScreen.setVisibility(View.GONE);

        progressBar.setIndeterminate(false);
        progressLayout.setVisibility(View.GONE);
        pickAccountLayout.setVisibility(View.VISIBLE);
        final Toast toast = Toast.makeText(LauncherActivity.this, receiverData,
                Toast.LENGTH_LONG);

        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }

    /**
     * Shows the progress area over the intro pager. With the flag true, the four intro pages and
     * their indicator appear; otherwise a single logo page appears and the indicator is hidden.
     */
    final void displayProgressUI(final boolean showIndicatorAndScreens) {
        firstRunScreen.setVisibility(View.GONE);
        screenPager.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        pickAccountLayout.setVisibility(View.GONE);

        if (!showIndicatorAndScreens)
            pageIndicator.setVisibility(View.GONE);
        else
            pageIndicator.setVisibility(View.VISIBLE);

        // The adapter is built only once, so the flag passed on the first call fixes which pages
        // appear; later calls only change visibility.
        if (pagerAdapter == null) {
            pagerAdapter = new ScreenSlidePagerAdapter(LauncherActivity.this,
                    getSupportFragmentManager(), showIndicatorAndScreens);
            screenPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(screenPager);
            pageIndicator.setViewPager(screenPager);

            final int count = pagerAdapter.getCount();
            final Handler handler = new Handler();

            // auto-advance the pages until the user swipes or the last page is shown
            handler.postDelayed(new Runnable() {
                // Index this runnable last moved to; a different real index means the user swiped.
                int currentIndex = 0;

                @Override
                public void run() {
                    final int realIndex = screenPager.getCurrentItem();

                    // Stops at the last page or after a swipe. With four pages the pager moves at
                    // 7, 14 and 21 seconds and stops at the check at 28 seconds; with one page it
                    // stops at the first check.
                    if (currentIndex == count - 1
                            || currentIndex != realIndex) {
                        handler.removeCallbacks(this);
                        return;
                    } else {
                        currentIndex = currentIndex + 1;
                        // Reposted before the move, so the next check runs 7 seconds after this
                        // page change.
                        handler.postDelayed(this,
                                7000L);
                        screenPager.setCurrentItem(currentIndex, true);
                    }
                }
            }, 7000L);
        }
    }

    /**
     * Shows the restoring step after a backup download. It does nothing unless the activity is
     * resumed, which leaves the state for onResume to replay.
     */
    final void postDownloadBackupExecution() {

        if (isActivityResumed()) {
            progressBar.setIndeterminate(true);

            screenPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            firstRunScreen.setVisibility(View.VISIBLE);

            pickAccountLayout.setVisibility(View.GONE);

            progressLayout.setVisibility(View.VISIBLE);

            progressTitleText.setText(R.string.restoring_backup_);

            currentBackupState = CurrentBackupState.NONE;
        }
    }

    /**
     * Shows the authenticating step before a backup check, and only when the activity is resumed.
     */
    final void preCheckBackupExecution() {
        if (isActivityResumed()) {
            screenPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            pickAccountLayout.setVisibility(View.GONE);
            firstRunScreen.setVisibility(View.VISIBLE);

            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.authenticating_);
            currentBackupState = CurrentBackupState.NONE;
        }
    }

    /**
     * Shows the indeterminate downloading step, and only when the activity is resumed.
     */
    final void preDownloadBackupExecution() {
        if (isActivityResumed()) {
            progressBar.setIndeterminate(true);

            screenPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            firstRunScreen.setVisibility(View.VISIBLE);
            pickAccountLayout.setVisibility(View.GONE);

            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.downloading_backup_);
            currentBackupState = CurrentBackupState.NONE;
        }
    }

    /**
     * Makes emailId the current choice and wires the create and restore buttons for it. The
     * restore section appears only when that email has a backup.
     */
    final void setEmailAccount(final String emailId) {

        userName = emailId;
        emailTV.setText(userName);
        createAccountButton.setVisibility(View.VISIBLE);

        createAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                logEvent("MV New Account");
                // mv_restore records the choice, so the forgot-passcode result knows whether to
                // restore or to create.
                Utils.putBoolean(context, "mv_restore", false);
                Utils.putString(context, "PROPERTY_REG_METHOD", "new");

                // An existing account with a PIN needs that PIN before a new account is made;
                // otherwise setup starts with no passcode.
                if (existingUserAccountMap != null
                        && existingUserAccountMap.get(userName) != null
                        && existingUserAccountMap.get(userName).isPinSet()) {
                    if (existingUserAccountMap.get(userName).isPinSet())
                        showPasswordDialog(REQUEST_CODE_CREATE_PASSCODE, null,
                                false);
                } else {
                    progressBar.setIndeterminate(true);

                    progressLayout.setVisibility(View.VISIBLE);
                    progressTitleText.setText(R.string.processing_);

                    initInBackground(null, true);
                }
            }
        });

        restoreAccountLayout.setVisibility(View.GONE);

        if (existingUserBackupMap.containsKey(userName)) {

            final UserBackup existingUserBackup = existingUserBackupMap
                    .get(userName);
            final String sysModelName = existingUserBackup.getDeviceModel();
            final String sysMan = existingUserBackup.getDeviceManufacturer();

            final StringBuilder str = new StringBuilder()
                    .append("Last backup: ");

            // The manufacturer is added only when the model does not already contain it, ignoring
            // case. Manufacturer acme with model Acme X1 gives Acme X1, while model X1 gives ACME
            // X1.
            if (StringUtils.isNotEmpty(sysMan)) {
                if (StringUtils.isEmpty(sysModelName)
                        || !(sysModelName.toLowerCase().indexOf(
                                sysMan.toLowerCase()) != -1)) {
                    str.append(sysMan.toUpperCase()).append(" ");
                }
            }

            if (StringUtils.isNotEmpty(sysModelName)) {
                str.append(sysModelName);
            }

            // getDateCreated is read as milliseconds for Date and formatted by DateUtils, after a
            // dash.
            str.append(
                    new StringBuilder(" - ").append(
                            DateUtils.formatDate(new Date(existingUserBackup
                                    .getDateCreated()))).toString());

            backupInfoTV.setText(str.toString());
            restoreAccountLayout.setVisibility(View.VISIBLE);

            restoreAccountButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    logEvent("MV Restore Backup");
                    Utils.putBoolean(context, "mv_restore", true);
                    Utils.putString(context, "PROPERTY_REG_METHOD", "restore");

                    // A restore needs the server-known user for this email; without one, a support
                    // toast is shown.
                    if (existingUserAccountMap != null
                            && existingUserAccountMap.get(userName) != null) {
                        // A user with a PIN must enter it first, and the result arrives as
                        // REQUEST_CODE_BACKUP_PASSCODE.
                        if (existingUserAccountMap.get(userName).isPinSet())
                            showPasswordDialog(REQUEST_CODE_BACKUP_PASSCODE,
                                    getString(R.string.enter_pin_to_restore),
                                    false);
                        else {

                            screenPager.setVisibility(View.GONE);
                            pageIndicator.setVisibility(View.GONE);

                            firstRunScreen.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.VISIBLE);
                            pickAccountLayout.setVisibility(View.GONE);

                            preCheckBackupExecution();

                            // Without a PIN the restore starts directly in forgot mode, and the
                            // service reports back through check_backup broadcasts.
                            final Intent startupServiceIntent = new Intent(
                                    context, StartupService.class);
                            startupServiceIntent.putExtra(
                                    "backup_restore",
                                    true);
                            startupServiceIntent.putExtra(
                                    "user_name", userName);
                            startupServiceIntent.putExtra(
                                    "forgot_mode", true);
                            startService(startupServiceIntent);
                        }
                    } else {
                        Toast.makeText(
                                context,
                                R.string.something_went_wrong_contact_support,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the picker with the device email ids and the server users, then selects the saved
     * account if it is listed, or the first one.
     */
    private void setUpPickAccountSpinner() {

        firstRunScreen.setVisibility(View.GONE);
        pickAccountLayout.setVisibility(View.VISIBLE);
        accountListLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        final List<String> list = new ArrayList<String>();

        if (existingSystemAccounts != null) {
            list.addAll(existingSystemAccounts);
        }

        // Copy of the user map handed to the adapter.
        final Map<String, User> existingUsers = new HashMap<String, User>();

        if (existingUserAccountMap != null && !existingUserAccountMap.isEmpty()) {
            final Iterator<String> iterator = existingUserAccountMap.keySet()
                    .iterator();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                existingUsers.put(key, existingUserAccountMap.get(key));
            }
        }

        // A single address needs no dropdown arrow.
        if (list.size() == 1) {
            emailListDropDown.setVisibility(View.GONE);
        } else {
            emailListDropDown.setVisibility(View.VISIBLE);
        }

        final EmailAccountSpinnerAdapter adapter = new EmailAccountSpinnerAdapter(this,
                list, existingUsers);

        emailSpinner.setAdapter(adapter);
        emailSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent,
                            final View view, final int position, final long id) {
                        // Every selection is stored under account_name, so the next launch
                        // preselects it.
                        Utils.putString(context, "account_name", list.get(position));

                        setEmailAccount(list.get(position));
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });

        selectEmailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                emailSpinner.performClick();
            }
        });

        // check if current account exists in list
        final String lastSavedAccountName = Utils.getString(context,
                "account_name", null);
        // initData leaves at least one entry in the list, because splitting an empty id string
        // yields one element and its failure path adds an empty string, so list.get(0) below has
        // an element.
        if (StringUtils.isNotEmpty(lastSavedAccountName)
                && list.indexOf(lastSavedAccountName) != -1) {
            emailSpinner.setSelection(list.indexOf(lastSavedAccountName));
            setEmailAccount(lastSavedAccountName);

        } else {
            // just set the first account as current account
            Utils.putString(context, "account_name", list.get(0));
            setEmailAccount(list.get(0));
        }
    }

    /**
     * Opens the passcode screen for userName. Without a custom message it uses the existing-user
     * prompt, and a non-positive requestCode falls back to REQUEST_CODE_PASSCODE.
     */
    final void showPasswordDialog(final int requestCode,
            final String optionalMsg, final boolean wrong) {
        final Intent intent = new Intent(this, CapturePasscodeActivity.class);

        if (StringUtils.isNotEmpty(optionalMsg))
            intent.putExtra("message", optionalMsg);
        else
            intent.putExtra("message",
                    getString(R.string.user_exists_for_email_enter_pin));

        intent.putExtra("email", userName);
        intent.putExtra("clear-forgot-mode", true);

        intent.putExtra("error", wrong);

        if (requestCode > 0)
            startActivityForResult(intent, requestCode);
        else
            startActivityForResult(intent, REQUEST_CODE_PASSCODE);
    }

    /**
     * Starts cls at the top of a task and finishes the launcher. For the default screen, a first
     * run with no counted transactions goes to the no-data flow instead.
     */
    private void startActivity(final Class cls) {

        if (cls.equals(DEFAULT_ACTIVITY)) {
            final int txnCount = Utils.getInt(context,
                    "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1);

            // The no-data flow is skipped when the passcode lock is configured or that flow was
            // finished.
            final boolean userChosePasscode = ( AppConfig.passcodeLockEnabled || Utils
                    .getBoolean(this, "PROPERTY_NODATA_FLOW_COMPLETED", false)) ? true
                    : false;

            // An unset count reads -1, so it counts as no transactions.
            if (txnCount <= 0 && !userChosePasscode && this.firstRun) {

                this.startActivity(new Intent(this, NoDataFlowActivity.class));
                this.finish();
                return;
            }
        }

        final boolean noDataInProgress = Utils.getBoolean(context,
                "PROPERTY_NODATA_FLOW_IN_PROGRESS", false);
        final boolean noDataCompleted = Utils.getBoolean(context,
                "PROPERTY_NODATA_FLOW_COMPLETED", false);

        // Clears the in-progress no-data flag once the lock is configured, or once the flow is
        // both in progress and completed.
        if (AppConfig.passcodeLockEnabled
                || (noDataInProgress && noDataCompleted))
            Utils.putBoolean(context, "PROPERTY_NODATA_FLOW_IN_PROGRESS",
                    false);

        final Intent intent = new Intent(this, cls);
        if (pendingMessages) {
            // show activity screen
            intent.putExtra("show_progress",
                    true);
        }

        // CLEAR_TOP removes the screens above an existing instance of cls in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(intent);

        this.finish();
    }

    /**
     * Opens a notification target for a result, so that onActivityResult can move on to the
     * summary. Classes are matched by simple name, ignoring case.
     */
    private void startActivityForResult(final Class activityClass, final Intent recievedLaunchIntent) {

        final Intent intent = new Intent(this, activityClass);
        if (activityClass.getSimpleName().equalsIgnoreCase(
                PaymentActivity.class.getSimpleName())) {
            // A payment needs a bill id. It is passed as a string and then cleared, so it is used
            // once.
            if (billId != -1) {
                intent.putExtra("bill_id",
                        String.valueOf(billId));
                billId = -1;
                this.startActivityForResult(intent, 20001);
            } else {
                Toast.makeText(context,
                        R.string.invalid_bill_info_contact_support,
                        Toast.LENGTH_LONG).show();
            }
        } else if (activityClass.getSimpleName().equalsIgnoreCase(
                UserBillsHistoryActivity.class.getSimpleName())
                && billId != -1) {
            billId = -1;
            intent.putExtra(
                    "user_biller_id",
                    getIntent().getIntExtra("user_biller_id", -1));
            intent.putExtra("period_type",
                    getIntent().getStringExtra("period_type"));
            intent.putExtra("showBillerLabel",
                    getIntent().getBooleanExtra("showBillerLabel", false));
            intent.putExtra("biller_type_other",
                    getIntent().getBooleanExtra("biller_type_other", false));
            if (pendingMessages) {
                // show activity screen
                intent.putExtra("show_progress",
                        true);
            }

            this.startActivityForResult(intent, REQUEST_CODE_BILLER_TYPE_OTHER);
        } else {
            if (pendingMessages) {
                // show activity screen
                intent.putExtra("show_progress",
                        true);
            }

            // Extras gathered in launchActivity are passed on to the target.
            if (recievedLaunchIntent != null  && recievedLaunchIntent.getExtras() != null) {
                intent.putExtras(recievedLaunchIntent.getExtras());
            }

            this.startActivityForResult(intent,
                    REQUEST_CODE_NOTIFICATION_LAUNCH_FINISH);
        }
    }

    /**
     * Counts launches of the running version. When that version is above the stored install
     * version (3 if unset), the count restarts and the stored value becomes 1; otherwise it grows
     * by one, for example from 4 to 5.
     */
    private void updateCurrentVersionLoadCount() {

        final int appVersion = Utils.getAppVersion(context);

        final int versionAtInstallTime = Utils.getInt(context,
                "moneyview.version", 3);

        int count = Utils.getInt(context, "CURRENT_VERSION_LOAD_COUNT", 0);

        if (appVersion > versionAtInstallTime) {
            count = 0;
        }

        Utils.putInt(context, "CURRENT_VERSION_LOAD_COUNT", count + 1);
    }

    @Override
    public String getScreenName() {
        return "Launcher View";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.launcher_view_new);
    }

    /**
     * Runs on a background thread from onResume. It asks the server which users exist for this
     * install, reads the device email ids, and leaves the picker fields ready for initView.
     */
    protected void initData() {
        try {

                // Only the first load of a first run does any work; later calls return with the
                // fields unchanged.
                if (firstRun && !dataInitialized) {
                    final BaseClient client = new BaseClient(this, null);

                    List<User> existingUsers = null;
                    // A failed install check leaves both maps empty, so every email is treated as
                    // new.
                    try {
                        existingUsers = client.checkInstall();
                    } catch (final Exception e) {
                        Log.w(TAG, "Install check failed", e);
                    }

                    existingUserBackupMap = new HashMap<String, UserBackup>();
                    existingUserAccountMap = new HashMap<String, User>();
                    // The accounts the server knows for this install, the most recently active
                    // first, so that an email keeps its latest account and backup.
                    if (existingUsers != null) {
                        final List<User> sortedUsers = new ArrayList<User>(existingUsers);
                        Collections.sort(sortedUsers, new UserLastPingComparator(this));
                        // Null users, users without an email, and later duplicates are skipped, so
                        // after sorting each email keeps its most recently active user.
                        for (final User existingUser : sortedUsers) {
                            if (existingUser == null || StringUtils.isEmpty(existingUser.getEmail())
                                    || existingUserAccountMap.containsKey(existingUser.getEmail()))
                                continue;
                            existingUserAccountMap.put(existingUser.getEmail(), existingUser);
                            if (existingUser.getLatestBackup() != null)
                                existingUserBackupMap.put(existingUser.getEmail(), existingUser.getLatestBackup());
                        }
                    }

                    existingSystemAccounts = new ArrayList<String>();

                    final String[] emailIds = Utils.getUserEmailIds(this).split(
                            ",");

                    // Keeps the first occurrence of each id, so a,b,a gives a,b.
                    for (String x : emailIds)
                        if (existingSystemAccounts.indexOf(x) == -1)
                            existingSystemAccounts.add(x);

                    // Clearing these makes initView show the picker rather than start setup.
                    userName = null;
                    proceedAhead = false;

                }
        } catch (final Exception e) {
            // Whatever failed, the maps are made non-null and the account list gets one empty
            // entry, so the picker can still be built.
            Log.w(TAG, "Account data load failed", e);
            if (existingUserBackupMap == null)
                existingUserBackupMap = new HashMap<String, UserBackup>();
            if (existingUserAccountMap == null)
                existingUserAccountMap = new HashMap<String, User>();
            if (existingSystemAccounts == null || existingSystemAccounts.isEmpty()) {
                existingSystemAccounts = new ArrayList<String>();
                existingSystemAccounts.add("");
            }
        }
    }

    /**
     * Starts StartupService for userName, falling back to the current user's email; progress and
     * results come back through the receiver.
     */
    protected void initInBackground(final String password,
            final boolean forceFirstTime) {

        displayProgressUI(forceFirstTime);

        final Intent startupServiceIntent = new Intent(this,
                StartupService.class);

        if (StringUtils.isEmpty(userName))
            userName = getCurrentUser().getEmail();

        startupServiceIntent.putExtra("user_name", userName);
        // A passcode equal to the user name, ignoring case, is not sent.
        if (StringUtils.isNotEmpty(password)
                && !password.equalsIgnoreCase(userName))
            startupServiceIntent.putExtra("passcode",
                    password);

        startService(startupServiceIntent);
    }

    /**
     * Runs on the UI thread after initData. It either starts setup for a known user or shows the
     * picker, then marks the data as initialized.
     */
    public void initView() {
        progressBar.setIndeterminate(false);
        if (firstRun && !dataInitialized) {

            if (proceedAhead && StringUtils.isNotEmpty(userName)) {
                logEvent("MV Auto Registered");
                initInBackground(null, true); // because we know we have a user
                                              // already
            } else {
                setUpPickAccountSpinner();
            }
        }
        dataInitialized = true;
    }

    @Override
    protected boolean isInitAsync() {
        return false;
    }

    /**
     * Chooses the screen to open from the notification type of the launch. When there is no
     * target, afterFinish decides whether the summary screen opens.
     */
    protected void launchActivity(final boolean afterFinish) {

        Class launchClass = null;

        Intent launchIntent = null;

        final Bundle bundle = new Bundle();
        bundle.putLong("count", getLoadCount());

        if (StringUtils.isNotEmpty(getNotificationType())) {
            final Bundle b = new Bundle();
            b.putString("source", getNotificationType());

            logEvent("Touch Notifications", b);

            AccountFilter.getInstance(context).refresh(context, true, true);

            Bundle analytics = null;

            if ("bills".equalsIgnoreCase(getNotificationType())) {
                launchClass = UserBillDetailsActivity.class;
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                logEvent("Bills", analytics);

            } else if ("spend_monthly"
                    .equalsIgnoreCase(getNotificationType())) {
                // GET_LAST_VIEWED_SUMMARY stores 2 for monthly, 1 for weekly and 0 for daily.
                Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 2);

                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                analytics.putString("Type", "Monthly");
                logEvent("Spend Summary", analytics);
                launchClass = SpendSummaryActivity.class;
            } else if ("spend_weekly"
                    .equalsIgnoreCase(getNotificationType())) {

                Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 1);

                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                analytics.putString("Type", "Weekly");
                logEvent("Spend Summary", analytics);
                launchIntent = new Intent();
                launchIntent.putExtra("HIDE_THIS_WEEK_SUMMARY", true);
                launchClass = SpendSummaryActivity.class;

            } else if ("spend_daily"
                    .equalsIgnoreCase(getNotificationType())) {

                Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 0);

                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                analytics.putString("Type", "Daily");
                logEvent("Spend Summary", analytics);
                launchIntent = new Intent();
                launchIntent.putExtra("HIDE_TODAY_SUMMARY", true);
                launchClass = SpendSummaryActivity.class;

            } else if ("income_realtime"
                    .equalsIgnoreCase(getNotificationType())) {
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                logEvent("Touch Income alert", analytics);

                launchClass = IncomeTransactionActivity.class;
            } else if ("cash-spend".equalsIgnoreCase(getNotificationType())) {
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                logEvent("Cash", analytics);
                launchClass = CashTransactionsActivity.class;
            } else if ("settings".equalsIgnoreCase(getNotificationType())) {
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                logEvent("Settings", analytics);

                // Settings opened from a notification skips the app lock.
                PasscodeLockManager.getInstance().getAppLock()
                        .skipLockFor(SettingsActivity.class.getName());
                launchClass = SettingsActivity.class;
            } else if ("whiz_pay".equalsIgnoreCase(getNotificationType())) {
                // The bill id is kept in billId for cancelling the notification and for
                // startActivityForResult.
                billId = getIntent().getIntExtra(KEY_BILL_ID, -1);
                String billerName = getIntent().getStringExtra("BillerName");
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                analytics.putString("Mode", "WhizPay");
                if (StringUtils.isNotEmpty(billerName))
                    analytics.putString("Biller", billerName);
                else
                    analytics.putString("Biller", "null");

                logEvent("Bill Pay", analytics);

                cancelNotification();
                launchClass = PaymentActivity.class;
            } else if ("bill_pay".equalsIgnoreCase(getNotificationType())) {
                billId = getIntent().getIntExtra(KEY_BILL_ID, -1);
                String billerName = getIntent().getStringExtra("BillerName");
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                analytics.putString("Mode", "External-Web");
                if (StringUtils.isNotEmpty(billerName))
                    analytics.putString("Biller", billerName);
                else
                    analytics.putString("Biller", "null");

                logEvent("Bill Pay", analytics);

                cancelNotification();
                // Billers of type other go to the bills history. Otherwise a payment portal
                // address is opened by whatever handles ACTION_VIEW; without a portal, launchClass
                // stays null and the default path below runs.
                if (getIntent().getBooleanExtra("biller_type_other", false))
                    launchClass = UserBillsHistoryActivity.class;
                else {
                    String payment_portal = getIntent().getStringExtra(
                            PAYMENT_PORTAL);
                    if (StringUtils.isNotEmpty(payment_portal)) {

                        final Intent intent = new Intent(
                                Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(payment_portal));

                        this.startActivityForResult(intent,
                                REQUEST_CODE_BILL_PAY);
                        return; // we dont want to finish activity, coz finish
                                // happens in onActivityResult().
                    }
                }
            } else if ("add-cash-spend".equalsIgnoreCase(getNotificationType())) {
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                logEvent("Cash Add", analytics);
                launchIntent = new Intent();
                launchIntent
                        .putExtra("aId", "cash");
                launchClass = AddNeoTransactionActivity.class;
            } else if ("budget"
                    .equalsIgnoreCase(getNotificationType())) {
                // Each of these notifications carries its own id in notification_id.
                cancelNotification("budget",
                        getIntent().getIntExtra("notification_id", 0));
                launchClass = SummaryActivity.class;
            } else if ("cash_txn"
                    .equalsIgnoreCase(getNotificationType())) {
                cancelNotification("cash_txn",
                        getIntent().getIntExtra("notification_id", 0));
                launchIntent = new Intent();
                launchIntent
                        .putExtra("aId", "cash");
                launchClass = AddNeoTransactionActivity.class;

                analytics = new Bundle();
                if (StringUtils
                        .isNotEmpty(getIntent().getStringExtra("title"))) {
                    analytics.putString("source", new StringBuilder(
                            "Notification-Bar-")
                            .append(getIntent().getStringExtra("title"))
                            .toString());
                } else
                    analytics.putString("source",
                            "Notification-Bar-Cash-Txn-Alert");

                logEvent("Cash Add", analytics);

            } else if ("split_txn"
                    .equalsIgnoreCase(getNotificationType())
                    || "user_account_user_type".equalsIgnoreCase(getNotificationType())) {
                launchIntent = new Intent();
                launchIntent.putExtras(getIntent().getExtras());
                launchClass = SplitAccountTransactionsActivity.class;
            } else if ("referral_enabled".equalsIgnoreCase(getNotificationType())) {
                launchIntent = new Intent();
                launchIntent.putExtras(getIntent().getExtras());
                launchClass = ReferralInfoActivity.class;

                analytics = new Bundle();
                analytics.putString("source",
                        "Notification-Bar-Referral-Enabled-Alert");
                logEvent("Refer and Earn", analytics);

            } else if ("referral_voucher_credits"
                    .equalsIgnoreCase(getNotificationType()) ||
                    "referral_voucher_bonanza"
                    .equalsIgnoreCase(getNotificationType())) {
                launchIntent = new Intent();
                launchIntent.putExtras(getIntent().getExtras());

                launchClass = MoneyViewCreditsActivity.class;

                analytics = new Bundle();
                analytics.putString("source",
                        "Notification-Bar-Coupons-Received-Alert");
                logEvent("Referral Credits", analytics);

            } else if ("set_budget"
                    .equalsIgnoreCase(getNotificationType())) {
                cancelNotification("set_budget",
                        getIntent().getIntExtra("notification_id", 0));
                analytics = new Bundle();
                analytics.putString("source", "Notification-Bar");
                logEvent("Touch Budget", analytics);
                launchIntent = new Intent();
                launchIntent.putExtras(getIntent().getExtras());
                launchClass = SummaryActivity.class;
            }
        }

        // A notification target is opened for a result. Otherwise, when afterFinish is true, the
        // summary screen opens.
        if (launchClass != null) {
            bundle.putString("source", "Notification-Bar");
            Utils.logFBEvent(this, "App Launch", bundle);
            this.logEvent("App Launch", bundle);
            this.startActivityForResult(launchClass, launchIntent);
        } else if (afterFinish) {

            // mv_open_logged makes MV Summary Open log only once; the start button sets it too.
            if (Utils.getBoolean(this, "mv_open_logged", false) == false) {
                logEvent("MV Summary Open");
                Utils.putBoolean(this, "mv_open_logged", true);
            }
            Utils.logFBEvent(this, "App Launch", bundle);
            this.logEvent("App Launch", bundle);
            this.startActivity(DEFAULT_ACTIVITY);

        }
    }

    /**
     * Continues the flow after a child screen: passcode results restart setup or a restore, and
     * every navigation result ends at the default screen.
     */
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String password;
        switch (requestCode) {

            // Request code 0 reruns the launch routing with afterFinish true.
            case 0:
                launchActivity(true);
            break;
            case REQUEST_CODE_NOTIFICATION_LAUNCH_FINISH:
                this.startActivity(DEFAULT_ACTIVITY);
            break;
            case REQUEST_CODE_PASSCODE:

                switch (resultCode) {
                    case RESULT_OK:
                        currentBackupState = CurrentBackupState.NONE;

                        // A missing result intent sends a null passcode, which initInBackground
                        // leaves out.
                        if (data != null) {
                            password = data.getStringExtra("passcode");
                        } else {
                            password = null;
                        }

                        // user might have entered the same email/userName
                        // that's fine
                        initInBackground(password, true);

                        break;
                    default:
                        Toast.makeText(context,
                                R.string.something_went_wrong_contact_support,
                                Toast.LENGTH_LONG).show();
                        break;
                }

            break;
            case REQUEST_CODE_FORGOT_PASSCODE_UNSET:

                // Only RESULT_OK is handled; any other result leaves the screen unchanged.
                switch (resultCode) {
                    case RESULT_OK:

                        // The recovered account becomes the user, and the forgot state is cleared
                        // before either path runs.
                        userName = AccountUtils.getForgotPasscodeAccount(this);
                        AccountUtils.setForgotPasscodeState(context, false, null);
                        if (StringUtils.isEmpty(getCurrentUser().getEmail()))
                            getCurrentUser().setEmail(userName);

                        boolean doRestore = Utils.getBoolean(this,
                                "mv_restore", false);

                        // mv_restore was stored by the restore or create button. A restore goes
                        // through the backup check in forgot mode; otherwise setup starts for a
                        // new account.
                        if (doRestore) {
                            currentBackupState = CurrentBackupState.FORGOT_PASSCODE_RECOVERED;

                            currentBackupState = CurrentBackupState.CHECK_BACKUP;
                            preCheckBackupExecution();

                            final Intent startupServiceIntent = new Intent(
                                    this, StartupService.class);
                            startupServiceIntent.putExtra(
                                    "backup_restore",
                                    true);
                            startupServiceIntent.putExtra(
                                    "user_name", userName);
                            startupServiceIntent.putExtra(
                                    "forgot_mode", true);
                            startService(startupServiceIntent);

                        } else {
                            currentBackupState = CurrentBackupState.NONE;

                            progressBar.setIndeterminate(true);

                            progressLayout.setVisibility(View.VISIBLE);
                            progressTitleText.setText(R.string.processing_);

                            initInBackground(null, true); // this is other
                                                          // flow,
                            // user is
                            // asking to create new account
                        }

                    break;
                }

            break;
            case REQUEST_CODE_BILL_PAY:
                startActivity(DEFAULT_ACTIVITY);
            break;
            case REQUEST_CODE_BACKUP_PASSCODE:
                currentBackupState = CurrentBackupState.NONE;
                switch (resultCode) {
                    case RESULT_OK:
                        password = null;
                        if (data != null) {
                            password = data.getStringExtra("passcode");
                        }

                        // An empty PIN stops here with a short toast and no restore.
                        if (StringUtils.isEmpty(password)) {

                            Toast.makeText(this, R.string.pin_cannot_be_empty,
                                    Toast.LENGTH_SHORT).show();

                            break;
                        }

                        preCheckBackupExecution();

                        final Intent startupServiceIntent2 = new Intent(this,
                                StartupService.class);
                        startupServiceIntent2.putExtra(
                                "backup_restore",
                                true);
                        startupServiceIntent2.putExtra(
                                "user_name", userName);
                        if (StringUtils.isNotEmpty(password)) {
                            startupServiceIntent2.putExtra(
                                    "passcode", password);
                            // A passcode equal to the user name, ignoring case, is sent in forgot
                            // mode.
                            if (password.equalsIgnoreCase(userName))
                                startupServiceIntent2.putExtra(
                                        "forgot_mode", true);
                        }
                        startService(startupServiceIntent2);

                    break;
                    default:
                        Toast.makeText(context,
                                R.string.something_went_wrong_contact_support,
                                Toast.LENGTH_LONG).show();
                    break;
                }
            break;
            case REQUEST_CODE_CREATE_PASSCODE:
                currentBackupState = CurrentBackupState.NONE;
                switch (resultCode) {
                    case RESULT_OK:

                        password = null;
                        if (data != null) {
                            password = data.getStringExtra("passcode");
                        }

                        if (StringUtils.isEmpty(password)) {

                            Toast.makeText(this, R.string.pin_cannot_be_empty,
                                    Toast.LENGTH_SHORT).show();

                            break;
                        }

                        // Setup starts with the entered PIN before the indeterminate progress is
                        // shown.
                        initInBackground(password, true);
                        progressBar.setIndeterminate(true);

                        progressLayout.setVisibility(View.VISIBLE);
                        progressTitleText.setText("Processing...");

                    break;
                    default:
                        Toast.makeText(context,
                                R.string.something_went_wrong_contact_support,
                                Toast.LENGTH_LONG).show();
                    break;
                }
            break;
            case REQUEST_CODE_BILLER_TYPE_OTHER:
                startActivity(DEFAULT_ACTIVITY);
            break;
            case 20001:
                // RESULT_RETRY keeps the launcher in place; any other payment result goes to the
                // summary.
                if (resultCode != PaymentActivity.RESULT_RETRY) {
                    startActivity(DEFAULT_ACTIVITY);
                }
            break;
        }
    }

    /**
     * Activity created
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Sets up the views, alarms and sync account, reads first_run, and resumes an interrupted
        // passcode recovery when no user id exists yet.
        super.onCreate(savedInstanceState);

        context = this;

        setupViewComponents();

        DailyAlarmBroadcastReceiver.setAlarms(context);

        SyncUtils.CreateSyncAccount(this);
        firstRun = Utils.getBoolean(context, "first_run", true);

        if (firstRun)
            Utils.putBoolean(context, "mat_attribution", true);

        updateCurrentVersionLoadCount();

        // A recovery is still in progress and there is no user id. On the same version as the
        // fresh install, the run starts over as a first run; otherwise the saved account resumes
        // recovery, and with no saved account the state is cleared.
        if (Utils.getBoolean(context, "forgot_passcode_in_progress", false)
                && StringUtils.isEmpty(getCurrentUser().getId())) {

            if (Utils.getInt(context, "NEW_INSTALL_VERSION", 0) == Utils
                    .getAppVersion(context)) {
                Utils.putBoolean(context, "first_run", true);
                firstRun = true;
            } else {
                final String accountName = AccountUtils.getForgotPasscodeAccount(context);
                if (StringUtils.isNotEmpty(accountName)) {
                    userName = accountName;
                    getCurrentUser().setEmail(accountName);
                    // onResume sees this state and opens the forgot-passcode screen.
                    currentBackupState = CurrentBackupState.FORGOT_PASSCODE_IN_PROGRESS;
                } else {
                    AccountUtils.setForgotPasscodeState(context, false,
                            null);
                }
            }
        }

        if (isFirstTimeLoad()) {
            logEvent("MV App Launch");
        }
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while the activity is paused are not delivered to this receiver.
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mvServiceBReceiver);
    }

    /**
     * Registers the receiver, then takes one of four paths: wait for a running StartupService,
     * replay a pending state, load account data on a first run, or start setup for a returning
     * user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter(
                "com.branevex.services.StartupService");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mvServiceBReceiver, intentFilter);

        Utils.activateMAT(this);

        if (forgotPasscodeEmailDialog != null) {
            forgotPasscodeEmailDialog.dismiss();

            forgotPasscodeEmailDialog = null;
        }

        // A service that is already running will keep broadcasting, so only the progress screen is
        // shown.
        if (Utils.isServiceRunning(this, StartupService.class)) {
            displayProgressUI(true);
            progressBar.setIndeterminate(true);

            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.processing_);

            Log.w(TAG,
                    "Wait for the StartupService to broadcast progress...");

        } else {
            // The same recovery check as in onCreate, repeated on each resume; a RECOVERED state
            // is kept.
            if (Utils.getBoolean(context, "forgot_passcode_in_progress", false)) {
                if (StringUtils.isEmpty(getCurrentUser().getId())
                        && Utils.getInt(context, "NEW_INSTALL_VERSION", 0) != Utils
                                .getAppVersion(context)) {
                    final String accountName = AccountUtils.getForgotPasscodeAccount(context);
                    if (StringUtils.isNotEmpty(accountName)) {
                        getCurrentUser().setEmail(accountName);
                        if (currentBackupState!=CurrentBackupState.FORGOT_PASSCODE_RECOVERED)
                            currentBackupState = CurrentBackupState.FORGOT_PASSCODE_IN_PROGRESS;
                    } else {
                        AccountUtils.setForgotPasscodeState(context, false,
                                null);
                    }
                }
            }



            if (currentBackupState != CurrentBackupState.NONE) {

                // Recovery has already finished, so the email is restored if needed and the forgot
                // state is cleared.
                if (currentBackupState == CurrentBackupState.FORGOT_PASSCODE_RECOVERED) {

                    if (StringUtils.isEmpty(getCurrentUser().getEmail())) {
                        getCurrentUser().setEmail(
                                AccountUtils.getForgotPasscodeAccount(this));
                    }
                    currentBackupState = CurrentBackupState.NONE;
                    AccountUtils.setForgotPasscodeState(context, false,
                            null);

                } else if (currentBackupState == CurrentBackupState.FORGOT_PASSCODE_IN_PROGRESS) {

                    // Opens the passcode screen in forgot mode only, for the saved email; the
                    // return skips the setup start below.
                    final Intent intent = new Intent(this,
                            CapturePasscodeActivity.class);
                    intent.putExtra(
                            "enter_forgot_mode", true);
                    intent.putExtra("user_email",
                            getCurrentUser().getEmail());

                    intent.putExtra(
                            "only_show_forgot_mode",
                            true);
                    intent.putExtra("dont_send_pin_request", true);
                    intent.putExtra("clear-forgot-mode", true);
                    startActivityForResult(intent,
                            REQUEST_CODE_FORGOT_PASSCODE_UNSET);
                    return;
                } else if (currentBackupState == CurrentBackupState.CHECK_BACKUP)
                    preCheckBackupExecution();
                else if (currentBackupState == CurrentBackupState.PRE_BACKUP_DOWNLOAD)
                    preDownloadBackupExecution();
                else if (currentBackupState == CurrentBackupState.POST_BACKUP_DOWNLOAD)
                    postDownloadBackupExecution();
            } else if (firstRun && !initDataRunning) {
                // Set before the task starts and cleared in onPostExecute, so repeated resumes
                // start only one load.
                initDataRunning = true;
                // Async here to show pick account
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {

                        // initData runs on a pool thread, which keeps the install check and
                        // account reads off the UI thread.
                        initData();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final Void result) {
                        super.onPostExecute(result);
                        initDataRunning = false;
                        initView();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // The initializing screen shows only before the first load completes.
                        if (!dataInitialized) {
                            progressBar.setIndeterminate(true);

                            progressLayout.setVisibility(View.VISIBLE);
                            progressTitleText
                                    .setText(R.string.initializing_money_view);
                            pageIndicator.setVisibility(View.GONE);

                            progressLayout.setVisibility(View.VISIBLE);
                            firstRunScreen.setVisibility(View.VISIBLE);

                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Also runs after the state dispatch above, except when the forgot screen returned
            // early.
            if (!firstRun) {
                initInBackground(null, false);
            }
        }
    }

    /**
     * Called when the service reports done. A first run waits for the start button and terms; a
     * later run asks for a PIN if the lock is on without one, and otherwise routes through
     * launchActivity with afterFinish true.
     */
    public void proceedForFinish() {

        Utils.publishUserQuality(this);

        progressContainer.setVisibility(View.GONE);
        if (firstRun) {

            start.setVisibility(View.VISIBLE);
            if (AppConfig.tncEnabled) {
                tncLayout.setVisibility(View.VISIBLE);
            }

        } else {

            if (AppConfig.passcodeLockEnabled
                    && PasscodeLockManager.getInstance().getAppLock()
                            .isPasscodeSet() == false)
                setPin("Launcher");
            else
                launchActivity(!firstRun);
        }
    }

    /**
     * Binds the views and wires the terms link and start button. It must run before any method
     * that touches these fields, and onCreate calls it first.
     */
    public void setupViewComponents() {
        firstRunScreen = findViewById(R.id.first_run_screen);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressContainer = findViewById(R.id.progress_container);
        progressLayout = findViewById(R.id.progress_layout);
        progressBarText = (TextView) findViewById(R.id.progress_bar_text);
        progressTitleText = (TextView) findViewById(R.id.progress_title_text);
        screenPager = (ViewPager) findViewById(R.id.screen_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        accountListLayout = findViewById(R.id.account_list_layout);

        pickAccountLayout = findViewById(R.id.pick_account_layout);

        createAccountButton = findViewById(R.id.create_account_btn);
        emailTV = (TextView) findViewById(R.id.email_tv);

        emailListDropDown = findViewById(R.id.spinner_dropdown);

        selectEmailLayout = findViewById(R.id.select_email_layout);

        emailSpinner = (Spinner) findViewById(R.id.spinner_email_account);

        backupInfoTV = (TextView) findViewById(R.id.backup_info);
        restoreAccountLayout = findViewById(R.id.restore_account_layout);
        restoreAccountButton = findViewById(R.id.restore_account_button);
        tncLayout = findViewById(R.id.tnc_layout);

        if (AppConfig.tncEnabled) {
            final TextView tncTv = (TextView) findViewById(R.id.tnc_text);
            final String t = getString(R.string.app_tnc);
            final String ag = getString(R.string.app_tnc_agree);
            final SpannableString spanString = new SpannableString(ag + t);

            // Only the terms part after the agreement text is red and underlined. With a
            // 10-character agreement and a 5-character terms text, that is characters 10 to 14.
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
                    ag.length(), ag.length() + t.length(), 0);
            final UnderlineSpan span = new UnderlineSpan();
            spanString.setSpan(span, ag.length(), ag.length() + t.length(), 0);
            tncTv.setText(spanString);

            tncTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(LauncherActivity.this,
                            TnCActivity.class);
                    startActivity(i);
                }
            });
        }

        start = (Button) findViewById(R.id.start_btn);

        // The start button opens the summary screen, or asks for a PIN first when the lock is on
        // and none is set; startActivity may still send a first run to the no-data flow.
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                logEvent("MV Summary Open");
                Utils.putBoolean(LauncherActivity.this, "mv_open_logged", true);
                logEvent("Touch Done Open MoneyView");

                if (AppConfig.passcodeLockEnabled
                        && PasscodeLockManager.getInstance().getAppLock()
                                .isPasscodeSet() == false) {
                    setPin("Launcher");
                } else
                    startActivity(DEFAULT_ACTIVITY);
            }
        });
    }
}
