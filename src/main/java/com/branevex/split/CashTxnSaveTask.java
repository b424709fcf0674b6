package com.branevex.split;

import android.net.Uri;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.UserTransaction;
import com.branevex.helpers.SplitCalculator;

import java.util.List;

/**
 * Stores a cash transaction: the same as an account transaction, on the built-in "cash" account.
 */
public class CashTxnSaveTask extends AccountTxnSaveTask {

    public static final String CASH_ACCOUNT_ID = "cash";

    public CashTxnSaveTask(BaseActivity activity, UserTransaction transaction, List<SplitGroupMember> members,
                           SplitGroupMember meMember, SplitCalculator splitCalculator, String splitGroupId,
                           List<Uri> galleryFiles, List<String> cameraFiles, Contact loanContact,
                           boolean keepIssuingLoanNotification) {
        super(activity, CASH_ACCOUNT_ID, transaction, members, meMember, splitCalculator, splitGroupId,
                galleryFiles, cameraFiles, loanContact, keepIssuingLoanNotification);
    }
}
