/*
 * Base Android activity that the app's screens extend, providing shared lifecycle handling,
 * database helper access, the navigation drawers, the options menu and the rating, share and PIN
 * prompts. onCreate forces the en-IN locale and obtains the database helper before calling super.
 * It then reads the reporting period from intent extras, increments a per-class load counter kept
 * in preferences, and calls the subclass's initContentView before looking up the shared views by
 * id. onResume publishes foreground state and starts initializeDataAsync; onPause undoes this by
 * dismissing prompts, cancelling the task, dropping the cached user and unregistering listeners.
 * The options menu is assembled from overridable show* hooks, and onOptionsItemSelected dispatches
 * each item id to a handler or subclass hook.
 */
package com.branevex.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.analytics.HDFCTracker;
import com.branevex.analytics.TrackerFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.branevex.AppSessionTracker;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.ContactDao;
import com.branevex.db.DataHelper;
import com.branevex.db.UserDao;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.filter.AccountFilter;
import com.branevex.fragments.ChangeMVAccountEmailDialog;
import com.branevex.messages.DisplayMessageManager;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.services.BillsCollisionDetectionService;
import com.branevex.services.IndexingService;
import com.branevex.services.RefreshSmsService;
import com.branevex.split.SplitTransactionSyncTask;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.AndroidDatabaseManager;
import com.branevex.utils.AppInstallHelper;
import com.branevex.utils.BackupTransfer;
import com.branevex.utils.DateUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.JsonFileLoader;
import com.branevex.utils.PeriodUtils;
import com.branevex.utils.ShakeEventManager;
import com.branevex.utils.ShakeListener;
import com.branevex.utils.SmsReader;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Subclasses must implement initContentView and can switch shared features on through the show*,
 * is* and needs* hooks; onShake is a no-op here, and shake events are only registered when
 * needsShakeEvent returns true.
 */
public abstract class BaseActivity extends AppCompatActivity implements ShakeListener {
    /**
     * Log tag shared by every log line in this class.
     */
    public static final String TAG = "WhizLib";
    /**
     * connect() opens the first social page for this code and the second for TWITTER_CONNECT_CODE;
     * any other value does nothing.
     */
    private static final int FACEBOOK_CONNECT_CODE = 1;

    /**
     * onActivityResult accepts this code without further action; both setPin overloads also start
     * their activity with request code 0, so their results land in that same branch.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * Set to this activity in onCreate and null before it; the toasts, dialogs and intents below
     * use it as their Context.
     */
    protected Context context;
    /**
     * Becomes true only when onCreate obtains the helper; getHelper reads it solely to choose
     * which error to log.
     */
    volatile boolean created = false;
    /**
     * Set after releaseHelper in onDestroy, so a later getHelper call logs the destroyed message.
     */
    volatile boolean destroyed = false;
    private static final int TWITTER_CONNECT_CODE = 2;
    /**
     * Acquired in onCreate through getHelperInternal and released in onDestroy; volatile so that
     * background tasks read the current reference.
     */
    volatile DataHelper helper;
    /**
     * When a result arrives for this code, onActivityResult sets removeFromDisabled, which
     * onResume then acts on.
     */
    private static final int REQUEST_CODE_SEND_FEEDBACK = 101;
    private static final int REQUEST_CODE_EMAIL_STATEMENT = 1010;
    private static final String feedbackApiKey = "YOUR_FEEDBACK_API_KEY";
    /**
     * Opened in a browser by connect(FACEBOOK_CONNECT_CODE) through an ACTION_VIEW intent.
     */
    private static final String URL_FACEBOOK_CONNECT = "https://www.facebook.com/Ledgerly";
    /**
     * Opened by connect(TWITTER_CONNECT_CODE) in the same way.
     */
    private static final String URL_TWITTER_CONNECT = "https://twitter.com/Ledgerly";
    /**
     * Start of the period the screen reports on, taken from the "beg_date" extra or else from
     * timePeriod in onCreate.
     */
    protected Date begDate;
    /**
     * End of that period, taken from the "end_date" extra, otherwise derived from periodType and
     * begDate, or taken from timePeriod when there are no extras.
     */
    protected Date endDate;
    /**
     * True only when the stored counter for this activity class was 0 before the current onCreate,
     * that is, on the very first launch of this screen.
     */
    protected boolean firstTimeLoad;
    /**
     * True between onResume and onPause; exposed through isActivityResumed.
     */
    private boolean activityResumed;
    /**
     * Desired visibility of the delete action; setDeleteEnabled and onPrepareOptionsMenu copy it
     * onto deleteMenuItem.
     */
    boolean deleteEnabled;
    private MenuItem deleteMenuItem;
    boolean editEnabled;
    private MenuItem editMenuItem;
    /**
     * Badge inside the filter action view; it stays null unless onCreateOptionsMenu showed the
     * filter item, and refreshFilterState checks for that.
     */
    protected TextView filterText;
    /**
     * Launch count of this activity class after the increment in onCreate: a stored 3 becomes 4
     * here and in preferences. The rating, share and PIN prompts compare against it.
     */
    protected long loadCount;
    /**
     * Built in onCreate; the clear-display-flags menu item resets its flags.
     */
    protected DisplayMessageManager displayMessageMgr;
    private MenuItem lockMenuItem;
    /**
     * Copied from the "notification_type" extra when present, otherwise left null.
     */
    private String notificationType;
    /**
     * Optional view found by id in onCreate; it is null when the subclass layout lacks it.
     */
    protected View plusOneContainer;
    protected View ratePlayStoreButton;
    protected View shareButton;
    protected ShareActionProvider mShareActionProvider;
    /**
     * When true, and lite mode is off, the drawer gains a "Referral credits" entry.
     */
    protected boolean isReferralCreditsActive;
    protected boolean isBonanzaReferralActive;

    /**
     * Optional progress bar looked up from the subclass layout in onCreate.
     */
    ProgressBar progressBar;
    /**
     * Period type matching begDate and endDate; used to derive endDate when the extras give only a
     * begin date.
     */
    protected String periodType;
    /**
     * Once a feedback result has arrived, every later onResume removes this activity class from
     * the app lock's disabled list.
     */
    private boolean removeFromDisabled;
    boolean saveEnabled;
    private MenuItem saveMenuItem;

    /**
     * Default period from PeriodUtils.defaultPeriod, used when the intent carries no period
     * extras.
     */
    protected PeriodUtils timePeriod;
    protected String versionName;
    /**
     * Created in the constructor so it exists before onCreate; the SMS dump, screenshot and
     * fromJson all read and write through it.
     */
    protected volatile IconFileManager storage;
    /**
     * Transaction search view, assigned only when showSearch() is true.
     */
    protected SearchView searchView;
    /**
     * Category search view, assigned only when showCategorySearch() is true; it searches within
     * this activity.
     */
    protected SearchView categorySearchView;
    /**
     * Hidden while category search runs and shown again when the search is cancelled or dismissed,
     * so it must be assigned before either happens.
     */
    protected MenuItem categoryViewTypeItem;
    /**
     * Refreshed from the drawer layout on every onPrepareOptionsMenu call.
     */
    protected boolean drawerOpen;
    /**
     * Left drawer panel; onPrepareOptionsMenu asks drawerLayout whether this panel is open.
     */
    RelativeLayout drawerView;
    /**
     * Null when the layout has no drawer_layout, which turns off every drawer feature below.
     */
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * List that shows the entries built by getDrawerMenuItemList.
     */
    protected ListView drawerList;
    /**
     * Created on the first setupDrawerItems call; later calls replace its data instead of building
     * a new adapter.
     */
    protected BaseActivity$DrawerMenuAdapter drawerMenuAdapter;
    /**
     * Decides whether the drawer shows "Refer and Earn" or the plain "Refer a friend" entry.
     */
    protected boolean isReferralEnabled;
    /**
     * Last title passed to setTitle, stored as a String.
     */
    String mTitle;
    private Toolbar toolbar;
    boolean rightDrawerOpen;
    /**
     * Right-hand view filter drawer; when it is null, toggleNavigationDrawer and
     * refreshFilterDrawerActions do nothing.
     */
    protected LinearLayout drawerRight;
    boolean userViewFilterModified;
    private RelativeLayout lytAllAccounts;
    private TextView txtAllAccounts;
    /**
     * The All, Personal and Business radio rows form one choice; refreshFilterDrawerActions keeps
     * exactly one of them checked.
     */
    RadioButton rbAllAccounts;
    private RelativeLayout lytPersonalAccounts;
    private TextView txtPersonalAccounts;
    RadioButton rbPersonalAccounts;
    private RelativeLayout lytBusinessAccounts;
    private TextView txtBusinessAccounts;
    RadioButton rbBusinessAccounts;
    /**
     * Menu item that onRestart inspects to decide whether the menu must be rebuilt after filter
     * tags change.
     */
    private MenuItem userViewFilterMenuItem;
    /**
     * Controls the visibility of the "reimbursed" menu item; subclasses toggle it through
     * setShowReimbursed.
     */
    private boolean showReimbursed;
    /**
     * Read only when the menu is created, so a change needs invalidateOptionsMenu before it shows.
     */
    private boolean showPinLock;
    private TextView userEmailText;
    private TextView userMobileText;
    private TextView userNameText;
    /**
     * Present only in drawer layouts; both onResume and setupUserInDrawer fill it with the last
     * backup date.
     */
    private TextView lastBackupDateText;
    
    /**
     * Runs before onCreate, so every value here is a default that onCreate may replace; periodType
     * starts from the default period for the same reason.
     */
    public BaseActivity() {
        this.drawerOpen = false;
        this.timePeriod = PeriodUtils.defaultPeriod();
        this.periodType = this.timePeriod.getPeriodType();
        this.firstTimeLoad = true;
        this.loadCount = 0;
        this.rightDrawerOpen = false;
        this.userViewFilterModified = false;
        this.removeFromDisabled = false;
        this.saveEnabled = false;
        this.editEnabled = false;
        this.deleteEnabled = false;
        this.shakeEventManager = new ShakeEventManager();
        this.isReferralEnabled = false;
        this.isBonanzaReferralActive = false;
        this.isReferralCreditsActive = false;
        this.showReimbursed = false;
        this.showPinLock = true;
        // Starts at 0 to match the item that the refresh-SMS dialog shows checked at first.
        this.selectedOptionForRefreshSms = 0;
        this.fileName = "ledgerly-consolidated-statement.csv";
        this.shareDialog = null;
        this.rateDialog = null;
        this.setPinDialog = null;
        // Built in the constructor rather than in onCreate, so static helpers such as
        // takeScreenshot can use it on any instance.
        this.storage = new IconFileManager(this);
    }
    
