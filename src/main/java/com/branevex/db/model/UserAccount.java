/*
 * Holds one financial or user account as a row of the user_account table, mapped by ORMLite
 * annotations, with Gson naming for the id and Android Parcel support for passing it between
 * components. The no-argument constructor sets defaults that the parcel constructor builds on, and
 * writeToParcel and UserAccount(Parcel) must keep the same field order. The linked and unlinked
 * account lists are kept neither in the table nor in the parcel. addLinkedAccount and
 * removeLinkedAccount move accounts between those lists, matching entries by the id and userId
 * identity that equals and hashCode define. Display helpers derive short ids, names and type
 * labels from the stored fields.
 */
package com.branevex.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@BackedUp
@DatabaseTable(tableName = "user_account")
public class UserAccount extends BaseObject implements Parcelable, Serializable
{
    /**
     * Values compared against the type field, without regard to case in most methods below. Null
     * or unrecognised types fall through to default branches; for example, getShortType gives them
     * the bank account label.
     */
    public static final String TYPE_BANK_ACCOUNT = "bank";
    public static final String TYPE_CREDIT_CARD = "credit-card";
    public static final String TYPE_DEBIT_CARD = "debit-card";
    public static final String TYPE_PREPAID_CARD = "prepaid-card";
    public static final String TYPE_FIXED_DEPOSIT = "fixed-deposit";
    public static final String TYPE_LOAN = "loan";
    public static final String TYPE_CASH = "cash";
    public static final String TYPE_INSURANCE = "insurance";
    public static final String TYPE_MUTUAL_FUND = "mutual-fund";
    public static final String TYPE_INVESTMENT = "investment";
    public static final String TYPE_USER_ACCOUNT = "user";
    public static final String TYPE_UNKNOWN = "unknown";

    /**
     * New accounts start with the personal label through the constructor.
     */
    public static final String SYSTEM_LABEL_PERSONAL = "personal";

    public static final String SYSTEM_LABEL_BUSINESS = "business";

    /**
     * Labels returned by getShortType; A/C is also its fallback for every other type.
     */
    public static final String TYPE_SHORT_CREDIT_CARD = "CC";

    public static final String TYPE_SHORT_DEBIT_CARD = "DC";

    public static final String TYPE_SHORT_CASH = "Cash";

    public static final String TYPE_SHORT_BANK_ACCOUNT = "A/C";

    /**
     * Primary key of the table. Gson reads and writes it under the JSON key accountId rather than
     * id. Together with userId it defines equality and the hash code.
     */
    @DatabaseField(id = true)
    @SerializedName("accountId")
    private String id;

    /**
     * Required column, so the database rejects a row with a null user id. It is also part of the
     * identity used by equals and hashCode.
     */
    @DatabaseField(columnName = "user_id", canBeNull = false)
    private String userId;

    @DatabaseField(columnName = "parent_account_id")
    private String parentAccountId;

    @DatabaseField(columnName = "full_account_id")
    private String fullAccountId;

    @DatabaseField
    private String type;

