/*
 * Shows the split ledger between the user and one other person: a balance header, action buttons
 * chosen by the sign of the balance, and one transaction fragment per month. onCreate reads the
 * account id from the launching intent and wires the views. initializeData loads the account, the
 * user's own contact and the first and last transaction dates. initializeView then builds the
 * newest month's fragment and adds one older month each time the scroll view reports its bottom. A
 * sync_complete broadcast reloads data and refreshes every stored fragment, and the refresh action
 * triggers a split sync and recomputes the balance in GetAccountTotalTask.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.config.AppConfig;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.fragments.LinkTransactionDialog;
import com.branevex.fragments.SplitAccountTransactionsOfAMonthFragment;
import com.branevex.split.SendInviteTask;
import com.branevex.split.SendReminderTask;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.BottomReachedListener;
import com.branevex.views.CustomNestedScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SplitAccountTransactionsActivity extends BaseActivity
{
    private static final int REQUEST_CODE_EDIT_ACCOUNT = 100;
    public static final String TAG = "SATransactionsActivity";
    String accountId;
    /**
     * Every month fragment created, newest first; refreshView walks this list, and initializeView
     * builds the first fragment only while it is empty, so reloading after a sync does not add the
     * newest month twice.
     */
    List<SplitAccountTransactionsOfAMonthFragment> accountTransactionsFragments
            = new ArrayList<SplitAccountTransactionsOfAMonthFragment>();
    private FloatingActionButton addBtn;
    private double adjustedBalance;
    private AppBarLayout appBarLayout;
    private double balance;
    boolean billingCycleView = false;
    private CaseInsensitiveMap<UserBiller> ccAccountBiller;
    CollapsingToolbarLayout collapsingToolbarLayout;
    Contact contact;
    ContactDao contactDao;
    private Date currentBalanceDate;
    Date cycleBegDate = null;
    Date cycleEndDate = null;
    SimpleDateFormat dateFormat;
    long earliestTxnDate;
    private TextView iOweLabel;
    long latestTxnDate;
    private Button markAsPaidBtn;
    private Button markAsReceivedBtn;
    int maxDist;
    private Contact meContact;
    private LinearLayout monthlyAccountCardsContainer;
    private ImageView profilePic;
    ProgressBar progressBar;
    LinearLayout pullToUpdateLayout;
    private Button sendReminderBtn;
    SplitTransactionDataDao splitTransactionDataDao;
    private ArrayList<Date> timePeriodList;
    private Toolbar toolbar;
    private TextView totalAmount;
    CustomNestedScrollView transactionsScroll;
    /**
     * Built in the constructor; the base class receives it through getUpdatesHandler, paired with
     * the filter from getIntentFilter.
     */
    private final BroadcastReceiver updatesHandler;
    UserAccount userAccount;
    UserAccountDao userAccountDao;
    private UserBiller userBiller;

    /**
     * Both transaction dates start at -1, the sentinel that initializeView and the scroll listener
     * read as "no transactions known".
     */
    public SplitAccountTransactionsActivity()
    {
        super();
        maxDist = 200;
        dateFormat = new SimpleDateFormat("dd MMM");
        ccAccountBiller = new CaseInsensitiveMap<UserBiller>();
        earliestTxnDate = -1L;
        latestTxnDate = -1L;
        userAccountDao = null;
        splitTransactionDataDao = null;
        accountId = null;
        updatesHandler = new BroadcastReceiver()
            {
                public void onReceive(Context ctx, Intent i)
                {
                    // The filter registers only this action, so the check matches every broadcast
                    // it is given.
                    if(i.getAction().equals("sync_complete"))
                    {
                        // Reloads the account and dates, then asks each loaded month to redraw;
                        // fragments already on screen are kept rather than rebuilt.
                        initializeDataAsync();
                        refreshView();
                    }
                }
            };
    }

    /**
     * Adds one month of transactions for accountId to the cards container, keyed only by
     * beginDate; endDate does not go into the arguments.
     */
    final void createTxnFragment(Date beginDate, Date endDate, String accountId, boolean first)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE", beginDate.getTime());
        bundle.putString("PROPERTY_SPLIT_USER_ACCOUNT_ID", accountId);
        SplitAccountTransactionsOfAMonthFragment fragment = new SplitAccountTransactionsOfAMonthFragment();
        fragment.setArguments(bundle);
        // The first fragment replaces whatever the container holds and carries the header; later
        // ones are appended below it, so months stack newest to oldest.
        if(first)
        {
            bundle.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED", true);
            getSupportFragmentManager().beginTransaction().replace(R.id.monthlyAccountCardsContainer, fragment).commitAllowingStateLoss();
        } else
        {
            bundle.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED", false);
            getSupportFragmentManager().beginTransaction().add(R.id.monthlyAccountCardsContainer, fragment).commitAllowingStateLoss();
        }
        accountTransactionsFragments.add(fragment);
        // Shows the "pull to update" hint only while beginDate has not yet gone before the
        // earliest transaction, i.e. while older months may still be loaded; with no transactions
        // (-1) it stays hidden.
        if(earliestTxnDate == -1L || beginDate.getTime() < earliestTxnDate)
        {
            pullToUpdateLayout.setVisibility(View.GONE);
        } else
        {
            Animation animSlideUp = AnimationUtils.loadAnimation(this, com.branevex.whizlib.R.anim.slide_up);
            animSlideUp.setDuration(1000L);
            pullToUpdateLayout.startAnimation(animSlideUp);
            pullToUpdateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backs both "mark as paid" and "mark as received": the dialog gets the account id as the
     * other phone number and the signed current balance.
     */
    final void setUpLinkDialog()
    {
        LinkTransactionDialog linkTxnDialog = new LinkTransactionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("source", getScreenName());
        bundle.putString("PROPERTY_OTHER_PHONE_NUMBER", userAccount.getId());
        bundle.putDouble("PROPERTY_CURRENT_AMOUNT_OWED", userAccount.getCurrentBalance());
        linkTxnDialog.setArguments(bundle);
        linkTxnDialog.show(getSupportFragmentManager(), "split-link-txn-dialog");
    }

    /**
     * Also called from the floating add button with a null view, which is never read.
     */
    public void addTxn(View view)
    {
        Intent addTxnIntent = new Intent(context, AddNeoTransactionActivity.class);
        addTxnIntent.putExtra("source", getScreenName());
        // while something is owed: the loan screen with this person and the amount, as the link dialog's Add New opens it
        if(userAccount.getCurrentBalance() != 0.0D)
        {
            addTxnIntent.putExtra("PROPERTY_OTHER_PHONE_NUMBER", userAccount.getId());
            addTxnIntent.putExtra("PROPERTY_CURRENT_AMOUNT_OWED", userAccount.getCurrentBalance());
        }
        startActivity(addTxnIntent);
    }

    public IntentFilter getIntentFilter()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sync_complete");
        return filter;
    }

    public String getScreenName()
    {
        return "User Account Txns View";
    }

    public BroadcastReceiver getUpdatesHandler()
    {
        return updatesHandler;
    }

    protected void initContentView()
    {
        setContentView(R.layout.split_transactions_accounts);
    }

    /**
     * Loads everything initializeView reads. The DAOs are made once and kept, guarded by
     * userAccountDao being null.
     */
    protected void initializeData()
    {
label0:
        {
            try
            {
                if(userAccountDao == null)
                {
                    userAccountDao = DaoFactory.getUserAccountDao(getConnection());
                    splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
                    contactDao = DaoFactory.getContactDao(getConnection());
                }
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
                meContact = contactDao.getFirstMeContact();
                userAccount = userAccountDao.queryForId(accountId);
                // The account id doubles as the other person's phone number: it is the contact key
                // here and the payer or payee in the date queries below.
                contact = contactDao.queryForId(userAccount.getId());
                // Without a "me" contact the date queries are skipped, so the dates keep their
                // earlier values (-1 on first load) and no month fragment is built.
                if(meContact == null)
                {
                    break label0;
                }
                latestTxnDate = splitTransactionDao.getLatestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId());
                earliestTxnDate = splitTransactionDao.getEarliestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), userAccount.getId());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            return;
        }
    }

    public void initializeView()
    {
        Log.d("SATransactionsActivity", "initializeView");
        if(userAccount != null)
        {
            // Starts from the month holding the latest transaction; e.g. a latest transaction on
            // 17 Mar sets begDate to 1 Mar and endDate to the end of March.
            if(accountTransactionsFragments.size() == 0 && latestTxnDate != -1L)
            {
                begDate = DateUtils.startOfMonth(new Date(latestTxnDate));
                endDate = DateUtils.endOfMonth(new Date(latestTxnDate));
                createTxnFragment(begDate, endDate, userAccount.getId(), true);
            }
            // Negative means the user owes the other person, so only "mark as paid" shows;
            // positive means they owe the user, so reminder and "mark as received" show; zero
            // hides all three.
            if(userAccount.getCurrentBalance() < 0.0D)
            {
                sendReminderBtn.setVisibility(View.GONE);
                markAsPaidBtn.setVisibility(View.VISIBLE);
                markAsReceivedBtn.setVisibility(View.GONE);
            } else
            if(userAccount.getCurrentBalance() == 0.0D)
            {
                sendReminderBtn.setVisibility(View.GONE);
                markAsPaidBtn.setVisibility(View.GONE);
                markAsReceivedBtn.setVisibility(View.GONE);
            } else
            if(userAccount.getCurrentBalance() > 0.0D)
            {
                sendReminderBtn.setVisibility(View.VISIBLE);
                markAsPaidBtn.setVisibility(View.GONE);
                markAsReceivedBtn.setVisibility(View.VISIBLE);
            }
        } else
        {
            finish();
            return;
        }
        if(contact != null && StringUtils.isNotEmpty(contact.getProfilePicture()))
        {
            Bitmap bitmap = ContactUtils.loadContactPhoto(this, getContentResolver(), contact.getProfilePicture());
            if(bitmap != null)
            {
                profilePic.setImageBitmap(bitmap);
            }
        }
        // The balance is compared as a double, so a balance of -0.75 takes the owe branch, as in
        // the button choice above.
        double balance = userAccount.getCurrentBalance();
        if(balance < 0)
        {
            iOweLabel.setText((new StringBuilder()).append("You owe ").append(userAccount.getFirstName()).toString());
            // The owed amount is stored negative, so it is flipped for display: -250.0 is shown
            // from 250.
            totalAmount.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance() * -1D));
            totalAmount.setTextColor(getResources().getColor(com.branevex.whizlib.R.color.debit_color));
        } else
        if(balance > 0)
        {
            iOweLabel.setText((new StringBuilder()).append(userAccount.getFirstName()).append(" owes you").toString());
            totalAmount.setText(Utils.getCurrencyFormatNoDecimals().format(userAccount.getCurrentBalance()));
            totalAmount.setTextColor(getResources().getColor(com.branevex.whizlib.R.color.credit_color));
        } else
        {
            iOweLabel.setText((new StringBuilder()).append("You and ").append(userAccount.getFirstName()).toString());
            totalAmount.setText(getResources().getString(R.string.settled_up));
            totalAmount.setTextColor(getResources().getColor(com.branevex.whizlib.R.color.credit_color));
        }
        collapsingToolbarLayout.setTitle(userAccount.getFirstName());
        if(transactionsScroll != null)
        {
            // Re-arms the bottom detection each time the view is rebuilt, so scrolling down can
            // load older months again.
            transactionsScroll.resetBottomThreshold(0);
            transactionsScroll.setBottomListener(new BottomReachedListener() {

            // isEnabled comes from the scroll view; only then is the next older month considered.
            public void onBottomReached(boolean isEnabled)
            {
                if(userAccount != null && isEnabled)
                {
                    pullToUpdateLayout.setVisibility(View.GONE);
                    boolean createScrollResult = false;
                    if(earliestTxnDate != -1L)
                    {
                        // Step back one month; load it only while older transactions remain
                        begDate = DateUtils.startOfMonth(DateUtils.addMonths(begDate, -1));
                        endDate = DateUtils.endOfMonth(DateUtils.addMonths(endDate, -1));
                        // Example: earliest transaction on 15 Jan and begDate at 1 Feb: stepping
                        // to January gives an endDate of 31 Jan, after 15 Jan, so January loads;
                        // the next step gives 31 Dec, not after it, so nothing more is added.
                        createScrollResult = endDate.getTime() > earliestTxnDate;
                    }
                    if(createScrollResult)
                    {
                        createTxnFragment(begDate, endDate, userAccount.getId(), false);
                    }
                }
            }
            });
        }
        // Runs on every view build while the other person's number is unverified, sending an
        // invite in the background.
        if(userAccount != null && userAccount.getId() != null && !userAccount.isMobileVerified())
        {
            SendInviteTask sendInviteTask = new SendInviteTask(this, getConnection(), userAccount.getId());
            sendInviteTask.execute(new Void[0]);
        }
    }

    public boolean isDeleteEnabled()
    {
        return true;
    }

    /**
     * accountId must be in the launching intent's extras; without extras the lookup throws before
     * any view is bound.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        accountId = getIntent().getExtras().getString("PROPERTY_SPLIT_USER_ACCOUNT_ID");
        toolbar = getToolbar();
        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsingToolbarLayout);
        profilePic = (ImageView)findViewById(R.id.profilePic);
        iOweLabel = (TextView)findViewById(R.id.iOweLabel);
        totalAmount = (TextView)findViewById(R.id.totalAmount);
        markAsReceivedBtn = (Button)findViewById(R.id.markAsReceivedBtn);
        markAsPaidBtn = (Button)findViewById(R.id.markAsPaidBtn);
        sendReminderBtn = (Button)findViewById(R.id.sendReminderBtn);
        addBtn = (FloatingActionButton)findViewById(R.id.add_button);
        monthlyAccountCardsContainer = (LinearLayout)findViewById(R.id.monthlyAccountCardsContainer);
        pullToUpdateLayout = (LinearLayout)findViewById(R.id.pull_to_update_layout);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        transactionsScroll = (CustomNestedScrollView)findViewById(R.id.transactions_scroll);
        // The add button reuses addTxn, so it has the same balance-dependent extras.
        addBtn.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                addTxn(null);
            }
        });
        pullToUpdateLayout = (LinearLayout)findViewById(R.id.pull_to_update_layout);
        pullToUpdateLayout.setVisibility(View.GONE);
        appBarLayout = (AppBarLayout)findViewById(R.id.appBarLayout);
        collapsingToolbarLayout.setBackgroundColor(getResources().getColor(com.branevex.whizlib.R.color.transparent));
        toolbar.setBackgroundColor(getResources().getColor(com.branevex.whizlib.R.color.transparent));
        // A reminder goes out only after a Yes in the confirmation; the task gets the progress bar
        // to show while it runs, plus both phone numbers.
        sendReminderBtn.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                (new android.app.AlertDialog.Builder(SplitAccountTransactionsActivity.this)).setMessage("Are you sure you want to send a reminder?").setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        SendReminderTask sendReminderTask = new SendReminderTask(SplitAccountTransactionsActivity.this, progressBar, getCurrentUser().getPhoneNumber(), userAccount.getId());
                        sendReminderTask.execute(new Void[0]);
                    }

                }).setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }

                }).show();
            }
        });
        markAsPaidBtn.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                setUpLinkDialog();
            }
        });
        markAsReceivedBtn.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                setUpLinkDialog();
            }
        });
        setTitle(R.string.account_transactions);
    }

    /**
     * While userAccount is still null, or the number is unverified, the resend item is hidden;
     * when verified but split is disabled, its visibility is left as the menu defined it.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean created = super.onCreateOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.action_resend_invite);
        if(userAccount != null && userAccount.isMobileVerified())
        {
            if(!AppConfig.splitDisabled)
            {
                menuItem.setVisible(true);
            }
        } else
        {
            menuItem.setVisible(false);
        }
        return created;
    }

    /**
     * Deletion is refused while any balance is open and the dialog only informs; the return is
     * false in that case and true once the confirmation is shown, before the user answers.
     */
    protected boolean onDeleteMenuItemClicked()
    {
        if(userAccount.getCurrentBalance() != 0.0D)
        {
            (new android.app.AlertDialog.Builder(this)).setTitle("Alert").setCancelable(true).setMessage(getResources().getString(R.string.pending_payments_delete_useraccount)).setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            }).show();
            return false;
        } else
        {
            (new android.app.AlertDialog.Builder(this)).setMessage("Are you sure you want to delete this account?").setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                    // Marks the account deleted and saves it rather than removing the row; the
                    // screen closes only if the save succeeds, otherwise the error is logged and
                    // the screen stays.
                    userAccount.setDeleted(true);
                    try
                    {
                        userAccountDao.update(userAccount);
                        finish();
                    }
                    catch (Exception e)
                    {
                        Log.e("SATransactionsActivity", "", e);
                    }
                }
            }).setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }

            }).show();
            return true;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
