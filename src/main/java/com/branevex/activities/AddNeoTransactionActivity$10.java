/*
 * Handles a pick from the merchant suggestion list. It records the chosen name, then looks for the
 * first entry in the activity's merchant-to-category list whose name matches, ignoring case. When
 * that entry has a non-empty category id, the category is fetched from the master data cache and
 * the category icon is refreshed; otherwise the current category stays.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.db.model.MerchantCategory;
import com.branevex.utils.StringUtils;

import java.util.Iterator;

class AddNeoTransactionActivity$10
  implements AdapterView.OnItemClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$10(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    String merchantName = (String)parent.getItemAtPosition(position);
    this.activity.selectedMerchantName = merchantName;
    boolean found = false;
    String categoryId = null;
    if (this.activity.mcList != null)
    {
      Iterator iterator = this.activity.mcList.iterator();
      while (iterator.hasNext())
      {
        MerchantCategory merchantCategory = (MerchantCategory)iterator.next();
        if (merchantName.equalsIgnoreCase(merchantCategory.getMerchantName()))
        {
          found = true;
          categoryId = merchantCategory.getCategoryId();
          break;
        }
      }
    }
    // No match, a null list, or a matched entry with an empty id all leave the current category
    // untouched.
    if ((found) && (StringUtils.isNotEmpty(categoryId)))
    {
      // An id that is absent from the cache map yields null from Map.get.
      this.activity.selectedCategory = ((Category)MasterDataCache.getInstance(this.activity).getCategoryMap().get(categoryId));
      this.activity.setCategoryIcon();
    }
  }
}
