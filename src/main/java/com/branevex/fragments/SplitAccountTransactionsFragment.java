/*
 * Shows the split-expense history between the user and one counterpart account, whose id comes
 * from the fragment arguments. onCreateView reads that id and binds the views. loadData fetches
 * the account, the contacts, and the latest and earliest split transaction dates. refreshView
 * turns these into a balance header plus month cards, each a child fragment for one month, tracked
 * in monthFragments with the header card first.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitAccountTransactionsFragment extends BaseFragment {

    private ImageView profilePic;
    private TextView balanceLabel;
    private TextView totalAmountView;

    private Button markReceivedButton;
    private LinearLayout cardsContainer;

    /**
     * Kept in the order added; index 0 is the header card, whose begin-date argument refreshView
     * compares with the latest transaction's month.
     */
    List<SplitAccountTransactionsOfAMonthFragment> monthFragments
            = new ArrayList<SplitAccountTransactionsOfAMonthFragment>();

    private CaseInsensitiveMap<UserBiller> billers = new CaseInsensitiveMap<UserBiller>();

    CustomScrollView scrollView;
    SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");

    /**
     * -1 means no date is known, which is also the value left when loadData fails before setting
     * it.
     */
    long earliestTxnDate = -1;
    long latestTxnDate = -1;
    Contact counterpartContact;
    private Contact meContact;
    LinearLayout pullToUpdateLayout;
    UserAccountDao accountDao = null;
    SplitTransactionDataDao splitDataDao = null;
    String accountId = null;
    UserAccount account;
    private ImageButton addButton;

    public SplitAccountTransactionsFragment() {
    }

    /**
     * The card receives the month's begin time in milliseconds and the account id. Only the header
     * card replaces the container's contents, which drops earlier cards; the others are appended.
     * commitAllowingStateLoss lets this run even after the activity's state has been saved.
     */
    final void addMonthCard(Date refDate, String accId, boolean isHeader) {
        Bundle monthArgs = new Bundle();
        monthArgs.putLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE", refDate.getTime());
        monthArgs.putString("PROPERTY_SPLIT_USER_ACCOUNT_ID", accId);
        SplitAccountTransactionsOfAMonthFragment fragment = new SplitAccountTransactionsOfAMonthFragment();
        fragment.setArguments(monthArgs);
        if (isHeader) {
            monthArgs.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED", true);
            getFragmentManager().beginTransaction().replace(R.id.monthlyAccountCardsContainer, fragment).commitAllowingStateLoss();
        } else {
            monthArgs.putBoolean("PROPERTY_SPLIT_TXNS_HEADER_REQUIRED", false);
            getFragmentManager().beginTransaction().add(R.id.monthlyAccountCardsContainer, fragment).commitAllowingStateLoss();
        }
        monthFragments.add(fragment);
    }

    public void addTxn(View v) {
        Intent intent = new Intent(getActivity(), AddNeoTransactionActivity.class);
        // The activity's title is passed to the add screen as the "source" extra.
        intent.putExtra("source", getActivity().getTitle());
        startActivity(intent);
    }

    @Override
    protected final void loadData() {
        try {
            // The account and the counterpart contact are both looked up by the same accountId.
            // Any exception, such as a missing me contact, is logged, and the fields not yet
            // reached keep their previous values.
            SplitTransactionDao splitTransactionDao = DaoFactory.getSplitTransactionDao(getConnection());
            DaoFactory.getSplitTransactionDataDao(getConnection());
            meContact = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
            account = DaoFactory.getUserAccountDao(getConnection()).queryForId(accountId);
            counterpartContact = DaoFactory.getContactDao(getConnection()).queryForId(accountId);
            // Both dates are stored as epoch milliseconds for the payer phone number and payee
            // account pair.
            latestTxnDate = splitTransactionDao.getLatestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), account.getId());
            earliestTxnDate = splitTransactionDao.getEarliestTxnDateByPayerAndPayee(meContact.getPhoneNumber(), account.getId());
        } catch (Exception se) {
            Log.e("SplitATxnsFragment", "", se);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_split_transactions_accounts, container, false);

        // The id must be in the arguments before loadData runs, since loadData queries by it.
        accountId = getArguments().getString("PROPERTY_SPLIT_USER_ACCOUNT_ID");
        profilePic = (ImageView) contentView.findViewById(R.id.profilePic);
        balanceLabel = (TextView) contentView.findViewById(R.id.iOweLabel);
        totalAmountView = (TextView) contentView.findViewById(R.id.totalAmount);
        markReceivedButton = (Button) contentView.findViewById(R.id.markAsReceivedBtn);
        cardsContainer = (LinearLayout) contentView.findViewById(R.id.monthlyAccountCardsContainer);
        pullToUpdateLayout = (LinearLayout) contentView.findViewById(R.id.pull_to_update_layout);
        addButton = (ImageButton) contentView.findViewById(R.id.add_button);
        addButton.setOnClickListener(new AddButtonClickListener(this));

        scrollView = (CustomScrollView) contentView.findViewById(R.id.transactions_scroll);

        // The slide_up animation is forced to 1000 ms for the pull-to-update bar.
        Animation transacitonsAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        transacitonsAnim.setDuration(1000);

        pullToUpdateLayout.startAnimation(transacitonsAnim);
        pullToUpdateLayout.setVisibility(View.VISIBLE);

        return contentView;
    }

    @Override
    public final void refreshView() {
        if (account != null) {
            // A latest month newer than the header card's (e.g. an expense just added) starts the
            // cards again from that month.
            if (monthFragments.size() > 0 && latestTxnDate != -1 && DateUtils.startOfMonth(new Date(latestTxnDate)).getTime()
                    > monthFragments.get(0).getArguments().getLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE")) {
                monthFragments.clear();
            }
            // With no cards and a known latest date, the period becomes that month and a header
            // card is added; when latestTxnDate is -1 no cards are created.
            if(monthFragments.size() == 0 && latestTxnDate != -1) {
                begDate = DateUtils.startOfMonth(new Date(latestTxnDate));
                endDate = DateUtils.endOfMonth(new Date(latestTxnDate));
                addMonthCard(begDate, account.getId(), true);
            }

        }

        if (scrollView != null) {
            // A new bottom listener is set on every refresh, replacing the previous one.
            scrollView.setBottomThreshold(0);
            scrollView.setBottomListener(new TransactionsScrollListener(this));
        }

        // The photo is set only when the contact has a picture reference and loading it returns a
        // bitmap; otherwise the layout's image stays.
        if(counterpartContact != null && StringUtils.isNotEmpty(counterpartContact.getProfilePicture())) {
            Bitmap photoBitmap = ContactUtils.loadContactPhoto(getActivity(), getActivity().getContentResolver(), counterpartContact.getProfilePicture());
            if(photoBitmap != null) {
                profilePic.setImageBitmap(photoBitmap);
            }
        }
        // A negative balance means the user owes, so the sign is flipped for display: -250 shows
        // 250 in the debit colour, while zero or positive shows "owes me" in the credit colour.
        if (account != null && account.getCurrentBalance() < 0) {
            balanceLabel.setText("I owe " + account.getName());
            totalAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(account.getCurrentBalance() * -1));
            totalAmountView.setTextColor(getResources().getColor(R.color.debit_color));
        } else if (account != null) {
            balanceLabel.setText(account.getName() + " owes me");
            totalAmountView.setText(Utils.getCurrencyFormatNoDecimals().format(account.getCurrentBalance()));
            totalAmountView.setTextColor(getResources().getColor(R.color.credit_color));
        }

        // Every tracked card is refreshed, including one just added above.
        for (SplitAccountTransactionsOfAMonthFragment monthFragment : monthFragments) {
            monthFragment.refresh();
        }
    }
}
