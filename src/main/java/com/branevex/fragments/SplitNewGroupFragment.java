package com.branevex.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.SplitBaseActivity;
import com.branevex.adapters.ContactSuggestionAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.helpers.SplitCalculator;
import com.branevex.split.AccountTxnSaveTask;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * Splits a spend with people: contacts picked in the search box, or the members of a group picked
 * there. Each member's share is the amount divided equally, or what was typed for them. While the
 * split is open all of it shows; once closed only the members stay, in the spend's form.
 * Arguments: USER_TRANSACTION_ID (a stored spend, -1 for a new one), PROPERTY_SPLIT_GROUP_ID and
 * PROPERTY_INITIAL_TXN_AMOUNT.
 */
public class SplitNewGroupFragment extends BaseSplitSpendFragment {

    private static final String TAG = "SplitNewGroupFragment";

    public View memberListView;
    public View summaryView;
    public View footerView;
    View searchContainer;
    AutoCompleteTextView searchBox;
    CompoundButton equalSplitSwitch;
    LinearLayout membersContainer;
    TextView summaryText;

    private SplitCalculator splitCalculator;
    private int userTransactionId = -1;
    private String initialGroupId;
    private UserTransaction transaction;
    private boolean splitClosed;
    private boolean rendering;

    public SplitCalculator getSplitCalculator() {
        return splitCalculator;
    }

    public String getSplitGroupId() {
        return splitCalculator != null ? splitCalculator.getSplitGroupId() : null;
    }

    /** True once at least one other person shares the spend. */
    public boolean isSplitActive() {
        return splitCalculator != null && !splitCalculator.getOtherMembers().isEmpty();
    }

    @Override
    public boolean isSplitEnabled() {
        return true;
    }

    /** The spend's amount changed; an unequal split that no longer adds up throws. */
    public void setSplitAmount(double amount) {
        if (splitCalculator == null) {
            return;
        }
        try {
            splitCalculator.setAmount(amount);
        } finally {
            refreshSplitViews();
        }
    }

    /** True when the split can be closed: its shares add up to the amount (within one unit). */
    public boolean isReadyToClose() {
        if (isSplitActive() && !splitCalculator.isBalanced()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("The sum total of the split expenses does not add up to the transaction amount. Please correct the expenses split.")
                    .setNeutralButton("OK", null)
                    .show();
            return false;
        }
        if (splitCalculator != null) {
            splitCalculator.setSplitSaved(isSplitActive());
        }
        return true;
    }

