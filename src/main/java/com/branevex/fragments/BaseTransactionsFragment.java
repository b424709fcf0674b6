/*
 * Base screen for transaction lists that loads every user account and a subclass-supplied
 * transaction list, totals the transactions, and draws the summary and list views. loadData builds
 * an id-to-account map, links each child account to its parent, calls loadTransactions, and
 * recomputes balance, totalCredits and totalDebits. refreshView then copies the loaded
 * transactions into the list the adapter shares, lets updateContent adjust the header, and shows
 * or hides each section through the overridable show* and label hooks. The view fields are filled
 * in onCreateView, so refreshView needs onCreateView to have run first; it returns early once the
 * fragment is detached.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class BaseTransactionsFragment extends BaseFragment {

    /**
     * Hidden at the start of every refreshView; it is never shown again here.
     */
    ProgressBar progressBar;

    ImageView categoryIcon;
    TextView accountTypeView;
    TextView txnCategoryView;
    TextView titleView;
    CheckBox showTransfersCheckBox;

    ListView transactionList;

    Context context;

    View creditContainer;
    View debitContainer;
    View balanceContainer;
    View balanceDateContainer;
    TextView totalCreditsView;
    TextView totalDebitsView;
    TextView totalCreditsLabel;
    TextView totalDebitsLabel;
    TextView balanceAmountView;
    TextView balanceLabel;
    TextView balanceDateView;
    TextView balanceDateLabel;

    /**
     * Credits minus debits over the loaded transactions: credits subtract from it and debits add
     * to it. Recomputed from zero on every loadData.
     */
    double balance;
    /**
     * Sum of effective credit amounts, reduced by each cash-forward debit, so money forwarded out
     * of a month cancels out of its credits.
     */
    double totalCredits;
    double totalDebits;

    private TextView noTxnsMessageView;

    /**
     * The last loaded transactions; null after resetData until loadData runs again.
     */
    List<UserTransaction> transactions;

    protected boolean showCategoryIcon() {
        return false;
    }

    protected boolean showTransfersToggle() {
        return false;
    }

    boolean showTransfers = false;

    protected abstract List<UserTransaction> loadTransactions();

    protected abstract void updateContent();

    protected boolean showCredits() {
        return false;
    }

    protected boolean showBalanceSection() {
        return false;
    }

    protected String getCreditsLabel() {
        return null;
    }

    protected String getDebitsLabel() {
        return null;
    }

    /**
     * Taken from the "filter" argument in onCreateView, defaulting to "All"; here it only appears
     * in the load error log.
     */
    String filter = null;
    int transactionCount = 0;

    protected boolean loaded;

    /**
     * Rebuilt by each successful loadData and emptied by resetData; parent lookups during linking
     * read from this map.
     */
    Map<String, UserAccount> accountsById = new CaseInsensitiveMap<>();
    TransactionListAdapter listAdapter;

    /**
     * The same list object is handed to the adapter, so refreshView clears and refills it in place
     * and then notifies the adapter instead of replacing it.
     */
    List<UserTransaction> displayedTransactions = new ArrayList<>();

    /**
     * Matches the message type without regard to case; a transaction that is neither credit nor
     * debit counts toward no total.
     */
    protected boolean isCreditTransaction(UserTransaction txn) {
        return "credit-transaction".equalsIgnoreCase(txn.getMsgType());
    }

    protected boolean isDebitTransaction(UserTransaction txn) {
        return "debit-transaction".equalsIgnoreCase(txn.getMsgType());
    }

    protected int getLayoutId() {
        return R.layout.fragment_transactions_new;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here, since there is no null check before containsKey.
        filter = args.containsKey("filter") ? args.getString("filter") : "All";

        View view = inflater.inflate(getLayoutId(), container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        categoryIcon = (ImageView) view.findViewById(R.id.txn_category_icon);
        accountTypeView = (TextView) view.findViewById(R.id.account_type_tv);
        txnCategoryView = (TextView) view.findViewById(R.id.txnCategory);
        titleView = (TextView) view.findViewById(R.id.txn_title);
        showTransfersCheckBox = (CheckBox) view.findViewById(R.id.show_transfers_cb);
        // The listeners get this fragment, so they can reach its fields such as the shared
        // transaction list.
        showTransfersCheckBox.setOnCheckedChangeListener(new ShowTransfersCheckListener(this));

        transactionList = (ListView) view.findViewById(R.id.transactionList);
        listAdapter = new TransactionListAdapter(this, getActivity(), displayedTransactions);
        transactionList.setAdapter(listAdapter);
        transactionList.setOnItemClickListener(new TransactionListClickListener(this));
        transactionList.setMultiChoiceModeListener(new TransactionMultiChoiceListener(this));

        creditContainer = view.findViewById(R.id.credit_container);
        debitContainer = view.findViewById(R.id.debit_container);
        balanceContainer = view.findViewById(R.id.balance_container);
        balanceDateContainer = view.findViewById(R.id.balance_date_container);
        totalCreditsView = (TextView) view.findViewById(R.id.total_credits);
        totalCreditsLabel = (TextView) view.findViewById(R.id.total_credits_label);
        totalDebitsView = (TextView) view.findViewById(R.id.total_debits);
        totalDebitsLabel = (TextView) view.findViewById(R.id.total_debits_label);
        balanceAmountView = (TextView) view.findViewById(R.id.balance_amount);
        balanceLabel = (TextView) view.findViewById(R.id.balance_label);
        balanceDateView = (TextView) view.findViewById(R.id.balance_date);
        balanceDateLabel = (TextView) view.findViewById(R.id.balance_date_label);
        noTxnsMessageView = (TextView)view.findViewById(R.id.no_txns_msg);
        return view;
    }

    /**
     * Shows a tag for the account-type filter: hidden when the filter has no personal and no
     * business accounts, BUSINESS when only business is selected, PERSONAL when only personal is
     * selected, and PERSONAL/BUSINESS otherwise, which includes neither being selected. Nothing
     * changes when the view or the filter instance is null.
     */
    protected final void updateAccountTypeTag() {
        if (accountTypeView != null) {
            AccountFilter filter = AccountFilter.getInstance();
            if (filter != null) {
                if (filter.getPersonalAccounts().size() == 0 && filter.getBusinessAccounts().size() == 0) {
                    accountTypeView.setVisibility(View.GONE);
                } else {
                    accountTypeView.setVisibility(View.VISIBLE);
                    if (filter.isBusinessSelected() && !filter.isPersonalSelected()) {
                        accountTypeView.setText("business".toUpperCase());
                        accountTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
                    } else if (!filter.isBusinessSelected() && filter.isPersonalSelected()) {
                        accountTypeView.setText("personal".toUpperCase());
                        accountTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
                    } else {
                        accountTypeView.setText("PERSONAL/BUSINESS");
                        accountTypeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
                    }
                }
            }
        }
    }

    @Override
    protected final void resetData() {
        super.resetData();
        // Dropping the map and the list forces the next loadData to rebuild both from the
        // database.
        accountsById.clear();
        transactions = null;
    }

    @Override
    protected final void loadData() {
        UserAccountDao accountDao;
        ConnectionSource cs = getConnection();
        if (cs != null) {
            try {
                accountDao = DaoFactory.getUserAccountDao(cs, true);
                // Cleared only once a DAO is obtained, so a missing connection keeps the accounts
                // from the previous load.
                accountsById.clear();
                for (final UserAccount account : accountDao.queryForAll()) {
                    accountsById.put(account.getId(), account);
                }
            } catch (Exception e) {
                // A failed query is logged and the load goes on; transactions still load, with
                // whatever accounts were already in the map.
                Log.e("BaseFragment", "error initializing transactions for account: " + filter, e);
            }
        }
        // Second pass, run after all accounts are in the map, so a parent is found no matter which
        // order the query returned the accounts in; children whose parent is not loaded stay
        // unlinked.
        for (UserAccount tmpAccount : accountsById.values()) {
            String parentAccountId = tmpAccount.getParentAccountId();
            if (parentAccountId != null) {
                UserAccount parentAccount = accountsById.get(parentAccountId);
                if (parentAccount != null) {
                    parentAccount.addLinkedAccount(tmpAccount);
                }
            }
        }
        transactions = loadTransactions();
        if (transactions == null) {
            // A null result from the subclass becomes an empty list, so the totals loop and later
            // size checks always have a list to read.
            transactions = Collections.<UserTransaction>emptyList();
        }

        balance = 0.0d;
        totalCredits = 0.0d;
        totalDebits = 0.0d;
        transactionCount = transactions.size();
        for (UserTransaction txn : transactions) {
            boolean cn = isCreditTransaction(txn);
            boolean dn = isDebitTransaction(txn);
            // Credit is checked first, so a transaction matching both types is counted only as a
            // credit.
            if (cn) {
                // Example: a credit of 500 and a debit of 200 give balance -300, totalCredits 500
                // and totalDebits 200.
                balance -= getEffectiveAmount(txn);
                totalCredits += getEffectiveAmount(txn);
            } else if (dn) {
                balance += getEffectiveAmount(txn);
                // A cash-forward debit moves cash to a later month, so it reduces this month's
                // credits instead of adding to debits. Forwarding 100 out of 500 in credits leaves
                // totalCredits at 400.
                if ("cash-forward".equalsIgnoreCase(txn.getTxnType())) {
                    totalCredits -= getEffectiveAmount(txn);
                } else if (this instanceof AccountTransactionsFragment || this instanceof CashTransactionsFragment) {
                    totalDebits += getEffectiveAmount(txn);
                } else {
                    totalDebits += txn.getAmount();
                }
            }
        }
    }

    @Override
    public final void refreshView() {
        if (getActivity() == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The list is shown even when empty; the no-transactions message below covers that case.
        transactionList.setVisibility(View.VISIBLE);
        displayedTransactions.clear();
        if (transactions != null) {
            // Copied rather than shared, so the adapter's list stays separate from the loaded list
            // that the next load replaces.
            displayedTransactions.addAll(this.transactions);
        }
        // Both balance rows are hidden before updateContent, so a subclass that wants them must
        // make them visible there.
        balanceContainer.setVisibility(View.GONE);
        balanceDateContainer.setVisibility(View.GONE);
        // Runs after the copy into displayedTransactions, so subclasses can filter or reorder what
        // the adapter will show.
        updateContent();

        if (showCategoryIcon()) {
            categoryIcon.setVisibility(View.VISIBLE);
        } else {
            categoryIcon.setVisibility(View.GONE);
        }

        if (showTransfersToggle()) {
            showTransfersCheckBox.setVisibility(View.VISIBLE);
        } else {
            showTransfersCheckBox.setVisibility(View.GONE);
        }


        if (showCredits()) {
            creditContainer.setVisibility(View.VISIBLE);
            totalCreditsView.setVisibility(View.VISIBLE);
            totalCreditsView.setText(Utils.getCurrencyFormat().format(getTotalCredits()));
            String creditsLabel = getCreditsLabel();
            if (creditsLabel != null) {
                totalCreditsLabel.setVisibility(View.VISIBLE);
                totalCreditsLabel.setText(creditsLabel);
            } else {
                totalCreditsLabel.setVisibility(View.GONE);
            }
        } else {
            creditContainer.setVisibility(View.GONE);
        }
        // The debit section is shown on every screen, unlike the credit section, which depends on
        // showCredits.
        debitContainer.setVisibility(View.VISIBLE);
        double debits = getTotalDebits();
        // A negative total is shown as its absolute value in the credit colour. For example, -250
        // shows as 250 in credit colour and 250 shows as 250 in debit colour.
        if (debits < 0) {
            debits *= -1;
            totalDebitsView.setTextColor(getResources().getColor(R.color.credit_color));
        } else {
            totalDebitsView.setTextColor(getResources().getColor(R.color.debit_color));
        }
        totalDebitsView.setText(Utils.getCurrencyFormat().format(debits));

        String debitsLabel = getDebitsLabel();
        if (debitsLabel != null) {
            totalDebitsLabel.setVisibility(View.VISIBLE);
            totalDebitsLabel.setText(debitsLabel);
        } else {
            totalDebitsLabel.setVisibility(View.GONE);
        }

        if(noTxnsMessageView!=null) {
            if (transactions.size() == 0) {
                noTxnsMessageView.setVisibility(View.VISIBLE);
            } else {
                noTxnsMessageView.setVisibility(View.GONE);
            }
        }

        // Needed because displayedTransactions was changed in place above.
        listAdapter.notifyDataSetChanged();

        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a split transaction that is not a loan, returns amountPaid when it is positive, and
     * otherwise the full amount. Example: a split bill of 1000 with 400 paid gives 400, and with 0
     * paid gives 1000. Loans, unsplit transactions and any other case give getAmount(), and a null
     * transaction gives 0.
     */
    public static double getEffectiveAmount(UserTransaction txn) {
        if (txn != null) {
            if (StringUtils.isNotEmpty(txn.getSplitTransactionDataId())) {
                if (!Utils.isLoanType(txn)) {
                    if (txn.getAmountPaid() > 0) {
                        return txn.getAmountPaid();
                    }
                    return txn.getAmount();
                } else {
                    return txn.getAmount();
                }
            } else {
                return txn.getAmount();
            }
        } else {
            return 0.0;
        }
    }

    public double getTotalCredits() {
        return totalCredits;
    }

    public double getTotalDebits() {
        return totalDebits;
    }

}
