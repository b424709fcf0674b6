package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.AccountSpinnerAdapter;
import com.branevex.NothingSelectedSpinnerAdapter;
import com.branevex.TxnTypeAdapter;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.fragments.LoanDetailsFragment;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.helpers.SplitCalculator;
import com.branevex.split.AccountTxnSaveTask;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialLayoutListener;
import com.branevex.utils.DateUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Edits a stored transaction (extra "txnId"): account, amount, type, merchant, category, date,
 * notes, reimbursable, personal or business, attachments and its split; saves it, discards the
 * changes, or deletes it. It mirrors AddNeoTransactionActivity and uses the same form.
 */
public class EditNeoTransactionActivity extends SplitBaseActivity {

    public static final int REQUEST_CODE_ATTACHMENTS = 101;
    public static final int REQUEST_CODE_OPEN_FILE = 102;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 103;
    public static final int REQUEST_CODE_PHONE_VERIFICATION = 901;

    private static final int THUMBNAIL_SIZE = 256;
    private static final String PREFIX_FILE_NAME_CAPTURE_IMAGE = "capture_image_";
    private static final String ATTACHMENTS_FOLDER = File.separator + "attach_bills";
    private static final String CASH = "cash";
    private static final String SELECT_AN_ACCOUNT = "Select an Account";

    static final String[] CASH_TYPES = {"Spend", "Income", "Cash Deposit",
            "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};
    static final String[] CREDIT_TYPES = {"Spend", "Refund", "Credit Card Payment", "Cash Withdrawal",
            "Cash Withdrawal Reversal", "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};
    static final String[] DEBIT_TYPES = {"Spend", "Income", "Refund", "Cash Withdrawal", "Cash Withdrawal Reversal",
            "Transfer to another account", "Credit Card bill payment", "Transfer from another account",
            "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};

    private int txnId;
    UserTransaction transaction;
    UserAccount userAccount;
    UserAccount modifiedUserAccount;
    private final List<UserAccount> uaList = new ArrayList<UserAccount>();
    private final List<String> userMerchantList = new ArrayList<String>();
    HashMap<String, ArrayList<String>> merchantList = new HashMap<String, ArrayList<String>>();
    List<MerchantCategory> mcList;

    TextView accountNameTV;
    Spinner spinnerAccountNames;
    List<String> txnTypeList = new ArrayList<String>();
    TextView txnTypeTV;
    Spinner spinnerTxnTypeNames;
    AppCompatAutoCompleteTextView merchantNameText;
    String selectedMerchantName;
    Category selectedCategory;
    String selectedCategoryType = "expense";
    View selectCategoryLayout;
    private TextView categoryName;
    private ImageView categoryIcon;
    private AppCompatEditText amountText;
    private AppCompatEditText notesET;
    private LinearLayout mainContainer;
    private View txnTopContainer;
    private View txnBottomContainer;
    LinearLayout datePickerLayout;
    Date txnDate;
    TextView txnDateTV;
    Switch reimbursableSwitch;
    LinearLayout reimbursableLayout;
    Switch spendTypeSwitch;
    TextView spendTypeTV;
    LinearLayout spendTypeLayout;
    ImageView iconSplit;
    boolean splitButtonEnabled = true;
    boolean splitAmountChangedWarningIssued;
    private boolean splitTransactionFragmentOpen;
    LinearLayout splitTxnContainer;
    List<SplitGroupMember> splitGroupMembersInMemory;
    SplitGroupMember meInMemory;
    SplitTransactionData splitTransactionData;
    LoanDetailsFragment loanDetailsFragment;
    LinearLayout contactSelectionContainer;
    LinearLayout paidToContainer;
    ScrollView scroll;
    private LinearLayout attachBillContainer;
    private View attachBillsScrollView;
    private LinearLayout addAttachmentLayout;
    EditNeoTransactionActivity$TopPopupWindow topPopUp;
    private Uri uriCameraAttachment;
    private String imagePath = "";
    private int captureImageId = 1;
    private final List<Uri> attachedGalleryFileList = new ArrayList<Uri>();
    private final List<String> attachedCameraFileList = new ArrayList<String>();
    private final List<String> storedAttachments = new ArrayList<String>();
    private boolean dataAndViewInitialized;
    private String formAtLoad;
    List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<CircleOverlayProperties>();
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_txn_neo);
    }

    @Override
    public String getScreenName() {
        return "Edit Txn View";
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            txnId = extras.getInt("txnId", 0);
        }
        setupViewComponents();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("image_path", imagePath);
    }

    private void setupViewComponents() {
        setTitle("Edit Transaction");
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        mainContainer.setVisibility(View.GONE);
        contactSelectionContainer = (LinearLayout) findViewById(R.id.contactSelectionContainer);
        paidToContainer = (LinearLayout) findViewById(R.id.paidToContainer);
        accountNameTV = (TextView) findViewById(R.id.account_name_tv);
        spinnerAccountNames = (Spinner) findViewById(R.id.spinner_account_names);
        amountText = (AppCompatEditText) findViewById(R.id.amountTextEdit);
        amountText.addTextChangedListener(new EditNeoTransactionActivity$1(this));
        txnTopContainer = findViewById(R.id.txn_top_container);
        txnBottomContainer = findViewById(R.id.txn_bottom_container);

        iconSplit = (ImageView) findViewById(R.id.icon_split);
        TextView splitLbl = (TextView) findViewById(R.id.splitLbl);
        if (!AppConfig.splitDisabled) {
            iconSplit.setVisibility(View.VISIBLE);
            splitLbl.setVisibility(View.VISIBLE);
            iconSplit.setOnClickListener(new EditNeoTransactionActivity$2(this));
        }

        categoryName = (TextView) findViewById(R.id.category_name);
        categoryIcon = (ImageView) findViewById(R.id.category_icon);
        selectCategoryLayout = findViewById(R.id.selectCategoryLayout);
        txnTypeTV = (TextView) findViewById(R.id.txn_type_tv);
        txnTypeTV.setOnClickListener(new EditNeoTransactionActivity$13(this));
        spinnerTxnTypeNames = (Spinner) findViewById(R.id.spinner_txn_types);
        merchantNameText = (AppCompatAutoCompleteTextView) findViewById(R.id.merchantNameTextEdit);
        merchantNameText.setOnItemClickListener(new EditNeoTransactionActivity$10(this));

        txnDateTV = (TextView) findViewById(R.id.txn_date_tv);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);