    /** True shows only the members (split closed); false shows the whole split to edit. */
    public void setSplitOpen(boolean closed) {
        this.splitClosed = closed;
        refreshSplitViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_split_new_group, container, false);
        Bundle args = getArguments();
        double amount = 0;
        if (args != null) {
            userTransactionId = args.getInt("USER_TRANSACTION_ID", -1);
            initialGroupId = args.getString("PROPERTY_SPLIT_GROUP_ID");
            amount = args.getDouble("PROPERTY_INITIAL_TXN_AMOUNT", 0);
        } else if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            userTransactionId = getActivity().getIntent().getExtras().getInt("USER_TRANSACTION_ID", -1);
        }

        searchContainer = root.findViewById(R.id.splitSearchContainer);
        searchBox = (AutoCompleteTextView) root.findViewById(R.id.searchBx);
        searchBox.setAdapter(new ContactSuggestionAdapter(getActivity(), this, true));
        equalSplitSwitch = (CompoundButton) root.findViewById(R.id.equalSplitSwitch);
        memberListView = root.findViewById(R.id.splitMemberList);
        membersContainer = (LinearLayout) root.findViewById(R.id.splitMembersContainer);
        summaryView = root.findViewById(R.id.splitSummary);
        summaryText = (TextView) root.findViewById(R.id.splitSummaryText);
        footerView = root.findViewById(R.id.splitFooter);
        root.findViewById(R.id.splitDoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SplitBaseActivity) {
                    ((SplitBaseActivity) getActivity()).closeSplitTxnFragment();
                }
            }
        });
        equalSplitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!rendering && splitCalculator != null) {
                    splitCalculator.setDividedEqually(isChecked);
                    refreshSplitViews();
                }
            }
        });

        splitCalculator = new SplitCalculator(createMeMember(), amount);
        return root;
    }

    private SplitGroupMember createMeMember() {
        SplitGroupMember me = new SplitGroupMember();
        Contact meContact = null;
        try {
            meContact = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
        } catch (Exception e) {
            Log.e(TAG, "no me contact", e);
        }
        if (meContact != null) {
            me.setName(meContact.getName());
            me.setPhoneNumber(meContact.getPhoneNumber());
            me.setEmails(meContact.getEmails());
            me.setLocalProfilePicture(meContact.getProfilePicture());
        } else if (getActivity() instanceof BaseActivity) {
            User user = ((BaseActivity) getActivity()).getCurrentUser();
            String name = user.getFirstName();
            if (StringUtils.isNotEmpty(user.getLastName())) {
                name = name + " " + user.getLastName();
            }
            me.setName(StringUtils.isNotEmpty(name) ? name : "Me");
            me.setPhoneNumber(user.getPhoneNumber());
            me.setEmails(user.getEmail());
        }
        return me;
    }

    /** A stored spend gives the amount; a group given at the start gives the members. */
    @Override
    protected void loadData() {
        try {
            if (userTransactionId > 0) {
                transaction = DaoFactory.getUserTransactionDao(getConnection()).queryForId(userTransactionId);
                if (transaction != null && splitCalculator.getCurrentAmount() == 0) {
                    splitCalculator.setAmount(transaction.getAmount());
                }
            }
            if (StringUtils.isNotEmpty(initialGroupId) && splitCalculator.getSplitGroupId() == null) {
                useGroup(initialGroupId);
            }
        } catch (Exception e) {
            Log.e(TAG, "error loading the split", e);
        }
    }

    /** The members of a stored group replace the split's members. */
    final void useGroup(String groupId) {
        SplitGroupMemberDao memberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
        List<SplitGroupMember> members = memberDao.getBySplitGroupId(groupId);
        splitCalculator.clear();
        SplitGroupMember me = splitCalculator.getMeMember();
        for (SplitGroupMember member : members) {
            if (member.isDeleted()) {
                continue;
            }
            if (me.getPhoneNumber() != null && me.getPhoneNumber().equals(member.getPhoneNumber())) {
                member.setPaidForSplit(true);
                splitCalculator.setMeMember(member);
                me = member;
            } else {
                member.setPaidForSplit(false);
                splitCalculator.addMember(member);
            }
        }
        splitCalculator.setSplitGroupId(groupId);
    }

    @Override
    public void contactSelected(ContactType item) {
        if (item instanceof SplitGroup) {
            try {
                useGroup(((SplitGroup) item).getSplitGroupId());
            } catch (Exception e) {
                Log.e(TAG, "error reading the group's members", e);
            }
        } else if (item instanceof Contact) {
            Contact contact = (Contact) item;
            if (splitCalculator.hasMember(contact.getPhoneNumber())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Alert")
                        .setMessage(splitCalculator.getMeMember().getPhoneNumber() != null
                                && splitCalculator.getMeMember().getPhoneNumber().equals(contact.getPhoneNumber())
                                ? "Please select a contact other than yourself." : "This contact is already in the split.")
                        .setNeutralButton("Ok", null)
                        .show();
                return;
            }
            SplitGroupMember member = new SplitGroupMember();
            member.setName(contact.getName());
            member.setPhoneNumber(contact.getPhoneNumber());
            member.setEmails(contact.getEmails());
            member.setLocalProfilePicture(contact.getProfilePicture());
            member.setNewMember(true);
            member.setPaidForSplit(false);
            splitCalculator.addMember(member);
            splitCalculator.setSplitGroupId(null);
        }
        if (searchBox != null) {
            Utils.hideKeyboard(getActivity(), searchBox.getWindowToken());
        }
        refreshSplitViews();
    }

    @Override
    public void refreshView() {
        refreshSplitViews();
    }

    /** Draws the members with their shares and the summary, as the split's state asks. */
    public void refreshSplitViews() {
        if (membersContainer == null || getActivity() == null || splitCalculator == null) {
            return;
        }
        rendering = true;
        equalSplitSwitch.setChecked(splitCalculator.isDividedEqually());
        membersContainer.removeAllViews();
        membersContainer.addView(createMemberRow(splitCalculator.getMeMember(), true));
        for (SplitGroupMember member : splitCalculator.getOtherMembers()) {
            membersContainer.addView(createMemberRow(member, false));
        }
        double total = splitCalculator.getTotalOfShares();
        summaryText.setText("Total " + Utils.getCurrencyFormat().format(splitCalculator.getCurrentAmount())
                + ", split " + (splitCalculator.getOtherMembers().size() + 1) + " ways, shares add up to "
                + Utils.getCurrencyFormat().format(total));
        summaryText.setTextColor(getResources().getColor(splitCalculator.isBalanced() ? R.color.credit_color : R.color.debit_color));
        if (splitClosed) {
            searchContainer.setVisibility(View.GONE);
            equalSplitSwitch.setVisibility(View.GONE);
            memberListView.setVisibility(isSplitActive() ? View.VISIBLE : View.GONE);
            summaryView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else {
            searchContainer.setVisibility(View.VISIBLE);
            equalSplitSwitch.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
        rendering = false;
    }

    private View createMemberRow(final SplitGroupMember member, boolean me) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.split_member_item, membersContainer, false);
        ((TextView) row.findViewById(R.id.memberName)).setText(me ? "You" : member.getName());
        final EditText amountView = (EditText) row.findViewById(R.id.memberAmount);
        amountView.setText(String.valueOf(member.getSplitAmount()));
        amountView.setEnabled(!splitClosed);
        amountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (rendering) {
                    return;
                }
                double share = 0;
                try {
                    share = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    // an empty share counts as 0
                }
                splitCalculator.setMemberAmount(member, share);
                rendering = true;
                equalSplitSwitch.setChecked(false);
                rendering = false;
                summaryText.setText("Total " + Utils.getCurrencyFormat().format(splitCalculator.getCurrentAmount())
                        + ", shares add up to " + Utils.getCurrencyFormat().format(splitCalculator.getTotalOfShares()));
                summaryText.setTextColor(getResources().getColor(splitCalculator.isBalanced() ? R.color.credit_color : R.color.debit_color));
            }
        });
        View remove = row.findViewById(R.id.removeMember);
        if (me || splitClosed) {
            remove.setVisibility(View.GONE);
        } else {
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    splitCalculator.removeMember(member);
                    refreshSplitViews();
                }
            });
        }
        return row;
    }

    /**
     * Splits the stored spend (the split screen's Save): its rows and the members' balances are
     * written, and the screen closes.
     */
    @Override
    public boolean save() {
        if (transaction == null || !isSplitActive()) {
            new AlertDialog.Builder(getActivity()).setTitle("Alert")
                    .setMessage("Please add the people to split this spend with.")
                    .setNeutralButton("OK", null).show();
            return false;
        }
        if (!isReadyToClose()) {
            return false;
        }
        new AccountTxnSaveTask((BaseActivity) getActivity(), transaction.getAccountId(), transaction, null, null,
                splitCalculator, splitCalculator.getSplitGroupId(), null, null, null, false).execute();
        return true;
    }
}
