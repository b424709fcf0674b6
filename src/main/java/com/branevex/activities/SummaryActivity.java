/*
 * Shows a summary screen of bank, card and net balances, income, bills, spending categories, split
 * dues and alerts, built in two passes: initializeData queries the DAOs into fields such as
 * counts, balance sums, income, owed total and referral flags, and initializeView reads those
 * fields to show or hide cards and attach child fragments. refreshView refreshes existing
 * fragments and reruns the data load through initializeDataAsync. It is triggered by app
 * broadcasts and by a hidden click counter. When the proximity preference is on, amounts are
 * masked with HIDDEN_AMOUNT_TEXT and onSensorChanged reveals them while something is near the
 * sensor. On a first-time load, two broadcasts must both arrive before the tutorial overlays are
 * measured and shown, and onPause unregisters only the receivers that onResume registered.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.ProtectBalanceDialogFragment;
import com.branevex.dialog.SetBudgetDialogFragment;
import com.branevex.filter.AccountFilter;
import com.branevex.fragments.CategoryFragment;
import com.branevex.fragments.SpendGraphFragment;
import com.branevex.fragments.SplitSummaryFragment;
import com.branevex.fragments.TrendFragment;
import com.branevex.fragments.UserBillsSummaryFragment;
import com.branevex.services.SmsAccessibilityService;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialDismissListener;
import com.branevex.tutorial.TutorialLayoutListener;
import com.branevex.tutorial.TutorialPosition;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.views.ScrollUpListener;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements SensorEventListener so it can receive proximity readings; initializeView registers it
 * and onPause unregisters it, so readings arrive only between those calls.
 */
public class SummaryActivity extends BaseActivity implements SensorEventListener {

  public static final String TAG = SummaryActivity.class.getSimpleName();
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before widening to long;
   * onCreate uses it to allow the notification-access check at most once a day.
   */
  private static final long TWENTY_FOUR_HOURS_IN_MILLIS =  1000 * 60 * 60 * 24;

  /**
   * Count of credit and debit transactions for the current period, or for one of the two months
   * before it when the current one is empty; it gates the spend graph and category fragments.
   */
  private long creditExpenseTxnCount;
  private SpendGraphFragment spendGraphFragment;
  private boolean showSpendGraphCard;
  private boolean useProximitySensor;
  private View spendGraphContainer;
  private boolean showIncomeCard;
  private boolean showBalanceCard;
  private TrendFragment trendFragment;
  /**
   * The first back press only shows a confirmation toast and increments this; a second press
   * exits. onPause resets it, so the two presses must happen within one resumed session.
   */
  private int exitIntentCount = 0;
  /**
   * Active notifications dated within the last month, computed in initializeData; it drives the
   * badge on the alerts menu item.
   */
  private int notificationCount = 0;
  /**
   * Read by onCreateOptionsMenu to decide whether the alerts item is shown; initializeView sets it
   * and rebuilds the menu when it turns false.
   */
  private boolean showAlertsMenuItem = true;
  private View proximitySensorTip;
  /**
   * Counts clickCounter calls toward the sixth-call toggle; onPause resets it.
   */
  private int clicks = 0;
  /**
   * Bills in the current period, or in the previous month if the current one has none; it decides
   * whether the bills fragment is attached and feeds the no-data check.
   */
  private long billsCount;
  /**
   * Tutorial steps in the order added: bank balance first, then category spend when that view
   * exists, then the navigation icon, then the add button; showMeSomeTutorial passes this list to
   * the dialog.
   */
  List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();
  CategoryFragment categoryFragment;
  private double cashBalance;
  private View proximitySensorTipIncome;
  /**
   * Sum of current balances over split-type accounts; when it is zero or splits are disabled, the
   * split card stays hidden.
   */
  private double totalOwedD;
  private FloatingActionButton fabAddTransaction;

  /**
   * Set by the display-manager broadcast; it is one of the two flags
   * isAllBroadcastReceivedForTutorial needs before the tutorial can start.
   */
  boolean isDisplayMgrComplete = false;

  /**
   * Set by the spend broadcast; it is the second tutorial gate alongside isDisplayMgrComplete.
   */
  boolean isSpendTextLoaded = false;
  /**
   * Double for storing bank balance value, used when proximity sensor is triggered
   */
  double bankBalance;

  /**
   * Starts masked; it holds the formatted bank balance only while the amount is revealed, either
   * with the sensor off or after a near reading.
   */
  String bankBalanceAmount = HIDDEN_AMOUNT_TEXT;
  /**
   *  TextView for displaying bank balance amount.
   */
  TextView bankBalanceAmountText;

  /**
   * Plain sum of bankBalance and ccBalance; it is recomputed only when the balance card is
   * enabled.
   */
  private double netBalance;
  private double totalIncome;
  /**
   * Sum over credit-card accounts of outstanding plus adjusted credit minus adjusted debit.
   */
  private double ccBalance;

  /**
   * String for storing net balance value, used when proximity sensor is triggered
   */
  String netBalanceAmount = HIDDEN_AMOUNT_TEXT;
  /**
   *  TextView for displaying net balance amount.
   */
  TextView netBalanceAmountText;
  /**
   * String for storing total income value, used when proximity sensor is triggered
   */
  String totalIncomeAmount = HIDDEN_AMOUNT_TEXT;
  /**
   *  TextView for displaying total income amount.
   */
  TextView totalIncomeAmountText;
  private TextView ccBalanceAmountText;
  private TextView currentPeriodIncomeText;
  private TextView totalSpendText;
  private View balanceCard;
  private View incomeCard;
  private View netBalanceContainer;
  private View incomeContainer;
  private Sensor proximity;
  private TextView notificationText;
  private double totalSpend;
  private SensorManager sensorManager;
  private View navigationIcon;
  private View notificationIcon;
  private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
  private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
  View proximitySensorHelpScreen;
  private UserBillsSummaryFragment billsFragment;
  CustomScrollView scrollView;
  private TextView filterTypeLabel;
  private TextView filterTypeIncomeLabel;
  private LinearLayout noDataLayout;
  private LinearLayout nestMainLayout;
  /**
   * True when initializeData finds no credit or debit transactions ever, no bank accounts and no
   * bills, or when onCreate sees a no-data intent extra. It swaps the main layout for the no-data
   * layout and blocks the tutorial. The transaction-added receiver clears it.
   */
  boolean noData = false;
  /**
   * These no-data flow flags come from intent extras in onCreate; initializeView consumes each one
   * once, clearing both the field and the stored boolean of the same key.
   */
  private boolean noDataSmsTimeout = false;
  private boolean noDataBankNotPresent = false;
  private boolean noDataPhoneNotLinked = false;
  private boolean noDataSmsRegistrationSmsNotPresent = false;
  /**
   * Set when the balance-refreshed extra is present; showNotEnoughTxnMsgDialog acts only when this
   * is true.
   */
  private boolean noDataSplCase = false;
  private boolean noDataSmsRegistrationDone = false;
  private boolean noDataBalanceRefreshDone = false;