    /**
     * Encodes the bitmap as PNG; the quality argument has no effect on PNG output. Exceptions from
     * compress propagate to the caller after the stream is closed.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] array = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            array = byteArrayOutputStream.toByteArray();
        }
        finally {
            try {
                byteArrayOutputStream.close();
            }
            catch (Exception ex) {
            }
        }
        return array;
    }
    
    /**
     * Starts RefreshSmsService with the index last chosen in the refresh dialog (0 for last month,
     * 1 for all SMSs) and shows a toast before the service starts.
     */
    final void checkNewSMSs() {
        final Intent intent = new Intent(this.context, RefreshSmsService.class);
        intent.putExtra("option", this.selectedOptionForRefreshSms);
        Toast.makeText(this.context, this.getString(R.string.refresh_sms_initiated), Toast.LENGTH_SHORT).show();
        this.startService(intent);
    }
    
    /**
     * Confirmation dialog; the OK action lives in BaseActivity$37 and Cancel only closes the
     * dialog.
     */
    private void clear() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.clear_confirm_msg).setTitle(R.string.clear_confirm_title);
        alertDialogBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)new BaseActivity$37(this));
        alertDialogBuilder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Maps the two connect codes to their pages; each is opened by whatever app handles
     * ACTION_VIEW for that URI.
     */
    final void connect(final int type) {
        switch (type) {
            case FACEBOOK_CONNECT_CODE:
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(URL_FACEBOOK_CONNECT)));
                return;
            case TWITTER_CONNECT_CODE:
                this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(URL_TWITTER_CONNECT)));
                return;
            default:
                return;
        }
    }

    /**
     * Builds, but does not show, a single-choice dialog whose item index goes into
     * selectedOptionForRefreshSms; OK calls checkNewSMSs. The field is not reset when the dialog
     * is built, so a choice made in an earlier dialog stays in effect if the user presses OK
     * without tapping an item.
     */
    final AlertDialog createDialogForRefreshSms() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setTitle(this.getString(R.string.refresh_sms_title));
        final String lastMonthSms = this.getString(R.string.last_month_sms);
        final String entireSms = this.getString(R.string.entire_sms);
        alertDialogBuilder.setSingleChoiceItems(new CharSequence[] { lastMonthSms, entireSms }, 0, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int which) {
                BaseActivity.this.selectedOptionForRefreshSms = which;
            }
        });
        alertDialogBuilder.setPositiveButton(this.getString(R.string.ok), (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                BaseActivity.this.checkNewSMSs();
            }
        });
        alertDialogBuilder.setNegativeButton(this.getString(R.string.cancel), (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
            }
        });
        return alertDialogBuilder.create();
    }

    // Writes all SMSs into a gzip file and offers to email it to the user
    private void dumpSms() {
        // The millisecond timestamp gives each dump its own name, of the form sms.<millis>.txt.gz.
        final String dumpFileName = "sms." + System.currentTimeMillis() + ".txt.gz";
        final FileOutputStream outputStream = this.storage.openOutputStream(dumpFileName, false);
        BufferedWriter writer = null;
        try {
            // The writer wraps a character encoder around gzip around the file stream, so closing
            // the writer closes all three and writes the gzip trailer.
            writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(outputStream)));
            writer.write(SmsReader.readAll(this).toString());
            writer.newLine();
            // The writer is closed inside the try so the archive is complete before it is
            // attached; the second close in finally has no further effect on an already closed
            // writer.
            writer.close();
        }
        catch (Exception ex) {
            // On any failure the method logs, shows a toast and returns before building the email
            // intent.
            Log.e(BaseActivity.TAG, "SMS dump could not be written", ex);
            Toast.makeText(this.context, "SMS dump could not be written", Toast.LENGTH_SHORT).show();
            return;
        }
        finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            }
            catch (Exception ex) {
            }
            try {
                outputStream.close();
            }
            catch (Exception ex) {
            }
        }
        // The attachment URI points at the same storage file that was just written.
        final Uri uri = Uri.fromFile(this.storage.getFile(dumpFileName, false));
        final Intent intent = new Intent("android.intent.action.SEND");
        // The type is set twice; only the later "message/rfc822" value remains on the intent.
        intent.setType("text/email");
        // Both the recipient and the subject use the current user's email, which is empty when
        // getCurrentUser returned a blank User.
        intent.putExtra("android.intent.extra.EMAIL", new String[] { this.getCurrentUser().getEmail() });
        intent.putExtra("android.intent.extra.SUBJECT", "SMS Dump from - " + this.getCurrentUser().getEmail());
        intent.putExtra("android.intent.extra.TEXT", "SMS Dump is attached");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setType("message/rfc822");
        this.startActivity(Intent.createChooser(intent, "Email SMS Dump"));
    }

    /**
     * Opens the AndroidDatabaseManager activity.
     */
    private void dumpTxns() {
        this.startActivity(new Intent(this, AndroidDatabaseManager.class));
    }
    
    /**
     * Builds the drawer entries afresh on each call, in display order: three separators split
     * navigation, account actions and help/social items. Entries depend on
     * AppConfig.splitDisabled, AppConfig.liteMode, the two referral flags and the tester check on
     * the user's email. The click behaviour of each entry lives in its numbered listener class.
     */
    private List<BaseActivity$DrawerItem> getDrawerMenuItemList() {
        final List<BaseActivity$DrawerItem> list = new ArrayList<>();
        list.add(new BaseActivity$DrawerSeparatorItem(this, this.drawerLayout));
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.icon_bank, "Accounts", null, new BaseActivity$7(this)));
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_bill_settings, "Bills", null, new BaseActivity$8(this)));
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.icon_cash, "Cash", null, new BaseActivity$9(this)));
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.icon_reports, "Spend Summary", null, new BaseActivity$10(this)));
        // The Split/Loan entry is left out when split is disabled in AppConfig.
        if (!AppConfig.splitDisabled) {
            list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_split_shared_transaction, "Split/Loan", null, new BaseActivity$11(this)));
        }
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_reimbursement, "Reimbursements", null, new BaseActivity$12(this)));
        // Lite mode drops every referral entry; otherwise exactly one of "Refer and Earn" and
        // "Refer a friend" is added.
        if (!AppConfig.liteMode) {
                if (this.isReferralEnabled) {
                list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_refer_earn, "Refer and Earn", null, new BaseActivity$13(this), true));
            }
            else {
                list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_share, "Refer a friend", null, new BaseActivity$14(this)));
            }
            if ( this.isReferralCreditsActive) {
                list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_mv_credits, "Referral credits", null, new BaseActivity$15(this), true));
            }
        }
        list.add(new BaseActivity$DrawerSeparatorItem(this, this.drawerLayout));
        // Only the subtitle changes with lite mode; the Settings entry itself is always present.
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_settings, "Settings", (AppConfig.liteMode ? "PIN setup, Budget" : "PIN setup, Backup, Alerts"), new BaseActivity$16(this)));
        if (!AppConfig.liteMode) {
            list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_export, "Export Data", "Email transaction CSV file", new BaseActivity$17(this), true));
            // Calls getCurrentUser, which may load the user from the database when nothing is
            // cached.
            if (Utils.isWhizTester(this.getCurrentUser().getEmail())) {
                list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_forward, "Payment", "Do Payments", new BaseActivity$18(this)));
            }
            list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_email, "Feedback", null, new BaseActivity$19(this)));
        }
        list.add(new BaseActivity$DrawerSeparatorItem(this, this.drawerLayout));
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_help, "FAQ", null, new BaseActivity$20(this)));

       // Lite mode also drops the blog and both social entries; Refresh SMSs and About are always
       // added at the end.
       if (!AppConfig.liteMode) {
            list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_blog, "Ledgerly Blog", "All about finance", new BaseActivity$21(this)));
            list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_facebook, "Like us on facebook", null, new BaseActivity$22(this)));
            list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_twitter, "Follow us on twitter", null, new BaseActivity$23(this)));
        }
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_refresh, "Refresh SMSs", "Reprocess latest SMSs", new BaseActivity$24(this)));
        list.add(new BaseActivity$DrawerMenuItem(this, this.drawerLayout, R.drawable.ic_action_about, "About", null, new BaseActivity$25(this)));
        return list;
    }
    
    /**
     * Starts IndexingService with no extras.
     */
    private void indexTxns() {
        this.startService(new Intent(this, IndexingService.class));
    }
    
    /**
     * Runs BaseActivity$ExportAsyncTask with no arguments each time it is called.
     */
    final void launchExport() {
        new BaseActivity$ExportAsyncTask(this).execute();
    }
    
    final void openSettings() {
        this.startActivity(new Intent(this, SettingsActivity.class));
    }
    
    /**
     * Shows a badge only when at least one account or biller is tagged and exactly one of business
     * and personal is shown: business only gives "B", personal only gives "P", and both or neither
     * hide it. For example, with two tagged accounts, business shown and personal hidden, the
     * badge reads "B".
     */
    final void refreshFilterState() {
        if (this.filterText != null) {
            final AccountFilter instance = AccountFilter.getInstance(this.context);
            if (instance.getTaggedAccounts().size() <= 0 && instance.getTaggedBillers().size() <= 0) {
                this.filterText.setVisibility(View.GONE);
            }
            else if (instance.isBusinessShown() && ! instance.isPersonalShown()) {
                this.filterText.setText("B");
                this.filterText.setBackgroundResource(R.drawable.filter_business);
                this.filterText.setVisibility(View.VISIBLE);
            }
            else if (!instance.isBusinessShown() && instance.isPersonalShown()) {
                this.filterText.setText("P");
                this.filterText.setBackgroundResource(R.drawable.filter_personal);
                this.filterText.setVisibility(View.VISIBLE);
            }
            else {
                this.filterText.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Asks for confirmation; the OK action is in BaseActivity$35 and Cancel does nothing.
     */
    private void reprocessSmses() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.reprocess_confirm_msg).setTitle(R.string.reprocess_confirm_title);
        alertDialogBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)new BaseActivity$35(this));
        alertDialogBuilder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
            }
        });
        alertDialogBuilder.create().show();
    }
    
    /**
     * Applies a fixed set of system UI visibility flags to the decor view; the annotation marks it
     * as needing API 19.
     */
    @TargetApi(19)
    private void setImmersiveExp() {
        this.getWindow().getDecorView().setSystemUiVisibility(3846);
    }
    
    /**
     * Works only when the layout has the filter drawer. It starts with Personal checked, and
     * refreshFilterDrawerActions later syncs the choice with AccountFilter. The two settings rows
     * get click handlers BaseActivity$3 and BaseActivity$4.
     */
    private void setupViewFilterDrawerView() {
        this.drawerRight = (LinearLayout)this.findViewById(R.id.view_filter_drawer);
        if (this.drawerRight != null) {
            this.txtAllAccounts = (TextView)this.findViewById(R.id.txtAllAccounts);
            this.rbAllAccounts = (RadioButton)this.findViewById(R.id.rbAllAccounts);
            this.lytAllAccounts = (RelativeLayout)this.findViewById(R.id.lytAllAccounts);
            this.txtPersonalAccounts = (TextView)this.findViewById(R.id.txtPersonalAccounts);
            this.rbPersonalAccounts = (RadioButton)this.findViewById(R.id.rbPersonalAccounts);
            this.lytPersonalAccounts = (RelativeLayout)this.findViewById(R.id.lytPersonalAccounts);
            this.txtBusinessAccounts = (TextView)this.findViewById(R.id.txtBusinessAccounts);
            this.rbBusinessAccounts = (RadioButton)this.findViewById(R.id.rbBusinessAccounts);
            this.lytBusinessAccounts = (RelativeLayout)this.findViewById(R.id.lytBusinessAccounts);
            this.rbAllAccounts.setChecked(false);
            this.rbPersonalAccounts.setChecked(true);
            this.rbBusinessAccounts.setChecked(false);
            ((RelativeLayout)this.findViewById(R.id.lytFilterAccountSettings)).setOnClickListener((View.OnClickListener)new BaseActivity$3(this));
            ((RelativeLayout)this.findViewById(R.id.lytFilterBillerSettings)).setOnClickListener((View.OnClickListener)new BaseActivity$4(this));
        }
    }
    
    /**
     * Copies the content view's drawing cache before turning the cache off, because disabling the
     * cache releases its bitmap. The copy is scaled to 640 by 480 without filtering and written as
     * PNG to "screenshot" in storage. The method returns true unless an exception escapes.
     */
    public static boolean takeScreenshot(final BaseActivity baseActivity) {
        final View contentView = baseActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.setDrawingCacheEnabled(true);
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(contentView.getDrawingCache()), 640, 480, false);
        contentView.setDrawingCacheEnabled(false);
        FileOutputStream outputStream = null;
        try {
            outputStream = baseActivity.storage.openOutputStream("screenshot", false);
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (Exception ex) {}
            }
        }
        return true;
    }
    
    /**
     * Clears the mobile-verified flag on the stored user, then clears the "me" and verified flags
     * on the first me-contact. Any exception is printed and swallowed, and a user update already
     * saved stays saved if the contact step fails.
     */
    private void unverifyUser() {
        try {
            final UserDao userDao = DaoFactory.getUserDao(this.getConnection());
            final User user = this.getCurrentUser();
            if (user != null) {
                user.setMobileVerified(false);
                userDao.update(user);
            }
            final ContactDao contactDao = DaoFactory.getContactDao(this.getConnection());
            final Contact firstMeContact = contactDao.getFirstMeContact();
            firstMeContact.setIsMe(false);
            firstMeContact.setVerified(false);
            contactDao.update(firstMeContact);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Shows a dialog prefilled with the user's name and phone number, with a Verify button only;
     * BaseActivity$34 receives both input fields to act on.
     */
    private void verifyUser() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View inflate = this.getLayoutInflater().inflate(R.layout.alert_dialog_name_phone, null, false);
        alertDialogBuilder.setView(inflate);
        final EditText nameInput = (EditText)inflate.findViewById(R.id.name);
        final EditText phoneInput = (EditText)inflate.findViewById(R.id.phoneNumber);
        // First and last names are joined with one space, so empty parts leave stray spaces.
        nameInput.setText((CharSequence)(this.getCurrentUser().getFirstName() + " " + this.getCurrentUser().getLastName()));
        phoneInput.setText((CharSequence)this.getCurrentUser().getPhoneNumber());
        alertDialogBuilder.setPositiveButton("Verify", (DialogInterface.OnClickListener)new BaseActivity$34(this, nameInput, phoneInput));
        alertDialogBuilder.show();
    }
    
    /**
     * Builds the About dialog: device id always, version only outside lite mode, and the most
     * recent SMS time taken from two stored timestamps.
     */
    protected void about() {
        final AlertDialog.Builder justAddDialog = new AlertDialog.Builder(this);
        final View inflate = this.getLayoutInflater().inflate(R.layout.dialog_about, null);
        justAddDialog.setView(inflate);
        justAddDialog.setPositiveButton("Close", (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
            }
        });
        final TextView versionView = (TextView)inflate.findViewById(R.id.about_dialog_version);
        final TextView deviceIdView = (TextView)inflate.findViewById(R.id.device_id);
        // Reads Settings.Secure "android_id" for display.
        deviceIdView.setText((CharSequence)("Device Id: " + Settings.Secure.getString(this.getContentResolver(), "android_id")));
        if (!AppConfig.liteMode) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText((CharSequence) ("Version: " +  Utils.getAppVersionName(this) + " (" + Utils.getAppVersion(this) + ")"));
        } else {
            versionView.setVisibility(View.GONE);
        }
        final TextView lastSmsTimeView = (TextView)inflate.findViewById(R.id.last_sms_processed_time);
        final long lastProcessedTime = Utils.getLong(this, "lpst", 0);
        final long lastReceivedTime = Utils.getLong(this, "last_sms_recd_time", 0);
        // Shows the later of the processed time ("lpst") and the received time; with lpst 5000 and
        // received 7000, n becomes 7000. A tie also uses the received value, which is equal. When
        // both are 0 or absent, the "No SMS read so far!" text appears.
        if (lastProcessedTime > 0 || lastReceivedTime > 0) {
            long n = lastProcessedTime;
            if (lastProcessedTime <= lastReceivedTime) {
                n = lastReceivedTime;
            }
            // The date format uses the default locale, which onCreate has set to en-IN.
            lastSmsTimeView.setText((CharSequence)("Last SMS updated: " + new SimpleDateFormat("dd MMM HH:mm").format(new Date(n))));
        }
        else {
            lastSmsTimeView.setText("No SMS read so far!");
        }
        justAddDialog.create().show();
    }
    
    /**
     * Takes a View so a layout can bind it as an onClick handler; the screen name travels as
     * "source".
     */
    public void addTxn(final View view) {
        final Intent intent = new Intent(this.context, AddNeoTransactionActivity.class);
        intent.putExtra("source", this.getScreenName());
        this.startActivity(intent);
    }
    
    /**
     * Eligible only outside lite mode, after more than 3 loads, for accounts created over 30 days
     * ago, and while the rated flag is false. Then rate_prompt_response decides: 0 prompts now, -1
     * never prompts, and any other value r prompts once loadCount exceeds r + 5. With r = 10, load
     * 16 prompts and load 15 does not. Returns true only when the prompt was shown.
     */
    protected boolean checkForRating() {
        boolean b = false;
        if (!AppConfig.liteMode) {
            b = false;
            if (this.getLoadCount() > 3L) {
                final Date monthAgo = DateUtils.addDays(DateUtils.getDate(null), -30);
                b = false;
                // The creation date is cut to the start of its day before the comparison, so the
                // day the user was created counts as a whole.
                if (DateUtils.isBefore(DateUtils.startOfDay(this.getCurrentUser().getDateCreated()), monthAgo)) {
                    if (!Utils.getBoolean(this, "user_rated_on_playstore", false)) {
                        b = true;
                    }
                    else {
                        b = false;
                    }
                }
            }
            if (b) {
                final int response = Utils.getInt(this, "rate_prompt_response", 0);
                switch (response) {
                    default: {
                        if (this.getLoadCount() > response + 5) {
                            this.promptForRating(this.getLoadCount());
                            return true;
                        }
                        b = false;
                        break;
                    }
                    case 0: {
                        this.promptForRating(this.getLoadCount());
                        return true;
                    }
                    case -1: {
                        break;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Does nothing while a passcode is set. The first load (loadCount 1) always prompts, which
     * cannot coincide with the later branch that needs more than 15 loads. There,
     * set_pin_prompt_response 0 prompts, -1 never prompts, and r prompts once loadCount exceeds r
     * + 15. For example r = 20 first prompts on load 36.
     */
    protected boolean checkForSetPin(final Activity currentActivity) {
        if (PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
            return false;
        }
        boolean b = false;
        if (this.isFirstTimeLoad()) {
            this.promptForSetPin(this.getLoadCount(), currentActivity);
            b = true;
        }
        if (this.getLoadCount() > 15L) {
            final int response = Utils.getInt(this, "set_pin_prompt_response", 0);
            switch (response) {
                default: {
                    if (this.getLoadCount() > response + 15) {
                        this.promptForSetPin(this.getLoadCount(), currentActivity);
                        return true;
                    }
                    break;
                }
                case 0: {
                    this.promptForSetPin(this.getLoadCount(), currentActivity);
                    return true;
                }
                case -1: {
                    break;
                }
            }
        }
        return b;
    }
    
    /**
     * Outside lite mode and after more than 5 loads: share_prompt_response 0 prompts now, -1 never
     * prompts, and any other r prompts once loadCount exceeds r + 5.
     */
    protected void checkForShare() {
        if (!AppConfig.liteMode && this.getLoadCount() > 5L) {
            final int response = Utils.getInt(this, "share_prompt_response", 0);
            switch (response) {
                default: {
                    if (this.getLoadCount() > response + 5) {
                        this.promptForShare(this.getLoadCount());
                        return;
                    }
                    break;
                }
                case 0: {
                    this.promptForShare(this.getLoadCount());
                }
                case -1: {
                }
            }
        }
    }
    
    /**
     * Drops the cached user so the next getCurrentUser reloads it from the database; onPause calls
     * this on every pause.
     */
    protected void clearCache() {
        this.user = null;
    }
    
    /**
     * Empty hook that both search views call whenever their focus changes.
     */
    protected void clickCounter() {
    }


    /**
     * Each prompt dialog is dismissed and its reference cleared, so the next prompt builds a fresh
     * fragment carrying the current load count.
     */
    protected void dismissAllDialogs() {
        if (setPinDialog != null) {
            setPinDialog.dismiss();
        }
        setPinDialog =null;

        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog =null;

        if (rateDialog != null) {
            rateDialog.dismiss();
        }
        rateDialog =null;

    }
    
    /**
     * Delegates to JsonFileLoader, which reads the named file from this activity's storage.
     */
    public <T> T fromJson(final String s, final Class<T> clazz) {
        return JsonFileLoader.load(this.storage, s, clazz);
    }

    /**
     * The boolean is ignored; this overload behaves exactly like the two-argument one.
     */
    public <T> T fromJson(final String s, final Class<T> clazz, final boolean b) {
        return this.fromJson(s, clazz);
    }
    
    /**
     * Returns null whenever getHelper does, that is, before onCreate or after onDestroy.
     */
    public ConnectionSource getConnection() {
        final DataHelper helper = this.getHelper();
        if (helper != null) {
            return helper.getConnectionSource();
        }
        return null;
    }
    
    /**
     * Plain-text ACTION_SEND intent with no extras; callers add the content themselves.
     */
    protected Intent getDefaultIntent() {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        return intent;
    }
    
    /**
     * Never creates a helper; it only logs which lifecycle state explains a null result and
     * returns the field as it stands.
     */
    public DataHelper getHelper() {
        if (this.helper == null) {
            if (!this.created) {
                Log.e(BaseActivity.TAG, "A call has not been made to onCreate() yet so the helper is null");
            }
            else if (this.destroyed) {
                Log.e(BaseActivity.TAG, "A call to onDestroy has already been made and the helper cannot be used after that point");
            }
            else {
                Log.e(BaseActivity.TAG, "Helper is null for some unknown reason");
            }
            
        }
        return this.helper;
    }

    /**
     * Overridable factory called once from onCreate; it returns the shared helper from
     * BraneVexHelperManager.
     */
    protected DataHelper getHelperInternal(final Context context) {
        return (DataHelper)BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
    }
    
    /**
     * Override together with getUpdatesHandler: onResume registers the receiver only when both are
     * non-null, while onPause unregisters whenever the handler alone is non-null.
     */
    public IntentFilter getIntentFilter() {
        return null;
    }


    public long getLoadCount() {
        return this.loadCount;
    }
    
    public String getNotificationType() {
        return this.notificationType;
    }
    
    public View getPlusOneContainer() {
        return this.plusOneContainer;
    }
    
    /**
     * The simple class name is used as the analytics "source" and in load log lines.
     */
    public String getScreenName() {
        return this.getClass().getSimpleName();
    }
    
    public IconFileManager getStorage() {
        return this.storage;
    }
    
    public Toolbar getToolbar() {
        return this.toolbar;
    }
    
    /**
     * Must return the same receiver instance on each call, because onPause passes the result to
     * unregisterReceiver, which needs the instance that onResume registered.
     */
    public BroadcastReceiver getUpdatesHandler() {
        return null;
    }
    
    /**
     * Never returns null. The user is cached until clearCache, loaded by the stored "user_id"
     * otherwise, and replaced by an empty User when the load fails.
     * (Not getUser: Context has a getUser() of its own.)
     */
    public User getCurrentUser() {
        // A cached user returns right away, so the referrer processing below runs only on a cache
        // miss.
        if (this.user != null) {
            return this.user;
        }
        this.initializeUser();
        if (this.user == null) {
            this.user = new User();
        }
        // The referrer stored in preferences is split into utm parameters that are copied onto the
        // in-memory user only; nothing here saves them to the database.
        final String referrer = Utils.getString(this, "referrer", null);
        if (referrer != null) {
            Log.i("WDM-Campaign", "referrer: " + referrer);
            final Map<String, String> parameters = Utils.getParameters(referrer);
            final String source = parameters.get("utm_source");
            final String medium = parameters.get("utm_medium");
            final String term = parameters.get("utm_term");
            final String content = parameters.get("utm_content");
            String campaign = parameters.get("utm_campaign");
            Log.i("WDM-Campaign", "source: " + source + ", medium: " + medium + ", term: " + term + ", content: " + content + ", campaign: " + campaign);
            // A missing or empty utm_campaign falls back to the whole referrer string, so
            // "utm_source=x" alone gives a campaign equal to "utm_source=x".
            if (campaign == null || campaign.length() == 0) {
                campaign = referrer;
            }
            this.user.setSource(source);
            this.user.setMedium(medium);
            this.user.setTerm(term);
            this.user.setContent(content);
            this.user.setCampaign(campaign);
            // Records that referrer data was attached; it is written again on each cache miss
            // while a referrer is stored.
            Utils.putBoolean(this, "referrer_sent", true);
        }
        else {
            Log.i("WDM-Campaign", "referrer not set");
        }
        return this.user;
    }
    
    /**
     * Called from onCreate before any view lookup, so the implementation must set the content view
     * that holds the shared ids.
     */
    protected abstract void initContentView();

    protected void initializeData() {
    }

    /**
     * Starts at most one ActivityAsyncTask at a time; onPause cancels it and clears the field, so
     * each resume starts a new one. By default it runs on the thread pool; if isAsyncParallel
     * returns false, execute uses the default executor instead.
     */
    public void initializeDataAsync() {
        if (this.isInitAsync() && this.asyncTask == null ) {
            this.asyncTask = new BaseActivity$ActivityAsyncTask(this);
            if (!this.isAsyncParallel()) {
                this.asyncTask.execute(new Void[0]);
                return;
            }
                this.asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;

        }
    }
    
    /**
     * Looks up the user by the stored "user_id" (empty when unset) and decrypts its password in
     * memory. Any exception leaves user null, which getCurrentUser then replaces with a blank
     * User.
     */
    void initializeUser() {
        try {
            final String userId = Utils.getString(this, "user_id", "");
            this.user = DaoFactory.getUserDao(this.getConnection()).queryForId(userId);
            if (this.user != null) {
                this.user.setPassword(Utils.decryptPassword(this.user.getPassword()));
            }
        }
        catch (Exception ex) {
        }
    }
    
    public void initializeView() {
    }
    
    public boolean isActivityResumed() {
        return this.activityResumed;
    }
    
    protected boolean isAsyncParallel() {
        return true;
    }
    
    public boolean isDeleteEnabled() {
        return this.deleteEnabled;
    }
    
    public boolean isEditEnabled() {
        return this.editEnabled;
    }
    
    public boolean isFirstTimeLoad() {
        return this.firstTimeLoad;
    }
    
    public boolean isHomeEnabled() {
        return true;
    }
    
    protected boolean isInitAsync() {
        return true;
    }
    
    /**
     * Requires an active network that is both available and connected; returns false when the
     * system reports no active network.
     */
    protected boolean isOnline() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }
    
    public boolean isSaveEnabled() {
        return this.saveEnabled;
    }
    
    public boolean isShowReimbursed() {
        return this.showReimbursed;
    }
    
    public void logEvent(final String s) {
        this.logEvent(s, null);
    }
    
    /**
     * A null bundle is replaced with {"Action": "Init"}, so every event carries an Action value.
     */
    public void logEvent(final String s, final Bundle bundle) {
        Bundle bundle2 = bundle;
        if (bundle == null) {
            bundle2 = new Bundle();
            bundle2.putString("Action", "Init");
        }
        Utils.logEvent(this, s, bundle2);
    }
    
    /**
     * Sends the event with "Action" set to "Cancelled".
     */
    public void logEventCancelled(final String s) {
        final Bundle bundle = new Bundle();
        bundle.putString("Action", "Cancelled");
        this.logEvent(s, bundle);
    }
    
    protected boolean needsShakeEvent() {
        return false;
    }
    
    /**
     * Handles the feedback and payment request codes, then passes every result to super so
     * fragments also receive it.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case PLUS_ONE_REQUEST_CODE: {
                break;
            }
            case REQUEST_CODE_SEND_FEEDBACK:{
                this.removeFromDisabled = true;
                break;
            }
            // A retry result starts PaymentActivity again with the same bill id and the same
            // request code, so retries repeat until a different result comes back.
            case 20001: {
                if (resultCode == PaymentActivity.RESULT_RETRY) {
                    final Intent paymentIntent = new Intent(this.context, PaymentActivity.class);
                    paymentIntent.putExtra("bill_id", String.valueOf(intent.getStringExtra("bill_id")));
                    this.startActivityForResult(paymentIntent, 20001);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    protected void onBillSettingsItemClicked() {
        final Bundle bundle = new Bundle();
        bundle.putString("source", "Toolbar");
        this.logEvent("Bill Settings", bundle);
        this.startBaseActivity(UserBillSettingsActivity.class);
    }
    
    protected boolean onCategoryTypeViewItemClicked() {
        return false;
    }
    
    /**
     * Forwards the change to the drawer toggle so the drawer indicator adapts to the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.drawerLayout != null && this.mDrawerToggle != null) {
            this.mDrawerToggle.onConfigurationChanged(configuration);
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        // Always use the en-IN locale, whatever the device setting
        final Locale locale = new Locale("en", "IN");
        // Both the JVM default and the resource configuration are set to en-IN, so the number and
        // date formats below follow it.
        Locale.setDefault(locale);
        final Configuration configuration = new Configuration();
        configuration.locale = locale;
        this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());
        // The helper is obtained before super.onCreate, so anything that runs during
        // super.onCreate can already reach the database.
        if (helper == null) {
            helper = getHelperInternal(this);
            created = true;
        }
        super.onCreate(bundle);
        this.context = this;
        // Each extra replaces one default independently; when only "beg_date" is given, the end
        // comes from PeriodUtils.getPeriodEnd for the chosen period type.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.notificationType = extras.getString("notification_type");
            String periodType;
            if (extras.containsKey("period_type")) {
                periodType = extras.getString("period_type");
            }
            else {
                periodType = this.timePeriod.getPeriodType();
            }
            this.periodType = periodType;
            Date beginDate;
            if (extras.containsKey("beg_date")) {
                beginDate = new Date(extras.getLong("beg_date"));
            }
            else {
                beginDate = this.timePeriod.getBeginDate();
            }
            this.begDate = beginDate;
            Date endDate;
            if (extras.containsKey("end_date")) {
                endDate = new Date(extras.getLong("end_date"));
            }
            else {
                endDate = PeriodUtils.getPeriodEnd(this.periodType, this.begDate);
            }
            this.endDate = endDate;
        }
        else {
            this.periodType = this.timePeriod.getPeriodType();
            this.begDate = this.timePeriod.getBeginDate();
            this.endDate = this.timePeriod.getEndDate();
        }
        // The counter key uses the fully qualified class name, so each subclass counts its own
        // launches.
        final String name = this.getClass().getName();
        this.loadCount = Utils.getLong(this, "count." + name, 0);
        boolean firstTimeLoad;
        // A stored 0 marks the first launch; the counter is then written back as 1.
        if (this.loadCount == 0L) {
            firstTimeLoad = true;
        }
        else {
            firstTimeLoad = false;
        }
        this.firstTimeLoad = firstTimeLoad;
        if (this.firstTimeLoad) {
            Log.i(BaseActivity.TAG, "loading activity (first time): " + getScreenName());
        }
        else{
            Log.i(BaseActivity.TAG, "loading activity (count: " + loadCount + "): " + getScreenName());
        }
        // Pre-increment keeps loadCount equal to the value just stored.
        Utils.putLong(this, "count." + name, ++this.loadCount);
        try {
            // A failure leaves versionName null without stopping onCreate.
            this.versionName = Utils.getAppVersionName(this);
        }
        catch (Exception ex) {
        }
        // Must come before the findViewById calls below, which read the view that the subclass
        // sets here.
        this.initContentView();

        this.progressBar = (ProgressBar)this.findViewById(R.id.progress_bar);
        this.plusOneContainer = this.findViewById(R.id.plus_one_container);
        this.ratePlayStoreButton = this.findViewById(R.id.rate_play_store_button);
        this.shareButton = this.findViewById(R.id.share_button);
        // Drawer setup runs before the toolbar is installed and is skipped inside setupDrawer when
        // the layout has no drawer.
        this.setupDrawer();
        toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // A tap on the toolbar opens or closes the right-hand filter drawer, not the
            // navigation drawer.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleNavigationDrawer();
                }
            });
            // A long press turns on debug options in memory and in preferences, then returns false
            // so the long press is not consumed.
            toolbar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppConfig.debugOptionsEnabled = true;
                    SettingsActivity.getPreference(context)
                            .edit()
                            .putBoolean("enable_debug_settings_key",true).commit();
                    Toast.makeText(context,"Debug options enabled.",Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeEnabled());
            getSupportActionBar().setHomeButtonEnabled(isHomeEnabled());
        }

        final int sdkVersion = Build.VERSION.SDK_INT;

        // Only initialisation happens here; onResume and onPause register and unregister shake
        // events according to needsShakeEvent.
        this.shakeEventManager.init(this);
        this.shakeEventManager.setListener((ShakeListener)this);

        this.displayMessageMgr = new DisplayMessageManager(this);

        AccountFilter.getInstance(this.context);
        // Turns on the app lock for the whole application on each onCreate.
        PasscodeLockManager.getInstance().getAppLock().enable(this.getApplication());
        // The image loader and analytics tracker are process-wide singletons, initialised only by
        // the first activity that finds them unset.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.getApplicationContext()));
        }
        if (TrackerFactory.getInstance().getTracker() == null) {
            TrackerFactory.getInstance().setTracker(new HDFCTracker(this.getApplicationContext()));
        }
    }
    
    /**
     * Inflates the shared action set and adjusts each item through the show* hooks and the current
     * state. The search, category search and resend-invite items are assumed to exist in the menu
     * resource, while the other optional items are checked for null first.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.default_actions, menu);
        final MenuItem item = menu.findItem(R.id.action_lock);
        if (item != null) {
            this.lockMenuItem = item;
            // The icon reflects whether a passcode is set; onResume refreshes it because the state
            // can change in another screen.
            if (PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
                item.setIcon(R.drawable.ic_action_secure_light);
            }
            else {
                item.setIcon(R.drawable.ic_action_not_secure_light);
            }
            item.setVisible(this.showPinLock());
        }
        this.saveMenuItem = menu.findItem(R.id.action_save);
        this.editMenuItem = menu.findItem(R.id.action_edit);
        this.deleteMenuItem = menu.findItem(R.id.action_delete);
        final MenuItem resendInviteItem = menu.findItem(R.id.action_resend_invite);
        resendInviteItem.setVisible(false);
            if (this.showSearch()) {
                final MenuItem searchItem = menu.findItem(R.id.action_search);
                searchItem.setVisible(true);
                final SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
                this.searchView = (SearchView)searchItem.getActionView();
                this.searchView.setQueryHint("Search transactions");
                // Queries from this search view go to SearchableActivity rather than to the
                // current screen.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this.getPackageName(), SearchableActivity.class.getName())));
                this.searchView.setIconifiedByDefault(this.showSearchIconified());
                this.searchView.setOnQueryTextFocusChangeListener((View.OnFocusChangeListener)new View.OnFocusChangeListener() {
                    public void onFocusChange(final View view, final boolean b) {
                        BaseActivity.this.clickCounter();
                        if (b) {
                            BaseActivity.this.logEvent("Touch Toolbar Search");
                        }
                    }
                });
            }

        if (this.showCategorySearch()) {
                final MenuItem categorySearchMenuItem = menu.findItem(R.id.action_category_search);
                categorySearchMenuItem.setVisible(true);
                final SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
                categorySearchView = (SearchView)categorySearchMenuItem.getActionView();
                categorySearchView.setQueryHint("Search category");
                // The category search uses this activity's own searchable info, so its queries
                // return to the current screen.
                categorySearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                categorySearchView.setIconifiedByDefault(this.showCategorySearchIconified());
                categorySearchView.setOnQueryTextFocusChangeListener((View.OnFocusChangeListener)new View.OnFocusChangeListener() {
                    public void onFocusChange(final View view, final boolean b) {
                        BaseActivity.this.clickCounter();
                        if (b) {
                            BaseActivity.this.logEvent("Touch Toolbar Search Category");
                        }
                    }
                });
                // Cancelling or dismissing search restores the category view-type item that
                // onOptionsItemSelected hid when category search started.
                searchManager.setOnCancelListener((SearchManager.OnCancelListener)new SearchManager.OnCancelListener() {
                    public void onCancel() {
                        categorySearchView.setIconifiedByDefault(true);
                        categoryViewTypeItem.setVisible(true);
                    }
                });
                searchManager.setOnDismissListener((SearchManager.OnDismissListener)new SearchManager.OnDismissListener() {
                    public void onDismiss() {
                        categorySearchView.setIconifiedByDefault(true);
                        categoryViewTypeItem.setVisible(true);
                    }
                });
            }

        final MenuItem categoryViewMenuItem = menu.findItem(R.id.action_category_view_type);
        if (categoryViewMenuItem != null) {
            categoryViewTypeItem = categoryViewMenuItem;
            categoryViewTypeItem.setVisible(this.showCategoryTypeView());
            // The icon shows the other layout: when the list preference is true the grid icon
            // appears, offering a switch to grid.
            if (Utils.getBoolean(this, "category.view.type.list", false)) {
                categoryViewTypeItem.setIcon(R.drawable.ic_view_grid_light);
            }
            else {
                categoryViewTypeItem.setIcon(R.drawable.ic_view_list_light);
            }
        }

        final MenuItem searchItem = menu.findItem(R.id.search);
        if(searchItem !=  null) {
            searchItem.setVisible(this.showSimpleSearch());
        }

        final MenuItem billManagement = menu.findItem(R.id.action_bill_settings);
        if(billManagement !=  null) {
            billManagement.setVisible(this.showActionBillsManagement());
        }

        final MenuItem accountSettings = menu.findItem(R.id.action_account_settings);
        if(accountSettings !=  null) {
            accountSettings.setVisible(this.showActionAccountSettings());
        }

        final MenuItem viewFilterItem = menu.findItem(R.id.action_filter);
        if (viewFilterItem !=  null) {
            this.userViewFilterMenuItem = viewFilterItem;
            final AccountFilter instance = AccountFilter.getInstance(this.context);
            // The filter item appears only when the subclass opts in and at least one account or
            // biller is tagged.
            if (this.showActionViewFilter() && (instance.getTaggedAccounts().size() > 0 || instance.getTaggedBillers().size() > 0)) {
                viewFilterItem.setVisible(true);
                final View actionView = viewFilterItem.getActionView();
                this.filterText = (TextView)actionView.findViewById(R.id.filter_text);
                // The badge starts hidden, and refreshFilterState then chooses between hidden, "B"
                // and "P".
                this.filterText.setVisibility(View.GONE);
                this.refreshFilterState();
                // Hint shown on the filter action view
                new BaseActivity$43(this, actionView, "Filters");
            }
        }

        final MenuItem billsMenuItems = menu.findItem(R.id.action_bills_reload);
        if(billsMenuItems !=  null) {
            billsMenuItems.setVisible(this.showActionBillsReload());
        }

        // Tester accounts, identified by email, get the extra diagnostic items below.
        if ( Utils.isWhizTester(this.getCurrentUser().getEmail())) {
            final MenuItem sendNotifications = menu.findItem(R.id.options_send_notifications);
            if (sendNotifications != null) {
                sendNotifications.setVisible(true);
            }
            final MenuItem sync = menu.findItem(R.id.options_sync);
            if (sync != null) {
                sync.setVisible(true);
            }
            final MenuItem syncSplitTxns = menu.findItem(R.id.options_sync_split_txns);
            if (syncSplitTxns != null) {
                syncSplitTxns.setVisible(true);
            }
            final MenuItem unVerifyUser = menu.findItem(R.id.options_unverify_user);
            if (unVerifyUser != null) {
                unVerifyUser.setVisible(true);
            }
            final MenuItem verifyUser = menu.findItem(R.id.options_verify_user);
            if (verifyUser != null) {
                verifyUser.setVisible(true);
            }
            final MenuItem dumpTxns = menu.findItem(R.id.dump_txns);
            if (dumpTxns != null) {
                dumpTxns.setVisible(true);
            }
            final MenuItem indexTxnsItem = menu.findItem(R.id.index_txns);
            if (indexTxnsItem != null) {
                indexTxnsItem.setVisible(true);
            }
            final MenuItem crashItem = menu.findItem(R.id.crash);
            if (crashItem != null) {
                crashItem.setVisible(true);
            }
            final MenuItem smsDump = menu.findItem(R.id.options_sms_dump);
            if (smsDump != null) {
                smsDump.setVisible(true);
            }
            final MenuItem loadTxnDump = menu.findItem(R.id.load_txn_dump);
            if (loadTxnDump != null) {
                loadTxnDump.setVisible(true);
            }
            final MenuItem clear_display_flags = menu.findItem(R.id.action_clear_display_message_flags);
            if (clear_display_flags != null) {
                clear_display_flags.setVisible(true);
            }
            final MenuItem send_mat_event = menu.findItem(R.id.send_mat_event);
            if (send_mat_event != null) {
                send_mat_event.setVisible(true);
            }

            final MenuItem testAttribution = menu.findItem(R.id.send_test_attribution);
            // The attribution test and status items are hidden on their own activities.
            if ((testAttribution != null)&& !this.context.getClass().getName().equals(AttributionTestActivity.class.getName())) {
                testAttribution.setVisible(true);
            }
            final MenuItem do_backup = menu.findItem(R.id.do_backup);
            if (do_backup != null) {
                do_backup.setVisible(true);
            }
            final MenuItem sendInstallEvent = menu.findItem(R.id.send_install_event);
            if (sendInstallEvent != null) {
                sendInstallEvent.setVisible(true);
            }
            final MenuItem attrStatus = menu.findItem(R.id.attribution_status);
            if ((attrStatus != null) && !this.context.getClass().getName().equals(AttributionStatusActivity.class.getName())) {
                attrStatus.setVisible(true);
            }
            final MenuItem rating_dialog = menu.findItem(R.id.rating_dialog);
            // The rating-dialog item appears only on SummaryActivity.
            if ((rating_dialog != null) && this.context.getClass().getName().equals(SummaryActivity.class.getName())) {
                rating_dialog.setVisible(true);
            }

        }
        final MenuItem reimbursedItem = menu.findItem(R.id.reimbursed);
        if(reimbursedItem !=  null) {
            reimbursedItem.setVisible(isShowReimbursed());
        }

        final MenuItem refresh = menu.findItem(R.id.action_refresh);
        if(refresh !=  null) {
            refresh.setVisible(showRefresh());
        }

        // Returns super's value, which shows the menu.
        return super.onCreateOptionsMenu(menu);
    }
    
    protected boolean onDeleteMenuItemClicked() {
        return false;
    }
    
    /**
     * The helper is released before destroyed is set, so any later getHelper call logs the
     * destroyed message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releaseHelper();
        this.destroyed = true;
    }
    
    protected boolean onEditMenuItemClicked() {
        return false;
    }
    
    /**
     * Always finishes this activity and reports the navigation as handled.
     */
    public boolean onNavigateUp() {
        this.isTaskRoot();
        this.finish();
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The drawer toggle gets the first chance, so the home icon opens the drawer on drawer
        // screens.
        if (this.drawerLayout != null && this.mDrawerToggle != null && this.mDrawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        final int itemId = menuItem.getItemId();
        // Save is handled only while saveEnabled is true; otherwise the id falls through to super.
        if (itemId == R.id.action_save && this.isSaveEnabled()) {
            return this.onSaveMenuItemClicked();
        }
        if (itemId == R.id.action_category_search) {
            this.logEvent("Touch Toolbar Search Category");
            // Hides the view-type item while category search is open; the SearchManager listeners
            // show it again.
            categoryViewTypeItem.setVisible(false);
            return this.onSearchRequested();
        }
        if (itemId == R.id.action_category_view_type) {
            return onCategoryTypeViewItemClicked();
        }
        if (itemId == R.id.action_search) {
            this.logEvent("Touch Toolbar Search");
            return this.onSearchRequested();
        }
        if (itemId == R.id.search) {
            return this.startBaseActivity(SearchableActivity.class);
        }
        if (itemId == R.id.action_edit) {
            return onEditMenuItemClicked();
        }
        if (itemId == R.id.action_delete) {
            return this.onDeleteMenuItemClicked();
        }
        if (itemId == R.id.action_lock) {
            final Bundle bundle = new Bundle();
            bundle.putString("source", this.getScreenName());
            this.logEvent("App Lock", bundle);
            // Without a passcode the lock item opens settings; with one it shows the lock screen
            // at once.
            if (!PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
                this.startBaseActivity(SettingsActivity.class);
            }
            else {
                PasscodeLockManager.getInstance().getAppLock().showLock(this, "Screen Locked. Please enter your PIN to unlock.");
            }
            return true;
        }
        if (itemId == R.id.action_bill_settings) {
            this.onBillSettingsItemClicked();
            return true;
        }
        if (itemId == R.id.action_bills_reload) {
            this.showReloadBillsDialog(null);
            return true;
        }
        if (itemId == R.id.options_sync) {
            SyncUtils.TriggerRefresh(this);
            return true;
        }
        if (itemId == R.id.options_sync_split_txns) {
            new SplitTransactionSyncTask(this).execute(new Void[0]);
            return true;
        }
        if (itemId== R.id.options_unverify_user) {
            this.unverifyUser();
            return true;
        }
        if (itemId== R.id.options_verify_user) {
            this.verifyUser();
            return true;
        }
        if (itemId== R.id.options_send_notifications) {
            DailyAlarmBroadcastReceiver.triggerAlarmNow(this);
            return true;
        }
        if (itemId== R.id.dump_txns) {
            this.dumpTxns();
            return true;
        }
        if (itemId== R.id.index_txns) {
            this.indexTxns();
            return true;
        }
        if (itemId== R.id.options_sms_dump) {
            this.dumpSms();
            return true;
        }
        if (itemId== R.id.crash) {
            // The crash item throws a RuntimeException from the menu handler.
            throw new RuntimeException("This is a simulation of a crash");
        }
        if (itemId== R.id.load_txn_dump) {
            // Only stores the flag; this class does not read it.
            Utils.putBoolean(this, "READ_TXN_DUMP", true);
            return true;
        }

        // Reached only when the drawer toggle did not handle home, so on screens without a drawer
        // it acts as back.
        if (itemId== android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (itemId== R.id.action_refresh) {
            this.onRefreshClicked();
            return true;
        }
        // Reports handled whether or not a message manager exists.
        if (itemId== R.id.action_clear_display_message_flags) {
            if (this.displayMessageMgr != null) {
                this.displayMessageMgr.clearDisplayFlags();
                return true;
            }
            return true;
        }
            if (itemId== R.id.send_test_attribution) {
                this.startActivity(new Intent(this.context, AttributionTestActivity.class));

                return true;
            }
            if (itemId== R.id.send_mat_event) {
                Log.i("WhizLib", "Sending MAT Event");
                Utils.sendMATEvent(this);
                return true;
            }
            if (itemId== R.id.attribution_status) {
                this.startActivity(new Intent(this.context, AttributionStatusActivity.class));
                return true;
            }
            if (itemId== R.id.rating_dialog) {
                this.promptForRating(this.getLoadCount());
                return true;
            }
            if (itemId== R.id.do_backup) {
                Log.i(BaseActivity.TAG, "Do Backup");
                Toast.makeText(this.context, "Initiating Backup!", Toast.LENGTH_SHORT).show();
                // The backup runs on the shared thread pool, off the main thread; BaseActivity$32
                // holds the work.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new BaseActivity$32(this));
                return true;
            }

            if (itemId== R.id.send_install_event) {
                // Both install and attribution events run on the thread pool, one after the other.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        final AppInstallHelper instance = AppInstallHelper.getInstance(BaseActivity.this);
                        instance.sendInstallEvent();
                        instance.sendAttributionEvent();
                    }
                });
                return true;
            }
            if (itemId== R.id.reimbursed) {
                this.onShowReimbursed();
                return true;
            }
        // Any other id goes to super, which also covers items that subclasses handle there.
        return super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Undoes onResume: dismisses prompts, marks the app as backgrounded, cancels and forgets the
     * data task, drops the cached user, and unregisters shake and broadcast listeners. Dialogs are
     * dismissed before super.onPause so no prompt stays attached while the screen is paused.
     */
    @Override
    protected void onPause() {
        this.dismissAllDialogs();
        super.onPause();
        this.activityResumed = false;
        Utils.setAppInForegoundStatus(false);
        Utils.setCurrentActivity(null);
            if (this.asyncTask != null) {
                // Cancels with interruption, then clears the field so the next initializeDataAsync
                // can start a new task.
                this.asyncTask.cancel(true);
                this.asyncTask = null;
            }
        this.clearCache();
        Utils.deactivateApp(this);
        if (this.needsShakeEvent()) {
            this.shakeEventManager.unregister();
        }
        if (this.getUpdatesHandler() != null) {
            this.unregisterReceiver(this.getUpdatesHandler());
        }
    }
    
    /**
     * Syncs the toggle after the drawer state has been restored, so the indicator matches an open
     * or closed drawer.
     */
    @Override
    protected void onPostCreate(final Bundle bundle) {
        super.onPostCreate(bundle);
        if (this.drawerLayout != null && this.mDrawerToggle != null) {
            this.mDrawerToggle.syncState();
        }
    }
    
    /**
     * Reapplies the save, edit and delete visibility each time the menu is prepared, in case the
     * flags changed after the menu was created.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (this.drawerLayout != null && this.drawerView != null) {
            this.drawerOpen = this.drawerLayout.isDrawerOpen((View)this.drawerView);
        }
        if (this.editMenuItem != null) {
            this.editMenuItem.setVisible(this.isEditEnabled());
        }
        if (this.deleteMenuItem != null) {
            this.deleteMenuItem.setVisible(this.isDeleteEnabled());
        }
        if (this.saveMenuItem != null) {
            this.saveMenuItem.setVisible(this.isSaveEnabled());
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    protected void onRefreshClicked() {
    }
    
    /**
     * On return from the background, re-syncs the filter badge and drawer. It rebuilds the menu
     * when the filter item's visibility no longer matches whether tags exist: tags added elsewhere
     * while the item was hidden, or all tags removed while it was visible.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.refreshFilterState();
        this.refreshFilterDrawerActions();
        if (this.userViewFilterMenuItem != null) {
            final AccountFilter instance = AccountFilter.getInstance(this.context);
            if (instance.getTaggedAccounts().size() > 0 || instance.getTaggedBillers().size() > 0) {
                if (!this.userViewFilterMenuItem.isVisible()) {
                    Log.i(BaseActivity.TAG, "Invalidating UserView Filter menu item");
                    this.invalidateOptionsMenu();
                }
            }
            else if (instance.getTaggedAccounts().size() == 0 && instance.getTaggedBillers().size() == 0 && this.userViewFilterMenuItem.isVisible()) {
                Log.i(BaseActivity.TAG, "Invalidating UserView Filter menu item");
                this.invalidateOptionsMenu();
            }
        }
    }
    
    /**
     * Publishes foreground state and the current activity, refreshes the attribution bar, lock
     * icon and backup text, starts the data task, and registers shake and broadcast listeners.
     * Each registration here has a matching unregistration in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.activityResumed = true;
        Utils.setAppInForegoundStatus(true);
        Utils.setCurrentActivity((BaseActivity)this);
        final View attributionBar = this.findViewById(R.id.moneyview_attribution_bar);
        if (attributionBar != null) {
            if (AppConfig.showAttributionBar) {
                attributionBar.setVisibility(View.VISIBLE);
            }
            else {
                attributionBar.setVisibility(View.GONE);
            }
        }

        if (this.lockMenuItem != null) {
            if (PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
                this.lockMenuItem.setIcon(R.drawable.ic_action_secure_light);
            }
            else {
                this.lockMenuItem.setIcon(R.drawable.ic_action_not_secure_light);
            }
        }

        AppSessionTracker.markActive();
        this.initializeDataAsync();
        Utils.activateApp(this);
        Utils.checkAndSendRegistrationEvent(this);
        // The flag stays set after this, so every later resume repeats the removal.
        if (this.removeFromDisabled) {
            PasscodeLockManager.getInstance().getAppLock().removeFromDisabledActivities(this.getClass().getName());
        }
        
        // Refreshed on every resume because a backup may have finished while the screen was away.
        if (!AppConfig.liteMode && this.lastBackupDateText != null) {
            final Date lastBackupDate = BackupTransfer.getLastBackupDate(this);
            if (lastBackupDate != null) {
                this.lastBackupDateText.setText((CharSequence)("Last backup on " + DateUtils.formatDate(lastBackupDate)));
            }
            else {
                this.lastBackupDateText.setText("No backup yet!");
            }
        }
        
        if (this.needsShakeEvent()) {
            this.shakeEventManager.register();
        }
        if (this.getUpdatesHandler() != null && this.getIntentFilter() != null) {
            this.registerReceiver(this.getUpdatesHandler(), this.getIntentFilter());
        }
    }
    
    protected boolean onSaveMenuItemClicked() {
        return false;
    }
    
    @Override
    public void onShake() {
    }
    
    protected boolean onShowReimbursed() {
        return false;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Builds a new dialog on each call with the current email as its argument and shows it under
     * the "change-email" tag.
     */
    protected void promptForEmailChange() {
        final ChangeMVAccountEmailDialog changeMVAccountEmailDialog = new ChangeMVAccountEmailDialog();
        final Bundle arguments = new Bundle();
        arguments.putString("email", this.getCurrentUser().getEmail());
        changeMVAccountEmailDialog.setArguments(arguments);
        if (changeMVAccountEmailDialog.isAdded()) {
            changeMVAccountEmailDialog.dismiss();
        }
        changeMVAccountEmailDialog.show(this.getSupportFragmentManager(), "change-email");
    }
    
    /**
     * The dialog is built once with "endContext" set; a cached instance keeps its original
     * arguments until dismissAllDialogs clears it.
     */
    protected void promptForRating() {
        if (this.rateDialog == null) {
            this.rateDialog = new BaseActivity$RateDialog();
            final Bundle arguments = new Bundle();
            arguments.putBoolean("endContext",true);
            rateDialog.setArguments(arguments);
        }
        if (rateDialog.isAdded()) {
            rateDialog.dismiss();
        }
        rateDialog.show(getSupportFragmentManager(), "rate-us-prompt");
    }

    /**
     * Arguments are fixed when the dialog is created, so a cached dialog keeps the load count it
     * was created with; an attached dialog is dismissed and then shown again.
     */
    protected void promptForRating(final long loadCount) {
        if (this.rateDialog == null) {
            this.rateDialog = new BaseActivity$RateDialog();
            final Bundle arguments = new Bundle();
            arguments.putLong("loadCount", loadCount);
            this.rateDialog.setArguments(arguments);
        }
        if (this.rateDialog.isAdded()) {
            this.rateDialog.dismiss();
        }
        this.rateDialog.show(this.getSupportFragmentManager(), "rate-us-prompt");
    }
    
    /**
     * Same caching and re-showing pattern as the rating prompt, under the "set-pin-prompt" tag.
     */
    protected void promptForSetPin(final long n, final Activity activity) {
        if (this.setPinDialog == null) {
            this.setPinDialog = new BaseActivity$SetPinDialog();
            final Bundle arguments = new Bundle();
            arguments.putLong("loadCount", n);
            this.setPinDialog.setArguments(arguments);
        }
        if (this.setPinDialog.isAdded()) {
            this.setPinDialog.dismiss();
        }
        this.setPinDialog.show(this.getSupportFragmentManager(), "set-pin-prompt");
    }
    
    /**
     * Same pattern again for the share prompt, under the "share-prompt" tag.
     */
    protected void promptForShare(final long n) {
        if (this.shareDialog == null) {
            this.shareDialog = new BaseActivity$ShareDialog();
            final Bundle arguments = new Bundle();
            arguments.putLong("loadCount", n);
            this.shareDialog.setArguments(arguments);
        }
        if (this.shareDialog.isAdded()) {
            this.shareDialog.dismiss();
        }
        this.shareDialog.show(this.getSupportFragmentManager(), "share-prompt");
    }
    
    /**
     * Tries the store app's market URI first and falls back to the web page when no activity
     * handles it. The event records "Mode" App or Web, and "source" Button when b is true, Prompt
     * Dialog otherwise.
     */
    protected void rateOnPlayStore(final boolean b) {
        try {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.getPackageName())));
            final Bundle bundle = new Bundle();
            bundle.putString("Mode", "App");
            String s;
            if (b) {
                s = "Button";
            }
            else {
                s = "Prompt Dialog";
            }
            bundle.putString("source", s);
            bundle.putString("Action", "Done");
            this.logEvent("Rate Us", bundle);
        }
        catch (ActivityNotFoundException ex) {
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            final Bundle bundle2 = new Bundle();
            bundle2.putString("Mode", "Web");
            bundle2.putString("Action", "Done");
            String s2;
            if (b) {
                s2 = "Button";
            }
            else {
                s2 = "Prompt Dialog";
            }
            bundle2.putString("source", s2);
            this.logEvent("Rate Us", bundle2);
        }
    }
    
    /**
     * With tags present, the drawer is unlocked (mode 0) and the radios mirror AccountFilter: both
     * or neither shown checks All, otherwise Personal or Business. Row taps check their radio, and
     * the change listeners receive the filter to update it. With no tags, the drawer is locked
     * closed (mode 1) and Personal is checked.
     */
    public void refreshFilterDrawerActions() {
        if (this.drawerRight != null) {
            final AccountFilter instance = AccountFilter.getInstance(this.context);
            Log.i(BaseActivity.TAG, "Drawer action setup: " + instance);
            if (instance.getTaggedAccounts().size() != 0 || instance.getTaggedBillers().size() != 0 ) {
                // Every field used below was assigned in setupViewFilterDrawerView, which runs
                // whenever drawerRight is non-null.
                this.drawerLayout.setDrawerLockMode(0, (View)this.drawerRight);
                this.lytAllAccounts.setEnabled(true);
                this.lytPersonalAccounts.setEnabled(true);
                this.lytBusinessAccounts.setEnabled(true);
                this.rbAllAccounts.setEnabled(true);
                this.rbPersonalAccounts.setEnabled(true);
                this.rbBusinessAccounts.setEnabled(true);
                this.txtAllAccounts.setTextColor(this.getResources().getColor(R.color.black));
                this.txtPersonalAccounts.setTextColor(this.getResources().getColor(R.color.black));
                this.txtBusinessAccounts.setTextColor(this.getResources().getColor(R.color.black));
                if (instance.isPersonalShown() && instance.isBusinessShown()) {
                    this.rbAllAccounts.setChecked(true);
                    this.rbPersonalAccounts.setChecked(false);
                    this.rbBusinessAccounts.setChecked(false);
                }
                else if (instance.isPersonalShown()) {
                    this.rbAllAccounts.setChecked(false);
                    this.rbPersonalAccounts.setChecked(true);
                    this.rbBusinessAccounts.setChecked(false);
                }
                else if (instance.isBusinessShown()) {
                    this.rbAllAccounts.setChecked(false);
                    this.rbPersonalAccounts.setChecked(false);
                    this.rbBusinessAccounts.setChecked(true);
                }
                else {
                    this.rbAllAccounts.setChecked(true);
                    this.rbPersonalAccounts.setChecked(false);
                    this.rbBusinessAccounts.setChecked(false);
                }
                this.lytAllAccounts.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public void onClick(final View view) {
                        BaseActivity.this.rbAllAccounts.setChecked(true);
                    }
                });
                this.lytPersonalAccounts.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public void onClick(final View view) {
                        BaseActivity.this.rbPersonalAccounts.setChecked(true);
                    }
                });
                this.lytBusinessAccounts.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    public void onClick(final View view) {
                        BaseActivity.this.rbBusinessAccounts.setChecked(true);
                    }
                });
                this.rbAllAccounts.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new BaseActivity$47(this, instance));
                this.rbPersonalAccounts.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new BaseActivity$48(this, instance));
                this.rbBusinessAccounts.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new BaseActivity$49(this, instance));
                return;
            }
            this.drawerLayout.setDrawerLockMode(1, (View)this.drawerRight);
            this.lytAllAccounts.setEnabled(false);
            this.lytPersonalAccounts.setEnabled(false);
            this.lytBusinessAccounts.setEnabled(false);
            this.rbAllAccounts.setEnabled(false);
            this.rbPersonalAccounts.setEnabled(true);
            this.rbBusinessAccounts.setEnabled(false);
            this.txtAllAccounts.setTextColor(this.getResources().getColor(R.color.gray));
            this.txtPersonalAccounts.setTextColor(this.getResources().getColor(R.color.black));
            this.txtBusinessAccounts.setTextColor(this.getResources().getColor(R.color.gray));
            this.rbAllAccounts.setChecked(false);
            this.rbPersonalAccounts.setChecked(true);
            this.rbBusinessAccounts.setChecked(false);
        }
    }
    
    public void refreshView() {
    }
    
    /**
     * Releases the shared helper at most once per activity and clears the field so that getHelper
     * reports null afterwards.
     */
    protected void releaseHelper() {
        if (this.helper != null) {
            BraneVexHelperManager.releaseHelper();
            this.helper = null;
        }
    }
    
    /**
     * Adds this activity class to the app lock's disabled list and saves a screenshot to storage
     * before SendFeedbackActivity starts. The feedback result sets removeFromDisabled, which
     * onResume then acts on.
     */
    protected void sendFeedback() {
        PasscodeLockManager.getInstance().getAppLock().addToDisabledActivities(this.getClass().getName());
        takeScreenshot(this);
        this.startActivityForResult(new Intent(this.context, SendFeedbackActivity.class), REQUEST_CODE_SEND_FEEDBACK);
    }
    
    /**
     * Applies the change to the menu item at once when it exists; otherwise onPrepareOptionsMenu
     * applies it later.
     */
    public void setDeleteEnabled(final boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
        if (this.deleteMenuItem != null) {
            this.deleteMenuItem.setVisible(deleteEnabled);
        }
    }
    
    public void setEditEnabled(final boolean editEnabled) {
        this.editEnabled = editEnabled;
        if (this.editMenuItem != null) {
            this.editMenuItem.setVisible(editEnabled);
        }
    }
    
    /**
     * Logs with source "Toolbar" and starts the PIN screen in type 0 under request code 0; the
     * activity parameter serves only as the intent's context.
     */
    protected void setPin(final BaseActivity activity) {
        final Bundle bundle = new Bundle();
        bundle.putString("source", "Toolbar");
        bundle.putString("Action", "Done");
        this.logEvent("Set PIN", bundle);
        final Intent intent = new Intent(activity, PasscodeManagePasswordActivity.class);
        intent.putExtra("type", 0);
        this.startActivityForResult(intent, 0);
    }
    
    /**
     * The forced variant also passes a security message and "forced" true, with the caller's
     * string as the analytics source.
     */
    public void setPin(final String s) {
        final Bundle bundle = new Bundle();
        bundle.putString("source", s);
        bundle.putString("Action", "Done");
        this.logEvent("Set PIN", bundle);
        final Intent intent = new Intent(this, PasscodeManagePasswordActivity.class);
        intent.putExtra("message", this.getString(R.string.for_security_set_pin));
        intent.putExtra("type", 0);
        intent.putExtra("forced", true);
        this.startActivityForResult(intent, 0);
    }
    
    /**
     * Same immediate-or-deferred visibility update as the edit and delete setters.
     */
    public void setSaveEnabled(final boolean b) {
        this.saveEnabled = b;
        if (this.saveMenuItem != null) {
            this.saveMenuItem.setVisible(b);
        }
    }
    
    public void setShowPinLock(final boolean showPinLock) {
        this.showPinLock = showPinLock;
    }
    
    public void setShowReimbursed(final boolean showReimbursed) {
        this.showReimbursed = showReimbursed;
    }
    
    /**
     * Stores the title as a String and sets it on the support action bar when there is one.
     */
    @Override
    public void setTitle(final CharSequence charSequence) {
        this.mTitle = charSequence.toString();
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle((CharSequence)this.mTitle);
        }
    }
    
    /**
     * Replaces the cached user until the next clearCache, which onPause triggers.
     */
    public void setUser(final User user) {
        this.user = user;
    }
    
    /**
     * Runs only for layouts with a drawer_layout. It wires the profile views and the toggle
     * (BaseActivity$6), which also becomes the drawer listener, and then sets up the right-hand
     * filter drawer.
     */
    protected void setupDrawer() {
        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        if (this.drawerLayout != null) {
            this.drawerView = (RelativeLayout)this.findViewById(R.id.left_drawer_view);
            this.drawerList = (ListView)this.findViewById(R.id.left_drawer);
            final View profileEmail = this.findViewById(R.id.profile_email);
            final View changeEmailAction = this.findViewById(R.id.change_email_action);
            if (profileEmail != null && changeEmailAction != null) {
                final int index = Utils.getUserEmailIds(this).indexOf(",");
                if (index > 0) {
                    changeEmailAction.setVisibility(View.VISIBLE);
                    profileEmail.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                        public void onClick(final View view) {
                            BaseActivity.this.promptForEmailChange();
                        }
                    });
                }
                else {
                    changeEmailAction.setVisibility(View.GONE);
                }
            }
            this.userNameText = (TextView)this.findViewById(R.id.user_name_text);
            this.userEmailText = (TextView)this.findViewById(R.id.user_email_text);
            this.userMobileText = (TextView)this.findViewById(R.id.user_mobile_text);
            this.lastBackupDateText = (TextView)this.findViewById(R.id.last_backup_date);
            this.mDrawerToggle = new BaseActivity$6(this, this, this.drawerLayout, R.string.drawer_open, R.string.drawer_close);

            this.drawerLayout.setDrawerListener((DrawerLayout.DrawerListener)this.mDrawerToggle);
            this.setupViewFilterDrawerView();
        }
    }
    
    /**
     * Rebuilds the drawer entries and binds the click listener, then fills the user header. In
     * this class mDrawerToggle is only created alongside drawerLayout, so the back-arrow branch
     * runs only when a drawer exists but has no list.
     */
    protected void setupDrawerItems() {
        if (this.drawerLayout != null && this.drawerList != null) {
            final List<BaseActivity$DrawerItem> drawerMenuItemList = this.getDrawerMenuItemList();

            if (this.drawerMenuAdapter == null) {
                this.drawerMenuAdapter = new BaseActivity$DrawerMenuAdapter(this, this, drawerMenuItemList);
                this.drawerList.setAdapter((android.widget.ListAdapter)this.drawerMenuAdapter);
            }
            else {
                this.drawerMenuAdapter.setData(drawerMenuItemList);
            }
            this.drawerList.setOnItemClickListener((android.widget.AdapterView.OnItemClickListener)new BaseActivity$DrawerItemClickListener(this));
            this.setupUserInDrawer();
        }
        else if (this.mDrawerToggle != null) {
            this.mDrawerToggle.setDrawerIndicatorEnabled(false);
            this.mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_back_light);
        }
    }
    
    /**
     * Names equal to "first" or "last", ignoring case, are skipped: first "Sam" with last "LAST"
     * shows "Sam", and an empty first name leaves the name view as it was.
     */
    public void setupUserInDrawer() {
        this.userEmailText.setText((CharSequence)this.getCurrentUser().getEmail());
        final String firstName = this.getCurrentUser().getFirstName();
        final String lastName = this.getCurrentUser().getLastName();
        if (StringUtils.isNotEmpty(firstName) && !firstName.equalsIgnoreCase("first")) {
            String s = firstName;
            if (StringUtils.isNotEmpty(lastName) && !lastName.equalsIgnoreCase("last")) {
                s = firstName + " " + lastName;
            }
            this.userNameText.setText((CharSequence)s);
            this.userNameText.setVisibility(View.VISIBLE);
        }
        // The phone number is shown only when the mobile number has been verified.
        if (this.getCurrentUser().isMobileVerified()) {
            this.userMobileText.setText((CharSequence)this.getCurrentUser().getPhoneNumber());
            this.userMobileText.setVisibility(View.VISIBLE);
        }

        // Same backup text logic as onResume, applied when the drawer header is built.
        if (!AppConfig.liteMode && this.lastBackupDateText != null) {
            final Date lastBackupDate = BackupTransfer.getLastBackupDate(this);
            if (lastBackupDate != null) {
                this.lastBackupDateText.setText((CharSequence)("Last backup on " + DateUtils.formatDate(lastBackupDate)));

            }
            else {
                this.lastBackupDateText.setText("No backup yet!");
                return;
            }
        }
    }
    
    /**
     * The user's device id is placed into the share_text format; when it is missing an empty
     * string is used instead.
     */
    protected void share() {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", (CharSequence)this.getString(R.string.share_subject));
        final String deviceId = this.getCurrentUser().getDeviceId();
        String shareDeviceId = deviceId;
        if (StringUtils.isEmpty(deviceId)) {
            shareDeviceId = "";
        }
        intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.share_text, new Object[] { shareDeviceId }));
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.share_title)));
    }
    
    /**
     * Each show* hook below defaults to false, or to iconified, and is read by
     * onCreateOptionsMenu; subclasses override them to expose the matching item.
     */
    protected boolean showActionAccountSettings() {
        return false;
    }
    
    protected boolean showActionBillsManagement() {
        return false;
    }
    
    protected boolean showActionBillsReload() {
        return false;
    }
    
    protected boolean showActionViewFilter() {
        return false;
    }
    
    protected boolean showCategorySearch() {
        return false;
    }
    
    protected boolean showCategorySearchIconified() {
        return true;
    }
    
    protected boolean showCategoryTypeView() {
        return false;
    }
    
    /**
     * Empty hook; subclasses override it to show their own message.
     */
    protected void showNotEnoughTxnMsgDialog() {
    }

    /**
     * Returns the field set by setShowPinLock, which is true by default.
     */
    protected boolean showPinLock() {
        return this.showPinLock;
    }
    
    protected boolean showRefresh() {
        return false;
    }
    
    /**
     * view is handed to BaseActivity$30 for the OK action; the menu path passes null.
     */
    public void showReloadBillsDialog(final View view) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(this.getString(R.string.reload_bills_dialog_title));
        alertDialogBuilder.setMessage(this.getString(R.string.reload_bills_dialog_msg));
        alertDialogBuilder.setPositiveButton("Ok", (DialogInterface.OnClickListener)new BaseActivity$30(this, view));
        alertDialogBuilder.setNegativeButton("Cancel", (DialogInterface.OnClickListener)new BaseActivity$31(this));
        alertDialogBuilder.create().show();
    }

    protected boolean showSearch() {
        return false;
    }
    
    protected boolean showSearchIconified() {
        return true;
    }
    
    protected boolean showSimpleSearch() {
        return false;
    }
    
    protected boolean showSummaryView() {
        return false;
    }
    
    /**
     * Starts the class without expecting a result.
     */
    protected boolean startBaseActivity(final Class<? extends BaseActivity> clazz) {
        return this.startBaseActivity(clazz, false);
    }
    
    /**
     * When b is true the activity is started for a result with request code 1, which
     * onActivityResult has no branch for. It always returns true, so menu handlers can return its
     * result directly.
     */
    protected boolean startBaseActivity(final Class<? extends BaseActivity> clazz, final boolean b) {
        final Intent intent = new Intent(this.context, (Class)clazz);

        if (b) {
            this.startActivityForResult(intent, 1);
        }
        else {
            this.startActivity(intent);
        }
        return true;
    }
    
    /**
     * Acts on the right-hand filter drawer, opening it when closed and closing it when open.
     */
    public void toggleNavigationDrawer() {
        if (this.drawerLayout != null && this.drawerRight != null) {
            if (!this.drawerLayout.isDrawerOpen((View)this.drawerRight)) {
                this.drawerLayout.openDrawer((View)this.drawerRight);
                return;
            }
            this.drawerLayout.closeDrawer((View)this.drawerRight);
        }
    }
    
    /**
     * The pending data task; non-null from initializeDataAsync until onPause cancels it.
     */
    BaseActivity$ActivityAsyncTask asyncTask;
    /**
     * Cached prompt fragments: created lazily by the prompt methods and cleared by
     * dismissAllDialogs.
     */
    BaseActivity$RateDialog rateDialog;
    BaseActivity$SetPinDialog setPinDialog;
    BaseActivity$ShareDialog shareDialog;
    /**
     * Created in the constructor and initialised in onCreate; registered only while resumed when
     * needsShakeEvent is true.
     */
    ShakeEventManager shakeEventManager;
    /**
     * Index chosen in the refresh-SMS dialog and sent to RefreshSmsService as "option".
     */
    int selectedOptionForRefreshSms;
    String fileName;
    /**
     * Cache behind getCurrentUser; clearCache and setUser replace it.
     */
    User user = null;
}
