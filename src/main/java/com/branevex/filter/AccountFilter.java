package com.branevex.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The account view filter chosen in the right-hand drawer: all accounts, personal only or
 * business only. Besides the label choice it knows which accounts and billers are hidden, so the
 * filtering DAOs (applyViewFilter) leave their rows out.
 *
 * One instance serves the whole app. load/getInstance(Context) read the accounts from the
 * database; the DAOs only read the loaded instance through getInstance(). A change to accounts
 * or billers (invalidate, onAccountHidden) makes the next getInstance(Context) read them again.
 */
public class AccountFilter {

    private static final String TAG = "AccountFilter";

    static final String PREF_SHOW_PERSONAL = "account_filter_show_personal";
    static final String PREF_SHOW_BUSINESS = "account_filter_show_business";

    public static final String LABEL_PERSONAL = "personal";
    public static final String LABEL_BUSINESS = "business";

    private static AccountFilter instance = null;
    private static boolean stale = false;

    private boolean personalShown = true;
    private boolean businessShown = true;
    /** The last load could not read the accounts. */
    private boolean failed = false;

    private final List<UserAccount> businessAccounts = new ArrayList<UserAccount>();
    private final List<UserAccount> personalAccounts = new ArrayList<UserAccount>();
    private final List<UserBiller> businessBillers = new ArrayList<UserBiller>();
    private final Set<String> excludedIds = new HashSet<String>();
    private final Set<String> hiddenUserBillerIds = new HashSet<String>();

    AccountFilter() {
    }

    /**
     * The loaded filter, or null when none has been loaded yet. Used where no context is at hand.
     */
    public static synchronized AccountFilter getInstance() {
        return instance;
    }

    /**
     * The filter, loaded first when there is none yet or the accounts changed since.
     */
    public static synchronized AccountFilter getInstance(Context context) {
        if (instance == null || stale) {
            return load(context);
        }
        return instance;
    }

    /**
     * Reads the label choice from the preferences and the accounts and billers from the database.
     */
    public static synchronized AccountFilter load(Context context) {
        AccountFilter filter = (instance != null ? instance : new AccountFilter());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        filter.personalShown = prefs.getBoolean(PREF_SHOW_PERSONAL, true);
        filter.businessShown = prefs.getBoolean(PREF_SHOW_BUSINESS, true);
        filter.loadAccounts(context);
        instance = filter;
        stale = filter.failed;
        return filter;
    }

    /**
     * Brings the filter up to date with the preferences and the database.
     *
     * @return whether the accounts could be read
     */
    public static synchronized boolean sync(Context context) {
        AccountFilter filter = load(context);
        return !filter.failed;
    }

    /**
     * The set of user billers changed.
     */
    public static synchronized void invalidate() {
        stale = true;
    }

    /**
     * An account was hidden.
     */
    public static synchronized void onAccountHidden() {
        stale = true;
    }

    /**
     * Chooses which labels are shown and reloads the accounts.
     */
    public void refresh(Context context, boolean showPersonal, boolean showBusiness) {
        setAccountTypes(context, showPersonal, showBusiness);
        load(context);
    }