label0:
        {
            // Resend invite records the invite through the DAO and then starts a split-only sync;
            // a failure in either returns false.
            if(item.getItemId() == R.id.action_resend_invite)
            {
                try
                {
                    SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
                    splitTransactionDao.resendInvite(getCurrentUser().getPhoneNumber(), userAccount.getId());
                    SyncUtils.TriggerSyncSplitDataOnly(this);
                }
                catch (Exception e1)
                {
                    Log.e("SATransactionsActivity", "", e1);
                    return false;
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onRefreshClicked()
    {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Toolbar");
        logEvent("Split Refresh", bundle);
        // Example: a stored time of 10,000,000 becomes 6,400,000 before the sync; a stored 0 (no
        // sync yet) is written back as 0.
        long lastModificationsSyncTime = Utils.getLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", 0L);
        // Move the last sync time back by an hour so the next sync fetches recent changes again
        if(lastModificationsSyncTime > 0L)
        {
            lastModificationsSyncTime -= 0x36ee80L;
        }
        Utils.putLong(context, "SPLIT_LAST_MODIFICATIONS_SYNC_TIME", lastModificationsSyncTime);
        SyncUtils.TriggerSyncSplitDataOnly(this);
        // The balance recompute needs the user's own phone number, so it is skipped until
        // initializeData has found the "me" contact.
        if(meContact != null)
        {
            (new GetAccountTotalTask(this, meContact.getPhoneNumber(), userAccount.getId())).execute(new Void[0]);
        }
    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Refreshes fragments in creation order, newest month first.
     */
    public void refreshView()
    {
        SplitAccountTransactionsOfAMonthFragment fragment;
        for(Iterator iterator = accountTransactionsFragments.iterator(); iterator.hasNext(); fragment.refresh())
        {
            fragment = (SplitAccountTransactionsOfAMonthFragment)iterator.next();
        }

    }

    protected boolean showActionViewFilter()
    {
        return false;
    }

    /**
     * The refresh action appears only while split is enabled.
     */
    protected boolean showRefresh()
    {
        return !AppConfig.splitDisabled;
    }

    /**
     * Recomputes the balance from the stored split transactions off the main thread, saves it,
     * then reloads the screen data.
     */
    class GetAccountTotalTask extends AsyncTask<Void, Void, Void>
    {

        final SplitAccountTransactionsActivity activity;
        String myPhone;
        String otherPhone;

        protected Void doInBackground(Void params[])
        {
            double myAmount = 0.0D;
            double otherAmount = 0.0D;
            try
            {
                SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(activity.getConnection());
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(activity.getConnection());
                myAmount = splitTransactionDao.getPayerAmount(myPhone, otherPhone);
                otherAmount = splitTransactionDao.getPayerAmount(otherPhone, myPhone);
                // Positive means the other person owes the user, matching the header: e.g. 500
                // recorded with the user as payer and 200 with them as payer gives 300, shown as
                // "owes you".
                double total = myAmount - otherAmount;
                // Writes straight into the activity's account object from the background thread;
                // that same object is saved on the next line.
                activity.userAccount.setCurrentBalance(total);
                userAccountDao.update(activity.userAccount);
            }
            catch (Exception sqe)
            {
                // On failure the balance may be left unchanged, yet onPostExecute still reloads
                // the data.
                sqe.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void v)
        {
            // Reloads the account, so the header and buttons reflect the new balance.
            activity.initializeDataAsync();
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        public GetAccountTotalTask(SplitAccountTransactionsActivity activity, String myPhone, String otherPhone)
        {
            super();
            this.activity = activity;
            this.myPhone = myPhone;
            this.otherPhone = otherPhone;
        }
    }

}
