package com.branevex.split;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.ContactDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.helpers.SplitCalculator;
import com.branevex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a transaction the user entered on an account: the account's details, the attachments
 * (picked documents are copied into the attachments folder next to the camera pictures, and the
 * transaction keeps the file names), then the split rows when the transaction is split, or the
 * loan rows when it is a loan with a contact. A transaction that already has an id is updated.
 * The screens are told (NEW_MESSAGES, NEW_SMS) and the activity closes.
 */
public class AccountTxnSaveTask extends SplitTransactionSaveTask {

    private static final String TAG = "AccountTxnSaveTask";
    public static final String ATTACHMENTS_FOLDER = File.separator + "attach_bills";

    private final String accountId;
    private final UserTransaction transaction;
    private final List<SplitGroupMember> members;
    private final SplitGroupMember meMember;
    private final SplitCalculator splitCalculator;
    private final String splitGroupId;
    private final List<Uri> galleryFiles;
    private final List<String> cameraFiles;
    private final Contact loanContact;
    private final boolean keepIssuingLoanNotification;
    private boolean saved;

    public AccountTxnSaveTask(BaseActivity activity, String accountId, UserTransaction transaction,
                              List<SplitGroupMember> members, SplitGroupMember meMember, SplitCalculator splitCalculator,
                              String splitGroupId, List<Uri> galleryFiles, List<String> cameraFiles,
                              Contact loanContact, boolean keepIssuingLoanNotification) {
        super(activity);
        this.accountId = accountId;
        this.transaction = transaction;
        this.members = members;
        this.meMember = meMember;
        this.splitCalculator = splitCalculator;
        this.splitGroupId = splitGroupId;
        this.galleryFiles = galleryFiles != null ? new ArrayList<Uri>(galleryFiles) : new ArrayList<Uri>();
        this.cameraFiles = cameraFiles != null ? new ArrayList<String>(cameraFiles) : new ArrayList<String>();
        this.loanContact = loanContact;
        this.keepIssuingLoanNotification = keepIssuingLoanNotification;
    }

    @Override
    public UserTransaction getTransaction() {
        return transaction;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        if (connection == null) {
            return null;
        }
        try {
            UserAccountDao accountDao = DaoFactory.getUserAccountDao(connection);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            UserAccount account = accountDao.queryForId(accountId);

            transaction.setAccountId(accountId);
            if (account != null) {
                transaction.setAccountType(account.getType());
                transaction.setAccountName(account.getName());
                transaction.setBankName(account.getBankName());
            } else {
                transaction.setAccountType(accountId);
            }
            if (StringUtils.isEmpty(transaction.getAddress())) {
                transaction.setAddress(transaction.getBankName());
            }
            if (user != null) {
                transaction.setUserId(user.getId());
            }
            transaction.setSynced(false);
            transaction.setDateModified(new java.util.Date());

            List<String> attachments = Utils.csvToList(transaction.getAttachedBillPath());
            for (String name : cameraFiles) {
                if (!attachments.contains(name)) {
                    attachments.add(name);
                }
            }
            for (Uri uri : galleryFiles) {
                String name = copyToAttachments(uri);
                if (name != null && !attachments.contains(name)) {
                    attachments.add(name);
                }
            }
            transaction.setAttachedBillPath(attachments.isEmpty() ? null : join(attachments));

            if (transaction.getId() > 0) {
                txnDao.update(transaction);
            } else {
                txnDao.create(transaction);
            }
            if (!attachments.isEmpty()) {
                Utils.submitAttachBillsCloudFileRequest(connection, transaction, false);
            }

            SplitCalculator calculator = splitCalculator;
            if (calculator == null && meMember != null && members != null && !members.isEmpty()) {
                calculator = new SplitCalculator(meMember, transaction.getAmount());
                for (SplitGroupMember member : members) {
                    calculator.addMember(member);
                }
            }
            if (calculator != null && !calculator.getOtherMembers().isEmpty()) {
                if (calculator.getSplitGroupId() == null && StringUtils.isNotEmpty(splitGroupId)) {
                    calculator.setSplitGroupId(splitGroupId);
                }
                // a named group keeps its name; only an ad hoc group is renamed after its members
                SplitGroup group = calculator.getSplitGroupId() != null ? DaoFactory.getSplitGroupDao(connection).queryForId(calculator.getSplitGroupId()) : null;
                groupName = group != null && !group.isAdhoc() ? group.getGroupName() : null;
                splitHelper = calculator;
                saveSplitTransaction();
            } else if (loanContact != null) {
                ContactDao contactDao = DaoFactory.getContactDao(connection);
                Contact contact = contactDao.queryForId(loanContact.getPhoneNumber());
                if (contact != null && contact.isSendLoanNotification() != keepIssuingLoanNotification) {
                    contact.setSendLoanNotification(keepIssuingLoanNotification);
                    contactDao.update(contact);
                }
                updateLoanData(loanContact, transaction, false);
            }
            saved = true;
        } catch (Exception e) {
            Log.e(TAG, "error saving the transaction", e);
        }
        return null;
    }

    /**
     * Copies a picked document into the attachments folder and returns the name it is kept
     * under, or null when it cannot be read.
     */
    private String copyToAttachments(Uri uri) {
        File folder = activity.getStorage().getFolder(ATTACHMENTS_FOLDER, false);
        if (folder == null) {
            return null;
        }
        String path = Utils.getPath(activity, uri);
        String name = path != null ? path.substring(path.lastIndexOf(File.separator) + 1) : uri.getLastPathSegment();
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        name = new File(name).getName();
        File target = new File(folder, name);
        for (int i = 1; target.exists(); i++) {
            target = new File(folder, i + "_" + name);
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return target.getName();
        } catch (Exception e) {
            Log.e(TAG, "error copying attachment " + uri, e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    private static String join(List<String> names) {
        StringBuilder csv = new StringBuilder();
        for (String name : names) {
            if (csv.length() > 0) {
                csv.append(',');
            }
            csv.append(name);
        }
        return csv.toString();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (saved) {
            Toast.makeText(activity, "Transaction saved", Toast.LENGTH_SHORT).show();
            activity.sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
            activity.sendBroadcast(new Intent("com.branevex.NEW_SMS"));
            activity.setResult(BaseActivity.RESULT_OK);
            activity.finish();
        } else {
            Toast.makeText(activity, "Unable to save the transaction. Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