  /**
   * Six asterisks replace every masked amount; because this text is longer than five characters,
   * the tutorial circle is not widened while the amount is masked.
   */
  public static final String HIDDEN_AMOUNT_TEXT = "******";

  /**
   * On every sixth call, flips the stored "topcats.show.all" flag, shows a toast naming the new
   * state, resets the counter and reloads the screen. Example: calls one to five only increment
   * clicks; call six sets the flag to true if it was false and resets clicks to 0.
   */
  @Override
  public void clickCounter() {
    clicks++;
    if (clicks >= 6) {
      // show ends up as the negation of the stored flag, so each sixth call toggles it.
      boolean show = false;
      boolean showAll = Utils.getBoolean(this, "topcats.show.all", false);
      if (!showAll) {
        show = true;
      }
      clicks = 0;
      if (show) {
        Toast.makeText(this, "Yipeee, you have unlocked show all categories card on Summary Screen", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, "Hiding show all categories on Summary Screen", Toast.LENGTH_LONG).show();
      }
      Utils.putBoolean(this, "topcats.show.all", show);
      refreshView();
    }
  }

  /**
   * Registered in onResume for five app actions; any of them refreshes the fragments and reloads
   * the data.
   */
  private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refreshView();
    }
  };

  /**
   * Registered only on a first-time load. Either tutorial broadcast may arrive first; whichever of
   * the two arrives second starts the tutorial, as long as noData is false.
   */
  private BroadcastReceiver mDisplayMgrBroadcastReceiver  = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.e(TAG, context.getString(R.string.BROADCAST_ACTION_DISPLAY_MGR));
      isDisplayMgrComplete = true;
      if(isAllBroadcastReceivedForTutorial()) {
        fillUpTutorialScreens(isFirstTimeLoad());
      }

    }
  };
  /**
   * Counterpart of the display-manager receiver for the spend broadcast; it uses the same gate, so
   * the tutorial starts once both flags are set.
   */
  private BroadcastReceiver mSpendBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.e(TAG, context.getString(R.string.BROADCAST_ACTION_SPEND));
      isSpendTextLoaded = true;
      if(isAllBroadcastReceivedForTutorial()) {
        fillUpTutorialScreens(isFirstTimeLoad());
      }
    };
  };
  /**
   * Only clears the noData flag, which unblocks the tutorial gate; it does not change layout
   * visibility on its own.
   */
  private BroadcastReceiver noDataFlowTransactionAddedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      noData = false;
    }
  };

  /**
   * Negative balances get the debit color; zero and positive balances get the credit color. Masked
   * amounts pass 1.0, so a hidden amount always shows the credit color whatever the real sign is.
   */
  final void adjustAmountColor(TextView tv, double balance) {
    if(balance < 0) {
      tv.setTextColor(getResources().getColor(R.color.debit_color));
    } else {
      tv.setTextColor(getResources().getColor(R.color.credit_color));
    }
  }

  /**
   * Runs only when the Utils device check passes. At API 19 and below it requires the
   * accessibility service, and above 19 the notification listener; exactly one of the two applies
   * at any level. If the required service is off, it records the current time, which onCreate uses
   * for its daily limit, and then shows the enable dialog.
   */
  final void checkXiaomiAndEnableNotificationService() {
    if(Utils.isXiaomi()) {
      boolean notification = Build.VERSION.SDK_INT > 19 && Utils.isNotificationListenerEnabled(context);
      boolean accessibility = Build.VERSION.SDK_INT <= 19 && Utils.isAccessibilityServiceEnabled(context);
      if(accessibility || notification) {} else {
        Utils.putLong(context, "last_showed_notification_service_dialog_time", System.currentTimeMillis());
        showEnableNotificationAccessDlg();
      }
    }
  }

  /**
   * Does nothing unless this is a first-time load. It needs initializeView to have run first,
   * since fabAddTransaction is looked up there. Each circle is centered at position plus half the
   * size. Example: a 48 by 48 view at x 0 and y 8 gets its center at (24, 32).
   */
  final void fillUpTutorialScreens(final boolean isFirstTimeLoad) {
    if(!isFirstTimeLoad) return;

    float w = navigationIcon.getWidth();
    float h = navigationIcon.getHeight();
    float x = navigationIcon.getX();
    float widthHalf = w / 2.0f;
    float y = navigationIcon.getY();
    float heightHalf = h / 2.0f;
    final CircleOverlayProperties navigationIconOverlayProperties = new CircleOverlayProperties(x + widthHalf, y + heightHalf, w, h,
        Color.parseColor("#D9000000"), "Accounts, Bills Other\nOptions", 50, TutorialPosition.NAVIGATION_MENU);

    w = fabAddTransaction.getWidth();
    h = fabAddTransaction.getHeight();
    x = fabAddTransaction.getX();
    widthHalf = w / 2.0f;
    y = fabAddTransaction.getY();
    heightHalf = h / 2.0f;
    final CircleOverlayProperties fabOverlayProperties = new CircleOverlayProperties(x + widthHalf, y + heightHalf, w, h,
        Color.parseColor("#D9000000"), "Add new transaction\ncash, credit card & others", 50, TutorialPosition.ADD_BUTTON);

    // The bank balance step waits for a global layout so the text has its final size. The listener
    // removes itself after adding one step, then hands the navigation and button steps on to
    // setTutorialForCategory.
    TutorialLayoutListener tutorialLayoutListener= new TutorialLayoutListener(bankBalanceAmountText, new DimensionCalculatedListener() {
      @Override
      public void onDimensionCalculated(int width, int height, TutorialLayoutListener tutorialLayoutListener) {
        int[] points = new int[2];
        bankBalanceAmountText.getLocationInWindow(points);

        CircleOverlayProperties mSteps = new CircleOverlayProperties(points[0] + width/2, points[1] + height/2, width, height,
            Color.parseColor("#D9000000"), "Your Bank Balance", 50, TutorialPosition.BANK_BALANCE);

        // Short amounts of five characters or fewer get a circle three times as wide. Example: a
        // width of 40 becomes 120, so the circle still frames the card area around a short number.
        if(bankBalanceAmountText.length() <= 5) {
          mSteps.width = mSteps.width * 3.0f;
        }

        mCircleOverlayProperties.add(mSteps);

        bankBalanceAmountText.getViewTreeObserver().removeGlobalOnLayoutListener(tutorialLayoutListener);
        setTutorialForCategory(isFirstTimeLoad, new CircleOverlayProperties[]{navigationIconOverlayProperties,fabOverlayProperties});
      }
    });
    bankBalanceAmountText.getViewTreeObserver().addOnGlobalLayoutListener(tutorialLayoutListener);
  }

  /**
   * True only when both tutorial broadcasts have arrived and the screen is not in the no-data
   * state.
   */
  final boolean isAllBroadcastReceivedForTutorial() {
    if(isDisplayMgrComplete && isSpendTextLoaded && noData == false) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Applies the same tag to both the balance label and the income label. Both labels are hidden
   * when the account filter selects no bank and no card accounts. Business alone shows BUSINESS,
   * personal alone shows PERSONAL, and both or neither shows PERSONAL/BUSINESS, each with its
   * matching background.
   */
  private void refreshFilterLabel(TextView filterTypeTV) {
    if (filterTypeTV == null || filterTypeIncomeLabel == null) {
      return;
    }
    AccountFilter af = AccountFilter.getInstance(context);
    if (af == null) {
      return;
    }
    List<String> bankAccountList = af.getSelectedBankAccounts();
    List<String> cardAccountList = af.getSelectedCardAccounts();
    if (bankAccountList.size() == 0 && cardAccountList.size() == 0) {
      filterTypeTV.setVisibility(View.GONE);
      filterTypeIncomeLabel.setVisibility(View.GONE);
    } else {
      filterTypeTV.setVisibility(View.VISIBLE);
      filterTypeIncomeLabel.setVisibility(View.VISIBLE);
      if (af.isBusinessSelected() && !af.isPersonalSelected()) {
        filterTypeTV.setText("business".toUpperCase());
        filterTypeIncomeLabel.setText("business".toUpperCase());
        filterTypeTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
        filterTypeIncomeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
      } else if (!af.isBusinessSelected() && af.isPersonalSelected()) {
        filterTypeTV.setText("personal".toUpperCase());
        filterTypeIncomeLabel.setText("personal".toUpperCase());
        filterTypeTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
        filterTypeIncomeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
      } else {
        filterTypeTV.setText("PERSONAL/BUSINESS");
        filterTypeIncomeLabel.setText("PERSONAL/BUSINESS");
        filterTypeTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
        filterTypeIncomeLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
      }
    }
  }

  /**
   * Expects the array to hold the navigation and add-button steps in that order. Without a
   * category spend view, it appends them and shows the tutorial at once. Otherwise it waits for
   * the next pre-draw of spendView, measures it on screen, inserts the spend step before the other
   * two, shows the tutorial, and removes the listener so this runs once.
   */
  final void setTutorialForCategory(final boolean isFirstTimeLoad, final CircleOverlayProperties[] circleOverlayProperties) {

    if(categoryFragment == null || categoryFragment.spendView == null) {
      mCircleOverlayProperties.add(circleOverlayProperties[0]);
      mCircleOverlayProperties.add(circleOverlayProperties[1]);

      showMeSomeTutorial(isFirstTimeLoad);
    } else {
      categoryFragment.spendView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          int width = categoryFragment.spendView.getWidth();
          int height = categoryFragment.spendView.getHeight();
          int[] points = new int[2];
          categoryFragment.spendView.getLocationOnScreen(points);

          CircleOverlayProperties mSteps = new CircleOverlayProperties(points[0] + width/2, points[1] + height/2, width, height,
              Color.parseColor("#D9000000"), "Your spend for\nthe month", 50, TutorialPosition.CATEGORY_SPEND);

          mCircleOverlayProperties.add(mSteps);
          mCircleOverlayProperties.add(circleOverlayProperties[0]);
          mCircleOverlayProperties.add(circleOverlayProperties[1]);

          showMeSomeTutorial(isFirstTimeLoad);
          categoryFragment.spendView.getViewTreeObserver().removeOnPreDrawListener(this);
          return true;
        }
      });
    }

  }

  /**
   * On OK, at API 19 and below with the accessibility service off, it opens accessibility
   * settings. Otherwise, if the notification listener is off, it opens the notification listener
   * settings; the two remaining branches launch that same action. A missing settings screen is
   * only logged.
   */
  private void showEnableNotificationAccessDlg() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    dialogBuilder.setMessage(getString(R.string.enabled_notification_monitor_access));
    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface d, int value) {
        try {

          if(Build.VERSION.SDK_INT <= 19 && !Utils.isAccessibilityServiceEnabled(context)) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent, 0);
          } else if(Build.VERSION.SDK_INT <= 21 && !Utils.isNotificationListenerEnabled(context)){
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
          } else if(!Utils.isNotificationListenerEnabled(context)) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
          }
        } catch (ActivityNotFoundException e){
          Log.e(TAG, "unable to launch notification enable screen from settings", e);
        }
      }
    });
    dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        //Cancel
        dialog.dismiss();
      }
    });
    AlertDialog alert = dialogBuilder.create();
    alert.show();
  }

  /**
   * Creates the multi-step tutorial at most once per activity instance, because of the field null
   * check, and only on a first-time load. Dismissing it chains into showNotEnoughTxnMsgDialog.
   */
  final void showMeSomeTutorial(final boolean isFirstTimeLoad) {
    if(multiViewFocusedDialogFragment == null && isFirstTimeLoad) {

      multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance()
          .setActivity(this).setSteps(mCircleOverlayProperties);

      multiViewFocusedDialogFragment.setDismissListener(new TutorialDismissListener() {
        @Override
        public void onTutorialDismissed() {
          showNotEnoughTxnMsgDialog();
        }
      });

      multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
    }
  }

  /**
   * Tags the dialog with source "summary"; it is reached from the protect-balance view set up in
   * initializeView.
   */
  final void showProtectBalanceDialog() {
    ProtectBalanceDialogFragment newFragment = new ProtectBalanceDialogFragment();

    Bundle b = new Bundle();
    b.putString("source", "summary");
    newFragment.setArguments(b);
    newFragment.show(getSupportFragmentManager(), "protect-balance-dialog");
  }

  /**
   * Called from onCreate when the launching notification type is set_budget; it tags the dialog
   * with source "Notification".
   */
  private void showSetBudgetDialog() {
    Bundle b = new Bundle();
    b.putString("source", "Notification");
    SetBudgetDialogFragment setBudgetDialog = new SetBudgetDialogFragment();
    setBudgetDialog.setArguments(b);
    setBudgetDialog.show(getSupportFragmentManager(), "set-budget-dialog");
  }

  @Override
  public String getScreenName() {
    return "Summary View";
  }

  @Override
  protected void initContentView() {
    setContentView(R.layout.summary_view_new);
  }

  /**
   * Fills the fields that initializeView reads. A null connection returns before any query,
   * leaving earlier values in place. Any exception is logged, and the fields keep whatever had
   * been set up to that point.
   */
  @Override
  protected void initializeData() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    showBalanceCard = prefs.getBoolean("show_balance", true);
    showIncomeCard = prefs.getBoolean("show_income", false);

    useProximitySensor = prefs.getBoolean("protect_balance_income", false);
    // The referral flag is cleared before the connection check, so a null connection still leaves
    // referrals off.
    isReferralEnabled = false;
    ConnectionSource connectionSource = getConnection();

    try {
      if (connectionSource == null) {
        return;
      }

      UserTransactionDao userTxnDao = DaoFactory.getUserTransactionDao(connectionSource, true);
      UserBillDao userBillDao = DaoFactory.getUserBillDao(connectionSource);
      UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource, true);

      // One day before begDate falls in the previous month when begDate is the first of a month,
      // and startOfMonth then gives that month's first day, so the fallback covers the whole
      // previous month.
      billsCount = userBillDao.getBillsCount(begDate, endDate);
      if(billsCount == 0) {
        // fall back to the previous month
        Date beginDate = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
        billsCount = userBillDao.getBillsCount(beginDate, DateUtils.endOfMonth(beginDate));
      }

      // Up to three month windows are tried in turn: the current period, then each earlier month
      // until one has transactions.
      creditExpenseTxnCount = userTxnDao.getCreditDebitTxnCount(begDate, endDate);
      if(creditExpenseTxnCount == 0) {
        // fall back to the previous month, then to the one before it
        Date beginDate = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
        creditExpenseTxnCount = userTxnDao.getCreditDebitTxnCount(beginDate, DateUtils.endOfMonth(beginDate));

        if(creditExpenseTxnCount == 0) {
          Date olderBeginDate = DateUtils.startOfMonth(DateUtils.addDays(beginDate, -1));
          creditExpenseTxnCount = userTxnDao.getCreditDebitTxnCount(olderBeginDate, DateUtils.endOfMonth(olderBeginDate));
        }
      }

      // no data displayed if there are no transactions, no bank accounts and no bills
      if (userTxnDao.getCreditDebitTxnCount() == 0 ) {
          long userAccountCount = userAccountDao.getBankAccountCount();
          if ( userAccountCount == 0) {
            if (billsCount == 0 ) {
              noData = true;
            } else {
              noData = false;
            }
          } else {
            noData = false;
          }
      } else {
          noData = false;
      }

      // The totals are reset first so repeated loads do not accumulate. Accounts of any type other
      // than "bank" or "credit-card" add nothing. Example: a bank account at 1000 with adjusted
      // credit 50 and debit 20 adds 1030 to bankBalance; net is then bankBalance plus ccBalance
      // exactly as summed, so whatever sign card outstanding carries goes straight into net.
      if (showBalanceCard) {
        List<UserAccount> allAccounts = userAccountDao.queryForAll();
        netBalance = 0;
        bankBalance = 0;
        ccBalance = 0;
        for(UserAccount userAccount : allAccounts) {
          if ("bank".equals(userAccount.getType())) {
            double currentBalance =
                  userAccount.getCurrentBalance() + userAccount.getAdjustedCredit() - userAccount.getAdjustedDebit();
              bankBalance += currentBalance;
          }

          if ("credit-card".equals(userAccount.getType())) {
            double outstanding =
                  userAccount.getCurrentOutstanding() + userAccount.getAdjustedCredit() - userAccount.getAdjustedDebit();
            ccBalance += outstanding;
          }
        }

        netBalance = bankBalance + ccBalance;
      }

      // Income is summed over the period window shifted five days earlier at both ends.
      if (showIncomeCard) {
        List<UserTransaction> allIncomeTxns = userTxnDao.getIncomeTransactions(DateUtils.addDays(begDate, -5),
                DateUtils.addDays(endDate, -5));
        totalIncome = 0;
        for(UserTransaction userIncomeTxn : allIncomeTxns) {
          totalIncome = totalIncome + userIncomeTxn.getAmount();
        }
      }

      UserNotificationDao notificationDao= DaoFactory.getUserNotificationDao(connectionSource);

      // Counts active notifications from one month before endDateNotif up to it.
      Date endDateNotif = DateUtils.endOfDay(null);
      notificationCount = (int) notificationDao.getActiveNotificationsCount(DateUtils.addMonths(endDateNotif, -1), endDateNotif);

      {
        // Opens a second account DAO on a fresh getConnection call; splitting totals are skipped
        // entirely when AppConfig.disableSplits is set.
        UserAccountDao userAccountDaoTemp = DaoFactory.getUserAccountDao(getConnection());
        totalOwedD = 0;

        if (!AppConfig.disableSplits) {
          List<UserAccount> userAccounts = userAccountDaoTemp.getSplitTypeUserAccounts();
          if (userAccounts != null && userAccounts.size() != 0) {
            for (UserAccount splitAccount : userAccounts) {
              totalOwedD += splitAccount.getCurrentBalance();
            }
          }
        }
      }

      // All three referral flags are reset on each load before being recomputed below.
      isReferralEnabled = false;
      isReferralCreditsActive = false;
      isBonanzaReferralActive = false;

      // Any stored coupon turns on referral credits, which also skips the date check further down.
      if(DaoFactory.getCouponsDao(connectionSource).getAllCoupons().size() > 0){
        isReferralCreditsActive = true;
      }

      AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(connectionSource);
      boolean isReferralOn = appPropertyDao.getBoolean("referral.enabled.new", false);
      // Returning here also skips the referral-credits date check below, so with this property
      // off, credits come only from coupons.
      if (!isReferralOn) {
        return;
      }
      User localUser = getCurrentUser();
      // Needs a user with referrals enabled and a non-empty code. Only the first enabled campaign
      // for the current app version is considered, and lookup failures leave referrals disabled.
      if (localUser != null && localUser.isReferralEnabled() && StringUtils.isNotEmpty(localUser.getReferralCode())) {
        try {
          List<ReferralCampaign> referralCampaigns = DaoFactory.getReferralCampaignDao(connectionSource).
                  getEnabledCampignsByAppVersion(Utils.getAppVersion(this));
          ReferralCampaign referralCampaign = null;
          if(referralCampaigns.size() > 0){
            referralCampaign = referralCampaigns.get(0);
          }

          if(referralCampaign != null){

            if(StringUtils.isNotEmpty(referralCampaign.getName())){
              // A campaign name containing "bonanza" in any case turns on the bonanza dialog shown
              // by initializeView.
              if(referralCampaign.getName().toLowerCase().contains("bonanza")){
                isBonanzaReferralActive = true;
              }
            }

            boolean campaignEdligibleForReferral = false;
            // A maximum of -1 means no limit. A positive maximum requires this user's rewarded
            // referrals to be below it, and zero or other negatives leave the campaign ineligible.
            // Example: with a maximum of 5, three rewarded referrals qualify and five do not.
            if(referralCampaign.getMaxReferralCount() == -1){
              campaignEdligibleForReferral = true;
            } else {
              int maxReferralCount = referralCampaign.getMaxReferralCount();
              if(maxReferralCount > 0) {
                long refsGenBySelf = DaoFactory.getUserReferrerDao(connectionSource)
                        .getRewardedReferralCount(localUser.getId(), referralCampaign.getCampaignIdentifier());
                if(refsGenBySelf < maxReferralCount) {
                  campaignEdligibleForReferral = true;
                }
              }
            }

            if(campaignEdligibleForReferral) isReferralEnabled = true;
          }
        } catch (Exception e) {
          // campaign lookup failures leave referral disabled
        }
      }



      // Without coupons, credits turn on when the user was created after the minimum date stored
      // as an app property, with a parsed fallback when that property is missing; any exception
      // leaves credits off.
      if (!isReferralCreditsActive) {
        try {
          Date userMinDate = appPropertyDao.getDate("referral.newuser.mindate");
          if (userMinDate == null) {
            userMinDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse("2015-09-17 00:00:00");
          }
          Date userCreatedDate = localUser.getDateCreated();
          if (userMinDate == null || (userCreatedDate != null && userCreatedDate.after(userMinDate))) {
            isReferralCreditsActive = true;
          }
        } catch (Exception e) {
        }

      }

    } catch (Exception e) {
      Log.e(TAG, "error initializing data", e);
    }
  }

  /**
   * Builds the visible state from the fields set by initializeData and onCreate, and attaches each
   * child fragment on its first qualifying load.
   */
  @Override
  public void initializeView(){
    if (noData) {
      nestMainLayout.setVisibility(View.GONE);
      noDataLayout.setVisibility(View.VISIBLE);
    } else {
      nestMainLayout.setVisibility(View.VISIBLE);
      noDataLayout.setVisibility(View.GONE);
    }

    // Each no-data flow message appears once: the field and its stored boolean are cleared before
    // the toast or dialog, so later loads do not repeat it.
    if (!AppConfig.disableNoDataFlow) {
      if (noDataSmsTimeout) {
        Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS", false);
        noDataSmsTimeout = false;
        Toast.makeText(this, getResources().getString(R.string.no_data_sms_timeout), Toast.LENGTH_LONG).show();
      }
      if (noDataBankNotPresent) {
        Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST", false);
        noDataBankNotPresent = false;
      }
      if (noDataSmsRegistrationSmsNotPresent) {
        Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", false);
        noDataSmsRegistrationSmsNotPresent = false;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View smsRegistrationInstructionsView = factory.inflate(R.layout.netbank_atm_instructions_dialog_view, null);
        dialog.setView(smsRegistrationInstructionsView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
      }
      if ( noDataPhoneNotLinked ) {
        Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED", false);
        noDataPhoneNotLinked = false;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View phoneNotLinkedView = factory.inflate(R.layout.phone_not_linked_instructions_dialog_view, null);
        dialog.setView(phoneNotLinkedView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
      }
      if ( noDataSmsRegistrationDone ) {
        Utils.putBoolean(this, "PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE", false);
        noDataSmsRegistrationDone = false;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View smsRegistrationDoneView = factory.inflate(R.layout.sms_registration_done_view, null);
        dialog.setView(smsRegistrationDoneView).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).show();
      }
      // This flag is not cleared here; showNotEnoughTxnMsgDialog itself limits the dialog through
      // its load count and stored flag.
      if ( noDataSplCase) {
        showNotEnoughTxnMsgDialog();
      }
    }

    if(showBalanceCard){
      balanceCard.setVisibility(View.VISIBLE);
    } else {
      balanceCard.setVisibility(View.GONE);
    }

    if(showIncomeCard){
      incomeCard.setVisibility(View.VISIBLE);
    } else {
      incomeCard.setVisibility(View.GONE);
    }

    // The sensor listener is registered only when an amount card is shown and the preference is
    // on. The tip stays visible while the stored usage count is at most 10; onSensorChanged
    // increments that count on every reveal, so the tip disappears after the eleventh reveal.
    if((showBalanceCard || showIncomeCard) && useProximitySensor){
      sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI);
      int counter = Utils.getInt(this, "proximity.usage.count", 0);
      if(counter<=10){
        proximitySensorTip.setVisibility(View.VISIBLE);
        proximitySensorTipIncome.setVisibility(View.VISIBLE);
      }else{
        proximitySensorTip.setVisibility(View.GONE);
        proximitySensorTipIncome.setVisibility(View.GONE);
      }
    } else {
      proximitySensorTip.setVisibility(View.GONE);
      proximitySensorTipIncome.setVisibility(View.GONE);
    }

    getCurrentUser();

    // With referrals enabled, the plain share button is hidden.
    if(isReferralEnabled && shareButton != null) {
      // Hide the share button.
      shareButton.setVisibility(View.GONE);
    }


    View protectBankBalance = findViewById(R.id.protect_bank_balance);

    protectBankBalance.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showProtectBalanceDialog();
      }
    });


    // On the first run, this stores the current load count and leaves the button's visibility
    // untouched. Afterwards the button shows while within three loads of that stored count, with
    // the balance card on and the sensor off. Example: stored 4 shows on loads 4 to 7 and hides
    // from load 8.
    long counter = Utils.getLong(context, "PROTECT_BALANCE_SUMMARY_VISIBLE_COUNT", -1);
    if (counter < 0) {
      Utils.putLong(context, "PROTECT_BALANCE_SUMMARY_VISIBLE_COUNT", getLoadCount());
    } else if ((getLoadCount() - counter) <= 3 && showBalanceCard && !useProximitySensor) {
      protectBankBalance.setVisibility(View.VISIBLE);
    } else {
      protectBankBalance.setVisibility(View.GONE);
    }

    // notificationText exists only after onCreateOptionsMenu has run. Otherwise, or on a
    // first-time load or with no notifications, the alerts item is flagged hidden and the menu is
    // rebuilt through invalidateOptionsMenu.
    if (!isFirstTimeLoad() && notificationCount > 0 && notificationText != null) {
      showAlertsMenuItem = true;
      notificationText.setVisibility(View.VISIBLE);
      notificationText.setText(String.valueOf(notificationCount));
    } else {
      showAlertsMenuItem = false;
      invalidateOptionsMenu();
    }

    if(showBalanceCard) {
      balanceCard.setVisibility(View.VISIBLE);
      // While masked, both amounts show asterisks in the credit color. The card balance is set
      // further down without masking either way.
      if(useProximitySensor) {
        netBalanceAmountText.setText(HIDDEN_AMOUNT_TEXT);
        bankBalanceAmountText.setText(HIDDEN_AMOUNT_TEXT);

        adjustAmountColor(netBalanceAmountText, 1.0d);
        adjustAmountColor(bankBalanceAmountText, 1.0d);

      } else {
        netBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(netBalance);
        bankBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(bankBalance);
        netBalanceAmountText.setText(netBalanceAmount);
        bankBalanceAmountText.setText(bankBalanceAmount);

        adjustAmountColor(netBalanceAmountText, netBalance);
        adjustAmountColor(bankBalanceAmountText, bankBalance);
      }
      ccBalanceAmountText.setText(Utils.getCurrencyFormatNoDecimals().format(ccBalance));

      refreshFilterLabel(filterTypeLabel);
    } else {
      balanceCard.setVisibility(View.GONE);
    }

    if(showIncomeCard) {
      if(useProximitySensor) {
        totalIncomeAmountText.setText(HIDDEN_AMOUNT_TEXT);
      } else {
        totalIncomeAmount = Utils.getCurrencyFormatNoDecimals().format(totalIncome);
        totalIncomeAmountText.setText(totalIncomeAmount);
      }
      // Labels the income card with begDate formatted through timePeriod.
      currentPeriodIncomeText.setText(timePeriod.format(begDate));
    } else {
      incomeCard.setVisibility(View.GONE);
    }

    CardView splitTxnFragmentContainer = (CardView) findViewById(R.id.split_txn_fragment_container);
    // commitAllowingStateLoss lets this commit go through even after the activity state has been
    // saved; a new split fragment replaces the container content on each load with dues.
    if (AppConfig.disableSplits || totalOwedD == 0) {
      splitTxnFragmentContainer.setVisibility(View.GONE);
    } else {
      splitTxnFragmentContainer.setVisibility(View.VISIBLE);
      SplitSummaryFragment splitSummaryFragment = new SplitSummaryFragment();

      Bundle b = new Bundle();
      b.putDouble("PROPERTY_SPLIT_TOTAL_OWED", totalOwedD);
      splitSummaryFragment.setArguments(b);

      getSupportFragmentManager().beginTransaction().replace(R.id.split_txn_fragment_container, splitSummaryFragment).commitAllowingStateLoss();
    }

    // Looked up here rather than in onCreate; fillUpTutorialScreens reads its size and position,
    // so it must run after this line.
    fabAddTransaction = (FloatingActionButton) findViewById(R.id.add_button);

    if(isBonanzaReferralActive){
      Utils.showReferralBonanzaDialog(this, "referral_bonanza_shown", false, false);
    }

    // checkForShare is reached only when checkForRating returns false and referrals are off.
    if (!checkForRating()) {
      if(!isReferralEnabled) {
        checkForShare();
      }
    }

    Bundle b = new Bundle();

    // Each fragment is created once, guarded by its null check; later loads rely on refreshView to
    // update it. A container is hidden only when its count is exactly zero, so an existing
    // fragment stays shown otherwise.
    if (spendGraphContainer != null && showSpendGraphCard && creditExpenseTxnCount>0) {
      findViewById(R.id.spend_graph_fragment_container).setVisibility(View.VISIBLE);
      spendGraphContainer.setVisibility(View.VISIBLE);
      if (spendGraphFragment == null) {
        spendGraphFragment = new SpendGraphFragment();
        b.putString("period_type", periodType);
        b.putLong("beg_date", begDate.getTime());
        b.putLong("end_date", endDate.getTime());
        spendGraphFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.spend_graph_fragment_container, spendGraphFragment).commit();
      }
    } else if (creditExpenseTxnCount == 0) {
      findViewById(R.id.spend_graph_fragment_container).setVisibility(View.GONE);
    }

    if (billsCount > 0 && billsFragment == null) {
      findViewById(R.id.bills_fragment_container).setVisibility(View.VISIBLE);
      billsFragment = new UserBillsSummaryFragment();
      b = new Bundle();
      b.putString("period_type", periodType);
      b.putLong("beg_date", begDate.getTime());
      b.putLong("end_date", endDate.getTime());
      b.putBoolean("summary_view", true);
      billsFragment.setArguments(b);
      getSupportFragmentManager().beginTransaction().replace(R.id.bills_fragment_container, billsFragment).commit();
    } else if (billsCount == 0) {
      findViewById(R.id.bills_fragment_container).setVisibility(View.GONE);
    }

    if(creditExpenseTxnCount > 0 && categoryFragment == null) {
        findViewById(R.id.category_fragment_container).setVisibility(View.VISIBLE);
        categoryFragment = new CategoryFragment();
        b.putBoolean("view_summary", true);
        b.putString("period_type", periodType);
        b.putLong("beg_date", begDate.getTime());
        b.putLong("end_date", endDate.getTime());
        b.putBoolean("first_time_load", isFirstTimeLoad());
        b.putBoolean("from_summary_activity", true);
        categoryFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, categoryFragment).commit();
    } else if (creditExpenseTxnCount == 0) {
      findViewById(R.id.category_fragment_container).setVisibility(View.GONE);
    }

    // On older API levels, devices matching the vendor check with the accessibility service on
    // also start SmsAccessibilityService on each load.
    if(Utils.isXiaomi() && Build.VERSION.SDK_INT <= 19 && Utils.isAccessibilityServiceEnabled(this) ){
      Intent serviceIntent = new Intent(this, SmsAccessibilityService.class);
      startService(serviceIntent);

    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  @Override
  public void onBackPressed() {

    // The help screen is closed first, then any open drawer, and only then does the two-press exit
    // apply.
    boolean hideHelpScreen = proximitySensorHelpScreen != null && proximitySensorHelpScreen.getVisibility() == View.VISIBLE;
    if (hideHelpScreen) {
      proximitySensorHelpScreen.setVisibility(View.GONE);
    } else {

      boolean leftDrawerOpen = drawerLayout.isDrawerOpen(drawerView);
      boolean rightDrawerOpen = drawerLayout.isDrawerOpen(drawerRight);

      if ( leftDrawerOpen || rightDrawerOpen) {
        drawerLayout.closeDrawers();
      } else {
        if (exitIntentCount == 0) {
          exitIntentCount++;
          Toast.makeText(this, R.string.exit_confirm_msg , Toast.LENGTH_SHORT).show();
        } else {
          super.onBackPressed();
        }
      }

      // Runs after the drawer or exit handling so the help screen is hidden whichever path was
      // taken.
      if (proximitySensorHelpScreen != null) {
        proximitySensorHelpScreen.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Toolbar toolbar = getToolbar();
    // The navigation icon has no id to find it by. The toolbar is given a known content
    // description, searched for views carrying it, and the description is reset to null afterwards
    // if it was empty at the start.
    boolean setContentDescriptionToNull = TextUtils.isEmpty(toolbar.getNavigationContentDescription());
    if (setContentDescriptionToNull) {
      toolbar.setNavigationContentDescription("navigationIcon");
    } else {
      // The existing description is set again and then re-applied as a String, so the text search
      // below matches exactly what the toolbar carries.
      toolbar.setNavigationContentDescription(toolbar.getNavigationContentDescription());
    }
    String toolbarContentDescription = String.valueOf(toolbar.getNavigationContentDescription());
    toolbar.setNavigationContentDescription(toolbarContentDescription);

    ArrayList<View> allOurNavDescriptionViews = new ArrayList<View>();
    View navigationIconView = null;
    toolbar.findViewsWithText(allOurNavDescriptionViews, toolbarContentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
      if (allOurNavDescriptionViews.size() > 0) {
          navigationIconView = allOurNavDescriptionViews.get(0);
      }
      if (setContentDescriptionToNull) {
        toolbar.setNavigationContentDescription(null);
      }
      navigationIcon = navigationIconView;

      if(StringUtils.isNotEmpty(getNotificationType()) && getNotificationType().equalsIgnoreCase("set_budget")) {
        showSetBudgetDialog();
      }

      noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
      nestMainLayout = (LinearLayout) findViewById(R.id.nestedMainLayout);

      // Any of the five flow extras forces the no-data layout, and the balance-refreshed extra
      // marks the special case used by showNotEnoughTxnMsgDialog.
      if(getIntent().getExtras() != null) {
        noData = getIntent().getExtras().getBoolean("PROPERTY_NODATA_AFTER_FLOW", false);
        noDataSmsTimeout = getIntent().getExtras().getBoolean("PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS", false);
        noDataBankNotPresent = getIntent().getExtras().getBoolean("PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST", false);
        noDataPhoneNotLinked = getIntent().getExtras().getBoolean("PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED", false);
        noDataSmsRegistrationSmsNotPresent = getIntent().getExtras().getBoolean("PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT", false);
        noDataSmsRegistrationDone = getIntent().getExtras().getBoolean("PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE", false);
        noDataBalanceRefreshDone = getIntent().getExtras().getBoolean("PROPERTY_NODATAFLOW_BALANCE_REFRESHED", false);
        if (noDataBankNotPresent || noDataSmsTimeout || noDataPhoneNotLinked || noDataSmsRegistrationSmsNotPresent || noDataSmsRegistrationDone) {
          noData = true;
        }
        if (noDataBalanceRefreshDone) {
          noDataSplCase = true;
        }
      }

      // Marks the no-data flow completed when this launch is in the no-data state, or once when
      // the flow is disabled; the completion event is logged only in the no-data case.
      boolean noDataFlowCompleted = Utils.getBoolean(this, "PROPERTY_NODATA_FLOW_COMPLETED", false);
      if (noData || (AppConfig.disableNoDataFlow && !noDataFlowCompleted)) {
        Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_COMPLETED", true);
        if (noData) {
          logEvent("No Data - Completed");
        }
      }

      balanceCard = findViewById(R.id.balance_card);
      incomeCard = findViewById(R.id.income_card);

      netBalanceContainer = findViewById(R.id.net_balance_container);
      proximitySensorHelpScreen = findViewById(R.id.help_balance_proximity_screen);
      // Tapping the help screen hides it, and either tip image shows it, so the help screen can be
      // reached from both the balance card and the income card.
      proximitySensorHelpScreen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          proximitySensorHelpScreen.setVisibility(View.GONE);
        }
      });
      proximitySensorTip = findViewById(R.id.proximity_sensor_tip);
      proximitySensorTip.findViewById(R.id.proximity_sensor_tip_image).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          proximitySensorHelpScreen.setVisibility(View.VISIBLE);
        }
      });

      proximitySensorTipIncome = findViewById(R.id.proximity_sensor_tip_income);
      proximitySensorTipIncome.findViewById(R.id.proximity_sensor_tip_income_image).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          proximitySensorHelpScreen.setVisibility(View.VISIBLE);
        }
      });

      netBalanceContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle b = new Bundle();
          b.putString("source", "Balance Card");
          logEvent("Accounts", b);
          startBaseActivity(AllAccountDetailsActivity.class);
        }
      });

      incomeContainer = findViewById(R.id.income_container);
      incomeContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          logEvent("Touch Income Card");
          startBaseActivity(IncomeTransactionActivity.class);
        }
      });

      netBalanceAmountText = (TextView) findViewById(R.id.net_balance_amount);
      totalIncomeAmountText = (TextView) findViewById(R.id.total_income_amount);
      bankBalanceAmountText = (TextView) findViewById(R.id.bank_balance_amount);
      ccBalanceAmountText = (TextView) findViewById(R.id.cc_balance_amount);
      currentPeriodIncomeText = (TextView) findViewById(R.id.current_period_income);
      filterTypeLabel = (TextView) findViewById(R.id.account_type_tv);
      filterTypeIncomeLabel = (TextView) findViewById(R.id.account_type_tv_income);

      totalSpendText = (TextView) findViewById(R.id.total_spend);

      try {
        Bundle b = new Bundle();
        showSpendGraphCard = Utils.getBoolean(this, "show_spend_graph_card", false);
        spendGraphContainer = findViewById(R.id.spend_graph_fragment_container);
      } catch (Exception e) {
        Log.e(TAG, "error in initializing view", e);
      }

      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.ic_toolbar_logo);
      }
      scrollView = (CustomScrollView) findViewById(R.id.mainScrollView);
      // With the flow disabled, the plus-one container is hidden. Otherwise it is shown at the
      // bottom of the scroll, within 90 dp, or while scrolling up, and hidden while scrolling
      // down.
      if (plusOneContainer != null) {
      if (AppConfig.disableNoDataFlow) {
        plusOneContainer.setVisibility(View.GONE);
      } else {
        scrollView.setBottomThreshold(Utils.convertDpToPixelInt(context, 90));
        scrollView.setScrollUpListener(new ScrollUpListener() {
          @Override
          public void onScrollUp(boolean scrollUp) {
            if (scrollView.isAtBottom()) {
              plusOneContainer.setVisibility(View.VISIBLE);
            } else {
              if(scrollUp){
                plusOneContainer.setVisibility(View.VISIBLE);
              }else{
                plusOneContainer.setVisibility(View.GONE);
              }
            }
          }
        });

        if (ratePlayStoreButton != null) {
          ratePlayStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              rateOnPlayStore(true);
            }
          });

          // The rate button appears only after more than five loads of the current version.
          int currentVersionLoadCount = Utils.getInt(context, "CURRENT_VERSION_LOAD_COUNT", 0);
          if (currentVersionLoadCount > 5) {
            ratePlayStoreButton.setVisibility(View.VISIBLE);
          }else{
            ratePlayStoreButton.setVisibility(View.GONE);
          }
        }

        if (shareButton != null) {
          shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              share();
              Bundle b = new Bundle();
              b.putString("source", "Button");
              logEvent("Share", b);
            }
          });

        }
      }
    }

    sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    // getDefaultSensor returns null when the device has no proximity sensor.
    proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    setTitle(R.string.summary_screen_title);

    // Example: the stored time defaults to 0, so the first check always passes; after that, the
    // check repeats only once more than 86,400,000 ms have passed since the dialog last recorded a
    // time.
    if(!isFirstTimeLoad() && Utils.isXiaomi()){
      long lastShowedDialogTime = Utils.getLong(context, "last_showed_notification_service_dialog_time",0);
      long currentTime = System.currentTimeMillis();
      long timeDiffSinceLastDialogShown =  currentTime - lastShowedDialogTime;
      if(timeDiffSinceLastDialogShown > TWENTY_FOUR_HOURS_IN_MILLIS ) {
        checkXiaomiAndEnableNotificationService();
      }
    }

  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The forward-cash item is revealed only when the base menu was created and the user's email
    // passes the tester check.
    boolean b = super.onCreateOptionsMenu(menu);
    User user = getCurrentUser();
    String email = user.getEmail();
    if (b && Utils.isWhizTester(email)) {
      MenuItem item = menu.findItem(R.id.options_forward_cash);
      if (item != null) {
        item.setVisible(true);
      }
    }

    MenuItem notificationItem = menu.findItem(R.id.action_notifications);
    notificationIcon = menu.findItem(R.id.action_notifications).getActionView();

    // The badge text starts hidden and shows the count only when there are notifications.
    if (notificationItem != null && showAlertsMenuItem) {
      notificationItem.setVisible(true);
      View actionView = notificationItem.getActionView();
      notificationText = (TextView) actionView.findViewById(R.id.notification_text);
      notificationText.setVisibility(View.GONE);

      if ( notificationCount > 0  ) {
        notificationText.setVisibility(View.VISIBLE);
        notificationText.setText(String.valueOf(notificationCount));
      }

      // The listener object is created for actionView and not stored; its onClick logs the current
      // count and opens SmartNotificationActivity.
      new BaseActivity$MenuItemListener(actionView, "Notifications") {
        @Override
        public void onClick(View v) {
          Bundle b = new Bundle();
          b.putString("Action", "Clicked");
          b.putInt("count", notificationCount);
          logEvent("Smart Notification Count", b);
          startBaseActivity(SmartNotificationActivity.class);
        }
      };
    }

    return b;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The forward-cash action is consumed even when there is no category fragment to forward it
    // to.
    if (item.getItemId() == R.id.options_forward_cash) {
      if (categoryFragment != null) {
        categoryFragment.forwardCash();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The unregistering mirrors onResume. The first-time-load condition must match the one there,
    // because unregisterReceiver throws IllegalArgumentException for a receiver that is not
    // registered.
    this.unregisterReceiver(this.updatesHandler);
    this.unregisterReceiver(noDataFlowTransactionAddedReceiver);
    if(isFirstTimeLoad()) {
       this.unregisterReceiver(mDisplayMgrBroadcastReceiver);
       this.unregisterReceiver(mSpendBroadcastReceiver);
    }
    // Stopping the sensor here and resetting both counters means a later resume starts with no
    // pending reveal, a fresh two-press exit and a fresh six-click count.
    sensorManager.unregisterListener(this);
    exitIntentCount = 0;
    clicks = 0;

    Utils.putBoolean(context, "moneyview.upgraded", false);
  }


  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Any of these five app actions triggers refreshView through updatesHandler.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.branevex.INIT_COMPLETE");
    filter.addAction("com.branevex.NEW_SMS");
    filter.addAction("com.branevex.NEW_MERCHANTS");
    filter.addAction("com.branevex.NEW_TEMPLATES");
    filter.addAction("com.branevex.NEW_ALERTS");
    this.registerReceiver(updatesHandler, filter);

    IntentFilter intent = new IntentFilter();
    intent.addAction("ACTION_NODATAFLOW_TXN_ADDED");
    this.registerReceiver(noDataFlowTransactionAddedReceiver, intent);

    // The tutorial receivers are registered only on a first-time load, matching the condition
    // checked in onPause.
    if(isFirstTimeLoad()) {
      IntentFilter spendfilter = new IntentFilter();
      spendfilter.addAction(getString(R.string.BROADCAST_ACTION_SPEND));
      this.registerReceiver(mSpendBroadcastReceiver, spendfilter);

      IntentFilter mfilter = new IntentFilter();
      mfilter.addAction(getString(R.string.BROADCAST_ACTION_DISPLAY_MGR));
      this.registerReceiver(mDisplayMgrBroadcastReceiver, mfilter);
    }

    // A tutorial dialog still visible from before is dismissed on resume; the field keeps the
    // instance, so showMeSomeTutorial will not create another.
    if(multiViewFocusedDialogFragment != null && multiViewFocusedDialogFragment.isVisible()) {
      multiViewFocusedDialogFragment.dismiss();
    }
    Utils.sendUserQualityEvent(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // A reading below the sensor's maximum range counts as near. Example: with a maximum of 5, a
    // reading of 0 reveals the amounts after a 1000 ms delay and adds one to the usage count,
    // while a reading of 5 masks them at once.
    if ( event.values[0] < event.sensor.getMaximumRange() ) {
      netBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(netBalance);
      totalIncomeAmount = Utils.getCurrencyFormatNoDecimals().format(totalIncome);
      bankBalanceAmount = Utils.getCurrencyFormatNoDecimals().format(bankBalance);
      netBalanceAmountText.postDelayed(new Runnable() {
        @Override
        public void run() {
          netBalanceAmountText.setText(netBalanceAmount);
          totalIncomeAmountText.setText(totalIncomeAmount);
          bankBalanceAmountText.setText(bankBalanceAmount);
          adjustAmountColor(netBalanceAmountText, netBalance);
          adjustAmountColor(bankBalanceAmountText, bankBalance);
          int counter = Utils.getInt(SummaryActivity.this, "proximity.usage.count", 0);
          Utils.putInt(SummaryActivity.this, "proximity.usage.count", ++counter);
        }
      }, 1000);

    } else {
      // Masking happens immediately and resets the stored strings, so a pending reveal that has
      // already been posted can still show amounts once it runs.
      netBalanceAmount = HIDDEN_AMOUNT_TEXT;
      totalIncomeAmount = HIDDEN_AMOUNT_TEXT;
      bankBalanceAmount = HIDDEN_AMOUNT_TEXT;
      netBalanceAmountText.setText(netBalanceAmount);
      totalIncomeAmountText.setText(totalIncomeAmount);
      bankBalanceAmountText.setText(bankBalanceAmount);
      adjustAmountColor(netBalanceAmountText, 1.0d);
      adjustAmountColor(bankBalanceAmountText, 1.0d);
    }
  }

  @Override
  public void refreshView(){
    // Only fragments that already exist are refreshed; new fragments are attached only by
    // initializeView.
    if (categoryFragment != null) {
      categoryFragment.refresh();
    }
    if (billsFragment != null) {
      billsFragment.refresh();
    }
    if (trendFragment != null) {
      trendFragment.refresh();
    }
    initializeDataAsync();
  }

  @Override
  protected boolean showActionViewFilter(){
    return true;
  }

  protected boolean showMonthPicker() {
    return false;
  }

  @Override
  protected void showNotEnoughTxnMsgDialog() {
    // Acts only on the first load in the balance-refreshed case. If the dialog was shown before,
    // or at least 10 valid transactions existed at init, it goes straight to the
    // notification-access check. Otherwise it records that the dialog was shown and displays it,
    // and any dismissal, OK included, then runs that check. Example: 7 valid transactions and
    // never shown means the dialog appears; 12 means it is skipped.
    if (getLoadCount() == 1 && noDataSplCase) {
      boolean alreadyShown = Utils.getBoolean(context, "not_enough_txns", false);
      int validTransactionCount = Utils.getInt(context, "PROPERTY_VALID_TXN_COUNT_AT_INIT", 0);
      if (alreadyShown || (validTransactionCount >= 10)) {
        checkXiaomiAndEnableNotificationService();
        return;
      }
      Utils.putBoolean(context, "not_enough_txns", true);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.dialog_not_enough_smss_msg).setTitle(R.string.dialog_not_enough_smss_title);
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (dialog != null) {
            dialog.dismiss();
          }
        }
      });
      AlertDialog dialog = builder.create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          checkXiaomiAndEnableNotificationService();
        }
      });
      dialog.show();
    }
  }

  @Override
  protected boolean showSimpleSearch(){
    return true;
  }
}
