package com.branevex.split;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.helpers.SplitCalculator;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Background save task whose subclasses supply the transaction through getTransaction and fill
 * splitHelper and groupName before saveSplitTransaction runs, while updateLoanData records a loan
 * between the "me" contact and one other contact as a two-member group. Both paths write group,
 * member, split data and per-member split rows through DAOs built on the activity's connection,
 * adjust per-contact UserAccount balances, store the bill-upload preference and then start a
 * split-only sync. Each path catches every exception and only logs it, so callers never see a
 * failure.
 */
public abstract class SplitTransactionSaveTask extends
        AsyncTask<Void, Void, Void> {

    /**
     * Source of the database connection, the current user, and the context passed to preferences
     * and sync.
     */
    protected final BaseActivity activity;
    /**
     * Holds the me member, the other members, removed members, each member's split amount and
     * payer flag, the chosen group id and the divide mode; saveSplitTransaction reads it on every
     * path, so it must be set before that call.
     */
    protected SplitCalculator splitHelper;
    /**
     * Group name entered for the split: empty or null means an ad hoc group named from member
     * first names, while a non-empty value is looked up by name, used for a new group, or used to
     * rename an existing one.
     */
    protected String groupName;
    /**
     * Current user captured when the task is built; updateLoanData uses its id as the owner of any
     * account it creates.
     */
    User user;


    /**
     * Takes the current user once here, while the id-building code below still asks the activity
     * for the current user each time.
     */
    protected SplitTransactionSaveTask(BaseActivity activity) {
        this.activity = activity;
        this.user = activity.getCurrentUser();
    }

    /**
     * Called many times during one save, and the setters plus txnDao.update calls below act on
     * whatever it returns each time, so they reach the same row only if it keeps returning the
     * same object.
     */
    public abstract UserTransaction getTransaction();

    /**
     * Builds and inserts an ad hoc group under the caller's id, named from both contacts, so
     * contacts named A and B give "For loans:A,B". A failed insert is only logged and the unsaved
     * group is still returned, so the caller goes on using its id.
     */
    public static SplitGroup createLoanGroup(BaseActivity activity, SplitGroupDao splitGroupDao,
            Contact contact, Contact contact2, String groupId, boolean dontSync) {
        SplitGroup splitGroup = new SplitGroup();
        splitGroup.setAdhoc(true);
        splitGroup.setGroupName("For loans:"
                + contact.getName() + "," + contact2.getName());
        // The id comes from the caller, which lets updateLoanData find this group again with
        // queryForId on the next loan with the same contact.
        splitGroup.setSplitGroupId(groupId);
        splitGroup.setDateModified(System.currentTimeMillis());
        splitGroup.setDateCreated(System.currentTimeMillis());
        splitGroup.setCreatedBy(activity.getCurrentUser().getPhoneNumber());
        // The dontSync flag is stored on this group, and updateLoanData passes the same value on
        // to the members, split data and split rows it creates.
        splitGroup.setDontSync(dontSync);
        try {
            splitGroupDao.create(splitGroup);
        } catch (Exception e) {
            Log.e("AbsSpltTxnSaveTask", "", e);
        }
        return splitGroup;
    }

    /**
     * Creates a member row from a contact, with the id built as group id followed by phone number,
     * so group "g1" and phone "555" give "g1555". saveSplitTransaction builds member ids the same
     * way, so a member created on either path gets the same id.
     */
    public static SplitGroupMember createGroupMember(SplitGroupMemberDao splitGroupMemberDao,
            String idMe, Contact contact, String groupId, boolean dontSync) {
        SplitGroupMember splitGroupMember = new SplitGroupMember();
        splitGroupMember.setAddedBy(idMe);
        splitGroupMember.setName(contact.getName());
        splitGroupMember.setEmails(contact.getEmails());
        splitGroupMember.setLocalProfilePicture(contact.getProfilePicture());
        splitGroupMember.setPhoneNumber(contact.getPhoneNumber());
        splitGroupMember.setSplitGroupId(groupId);
        splitGroupMember.setSplitGroupMemberId(groupId
                + contact.getPhoneNumber());
        splitGroupMember.setDateModified(System.currentTimeMillis());
        splitGroupMember.setDateCreated(System.currentTimeMillis());
        splitGroupMember.setDontSync(dontSync);
        // Unlike createLoanGroup there is no try here, so anything create throws reaches the
        // caller, which in updateLoanData is its outer catch.
        splitGroupMemberDao.create(splitGroupMember);
        return splitGroupMember;
    }

    /**
     * Writes one split row for a loan, in which the first member owns the share, the second is
     * recorded as payer, and the share is the whole amount passed in.
     */
    private void createSplitTransaction(SplitTransactionDao splitTxnDao, SplitGroup splitGroup,
            SplitGroupMember splitGroupMemberMe, SplitGroupMember splitGrpMemberOther,
            SplitTransactionData splitTxnData, double txnAmount, boolean dontSync) {
        SplitTransaction splitTxn = new SplitTransaction();

        // Share owner comes from the third argument; updateLoanData swaps the two member arguments
        // depending on which way the loan goes.
        splitTxn.setSplitGroupMemberId(splitGroupMemberMe.getSplitGroupMemberId());
        splitTxn.setSplitAmount(txnAmount);
        splitTxn.setSplitTransactionDataId(splitTxnData.getSplitTransactionDataId());
        // Id is the current user id followed by the time in milliseconds; unlike the ids in
        // saveSplitTransaction no phone number is appended, since only one row is made per call.
        splitTxn.setSplitTransactionId(activity.getCurrentUser().getId() + System.currentTimeMillis());
        splitTxn.setDateCreated(System.currentTimeMillis());
        splitTxn.setSplitGroupId(splitGroup.getSplitGroupId());
        splitTxn.setSplitGroupMemberPhoneNumber(splitGroupMemberMe.getPhoneNumber());
        splitTxn.setPaidByGroupMemberId(splitGrpMemberOther.getSplitGroupMemberId());
        splitTxn.setPaidByGroupMemberPhoneNumber(splitGrpMemberOther.getPhoneNumber());
        splitTxn.setDontSync(dontSync);
        try {
            splitTxnDao.create(splitTxn);
        } catch (Exception e) {
            Log.e("AbsSpltTxnSaveTask", "", e);
        }
    }

    /**
     * Turns a loan transaction into split records between the me contact and c: it finds or
     * creates the loan group and its two members, writes one split data row and one split row,
     * links t to the data, moves c's account balance and saves t. It returns at once when t
     * already has split data, so calling it again for the same transaction adds no rows.
     */
    public final void updateLoanData(Contact c, UserTransaction t, boolean dontSync) {
        if (StringUtils.isNotEmpty(t.getSplitTransactionDataId())) {
            return;
        }
        // sender covers loan-given-returned and loan-taken, where c is recorded as payer; receiver
        // covers loan-taken-returned and loan-given. A subtype matching none of the four still
        // gets split data, paid by me, but no split row and no balance change.
        boolean sender = false;
        boolean receiver = false;
        if (t.getMsgSubType().equalsIgnoreCase("loan-given-returned")
                || t.getMsgSubType().equalsIgnoreCase("loan-taken")) {
            sender = true;
        }
        if (t.getMsgSubType().equalsIgnoreCase("loan-taken-returned")
                || t.getMsgSubType().equalsIgnoreCase("loan-given")) {
            receiver = true;
        }
        try {
            UserAccountDao accDao = DaoFactory.getUserAccountDao(activity.getConnection());
            ContactDao contactDao = DaoFactory.getContactDao(activity.getConnection());
            SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(activity.getConnection());
            SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(activity
                    .getConnection());
            SplitTransactionDataDao splitTxnDataDao = DaoFactory.getSplitTransactionDataDao(
                    activity.getConnection());
            SplitTransactionDao splitTxnDao = DaoFactory.getSplitTransactionDao(activity
                    .getConnection());

            // The me contact's phone and c's phone give the loan group id through
            // Utils.getLoanSplitGroupId, and that id is looked up before any group is created.
            Contact cMe = contactDao.getFirstMeContact();
            String loanSplitGroupId = Utils.getLoanSplitGroupId(cMe.getPhoneNumber(),
                    c.getPhoneNumber());

            SplitGroup splitGroup = splitGroupDao.queryForId(loanSplitGroupId);

            SplitGroupMember splitGroupMemberMe = null;
            SplitGroupMember splitGroupMemberOther = null;

            // First loan with this contact: the group and both members are created, with the me
            // member created first.
            if (splitGroup == null) {
                // create the split group
                splitGroup = createLoanGroup(activity, splitGroupDao, cMe, c, loanSplitGroupId,
                        dontSync);
                splitGroupMemberMe = createGroupMember(splitGroupMemberDao, cMe.getPhoneNumber(),
                        cMe, splitGroup.getSplitGroupId(), dontSync);
                // The me contact's phone is recorded as the adder for both members.
                splitGroupMemberOther = createGroupMember(splitGroupMemberDao, cMe.getPhoneNumber(),
                        c, splitGroup.getSplitGroupId(), dontSync);
            } else {
                // find the group members
                List<SplitGroupMember> members = splitGroupMemberDao.getBySplitGroupId(splitGroup
                        .getSplitGroupId());
                // A group that has no members gets both created. members stays empty, so the
                // selection block below is skipped and the members just created are kept.
                if (members.size() == 0) {
                    splitGroupMemberMe = createGroupMember(splitGroupMemberDao,
                            cMe.getPhoneNumber(), cMe, splitGroup.getSplitGroupId(), dontSync);
                    splitGroupMemberOther = createGroupMember(splitGroupMemberDao,
                            cMe.getPhoneNumber(), c, splitGroup.getSplitGroupId(), dontSync);
                } else if (members.size() != 2) {
                    // Any count other than zero or two goes to the outer catch, which only logs
                    // it; nothing is written for t and no sync starts.
                    throw new RuntimeException("Invalid group for loan, member count: "
                            + members.size());
                }

                // With two members, the one whose phone equals the me contact's becomes the me
                // member and the other the counterparty, whatever order the DAO returns them in.
                if (members.size() > 0) {
                    if (members.get(0).getPhoneNumber().equals(cMe.getPhoneNumber())) {
                        splitGroupMemberMe = members.get(0);
                        splitGroupMemberOther = members.get(1);
                    } else {
                        splitGroupMemberMe = members.get(1);
                        splitGroupMemberOther = members.get(0);
                    }
                }
            }

            // now create the split data
            SplitTransactionData splitData = new SplitTransactionData();
            splitData.setDateCreated(System.currentTimeMillis());
            splitData.setDateModified(System.currentTimeMillis());
            splitData.setLocation(t.getLocation());
            splitData.setOriginalPaymentAmount(t.getAmount());

            // Payer is the other member for sender subtypes and the me contact for every other
            // subtype, including ones that match none of the four.
            if (sender) {
                splitData.setPaidBy(splitGroupMemberOther.getPhoneNumber());
            } else {
                splitData.setPaidBy(cMe.getPhoneNumber());
            }
            splitData.setSplitGroupId(splitGroup.getSplitGroupId());
            splitData.setTransactionDate(t.getTxnDate().getTime());
            // Loan data is always flagged as divided equally (1), whatever the subtype.
            splitData.setIsdividedequally(1);
            // the divide method code identifies the kind of loan
            if (t.getMsgSubType().equalsIgnoreCase("loan-given-returned")) {
                splitData.setDivideunequallymethod(12);
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-taken")) {
                splitData.setDivideunequallymethod(11);
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-taken-returned")) {
                splitData.setDivideunequallymethod(13);
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-given")) {
                splitData.setDivideunequallymethod(10);
            }
            // Id is the current user id followed by the time in milliseconds, so user "u1" at time
            // 1234 gives "u11234".
            splitData.setSplitTransactionDataId(activity.getCurrentUser().getId()
                    + System.currentTimeMillis());
            splitData.setCategoryId(t.getCategoryId());
            splitData.setSubCategoryId(t.getSubCategoryId());
            // The description names the other member by first name and is worded by subtype; other
            // subtypes leave it unset.
            if (t.getMsgSubType().equalsIgnoreCase("loan-given-returned")) {
                splitData.setShortDescription("Loan returned by "
                        + splitGroupMemberOther.getFirstName());
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-taken")) {
                splitData
                        .setShortDescription("Loan taken from "
                                + splitGroupMemberOther.getFirstName());
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-taken-returned")) {
                splitData.setShortDescription("Loan returned to "
                        + splitGroupMemberOther.getFirstName());
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-given")) {
                splitData.setShortDescription("Loan given to "
                        + splitGroupMemberOther.getFirstName());
            }
            splitData.setNotes(t.getTxnNote());
            splitData.setAttachBillPath(t.getAttachedBillPath());
            // The cash flag is only ever set to true here, on a freshly built object, and only
            // when the account type is "cash" in any letter case.
            if ("cash".equalsIgnoreCase(t.getAccountType())) {
                splitData.setCashTxn(true);
            }
            splitData.setDontSync(dontSync);
            splitTxnDataDao.create(splitData);
            // Stored below under PROPERTY_UPLOAD_BILL_ATTACHMENTS. It is written as true or false
            // on every run that gets that far, so a loan without a bill overwrites an earlier
            // true.
            boolean uploadBillAttach = false;
            if (StringUtils.isNotEmpty(splitData.getAttachBillPath())) {
                uploadBillAttach = true;
            }
            // In all four subtypes the share goes to the member who is not splitData's payer. With
            // loan-given-returned and loan-taken the me member holds the share and the other
            // member pays; with the other two the roles are swapped.
            if (t.getMsgSubType().equalsIgnoreCase("loan-given-returned")) {
                createSplitTransaction(splitTxnDao, splitGroup, splitGroupMemberMe,
                        splitGroupMemberOther, splitData, t.getAmount(), dontSync);
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-taken")) {
                createSplitTransaction(splitTxnDao, splitGroup, splitGroupMemberMe,
                        splitGroupMemberOther, splitData, t.getAmount(), dontSync);
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-taken-returned")) {
                createSplitTransaction(splitTxnDao, splitGroup, splitGroupMemberOther,
                        splitGroupMemberMe, splitData, t.getAmount(), dontSync);
            } else if (t.getMsgSubType().equalsIgnoreCase("loan-given")) {
                createSplitTransaction(splitTxnDao, splitGroup, splitGroupMemberOther,
                        splitGroupMemberMe, splitData, t.getAmount(), dontSync);
            }
            // Links t to the new data, which the guard at the top checks on later calls. The link
            // is saved only by txnDao.update below.
            t.setSplitTransactionDataId(splitData.getSplitTransactionDataId());

            if (c != null) {
                // The account is keyed by the contact's phone number. If none exists, one is
                // created with a zero balance so that the change below has something to apply to.
                UserAccount account = accDao.queryForId(c.getPhoneNumber());
                if (account == null) {
                    account = new UserAccount();
                    account.setId(c.getPhoneNumber());
                    account.setName(c.getName());
                    account.setType("user");
                    account.setUserId(user.getId());
                    account.setCurrentBalance(0);
                    account.setDeleted(false);
                    accDao.create(account);
                }

                // Sender subtypes lower c's balance by the amount and receiver subtypes raise it:
                // with a balance of 500, a loan-taken of 200 gives 300 and a loan-given of 200
                // gives 700.
                if (sender) {
                    t.setSenderAccountId(c.getPhoneNumber());
                    account.setCurrentBalance(account.getCurrentBalance() - t.getAmount());
                    account.setDateLastReported(new Date());
                    account.setDeleted(false);
                    accDao.update(account);

                    // populate the to/from attributes
                    t.setSenderAccountId(c.getPhoneNumber());
                    t.setSenderName(c.getFirstName());
                } else if (receiver) {
                    t.setReceiverAccountId(c.getPhoneNumber());
                    account.setDateLastReported(new Date());
                    account.setCurrentBalance(account.getCurrentBalance() + t.getAmount());
                    account.setDeleted(false);
                    accDao.update(account);

                    // populate the to/from attributes
                    t.setReceiverAccountId(c.getPhoneNumber());
                    t.setReceiverName(c.getFirstName());
                }
            }
            UserTransactionDao txnDao = DaoFactory
                    .getUserTransactionDao(activity.getConnection());
            // Saves t with its split link and, for sender or receiver subtypes, its account id and
            // name.
            txnDao.update(t);

            Utils.putBoolean(activity, "PROPERTY_UPLOAD_BILL_ATTACHMENTS",
                    uploadBillAttach);
            // Reached only when every write above succeeded, because any exception jumps to the
            // catch and skips both the preference write and the sync.
            SyncUtils.TriggerSyncSplitDataOnly(activity);

        } catch (Exception e) {
            Log.e("AbsSpltTxnSaveTask", "Error while updating loan data", e);
        }

    }

    /**
     * Saves the split described by splitHelper for getTransaction(). It is a new split when the
     * transaction has no split data id and an edit otherwise. The steps run in order: resolve or
     * create the group, make sure each member has a row, create or update the split data, then
     * create or reconcile one split row per member while moving member account balances by the
     * shares.
     */
    protected final void saveSplitTransaction() {
        ConnectionSource connection = activity.getConnection();
        try {
            SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(connection);
            SplitTransactionDataDao splitDataDao = DaoFactory
                    .getSplitTransactionDataDao(connection);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
            // Edits load their existing data row here because the flag check below and the later
            // updates all work on it.
            boolean newSplitTransaction = false;
            SplitTransactionData splitData = null;

            if (!StringUtils.isNotEmpty(getTransaction().getSplitTransactionDataId())) {
                newSplitTransaction = true;
            } else {
                // we get the transaction data since we will need it.
                splitData = splitDataDao.queryForId(getTransaction().getSplitTransactionDataId());
            }
            // On an edit, only the divided-equally flag is written at this point, and only when it
            // differs; the rest of the data row is updated further down.
            if (!newSplitTransaction) {
                // TODO: querying a Boolean having int value isn't a good idea.

                if (splitData.getIsdividedequally() != (splitHelper.isDividedEqually() ? 1
                        : 0)) {
                    splitData
                            .setIsdividedequally((splitHelper.isDividedEqually() ? 1 : 0));
                    splitDataDao.update(splitData);
                }
            }
            SplitGroup splitGroup = null;
            SplitGroupMemberDao splitGroupMemberDao = DaoFactory
                    .getSplitGroupMemberDao(connection);

            boolean updateSearch = false;
            // A new split with no group picked in the helper gets its group here, either from
            // groupName or from the members' phones.
            if (newSplitTransaction && splitHelper.getSplitGroupId() == null) {
                boolean newSplitGroup = true;
                String groupId = null;
                // Unnamed group: the id is the MD5 of the sorted phone numbers of me and the other
                // members joined together, so the same set of people in any order reaches the same
                // group. For example, phones "333" and "111" become "111333" before hashing.
                if (StringUtils.isEmpty(groupName)) {
                    List<String> phoneNumbers = new ArrayList<String>();
                    phoneNumbers.add(splitHelper.getMeMember().getPhoneNumber());
                    for (SplitGroupMember sgm : splitHelper.getOtherMembers()) {
                        phoneNumbers.add(sgm.getPhoneNumber());
                    }
                    Collections.sort(phoneNumbers);
                    StringBuilder sb = new StringBuilder();
                    for (String s : phoneNumbers) {
                        sb.append(s);
                    }
                    groupId = Utils.hashMD5(sb.toString());
                    splitGroup = splitGroupDao.queryForId(groupId);
                    if (splitGroup != null) {
                        newSplitGroup = false;
                    } else {
                        // Default name: the part of each name before its first space, joined with
                        // commas with me first, so "Ann Lee" and "Bo" give "Ann,Bo". The check
                        // indexOf > 0 keeps a name that starts with a space whole.
                        splitGroup = new SplitGroup();
                        splitGroup.setAdhoc(true);
                        StringBuilder defGroupName = null;
                        if (splitHelper.getMeMember().getName().indexOf(" ") > 0) {
                            defGroupName = new StringBuilder(splitHelper.getMeMember().getName()
                                    .substring(0, splitHelper.getMeMember().getName().indexOf(" ")));
                        } else {
                            defGroupName = new StringBuilder(splitHelper.getMeMember().getName());
                        }
                        for (SplitGroupMember sgm : splitHelper.getOtherMembers()) {
                            if (sgm.getName().indexOf(" ") > 0) {
                                defGroupName.append("," + sgm.getName().substring(0,
                                        sgm.getName().indexOf(" ")));
                            } else {
                                defGroupName.append("," + sgm.getName());
                            }
                        }
                        splitGroup.setGroupName(defGroupName.toString());
                    }
                } else {
                    // Named group: it is looked up by name, and only a new one is marked for a
                    // contact_search row.
                    splitGroup = splitGroupDao.getByGroupName(groupName);
                    if (splitGroup != null) {
                        newSplitGroup = false;
                    } else {
                        splitGroup = new SplitGroup();
                        splitGroup.setGroupName(groupName);
                        updateSearch = true;
                    }
                }
                if (newSplitGroup) {
                    // This is a brand new split group.
                    splitGroup.setCreatedBy(splitHelper.getMeMember().getPhoneNumber());
                    splitGroup.setDateCreated(System.currentTimeMillis());
                    splitGroup.setDateModified(System.currentTimeMillis());
                    // Unnamed groups keep their hashed id, while named groups get the current user
                    // id followed by the millisecond time.
                    if (groupId != null) {
                        splitGroup.setSplitGroupId(groupId);
                    } else {
                        splitGroup.setSplitGroupId(activity.getCurrentUser().getId()
                                + System.currentTimeMillis());
                    }
                    splitGroupDao.create(splitGroup);
                }
                // True only for a newly created named group; it inserts the name and id into
                // contact_search with raw SQL.
                if (updateSearch) {
                    splitGroup.setAdhoc(false);
                    splitGroupDao.executeRaw(
                            "insert into contact_search (name, split_group_id) values (?, ?)",
                            splitGroup.getGroupName(), splitGroup.getSplitGroupId());
                }
            } else {
                // On an edit the group comes from the saved data's group id; for a new split in a
                // chosen group it comes from the helper's group id.
                if (splitData != null) {
                    splitGroup = splitGroupDao.queryForId(splitData.getSplitGroupId());
                } else if (splitHelper.getSplitGroupId() != null) {
                    splitGroup = splitGroupDao.queryForId(splitHelper.getSplitGroupId());
                }
                // A different non-empty name renames the group, marks it non-adhoc and rewrites
                // its contact_search row. The same name changes nothing.
                if (StringUtils.isNotEmpty(groupName)
                        && !groupName.equals(splitGroup.getGroupName())) {
                    // rename the group.
                    splitGroup.setGroupName(groupName);
                    splitGroup.setAdhoc(false);
                    splitGroup.setDateModified(System.currentTimeMillis());
                    splitGroupDao.update(splitGroup);
                    splitGroupDao.executeRaw(
                            "update contact_search set name=? where split_group_id=?",
                            splitGroup.getGroupName(), splitGroup.getSplitGroupId());
                } else if (StringUtils.isEmpty(groupName)) {
                    // remove current group name
                    splitGroup.setAdhoc(true);
                    // An empty name turns the group back into an ad hoc group with a name built
                    // from first names as above, and this is rewritten even when the name is
                    // unchanged.
                    StringBuilder defGroupName = null;
                    if (splitHelper.getMeMember().getName().indexOf(" ") > 0) {
                        defGroupName = new StringBuilder(splitHelper.getMeMember().getName().substring(0,
                                splitHelper.getMeMember().getName().indexOf(" ")));
                    } else {
                        defGroupName = new StringBuilder(splitHelper.getMeMember().getName());
                    }
                    for (SplitGroupMember sgm : splitHelper.getOtherMembers()) {
                        if (sgm.getName().indexOf(" ") > 0) {
                            defGroupName.append("," + sgm.getName().substring(0,
                                    sgm.getName().indexOf(" ")));
                        } else {
                            defGroupName.append("," + sgm.getName());
                        }
                    }
                    splitGroup.setGroupName(defGroupName.toString());
                    splitGroup.setDateModified(System.currentTimeMillis());
                    splitGroupDao.update(splitGroup);
                }
            }

            // Payer starts as me when me is flagged as paying. Any other member flagged in the
            // loop below replaces it, with the last one flagged winning, and if nobody is flagged
            // paidByStr stays null.
            SplitGroupMember paidBy = null;
            String paidByStr = null;
            if (splitHelper.getMeMember().isPaidForSplit()) {
                paidBy = splitHelper.getMeMember();
                paidByStr = splitHelper.getMeMember().getPhoneNumber();
            }
            if (newSplitTransaction && splitHelper.getSplitGroupId() == null) {
                // new transaction in a new group: make sure the current user is a member
                SplitGroupMember meSplitGroupMember = splitHelper.getMeMember();
                // Same condition as the group step, so the me member is attached only to a group
                // resolved there. It is looked up by group and phone so that a found group's
                // existing row is copied in instead of inserted twice.
                SplitGroupMember createdSGM = splitGroupMemberDao.getByGroupIdAndPhoneNumber(
                        splitGroup.getSplitGroupId(), meSplitGroupMember.getPhoneNumber());
                if (createdSGM == null) {
                    meSplitGroupMember.setSplitGroupId(splitGroup.getSplitGroupId());
                    meSplitGroupMember.setDateModified(System.currentTimeMillis());
                    meSplitGroupMember.setDateCreated(System.currentTimeMillis());
                    meSplitGroupMember.setSplitGroupMemberId(splitGroup.getSplitGroupId()
                            + meSplitGroupMember.getPhoneNumber());
                    splitGroupMemberDao.create(meSplitGroupMember);
                } else {
                    meSplitGroupMember.copyFrom(createdSGM);
                }
            } else {
                // the current user is already a member of the group
                SplitGroupMember meSplitGroupMember = splitHelper.getMeMember();
                meSplitGroupMember.setDateModified(System.currentTimeMillis());
                splitGroupMemberDao.update(meSplitGroupMember);
            }

            // Members that have an id are rewritten. Those without an id are matched by group and
            // phone, then inserted with id group id plus phone if absent, or filled from the
            // stored row if present.
            for (SplitGroupMember sgm : splitHelper.getOtherMembers()) {
                if (sgm.getSplitGroupMemberId() != null) {
                    splitGroupMemberDao.update(sgm);
                } else {
                    SplitGroupMember createdSGM = splitGroupMemberDao.getByGroupIdAndPhoneNumber(
                            splitGroup.getSplitGroupId(), sgm.getPhoneNumber());
                    if (createdSGM == null) {
                        SplitGroupMember meSplitGroupMember = splitHelper.getMeMember();
                        sgm.setAddedBy(meSplitGroupMember.getPhoneNumber());
                        sgm.setSplitGroupId(splitGroup.getSplitGroupId());
                        sgm.setSplitGroupMemberId(splitGroup.getSplitGroupId()
                                + sgm.getPhoneNumber());
                        sgm.setDateModified(System.currentTimeMillis());
                        sgm.setDateCreated(System.currentTimeMillis());
                        splitGroupMemberDao.create(sgm);
                    } else {
                        sgm.copyFrom(createdSGM);
                    }
                }
                // For another member the payer is read back from the DAO, so it carries the stored
                // member id used on the split rows.
                if (sgm.isPaidForSplit()) {
                    paidByStr = sgm.getPhoneNumber();
                    paidBy = splitGroupMemberDao.getByGroupIdAndPhoneNumber(
                            splitGroup.getSplitGroupId(), paidByStr);
                }
            }

            // If it is a new split transaction, then create the split data
            if (newSplitTransaction) {
                // The payer, the equal-split flag and the descriptive fields all come from the
                // transaction and the helper as they stand at this point.
                splitData = new SplitTransactionData();
                splitData.setDateCreated(System.currentTimeMillis());
                splitData.setDateModified(System.currentTimeMillis());
                splitData.setLocation(getTransaction().getLocation());
                // Here the original amount is getAmount(), while an edit uses getAmountPaid(),
                // because the new path further down moves the full amount into amountPaid and
                // replaces amount with the me share.
                splitData.setOriginalPaymentAmount(getTransaction().getAmount());

                splitData.setPaidBy(paidByStr);

                splitData.setSplitGroupId(splitGroup.getSplitGroupId());
                splitData.setTransactionDate(getTransaction().getTxnDate().getTime());
                splitData.setIsdividedequally((splitHelper.isDividedEqually() ? 1 : 0));
                splitData
                        .setSplitTransactionDataId(activity.getCurrentUser().getId()
                                + System.currentTimeMillis());
                splitData.setCategoryId(getTransaction().getCategoryId());
                splitData.setSubCategoryId(getTransaction().getSubCategoryId());
                // For bank and card accounts the description falls back from merchant to receiver
                // to the payment type's display string with "Unknown" as default. Other account
                // types stop at the receiver name, which may itself be empty or unknown.
                if (getTransaction().getAccountType().equalsIgnoreCase("bank")
                        || getTransaction().getAccountType().equalsIgnoreCase("credit-card")
                        || getTransaction().getAccountType().equalsIgnoreCase("debit-card")) {
                    String desc = getTransaction().getMerchantName();
                    if (StringUtils.isEmptyOrUnknown(desc)) {
                        desc = getTransaction().getReceiverName();
                    }
                    if (StringUtils.isEmptyOrUnknown(desc)) {
                        desc = Utils.getDisplayStr(getTransaction().getPaymentType(), "Unknown");
                    }

                    splitData.setShortDescription(desc);

                } else {
                    String desc = getTransaction().getMerchantName();
                    if (StringUtils.isEmptyOrUnknown(desc)) {
                        desc = getTransaction().getReceiverName();
                    }
                    splitData
                            .setShortDescription(desc);
                }
                splitData.setNotes(getTransaction().getTxnNote());
                splitData.setAttachBillPath(getTransaction().getAttachedBillPath());
                splitDataDao.create(splitData);
                // The link is saved here, and the new-split block further down updates the same
                // transaction again with its amounts.
                getTransaction().setSplitTransactionDataId(
                        splitData.getSplitTransactionDataId());
                getTransaction().setDateModified(new Date());
                txnDao.update(getTransaction());
            } else {
                // amountPaid holds the full amount after the first save, so it stays the original
                // payment on later edits.
                splitData.setOriginalPaymentAmount(getTransaction().getAmountPaid());
                splitData.setCategoryId(getTransaction().getCategoryId());
                if (getTransaction().getAccountType().equalsIgnoreCase("bank")
                        || getTransaction().getAccountType().equalsIgnoreCase("credit-card")
                        || getTransaction().getAccountType().equalsIgnoreCase("debit-card")) {
                    String desc = getTransaction().getMerchantName();
                    if (StringUtils.isEmptyOrUnknown(desc)) {
                        desc = getTransaction().getReceiverName();
                    }
                    if (StringUtils.isEmptyOrUnknown(desc)) {
                        desc = Utils.getDisplayStr(getTransaction().getPaymentType(), "Unknown");
                    }
                    splitData.setShortDescription(desc);

                } else {
                    String desc = getTransaction().getMerchantName();
                    if (StringUtils.isEmptyOrUnknown(desc)) {
                        desc = getTransaction().getReceiverName();
                    }
                    splitData
                            .setShortDescription(desc);
                }
                splitData.setNotes(getTransaction().getTxnNote());
                splitData.setAttachBillPath(getTransaction().getAttachedBillPath());

                // The payer can change on an edit, and the stored payer is overwritten with the
                // current one, or with null if nobody is flagged.
                splitData.setPaidBy(paidByStr);
                splitDataDao.update(splitData);
            }
            boolean uploadBillAttach = false;
            if (StringUtils.isNotEmpty(splitData.getAttachBillPath())) {
                uploadBillAttach = true;
            }
            SplitTransactionDao splitTXNDAO = DaoFactory.getSplitTransactionDao(connection);
            if (!newSplitTransaction) {
                // Edit path: stored split rows are reconciled with the helper's current members
                // and shares.
                List<SplitTransaction> splitTransactions = splitTXNDAO
                        .getBySplitTransactionDataId(splitData.getSplitTransactionDataId());
                List<SplitGroupMember> splitGroupMembers = splitHelper.getOtherMembers();
                List<SplitGroupMember> removedSplitGroupMembers = splitHelper.getRemovedMembers();
                // the current user's share as stored before this edit
                double mePrevAmount = splitHelper.getMeMember().getSplitAmount();
                // When the stored me row is found, its amount replaces the helper's value as the
                // previous me share. This feeds the balance change for members who paid.
                for (SplitTransaction st : splitTransactions) {
                    if (st.getSplitGroupMemberId().equals(
                            splitHelper.getMeMember().getSplitGroupMemberId())) {
                        mePrevAmount = st.getSplitAmount();
                    }
                }

                // Each stored row is handled in one of three ways: rows of removed members are
                // flagged deleted and skipped, rows of current other members get the new share
                // when it differs, and the me row gets the me share.
                for (SplitTransaction sTxn : splitTransactions) {
                    boolean skip = false;
                    if (removedSplitGroupMembers != null) {
                        for (SplitGroupMember sgm : removedSplitGroupMembers) {
                            if (sTxn.getSplitGroupMemberId().equals(
                                    sgm.getSplitGroupMemberId())) {
                                sTxn.setDeleted(true);
                                splitTXNDAO.update(sTxn);
                                skip = true;
                                break;
                            }
                        }
                    }
                    boolean amountUpdate = false;
                    if (!skip) {
                        for (SplitGroupMember sgm : splitGroupMembers) {
                            if (sgm.getSplitGroupMemberId().equals(
                                    sTxn.getSplitGroupMemberId())) {
                                // Doubles are compared exactly, so only a changed share updates
                                // the row and the balance. An unchanged member is still marked
                                // dealt with below and so gets no duplicate row.
                                if (sgm.getSplitAmount() != sTxn.getSplitAmount()) {
                                    double prevAmount = sTxn.getSplitAmount();
                                    sTxn.setSplitAmount(sgm.getSplitAmount());
                                    sTxn.setDateModified(System.currentTimeMillis());
                                    sTxn.setSplitGroupMemberPhoneNumber(sgm.getPhoneNumber());
                                    if (paidBy != null) {
                                        sTxn.setPaidByGroupMemberId(paidBy.getSplitGroupMemberId());
                                    }
                                    sTxn.setPaidByGroupMemberPhoneNumber(paidByStr);
                                    splitTXNDAO.update(sTxn);
                                    amountUpdate = true;
                                    sgm.setDealtWith(true);

                                    // Balances move only where me paid or this member paid; when a
                                    // third member paid, this member's account is left alone.
                                    if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())
                                            || paidByStr.equals(sgm.getPhoneNumber())) {
                                        UserAccount usrAccount = accountDao.queryForId(sgm
                                                .getPhoneNumber());

                                        if (usrAccount == null) {
                                            UserAccount groupMemberAccount = new UserAccount();
                                            groupMemberAccount.setId(sgm.getPhoneNumber());
                                            groupMemberAccount.setName(sgm.getName());
                                            groupMemberAccount.setBankName("MV-SPLIT-ACCOUNT");
                                            groupMemberAccount.setType("user");

                                            // A missing account starts at this member's new share
                                            // when me paid, and otherwise at minus the me share.
                                            if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())) {
                                                groupMemberAccount.setCurrentBalance(sTxn
                                                        .getSplitAmount());
                                            } else {
                                                groupMemberAccount.setCurrentBalance(splitHelper
                                                        .getMeMember().getSplitAmount() * -1);
                                            }
                                            groupMemberAccount.setUserId(activity.getCurrentUser()
                                                    .getId());
                                            groupMemberAccount.setDateLastReported(new Date());
                                            groupMemberAccount.setDeleted(false);
                                            accountDao.create(groupMemberAccount);
                                        } else {
                                            // When me paid, only the change in this member's share
                                            // is applied: a balance of 100 with an old share of 40
                                            // and a new share of 60 gives 100 - 40 + 60 = 120.
                                            if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())) {
                                                usrAccount.setCurrentBalance(usrAccount
                                                        .getCurrentBalance()
                                                        - prevAmount + sTxn.getSplitAmount());
                                            } else {
                                                // When this member paid, the current user's
                                                // previous share is added back and their new share
                                                // taken off: balance -300, user's previous share 300
                                                // and new share 200 give -300 + 300 - 200 = -200.
                                                usrAccount.setCurrentBalance(usrAccount
                                                        .getCurrentBalance()
                                                        + mePrevAmount - splitHelper.getMeMember()
                                                        .getSplitAmount());
                                            }
                                            usrAccount.setDateLastReported(new Date());
                                            usrAccount.setDeleted(false);
                                            accountDao.update(usrAccount);
                                        }
                                    }
                                }
                                sgm.setDealtWith(true);
                                break;

                            }
                        }
                    }
                    // the current user's own share changed
                    if (!skip && !amountUpdate
                            && sTxn.getSplitGroupMemberId().equals(splitHelper.getMeMember().getSplitGroupMemberId())) {
                        // For the me row only the share changes. When me paid for it, the parent
                        // transaction's amount is also reset to the new me share and saved.
                        if (sTxn.getSplitAmount() != splitHelper.getMeMember().getSplitAmount()) {
                            sTxn.setSplitAmount(splitHelper.getMeMember().getSplitAmount());
                            sTxn.setDateModified(System.currentTimeMillis());
                            splitTXNDAO.update(sTxn);
                            if (sTxn.getPaidByGroupMemberPhoneNumber().equals(
                                    splitHelper.getMeMember().getPhoneNumber())) {
                                getTransaction().setAmount(splitHelper.getMeMember().getSplitAmount());
                                txnDao.update(getTransaction());
                            }
                        }
                    }

                }
                // remaining split group members
                for (SplitGroupMember sgm : splitGroupMembers) {
                    // Members still not dealt with had no stored row, meaning they were added in
                    // this edit, and each one gets a new split row here.
                    if (sgm.isDealtWith()) {
                        continue;
                    }
                    SplitTransaction sTxn = new SplitTransaction();
                    sTxn.setSplitGroupMemberId(sgm.getSplitGroupMemberId());
                    sTxn.setSplitAmount(sgm.getSplitAmount());
                    sTxn.setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                    // The member's phone is appended to the user id and millisecond time, so rows
                    // created within the same millisecond for different members still get distinct
                    // ids.
                    sTxn.setSplitTransactionId(activity.getCurrentUser().getId()
                            + System.currentTimeMillis() + sgm.getPhoneNumber());
                    sTxn.setDateCreated(System.currentTimeMillis());
                    sTxn.setSplitGroupId(splitGroup.getSplitGroupId());
                    sTxn.setSplitGroupMemberPhoneNumber(sgm.getPhoneNumber());
                    splitGroupMemberDao.getByGroupIdAndPhoneNumber(splitGroup.getSplitGroupId(),
                            splitData.getPaidBy());
                    if (paidBy != null) {
                        sTxn.setPaidByGroupMemberId(paidBy.getSplitGroupMemberId());
                    }
                    sTxn.setPaidByGroupMemberPhoneNumber(paidByStr);
                    splitTXNDAO.create(sTxn);

                    // New members follow the same balance rule as the reconcile step: the account
                    // rises by their share when me paid, or falls by the me share when they paid.
                    if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())
                            || paidByStr.equals(sgm.getPhoneNumber())) {
                        UserAccount usrAccount = accountDao.queryForId(sgm.getPhoneNumber());
                        if (usrAccount == null) {
                            // create the user account
                            UserAccount groupMemberAccount = new UserAccount();
                            groupMemberAccount.setId(sgm.getPhoneNumber());
                            groupMemberAccount.setName(sgm.getName());
                            groupMemberAccount.setBankName("MV-SPLIT-ACCOUNT");
                            groupMemberAccount.setType("user");

                            if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())) {
                                groupMemberAccount.setCurrentBalance(sTxn.getSplitAmount());
                            } else if (paidByStr.equals(sgm.getPhoneNumber())) {
                                groupMemberAccount.setCurrentBalance(splitHelper.getMeMember()
                                        .getSplitAmount() * -1);
                            }
                            groupMemberAccount.setUserId(activity.getCurrentUser().getId());
                            groupMemberAccount.setDateLastReported(new Date());
                            groupMemberAccount.setDeleted(false);
                            accountDao.create(groupMemberAccount);
                        } else {
                            // An existing account rises by this member's share when the current
                            // user paid and otherwise falls by the current user's share.
                            if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())) {
                                usrAccount.setCurrentBalance(usrAccount.getCurrentBalance()
                                        + sTxn.getSplitAmount());
                            } else {
                                usrAccount.setCurrentBalance(usrAccount.getCurrentBalance()
                                        - splitHelper.getMeMember().getSplitAmount());
                            }
                            usrAccount.setDateLastReported(new Date());
                            usrAccount.setDeleted(false);
                            accountDao.update(usrAccount);
                        }
                    }
                }

            } else {
                // create the current user's share, then one per other member
                SplitTransaction sTxnMe = new SplitTransaction();
                // The me member's id was either set when it was attached to the group or copied
                // from the stored row above.
                sTxnMe.setSplitGroupMemberId(splitHelper.getMeMember().getSplitGroupMemberId());
                sTxnMe.setSplitAmount(splitHelper.getMeMember().getSplitAmount());
                sTxnMe.setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                sTxnMe.setSplitTransactionId(activity.getCurrentUser().getId()
                        + System.currentTimeMillis() + splitHelper.getMeMember().getPhoneNumber());
                sTxnMe.setDateCreated(System.currentTimeMillis());
                sTxnMe.setDateModified(System.currentTimeMillis());
                sTxnMe.setSplitGroupId(splitGroup.getSplitGroupId());
                sTxnMe.setSplitGroupMemberPhoneNumber(splitHelper.getMeMember().getPhoneNumber());

                if (paidBy != null) {
                    sTxnMe.setPaidByGroupMemberId(paidBy.getSplitGroupMemberId());
                }

                sTxnMe.setPaidByGroupMemberPhoneNumber(paidByStr);
                splitTXNDAO.create(sTxnMe);

                UserTransaction parentTransaction = getTransaction();

                // The full amount moves into amountPaid and amount becomes the me share, so 900
                // with a me share of 300 leaves amountPaid 900 and amount 300.
                parentTransaction.setAmountPaid(parentTransaction.getAmount());
                parentTransaction.setAmount(splitHelper.getMeMember().getSplitAmount());
                // then update the parent transaction
                txnDao.update(getTransaction());

                for (SplitGroupMember sgm : splitHelper.getOtherMembers()) {
                    SplitTransaction sTxn = new SplitTransaction();
                    sTxn.setSplitGroupMemberId(sgm.getSplitGroupMemberId());
                    sTxn.setSplitAmount(sgm.getSplitAmount());
                    sTxn.setSplitTransactionDataId(splitData.getSplitTransactionDataId());
                    sTxn.setSplitTransactionId(activity.getCurrentUser().getId()
                            + System.currentTimeMillis() + sgm.getPhoneNumber());
                    sTxn.setDateCreated(System.currentTimeMillis());
                    sTxn.setDateModified(System.currentTimeMillis());
                    sTxn.setSplitGroupId(splitGroup.getSplitGroupId());
                    sTxn.setSplitGroupMemberPhoneNumber(sgm.getPhoneNumber());
                    if (paidBy != null) {
                        sTxn.setPaidByGroupMemberId(paidBy.getSplitGroupMemberId());
                    }
                    sTxn.setPaidByGroupMemberPhoneNumber(paidByStr);
                    splitTXNDAO.create(sTxn);

                    // Each other member's account rises by their share when me paid and falls by
                    // the me share when they paid. With me paying 900 split 300 each, every other
                    // account goes up by 300, and when a third member paid neither change applies.
                    if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())
                            || paidByStr.equals(sgm.getPhoneNumber())) {
                        UserAccount usrAccount = accountDao.queryForId(sgm.getPhoneNumber());
                        if (usrAccount == null) {
                            // create the user account
                            UserAccount groupMemberAccount = new UserAccount();
                            groupMemberAccount.setId(sgm.getPhoneNumber());
                            groupMemberAccount.setName(sgm.getName());
                            groupMemberAccount.setBankName("MV-SPLIT-ACCOUNT");
                            groupMemberAccount.setType("user");

                            if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())) {
                                groupMemberAccount.setCurrentBalance(sTxn.getSplitAmount());
                            } else if (paidByStr.equals(sgm.getPhoneNumber())) {
                                // A missing account for the member who paid starts at minus the me
                                // share, taken from the me split row just written.
                                groupMemberAccount.setCurrentBalance(sTxnMe.getSplitAmount() * -1);
                            }
                            groupMemberAccount.setUserId(activity.getCurrentUser().getId());
                            groupMemberAccount.setDateLastReported(new Date());
                            groupMemberAccount.setDeleted(false);
                            accountDao.create(groupMemberAccount);
                        } else {
                            if (paidByStr.equals(splitHelper.getMeMember().getPhoneNumber())) {
                                usrAccount.setCurrentBalance(usrAccount.getCurrentBalance()
                                        + sTxn.getSplitAmount());
                            } else if (paidByStr.equals(sgm.getPhoneNumber())) {
                                usrAccount.setCurrentBalance(usrAccount.getCurrentBalance()
                                        - sTxnMe.getSplitAmount());
                            }
                            usrAccount.setDateLastReported(new Date());
                            usrAccount.setDeleted(false);
                            accountDao.update(usrAccount);
                        }
                    }
                }
            }

            // Same as the loan path: the attachment flag is written and a split-only sync is
            // started, and both are skipped if any earlier step threw.
            Utils.putBoolean(activity, "PROPERTY_UPLOAD_BILL_ATTACHMENTS",
                    uploadBillAttach);
            SyncUtils.TriggerSyncSplitDataOnly(activity);
        } catch (Exception e) {
            Log.e("AbsSpltTxnSaveTask", "Error while saving the split transaction", e);
        }
    }
}
