/*
 * Applies a list of split transaction data records to the local database. For a record marked
 * deleted, call first adjusts the user transaction linked to it. If the user paid, the link is
 * removed and the amount restored from the amount paid. Otherwise the transaction is deleted and
 * its message id handed to Utils.markForDelete. Every record, deleted or not, then gets its
 * category checked and is written back with its synced flag set.
 */
package com.branevex.sync;

import android.content.Context;

import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$35
    implements Callable<Void>
{

    final List splitTransactionDatas;
    final UserTransactionDao utDao;
    final User user;
    final Context context;
    final SplitTransactionDataDao splitTransactionDataDao;

    SyncUtils$35(List list, UserTransactionDao usertransactiondao, User user1, Context context1, SplitTransactionDataDao splittransactiondatadao)
    {
        splitTransactionDatas = list;
        utDao = usertransactiondao;
        user = user1;
        context = context1;
        splitTransactionDataDao = splittransactiondatadao;
    }

    @Override
    public Void call()
        throws Exception
    {
        boolean useDefaultCategory;
        for(Iterator iterator = splitTransactionDatas.iterator(); iterator.hasNext();)
        {
            SplitTransactionData splittransactiondata = (SplitTransactionData)iterator.next();
            if(splittransactiondata.isDeleted())
            {
                // The user transaction is found through the split data id; if none is found, the
                // record goes straight on to the category step.
                UserTransaction usertransaction = utDao.getSpliTxn(splittransactiondata.getSplitTransactionDataId());
                if(usertransaction != null)
                    if(splittransactiondata.getPaidBy().equals(user.getPhoneNumber()))
                    {
                        usertransaction.setSplitTransactionDataId(null);
                        // The amount must be read back from amountPaid before amountPaid is
                        // zeroed; the other order would set the amount to 0. Example: amount 40
                        // and amountPaid 100 become amount 100 and amountPaid 0.
                        usertransaction.setAmount(usertransaction.getAmountPaid());
                        usertransaction.setAmountPaid(0.0D);
                        utDao.update(usertransaction);
                    } else
                    {
                        utDao.delete(usertransaction);
                        Utils.markForDelete(context, "txns_marked_for_delete", usertransaction.getMsgId());
                    }
            }
            boolean paidByUser = splittransactiondata.getPaidBy().equals(user.getPhoneNumber());
            // An empty category id always falls back to the default. Because && binds tighter than
            // ||, any non-empty id is kept when the user paid, even one missing from the cache.
            // Otherwise it is kept only when the cached category's bucket is not "custom".
            // Example: another member paid with a custom category, so it is replaced by the
            // default "Split"/"expense" id.
            if(!StringUtils.isNotEmpty(splittransactiondata.getCategoryId()))
                useDefaultCategory = true;
            else
            {
                Category category = (Category)MasterDataCache.getInstance(context).getCategoryMap().get(splittransactiondata.getCategoryId());
                if(category != null && !category.getBucketName().equals("custom") || paidByUser)
                    useDefaultCategory = false;
                else
                    useDefaultCategory = true;
            }
            if(useDefaultCategory)
                splittransactiondata.setCategoryId(MasterDataCache.getInstance(context).getDefaultCategoryId("Split", "expense"));
            // The flag is set before createOrUpdate so that the stored record is marked synced.
            splittransactiondata.setSynced(true);
            splitTransactionDataDao.createOrUpdate(splittransactiondata, false);
        }

        return null;
    }
}
