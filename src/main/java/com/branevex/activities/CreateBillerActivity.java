/*
 * Lets the user link a transaction to one of their billers, or start creating a new biller for it.
 * onCreate reads unId and txnId from the intent extras. initializeData loads the transaction, the
 * bills within 21 days of its date and the candidate billers, then appends an empty placeholder
 * biller. initializeView shows the transaction and fills a spinner whose first row is a "nothing
 * selected" header. Choosing a biller sets userBiller, which the save action or the
 * unsaved-changes dialog passes to LinkBillerTask. Choosing the placeholder opens the biller-type
 * dialog, and a user_biller_id received in onActivityResult is used to preselect that biller.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.NothingSelectedSpinnerAdapter;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.BillerTypeConfirmListener;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.split.LinkBillerTask;
import com.branevex.BillerAccountAdapter;
import com.branevex.utils.StringUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.DateUtils;
import com.branevex.filter.AccountFilter;
import com.branevex.config.AppConfig;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.content.DialogInterface;
import android.widget.AdapterView;

public class CreateBillerActivity extends BaseActivity {

    /**
     * Used both as the spinner prompt and as the header text of the nothing-selected row.
     */
    public static final String SELECT_A_BILLER = "Select a Biller";
    /**
     * A copy of userBillerList made in initializeView, with the placeholder biller always last.
     * Spinner position p maps to index p-1 of this list.
     */
    List<UserBiller> userBillerAdapterList;
    private UserTransaction userTxn;
    private int unId;
    private int txnId;
    /**
     * Set only from an activity result; when it is positive, setUpBillerSpinner preselects the
     * matching biller.
     */
    private int userBillerId;
    private ProgressBar progressBar;
    private TextView noTxnMessageTV;
    private LinearLayout mainContainer;
    private ImageView txnCategoryIconIV;
    private TextView txnMerchantNameTV;
    private TextView txnCategoryTV;
    private TextView txnDateTV;
    private TextView txnAmountTV;
    private TextView txnSMSTV;
    private List<UserBiller> userBillerList;
    private TextView accountText;
    private ImageView iconBank;
    private LinearLayout billerSpinnerContainer;
    /**
     * Keyed by user biller id; holds the first bill getBills returned for each biller in the date
     * window.
     */
    private Map<Integer, UserBill> userBillMap = new HashMap<Integer, UserBill>();
    /**
     * The subset of userBillMap whose billers appear in the spinner list; it is handed to
     * BillerAccountAdapter.
     */
    private SparseArray<UserBill> userBillAdapterMap = new SparseArray<UserBill>();
    Spinner spinnerBillerNames;
    /**
     * The current spinner choice; a non-null value marks the screen as modified and is the biller
     * that linkBiller links.
     */
    UserBiller userBiller;

    @Override
    protected void initContentView() {
        setContentView(R.layout.link_create_biller);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                // Only the add-biller request is handled, and only when its extras carry
                // user_biller_id.
                case BillerTypeConfirmListener.REQUEST_CODE_ADD_BILLER:
                    Bundle extras = data.getExtras();
                    if(extras != null && extras.containsKey("user_biller_id")) {
                        userBillerId = extras.getInt("user_biller_id");
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "Link Biller";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Link/Create Biller");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        noTxnMessageTV = (TextView) findViewById(R.id.no_txns_msg);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        final Bundle data = getIntent().getExtras();
        // Missing extras or non-positive ids show the no-transaction message, and unId and txnId
        // stay 0.
        if (data == null || data.getInt("unId") <= 0 || data.getInt("txnId") <= 0) {
            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
        } else {
            this.unId = data.getInt("unId");
            this.txnId = data.getInt("txnId");
        }
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        // Dropping the loaded state here means the next initializeData call reloads everything
        // from the database.
        userTxn = null;
        userBillerList = null;
        if (userBillMap != null) {
            userBillMap.clear();
        }
    }

    @Override
    protected void initializeData() {
        super.initializeData();

        ConnectionSource conn = getConnection();
        if (conn != null) {
            try {
                final UserBillDao userBillDao = DaoFactory.getUserBillDao(conn);
                final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(conn, true);
                userTxn = DaoFactory.getUserTransactionDao(conn).queryForId(txnId);
                // The window is centred on the transaction date, falling back to getDate when that
                // is null; a transaction on day D gives bills from D-21 to D+21.
                final Date txnDate = userTxn.getTxnDate() != null ? userTxn.getTxnDate() : userTxn.getDate();
                final Date begDate = DateUtils.addDays(txnDate, -21);
                final Date endDate = DateUtils.addDays(txnDate, 21);

                List<UserBill> bills;
                // Cleared before refilling, so bills from an earlier load do not survive.
                userBillMap.clear();
                bills = userBillDao.getBills(begDate, endDate, -1);
                for (UserBill bill : bills) {
                    // Only the first bill per biller is kept, in the order getBills returns them.
                    if (!userBillMap.containsKey(bill.getUserBillerId())) {
                        userBillMap.put(bill.getUserBillerId(), bill);
                    }
                }

                String vendor = userTxn.getVendor();
                Biller biller = null;
                if (vendor != null) {
                    biller = MasterDataCache.getInstance(this).getBillers().get(vendor);
                }
                // When the vendor matches a known biller, only that biller's user billers are
                // offered; otherwise all of them are.
                if (biller != null) {
                    userBillerList = userBillerDao.getUserBillerByBillerId(biller.getId());
                } else{
                    userBillerList = userBillerDao.queryForAll();
                }

                final AccountFilter accountFilter = AccountFilter.getInstance(this);
                for (Iterator<UserBiller> iterator = userBillerList.iterator(); iterator.hasNext();) {
                    UserBiller userBiller = iterator.next();
                    String sysLabel = userBiller.getSystemLabel();
                    // The label is compared case-insensitively, so "Business" and "BUSINESS" both
                    // count as business.
                    boolean isBusiness = StringUtils.isNotEmpty(sysLabel) && sysLabel.equalsIgnoreCase("business");
                    //show biller if its active AND drawer filter is not chosen OR it matches drawer filter
                    boolean showBiller = userBiller.isActive() &&
                            (accountFilter == null ||
                                    (isBusiness && accountFilter.isBusinessEnabled()) ||
                                    (!isBusiness && accountFilter.isPersonalEnabled()));
                    if (!showBiller) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the list is being walked.
                        iterator.remove();
                    }
                }

                // placeholder entry for adding a new biller
                UserBiller userBiller = new UserBiller();
                // Appended after the filter, so the placeholder is never removed and is always the
                // last entry, which BillerSelectedListener relies on.
                userBillerList.add(userBiller);

            } catch (Exception e) {
                // Any failure is only logged; userTxn may stay null, and initializeView then shows
                // the no-transaction message.
                Log.e("WhizLib", "error initializing transactions for txn id: " + txnId, e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Modified means a biller has been picked but not yet linked; leaving then asks whether to
        // save.
        if (isModified()) {
            Log.w("WhizLib", "Pressed back");
            showSaveChangesDialog();
        } else {
            logEventCancelled("Link Biller");
            super.onBackPressed();
        }
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        linkBiller();
        return true;
    }

    private boolean isModified() {
        return userBiller != null;
    }

    protected void showSaveChangesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have not saved your changes!!");
        builder.setPositiveButton("Save", new SaveClickListener(this));
        builder.setNegativeButton("Discard", new DiscardClickListener(this));
        AlertDialog dialog = builder.create();
        // Touching outside the dialog does not dismiss it, so the user has to choose Save or
        // Discard.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    final void linkBiller() {
        Log.w("WhizLib", "Link account confirm clicked");
        // With nothing selected, an error is shown instead of starting the link task.
        if (userBiller != null) {
            // Shows the progress message area and hides any earlier error before the task starts.
            findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.error_msg_container).setVisibility(View.GONE);
            View view = findViewById(R.id.msgProgressBar);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            TextView msgText = (TextView) findViewById(R.id.msgText);
            msgText.setText("Linking biller...");

            Bundle bundle = new Bundle();
            bundle.putString("Action", "Done");
            logEvent("Link Biller", bundle);

            // The task receives the message view and the progress view so it can report its own
            // progress on screen.
            LinkBillerTask task = new LinkBillerTask(this, unId, userTxn, userBiller, false, msgText, view);
            task.execute();


        } else {
            displayErrorMessage("Please select a bill to link");
        }
    }

    private void displayErrorMessage(String msg) {
        // An empty or null message is ignored, so an earlier error stays as it was.
        if (StringUtils.isNotEmpty(msg)) {
            findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
            TextView msgText = (TextView) findViewById(R.id.error_msg_text);
            msgText.setText(msg);
        }
    }

    public void addNewBiller() {
        SelectBillerTypeDialog selectBillerTypeDialog = new SelectBillerTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("source", getScreenName());
        bundle.putString("action", "add_new_biller_for_result");
        // The transaction id goes with the request so the new biller can be tied to this
        // transaction.
        bundle.putInt("txnId", txnId);
        selectBillerTypeDialog.setArguments(bundle);
        selectBillerTypeDialog.show(getSupportFragmentManager(), "biller-type-select-dialog");
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // A null userTxn means loading failed or was skipped, and the else branch shows only the
        // no-transaction message.
        if (userTxn != null) {
            txnCategoryIconIV = (ImageView) findViewById(R.id.icon_category);
            txnMerchantNameTV = (TextView) findViewById(R.id.merchant_text);
            txnCategoryTV = (TextView) findViewById(R.id.txn_category);
            txnDateTV = (TextView) findViewById(R.id.txn_date);
            txnAmountTV = (TextView) findViewById(R.id.txn_amount);
            txnSMSTV = (TextView) findViewById(R.id.txn_sms);
            iconBank = (ImageView) findViewById(R.id.icon_bank);
            accountText = (TextView) findViewById(R.id.account_text);

            billerSpinnerContainer = (LinearLayout) findViewById(R.id.biller_container);
            billerSpinnerContainer.setVisibility(View.VISIBLE);

            txnMerchantNameTV.setText(getMerchantName(userTxn));

            // Built as a fresh list, so changing the spinner data does not alter userBillerList.
            userBillerAdapterList = new ArrayList<>();
            if (userBillerList != null) {
                userBillerAdapterList.addAll(userBillerList);
            }

            // Rebuilt on each call so it matches the current spinner list.
            userBillAdapterMap.clear();
            for (UserBiller userBiller : userBillerAdapterList) {
                UserBill userBill = userBillMap.get(userBiller.getId());
                if (userBill != null) {
                    userBillAdapterMap.put(userBiller.getId(), userBill);
                }
            }

            Category category = MasterDataCache.getInstance(context).getCategoryMap()
                    .get(userTxn.getCategoryId());
            txnCategoryIconIV.setImageDrawable(getCategoryIcon(category));

            if (category != null) {
                // Casts the view's background to LayerDrawable, so the layout must give this icon
                // a layer-list background.
                Utils.prepareIconBackground((LayerDrawable) txnCategoryIconIV.getBackground(),
                        R.drawable.circle_dynamic_color, category.getColorCode());
            }

            iconBank.setImageResource(R.drawable.bank_unknown);
            accountText.setText(userTxn.getAddress());

            setTxnAmount(txnAmountTV, userTxn);

            txnCategoryTV.setText(MasterDataCache.getInstance(context).getCategoryName(userTxn.getCategoryId()));

            // The displayed date prefers the due date, while the bill window in initializeData is
            // based on the transaction date.
            txnDateTV.setText(DateUtils.dateFormat.format(userTxn.getDueDate() != null ? userTxn.getDueDate() : userTxn.getDate()));
            txnSMSTV.setText(userTxn.getMsg());

            setUpBillerSpinner();

            progressBar.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            mainContainer.setVisibility(View.GONE);
            noTxnMessageTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Customized categories load their icon from a file. Otherwise a drawable name is built from
     * the icon file name with every run of characters outside a-z and 0-9 removed; for example
     * "bills_utilities" becomes icon_cat_billsutilities. A null category resolves to
     * icon_cat_unknown, which is swapped for the bills icon. Null is returned when no drawable
     * matches.
     */
    private Drawable getCategoryIcon(Category category) {
        if (category != null && category.isCustomized()) {
            IconFileManager iconFileManager = new IconFileManager(context);
            File file = iconFileManager.getFile("icon_cat_" + category.getIconFileName(), false);
            return Drawable.createFromPath(file.getPath());
        } else {
            String iconName = "icon_cat_" + (category != null ? category.getIconFileName() : "unknown").replaceAll("[^a-z0-9]+", "");
            int res = context.getResources().getIdentifier(iconName,
                    "drawable", context.getPackageName());
            if (res != 0) {
                // show the bills/utilities icon instead of the unknown category icon
                if(res == R.drawable.icon_cat_unknown) {
                    return context.getResources().getDrawable(R.drawable.icon_cat_billsutilities);
                }
                return context.getResources().getDrawable(res);
            }
        }
        return null;
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    private String getMerchantName(UserTransaction userTran) {
        // Falls back to the receiver name when the merchant name is empty or "unknown". If that is
        // still empty or "unknown", the payment type is used and " Payment" is appended.
        String merchantName = userTran.getMerchantName();
        if (merchantName == null || merchantName.length() == 0) {
            merchantName = userTran.getReceiverName();
        } else if (merchantName.equalsIgnoreCase("unknown")) {
            merchantName = userTran.getReceiverName();
        }
        if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
            merchantName = Utils.getDisplayStr(userTran.getPaymentType(), "Unknown") + " Payment";
        }
        return merchantName;
    }

    private void setTxnAmount(TextView amountTextView, UserTransaction userTran) {
        // Shows the total amount due rather than the transaction amount.
        double amount = userTran.getTotAmountDue();
        amountTextView.setText(Utils.getCurrencyFormat().format(amount));
        amountTextView.setTextColor(getResources().getColor(AppConfig.isDebitColorEnabled ? R.color.debit_color : R.color.card_title_text));
    }

    private void setUpBillerSpinner() {
        spinnerBillerNames = (Spinner) findViewById(R.id.spinner_biller_names);
        TextView noAccountText = (TextView) findViewById(R.id.no_biller_text);
        // After a successful load the list holds at least the placeholder, so it is empty only
        // when userBillerList was never loaded.
        if (userBillerAdapterList == null || userBillerAdapterList.size() <= 0) {
            spinnerBillerNames.setVisibility(View.GONE);
            noAccountText.setVisibility(View.VISIBLE);
            return;
        } else {
            noAccountText.setVisibility(View.GONE);
            spinnerBillerNames.setVisibility(View.VISIBLE);
        }
        spinnerBillerNames.setPrompt(SELECT_A_BILLER);

        BillerAccountAdapter billerAccountAdapter = new BillerAccountAdapter(this, R.layout.add_txn_account_item, userBillerAdapterList, userBillAdapterMap);
        spinnerBillerNames.setAdapter(new NothingSelectedSpinnerAdapter(billerAccountAdapter, R.layout.spinner_nothing_selected, SELECT_A_BILLER, this));

        spinnerBillerNames.setOnItemSelectedListener(new BillerSelectedListener(this));

        // Adds 1 to the biller's list index to get its spinner position: a biller at index 2 is
        // position 3. If no biller matches, counter ends at size+1 and the dropdown is opened
        // instead.
        if (userBillerId > 0) {
            // spinner position 0 is the "nothing selected" entry
            int counter = 1;
            for (UserBiller userBiller : userBillerAdapterList) {
                if (userBiller.getId() == userBillerId) {
                    break;
                }
                counter++;
            }

            if (counter <= userBillerAdapterList.size()) {
                spinnerBillerNames.setSelection(counter);
            } else {
                spinnerBillerNames.performClick();
            }

        } else if (userBillerAdapterList.size() > 1) {
            spinnerBillerNames.performClick();
        } else {
            // The only entry is the placeholder, so selecting position 1 goes straight into the
            // add-new-biller flow through BillerSelectedListener.
            spinnerBillerNames.setSelection(1);
        }
    }


    /**
     * Dismisses the dialog, then runs the same linking as the save menu item.
     */
    static class SaveClickListener implements DialogInterface.OnClickListener
    {
        final CreateBillerActivity activity;

        SaveClickListener(CreateBillerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.linkBiller();
        }
    }

    /**
     * Dismisses the dialog and closes the screen without linking.
     */
    static class DiscardClickListener implements DialogInterface.OnClickListener
    {
        final CreateBillerActivity activity;

        DiscardClickListener(CreateBillerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.finish();
        }
    }

    static class BillerSelectedListener implements AdapterView.OnItemSelectedListener {
        final CreateBillerActivity activity;

        BillerSelectedListener(CreateBillerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Converts the spinner position to a list index; the header row becomes -1.
            position--;
            if (position >= 0) {
                Log.i("WhizLib", "Setting item selected at: " + position);
                // Choosing the placeholder opens the biller-type dialog, clears the selection and
                // moves the spinner back to its header row, so no biller stays chosen.
                if (position == activity.userBillerAdapterList.size() - 1) { //for last indexed item, show add new biller dialog
                    activity.addNewBiller();
                    activity.userBiller = null;
                    activity.spinnerBillerNames.setSelection(0);
                } else {
                    activity.userBiller = (UserBiller) activity.userBillerAdapterList.get(position);
                }
            } else {
                Log.i("WhizLib", "No account selected");
                activity.userBiller = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