        reimbursableSwitch = (Switch) findViewById(R.id.switch_reimbursable);
        ((TextView) findViewById(R.id.yes_no_text_view)).setText(getString(R.string.yes_no));
        reimbursableLayout = (LinearLayout) findViewById(R.id.reimbursable_layout);
        reimbursableLayout.setOnClickListener(new EditNeoTransactionActivity$3(this));
        reimbursableSwitch.setOnCheckedChangeListener(new EditNeoTransactionActivity$4(this));

        spendTypeTV = (TextView) findViewById(R.id.text_spend_type);
        spendTypeSwitch = (Switch) findViewById(R.id.switch_spend_type);
        spendTypeLayout = (LinearLayout) findViewById(R.id.layout_spend_type);
        spendTypeLayout.setOnClickListener(new EditNeoTransactionActivity$5(this));

        notesET = (AppCompatEditText) findViewById(R.id.txn_notes);
        notesET.setOnTouchListener(new EditNeoTransactionActivity$7(this));

        attachBillsScrollView = findViewById(R.id.attach_bills_scroll);
        attachBillContainer = (LinearLayout) findViewById(R.id.attachment_container);
        addAttachmentLayout = (LinearLayout) findViewById(R.id.add_attachment_layout);
        addAttachmentLayout.setOnClickListener(new EditNeoTransactionActivity$6(this));

