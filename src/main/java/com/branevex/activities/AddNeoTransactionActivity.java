package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.branevex.helpers.SplitCalculator;
import com.branevex.config.AppConfig;
import com.branevex.config.Constants;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.filter.AccountFilter;
import com.branevex.fragments.LoanDetailsFragment;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.passcodelock.PasscodeLock;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.split.AccountTxnSaveTask;
import com.branevex.split.CashTxnSaveTask;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialDismissListener;
import com.branevex.tutorial.TutorialLayoutListener;
import com.branevex.utils.DateUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps no separate model of the form. Handlers read txnTypeTV, amountText and merchantNameText at
 * the moment they run, so the text shown in those views is what gets validated and saved.
 */
public class AddNeoTransactionActivity extends SplitBaseActivity {

    /**
     * Request codes that onActivityResult switches on. The two phone verification codes further
     * down, 901 and 902, set different resume flags, so a split and a loan each restart their own
     * flow after verification.
     */
    public static final int REQUEST_CODE_ATTACHMENTS = 101;
    public static final int REQUEST_CODE_OPEN_FILE = 102;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 103;

    /**
     * Intent extra keys read in onCreate. An empty or missing value leaves accountId or splitTxnId
     * null, which disables account preselection or split-settlement loading.
     */
    public static final String BUNDLE_ACCOUNT_ID = "aId";
    public static final String BUNDLE_SPLIT_TXN_ID = "stId";

    /**
     * Edge in pixels of every attachment preview. ThumbnailUtils.extractThumbnail crops and scales
     * to exactly 256 by 256, so a thumbnail stays square even after a 90 degree EXIF rotation.
     */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Captured photos are named this prefix plus captureImageId plus .jpg, for example
     * capture_image_3.jpg. deleteAttachment checks for the prefix to decide whether a label
     * belongs to a camera file or to a picked file.
     */
    private static final String PREFIX_FILE_NAME_CAPTURE_IMAGE = "capture_image_";
    /**
     * Carries a leading separator and is passed unchanged both to storage.getFolder and to
     * IconFileManager.getFolder whenever attachment files are created, read or deleted.
     */
    private static final String ATTACHMENTS_FOLDER = File.separator + "attach_bills";

    /**
     * Category names used as fallback lookup keys in setUserTransactionWithTxnTypeData when the
     * user kept the default category. CASH_SPEND is also the bank name given to a cash account
     * that initializeData creates.
     */
    private static final String CASH_SPEND = "Cash Spend";
    private static final String CASH_INCOME = "Cash Income";
    private static final String CASH_WITHDRAWAL = "Cash Withdrawal";
    private static final String CASH_REVERSAL = "Cash Reversal";
    private static final String CC_BILL_PAYMENT = "CC Bill Payment";
    private static final String AC_TO_AC = "A/c to A/c";
    private static final String LOAN = "Loan";

    /**
     * Hints for the merchant field in loan mode, telling the user whether the counterpart paid
     * them or was paid. setTutorialForCategory compares the selected spinner item against the same
     * two strings.
     */
    private static final String PAID_TO = "Paid To...";
    private static final String RECEIVED_FROM = "Received From...";
    private static final String CREDIT_CARD = "Credit Card";
    private static final String INCOME = "Income";
    /**
     * Both the id and the type of the cash account. Every comparison against it ignores case, so
     * an account stored as CASH also counts.
     */
    private static final String CASH = "cash";
    private static final String SELECT_AN_ACCOUNT = "Select an Account";

    /**
     * Split icon whose colour mirrors splitButtonEnabled: grey_medium when splitting is blocked,
     * black when it is allowed. Each place that changes the flag also updates the colour.
     */
    ImageView iconSplit;
    private LinearLayout mainContainer;

    /**
     * Static, so one value is shared by every instance of this activity. createTxn only reads it,
     * to fill the Calendar Used analytic.
     */
    static boolean dateCalendarUsed = false;

    /**
     * Popup opened from a thumbnail. deleteAttachment and openAttachment dismiss it first so it
     * never stays over a removed or launched item.
     */
    TopPopupWindow topPopUp;

    private String accountId;
    /**
     * Split transaction being settled. When set, initializeData loads it together with its
     * SplitTransactionData.
     */
    private String splitTxnId;
    /**
     * Group id from the intent, passed unchanged to SplitNewGroupFragment when the split editor is
     * first created.
     */
    private String splitGroupId;
    /**
     * Origin named in the intent. Split and Loan silence the amount-changed warning,
     * Reimbursements prechecks the reimbursable switch, and the value is also logged with each
     * save.
     */
    String source;
    /**
     * Balance with another person. Positive means the other party paid, so the form records a
     * repayment received; negative means the user paid. It only turns on loan mode together with
     * otherPhoneNumber.
     */
    double amountOwed;
    String otherPhoneNumber;

    /**
     * Set by onSaveMenuItemClicked to stop a second tap from saving twice. createTxn clears it on
     * every validation failure, and initializeView clears it each time it runs.
     */
    boolean createInitiated;
    /**
     * Once true, later calls to initializeData and initializeView skip their loading, so a
     * repeated call keeps what the user has already entered.
     */
    private boolean dataAndViewInitialized;
    /**
     * True while the split editor covers the form. Back and save both close the editor instead of
     * leaving the screen or saving.
     */
    private boolean splitTransactionFragmentOpen;
    /**
     * In-memory copy of the persisted warning flag, so the split-amount warning is shown at most
     * once even before the preference is read again.
     */
    boolean splitAmountChangedWarningIssued;

    /**
     * Selected account, or null while the placeholder row is selected. createTxn and
     * showTxnTypeDialog both refuse to continue while it is null.
     */
    UserAccount userAccount = null;
    private NothingSelectedSpinnerAdapter accountTypeAdapter;
    private ArrayAdapter<String> txnTypeAdapter;

    /**
     * Created by startLoaning. When it holds a contact, that contact's name replaces an empty
     * merchant field and the contact itself is passed to the save task.
     */
    LoanDetailsFragment loanDetailsFragment;
    LinearLayout paidToContainer;
    LinearLayout splitTxnContainer;

    /**
     * Account field related data
     */
    TextView accountNameTV;
    /**
     * Its adapter places a Select an Account row at position 0, so account list index i is shown
     * at spinner position i + 1.
     */
    Spinner spinnerAccountNames;

    /**
     * Shows the current type label. setUserTransactionWithTxnTypeData and getCurrentCategoryType
     * read this text rather than the spinner position.
     */
    TextView txnTypeTV;
    Spinner spinnerTxnTypeNames;

    LinearLayout contactSelectionContainer;

    /**
     * True when AccountFilter reports at least one business account; computed once in
     * initializeData.
     */
    boolean hasBusinessAccounts = false;

    /**
     * Maps a category id to the distinct merchant names stored for it, rebuilt from the
     * MerchantCategory rows in initializeData.
     */
    HashMap<String, ArrayList<String>> merchantList = new HashMap<>();
    AppCompatAutoCompleteTextView merchantNameText;
    /**
     * Last suggestion picked from the dropdown. createTxn compares it, ignoring case, with the
     * final trimmed text to fill the Autocomplete Used analytic.
     */
    String selectedMerchantName;
    /**
     * All MerchantCategory rows. Picking a suggestion scans them to find the category for that
     * merchant name.
     */
    List<MerchantCategory> mcList;

    /**
     * Upper and lower parts of the form, hidden by startSplitting and shown again by
     * closeSplitTxnFragment.
     */
    private View txnTopContainer;
    private View txnBottomContainer;
    /**
     * Amount field and related data
     */
    private AppCompatEditText amountText;

    /**
     * Category selection views and the selected category.
     */
    View selectCategoryLayout;
    private TextView categoryName;
    private ImageView categoryIcon;
    /**
     * Written by setUserTransactionWithTxnTypeData, including its per-type fallback names, and
     * then logged as Category Name.
     */
    private String selectedCategoryName;
    /**
     * Category kind derived from the shown type: expense, income, transfer-in, transfer-out or
     * empty.
     */
    String selectedCategoryType;

    /**
     * Transaction Date
     */
    private LinearLayout datePickerLayout;
    /**
     * Starts as the current time in setupViewComponents. In loan mode it is replaced by the split
     * transaction's date, and it also forms part of the message id.
     */
    Date txnDate = null;
    TextView txnDateTV;

    /**
     * Reimbursable switch
     */
    Switch reimbursableSwitch;
    /**
     * Row holding the reimbursable switch. It is shown only for the Spend type and hidden in loan
     * mode or when a split is active.
     */
    LinearLayout reimbursableLayout;

    /**
     * Personal spend type switch
     */
    Switch spendTypeSwitch;
    TextView spendTypeTV;
    /**
     * Row holding the spend type switch. It is hidden for accounts labelled business, because
     * createTxn handles those accounts with an inverted rule.
     */
    LinearLayout spendTypeLayout;

    /**
     * Notes
     */
    private AppCompatEditText notesET;

    private TextView attachmentTV;
    private LinearLayout attachBillContainer;
    private View attachBillsScrollView;
    private LinearLayout addAttachmentLayout;
    /**
     * Cleared once the form has unsaved data or an attachment has been started. While false,
     * createTxn ignores any active split and the split icon does nothing.
     */
    boolean splitButtonEnabled = true;

    /**
     * Null means the default category; setUserTransactionWithTxnTypeData then substitutes a
     * fallback that depends on the type.
     */
    Category selectedCategory = null;

