/*
 * Lets the user pick the other party of a loan and decides whether that person should be notified
 * about it. onCreateView stores the arguments: loan type, transaction id, edit flag, and sender
 * and receiver account ids. loadData uses those fields to find the contact, either from a stored
 * transaction or from an account id. refreshView then shows either that contact's card or the
 * search box. contactSelected handles a contact picked from the suggestions: it puts the picked
 * contact in place and sets keepIssuingLoanNotification from a saved option or from a dialog.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.adapters.ContactSuggestionAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.exceptions.FragmentException;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;

public class LoanDetailsFragment extends BaseSplitSpendFragment {

    /**
     * Id of an existing loan transaction; loadData queries it only when it is above zero, and
     * Bundle.getInt returns 0 for a missing key, so an absent argument also skips the query.
     */
    int loanTxnId = -1;
    UserTransaction loanTransaction;
    /**
     * contactSelected sets this to false for option 2 and true for option 3; for option 1 it is
     * left as it was.
     */
    public boolean keepIssuingLoanNotification;
    /**
     * When true, refreshView hides both the search box and the remove button, even if a contact is
     * shown.
     */
    private boolean disableEdit = false;
    private String senderAccountId;
    private String receiverAccountId;

    AppCompatAutoCompleteTextView searchBox;
    View searchBoxContainer;
    LinearLayout selectedContactContainer;
    ImageView profilePic;
    TextView contactName;
    ImageView removeContactBtn;
    String loanType;
    /**
     * The chosen other party: null until loadData or contactSelected finds one, and handed out by
     * getContact.
     */
    Contact contact;
    Contact meContact;

    /**
     * Resolves the contact in priority order: stored transaction first, then the sender account
     * id, then the receiver account id. Any exception, including a null message subtype, is only
     * logged and leaves contact unchanged.
     */
    @Override
    protected final void loadData() {
        try {
            ContactDao contactDao = DaoFactory.getContactDao(getConnection());
            meContact = contactDao.getFirstMeContact();
            String contactId = null;
            if (loanTxnId > 0) {
                loanTransaction = DaoFactory.getUserTransactionDao(getConnection()).queryForId(loanTxnId);
                // Subtype picks the side: for "loan-given-returned" or "loan-taken" the other
                // party is the sender, and for "loan-taken-returned" or "loan-given" it is the
                // receiver. Any other subtype leaves contactId null, so no contact is loaded.
                boolean lenderConatct = loanTransaction != null && (loanTransaction.getMsgSubType().equalsIgnoreCase("loan-given-returned") || loanTransaction.getMsgSubType().equalsIgnoreCase("loan-taken"));
                boolean borrowerContact = loanTransaction != null && (loanTransaction.getMsgSubType().equalsIgnoreCase("loan-taken-returned") || loanTransaction.getMsgSubType().equalsIgnoreCase("loan-given"));
                if (lenderConatct) {
                    contactId = loanTransaction.getSenderAccountId();
                } else if (borrowerContact) {
                    contactId = loanTransaction.getReceiverAccountId();
                }
            } else if (StringUtils.isNotEmpty(senderAccountId)) {
                contactId = senderAccountId;
            } else if (StringUtils.isNotEmpty(receiverAccountId)) {
                contactId = receiverAccountId;
            }
            // Contacts are fetched by primary key, here with an account id and in contactSelected
            // with a phone number.
            if (StringUtils.isNotEmpty(contactId)) {
                contact = contactDao.queryForId(contactId);
            }
        } catch (Exception e) {
            Log.e("BaseFragment", "", e);
        }
    }

    @Override
    public final boolean isSplitEnabled() {
        // Loans are never split, so the split controls of the base fragment stay off.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.loan_details_fragment, container, false);

        // getArguments() must be non-null here; every argument is read unguarded.
        loanType = getArguments().getString("PROPERTY_LOAN_TYPE");
        loanTxnId = getArguments().getInt("PROPERTY_LOAN_TXN_ID");
        disableEdit = getArguments().getBoolean("DISABLE_EDIT");
        senderAccountId = getArguments().getString("PROPERTY_SENDER_ACCOUNT_ID");
        receiverAccountId = getArguments().getString("PROPERTY_RECEIVER_ACCOUNT_ID");

        searchBoxContainer = rootView.findViewById(R.id.searchBxContainer);
        searchBox = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.searchBx);
        selectedContactContainer = (LinearLayout) rootView.findViewById(R.id.selectedContactContainer);
        profilePic = (ImageView) rootView.findViewById(R.id.profilePic);
        contactName = (TextView) rootView.findViewById(R.id.contactName);
        removeContactBtn = (ImageView) rootView.findViewById(R.id.removeContact);
        ImageView refreshIcon = (ImageView) rootView.findViewById(R.id.refreshIcon);

        // Suggestions come from ContactSuggestionAdapter, which is given this fragment.
        ContactSuggestionAdapter autoCompleteAdapter = new ContactSuggestionAdapter(getActivity(), this, false);
        searchBox.setAdapter(autoCompleteAdapter);

        refreshIcon.setOnClickListener(new RefreshIconClickListener(this));

        return rootView;
    }

    /**
     * Handles a suggestion the user picked. If the current user cannot be loaded, it stops there,
     * and the keyboard stays open when the load throws. Picking the user's own number shows an
     * alert and changes nothing. Otherwise the contact card replaces the search box, and the
     * notification choice is settled.
     */
    @Override
    public void contactSelected(ContactType item) {

        User user = null;
        try {
            user = getBaseActivity().getCurrentUser();
            Utils.hideKeyboard(getBaseActivity(), searchBox.getWindowToken());
        } catch (FragmentException fe) {
            Log.e("BaseFragment", "", fe);
        }
        if (null == user) {
            return;
        }
        // Matching is by phone number only, and the item is assumed to be a Contact; any other
        // ContactType would fail the cast.
        if (user.getPhoneNumber().equals(((Contact) item).getPhoneNumber())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Alert")
                    .setMessage("Please select a contact other than yourself.")
                    .setNeutralButton("Ok", new AlertOkClickListener(this))
                    .show();
            return;
        }
        searchBoxContainer.setVisibility(View.GONE);
        selectedContactContainer.setVisibility(View.VISIBLE);
        ContactUtils.setCircularContactImage(getActivity(), profilePic, ((Contact) item).getProfilePicture(), R.drawable.ic_split_profile_pic_generic, 32);
        contactName.setText(item.getName());
        // The picked item is used first and then replaced by the stored row with the same phone
        // number; if that query throws, the picked item stays in use.
        contact = (Contact) item;
        try {
            ContactDao contactDao = DaoFactory.getContactDao(getConnection());
            contact = contactDao.queryForId(contact.getPhoneNumber());
        } catch (Exception e) {
            Log.e("BaseFragment", "", e);
        }
        // Saved option defaults to 1, so with no stored preference the ask-each-time path is used.
        int ntfOption = Utils.getInt(getActivity(), "PROPERTY_KEEP_ISSUING_LOAN_NTF", 1);

        // 2: never notify, 3: always notify, 1: ask each time
        if (2 == ntfOption) {
            keepIssuingLoanNotification = false;
            return;
        }
        if (3 == ntfOption) {
            keepIssuingLoanNotification = true;
            return;
        }
        // The dialog is only shown when the contact's own isSendLoanNotification is false;
        // otherwise nothing is asked and the flag keeps its value.
        if ((1 == ntfOption) && !contact.isSendLoanNotification()) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View msgRoot = inflater.inflate(R.layout.loan_notification_view, null);
            TextView loanNtfMsg = (TextView) msgRoot.findViewById(R.id.loanNtfMsg);
            TextView doNotNotifyBtn = (TextView) msgRoot.findViewById(R.id.doNotNotifyBtn);
            TextView notifyBtn = (TextView) msgRoot.findViewById(R.id.notifyBtn);
            CheckBox checkBox = (CheckBox) msgRoot.findViewById(R.id.checkbox);
            loanNtfMsg.setText(new StringBuilder().append("Would you like to notify ").append(contact.getFirstName()).append(" with a message about the loan").toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(msgRoot);
            // The dialog cannot be dismissed by back or an outside tap, so the user has to press
            // one of the two buttons.
            builder.setCancelable(false);
            AlertDialog dlg = builder.create();
            // Set up the buttons
            notifyBtn.setOnClickListener(new NotifyClickListener(this, dlg, checkBox));
            doNotNotifyBtn.setOnClickListener(new DoNotNotifyClickListener(this, dlg, checkBox));
            dlg.show();
        }

    }

    @Override
    public final void refreshView() {
        // Hint depends on direction: "Loan given" and "Loan/Dues paid" are outgoing ("Paid to"),
        // and every other type, including null, gets "Received from".
        if ("Loan given".equals(loanType) || "Loan/Dues paid".equals(loanType)) {
            searchBox.setHint("Paid to");
        } else {
            searchBox.setHint("Received from");
        }
        // With no contact, the visibility of the search box and card is left as it is.
        if (null != contact) {
            selectedContactContainer.setVisibility(View.VISIBLE);
            searchBoxContainer.setVisibility(View.GONE);
            ContactUtils.setCircularContactImage(getActivity(), profilePic, contact.getProfilePicture(), R.drawable.ic_split_profile_pic_generic, 32);
            contactName.setText(contact.getName());
        }

        // Runs after the contact branch so that disableEdit overrides the search box visibility
        // set there.
        if (disableEdit) {
            searchBoxContainer.setVisibility(View.GONE);
            removeContactBtn.setVisibility(View.GONE);
        } else {
            removeContactBtn.setVisibility(View.VISIBLE);
            // A new listener is attached on every refresh, replacing the previous one.
            removeContactBtn.setOnClickListener(new RemoveContactClickListener(this));
        }
    }

    public final Contact getContact() {
        return contact;
    }

    @Override
    public final void onAmountsUpdated(double txnAmount, double spentOnMeAmount) {

    }


}