    @DatabaseField(columnName = "nickname")
    private String nickname;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "bank_id")
    private String bankId;

    @DatabaseField(columnName = "bank_name")
    private String bankName;

    @DatabaseField(columnName = "product_name")
    private String productName;

    @DatabaseField(columnName = "starting_balance")
    private double startingBalance = 0;

    @DatabaseField(columnName = "current_balance")
    private double currentBalance = 0;

    @DatabaseField(columnName = "current_outstanding")
    private double currentOutstanding = 0;

    /**
     * columnDefinition supplies the SQL default when the table is created from these annotations,
     * so rows inserted without this value read back as zero. canBeNull false makes the column NOT
     * NULL.
     */
    @DatabaseField(columnName = "current_available", columnDefinition = "double default 0", canBeNull = false)
    private double currentAvailable = 0;

    @DatabaseField(columnName = "current_total_limit", columnDefinition = "double default 0", canBeNull = false)
    private double currentTotalLimit = 0;

    @DatabaseField(columnName = "total_credit")
    private double totalCredit = 0;

    @DatabaseField(columnName = "total_debit")
    private double totalDebit = 0;

    @DatabaseField(columnName = "adjusted_credit")
    private double adjustedCredit = 0;

    @DatabaseField(columnName = "adjusted_debit")
    private double adjustedDebit = 0;

    @DatabaseField(columnName = "date_current_updated")
    private Date dateCurrentUpdated;

    @DatabaseField(columnName = "date_starting_updated")
    private Date dateStartingUpdated;

    /**
     * Package-private, unlike most fields, so code in the same package can read and write it
     * directly without the setter.
     */
    @DatabaseField
    boolean synced;

    @DatabaseField(columnName = "dependent", canBeNull = false, columnDefinition = "boolean default false")
    boolean dependent;

    /**
     * Has no column and is not written to the parcel. Accounts loaded from the database or rebuilt
     * from a parcel therefore start with no linked list until addLinkedAccount creates it on first
     * add.
     */
    private List<UserAccount> linkedAccounts;

    @DatabaseField(columnName = "hide", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean hide;

    @DatabaseField(columnName = "date_balance_check_sent")
    private Date dateBalanceCheckSent;

    @DatabaseField(columnName = "user_created", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean userCreated;

    @DatabaseField(columnName = "hide_account_txns", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean hideAccountTxns;

    /**
     * Collects accounts taken out by removeLinkedAccount. It is likewise unsaved and not
     * parcelled, and addLinkedAccount takes an account out of it again.
     */
    private List<UserAccount> unlinkedAccounts;

    /**
     * The constructor sets this to SYSTEM_LABEL_PERSONAL. The column default applies only to rows
     * written without a value.
     */
    @DatabaseField(columnName = "system_label", canBeNull = false, columnDefinition = "varchar(32) not null default personal")
    String systemLabel;

    @DatabaseField(columnName = "account_inactive", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean accountInactive;

    @DatabaseField(columnName = "user_delinked_dc", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean userDelinkedDC;

    @DatabaseField(columnName = "mobile_verified", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean mobileVerified;

    @DatabaseField(columnName = "balance_check_count", canBeNull = false, columnDefinition = "int not null default 0")
    private int balanceCheckCount;

    /**
     * Stored under the shorter column name consecutive_bcf_count.
     */
    @DatabaseField(columnName = "consecutive_bcf_count", canBeNull = false, columnDefinition = "int not null default 0")
    private int consecutiveBalanceCheckFailedCount;

    @DatabaseField(columnName = "last_reported_balance", canBeNull = false, columnDefinition = "double not null default 0")
    private double lastReportedBalance;

    @DatabaseField(columnName = "date_last_reported")
    private Date dateLastReported;

    @DatabaseField(columnName = "deleted", canBeNull = false, columnDefinition = "boolean not null default false")
    boolean deleted;

    /**
     * Sets every amount, counter and flag to its zero value and the system label to personal. The
     * Parcel constructor calls this first, so the fields it reads overwrite these defaults.
     * ORMLite also needs a no-argument constructor to create the objects it loads.
     */
    public UserAccount()
    {
        this.currentBalance = 0;
        this.currentOutstanding = 0;
        this.currentAvailable = 0;
        this.currentTotalLimit = 0;
        this.totalCredit = 0;
        this.totalDebit = 0;
        this.adjustedCredit = 0;
        this.adjustedDebit = 0;
        this.dateCurrentUpdated = null;
        this.dateStartingUpdated = null;
        this.synced = false;
        this.dependent = false;
        this.hide = false;
        this.dateBalanceCheckSent = null;

        this.balanceCheckCount = 0;
        this.consecutiveBalanceCheckFailedCount = 0;
        this.lastReportedBalance = 0;
        this.dateLastReported = null;

        this.userCreated = false;
        this.hideAccountTxns = false;
        // The only default here that differs from Java's field default; without it systemLabel
        // would be null on new objects.
        this.systemLabel = SYSTEM_LABEL_PERSONAL;
        this.accountInactive = false;
        this.userDelinkedDC = false;
        this.mobileVerified = false;
        this.deleted = false;
    }

    /**
     * Adds without checking for duplicates, so adding the same account twice lists it twice.
     * Removal from the unlinked list uses equals, so the first entry with the same id and userId
     * is taken out, and only that one.
     */
    public void addLinkedAccount(UserAccount userAccount)
    {
        if (this.linkedAccounts == null)
        {
            this.linkedAccounts = new ArrayList<UserAccount>();
        }
        this.linkedAccounts.add(userAccount);
        if (this.unlinkedAccounts != null)
        {
            this.unlinkedAccounts.remove(userAccount);
        }
    }

    /**
     * True only when the transaction date falls after dateCurrentUpdated and before the date 30
     * days later, as DateUtils compares them. For example, a transaction 10 days after the update
     * qualifies, while one 40 days after, or one before the update, does not. Without an update
     * date it is always false.
     */
    public boolean canAdjustBalance(UserTransaction txn)
    {
        if (getDateCurrentUpdated() == null)
            return false;

        if (DateUtils.isAfter(txn.getTxnDate(), this.getDateCurrentUpdated()) && DateUtils.isBefore(txn.getTxnDate(), DateUtils.addDays(this.getDateCurrentUpdated(), 30)))
            return true;
        else
            return false;
    }

    /**
     * Zero tells Android the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Identity is id plus userId only; balances, type and flags are ignored, so two copies of one
     * account with different balances compare equal. Because the check uses instanceof, subclass
     * instances can compare equal as well.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof UserAccount)) return false;

        UserAccount that = (UserAccount) o;

        // Null-safe comparison: two null ids count as equal, but a null id and a non-null id do
        // not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    public double getAdjustedCredit()
    {
        return adjustedCredit;
    }

    public double getAdjustedDebit()
    {
        return adjustedDebit;
    }

    public int getBalanceCheckCount()
    {
        return balanceCheckCount;
    }

    public String getBankId()
    {
        return bankId;
    }

    public String getBankName()
    {
        return bankName;
    }

    public int getConsecutiveBalanceCheckFailedCount()
    {
        return consecutiveBalanceCheckFailedCount;
    }

    public double getCurrentAvailable()
    {
        return currentAvailable;
    }

    public double getCurrentBalance()
    {
        return currentBalance;
    }

    public double getCurrentOutstanding()
    {
        return currentOutstanding;
    }

    public double getCurrentTotalLimit()
    {
        return currentTotalLimit;
    }

    public Date getDateBalanceCheckSent()
    {
        return dateBalanceCheckSent;
    }

    public Date getDateCurrentUpdated()
    {
        return dateCurrentUpdated;
    }

    public Date getDateLastReported()
    {
        return dateLastReported;
    }

    public Date getDateStartingUpdated()
    {
        return dateStartingUpdated;
    }

    /**
     * User-type accounts show the whole id; other types show at most its last five characters. For
     * example, id 1234567890 gives 67890 and id 123 stays 123. A null id yields null either way.
     */
    public String getDisplayAccountId()
    {
        if (this.getType() != null && this.getType().equals(TYPE_USER_ACCOUNT))
            return id;
        else if (id == null)
            return null;
        else if (id.length() > 5)
            return id.substring(id.length() - 5);
        else
            return id;
    }

    /**
     * Builds the label in one of two ways. A user-type account with a non-empty name shows that
     * name, or only its first word when the trimmed name ends in the text last, as in "Savings
     * last" giving "Savings". Any other account starts from the given bank's name, then the stored
     * bank name, then the account name, then "Unknown". It appends a type label unless the name
     * already contains bank and the type is bank.
     */
    public String getDisplayName(Bank bank)
    {
        if (TYPE_USER_ACCOUNT.equals(this.getType()) && com.branevex.utils.StringUtils.isNotEmpty(this.name))
        {
            if (this.name.trim().endsWith("last"))
            {
                return getFirstName();
            }
            else
            {
                return getName();
            }
        }

        // The bank argument takes priority over the stored bank name; when its name is empty, the
        // checks below fall back to the account name.
        String bankName = bank != null ? bank.getName() : this.getBankName();
        if (StringUtils.isEmpty(bankName))
            bankName = this.getName();
        if (StringUtils.isEmpty(bankName))
            bankName = "Unknown";

        // Checks the lowercased name for the bank type constant as a substring. A bank-type
        // account named "Northside Bank" keeps that name unchanged, while a credit-card account
        // with the same name gets its type label appended.
        if (!(bankName.toLowerCase().contains(TYPE_BANK_ACCOUNT) && TYPE_BANK_ACCOUNT.equalsIgnoreCase(this.type)))
        {
            String accountTypeString = Utils.getDisplayStr(this.type, "");
            // Applies when prefixing is enabled in AppConfig and neither the name nor the type
            // label mentions bank. The type label then gets "Bank " in front, so a name
            // "Northside" yields "Northside Bank " followed by the type label.
            if (AppConfig.bankPrefixEnabled && !(bankName.toLowerCase().contains(TYPE_BANK_ACCOUNT) || accountTypeString.toLowerCase().contains(TYPE_BANK_ACCOUNT)))
            {
                accountTypeString = "Bank ".concat(accountTypeString);
            }
            bankName = bankName + " " + accountTypeString;
        }
        return bankName;
    }

    /**
     * Returns the text before the first space, or the whole name when it has none. A null name
     * gives null, and a name starting with a space gives an empty string.
     */
    public String getFirstName()
    {
        if (name == null)
            return name;

        int spaceIdx = name.indexOf(" ");
        if (spaceIdx != -1)
            return name.substring(0, spaceIdx);
        else
            return name;
    }

    public String getFullAccountId()
    {
        return fullAccountId;
    }

    public String getId()
    {
        return id;
    }

    public double getLastReportedBalance()
    {
        return lastReportedBalance;
    }

    /**
     * Returns the live list, so changes made by callers alter this account. With no list yet,
     * returns an immutable empty list whose add throws UnsupportedOperationException; use
     * addLinkedAccount to add instead.
     */
    public List<UserAccount> getLinkedAccounts()
    {
        if (this.linkedAccounts != null)
            return this.linkedAccounts;
        else
            return Collections.emptyList();
    }

    public String getName()
    {
        return name;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getParentAccountId()
    {
        return parentAccountId;
    }

    public String getProductName()
    {
        return productName;
    }

    /**
     * Type matching ignores case. A null type, or any type other than credit card, debit card or
     * cash, gets the bank account label A/C.
     */
    public String getShortType()
    {
        if (TYPE_CREDIT_CARD.equalsIgnoreCase(this.type))
            return TYPE_SHORT_CREDIT_CARD;
        if (TYPE_DEBIT_CARD.equalsIgnoreCase(this.type))
            return TYPE_SHORT_DEBIT_CARD;
        if (TYPE_CASH.equalsIgnoreCase(this.type))
            return TYPE_SHORT_CASH;
        return TYPE_SHORT_BANK_ACCOUNT;
    }

    public double getStartingBalance()
    {
        return startingBalance;
    }

    public String getSystemLabel()
    {
        return systemLabel;
    }

    public double getTotalCredit()
    {
        return totalCredit;
    }

    public double getTotalDebit()
    {
        return totalDebit;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Same rule as getLinkedAccounts: the live list, or an immutable empty list when none exists
     * yet.
     */
    public List<UserAccount> getUnlinkedAccounts()
    {
        if (this.unlinkedAccounts != null)
            return this.unlinkedAccounts;
        else
            return Collections.emptyList();
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Mixes id and userId with multiplier 31, matching the fields equals compares. A null field
     * contributes 0, so an account with both fields null hashes to 0.
     */
    @Override
    public int hashCode()
    {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    public boolean isAccountInactive()
    {
        return accountInactive;
    }

    /** A credit card account. */
    public boolean isCreditAccount()
    {
        return TYPE_CREDIT_CARD.equalsIgnoreCase(this.type);
    }

    /** A bank account or a debit card of one. */
    public boolean isBankAccount()
    {
        return TYPE_BANK_ACCOUNT.equalsIgnoreCase(this.type) || TYPE_DEBIT_CARD.equalsIgnoreCase(this.type);
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public boolean isDependent()
    {
        return dependent;
    }

    public boolean isHide()
    {
        return hide;
    }

    public boolean isHideAccountTxns()
    {
        return hideAccountTxns;
    }

    public boolean isMobileVerified()
    {
        return mobileVerified;
    }

    public boolean isSynced()
    {
        return synced;
    }

    public boolean isUserCreated()
    {
        return userCreated;
    }

    public boolean isUserDelinkedDC()
    {
        return userDelinkedDC;
    }

    /**
     * Does nothing until addLinkedAccount has created the linked list. Once that list exists, the
     * account goes into the unlinked list even if it was never linked, and repeated calls add it
     * again. Removal from the linked list drops only the first entry equal by id and userId.
     */
    public void removeLinkedAccount(UserAccount userAccount)
    {
        if (this.linkedAccounts != null)
        {
            this.linkedAccounts.remove(userAccount);
            if (this.unlinkedAccounts == null)
            {
                this.unlinkedAccounts = new ArrayList<UserAccount>();
            }
            this.unlinkedAccounts.add(userAccount);
        }
    }

    public void setAccountInactive(boolean inactive)
    {
        this.accountInactive = inactive;
    }

    public void setAdjustedCredit(double adjustedCredit)
    {
        this.adjustedCredit = adjustedCredit;
    }

    public void setAdjustedDebit(double adjustedDebit)
    {
        this.adjustedDebit = adjustedDebit;
    }

    public void setBalanceCheckCount(int balanceCheckCount)
    {
        this.balanceCheckCount = balanceCheckCount;
    }

    public void setBankId(String bankId)
    {
        this.bankId = bankId;
    }

    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }

    public void setConsecutiveBalanceCheckFailedCount(int consecutiveBalanceCheckFailedCount)
    {
        this.consecutiveBalanceCheckFailedCount = consecutiveBalanceCheckFailedCount;
    }

    public void setCurrentAvailable(double currentAvailable)
    {
        this.currentAvailable = currentAvailable;
    }

    public void setCurrentBalance(double currentBalance)
    {
        this.currentBalance = currentBalance;
    }

    public void setCurrentOutstanding(double currentOutstanding)
    {
        this.currentOutstanding = currentOutstanding;
    }

    public void setCurrentTotalLimit(double currentTotalLimit)
    {
        this.currentTotalLimit = currentTotalLimit;
    }

    public void setDateBalanceCheckSent(Date dateBalanceCheckSent)
    {
        this.dateBalanceCheckSent = dateBalanceCheckSent;
    }

    public void setDateCurrentUpdated(Date dateCurrentUpdated)
    {
        this.dateCurrentUpdated = dateCurrentUpdated;
    }

    public void setDateLastReported(Date dateLastReported)
    {
        this.dateLastReported = dateLastReported;
    }

    public void setDateStartingUpdated(Date dateStartingUpdated)
    {
        this.dateStartingUpdated = dateStartingUpdated;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public void setDependent(boolean dependent)
    {
        this.dependent = dependent;
    }

    public void setFullAccountId(String fullAccountId)
    {
        this.fullAccountId = fullAccountId;
    }

    public void setHide(boolean hide)
    {
        this.hide = hide;
    }

    public void setHideAccountTxns(boolean hideAccountTxns)
    {
        this.hideAccountTxns = hideAccountTxns;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLastReportedBalance(double lastReportedBalance)
    {
        this.lastReportedBalance = lastReportedBalance;
    }

    public void setMobileVerified(boolean mobileVerified)
    {
        this.mobileVerified = mobileVerified;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public void setParentAccountId(String parentAccountId)
    {
        this.parentAccountId = parentAccountId;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public void setStartingBalance(double startingBalance)
    {
        this.startingBalance = startingBalance;
    }

    public void setSynced(boolean synced)
    {
        this.synced = synced;
    }

    public void setSystemLabel(String systemLabel)
    {
        this.systemLabel = systemLabel;
    }

    public void setTotalCredit(double totalCredit)
    {
        this.totalCredit = totalCredit;
    }

    public void setTotalDebit(double totalDebit)
    {
        this.totalDebit = totalDebit;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUserCreated(boolean userCreated)
    {
        this.userCreated = userCreated;
    }

    public void setUserDelinkedDC(boolean delinkedDC)
    {
        this.userDelinkedDC = delinkedDC;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * Lists most fields, printing linked accounts through their own toString. The unlinked list,
     * the balance-check date and counts, the last reported balance and its date are left out.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("UserAccount");
        sb.append("{id='").append(id).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", parentAccountId='").append(parentAccountId).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", fullAccountId='").append(fullAccountId).append('\'');
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", bankId='").append(bankId).append('\'');
        sb.append(", bankName='").append(bankName).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", startingBalance=").append(startingBalance);
        sb.append(", currentBalance=").append(currentBalance);
        sb.append(", currentOutstanding=").append(currentOutstanding);
        sb.append(", currentAvailable=").append(currentAvailable);
        sb.append(", currentTotalLimit=").append(currentTotalLimit);
        sb.append(", totalCredit=").append(totalCredit);
        sb.append(", totalDebit=").append(totalDebit);
        sb.append(", adjustedCredit=").append(adjustedCredit);
        sb.append(", adjustedDebit=").append(adjustedDebit);
        sb.append(", dateCurrentUpdated=").append(dateCurrentUpdated);
        sb.append(", dateStartingUpdated=").append(dateStartingUpdated);
        sb.append(", synced=").append(synced);
        sb.append(", dependent=").append(dependent);
        sb.append(", linkedAccounts=").append(linkedAccounts);
        sb.append(", hide=").append(hide);
        sb.append(", userCreated='").append(userCreated).append('\'');
        sb.append(", hideAccountTxns='").append(hideAccountTxns).append('\'');
        sb.append(", systemLabel='").append(systemLabel).append('\'');
        sb.append(", accountInactive='").append(accountInactive).append('\'');
        sb.append(", userDelinkedDC='").append(userDelinkedDC).append('\'');
        sb.append(", mobileVerified='").append(mobileVerified).append('\'');
        sb.append(", deleted='").append(deleted).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The field order here must match UserAccount(Parcel) exactly, because Parcel values are read
     * back by position. Linked and unlinked lists are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(parentAccountId);
        dest.writeString(fullAccountId);
        dest.writeString(type);

        dest.writeString(nickname);
        dest.writeString(name);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(productName);
        dest.writeDouble(startingBalance);
        dest.writeDouble(currentBalance);
        dest.writeDouble(currentOutstanding);
        dest.writeDouble(currentAvailable);
        dest.writeDouble(currentTotalLimit);
        dest.writeDouble(totalCredit);
        dest.writeDouble(totalDebit);
        dest.writeDouble(adjustedCredit);
        dest.writeDouble(adjustedDebit);
        // A null date is written as 0 millis.
        dest.writeLong((dateCurrentUpdated != null) ? dateCurrentUpdated.getTime() : 0);
        dest.writeLong((dateStartingUpdated != null) ? dateStartingUpdated.getTime() : 0);
        // Booleans are written as the strings true or false and parsed back with
        // Boolean.parseBoolean.
        dest.writeString(Boolean.toString(synced));
        dest.writeString(Boolean.toString(dependent));
        dest.writeString(Boolean.toString(hide));
        dest.writeLong((dateBalanceCheckSent != null) ? dateBalanceCheckSent.getTime() : 0);
        // The counters are written as ints and the last reported balance as a double, between two
        // dates. Adding a field means changing this method and the reading constructor at the same
        // position.
        dest.writeInt(balanceCheckCount);
        dest.writeInt(consecutiveBalanceCheckFailedCount);
        dest.writeDouble(lastReportedBalance);
        dest.writeLong((dateLastReported != null) ? dateLastReported.getTime() : 0);
        dest.writeString(Boolean.toString(userCreated));
        dest.writeString(Boolean.toString(hideAccountTxns));
        dest.writeString(systemLabel);
        dest.writeString(Boolean.toString(accountInactive));
        dest.writeString(Boolean.toString(userDelinkedDC));
        dest.writeString(Boolean.toString(mobileVerified));
        dest.writeString(Boolean.toString(deleted));
    }

    /**
     * Package-private and reached through CREATOR. this() sets the defaults first, then each read
     * overwrites one field in the order writeToParcel wrote it.
     */
    UserAccount(Parcel parcel)
    {
        this();
        this.id = parcel.readString();
        this.userId = parcel.readString();
        this.parentAccountId = parcel.readString();
        this.fullAccountId = parcel.readString();
        this.type = parcel.readString();

        this.nickname = parcel.readString();
        this.name = parcel.readString();
        this.bankId = parcel.readString();
        this.bankName = parcel.readString();
        this.productName = parcel.readString();
        this.startingBalance = parcel.readDouble();
        this.currentBalance = parcel.readDouble();
        this.currentOutstanding = parcel.readDouble();
        this.currentAvailable = parcel.readDouble();
        this.currentTotalLimit = parcel.readDouble();
        this.totalCredit = parcel.readDouble();
        this.totalDebit = parcel.readDouble();
        this.adjustedCredit = parcel.readDouble();
        this.adjustedDebit = parcel.readDouble();
        // dates are written as epoch millis, 0 meaning no date
        long dateTxnTime = parcel.readLong();
        // Only a positive value becomes a date, so a date at or before the epoch reads back as
        // null, the same as a missing one.
        this.dateCurrentUpdated = (dateTxnTime > 0) ? new Date(dateTxnTime) : null;
        dateTxnTime = parcel.readLong();
        this.dateStartingUpdated = (dateTxnTime > 0) ? new Date(dateTxnTime) : null;
        // parseBoolean returns true only for the text true, ignoring case, so a null or any other
        // string reads as false.
        this.synced = Boolean.parseBoolean(parcel.readString());
        this.dependent = Boolean.parseBoolean(parcel.readString());
        this.hide = Boolean.parseBoolean(parcel.readString());
        dateTxnTime = parcel.readLong();
        this.dateBalanceCheckSent = (dateTxnTime > 0) ? new Date(dateTxnTime) : null;
        this.balanceCheckCount = parcel.readInt();
        this.consecutiveBalanceCheckFailedCount = parcel.readInt();
        this.lastReportedBalance = parcel.readDouble();
        dateTxnTime = parcel.readLong();
        this.dateLastReported = (dateTxnTime > 0) ? new Date(dateTxnTime) : null;
        this.userCreated = Boolean.parseBoolean(parcel.readString());
        this.hideAccountTxns = Boolean.parseBoolean(parcel.readString());
        // A null label written by writeToParcel reads back as null, replacing the personal default
        // set by this().
        this.systemLabel = parcel.readString();
        this.accountInactive = Boolean.parseBoolean(parcel.readString());
        this.userDelinkedDC = Boolean.parseBoolean(parcel.readString());
        this.mobileVerified = Boolean.parseBoolean(parcel.readString());
        this.deleted = Boolean.parseBoolean(parcel.readString());
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild accounts from a
     * parcel. newArray supplies typed arrays when arrays of accounts are parcelled.
     */
    public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>()
    {
        public UserAccount createFromParcel(Parcel parcel)
        {
            return new UserAccount(parcel);
        }

        public UserAccount[] newArray(int size)
        {
            return new UserAccount[size];
        }
    };

}
