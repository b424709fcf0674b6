/*
 * Links cash withdrawals to an account by pairing each one with a matching entry of opposite sign.
 * The list from getCashWithdrawalTxns(null) is walked once in its returned order: a negative entry
 * with no account id opens an inner scan of the entries after it, which stops at the next negative
 * entry. A candidate matches when it has the same address (ignoring case), is dated less than a
 * day before the withdrawal, and its amount is exactly the withdrawal's negation; the withdrawal
 * then takes the candidate's account id and is saved.
 */
package com.branevex.services.rules;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;

import java.util.Date;
import java.util.List;

public class CashWithdrawalRuleEngineService extends BaseIntentService {
    private static final String TAG = "CashWithdrawalRuleEngineService";
    
    /**
     * 86,400,000 ms is one day, the match window for a candidate's date.
     */
    private static final long ONE_DAY = 86400000;
    public static final int MAX_NUMBER_OF_DAYS_POST_DUE_DATE = 10;
    
    private static final String LAST_NOTIFICATION_FOR_CASH_WDL_DATE = "last_notification_for_cash_wdl";

    private UserTransactionDao utDao;

    public CashWithdrawalRuleEngineService() {
        super("BillsRuleEngineService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        try {
            ConnectionSource connectionSource = getConnection();
            
            if (connectionSource != null) {
                try {
                    utDao = DaoFactory.getUserTransactionDao(connectionSource);
                    
                    //get all the cash withdrawal transactions
                    List<UserTransaction> cashWdlTxns = utDao.getCashWithdrawalTxns(null);
                    
                    int i = 0;
                    while (i < cashWdlTxns.size()) {
                        UserTransaction txn = cashWdlTxns.get(i);
                        
                        double txnAmount = txn.getAmount();
                        String receiverAccountId = txn.getAccountId();
                        Date txnDate = txn.getTxnDate();
                        String txnAddress = txn.getAddress();
                        
                        // Only unassigned outflows are worked on; an entry with an account id or a
                        // non-negative amount just advances i by one.
                        if (txnAmount < 0.0 && (receiverAccountId == null || receiverAccountId.length() == 0)) {
                            int j = i + 1;
                            for (; j < cashWdlTxns.size(); j++) {
                                UserTransaction tmpTxn = cashWdlTxns.get(j);
                                
                                boolean spentTxn = tmpTxn.getAmount() < 0.0;
                                
                                // j now indexes this next outflow, so setting i = j makes the
                                // outer loop examine it next instead of skipping it.
                                if (spentTxn) {
                                    break;
                                }
                                
                                String address = tmpTxn.getAddress();
                                if (!address.equalsIgnoreCase(txnAddress)) {
                                    //FILO case, possible!!!! :, not handled now
                                    continue;
                                }
                                
                                Date tmpDate = tmpTxn.getTxnDate();
                                
                                // Positive when the candidate is older. Example: a candidate three
                                // hours before the withdrawal gives 10,800,000, under ONE_DAY, so
                                // it can still match; a candidate dated later gives a negative
                                // diff and never triggers this cutoff.
                                long diff = txnDate.getTime() - tmpDate.getTime();
                                
                                if (diff >= ONE_DAY) {
                                    j = j + 1;
                                    break; //break as this is very old case, skip this case completely
                                }
                                
                                double tmpAmount = tmpTxn.getAmount();
                                // Exact double comparison: a withdrawal of -500.0 matches only a
                                // candidate of 500.0.
                                if (tmpAmount == (-1 * txnAmount)) {
                                    //found amounts that match
                                    String contactId = tmpTxn.getAccountId();
                                    txn.setAccountId(contactId);
                                    utDao.update(txn);
                                    j = j + 1; // skip past the matched transaction
                                    break; //this break will break from inner for loop and go for next i
                                }
                                    
                            }
                            // continue the outer scan where the inner scan stopped
                            i = j;
                            // The entries passed over between i and j are all non-negative, so
                            // none of them could start a match of its own; when the inner loop
                            // runs off the end, j equals the size and the outer loop ends.
                            continue;
                        }
                        i++;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error processing rules for cash withdrawals", e);
                }
            }
        } finally {
            onHandledIntent(intent);
        }
        
        
    }
}
