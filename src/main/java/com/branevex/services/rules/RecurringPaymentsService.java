package com.branevex.services.rules;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.UserRecurringExpenseDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserRecurringExpense;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;
import com.branevex.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * For each recurring expense whose current due date has not been handled yet, this creates one
 * pending cash-spend transaction dated on the due date. It then marks that due date processed.
 */
public class RecurringPaymentsService extends BaseIntentService {
    private static final String TAG = "SetupRecurringPaymentsService";

    public RecurringPaymentsService() {
        super(TAG);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        try { 
        
            ConnectionSource connectionSource = getConnection();
            
            if (connectionSource != null) {
                
                // A single try wraps the whole loop, so an exception on one expense skips all the
                // remaining ones in this run.
                try {
                    UserRecurringExpenseDao urpDao = DaoFactory.getUserRecurringExpenseDao(connectionSource);
                    
                    UserTransactionDao utDao = DaoFactory.getUserTransactionDao(connectionSource);
                    
                    List<UserRecurringExpense> allExp = urpDao.queryForAll();
                    
                    if (allExp != null && !allExp.isEmpty()) {
                        for (UserRecurringExpense urp : allExp) {
                            Date currentDueDate = urp.getCurrentDueDate();
                            
                            //initially, last processed due date will be null
                            Date lastProcessedDueDate = urp.getLastProcessedDueDate();
                            
                            // A null value means the expense was never processed. Otherwise it
                            // runs only when the last processed date is before the current due
                            // date, so rerunning for the same due date adds nothing.
                            if (lastProcessedDueDate == null || DateUtils.isBefore(lastProcessedDueDate, currentDueDate)) {
                                
                                //every time we process a urp, mark the current due date to be the new due date
                                //for next cycle
                                urp.setDueDate(currentDueDate);
                                
                                //create a pending transaction for the due recurring expense
                                UserTransaction txn = new UserTransaction();
                                // The id is built from the expense id and the due date in
                                // milliseconds, e.g. "mvure-7-1400000000000", so it differs per
                                // expense and per due date.
                                txn.setMsgId("mvure-" + urp.getId() + "-" + currentDueDate.getTime());
                                txn.setMsgType("debit-transaction");
                                txn.setMsgSubType("expense-pending");
                                txn.setTxnType("cash-spend");
                                txn.setPaymentType(urp.getPaymentType());
                                txn.setAmount(urp.getAmount());
                                txn.setMerchantName("");
                                txn.setReceiverName(urp.getReceiverName());
                                //the receiver account id holds the recurring expense id
                                txn.setReceiverAccountId(Integer.toString(urp.getId()));
                                txn.setCategoryId(MasterDataCache.getInstance(this).getCategoryKey(urp.getCategory(), "expense"));
                                txn.setSubCategoryId(urp.getSubCategory());
                                txn.setUserId(getCurrentUser().getId());
                                
                                //set the date to be due date
                                txn.setDate(currentDueDate);
                                txn.setTxnDate(currentDueDate);
                                txn.setDueDate(currentDueDate);
                                utDao.create(txn);
                                // The expense is saved as processed only once its transaction is
                                // written, so a failed create is retried on the next run.
                                urp.setLastProcessedDueDate(currentDueDate);
                                urpDao.update(urp);
                                
                                Log.i(TAG, "added pending txn: " + txn.toString());                                                 
                            } else {
                                Log.i(TAG, "already processed this ure for current due date: " + urp.toString());
                            }
                        }
                    }
                    
                    
                } catch (Exception e) {
                    Log.e(TAG, "error in setting up recurring payments", e);
                }
            }
        } finally {
            onHandledIntent(intent);
        }
    }
}