        scroll = (ScrollView) findViewById(R.id.scroll_view);
        splitTxnContainer = (LinearLayout) findViewById(R.id.splitTxnContainer);
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        uaList.clear();
        userMerchantList.clear();
    }

    @Override
    protected void initializeData() {
        ConnectionSource cs = getConnection();
        if (cs == null || dataAndViewInitialized) {
            return;
        }
        try {
            meContact = getContactDao().getFirstMeContact();
            transaction = DaoFactory.getUserTransactionDao(cs).queryForId(txnId);
            if (transaction == null) {
                return;
            }
            UserAccountDao accountDao = DaoFactory.getUserAccountDao(cs);
            uaList.clear();
            UserAccount cashAccount = null;
            for (UserAccount ua : accountDao.queryForAll()) {
                if (ua.getId().equalsIgnoreCase(transaction.getAccountId())) {
                    userAccount = ua;
                }
                if (ua.isAccountInactive()) {
                    continue;
                }
                if (CASH.equalsIgnoreCase(ua.getId())) {
                    cashAccount = ua;
                } else if (StringUtils.isEmpty(ua.getParentAccountId())
                        && ("bank".equalsIgnoreCase(ua.getType()) || "credit-card".equalsIgnoreCase(ua.getType()))) {
                    uaList.add(ua);
                }
            }
            Collections.sort(uaList, new EditNeoTransactionActivity$8(this));
            if (cashAccount != null) {
                uaList.add(0, cashAccount);
            }
            if (userAccount != null && !uaList.contains(userAccount)) {
                uaList.add(userAccount);
            }

            selectedCategory = MasterDataCache.getInstance(this).getCategoryMap().get(transaction.getCategoryId());
            if (selectedCategory == null) {
                selectedCategory = MasterDataCache.getInstance(this).getDefaultCategory();
            }

            mcList = DaoFactory.getMerchantCategoryDao(cs).queryForAll();
            merchantList.clear();
            userMerchantList.clear();
            for (MerchantCategory mc : mcList) {
                ArrayList<String> names = merchantList.get(mc.getCategoryId());
                if (names == null) {
                    names = new ArrayList<String>();
                    merchantList.put(mc.getCategoryId(), names);
                }
                if (!names.contains(mc.getMerchantName())) {
                    names.add(mc.getMerchantName());
                }
                if (!userMerchantList.contains(mc.getMerchantName())) {
                    userMerchantList.add(mc.getMerchantName());
                }
            }

            // A split spend brings its members and their shares; a loan keeps its contact.
            if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId())) {
                SplitTransactionDataDao dataDao = DaoFactory.getSplitTransactionDataDao(cs);
                splitTransactionData = dataDao.queryForId(transaction.getSplitTransactionDataId());
                if (splitTransactionData != null && splitTransactionData.getDivideunequallymethod() < 10) {
                    loadSplitMembers(cs);
                }
            }
        } catch (Exception e) {
            Log.e("WhizLib", "error loading transaction " + txnId, e);
        }
    }

    private void loadSplitMembers(ConnectionSource cs) throws Exception {
        SplitTransactionDao splitTxnDao = DaoFactory.getSplitTransactionDao(cs);
        SplitGroupMemberDao memberDao = DaoFactory.getSplitGroupMemberDao(cs);
        List<SplitGroupMember> members = memberDao.getBySplitGroupId(splitTransactionData.getSplitGroupId());
        Map<String, Double> shares = new HashMap<String, Double>();
        for (SplitTransaction splitTxn : splitTxnDao.getBySplitTransactionDataId(splitTransactionData.getSplitTransactionDataId())) {
            if (!splitTxn.isDeleted()) {
                shares.put(splitTxn.getSplitGroupMemberId(), splitTxn.getSplitAmount());
            }
        }
        String myPhone = meContact != null ? meContact.getPhoneNumber() : getCurrentUser().getPhoneNumber();
        splitGroupMembersInMemory = new ArrayList<SplitGroupMember>();
        for (SplitGroupMember member : members) {
            Double share = shares.get(member.getSplitGroupMemberId());
            if (share == null) {
                continue;
            }
            member.setSplitAmount(share);
            member.setPaidForSplit(member.getPhoneNumber() != null
                    && member.getPhoneNumber().equals(splitTransactionData.getPaidBy()));
            if (myPhone != null && myPhone.equals(member.getPhoneNumber())) {
                meInMemory = member;
            } else {
                splitGroupMembersInMemory.add(member);
            }
        }
        if (meInMemory == null) {
            splitGroupMembersInMemory = null;
        }
    }

    @Override
    public void initializeView() {
        if (dataAndViewInitialized) {
            return;
        }
        if (transaction == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Transaction not found")
                    .setMessage("This transaction is no longer available.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new EditNeoTransactionActivity$14(this))
                    .show();
            return;
        }
        mainContainer.setVisibility(View.VISIBLE);

        final List<UserAccount> uaAdapterList = new ArrayList<UserAccount>(uaList);
        spinnerAccountNames.setAdapter(new NothingSelectedSpinnerAdapter(new AccountSpinnerAdapter(this,
                R.layout.add_txn_account_item, uaAdapterList, false), R.layout.spinner_nothing_selected,
                SELECT_AN_ACCOUNT, this));
        spinnerAccountNames.setPrompt("Select an account");
        spinnerAccountNames.setOnItemSelectedListener(new EditNeoTransactionActivity$11(this, uaAdapterList));
        accountNameTV.setText(getAccountName(userAccount));
        int accountIndex = userAccount != null ? uaAdapterList.indexOf(userAccount) : -1;
        if (accountIndex >= 0) {
            spinnerAccountNames.setSelection(accountIndex + 1);
        }

        double amount = transaction.getAmount();
        if (splitGroupMembersInMemory != null && transaction.getAmountPaid() > 0) {
            amount = transaction.getAmountPaid();
        }
        amountText.setText(String.valueOf(Math.abs(amount)));

        String typeLabel = getTypeLabel(transaction, userAccount);
        txnTypeTV.setText(typeLabel);
        setTxnTypeList(userAccount);
        int typeIndex = txnTypeList.indexOf(typeLabel);
        spinnerTxnTypeNames.setSelection(typeIndex >= 0 ? typeIndex : 0);

        merchantNameText.setText(getCounterparty(transaction));
        merchantNameText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                new ArrayList<String>(userMerchantList)));
        merchantNameText.setOnTouchListener(new EditNeoTransactionActivity$9(this, new ArrayList<String>(userMerchantList)));

        txnDate = transaction.getTxnDate() != null ? transaction.getTxnDate() : transaction.getDate();
        if (txnDate == null) {
            txnDate = new Date();
        }
        txnDateTV.setText(DateUtils.formatDate(txnDate));
        if (StringUtils.isNotEmpty(transaction.getTxnNote())) {
            notesET.setText(transaction.getTxnNote());
        }
        reimbursableSwitch.setChecked(transaction.isReimbursable());
        boolean businessAccount = userAccount != null && "business".equalsIgnoreCase(userAccount.getSystemLabel());
        AccountFilter filter = AccountFilter.getInstance(this);
        if (userAccount != null && filter != null && filter.getBusinessAccounts().size() > 0) {
            spendTypeLayout.setVisibility(View.VISIBLE);
            spendTypeTV.setText(businessAccount ? "Mark as personal spend" : "Mark as business spend");
            spendTypeSwitch.setChecked(businessAccount != "business".equalsIgnoreCase(transaction.getSystemLabel()));
        } else {
            spendTypeLayout.setVisibility(View.GONE);
        }
        setCategoryIcon();
        selectedCategoryType = getCurrentCategoryType();

        for (String name : Utils.csvToList(transaction.getAttachedBillPath())) {
            File folder = storage.getFolder(ATTACHMENTS_FOLDER, false);
            if (folder != null && new File(folder, name).exists()) {
                storedAttachments.add(name);
                addAttachmentThumbnails(null, new File(folder, name).getAbsolutePath());
            }
        }

        if (splitTransactionData != null && splitTransactionData.getDivideunequallymethod() >= 10) {
            // A loan keeps its type, amount and contact; only the rest can change.
            amountText.setEnabled(false);
            txnTypeTV.setClickable(false);
            splitButtonEnabled = false;
            iconSplit.setImageDrawable(getResources().getDrawable(R.drawable.ic_split_disabled));
            showLoanFragment(typeLabel, true);
        } else if (isLoanType(typeLabel)) {
            showLoanFragment(typeLabel, false);
        }

        spinnerTxnTypeNames.setOnItemSelectedListener(new EditNeoTransactionActivity$12(this));
        dataAndViewInitialized = true;
        formAtLoad = getFormState();
        if (!AppConfig.splitDisabled && isFirstTimeLoad()) {
            iconSplit.getViewTreeObserver().addOnGlobalLayoutListener(
                    new TutorialLayoutListener(iconSplit, new EditNeoTransactionActivity$30(this)));
        }
    }

    /** The types a transaction on the account can take; the list also feeds the type spinner. */
    final void setTxnTypeList(UserAccount account) {
        String[] types;
        if (account == null || CASH.equalsIgnoreCase(account.getId()) || CASH.equalsIgnoreCase(account.getType())) {
            types = CASH_TYPES;
        } else if ("credit-card".equalsIgnoreCase(account.getType())) {
            types = CREDIT_TYPES;
        } else {
            types = DEBIT_TYPES;
        }
        txnTypeList = new ArrayList<String>(Arrays.asList(types));
        Map<String, String> info = new HashMap<String, String>();
        info.put("Transfer to another account", "Not Counted as Spend");
        info.put("Credit Card bill payment", "Not Counted as Spend");
        info.put("Transfer from another account", "Not Counted as Income");
        spinnerTxnTypeNames.setAdapter(new TxnTypeAdapter(this, txnTypeList, info));
    }

    static boolean isLoanType(String type) {
        return "Loan given".equalsIgnoreCase(type) || "Loan/Dues paid".equalsIgnoreCase(type)
                || "Loan taken".equalsIgnoreCase(type) || "Loan payment/Dues received".equalsIgnoreCase(type);
    }

    /** The type label a stored transaction reads as. */
    static String getTypeLabel(UserTransaction txn, UserAccount account) {
        String subType = txn.getMsgSubType();
        String txnType = txn.getTxnType();
        boolean credit = "credit-transaction".equalsIgnoreCase(txn.getMsgType());
        boolean cash = account == null || CASH.equalsIgnoreCase(account.getId());
        if ("loan-given".equalsIgnoreCase(subType)) {
            return "Loan given";
        } else if ("loan-taken-returned".equalsIgnoreCase(subType)) {
            return "Loan/Dues paid";
        } else if ("loan-taken".equalsIgnoreCase(subType)) {
            return "Loan taken";
        } else if ("loan-given-returned".equalsIgnoreCase(subType)) {
            return "Loan payment/Dues received";
        } else if ("cash-withdrawal".equalsIgnoreCase(txnType)) {
            return "Cash Withdrawal";
        } else if ("cash-withdrawal-reversal".equalsIgnoreCase(txnType)) {
            return "Cash Withdrawal Reversal";
        } else if ("refund-reversal".equalsIgnoreCase(txnType)) {
            return "Refund";
        } else if ("cc-bill-payment".equalsIgnoreCase(txnType)) {
            return "Credit Card bill payment";
        } else if ("income".equalsIgnoreCase(subType)) {
            return "Income";
        } else if ("transfer-in".equalsIgnoreCase(subType)) {
            return account != null && "credit-card".equalsIgnoreCase(account.getType())
                    ? "Credit Card Payment" : "Transfer from another account";
        } else if ("transfer-out".equalsIgnoreCase(subType)) {
            return cash ? "Cash Deposit" : "Transfer to another account";
        }
        return credit ? "Income" : "Spend";
    }

    private static String getCounterparty(UserTransaction txn) {
        String name;
        if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
            name = StringUtils.isNotEmpty(txn.getSenderName()) ? txn.getSenderName() : txn.getMerchantName();
        } else {
            String type = getTypeLabel(txn, null);
            if ("Spend".equalsIgnoreCase(type) || "Refund".equalsIgnoreCase(type) || type.startsWith("Cash Withdrawal")) {
                name = StringUtils.isNotEmpty(txn.getMerchantName()) ? txn.getMerchantName() : txn.getReceiverName();
            } else {
                name = StringUtils.isNotEmpty(txn.getReceiverName()) ? txn.getReceiverName() : txn.getMerchantName();
            }
        }
        if (name == null || name.toLowerCase().startsWith("unknown")) {
            return "";
        }
        return name;
    }

    protected String getAccountName(UserAccount ua) {
        if (ua == null) {
            return "Unknown A/c";
        }
        if (CASH.equalsIgnoreCase(ua.getType())) {
            return "Cash Spend/Income";
        }
        StringBuilder name = new StringBuilder();
        if (StringUtils.isNotEmpty(ua.getNickname())) {
            name.append(ua.getNickname());
        } else {
            String bankName = ua.getBankName() != null ? ua.getBankName() : "";
            name.append(bankName);
            if (!"bank".equalsIgnoreCase(ua.getType()) || !bankName.toLowerCase().contains("bank")) {
                String accountType = Utils.getDisplayStr(ua.getType(), "");
                if (StringUtils.isNotEmpty(accountType)) {
                    if (AppConfig.showBankPrefix && !bankName.toLowerCase().contains("bank")
                            && !accountType.toLowerCase().contains("bank")) {
                        accountType = "Bank " + accountType;
                    }
                    name.append(" ").append(accountType);
                }
            }
        }
        name.append(" - ").append(ua.getDisplayAccountId());
        return name.toString();
    }

    final String getCurrentCategoryType() {
        String txnType = txnTypeTV != null ? txnTypeTV.getText().toString() : "";
        if ("Income".equalsIgnoreCase(txnType)) {
            return "income";
        } else if ("Credit Card Payment".equalsIgnoreCase(txnType)
                || "Transfer to another account".equalsIgnoreCase(txnType)
                || "Credit Card bill payment".equalsIgnoreCase(txnType)
                || "Loan given".equalsIgnoreCase(txnType)
                || "Loan/Dues paid".equalsIgnoreCase(txnType)
                || "Cash Deposit".equalsIgnoreCase(txnType)) {
            return "transfer-out";
        } else if ("Transfer from another account".equalsIgnoreCase(txnType)
                || "Loan taken".equalsIgnoreCase(txnType)
                || "Loan payment/Dues received".equalsIgnoreCase(txnType)) {
            return "transfer-in";
        } else if ("Cash Withdrawal".equalsIgnoreCase(txnType)
                || "Cash Withdrawal Reversal".equalsIgnoreCase(txnType)) {
            return "";
        }
        return "expense";
    }

    final void setCategoryIcon() {
        if (selectedCategory == null) {
            return;
        }
        categoryName.setText(selectedCategory.getName());
        if (selectedCategory.isCustomized()) {
            File file = new IconFileManager(context).getFile("icon_lg_cat_" + selectedCategory.getIconFileName(), false);
            if (file.exists()) {
                categoryIcon.setImageURI(Uri.parse(file.toURI().toString()));
            } else {
                categoryIcon.setImageResource(R.drawable.icon_lg_cat_unknown);
            }
        } else {
            String name = "icon_lg_cat_" + (selectedCategory.getIconFileName() != null
                    ? selectedCategory.getIconFileName().replaceAll("[^a-z0-9]+", "") : "unknown");
            int id = getResources().getIdentifier(name, "drawable", getPackageName());
            categoryIcon.setImageResource(id != 0 ? id : R.drawable.icon_lg_cat_unknown);
        }
        categoryIcon.setColorFilter(getResources().getColor(R.color.transparent));
        categoryIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_dynamic_color));
        Utils.prepareIconBackground((LayerDrawable) categoryIcon.getBackground(), R.drawable.circle_dynamic_color,
                selectedCategory.getColorCode());
    }

    /** Shows the loan's contact; disableEdit keeps the contact of a stored loan fixed. */
    final void showLoanFragment(String loanType, boolean disableEdit) {
        contactSelectionContainer.setVisibility(View.VISIBLE);
        loanDetailsFragment = new LoanDetailsFragment();
        Bundle args = new Bundle();
        args.putString("PROPERTY_LOAN_TYPE", loanType);
        args.putBoolean("DISABLE_EDIT", disableEdit);
        args.putInt("PROPERTY_LOAN_TXN_ID", txnId);
        loanDetailsFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.contactSelectionContainer, loanDetailsFragment).commitAllowingStateLoss();
        paidToContainer.setVisibility(View.GONE);
    }

    public void selectCategory(View view) {
        Intent intent = new Intent(this, SelectCategoryActivity.class);
        intent.putExtra("cat_type", getCurrentCategoryType());
        intent.putExtra("source", "Edit Txn");
        startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
    }

    public void showAccountDialog(View view) {
        spinnerAccountNames.performClick();
    }

    public void showTxnTypeDialog(View view) {
        spinnerTxnTypeNames.performClick();
    }

    public void clearMerchantName(View view) {
        merchantNameText.setText("");
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new EditNeoTransactionActivity$DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /** What the form holds, to tell whether the user changed anything. */
    private String getFormState() {
        return amountText.getText().toString() + "|" + txnTypeTV.getText() + "|" + merchantNameText.getText()
                + "|" + (selectedCategory != null ? selectedCategory.getCategoryId() : "") + "|"
                + (txnDate != null ? txnDate.getTime() : 0) + "|" + notesET.getText() + "|"
                + reimbursableSwitch.isChecked() + "|" + spendTypeSwitch.isChecked() + "|"
                + (modifiedUserAccount != null ? modifiedUserAccount.getId() : "");
    }

    public boolean hasUnSavedChanges() {
        if (!dataAndViewInitialized) {
            return false;
        }
        return !getFormState().equals(formAtLoad) || !attachedGalleryFileList.isEmpty()
                || !attachedCameraFileList.isEmpty() || storedAttachments.size() != Utils.csvToList(transaction.getAttachedBillPath()).size()
                || (splitNewGroupFragment != null && splitNewGroupFragment.isSplitActive());
    }

    @Override
    public void onBackPressed() {
        if (splitTransactionFragmentOpen) {
            closeSplitTxnFragment();
        } else if (hasUnSavedChanges()) {
            new AlertDialog.Builder(this)
                    .setMessage("You have not saved your changes!!")
                    .setPositiveButton("Save", new EditNeoTransactionActivity$15(this))
                    .setNegativeButton("Discard", new EditNeoTransactionActivity$22(this))
                    .setNeutralButton("Cancel", new EditNeoTransactionActivity$23(this))
                    .show();
        } else {
            logEvent("Edit Txn Canceled");
            super.onBackPressed();
        }
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        if (splitTransactionFragmentOpen) {
            closeSplitTxnFragment();
        } else if (loanDetailsFragment != null && loanDetailsFragment.getContact() != null) {
            saveTxn(loanDetailsFragment.keepIssuingLoanNotification);
        } else {
            saveTxn(false);
        }
        return true;
    }

    @Override
    protected boolean onDeleteMenuItemClicked() {
        if (transaction == null) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Delete Transaction");
        if (splitTransactionData != null && splitTransactionData.getDivideunequallymethod() >= 10) {
            builder.setMessage("Delete this loan transaction? The loan stays in your split records.")
                    .setPositiveButton("Delete", new EditNeoTransactionActivity$20(this));
        } else if (splitTransactionData != null) {
            builder.setMessage("Delete this transaction? The split stays in your split records.")
                    .setPositiveButton("Delete", new EditNeoTransactionActivity$19(this));
        } else {
            builder.setMessage("Are you sure you want to delete this transaction?")
                    .setPositiveButton("Delete", new EditNeoTransactionActivity$17(this));
        }
        builder.setNegativeButton("Cancel", new EditNeoTransactionActivity$18(this)).show();
        return true;
    }

    /**
     * Validates the form and writes it to the transaction, then stores it (with its split or loan
     * and its attachments) through AccountTxnSaveTask, which closes the screen.
     */
    final void saveTxn(boolean keepIssuingLoanNotification) {
        if (transaction == null) {
            return;
        }
        double amount = 0;
        try {
            amount = Double.parseDouble(amountText.getText().toString());
        } catch (Exception e) {
            Log.e("WhizLib", "error parsing amount", e);
        }
        if (!(amount > 0)) {
            Toast.makeText(this, "Please enter a valid amount", Toast.LENGTH_LONG).show();
            return;
        }
        UserAccount account = modifiedUserAccount != null ? modifiedUserAccount : userAccount;
        if (account == null) {
            Toast.makeText(this, "Please select an account", Toast.LENGTH_LONG).show();
            return;
        }
        String type = txnTypeTV.getText().toString();
        String merchantName = merchantNameText.getText().toString().trim();
        Contact loanContact = null;
        if (loanDetailsFragment != null) {
            loanContact = loanDetailsFragment.getContact();
            if (loanContact == null) {
                new AlertDialog.Builder(this).setTitle("Error").setMessage("Please select a contact")
                        .setNeutralButton("OK", new EditNeoTransactionActivity$16(this)).show();
                return;
            }
            if (StringUtils.isEmpty(merchantName)) {
                merchantName = loanContact.getName();
            }
            if (splitTransactionData != null && splitTransactionData.getDivideunequallymethod() >= 10) {
                // a stored loan is already recorded with its contact
                loanContact = null;
            }
        }

        SplitCalculator calculator = null;
        if (splitNewGroupFragment != null && splitButtonEnabled && splitNewGroupFragment.isSplitActive()) {
            calculator = splitNewGroupFragment.getSplitCalculator();
            calculator.setAmount(amount);
            if (!calculator.isBalanced()) {
                new AlertDialog.Builder(this).setTitle("Error")
                        .setMessage("The sum total of the split expenses does not add up to the transaction amount. Please correct the expenses split.")
                        .setNeutralButton("OK", new EditNeoTransactionActivity$21(this)).show();
                return;
            }
        }

        applyType(transaction, type, account, amount, merchantName);
        String categoryId = selectedCategory != null ? selectedCategory.getCategoryId()
                : MasterDataCache.getInstance(this).getDefaultCategory().getCategoryId();
        transaction.setCategoryId(categoryId);
        transaction.setTxnDate(txnDate);
        transaction.setTxnNote(notesET.getText().toString());
        transaction.setReimbursable("Spend".equalsIgnoreCase(type) && reimbursableSwitch.isChecked());
        if (transaction.isReimbursable()) {
            transaction.setMsgSubType("reimbursement");
        }
        boolean businessAccount = "business".equalsIgnoreCase(account.getSystemLabel());
        if (spendTypeLayout.getVisibility() == View.VISIBLE) {
            transaction.setSystemLabel(businessAccount != spendTypeSwitch.isChecked() ? "business" : "personal");
        } else {
            transaction.setSystemLabel(businessAccount ? "business" : "personal");
        }
        transaction.setAttachedBillPath(join(storedAttachments));
        if (splitGroupMembersInMemory != null || calculator != null) {
            transaction.setAmountPaid(amount);
        }

        new AccountTxnSaveTask(this, account.getId(), transaction,
                calculator == null ? splitGroupMembersInMemory : null, calculator == null ? meInMemory : null,
                calculator, calculator != null ? calculator.getSplitGroupId() : null,
                attachedGalleryFileList, attachedCameraFileList, loanContact, keepIssuingLoanNotification).execute();

        Bundle params = new Bundle();
        params.putString("Action", "Save");
        params.putString("Account Type", account.getType());
        params.putString("Msg SubType", transaction.getMsgSubType());
        logEvent("Edit Txn", params);
    }

    /** Type, message type and subtype, and the counterparty, as the chosen type label says. */
    static void applyType(UserTransaction txn, String type, UserAccount account, double amount, String name) {
        boolean cash = CASH.equalsIgnoreCase(account.getId()) || CASH.equalsIgnoreCase(account.getType());
        String msgType = "debit-transaction";
        String subType = "expense";
        String txnType = cash ? "cash-spend" : "regular";
        boolean credit = false;
        if ("Income".equalsIgnoreCase(type)) {
            credit = true;
            subType = "income";
        } else if ("Cash Deposit".equalsIgnoreCase(type) || "Transfer to another account".equalsIgnoreCase(type)) {
            subType = "transfer-out";
        } else if ("Refund".equalsIgnoreCase(type)) {
            txnType = "refund-reversal";
            amount = -amount;
        } else if ("Credit Card Payment".equalsIgnoreCase(type) || "Transfer from another account".equalsIgnoreCase(type)) {
            credit = true;
            subType = "transfer-in";
        } else if ("Cash Withdrawal".equalsIgnoreCase(type)) {
            subType = "transfer-out";
            txnType = "cash-withdrawal";
        } else if ("Cash Withdrawal Reversal".equalsIgnoreCase(type)) {
            subType = "transfer-out";
            txnType = "cash-withdrawal-reversal";
            amount = -amount;
        } else if ("Credit Card bill payment".equalsIgnoreCase(type)) {
            subType = "transfer-out";
            txnType = "cc-bill-payment";
        } else if ("Loan given".equalsIgnoreCase(type)) {
            subType = "loan-given";
        } else if ("Loan/Dues paid".equalsIgnoreCase(type)) {
            subType = "loan-taken-returned";
        } else if ("Loan taken".equalsIgnoreCase(type)) {
            credit = true;
            subType = "loan-taken";
        } else if ("Loan payment/Dues received".equalsIgnoreCase(type)) {
            credit = true;
            subType = "loan-given-returned";
        }
        if (credit) {
            msgType = "credit-transaction";
            if (cash) {
                txnType = "cash-income";
            }
        }
        txn.setMsgType(msgType);
        txn.setMsgSubType(subType);
        txn.setTxnType(txnType);
        txn.setAmount(amount);
        txn.setPaymentType(cash ? CASH : "credit-card".equalsIgnoreCase(account.getType()) ? "credit-card" : txn.getPaymentType());
        if (credit) {
            txn.setSenderName(StringUtils.isNotEmpty(name) ? name : "Unknown Sender");
        } else if ("Spend".equalsIgnoreCase(type) || "Refund".equalsIgnoreCase(type) || type.startsWith("Cash Withdrawal")) {
            txn.setMerchantName(StringUtils.isNotEmpty(name) ? name : "Unknown Receiver");
        } else {
            txn.setReceiverName(StringUtils.isNotEmpty(name) ? name : "Unknown Receiver");
        }
    }

    /**
     * Deletes the transaction: it is marked deleted (so a new read of its SMS does not bring it
     * back and the server is told), and the screens are told.
     */
    final void deleteTxn() {
        if (transaction == null) {
            return;
        }
        try {
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(getConnection());
            transaction.setMarkedAsDelete(true);
            transaction.setSynced(false);
            transaction.setDateModified(new Date());
            dao.update(transaction);
            Toast.makeText(this, "Transaction deleted", Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
            sendBroadcast(new Intent("com.branevex.NEW_SMS"));
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            Log.e("WhizLib", "error deleting transaction " + txnId, e);
            Toast.makeText(this, "Unable to delete the transaction. Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    private static String join(List<String> names) {
        if (names.isEmpty()) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (String name : names) {
            if (csv.length() > 0) {
                csv.append(',');
            }
            csv.append(name);
        }
        return csv.toString();
    }

    // ---------------------------------------------------------------- split

    final void splitButtonClicked() {
        if (!splitButtonEnabled) {
            return;
        }
        if (meContact != null && meContact.isVerified()) {
            startSplitting();
        } else {
            Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
            intent.putExtra("source", "Split");
            startActivityForResult(intent, REQUEST_CODE_PHONE_VERIFICATION);
        }
    }

    private void startSplitting() {
        txnTopContainer.setVisibility(View.GONE);
        txnBottomContainer.setVisibility(View.GONE);
        if (splitNewGroupFragment == null) {
            splitNewGroupFragment = new SplitNewGroupFragment();
            Bundle args = new Bundle();
            args.putInt("USER_TRANSACTION_ID", txnId);
            if (splitTransactionData != null) {
                args.putString("PROPERTY_SPLIT_GROUP_ID", splitTransactionData.getSplitGroupId());
            }
            double amount = 0;
            try {
                amount = Double.parseDouble(amountText.getText().toString());
            } catch (Exception e) {
                // no amount yet
            }
            args.putDouble("PROPERTY_INITIAL_TXN_AMOUNT", amount);
            splitNewGroupFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.splitTxnContainer, splitNewGroupFragment).commitAllowingStateLoss();
            splitTxnContainer.setVisibility(View.VISIBLE);
        } else {
            splitNewGroupFragment.refreshSplitViews();
        }
        splitNewGroupFragment.setSplitOpen(false);
        splitTransactionFragmentOpen = true;
        setTitle("Split Transaction");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountText.getWindowToken(), 0);
    }

    @Override
    public void closeSplitTxnFragment() {
        if (splitNewGroupFragment == null || !splitNewGroupFragment.isReadyToClose()) {
            return;
        }
        splitNewGroupFragment.setSplitOpen(true);
        splitTransactionFragmentOpen = false;
        txnTopContainer.setVisibility(View.VISIBLE);
        txnBottomContainer.setVisibility(View.VISIBLE);
        if (splitNewGroupFragment.isSplitActive()) {
            reimbursableLayout.setVisibility(View.GONE);
            reimbursableSwitch.setChecked(false);
        }
        setTitle("Edit Transaction");
        Utils.hideKeyboard(this, amountText.getWindowToken());
    }

    // ---------------------------------------------------------------- attachments

    final void captureCameraImageFile() {
        File folder = storage.getFolder(ATTACHMENTS_FOLDER, false);
        if (folder != null) {
            File file = new File(folder, PREFIX_FILE_NAME_CAPTURE_IMAGE + captureImageId + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            uriCameraAttachment = Uri.fromFile(file);
            imagePath = file.getAbsolutePath();
        }
    }

    final void pickImageAndDocuments(Activity activity, int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> cameras = packageManager.queryIntentActivities(cameraIntent, 0);
        Intent[] cameraIntents = new Intent[cameras.size()];
        int i = 0;
        for (ResolveInfo res : cameras) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);
            cameraIntents[i++] = intent;
        }
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("*/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);
        try {
            activity.startActivityForResult(chooser, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void addAttachmentThumbnails(Bitmap image, String filePath) {
        View inflatedView = getLayoutInflater().inflate(R.layout.attach_thumbail_layout, null, false);
        ImageView thumbnailView = (ImageView) inflatedView.findViewById(R.id.attached_bill_thumbnail);
        TextView nameView = (TextView) inflatedView.findViewById(R.id.attached_bill_name);
        Bitmap thumbnail;
        if (image != null) {
            thumbnail = ThumbnailUtils.extractThumbnail(image, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        } else {
            thumbnail = getFileTypeThumbnail(filePath);
        }
        thumbnailView.setImageBitmap(thumbnail);
        thumbnailView.setTag(filePath);
        thumbnailView.setOnClickListener(new EditNeoTransactionActivity$24(this));
        nameView.setText(filePath.substring(filePath.lastIndexOf(File.separator) + 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.convertDpToPixelInt(this, 8.0f);
        inflatedView.setLayoutParams(params);
        attachBillsScrollView.setVisibility(View.VISIBLE);
        attachBillContainer.addView(inflatedView);
        scroll.post(new EditNeoTransactionActivity$25(this));
    }

    private Bitmap getFileTypeThumbnail(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null) {
            return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
        String extension = path.contains(".") ? path.substring(path.lastIndexOf(".") + 1).toLowerCase() : "";
        int resId;
        if (extension.startsWith("pdf")) {
            resId = R.drawable.ic_pdf;
        } else if (extension.startsWith("xls")) {
            resId = R.drawable.ic_xls;
        } else if ("txt".equals(extension)) {
            resId = R.drawable.ic_txt;
        } else if (extension.startsWith("doc")) {
            resId = R.drawable.ic_doc;
        } else {
            resId = R.drawable.ic_unknown_file_type;
        }
        return ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap();
    }

    final void showPopupWindow(View v) {
        View popUp = LayoutInflater.from(this).inflate(R.layout.attachments_pop_up, null);
        String path = (String) v.getTag();
        popUp.findViewById(R.id.view).setOnClickListener(new EditNeoTransactionActivity$26(this, path));
        popUp.findViewById(R.id.delete).setOnClickListener(new EditNeoTransactionActivity$27(this, path));
        topPopUp = new EditNeoTransactionActivity$TopPopupWindow(this, this);
        topPopUp.showUnderView(v, popUp);
    }

    final AlertDialog createDialog(String path) {
        return new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Do you want to permanently delete the attachment")
                .setPositiveButton("Yes", new EditNeoTransactionActivity$28(this, path))
                .setNegativeButton("No", new EditNeoTransactionActivity$29(this))
                .create();
    }

    final void openAttachment(String path) {
        if (topPopUp != null && topPopUp.isShowing()) {
            topPopUp.dismiss();
        }
        if (StringUtils.isEmpty(path) || !path.contains(".")) {
            return;
        }
        String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String mimeType = "*/*";
        if ("pdf".equals(extension)) {
            mimeType = "application/pdf";
        } else if (extension.startsWith("xls")) {
            mimeType = "application/vnd.ms-excel";
        } else if ("txt".equals(extension)) {
            mimeType = "text/plain";
        } else if (extension.startsWith("doc")) {
            mimeType = "application/msword";
        } else if ("jpg".equals(extension) || "jpeg".equals(extension) || "png".equals(extension) || "bmp".equals(extension)) {
            mimeType = "image/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        try {
            startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open this file", Toast.LENGTH_SHORT).show();
        }
    }

    /** Takes the attachment off the form; a picture taken here is deleted at once. */
    final void deleteAttachment(String path) {
        if (topPopUp != null && topPopUp.isShowing()) {
            topPopUp.dismiss();
        }
        String name = path.substring(path.lastIndexOf(File.separator) + 1);
        for (int i = 0; i < attachBillContainer.getChildCount(); i++) {
            View child = attachBillContainer.getChildAt(i);
            TextView nameView = (TextView) child.findViewById(R.id.attached_bill_name);
            if (name.equals(nameView.getText().toString())) {
                attachBillContainer.removeView(child);
                break;
            }
        }
        if (storedAttachments.remove(name)) {
            if (attachBillContainer.getChildCount() == 0) {
                attachBillsScrollView.setVisibility(View.GONE);
            }
            return;
        }
        if (attachedCameraFileList.remove(name)) {
            new File(path).delete();
        }
        for (Iterator<Uri> it = attachedGalleryFileList.iterator(); it.hasNext(); ) {
            String galleryPath = Utils.getPath(this, it.next());
            if (galleryPath != null && galleryPath.endsWith(name)) {
                it.remove();
            }
        }
        if (attachBillContainer.getChildCount() == 0) {
            attachBillsScrollView.setVisibility(View.GONE);
        }
    }

    private void compressCameraCapturedImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        String fileName = PREFIX_FILE_NAME_CAPTURE_IMAGE + captureImageId + ".jpg";
        File folder = storage.getFolder(ATTACHMENTS_FOLDER, false);
        if (folder == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            attachedCameraFileList.add(fileName);
            addAttachmentThumbnails(bitmap, new File(folder, fileName).getAbsolutePath());
            captureImageId++;
        } catch (Exception e) {
            Log.e("WhizLib", "error when compressing image", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ATTACHMENTS:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null
                            && (data.getExtras() == null || !data.getExtras().containsKey("data"))) {
                        Uri uri = data.getData();
                        String path = Utils.getPath(this, uri);
                        if (path != null && path.matches("(?i).*\\.(jpg|jpeg|png|bmp|pdf|xls|xlsx|doc|docx|txt)$")) {
                            attachedGalleryFileList.add(uri);
                            addAttachmentThumbnails(null, path);
                        } else {
                            Utils.showErrorToast(this, "Unsupported file type", 0);
                        }
                    } else {
                        compressCameraCapturedImage(imagePath);
                    }
                }
                break;
            case REQUEST_CODE_SELECT_CATEGORY:
                if (resultCode == RESULT_OK && data != null && StringUtils.isNotEmpty(data.getStringExtra("cat_id"))) {
                    MasterDataCache cache = MasterDataCache.getInstance(this);
                    selectedCategory = cache.getCategoryMap().get(data.getStringExtra("cat_id"));
                    if (selectedCategory == null) {
                        selectedCategory = cache.getDefaultCategory();
                    }
                    setCategoryIcon();
                }
                break;
            case REQUEST_CODE_PHONE_VERIFICATION:
                if (resultCode == RESULT_OK) {
                    meContact = getContactDao().getFirstMeContact();
                    startSplitting();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---------------------------------------------------------------- tutorial

    final void setTutorialForCategory() {
        if (Utils.getBoolean(this, "PROPERTY_EDIT_TXN_CATEGORY_TUTORIAL_NEEDED", true)) {
            Utils.putBoolean(this, "PROPERTY_EDIT_TXN_CATEGORY_TUTORIAL_NEEDED", false);
            selectCategoryLayout.getViewTreeObserver().addOnPreDrawListener(new EditNeoTransactionActivity$31(this));
        }
    }

    final void showMeSomeTutorial() {
        if (multiViewFocusedDialogFragment == null) {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this)
                    .setSteps(mCircleOverlayProperties);
            multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
        }
    }
}
