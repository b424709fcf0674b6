/*
 * Stores incoming merchants and their identifiers, then uses them to fill in merchant details on a
 * list of pending transactions. Each stored identifier is added to the caller's merchantMap.
 * Matching therefore sees both entries already in the map and those added in the first step, and
 * the caller sees the additions. Every transaction is re-read from the database, matched by its
 * vendor, updated and written back. The result is how many transactions had a usable vendor but no
 * merchant for it.
 */
package com.branevex.sync;

import android.content.Context;

import com.branevex.cache.CategoryIdMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.MerchantDao;
import com.branevex.db.MerchantIdentifierDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$7
    implements Callable<Integer>
{

    final List merchantIdentifiers;
    final MerchantDao merchantDao;
    final MerchantIdentifierDao merchantIdentifierDao;
    final HashMap merchantMap;
    final List userTransactions;
    final UserTransactionDao transactionDao;
    final Context context;
    final CategoryIdMap categoryIdMap;

    SyncUtils$7(List list, MerchantDao merchantdao, MerchantIdentifierDao merchantidentifierdao, HashMap hashmap, List list1, UserTransactionDao usertransactiondao, Context context1, 
            CategoryIdMap categoryidmap)
    {
        merchantIdentifiers = list;
        merchantDao = merchantdao;
        merchantIdentifierDao = merchantidentifierdao;
        merchantMap = hashmap;
        userTransactions = list1;
        transactionDao = usertransactiondao;
        context = context1;
        categoryIdMap = categoryidmap;
    }

    @Override
    public Integer call()
        throws Exception
    {
        if(merchantIdentifiers != null)
        {
            for(Iterator iterator = merchantIdentifiers.iterator(); iterator.hasNext();)
            {
                MerchantIdentifier merchantidentifier = (MerchantIdentifier)iterator.next();
                // An identifier without a merchant is skipped: neither stored nor added to the
                // map.
                if(merchantidentifier.getMerchant() == null)
                    continue;
                Merchant merchant = merchantidentifier.getMerchant();
                merchantDao.createOrUpdate(merchant);
                // The identifier is saved after its merchant and carries that merchant's id; the
                // map stores the merchant under the identifier string.
                merchantidentifier.setMerchantId(merchantidentifier.getMerchant().getMerchantId());
                merchantIdentifierDao.createOrUpdate(merchantidentifier);
                merchantMap.put(merchantidentifier.getIdentifier(), merchantidentifier.getMerchant());
            }

        }
        // transactions whose vendor has no known merchant yet
        int unmatchedCount = 0;
        for(Iterator iterator1 = userTransactions.iterator(); iterator1.hasNext();)
        {
            UserTransaction pendingTransaction = (UserTransaction)iterator1.next();
            // The stored row is used rather than the pending object, so vendor, category and
            // message type come from the database copy.
            UserTransaction usertransaction = (UserTransaction)transactionDao.queryForId(pendingTransaction.getId());
            String vendor = usertransaction.getVendor();
            // A null, empty or "unknown" (any case) vendor is marked synced without matching and
            // is not counted as unmatched.
            if(vendor != null && vendor.length() != 0 && !vendor.equalsIgnoreCase("unknown"))
            {
                Merchant merchant = (Merchant)merchantMap.get(vendor);
                if(merchant != null)
                {
                    Category category = (Category)MasterDataCache.getInstance(context).getCategoryMap().get(merchant.getCategoryId());
                    if(category != null)
                    {
                        // The sub type changes only when the category type and the message
                        // direction agree: transfer-out on a debit, transfer-in on a credit. Any
                        // other pairing leaves it unchanged.
                        if("transfer-out".equals(category.getType()))
                        {
                            if("debit-transaction".equals(usertransaction.getMsgType()))
                                usertransaction.setMsgSubType("transfer-out");
                        } else
                        if("transfer-in".equals(category.getType()) && "credit-transaction".equals(usertransaction.getMsgType()))
                            usertransaction.setMsgSubType("transfer-in");
                    }
                    String categoryId = usertransaction.getCategoryId();
                    // The category is replaced only when it is empty or equals one of these three
                    // fixed ids. Any other category already on the transaction is kept, while
                    // merchant id and synced are still set.
                    if(StringUtils.isEmpty(categoryId) || categoryId.equals("2c9f8e9f475907a101475dfe183f0cb8") || categoryId.equals("2c9f8ce5491ed27301491f9875040879") || categoryId.equals("2c9f8ce5491ed27301491f9fe822087a"))
                    {
                        usertransaction.setCategoryId(merchant.getCategoryId());
                        usertransaction.setSubCategoryId(merchant.getSubCategoryId());
                    }
                    // The merchant name is replaced only while it still equals the vendor,
                    // ignoring case, so a name that differs from the vendor is kept.
                    if(vendor.equalsIgnoreCase(usertransaction.getMerchantName()))
                        usertransaction.setMerchantName(merchant.getName());
                    usertransaction.setMerchantId(merchant.getMerchantId());
                    usertransaction.setSynced(true);
                } else
                {
                    // An unmatched transaction is not marked synced, but it is still written back
                    // below. Example: three transactions, one of them with a vendor missing from
                    // the map, give a result of 1.
                    unmatchedCount++;
                }
            } else
            {
                usertransaction.setSynced(true);
            }
            transactionDao.update(usertransaction, false);
        }

        return Integer.valueOf(unmatchedCount);
    }
}