    /**
     * Chooses which labels are shown (both: all accounts) and keeps the choice.
     */
    public synchronized void setAccountTypes(Context context, boolean showPersonal, boolean showBusiness) {
        personalShown = showPersonal;
        businessShown = showBusiness;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_PERSONAL, showPersonal)
                .putBoolean(PREF_SHOW_BUSINESS, showBusiness)
                .commit();
    }

    private void loadAccounts(Context context) {
        List<UserAccount> accounts = null;
        List<UserBiller> billers = null;
        failed = false;
        try {
            ConnectionSource cs = BraneVexHelperManager.getHelper(context,
                    BraneVexHelperManager.defaultOpenHelperLoader).getConnectionSource();
            try {
                // the unfiltered DAOs: the filter needs every row
                accounts = DaoFactory.getUserAccountDao(cs).queryForAll();
                billers = DaoFactory.getUserBillerDao(cs).queryForAll();
            } finally {
                BraneVexHelperManager.releaseHelper();
            }
        } catch (Exception e) {
            Log.e(TAG, "could not load the accounts", e);
            failed = true;
            return;
        }
        businessAccounts.clear();
        personalAccounts.clear();
        businessBillers.clear();
        excludedIds.clear();
        hiddenUserBillerIds.clear();
        if (accounts != null) {
            for (UserAccount account : accounts) {
                if (account.isHide() || account.isHideAccountTxns()) {
                    excludedIds.add(account.getId());
                }
                if (LABEL_BUSINESS.equalsIgnoreCase(account.getSystemLabel())) {
                    businessAccounts.add(account);
                } else {
                    personalAccounts.add(account);
                }
            }
        }
        if (billers != null) {
            for (UserBiller biller : billers) {
                if (!biller.isActive()) {
                    hiddenUserBillerIds.add(String.valueOf(biller.getId()));
                }
                if (LABEL_BUSINESS.equalsIgnoreCase(biller.getSystemLabel())) {
                    businessBillers.add(biller);
                }
            }
        }
    }

    // ---- what the filtering DAOs leave out

    /**
     * Ids of the hidden accounts, whose transactions are left out.
     */
    public synchronized Set<String> getExcludedIds() {
        return new HashSet<String>(excludedIds);
    }

    /**
     * Ids of the user billers that are switched off.
     */
    public synchronized Set<String> getHiddenUserBillerIds() {
        return new HashSet<String>(hiddenUserBillerIds);
    }

    public boolean showPersonal() {
        return personalShown;
    }

    public boolean showBusiness() {
        return businessShown;
    }

    // ---- the label choice, under the names the screens use

    public boolean isPersonalShown() {
        return personalShown;
    }

    public boolean isBusinessShown() {
        return businessShown;
    }

    public boolean isPersonalSelected() {
        return personalShown;
    }

    public boolean isBusinessSelected() {
        return businessShown;
    }

    public boolean isPersonalEnabled() {
        return personalShown;
    }

    public boolean isBusinessEnabled() {
        return businessShown;
    }

    public boolean includesPersonal() {
        return personalShown;
    }

    public boolean includesBusiness() {
        return businessShown;
    }

    public boolean isPersonal() {
        return personalShown;
    }

    public boolean isBusiness() {
        return businessShown;
    }

    /**
     * The labels chosen when the view is narrowed to one of them; empty when all are shown.
     */
    public synchronized Set<String> getSelectedLabels() {
        Set<String> labels = new HashSet<String>();
        if (personalShown != businessShown) {
            labels.add(personalShown ? LABEL_PERSONAL : LABEL_BUSINESS);
        }
        return labels;
    }

    // ---- accounts by label

    /**
     * Accounts tagged business; with none the drawer offers no choice.
     */
    public synchronized List<UserAccount> getTaggedAccounts() {
        return new ArrayList<UserAccount>(businessAccounts);
    }

    /**
     * User billers tagged business.
     */
    public synchronized List<UserBiller> getTaggedBillers() {
        return new ArrayList<UserBiller>(businessBillers);
    }

    public synchronized List<UserAccount> getBusinessAccounts() {
        return new ArrayList<UserAccount>(businessAccounts);
    }

    public synchronized List<UserAccount> getPersonalAccounts() {
        return new ArrayList<UserAccount>(personalAccounts);
    }

    /**
     * The labels accounts or billers can be filtered by: business once anything is tagged.
     */
    public synchronized Set<String> getLabelFilters() {
        Set<String> labels = new HashSet<String>();
        if (!businessAccounts.isEmpty() || !businessBillers.isEmpty()) {
            labels.add(LABEL_BUSINESS);
            labels.add(LABEL_PERSONAL);
        }
        return labels;
    }

    /**
     * Ids of the accounts tagged for filtering.
     */
    public synchronized Set<String> getAccountFilters() {
        Set<String> ids = new HashSet<String>();
        for (UserAccount account : businessAccounts) {
            ids.add(account.getId());
        }
        return ids;
    }

    // ---- the accounts the narrowed view shows

    /**
     * Visible accounts of the chosen label; empty when all accounts are shown.
     */
    public synchronized List<UserAccount> getSelectedAccounts() {
        List<UserAccount> selected = new ArrayList<UserAccount>();
        if (personalShown == businessShown) {
            return selected;
        }
        for (UserAccount account : personalShown ? personalAccounts : businessAccounts) {
            if (!excludedIds.contains(account.getId())) {
                selected.add(account);
            }
        }
        return selected;
    }

    public synchronized List<UserAccount> getSelectedCards() {
        List<UserAccount> cards = new ArrayList<UserAccount>();
        for (UserAccount account : getSelectedAccounts()) {
            if (isCard(account)) {
                cards.add(account);
            }
        }
        return cards;
    }

    public synchronized List<String> getSelectedBankAccounts() {
        List<String> ids = new ArrayList<String>();
        for (UserAccount account : getSelectedAccounts()) {
            if (UserAccount.TYPE_BANK_ACCOUNT.equalsIgnoreCase(account.getType())) {
                ids.add(account.getId());
            }
        }
        return ids;
    }

    public synchronized List<String> getSelectedCardAccounts() {
        List<String> ids = new ArrayList<String>();
        for (UserAccount account : getSelectedCards()) {
            ids.add(account.getId());
        }
        return ids;
    }

    public synchronized Set<String> getSelectedAccountIds() {
        Set<String> ids = new HashSet<String>();
        for (UserAccount account : getSelectedAccounts()) {
            ids.add(account.getId());
        }
        return ids;
    }

    /**
     * The drawer narrows the view by label and account only, never by split group.
     */
    public Set<String> getSelectedGroupIds() {
        return Collections.emptySet();
    }

    private static boolean isCard(UserAccount account) {
        return UserAccount.TYPE_CREDIT_CARD.equalsIgnoreCase(account.getType())
                || UserAccount.TYPE_DEBIT_CARD.equalsIgnoreCase(account.getType())
                || UserAccount.TYPE_PREPAID_CARD.equalsIgnoreCase(account.getType());
    }

    @Override
    public synchronized String toString() {
        return "AccountFilter{personal=" + personalShown + ", business=" + businessShown
                + ", excluded=" + excludedIds + ", hiddenBillers=" + hiddenUserBillerIds + "}";
    }
}