    /**
     * Seven types offered for the cash account. Every label must match, ignoring case, a case in
     * the cash branch of setUserTransactionWithTxnTypeData, or no message type is set.
     */
    String[] cashAccountTransactionTypes = new String[]{"Spend", "Income", "Cash Deposit",
            "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};
    /**
     * Nine types offered for credit accounts; each has its own case in the credit-card branch.
     */
    String[] creditAccountTransactionTypes = new String[]{"Spend", "Refund", "Credit Card Payment",
            "Cash Withdrawal", "Cash Withdrawal Reversal", "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};
    /**
     * Twelve types offered for bank accounts. getCurrentCategoryType and the bank branch both read
     * the same labels.
     */
    String[] debitAccountTransactionTypes = new String[]{"Spend", "Income", "Refund", "Cash Withdrawal", "Cash Withdrawal Reversal",
            "Transfer to another account", "Credit Card bill payment", "Transfer from another account",
            "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};

    /**
     * File Uri handed to camera apps as EXTRA_OUTPUT. It is prepared by captureCameraImageFile
     * before the chooser opens, and imagePath holds the same file's absolute path.
     */
    private Uri uriCameraAttachment;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so a capture started before the
     * activity was recreated can still be compressed from this path.
     */
    private String imagePath = "";
    /**
     * Number used in the next capture file name. Only a successful compress advances it, so a
     * cancelled capture reuses the same name and deleteLatestCameraCapturedFile removes that file.
     */
    private int captureImageId = 1;
    /**
     * Content Uris of picked files, both handed to the save task and searched by resolved path
     * when an attachment is deleted.
     */
    private List<Uri> attachedGalleryFileList = new ArrayList<Uri>();
    /**
     * File names only, without folders, of compressed captures inside the attachments folder.
     */
    private List<String> attachedCameraFileList = new ArrayList<String>();
    SplitTransaction splitTransaction = null;
    SplitTransactionData splitTransactionData = null;
    /**
     * Top-level bank and credit-card accounts after sorting, with the cash account inserted at
     * index 0.
     */
    private List<UserAccount> uaList = new ArrayList<>();
    /**
     * Distinct merchant names from every MerchantCategory row, used as the merchant field's
     * suggestions.
     */
    private List<String> userMerchantList = new ArrayList<>();
    /**
     * Account list index to preselect, or -1 when accountId matched nothing in the list.
     */
    int selectionIndex = -1;
    ScrollView scroll;
    public static final int REQUEST_CODE_PHONE_VERIFICATION = 901;
    public static final int REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN = 902;
    /**
     * Set when phone verification for a split succeeds; onResume then calls startSplitting on each
     * resume until closeSplitTxnFragment clears it.
     */
    private boolean splitOnResume;
    /**
     * Loan arguments kept while phone verification runs, so onResume can rebuild the same loan
     * afterwards.
     */
    String loanTxnTypeOnResume;
    String senderAccountIdOnResume;
    String receiverAccountIdOnResume;
    private boolean loanOnResume;

    public AddNeoTransactionActivity() {
        // Acts as the default only until initializeView recomputes the type from the label shown
        // in txnTypeTV.
        selectedCategoryType = "expense";
    }

    @Override
    protected void clearCache() {
        // Besides the base cache, empties the account and merchant lists. initializeView copies
        // both lists, so adapters it has already built keep their own data.
        super.clearCache();
        if (uaList != null) {
            uaList.clear();
        }
        if (userMerchantList != null) {
            userMerchantList.clear();
        }
    }

    public void clearMerchantName(View view) {
        merchantNameText.setText("");
    }

    @Override
    public void closeSplitTxnFragment() {
        // The fragment may refuse to close, for example with incomplete input; in that case the
        // editor stays open and nothing below runs.
        if (!splitNewGroupFragment.isReadyToClose()) {
            return;
        }
        splitNewGroupFragment.setSplitOpen(true);
        splitTransactionFragmentOpen = false;
        splitOnResume = false;
        loanOnResume = false;
        // The member list stays visible on the form only when someone besides the user has been
        // added to the split.
        if (splitNewGroupFragment.getSplitCalculator().getOtherMembers() != null &&
                splitNewGroupFragment.getSplitCalculator().getOtherMembers().size() > 0) {
            splitNewGroupFragment.memberListView.setVisibility(View.VISIBLE);
        } else {
            splitNewGroupFragment.memberListView.setVisibility(View.GONE);
        }
        splitNewGroupFragment.summaryView.setVisibility(View.GONE);
        splitNewGroupFragment.footerView.setVisibility(View.GONE);
        splitNewGroupFragment.refreshSplitViews();
        txnTopContainer.setVisibility(View.VISIBLE);
        txnBottomContainer.setVisibility(View.VISIBLE);
        // A split transaction is never marked reimbursable, so the switch is unchecked as well as
        // hidden.
        if (splitNewGroupFragment.isSplitActive()) {
            reimbursableLayout.setVisibility(View.GONE);
            reimbursableSwitch.setChecked(false);
        }
        setTitle("Add Transaction");
        // Shows the success toast only when the calculator reports the split as saved and the
        // member list exists.
        if (splitNewGroupFragment.getSplitCalculator().getOtherMembers() != null &&
                splitNewGroupFragment.getSplitCalculator().isSplitSaved()) {
            Toast.makeText(this, "Split saved successfully", Toast.LENGTH_SHORT).show();
        }
        Utils.hideKeyboard(this, amountText.getWindowToken());
    }

    /**
     * Builds the label of an account row. Cash always reads Cash Spend/Income. Otherwise the
     * nickname, or failing that the bank name plus a type, is followed by a dash and the display
     * id; null gives Unknown A/c.
     */
    protected String getAccountName(UserAccount ua) {
        if(ua != null) {
            if(CASH.equalsIgnoreCase(ua.getType())) {
                return "Cash Spend/Income";
            }
            StringBuilder name = new StringBuilder();
            if(StringUtils.isNotEmpty(ua.getNickname())) {
                name.append(ua.getNickname());
            } else {
                String bankName = ua.getBankName();
                name.append(bankName);
                // The type is left out only when the type is bank and the bank name already
                // contains bank, so a bank account named Lakeside Bank reads Lakeside Bank -
                // followed by its display id.
                if (!"bank".equalsIgnoreCase( ua.getType() ) || !bankName.toLowerCase().contains("bank")) {
                    String accountType = Utils.getDisplayStr(ua.getType(), "");
                    if(StringUtils.isNotEmpty(accountType)) {
                        // With the prefix setting on, Bank is put before the type when neither the
                        // name nor the type mentions bank, so name Lakeside with a credit-card
                        // display type becomes Lakeside Bank plus that type.
                        if(AppConfig.showBankPrefix) {
                            if(!bankName.toLowerCase().contains("bank")) {
                                if(!accountType.toLowerCase().contains("bank")) {
                                    accountType = "Bank " + accountType;
                                }
                            }
                        }
                        name.append(" ").append(accountType);
                    }
                }
            }

            name.append(" - ").append(ua.getDisplayAccountId());
            return name.toString();
        }
        return "Unknown A/c";
    }

    public String getImagePath() {
        return  imagePath;
    }

    @Override
    public String getScreenName() {
        return "Add Txn View";
    }

    /**
     * Adds a preview for one attachment. A decoded image is shrunk to a thumbnail; otherwise the
     * file itself is decoded or a file-type icon is used. The full path goes into the view tag,
     * which the popup later reads.
     */
    private void addAttachmentThumbnails(Bitmap attachmentImage, String filePath) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View inflatedView =  inflater.inflate(R.layout.attach_thumbail_layout,null,false);
        ImageView thumbnailView = (ImageView)inflatedView.findViewById(R.id.attached_bill_thumbnail);
        TextView attachedBillNameTV = (TextView)inflatedView.findViewById(R.id.attached_bill_name);
        Bitmap attachmentThumbnail = null;
        // The full-size bitmap is recycled right after the thumbnail is taken, so callers must not
        // use it after this call.
        if(attachmentImage != null) {
            attachmentThumbnail = ThumbnailUtils.extractThumbnail(attachmentImage, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            attachmentImage.recycle();
        } else {
            attachmentThumbnail = getFileTypeThumbnailBitmap(filePath);
        }
        // Rotates the thumbnail to match the EXIF orientation of the file at filePath; for a
        // picked document without EXIF the icon is shown as it is.
        thumbnailView.setImageBitmap(checkImageOrientation(filePath, attachmentThumbnail));
        thumbnailView.setClickable(true);
        thumbnailView.setTag(filePath);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        // The label shows only the part after the last separator. deleteAttachment later matches
        // this label against full paths with contains.
        attachedBillNameTV.setText(filePath.substring(filePath.lastIndexOf(File.separator)+1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.leftMargin = Utils.convertDpToPixelInt(context, 8.0f);
        inflatedView.setLayoutParams(params);
        attachBillsScrollView.setVisibility(View.VISIBLE);
        attachBillContainer.addView(inflatedView);
        // The scroll is posted with a delay so it runs after the new child has been added, moving
        // the row to its right end where the newest thumbnail sits.
        if(attachBillContainer.getChildCount() > 0) {
            scroll.postDelayed(new Runnable() {
                public void run() {
                    scroll.fullScroll(ScrollView.FOCUS_RIGHT);
                }
            }, 100L);
        }
    }

    /**
     * Builds the confirmation for deleting an attachment; only Yes reaches deleteAttachment, while
     * No just closes the dialog.
     */
    final AlertDialog createDialog(final String billName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to permanently delete the attachment");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAttachment(billName);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }

    /**
     * Validates the form, builds a UserTransaction and starts the matching save task, then
     * broadcasts a txn-added action and logs analytics. On any early return it clears
     * createInitiated so save can be tapped again.
     */
    final void createTxn(boolean keepIssuingLoanNotification) {
        Log.w("WhizLib", "Add Txn confirm clicked");

        // A parse failure is logged and leaves the amount at 0, which the check below treats as
        // invalid.
        double amount = 0d;
        try {
            String amt = amountText.getText().toString();
            if (StringUtils.isNotEmpty(amt)) {
                amount = Double.parseDouble(amt);
            }
        } catch (Exception e) {
            Log.e("WhizLib", "error parsing amount", e);
        }

        // A missing date, a missing account or an amount not above zero stops the save. Only a
        // missing account or an exact 0 produces a toast; a negative amount or a missing date
        // returns without one.
        if (txnDate == null || !(amount > 0) || userAccount == null) {
            createInitiated = false;
            String errMsg = null;
            if(userAccount == null) {
                errMsg = "Please select an account";
            } else if(amount == 0) {
                errMsg = "Please enter a valid amount";
            }
            if (StringUtils.isNotEmpty(errMsg)) {
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            }
            return;
        }

        UserTransaction userTransaction = new UserTransaction();
        userTransaction.setDate(txnDate);
        userTransaction.setTxnDate(txnDate);
        userTransaction.setAmount(amount);
        // The only failure handled here is the missing loan contact, which
        // setUserTransactionWithTxnTypeData signals by exception message before changing the
        // transaction; other runtime failures are caught and the save goes on.
        try {
            setUserTransactionWithTxnTypeData(userTransaction);
        } catch (RuntimeException re) {
            if(StringUtils.isNotEmpty(re.getMessage())
                    && re.getMessage().equalsIgnoreCase("LOAN_CONTACT_NOT_SELECTED_ERROR")) {

                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage("Please select a contact")
                        .setNeutralButton("OK", null)
                        .show();
                createInitiated = false;
                return;
            }
        }
        String txnNote = notesET.getText().toString();
        if(StringUtils.isNotEmpty(txnNote)) {
            userTransaction.setTxnNote(txnNote);
        }

        userTransaction.setUserCreated(true);
        // The spend type switch flips the account's default label: on a business account checked
        // means personal, on any other account checked means business. Business accounts are never
        // reimbursable.
        if ("business".equalsIgnoreCase(userAccount.getSystemLabel())) {
            userTransaction.setReimbursable(false);
            if (!spendTypeSwitch.isChecked()) {
                userTransaction.setSystemLabel("business");
            } else {
                userTransaction.setSystemLabel("personal");
            }

        } else {
            if (spendTypeSwitch.isChecked()) {
                userTransaction.setSystemLabel("business");
            } else {
                userTransaction.setSystemLabel("personal");
            }
        }

        // The reimbursable flag was set from the switch for Spend only, so this sub-type overrides
        // the one chosen by type whenever the switch was on.
        if(userTransaction.isReimbursable()) {
            userTransaction.setMsgSubType("reimbursement");
        }

        SplitCalculator sc = null;
        String splitGroupId = null;
        Contact loanContact = null;

        Bundle params = new Bundle();
        params.putString("Split Divide Method", "None");
        params.putInt("Split Number of Users", 0);
        // The split is honoured only while the split button is still enabled; once the form had
        // unsaved data before splitting, any split data is left out of the save.
        if(splitNewGroupFragment != null && splitButtonEnabled) {
            if(splitNewGroupFragment.isSplitActive()) {
                sc = splitNewGroupFragment.getSplitCalculator();
                splitGroupId = splitNewGroupFragment.getSplitGroupId();
                // For an unequal split the parts must add up to the amount within 1 unit. For 100
                // split 33.33, 33.33 and 33.33 the gap is 0.01 and the save continues; parts
                // totalling 98.5 leave 1.5, so the save stops.
                if(!splitNewGroupFragment.getSplitCalculator().isDividedEqually()) {
                    double totalAmount = userTransaction.getAmount();
                    double splitTotalAmount = splitNewGroupFragment.getSplitCalculator().getMeMember().getSplitAmount();
                    for(SplitGroupMember splitGroupMember : splitNewGroupFragment.getSplitCalculator().getOtherMembers()) {
                        splitTotalAmount += splitGroupMember.getSplitAmount();
                    }
                    if(totalAmount != splitTotalAmount) {
                        double diff = totalAmount - splitTotalAmount;
                        if(diff < 0) {
                            diff = diff * -1;
                        }
                        if(diff > 1) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Error")
                                    .setMessage("The sum total of the split expenses does not add up to the transaction amount. Please correct the expenses split.")
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }
                                    }).show();
                            createInitiated = false;
                            // Reopens the split editor so the parts can be corrected right after
                            // the error dialog.
                            splitButtonClicked();
                            return;
                        }
                    }
                }
                if( splitNewGroupFragment.getSplitCalculator().isDividedEqually()) {
                    params.putString("Split Divide Method", "Equal");
                } else {
                    params.putString("Split Divide Method", "Unequal");
                }
                // Counts the user plus every other member, so two others log three users.
                params.putInt("Split Number of Users", splitNewGroupFragment.getSplitCalculator().getOtherMembers().size() + 1);
            }
        }

        params.putString("Loan Type Used", "None");
        // A contact picked in the loan fragment travels to the save task separately from the name
        // already written into the transaction.
        if(loanDetailsFragment != null && loanDetailsFragment.getContact() != null) {
            loanContact = loanDetailsFragment.getContact();
        }

        // Settling a split transaction with method 10 or higher replaces the typed amount with the
        // split amount and links the transaction to the split data and its bills.
        if(splitTransaction != null && splitTransactionData != null && splitTransactionData.getDivideunequallymethod() >= 10) {
            userTransaction.setAmount(splitTransaction.getSplitAmount());
            userTransaction.setAmountPaid(splitTransaction.getSplitAmount());
            userTransaction.setMsgId("splittxn-" + splitTransaction.getSplitTransactionDataId());
            userTransaction.setSplitTransactionDataId(splitTransaction.getSplitTransactionDataId());
            userTransaction.setAttachedBillPath(splitTransactionData.getAttachBillPath());
            // Values 10 and 13 record the payer as a user-type sender; 11 and any other value of
            // 10 or more record the split member as a user-type receiver. Each branch logs its own
            // Loan Type Used.
            if(splitTransactionData.getDivideunequallymethod() == 10) {
                userTransaction.setSenderName(MasterDataCache.getInstance(this).getContactByPhone(splitTransactionData.getPaidBy()).getFirstName());
                userTransaction.setSenderAccountId(splitTransaction.getPaidByGroupMemberPhoneNumber());
                userTransaction.setSenderAccountType("user");
                params.putString("Loan Type Used", "Loan Given");
            } else if (splitTransactionData.getDivideunequallymethod() == 13) {
                userTransaction.setSenderName(MasterDataCache.getInstance(this).getContactByPhone(splitTransactionData.getPaidBy()).getFirstName());
                userTransaction.setSenderAccountId(splitTransaction.getPaidByGroupMemberPhoneNumber());
                userTransaction.setSenderAccountType("user");
                params.putString("Loan Type Used", "Loan Taken Returned");
            } else if (splitTransactionData.getDivideunequallymethod() == 11) {
                userTransaction.setSenderName(MasterDataCache.getInstance(this).getContactByPhone(splitTransaction.getSplitGroupMemberPhoneNumber()).getFirstName());
                userTransaction.setReceiverAccountId(splitTransaction.getSplitGroupMemberPhoneNumber());
                userTransaction.setReceiverAccountType("user");
                params.putString("Loan Type Used", "Loan Taken");
            } else {
                userTransaction.setSenderName(MasterDataCache.getInstance(this).getContactByPhone(splitTransaction.getSplitGroupMemberPhoneNumber()).getFirstName());
                userTransaction.setReceiverAccountId(splitTransaction.getSplitGroupMemberPhoneNumber());
                userTransaction.setReceiverAccountType("user");
                params.putString("Loan Type Used", "Loan Given Returned");
            }
        }

        // Cash account transactions use CashTxnSaveTask; every other account uses
        // AccountTxnSaveTask with the account id. Both receive the same split, attachment and loan
        // data.
        if (CASH.equalsIgnoreCase(userAccount.getType())) {
            CashTxnSaveTask cashTxnSaveTask = new CashTxnSaveTask(this, userTransaction, null, null,
                    sc, splitGroupId, attachedGalleryFileList, attachedCameraFileList, loanContact, keepIssuingLoanNotification);
            cashTxnSaveTask.execute();
        } else {
            AccountTxnSaveTask accountTxnSaveTask = new AccountTxnSaveTask(this, userAccount.getId(),userTransaction,
                    null,null, sc, splitGroupId, attachedGalleryFileList, attachedCameraFileList, loanContact, keepIssuingLoanNotification );
            accountTxnSaveTask.execute();
        }
        // Sent right after the task is started, so receivers may run before the save task has
        // finished.
        Intent intent = new Intent("ACTION_NODATAFLOW_TXN_ADDED");
        sendBroadcast(intent);

        params.putString("Action", "Save");
        params.putString("source", source);
        params.putString("Account Type", userAccount.getType());
        params.putString("Msg SubType", userTransaction.getMsgSubType());
        // The cast drops the fraction, so 249.99 is logged as 249; a refund logs the negated
        // amount.
        params.putLong("amount", (long)userTransaction.getAmount());
        params.putBoolean("Category Used",categoryUsed);
        params.putBoolean("Calendar Used",dateCalendarUsed);
        params.putString("Category Name", selectedCategoryName);
        if(StringUtils.isEmpty(merchantNameText.getText().toString().trim())) {
            params.putBoolean("Merchant Name Entered", false);
        } else {
            params.putBoolean("Merchant Name Entered", true);
        }

        if(StringUtils.isNotEmpty(selectedMerchantName) && selectedMerchantName.equalsIgnoreCase(merchantNameText.getText().toString().trim())){
            params.putBoolean("Autocomplete Used", true);
        } else {
            params.putBoolean("Autocomplete Used", false);
        }
        params.putInt("Attachment Count",attachedCameraFileList.size() + attachedGalleryFileList.size());
        params.putBoolean("Reimbursible Used", userTransaction.isReimbursable());
        params.putBoolean("Account Type Used", spendTypeSwitch.isChecked());
        if(StringUtils.isNotEmpty(userTransaction.getTxnNote())) {
            params.putBoolean("Notes Used", userTransaction.getTxnNote().trim().length() > 0);
        } else {
            params.putBoolean("Notes Used", false);
        }
        logEvent("Add Txn", params);
        Utils.logFBEvent(this, "Add Txn", params);
    }

    /**
     * Removes the thumbnail whose label is contained in the given path, then deletes the file or
     * forgets the Uri behind it, and hides the row once it is empty.
     */
    final void deleteAttachment(String AttachedBillName) {
        if (topPopUp != null) {
            if (topPopUp.isShowing()) {
                topPopUp.dismiss();
            }
        }

        boolean parentViewExists = false;
        String selectedBillName = null;
        int childCount = attachBillContainer.getChildCount();
        // Stops at the first child whose label is part of the path, so at most one thumbnail is
        // removed per call.
        for (int i = 0; i < childCount; i++) {
            View v = attachBillContainer.getChildAt(i);
            TextView billNameTextView = (TextView) v.findViewById(R.id.attached_bill_name);
            selectedBillName = billNameTextView.getText().toString();
            if (AttachedBillName.contains(selectedBillName)) {
                parentViewExists = true;
                attachBillContainer.removeView(v);
                break;
            }
        }

        if (parentViewExists) {
            if (StringUtils.isNotEmpty(selectedBillName)) {
                // A captured photo is dropped from the list only when its file was actually
                // deleted; if deletion fails the entry stays and is still handed to the save task.
                if (selectedBillName.contains(PREFIX_FILE_NAME_CAPTURE_IMAGE)) {
                    if (deleteCameraCapturedFiles(selectedBillName)) {
                        Iterator itr = attachedCameraFileList.iterator();
                        while (itr.hasNext()) {
                            String value = (String) itr.next();
                            if (value.contains(selectedBillName)) {
                                itr.remove();
                            }
                        }
                    }
                } else {
                    // Picked files are matched by resolving each Uri to a path and checking that
                    // it contains the label; every matching Uri is removed.
                    if (attachedGalleryFileList != null) {
                        Iterator itr = attachedGalleryFileList.iterator();
                        while (itr.hasNext()) {
                            Uri uri = (Uri) itr.next();
                            String billName = Utils.getPath(context, uri);
                            if (billName.contains(selectedBillName)) {
                                itr.remove();
                            }
                        }
                    }
                }
            }

            if (attachBillContainer.getChildCount() == 0) {
                attachBillsScrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when the named file existed in the attachments folder and was deleted.
     */
    private boolean deleteCameraCapturedFiles(String billName) {
        boolean isSuccess = false;
        if (StringUtils.isNotEmpty(billName)) {
            File folder = storage.getFolder( ATTACHMENTS_FOLDER, false);
            if (folder != null) {
                File file = new File(folder, billName);
                if (file.exists()) {
                    if (file.delete()) {
                        isSuccess = true;
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Opens an attachment in another app with a MIME type chosen from its lower-cased extension:
     * xls and xlsx as Excel, doc and docx as Word, txt as text, jpg, jpeg, bmp and png as images,
     * anything else as any type.
     */
    final void openAttachment(String AttachedBillName) {

        if (topPopUp != null) {
            if (topPopUp.isShowing()) {
                topPopUp.dismiss();
            }
        }

        String mimeType = "*/*";
        // A name without a dot opens nothing, because the view intent is built only inside this
        // block.
        if(StringUtils.isNotEmpty(AttachedBillName) && AttachedBillName.contains(".")) {
            String fileExtension = AttachedBillName.substring(AttachedBillName.lastIndexOf(".") + 1).toLowerCase();    //jpg | pdf | xls | doc | txt etc
            if("pdf".contains(fileExtension)) {
                mimeType = "application/pdf";
            } else if(fileExtension.startsWith("xls")) {
                mimeType = "application/vnd.ms-excel";
            } else if("txt".equalsIgnoreCase(fileExtension)) {
                mimeType = "text/plain";
            } else if(fileExtension.startsWith("doc")) {
                mimeType = "application/msword";
            } else if(("jpg".equalsIgnoreCase(fileExtension)) || ("jpeg".equalsIgnoreCase(fileExtension)) || ("bmp".equalsIgnoreCase(fileExtension)) || ("png".equalsIgnoreCase(fileExtension))) {
                mimeType="image/*";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // With FLAG_ACTIVITY_NO_HISTORY the viewer is not kept in the back stack once the user
            // leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(Uri.fromFile(new File(AttachedBillName)), mimeType);
            startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);

        }
    }

    /**
     * Shrinks a captured photo, saves it as a half-quality JPEG under the next capture name,
     * records the name and shows its thumbnail. captureImageId advances only when all of this
     * succeeds.
     */
    private void compressCameraCapturedImage(String imagePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first decode reads only the image size, so the full bitmap is not loaded yet.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        int actualWidth = bitmapOptions.outWidth;
        int actualHeight = bitmapOptions.outHeight;
        // The sample size is the smaller of width / 600 and height / 800. A 3000 by 4000 photo
        // gives min(5, 5) = 5, which the decoder rounds down to 4; photos under 600 by 800 give 0,
        // which decodes at full size.
        int widthSampleSize = actualWidth / 600;
        int heightSampleSize = actualHeight / 800;
        int sampleSize = Math.min(widthSampleSize, heightSampleSize);
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = sampleSize;
        bitmapOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
                bitmapOptions);
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 50 on a 0 to 100 scale; the bytes are copied to the file in 4096-byte
            // chunks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
            InputStream input = new ByteArrayInputStream(bytes.toByteArray());
            FileOutputStream fos = null;
            try {
                final StringBuilder fileName = new StringBuilder();
                fileName.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
                IconFileManager iconFileManager = new IconFileManager(context);
                File folder = iconFileManager.getFolder(ATTACHMENTS_FOLDER, false);
                if (folder == null) {
                    return;
                }
                File file = new File(folder, fileName.toString());
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();
                // The list records the name only, and only after the stream was closed, so a
                // failed write never adds an entry.
                attachedCameraFileList.add(fileName.toString());
                // The thumbnail is built from the decoded bitmap, but orientation is read from the
                // original capture path, whose EXIF the new file does not carry.
                addAttachmentThumbnails(bitmap, imagePath);
                ++captureImageId;
            } catch (Exception e) {
                Log.e("WhizLib", "error when compressing image", e);
            }
        }
    }

    /**
     * Returns the bitmap rotated by the EXIF angle of 90, 180 or 270, or unchanged for any other
     * orientation or on an error. It returns null when the bitmap is null or the path is empty.
     */
    private Bitmap checkImageOrientation(String imagePath, Bitmap bitmap) {
        Bitmap attachedBillImg = null;
        if (bitmap != null && StringUtils.isNotEmpty(imagePath)) {
            Matrix matrix = new Matrix();
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                // A missing tag reads as 0 and falls to the default branch. A 256 by 256 thumbnail
                // rotated by 90 is still 256 by 256.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        attachedBillImg = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        attachedBillImg = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        attachedBillImg = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                        break;
                    default:
                        attachedBillImg = bitmap;
                }
            } catch (Exception e) {
                Log.e("WhizLib", "error while rotating thumbnail", e);
                attachedBillImg = bitmap;
            }
        }
        return attachedBillImg;
    }

    /**
     * Tries to decode the file as an image first; if that yields nothing, it falls back to a
     * bundled icon chosen by extension. It returns null for an empty name, or for an undecodable
     * name without a dot.
     */
    private Bitmap getFileTypeThumbnailBitmap(String AttachedBillName) {
        Bitmap attachmentThumbnail = null;
        if(StringUtils.isNotEmpty(AttachedBillName)) {
            try {
                attachmentThumbnail = BitmapFactory.decodeFile(AttachedBillName);
            } catch (Exception e) {
                Log.e("WhizLib", "error while creating thumbnail", e);
                attachmentThumbnail = null;
            }
            if (attachmentThumbnail != null) {
                attachmentThumbnail = ThumbnailUtils.extractThumbnail(attachmentThumbnail, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            } else {
                if(AttachedBillName.contains(".")) {
                    String fileExtension = AttachedBillName.substring(AttachedBillName.lastIndexOf(".") + 1).toLowerCase();    //jpg | pdf | xls | doc | txt etc
                    if ("pdf".contains(fileExtension)) {
                        attachmentThumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_pdf)).getBitmap();
                    } else if (fileExtension.startsWith("xls")) {
                        attachmentThumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xls)).getBitmap();
                    } else if ("txt".equalsIgnoreCase(fileExtension)) {
                        attachmentThumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_txt)).getBitmap();
                    } else if (fileExtension.startsWith("doc")) {
                        attachmentThumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_doc)).getBitmap();
                    } else {
                        attachmentThumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_unknown_file_type)).getBitmap();
                    }
                }
            }
        }
        return attachmentThumbnail;
    }

    /**
     * Accepts the nine extensions jpg, png, bmp, pdf, xls, xlsx, doc, docx and txt, ignoring case:
     * receipt.PDF passes, while photo.jpeg and a name without a dot fail.
     */
    private boolean checkSupportedFileType(String AttachedBillName) {
        boolean isSuccess = false;
        if(StringUtils.isNotEmpty(AttachedBillName) && AttachedBillName.contains(".")) {
            String fileExtension = AttachedBillName.substring(AttachedBillName.lastIndexOf(".") + 1);    //jpg | pdf | xls | doc | txt etc
            if(StringUtils.isNotEmpty(fileExtension)) {
                isSuccess = (fileExtension.equalsIgnoreCase("jpg")
                        || fileExtension.equalsIgnoreCase("png")
                        || fileExtension.equalsIgnoreCase("bmp")
                        || fileExtension.equalsIgnoreCase("pdf")
                        || fileExtension.equalsIgnoreCase("xls")
                        || fileExtension.equalsIgnoreCase("xlsx")
                        || fileExtension.equalsIgnoreCase("doc")
                        || fileExtension.equalsIgnoreCase("docx")
                        || fileExtension.equalsIgnoreCase("txt")
                );
            }
        }
        return isSuccess;
    }

    /**
     * Prepares the file a camera app should write to and removes any leftover file of the same
     * name. It must run before pickImageAndDocuments, which copies uriCameraAttachment into each
     * camera intent.
     */
    final void captureCameraImageFile() {
        final File folder = storage.getFolder( ATTACHMENTS_FOLDER, false);
        if (folder != null) {
            StringBuilder fileName = new StringBuilder();
            fileName.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
            final File file = new File(folder, fileName.toString());
            if (file.exists()) {
                file.delete();
            }
            uriCameraAttachment = Uri.fromFile(file);
            imagePath = file.getAbsolutePath();
        }
    }

    /**
     * Builds one chooser that lists a file picker plus every camera activity. Each camera activity
     * gets an explicit intent carrying the output Uri, so the photo is written to the prepared
     * file.
     */
    final void pickImageAndDocuments(Activity activity, int requestCode) {
        // Camera apps that can write the picture to the attachment uri
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);

        final PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(cameraIntent, 0);
        // Sized from the query result, so the array holds exactly one intent per camera activity,
        // and none when the device has no camera app.
        Intent[] finalIntents = new Intent[listCam.size()];

        int i = 0;
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);
            finalIntents[i++] = intent;
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("*/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to content already stored on the device.
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalIntents);

        try {
            activity.startActivityForResult(chooserIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Without any activity able to handle the chooser, the user sees an error toast and no
            // attachment is started.
            Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the shown type label to the category kind passed to the category picker: Loan taken
     * gives transfer-in, Loan given gives transfer-out, Spend and Refund give expense, and both
     * cash withdrawal types give an empty kind.
     */
    final String getCurrentCategoryType() {
        String txnType = "";
        if(txnTypeTV != null) {
            txnType = txnTypeTV.getText().toString();
        }

        if(StringUtils.isNotEmpty(txnType)) {


            if(INCOME.equalsIgnoreCase(txnType)) {
                return "income";

            } else if("Credit Card Payment".equalsIgnoreCase(txnType)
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

            } else if ("Spend".equalsIgnoreCase(txnType) || "Refund".equalsIgnoreCase(txnType)) {
                return "expense";

            } else if ("Cash Withdrawal".equalsIgnoreCase(txnType)
                    || "Cash Withdrawal Reversal".equalsIgnoreCase(txnType)) {
                return "";
            }

        }
        // An empty label or a label not in the lists, such as a hint text, falls back to expense.
        return "expense";
    }

    /**
     * Counts the form as changed only when a positive amount is paired with a selected account, or
     * when any attachment exists. Date, notes, merchant and category alone do not count.
     */
    public boolean hasUnSavedChanges() {
        double amount = 0d;
        try {
            String amt = amountText.getText().toString();
            if (StringUtils.isNotEmpty(amt)) {
                amount = Double.parseDouble(amt);
            }
        } catch (Exception e) {
            Log.e("WhizLib", "error parsing amount in hasUnSavedChanges()", e);
        }

        if (amount > 0 && userAccount != null) {
            return true;
        } else if (attachedCameraFileList.size() > 0 || attachedGalleryFileList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_txn_neo);
    }

    /**
     * Loads the data initializeView needs: the user's own contact, active accounts, a cash
     * account, a pending split transaction and merchant names. Errors are logged, leaving whatever
     * lists were already filled.
     */
    @Override
    protected void initializeData() {
        ConnectionSource cs = getConnection();
        if (cs != null) {
            try {
                // Read on every call, outside the one-time block, so a contact verified in another
                // screen is seen when this runs again.
                meContact = getContactDao().getFirstMeContact();

                if(!dataAndViewInitialized) {
                    uaList.clear();
                    hasBusinessAccounts = (AccountFilter.getInstance(context).getBusinessAccounts().size() > 0);
                    String paramAccountId = accountId;
                    UserAccount cashUserAccount = null;
                    UserAccountDao dao = DaoFactory.getUserAccountDao(cs, true);
                    List<UserAccount> userAccountList = dao.queryForAll();

                    // Inactive accounts are skipped entirely, so an inactive account id never
                    // becomes the selected account.
                    for (UserAccount ua : userAccountList) {
                        if (!ua.isAccountInactive()) {
                            if (ua.getId().equalsIgnoreCase(CASH)) {
                                cashUserAccount = ua;
                            }
                            // Matching happens before the parent check, so a child account can be
                            // selected even though it never appears in the spinner list.
                            if (!StringUtils.isEmpty(paramAccountId) && paramAccountId.equalsIgnoreCase(ua.getId())) {
                                Log.i("WhizLib", "Found matching account...");
                                userAccount = ua;
                            }
                            // Only top-level bank and credit-card accounts go into the list; the
                            // cash account is added separately below.
                            if (!StringUtils.isEmpty(ua.getParentAccountId())) {
                                continue;
                            }
                            if ("bank".equalsIgnoreCase(ua.getType()) || "credit-card".equalsIgnoreCase(ua.getType())) {
                                uaList.add(ua);
                            }
                        }
                    }

                    // Without an active account whose id is cash, a cash account is built and
                    // saved with createOrUpdate, and it is selected when the intent asked for
                    // cash.
                    if (cashUserAccount == null) {
                        cashUserAccount = new UserAccount();
                        cashUserAccount.setId(CASH);
                        cashUserAccount.setType(CASH);
                        cashUserAccount.setBankName(CASH_SPEND);
                        cashUserAccount.setUserId(getCurrentUser().getId());
                        cashUserAccount.setName(CASH);
                        dao.createOrUpdate(cashUserAccount);
                        if (!StringUtils.isEmpty(paramAccountId) && paramAccountId.equalsIgnoreCase(cashUserAccount.getId())) {
                            Log.i("WhizLib", "Its a cash account...");
                            userAccount = cashUserAccount;
                        }
                    }

                    if (StringUtils.isNotEmpty(splitTxnId)) {
                        SplitTransactionDao sTxnDao = DaoFactory.getSplitTransactionDao(cs);
                        SplitTransactionDataDao sTxnDataDao = DaoFactory.getSplitTransactionDataDao(cs);
                        splitTransaction = sTxnDao.queryForId(splitTxnId);
                        if (splitTransaction != null) {
                            splitTransactionData = sTxnDataDao.queryForId(splitTransaction.getSplitTransactionDataId());
                        }
                    }

                    // Business-labelled accounts come first, each group ordered by display id, so
                    // business ids 02 and 09 appear before personal ids 01 and 05.
                    Collections.sort(uaList, new Comparator<UserAccount>() {
                        @Override
                        public int compare(final UserAccount object1, final UserAccount object2) {
                            if("business".equalsIgnoreCase(object1.getSystemLabel()) && "business".equalsIgnoreCase(object2.getSystemLabel())) {
                                return object1.getDisplayAccountId().compareTo(object2.getDisplayAccountId());
                            } else if ("business".equalsIgnoreCase(object2.getSystemLabel())) {
                                return 1;
                            } else if ("business".equalsIgnoreCase(object1.getSystemLabel())) {
                                return -1;
                            } else {
                                return object1.getDisplayAccountId().compareTo(object2.getDisplayAccountId());
                            }
                        }
                    });

                    // Cash is always position 0 of the list, so the list is never empty and a
                    // single entry means cash alone.
                    uaList.add(0, cashUserAccount);
                    mcList = DaoFactory.getMerchantCategoryDao(cs).queryForAll();
                    merchantList.clear();
                    userMerchantList.clear();

                    // Each merchant name is stored once per category and once overall, even when
                    // several rows repeat it.
                    for (MerchantCategory merchantCategory : mcList) {
                        String categoryId = merchantCategory.getCategoryId();
                        ArrayList<String> merchantNameList = merchantList.get(categoryId);
                        if(merchantNameList == null) {
                            merchantNameList = new ArrayList<String>();
                            merchantList.put(categoryId, merchantNameList);
                        }

                        String merchantName = merchantCategory.getMerchantName();
                        if(!merchantNameList.contains(merchantName)) {
                            merchantNameList.add(merchantName);
                        }
                        if (!userMerchantList.contains(merchantCategory.getMerchantName())) {
                            userMerchantList.add(merchantCategory.getMerchantName());
                        }

                    }
                }
            } catch (Exception e) {
                Log.e("WhizLib", "error getting user accounts", e);
            }
        }
    }

    /**
     * Builds the spinners and merchant suggestions once, preselects an account, and in loan mode
     * fills and locks the form and opens the loan fragment. It relies on the lists filled by
     * initializeData.
     */
    @Override
    public void initializeView() {
        createInitiated = false;
        if(!dataAndViewInitialized) {
            mainContainer.setVisibility(View.VISIBLE);
            spinnerAccountNames.setVisibility(View.VISIBLE);

            // Copies the list so the adapter keeps its items even if clearCache later empties
            // uaList.
            final List<UserAccount> userAccounts = new ArrayList<UserAccount>();
            if(uaList != null) {
                userAccounts.addAll(uaList);
            }

            if (userAccount != null) {
                int i = 0;
                for (UserAccount ua : userAccounts) {
                    if (ua.getId().equalsIgnoreCase(userAccount.getId())) {
                        Log.i("WhizLib", "Selection index: " + i);
                        selectionIndex = i;
                        break;
                    }
                    i++;
                }
            }

            // The adapter and listeners are created only once; on later calls only the selection
            // logic further down runs.
            if (accountTypeAdapter == null) {
                accountTypeAdapter = new NothingSelectedSpinnerAdapter(new AccountSpinnerAdapter(this,
                        R.layout.add_txn_account_item, userAccounts, false), R.layout.spinner_nothing_selected, SELECT_AN_ACCOUNT, this);
                spinnerAccountNames.setAdapter(accountTypeAdapter);
                spinnerAccountNames.setPrompt("Select an account");
                spinnerAccountNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the placeholder, so position p maps to account p - 1 and
                        // the placeholder clears the selected account.
                        if (position > 0) {
                            userAccount = userAccounts.get(position - 1);
                            Log.d("WhizLib", "Selected account: " + userAccount.getId());
                            // Credit accounts get the credit types, bank accounts the bank types,
                            // and any other account the cash types.
                            setTxnTypeAdapater(userAccount.isCreditAccount() ? creditAccountTransactionTypes : userAccount.isBankAccount() ? debitAccountTransactionTypes : cashAccountTransactionTypes);
                            boolean showHideReimbursable = txnTypeTV.getText().toString().equalsIgnoreCase("Spend");
                            reimbursableLayout.setVisibility(showHideReimbursable?View.VISIBLE:View.GONE);
                            spendTypeLayout.setVisibility("business".equalsIgnoreCase(userAccount.getSystemLabel()) ? View.GONE : View.VISIBLE);

                            // Choosing an account after entering a positive amount or attaching a
                            // file greys out the split icon; otherwise splitting is enabled again.
                            if(hasUnSavedChanges()) {
                                splitButtonEnabled = false;
                                iconSplit.setColorFilter(getResources().getColor(R.color.grey_medium));
                            } else {
                                splitButtonEnabled = true;
                                iconSplit.setColorFilter(getResources().getColor(R.color.black));
                            }
                            refreshView();

                        } else {
                            userAccount = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        userAccount = null;
                    }

                });

                // Loan mode starts for a split transaction whose method is 10 or more, or when a
                // balance other than -1 came with the other person's phone number.
                if ((splitTransaction != null && splitTransactionData != null
                        && splitTransactionData.getDivideunequallymethod() >= 10)
                        || (amountOwed != -1
                        && otherPhoneNumber != null)){

                    // Starts phone verification for an unverified user. The same check further
                    // down can start it again with the loan arguments stored for onResume.
                    if(meContact == null || !meContact.isVerified() ) {
                        Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
                        intent.putExtra("source", "Split");
                        startActivityForResult(intent, REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN);
                    }

                    String paidByMember = null;
                    String splitMember = null;
                    String loanType = null;
                    // A split transaction supplies both phone numbers. Otherwise a positive
                    // balance makes the other person the payer, a negative one makes the user the
                    // payer, and a zero balance leaves both numbers null.
                    if(splitTransaction != null) {
                        paidByMember = splitTransaction.getPaidByGroupMemberPhoneNumber();
                        splitMember = splitTransaction.getSplitGroupMemberPhoneNumber();
                    } else {
                        if (amountOwed > 0 ) {
                            paidByMember = otherPhoneNumber;
                            splitMember = meContact != null ? meContact.getPhoneNumber() : null;
                        } else if  (amountOwed < 0 ) {
                            paidByMember = meContact != null ? meContact.getPhoneNumber() : null;
                            splitMember = otherPhoneNumber;
                        }
                    }

                    // Method 10 maps to Loan taken, 13 to Loan payment/Dues received and 11 to
                    // Loan given; any other value maps to Loan/Dues paid, and the hint follows the
                    // direction of each type.
                    if(splitTransaction != null) {
                        if (splitTransactionData.getDivideunequallymethod() == 10) {
                            merchantNameText.setHint(RECEIVED_FROM);
                            loanType = "Loan taken";
                        } else if (splitTransactionData.getDivideunequallymethod() == 13) {
                            merchantNameText.setHint(RECEIVED_FROM);
                            loanType = "Loan payment/Dues received";
                        } else if (splitTransactionData.getDivideunequallymethod() == 11) {
                            merchantNameText.setHint(PAID_TO);
                            loanType = "Loan given";
                        } else {
                            merchantNameText.setHint(PAID_TO);
                            loanType = "Loan/Dues paid";
                        }
                    } else if (amountOwed > 0) {
                        merchantNameText.setHint(RECEIVED_FROM);
                        loanType = "Loan payment/Dues received";
                    } else {
                        merchantNameText.setHint(PAID_TO);
                        loanType = "Loan/Dues paid";
                    }

                    // Amount, type, date and reimbursable are fixed in loan mode, and splitting is
                    // turned off.
                    splitButtonEnabled = false;
                    amountText.setEnabled(false);
                    txnTypeTV.setClickable(false);
                    datePickerLayout.setClickable(false);
                    reimbursableLayout.setVisibility(View.GONE);

                    if(splitTransaction != null) {
                        txnDate = new Date(splitTransactionData.getTransactionDate());
                        txnDateTV.setText(DateUtils.formatDate(txnDate));
                        amountText.setText(String.valueOf(splitTransaction.getSplitAmount()));
                        if(StringUtils.isNotEmpty(splitTransactionData.getNotes())) {
                            notesET.setText(splitTransactionData.getNotes());
                        }
                    } else if (amountOwed >= 0 ) {
                        amountText.setText(String.valueOf(amountOwed));
                    } else if (amountOwed < 0 ) {
                        amountText.setText(String.valueOf(amountOwed*-1));
                    }
                    txnTypeTV.setText(loanType);

                    // Receiving types use the Loan category for transfer-in and paying types the
                    // one for transfer-out. The category picker is locked only when that lookup
                    // succeeded; otherwise the default category is shown and stays editable.
                    MasterDataCache mdc = MasterDataCache.getInstance(this);
                    if (loanType.equalsIgnoreCase("Loan taken") || loanType.equalsIgnoreCase("Loan payment/Dues received")) {
                        selectedCategoryType = "transfer-in";
                        String categoryKey = mdc.getCategoryKey(LOAN, "transfer-in");
                        selectedCategory = (Category) mdc.getCategoryMap().get(categoryKey);

                    } else if (loanType.equalsIgnoreCase("Loan given") || loanType.equalsIgnoreCase("Loan/Dues paid")) {
                        selectedCategoryType = "transfer-out";
                        String categoryKey = mdc.getCategoryKey(LOAN, "transfer-out");
                        selectedCategory = (Category) mdc.getCategoryMap().get(categoryKey);
                    }
                    if(selectedCategory == null) {
                        selectedCategory = mdc.getDefaultCategory();
                    } else {
                        selectCategoryLayout.setClickable(false);
                    }
                    setCategoryIcon();

                    // A verified user gets the loan fragment at once; otherwise the loan arguments
                    // are kept so onResume can call startLoaning after verification.
                    if(meContact != null && meContact.isVerified() ) {
                        startLoaning(loanType, paidByMember, splitMember);
                    } else {
                        Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
                        intent.putExtra("source", "Loan");
                        loanTxnTypeOnResume = loanType;
                        senderAccountIdOnResume = paidByMember;
                        receiverAccountIdOnResume = splitMember;
                        startActivityForResult(intent, REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN);
                    }

                    // Bills attached to the split are stored as comma-separated names in the
                    // attachments folder; only files that still exist get a thumbnail.
                    if(splitTransactionData != null && StringUtils.isNotEmpty(splitTransactionData.getAttachBillPath())) {
                        String filePath = splitTransactionData.getAttachBillPath();
                        File folder = storage.getFolder(ATTACHMENTS_FOLDER, false);
                        if (folder != null && StringUtils.isNotEmpty(filePath)) {
                            List<String> paths = Utils.csvToList(filePath);
                            for(String imageName : paths) {
                                File inFile = new File(folder, imageName);
                                if (inFile.exists()) {
                                    addAttachmentThumbnails(null, inFile.getAbsolutePath());
                                }
                            }
                        }
                    }

                } else {
                    // Until an account is chosen, the bank types are shown as a placeholder list.
                    setTxnTypeAdapater(debitAccountTransactionTypes);
                }
            }
            // A preselected account at list index i is set at spinner position i + 1. With only
            // the cash account, cash is selected. Otherwise, except on first load, the account
            // list opens by itself.
            if (selectionIndex >= 0) {
                Log.i("WhizLib", "Setting selection: " + (selectionIndex + 1));
                spinnerAccountNames.setSelection(selectionIndex + 1);
            } else if (userAccounts.size() == 1) {
                spinnerAccountNames.setSelection(1);
            } else if(!isFirstTimeLoad()) {
                spinnerAccountNames.performClick();
            }

            final List<String> userMerchant = new ArrayList<String>();
            if(userMerchantList != null ) {
                userMerchant.addAll(userMerchantList);
            }

            // Suggestions come from a copy of the merchant list taken now, so merchants added
            // later in this session are not suggested.
            ArrayAdapter<String> merchantNameAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, userMerchant);
            merchantNameText.setAdapter(merchantNameAdapter);

            merchantNameText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1,
                                        int pos, long id) {
                    // The first MerchantCategory row whose name matches sets the category and
                    // locks the category picker. A merchant without a row leaves the category as
                    // it was.
                    selectedMerchantName = parent.getItemAtPosition(pos).toString();
                    for (MerchantCategory merchantCategory : mcList) {
                        if (merchantCategory.getMerchantName().equalsIgnoreCase(selectedMerchantName)) {
                            selectedCategory = (Category) MasterDataCache.getInstance(AddNeoTransactionActivity.this)
                                    .getCategoryMap().get(merchantCategory.getCategoryId());
                            selectCategoryLayout.setClickable(false);
                            setCategoryIcon();
                            return;
                        }
                    }
                }
            });
            merchantNameText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Shows the dropdown on touch only when there are no suggestions at all;
                    // returning false lets the field handle the touch as usual.
                    if(userMerchant.size() == 0) {
                        merchantNameText.showDropDown();
                    }
                    return false;
                }
            });

            setCategoryIcon();
            // Computed after the spinners are set, so it reflects the label currently shown in
            // txnTypeTV.
            selectedCategoryType = getCurrentCategoryType();

            dataAndViewInitialized = true;
            // Tutorials run only when splitting is enabled in the app config.
            if (!AppConfig.splitDisabled) {
                fillUpTutorialScreens(isFirstTimeLoad());
            }
        }
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        PasscodeLock passcodeLock = (PasscodeLock) PasscodeLockManager.getInstance().getAppLock();
        // Runs before the request code is examined, so it applies to every result that comes back,
        // including cancelled ones.
        passcodeLock.skipNextLock();

        switch (requestCode) {
            case REQUEST_CODE_ATTACHMENTS:
                switch (resultCode) {
                    case RESULT_OK:
                        // A result carrying a content Uri and no data extra is a picked file.
                        // Anything else, including a null intent, is treated as a camera capture
                        // into imagePath.
                        if (data != null && (data.getExtras() == null || !data.getExtras().containsKey("data"))
                                && data.getData() != null) {
                            Uri uri = data.getData();
                            String billName = Utils.getPath(context, uri);
                            // Checked against the resolved path's extension. Unsupported files get
                            // an error toast and are neither listed nor shown.
                            if (checkSupportedFileType(billName)) {
                                attachedGalleryFileList.add(uri);
                                addAttachmentThumbnails(null, Utils.getPath(this, uri));
                            } else {
                                Utils.showErrorToast(this, "Unsupported file type", 0);
                            }
                        } else {
                            compressCameraCapturedImage(getImagePath());
                        }
                        break;
                    case RESULT_CANCELED:
                        // A cancel removes the file reserved under the current captureImageId,
                        // whether or not the camera wrote it.
                        deleteLatestCameraCapturedFile();
                        Log.w("WhizLib", "Action cancelled by user");
                        break;
                }
                break;
            case REQUEST_CODE_SELECT_CATEGORY:
                switch (resultCode) {
                    case RESULT_OK:
                        // Only a result with a non-empty category id changes the category and
                        // marks it as picked by the user. An id missing from the cache falls back
                        // to the default category.
                        String selectedCategoryId = data.getStringExtra("cat_id");
                        if(StringUtils.isNotEmpty(selectedCategoryId)) {
                            categoryUsed = true;
                            MasterDataCache mdc = MasterDataCache.getInstance(this);
                            selectedCategory = (Category) mdc.getCategoryMap().get(selectedCategoryId);
                            if(selectedCategory == null) {
                                selectedCategory = mdc.getDefaultCategory();
                            }
                            setCategoryIcon();
                        }
                        break;
                }
                break;
            case REQUEST_CODE_PHONE_VERIFICATION:
                switch (resultCode) {
                    case RESULT_OK:
                        // Only a successful verification sets these flags; onResume, which runs
                        // after this method, then continues into splitting or the loan.
                        splitOnResume = true;
                        break;
                }
                break;
            case REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN:
                switch (resultCode) {
                    case RESULT_OK:
                        loanOnResume = true;
                        break;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the file named after the current captureImageId, the same name
     * captureCameraImageFile reserved, so only the latest capture is affected.
     */
    private void deleteLatestCameraCapturedFile() {
        StringBuilder fileName = new StringBuilder();
        fileName.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
        final File folder = storage.getFolder( ATTACHMENTS_FOLDER, false);
        if (folder != null) {
            File file = new File(folder, fileName.toString());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open split editor first; otherwise unsaved changes ask before leaving,
        // and a clean form logs a cancel and exits.
        if(splitTransactionFragmentOpen) {
            closeSplitTxnFragment();
        } else {
            if (hasUnSavedChanges()) {
                showSaveChangesDialog();
            } else {
                logEvent("Add Txn Canceled");
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture path so a photo taken while the activity was recreated can still be
        // found.
        if(savedInstanceState != null) {
            imagePath = savedInstanceState.getString("image_path");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getString("source");
            if (StringUtils.isNotEmpty(extras.getString(BUNDLE_ACCOUNT_ID))) {
                accountId = extras.getString(BUNDLE_ACCOUNT_ID);
            }
            if (StringUtils.isNotEmpty(extras.getString(BUNDLE_SPLIT_TXN_ID))) {
                splitTxnId = extras.getString(BUNDLE_SPLIT_TXN_ID);
            }

            // Bundle.getDouble returns 0.0 for a missing key, which is not -1, so without this
            // extra amountOwed becomes 0 and loan mode then depends only on the phone number.
            if (extras.getDouble("PROPERTY_CURRENT_AMOUNT_OWED") != -1) {
                amountOwed = extras.getDouble("PROPERTY_CURRENT_AMOUNT_OWED");
            }
            if (StringUtils.isNotEmpty(extras.getString("PROPERTY_OTHER_PHONE_NUMBER"))) {
                otherPhoneNumber = extras.getString("PROPERTY_OTHER_PHONE_NUMBER");
            }
            if (StringUtils.isNotEmpty(extras.getString("PROPERTY_SPLIT_GROUP_ID"))) {
                splitGroupId = extras.getString("PROPERTY_SPLIT_GROUP_ID");
            }
        }

        // Views must be bound here before initializeView and the handlers below use any of them.
        setupViewComponents();
        Log.i("WhizLib", "AccountId: " + accountId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // splitOnResume is not cleared here, so each resume reopens the split editor until
        // closeSplitTxnFragment resets the flag.
        if(splitOnResume) {
            startSplitting();
        } else if(loanOnResume) {
            // Replays the loan set up before phone verification once, then selects the matching type
            // in the spinner by exact, case-sensitive text.
            loanOnResume = false;
            startLoaning(loanTxnTypeOnResume, senderAccountIdOnResume, receiverAccountIdOnResume);
            int i = 0;
            for(i=0;i<spinnerTxnTypeNames.getAdapter().getCount();i++) {
                if(((String)spinnerTxnTypeNames.getAdapter().getItem(i)).equals(loanTxnTypeOnResume)) {
                    break;
                }
            }
            // fall back to the first type when the loan type is not in the list
            if (i >= spinnerTxnTypeNames.getAdapter().getCount()) {
                i = 0;
            }
            spinnerTxnTypeNames.setSelection(i);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the capture path is saved; attachment lists and form fields are not part of this
        // state.
        bundle.putString("image_path", imagePath);
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        // Save closes an open split editor instead of saving. Otherwise createInitiated lets only
        // the first tap through until createTxn fails or the view is set up again.
        if(splitTransactionFragmentOpen) {
            closeSplitTxnFragment();
        } else if (!createInitiated) {
            createInitiated = true;
            if(splitNewGroupFragment != null && splitButtonEnabled && splitNewGroupFragment.isSplitActive()) {
                // The notification question is asked once per install, with the preference set
                // before the dialog shows. Yes saves with repeated loan notifications on, No with
                // them off.
                if (!Utils.getBoolean(this, "MV-PROPERTY_SPLIT_NTF_WARNING_ISSUED", false)) {
                    Utils.putBoolean(this, "MV-PROPERTY_SPLIT_NTF_WARNING_ISSUED", true);
                    new AlertDialog.Builder(this)
                            .setTitle("Alert")
                            .setMessage(getResources().getString(R.string.split_ntf_warning_msg))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    createTxn(true);
                                }

                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    createTxn(false);
                                }
                            })
                            .show();
                } else {
                    createTxn(false);
                }
            } else if(loanDetailsFragment != null && loanDetailsFragment.getContact() != null) {
                createTxn(loanDetailsFragment.keepIssuingLoanNotification);
            } else {
                createTxn(false);
            }
        }
        return true;
    }

    /**
     * Passes the current category kind, so the picker is opened for the kind matching the shown
     * type.
     */
    public void selectCategory(View view) {
        Intent intent = new Intent(this, SelectCategoryActivity.class);
        intent.putExtra("cat_type", getCurrentCategoryType());
        intent.putExtra("source", "Add Txn");
        startActivityForResult(intent, REQUEST_CODE_SELECT_CATEGORY);
    }

    /**
     * Does nothing while the split button is disabled. A verified user goes straight to the split
     * editor; otherwise phone verification starts and onActivityResult sets splitOnResume on
     * success.
     */
    final void splitButtonClicked() {
        if (splitButtonEnabled) {
            Bundle params = new Bundle();
            params.putString("source", "Add Txn");
            if (meContact != null && meContact.isVerified()) {
                if (meContact != null && meContact.isVerified()) {
                    logEvent("Touch SplitIcon Start", params);
                    startSplitting();
                }
            } else {
                Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
                intent.putExtra("source", "Split");
                startActivityForResult(intent, REQUEST_CODE_PHONE_VERIFICATION);
                logEvent("Touch SplitIcon Phone Verification", params);
            }
        }
    }

    /**
     * Opens a fresh LoanDetailsFragment for the given type in the contact area and hides the
     * merchant row. Each call replaces the previous fragment, so a contact chosen earlier is lost.
     */
    final void startLoaning(String loanType, String senderAccountId, String receiverAccountId) {
        contactSelectionContainer.setVisibility(View.VISIBLE);
        loanDetailsFragment = new LoanDetailsFragment();
        Bundle args = new Bundle();
        args.putString("PROPERTY_LOAN_TYPE", loanType);
        args.putBoolean("DISABLE_EDIT", false);
        args.putInt("PROPERTY_LOAN_TXN_ID", -1);
        // Receiving types pass the sender phone number and paying types the receiver number, so
        // the fragment can preselect the other person.
        if (StringUtils.isNotEmpty(loanType) && StringUtils.isNotEmpty(senderAccountId) || StringUtils.isNotEmpty(receiverAccountId)) {
            if (!"Loan taken".equalsIgnoreCase(loanType) && !"Loan payment/Dues received".equalsIgnoreCase(loanType)) {
                args.putString("PROPERTY_RECEIVER_ACCOUNT_ID", receiverAccountId);
            } else {
                args.putString("PROPERTY_SENDER_ACCOUNT_ID", senderAccountId);
            }
        }
        loanDetailsFragment.setArguments(args);
        // put the loan details fragment into the contact selection container
        getSupportFragmentManager().beginTransaction().replace(R.id.contactSelectionContainer, loanDetailsFragment).commit();
        paidToContainer.setVisibility(View.GONE);
        // Clears the merchant text so setUserTransactionWithTxnTypeData takes the counterpart name
        // from the loan contact.
        merchantNameText.setText("");
    }

    /**
     * Hides the form and shows the split editor. The fragment is created only on the first call,
     * with the amount typed so far; later calls reuse it and reset its member, summary and footer
     * views.
     */
    private void startSplitting() {
        txnTopContainer.setVisibility(View.GONE);
        txnBottomContainer.setVisibility(View.GONE);
        if (splitNewGroupFragment == null) {
            splitNewGroupFragment = new SplitNewGroupFragment();
            Bundle args = new Bundle();
            args.putInt("USER_TRANSACTION_ID", -1);
            args.putString("PROPERTY_SPLIT_GROUP_ID", splitGroupId);
            double amount = 0d;
            try {
                amount = Double.parseDouble(amountText.getText().toString());
            } catch (Exception e) {
                // no valid amount entered yet, start the split with zero
            }
            args.putDouble("PROPERTY_INITIAL_TXN_AMOUNT", amount);
            splitNewGroupFragment.setArguments(args);
            // put the split fragment into the split container
            getSupportFragmentManager().beginTransaction().replace(R.id.splitTxnContainer, splitNewGroupFragment).commitAllowingStateLoss();
            splitTxnContainer.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(amountText.getWindowToken(), 0);
        } else {
            splitNewGroupFragment.memberListView.setVisibility(View.GONE);
            splitNewGroupFragment.summaryView.setVisibility(View.GONE);
            splitNewGroupFragment.footerView.setVisibility(View.GONE);
            splitNewGroupFragment.refreshSplitViews();
        }
        // Marks the editor open, so back and save close it instead of leaving or saving.
        splitNewGroupFragment.setSplitOpen(false);
        splitTransactionFragmentOpen = true;
        setTitle("Split Transaction");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountText.getWindowToken(), 0);
    }


    /**
     * Fills type-dependent fields of the transaction from the shown label and account type:
     * message type, sub-type, transaction type, counterpart name, category and payment type. It
     * throws LOAN_CONTACT_NOT_SELECTED_ERROR before changing anything when a loan has neither
     * merchant text nor a contact.
     */
    public void setUserTransactionWithTxnTypeData(UserTransaction transaction) {

        double amount = 0;
        String accountIndicator = txnTypeTV.getText().toString();
        String merchantName = merchantNameText.getText().toString();
        // An empty merchant field in loan mode takes the loan contact's name; typed text takes
        // priority over the contact.
        if(loanDetailsFragment != null && StringUtils.isEmpty(merchantName)) {
            if(loanDetailsFragment.getContact() != null) {
                merchantName = loanDetailsFragment.getContact().getName();
            } else {
                throw new RuntimeException("LOAN_CONTACT_NOT_SELECTED_ERROR");
            }
        }

        try {
            // This parse only feeds the message id and the negation below; createTxn has already
            // validated the amount and set it on the transaction.
            amount = Double.parseDouble(amountText.getText().toString());
        } catch (Exception e) {
            Log.e("WhizLib", "error parsing amount", e);
        }

        // Only Spend keeps the reimbursable switch's value; every other type is saved as not
        // reimbursable.
        if(accountIndicator.equalsIgnoreCase("Spend")) {
            transaction.setReimbursable(reimbursableSwitch.isChecked());
        } else {
            transaction.setReimbursable(false);
        }

        MasterDataCache mdc = MasterDataCache.getInstance(context);
        Category def = mdc.getDefaultCategory();
        String categoryId = null;
        // With no chosen category the default is used; the per-type cases below may still swap in
        // a fallback category.
        if(selectedCategory == null) {
            categoryId = def.getCategoryId();
        } else {
            categoryId = selectedCategory.getCategoryId();
        }

        if(selectedCategory == null) {
            selectedCategoryName = def.getName();
        } else {
            selectedCategoryName = selectedCategory.getName();
        }

        // True also when the user explicitly picked the default category, so the fallback replaces
        // that choice too.
        boolean isDefaultCategory = false;
        if(selectedCategory == null || selectedCategory.getCategoryId().equalsIgnoreCase(def.getCategoryId())) {
            isDefaultCategory = true;
        }
        String txnType = null;
        String paymentType = null;
        String msgType = null;
        String msgSubType = null;

        // Cash, credit-card and bank accounts each have their own branch. An account of any other
        // type keeps all type fields null and saves only the category.
        if (CASH.equalsIgnoreCase(userAccount.getType())) {

            // The id joins the typed amount and the date in milliseconds: 250.0 at 123456 gives
            // mvcashtxn-250.0123456, so two cash entries with the same amount and time share an
            // id.
            transaction.setMsgId("mvcashtxn-" + amount + txnDate.getTime());
            // Finds the list entry equal to the label ignoring case and switches on that entry, so
            // the switch always sees the exact spelling from the array.
            for (String key : cashAccountTransactionTypes) {
                if (accountIndicator.equalsIgnoreCase(key)) {
                    switch (key) {
                        case "Spend":
                            msgType = "debit-transaction";
                            msgSubType = "expense";
                            txnType = "cash-spend";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            // When the default category was kept, each type swaps in its own
                            // fallback from the cache: Cash Spend for spend, Cash Income for
                            // income, A/c to A/c for a deposit and Loan for the four loan types.
                            if(isDefaultCategory) {
                                selectedCategoryName = CASH_SPEND;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CASH_SPEND, "expense");
                            }
                            break;
                        case "Income":
                            msgType = "credit-transaction";
                            msgSubType = "income";
                            txnType = "cash-income";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }

                            if(isDefaultCategory) {
                                selectedCategoryName = CASH_INCOME;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CASH_INCOME, "expense");
                            }
                            break;
                        case "Cash Deposit":
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cash-spend";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = AC_TO_AC;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(AC_TO_AC, "transfer-out");
                            }
                            break;
                        case "Loan given":
                            msgType = "debit-transaction";
                            msgSubType = "loan-given";
                            txnType = "cash-spend";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-out");
                            }
                            break;
                        case "Loan/Dues paid":
                            msgType = "debit-transaction";
                            msgSubType = "loan-taken-returned";
                            txnType = "cash-spend";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-out");
                            }
                            break;
                        case "Loan taken":
                            msgType = "credit-transaction";
                            msgSubType = "loan-taken";
                            txnType = "cash-income";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-in");
                            }
                            break;
                        case "Loan payment/Dues received":
                            msgType = "credit-transaction";
                            msgSubType = "loan-given-returned";
                            txnType = "cash-income";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-in");
                            }
                            break;
                    }
                    break;
                }
            }
            // Set for every cash transaction, even one whose label matched no cash type.
            paymentType = CASH;
        } else if ("credit-card".equalsIgnoreCase(userAccount.getType())) {

            // Credit and bank ids share one prefix and use the amount before any negation, so a
            // refund of 250 still gives an id containing 250.0.
            transaction.setMsgId("mv-usr-txn-" + amount + txnDate.getTime());
            for (String key : creditAccountTransactionTypes) {
                if (accountIndicator.equalsIgnoreCase(key)) {

                    switch (key) {
                        case "Spend":
                            msgType = "debit-transaction";
                            msgSubType = "expense";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setMerchantName("Unknown Receiver");
                            }

                            if(isDefaultCategory) {
                                selectedCategoryName = CREDIT_CARD;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CREDIT_CARD, "expense");
                            }
                            break;
                        case "Refund":
                            // A refund is stored with a negative amount: 250 becomes -250 while
                            // keeping the expense sub-type.
                            amount = amount * -1;
                            transaction.setAmount(amount);
                            msgType = "debit-transaction";
                            msgSubType = "expense";
                            txnType = "refund-reversal";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setMerchantName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = CREDIT_CARD;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CREDIT_CARD, "expense");
                            }
                            break;
                        case "Credit Card Payment":
                            msgType = "credit-transaction";
                            msgSubType = "transfer-in";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = CC_BILL_PAYMENT;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CC_BILL_PAYMENT, "transfer-in");
                            }
                            break;
                        // Negated like a refund, with the sender and merchant both set to the
                        // typed name or to Cash Reversal.
                        case "Cash Withdrawal Reversal":
                            amount = amount * -1;
                            transaction.setAmount(amount);
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cash-withdrawal-reversal";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setSenderName(CASH_REVERSAL);
                                transaction.setMerchantName( CASH_REVERSAL);
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = CASH_WITHDRAWAL;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        case "Cash Withdrawal":
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cash-withdrawal";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setMerchantName(CASH_WITHDRAWAL);
                            }
                            // A withdrawal always names the cash account as receiver, whatever
                            // merchant text was typed.
                            transaction.setReceiverAccountId(CASH);
                            transaction.setReceiverAccountType(CASH);
                            transaction.setReceiverName(CASH);

                            if(isDefaultCategory) {
                                selectedCategoryName = CASH_WITHDRAWAL;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        case "Loan given":
                            msgType = "debit-transaction";
                            msgSubType = "loan-given";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }

                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-out");
                            }
                            break;
                        case "Loan/Dues paid":
                            msgType = "debit-transaction";
                            msgSubType = "loan-taken-returned";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }

                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-out");
                            }
                            break;
                        case "Loan taken":
                            msgType = "credit-transaction";
                            msgSubType = "loan-taken";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }

                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-in");
                            }
                            break;
                        case "Loan payment/Dues received":
                            msgType = "credit-transaction";
                            msgSubType = "loan-given-returned";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }

                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-in");
                            }
                            break;
                    }
                    break;
                }
            }
            // Only the cash and credit-card branches set a payment type; bank transactions keep it
            // null.
            paymentType = "credit-card";
        } else if ("bank".equalsIgnoreCase(userAccount.getType())) {

            transaction.setMsgId("mv-usr-txn-" + amount + txnDate.getTime());
            for (String key : debitAccountTransactionTypes) {
                if (accountIndicator.equalsIgnoreCase(key)) {
                    switch (key) {
                        // Bank Spend and Refund keep the chosen or default category, because these
                        // two cases have no fallback block.
                        case "Spend":
                            msgType = "debit-transaction";
                            msgSubType = "expense";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setMerchantName("Unknown Receiver");
                            }
                            break;
                        case "Income":
                            msgType = "credit-transaction";
                            msgSubType = "income";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = INCOME;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(INCOME, "expense");
                            }
                            break;
                        case "Refund":
                            amount = amount * -1;
                            transaction.setAmount(amount);
                            msgType = "debit-transaction";
                            msgSubType = "expense";
                            txnType = "refund-reversal";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setMerchantName("Unknown Sender");
                            }
                            break;
                        case "Cash Withdrawal Reversal":
                            amount = amount * -1;
                            transaction.setAmount(amount);
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cash-withdrawal-reversal";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setSenderName(CASH_REVERSAL);
                                transaction.setMerchantName(CASH_REVERSAL);
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = CASH_WITHDRAWAL;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        case "Cash Withdrawal":
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cash-withdrawal";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setMerchantName(merchantName);
                            } else {
                                transaction.setMerchantName(CASH_WITHDRAWAL);
                            }
                            transaction.setReceiverAccountId("cash");
                            transaction.setReceiverAccountType("cash");
                            transaction.setReceiverName("cash");

                            if(isDefaultCategory) {
                                selectedCategoryName = CASH_WITHDRAWAL;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        case "Credit Card bill payment":
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cc-bill-payment";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = CC_BILL_PAYMENT;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(CC_BILL_PAYMENT, "transfer-out");
                            }
                            break;
                        case "Transfer to another account":
                            msgType = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = AC_TO_AC;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(AC_TO_AC, "transfer-out");
                            }
                            break;
                        case "Transfer from another account":
                            msgType = "credit-transaction";
                            msgSubType = "transfer-in";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = AC_TO_AC;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(AC_TO_AC, "transfer-in");
                            }
                            break;
                        case "Loan given":
                            msgType = "debit-transaction";
                            msgSubType = "loan-given";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-out");
                            }
                            break;
                        case "Loan/Dues paid":
                            msgType = "debit-transaction";
                            msgSubType = "loan-taken-returned";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setReceiverName(merchantName);
                            } else {
                                transaction.setReceiverName("Unknown Receiver");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-out");
                            }
                            break;
                        case "Loan taken":
                            msgType = "credit-transaction";
                            msgSubType = "loan-taken";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-in");
                            }
                            break;
                        case "Loan payment/Dues received":
                            msgType = "credit-transaction";
                            msgSubType = "loan-given-returned";
                            txnType = "regular";
                            if(StringUtils.isNotEmpty(merchantName)) {
                                transaction.setSenderName(merchantName);
                            } else {
                                transaction.setSenderName("Unknown Sender");
                            }
                            if(isDefaultCategory) {
                                selectedCategoryName = LOAN;
                                categoryId = MasterDataCache.getInstance(this).getCategoryKey(LOAN, "transfer-in");
                            }
                            break;
                    }
                    break;
                }
            }

        }
        // Written last, so any field a case left null stays null on the transaction.
        transaction.setTxnType(txnType);
        transaction.setMsgType(msgType);
        transaction.setMsgSubType(msgSubType);
        transaction.setCategoryId(categoryId);
        transaction.setPaymentType(paymentType);
    }

    /**
     * Binds every view and attaches their listeners. It runs once from onCreate, before any data
     * is loaded, and hides the main container until initializeView shows it.
     */
    public void setupViewComponents() {
        setTitle("Add Transaction");
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        mainContainer.setVisibility(View.GONE);
        contactSelectionContainer = (LinearLayout) findViewById(R.id.contactSelectionContainer);
        paidToContainer = (LinearLayout) findViewById(R.id.paidToContainer);

        accountNameTV = (TextView) findViewById(R.id.account_name_tv);
        spinnerAccountNames = (Spinner) findViewById(R.id.spinner_account_names);
        amountText = (AppCompatEditText) findViewById(R.id.amountTextEdit);
        amountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Watches the amount only until the split warning has been shown once, for this
                // session or for good, and never for Split or Loan sources.
                if(!splitAmountChangedWarningIssued && !Utils.getBoolean(context, Constants.PROPERTY_SPLIT_AMOUNT_CHNAGED_WARNING_ISSUED, false) && !"Split".equalsIgnoreCase(source) && !"Loan".equalsIgnoreCase(source)) {
                    if(splitNewGroupFragment != null && splitButtonEnabled) {
                        if(hasUnSavedChanges()) {
                            // Warns only when a split is active with a positive current amount and
                            // the new text is a positive number; the warning is recorded as shown
                            // in both places before the dialog appears.
                            if(splitNewGroupFragment.isSplitActive() && StringUtils.isNotEmpty(s.toString()) && Double.parseDouble(s.toString()) > 0) {
                                double currentAmt = splitNewGroupFragment.getSplitCalculator().getCurrentAmount();
                                if(currentAmt > 0) {
                                    splitAmountChangedWarningIssued = true;
                                    Utils.putBoolean(context, Constants.PROPERTY_SPLIT_AMOUNT_CHNAGED_WARNING_ISSUED, true);
                                    new AlertDialog.Builder(AddNeoTransactionActivity.this)
                                            .setTitle(getString(R.string.information))
                                            .setMessage(getResources().getString(R.string.split_data_warning_msg))
                                            .setPositiveButton("OK",null)
                                            .show();
                                }
                            }
                            // After the first change that makes the form dirty, splitting is
                            // disabled; from then on this watcher no longer touches the icon,
                            // because it requires the button to be enabled.
                            splitButtonEnabled = false;
                            iconSplit.setColorFilter(getResources().getColor(R.color.grey_medium));
                        } else {
                            splitButtonEnabled = true;
                            iconSplit.setColorFilter(getResources().getColor(R.color.black));
                        }
                    }
                }
            }
        });

        txnTopContainer = findViewById(R.id.txn_top_container);
        txnBottomContainer = findViewById(R.id.txn_bottom_container);

        iconSplit = (ImageView) findViewById(R.id.icon_split);
        TextView splitLbl = (TextView) findViewById(R.id.splitLbl);
        // The split icon and its label stay in their layout state, with no click handler, when
        // splitting is disabled in the app config.
        if( !AppConfig.splitDisabled ) {
            iconSplit.setVisibility(View.VISIBLE);
            splitLbl.setVisibility(View.VISIBLE);
            iconSplit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    splitButtonClicked();
                }
            });
        }

        categoryName = (TextView) findViewById(R.id.category_name);
        categoryIcon = (ImageView) findViewById(R.id.category_icon);
        selectCategoryLayout = findViewById(R.id.selectCategoryLayout);
        txnTypeTV = (TextView) findViewById(R.id.txn_type_tv);
        spinnerTxnTypeNames = (Spinner) findViewById(R.id.spinner_txn_types);
        merchantNameText = (AppCompatAutoCompleteTextView) findViewById(R.id.merchantNameTextEdit);

        txnDate = new Date();
        txnDateTV = (TextView) findViewById(R.id.txn_date_tv);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        txnDateTV.setText(DateUtils.formatDate(txnDate));

        reimbursableSwitch = (Switch) findViewById(R.id.switch_reimbursable);
        TextView yesNoTextView = (TextView) findViewById(R.id.yes_no_text_view);
        // From the reimbursements screen the switch starts checked, and the label order is
        // swapped.
        if( "Reimbursements".equalsIgnoreCase(source)) {
            reimbursableSwitch.setChecked(true);
            yesNoTextView.setText(getString(R.string.no_yes));
        } else {
            yesNoTextView.setText(getString(R.string.yes_no));
        }
        reimbursableLayout = (LinearLayout) findViewById(R.id.reimbursable_layout);
        reimbursableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reimbursableSwitch.performClick();
            }
        });
        reimbursableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user touch, so checking the switch from code does
                // not mark the tutorial as shown.
                if( ((Switch)buttonView).isPressed() ) {
                    Utils.putBoolean(context, Constants.PROPERTY_REIMBURSABLE_TUTORIAL_SHOWN, true);
                }
                if(isChecked ) {
                    reimbursableLayout.setBackgroundColor(getResources().getColor(Utils.PRIMARY_COLOR));
                } else {
                    setTutorialForReimbursable();
                }
            }
        });

        spendTypeTV =  (TextView) findViewById(R.id.text_spend_type);
        spendTypeSwitch = (Switch) findViewById(R.id.switch_spend_type);
        spendTypeLayout = (LinearLayout) findViewById(R.id.layout_spend_type);
        spendTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While splitting is still possible and the form has unsaved data, tapping the row
                // leaves the switch as it is.
                if(splitButtonEnabled && hasUnSavedChanges()) {
                    return;
                }
                spendTypeSwitch.performClick();
            }
        });

        notesET = (AppCompatEditText) findViewById(R.id.txn_notes);
        // One state entry with an empty state set matches every state, so the underline is the
        // same light grey whether focused or not.
        int[][] states = new int[][]{ new int[]{},};
        int[] colors = new int[]{ 0xFFDDDDDD};
        ColorStateList myList = new ColorStateList(states, colors);
        // Lollipop and later expose the tint on the view itself; older versions go through the
        // AppCompat support method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            merchantNameText.setBackgroundTintList(myList);
            amountText.setBackgroundTintList(myList);
            notesET.setBackgroundTintList(myList);
        } else {
            merchantNameText.setSupportBackgroundTintList(myList);
            amountText.setSupportBackgroundTintList(myList);
            notesET.setSupportBackgroundTintList(myList);
        }
        // While a finger is down the scroll view may not take the gesture, so the notes field can
        // scroll its own text; lifting the finger hands scrolling back, and returning false keeps
        // normal editing.
        notesET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        attachmentTV = (TextView) findViewById(R.id.attachment_txt);
        attachBillsScrollView = findViewById(R.id.attach_bills_scroll);
        attachBillContainer = (LinearLayout) findViewById(R.id.attachment_container);
        addAttachmentLayout = (LinearLayout) findViewById(R.id.add_attachment_layout);
        // Starting an attachment disables splitting first, then reserves the capture file before
        // the chooser needs its Uri.
        addAttachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splitButtonEnabled = false;
                iconSplit.setColorFilter(getResources().getColor(R.color.grey_medium));
                captureCameraImageFile();
                pickImageAndDocuments(AddNeoTransactionActivity.this, REQUEST_CODE_ATTACHMENTS);
            }
        });

        scroll = (ScrollView) findViewById(R.id.scroll_view);
        splitTxnContainer = (LinearLayout) findViewById(R.id.splitTxnContainer);

    }

    public void showAccountDialog(View view) {
        spinnerAccountNames.performClick();
    }

    /**
     * Shows the date picker under the tag datePicker and logs the touch.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new AddNeoTransactionActivity$DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
        logEvent("Touch Add Txn Date");
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    /**
     * Save calls createTxn directly, outside the createInitiated guard and the split notification
     * question of the save menu. Discard calls the base back handler, skipping this class's
     * unsaved-changes check.
     */
    protected void showSaveChangesDialog() {
        SaveChangesDialogFragment fragment = new SaveChangesDialogFragment();
        fragment.setOnSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createTxn(false);
            }
        });
        fragment.setOnDiscardListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AddNeoTransactionActivity.super.onBackPressed();
            }
        });
        fragment.show(getSupportFragmentManager(), "save-changes-dialog");
    }

    /**
     * Shows the selected category's name and icon on a circle tinted with its colour code. It does
     * nothing when no category is selected.
     */
    final void setCategoryIcon() {
        if(selectedCategory != null) {
            this.categoryName.setText(selectedCategory.getName());
            // Customized categories load an icon file named icon_lg_cat_ plus the icon file name
            // from IconFileManager, and fall back to the unknown icon when that file is missing.
            if(selectedCategory.isCustomized()) {
                IconFileManager ifm = new IconFileManager(context);
                File file = ifm.getFile("icon_lg_cat_" + selectedCategory.getIconFileName(), false);
                if(file.exists()) {
                    categoryIcon.setImageURI(Uri.parse(file.toURI().toString()));
                } else {
                    categoryIcon.setImageResource(R.drawable.icon_lg_cat_unknown);
                }
            } else {
                // Runs of characters other than a-z and 0-9 are removed, so food & drinks becomes
                // icon_lg_cat_fooddrinks; a missing resource gives id 0, which switches to the
                // unknown icon.
                String str =  "icon_lg_cat_" + selectedCategory.getIconFileName().replaceAll("[^a-z0-9]+","");
                int id = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
                if (id == 0) {
                    id = R.drawable.icon_lg_cat_unknown;
                }
                categoryIcon.setImageResource(id);
            }
            categoryIcon.setColorFilter(getResources().getColor(R.color.transparent));
            categoryIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_dynamic_color));
            // The circle drawable is cast to LayerDrawable so Utils can recolour it with the
            // category's colour code.
            LayerDrawable bgDrawable = (LayerDrawable) categoryIcon.getBackground();
            Utils.prepareIconBackground( bgDrawable,R.drawable.circle_dynamic_color, selectedCategory.getColorCode());
        }
    }

    /**
     * Adds a one-shot pre-draw listener that removes itself after its first run. It queues the
     * category tutorial only while the preference still asks for it and the selected item equals
     * one of the two hint texts, and then turns the preference off.
     */
    final void setTutorialForCategory() {
        selectCategoryLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (Utils.getBoolean(context, Constants.PROPERTY_CATEGORY_FOR_TXN_NEEDED, true) && spinnerTxnTypeNames.getSelectedItem() != null &&
                                (PAID_TO.equals(spinnerTxnTypeNames.getSelectedItem().toString()) || RECEIVED_FROM.equals(spinnerTxnTypeNames.getSelectedItem().toString()))) {
                            selectCategoryLayout.getViewTreeObserver().addOnPreDrawListener(new AddNeoTransactionActivity$25(AddNeoTransactionActivity.this));
                            Utils.putBoolean(context,Constants.PROPERTY_CATEGORY_FOR_TXN_NEEDED, false);
                        }
                        selectCategoryLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * Shows the reimbursable tutorial at most once: the preference is turned off right after the
     * layout listener is added.
     */
    private void setTutorialForReimbursable() {
        if (!Utils.getBoolean(this, Constants.PROPERTY_REIMBURSABLE_TUTORIAL_NEEDED, true)) {
            return;
        }
        reimbursableLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new TutorialLayoutListener(reimbursableLayout, new AddNeoTransactionActivity$26(this)));
        Utils.putBoolean(AddNeoTransactionActivity.this, Constants.PROPERTY_REIMBURSABLE_TUTORIAL_NEEDED,false);
    }

    /**
     * Installs a new type adapter for the given list. Three transfer types carry a note that they
     * do not count as spend or income, and the item listener is replaced on every call.
     */
    final void setTxnTypeAdapater(String[] txnTypes) {
        Map<String,String> transferTxnTypeInfo =  new HashMap<>();
        transferTxnTypeInfo.put("Transfer to another account", "Not Counted as Spend");
        transferTxnTypeInfo.put("Credit Card bill payment", "Not Counted as Spend");
        transferTxnTypeInfo.put("Transfer from another account", "Not Counted as Income");
        txnTypeAdapter = new TxnTypeAdapter(this,Arrays.asList(txnTypes), transferTxnTypeInfo);
        spinnerTxnTypeNames.setAdapter(txnTypeAdapter);
        // A type already chosen (a loan type in loan mode) stays chosen in the new list.
        int currentType = Arrays.asList(txnTypes).indexOf(txnTypeTV.getText().toString());
        if (currentType > 0) {
            spinnerTxnTypeNames.setSelection(currentType);
        }
        // The type's label, category, merchant, split and loan controls follow the chosen type.
        final AdapterView.OnItemSelectedListener typeControls = new AddNeoTransactionActivity$13(this);
        spinnerTxnTypeNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String selectedType = parent.getItemAtPosition(pos).toString();
                // Only Spend shows the reimbursable row; any other type hides and unchecks it, so
                // a hidden switch is never saved as on.
                boolean showHideReimbursable = selectedType.equalsIgnoreCase("Spend");
                reimbursableLayout.setVisibility(showHideReimbursable?View.VISIBLE:View.GONE);
                if(!showHideReimbursable) {
                    reimbursableSwitch.setChecked(false);
                } else {
                    setTutorialForReimbursable();
                }
                spendTypeLayout.setVisibility(userAccount != null && "business".equalsIgnoreCase(userAccount.getSystemLabel()) ? View.GONE : View.VISIBLE);
                setTutorialForCategory();
                typeControls.onItemSelected(parent, view, pos, id);
                refreshView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs only on first load, queuing the split step once the split icon is laid out; the
     * category step follows it.
     */
    private void fillUpTutorialScreens( boolean isFirstTimeLoad) {
        if(!isFirstTimeLoad) {
            return;
        }
        iconSplit.getViewTreeObserver().addOnGlobalLayoutListener(
                new TutorialLayoutListener(iconSplit, new AddNeoTransactionActivity$24(this)));
    }

    /**
     * Set when a category comes back from the picker, and logged as Category Used.
     */
    private boolean categoryUsed;
    /**
     * Steps for the multi-view tutorial, handed to the dialog when showMeSomeTutorial first builds
     * it.
     */
    List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();
    private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;

    /**
     * Shows at most one multi-view tutorial at a time. The dismiss listener clears the field so
     * the tutorial can be built again later.
     */
    final void showMeSomeTutorial() {
        if( multiViewFocusedDialogFragment == null ) {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this).setSteps(mCircleOverlayProperties);
            multiViewFocusedDialogFragment.setDismissListener(new TutorialDismissListener() {
                @Override
                public void onTutorialDismissed() {
                    multiViewFocusedDialogFragment = null;
                    new AddNeoTransactionActivity$27(AddNeoTransactionActivity.this).onTutorialDismissed();
                }
            });
            multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
        }
    }

    /**
     * The type list depends on the account, so it opens only after an account has been chosen.
     */
    public void showTxnTypeDialog(View view) {
        if(userAccount == null) {
            Toast.makeText(this, "Select an account first", Toast.LENGTH_LONG).show();
        } else {
            spinnerTxnTypeNames.performClick();
        }
    }

    /**
     * Opens a View/Delete popup above a thumbnail. The thumbnail's tag holds the full file path
     * that both actions use.
     */
    final void showPopupWindow(View v) {
        LayoutInflater inflater = getLayoutInflater();
        View popUp = inflater.inflate(R.layout.attachments_pop_up, null);
        TextView viewTV = (TextView) popUp.findViewById(R.id.view);
        TextView deleteTV = (TextView) popUp.findViewById(R.id.delete);

        final String billName = (String) v.getTag();
        viewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttachment(billName);
            }
        });

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = createDialog(billName);
                alertDialog.show();
            }
        });

        topPopUp = new TopPopupWindow(this,this);
        topPopUp.showUnderView(v, popUp);
    }

    /**
     * Popup for one attachment. While it is showing it listens to touches on the activity's root
     * view and dismisses itself when the user lifts a finger outside a button.
     */
    public static class TopPopupWindow extends PopupWindow implements View.OnTouchListener {

        AddNeoTransactionActivity activity;
        private View anchor;
        private View rootView;

        /**
         * Focusable and outside-touchable with a background drawable set, so touches outside the
         * popup can close it. Dismissal always switches the root touch filtering off again.
         */
        public TopPopupWindow( AddNeoTransactionActivity context, final Activity activity) {
            super(context);
            this.activity = (AddNeoTransactionActivity) activity;
            setFocusable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new BitmapDrawable());
            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setTouchFilteringOnRootView(false, activity, anchor);
                }
            });
        }

        /**
         * Caches the first child of the view with id root. Turning filtering on makes that view
         * ignore touches while obscured and routes its touches to this popup; turning it off
         * removes both.
         */
        public void setTouchFilteringOnRootView(boolean filterTouches, Activity activity, View v) {
            if( rootView == null ) {
                this.rootView = ((ViewGroup)activity.findViewById( R.id.root )).getChildAt(0);
            }
            if(this.rootView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    rootView.setFilterTouchesWhenObscured(filterTouches);
                }
                rootView.setOnTouchListener(filterTouches ? this : null);
            }
        }

        /**
         * From API 17, lifting a finger dismisses the popup unless the touch was on a Button in
         * the anchor's window. Returning false lets the touch reach the view as usual.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if ((v.getRootView() != anchor.getRootView() || !(v instanceof Button)) && MotionEvent.ACTION_UP == event.getActionMasked()) {
                    dismiss();
                }
            }
            return false;
        }

        /**
         * Places the content centred over the anchor, overlapping it, and turns root touch
         * filtering on before showing.
         */
        public void showUnderView(View anchor, View content) {
            this.anchor = anchor;
            setTouchFilteringOnRootView(true, activity, anchor);

            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            content.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contentWidth = content.getMeasuredWidth();
            int contentHeight = content.getMeasuredHeight();
            // With an anchor at x 100, width 200, height 120 and y 500, and content 150 by 60, x
            // is 100 + 100 - 75 = 125 and y is 500 - 54 + 120 = 566.
            int popupX = (location[0] + anchor.getMeasuredWidth() / 2 - contentWidth / 2);
            int popupY = (int) ((location[1] - contentHeight * 0.9) + anchor.getMeasuredHeight());
            int margin = (int) (contentWidth * 0.10);
            // Content wider than the anchor minus a 10 percent margin starts half a margin in:
            // content 190 wide gives margin 19, and since 190 is more than 181, x becomes 109 and
            // the content is centred horizontally.
            if (contentWidth > anchor.getMeasuredWidth() - margin) {
                popupX = (location[0] + margin / 2);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL);
                content.setLayoutParams(params);
            } else if (contentWidth < anchor.getMeasuredWidth()) {
                int extra = anchor.getMeasuredWidth() - contentWidth;
                popupX = location[0] + extra / 2;
            }

            setContentView(content);
            showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        }
    }

}
