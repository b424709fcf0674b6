package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.db.model.MerchantCategory;
import com.branevex.utils.StringUtils;

import java.util.Iterator;

/**
 * Picking a suggested merchant may also pick its category.
 */
class AddNeoTransactionActivity$10
  implements AdapterView.OnItemClickListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$10(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    String merchantName = (String)parent.getItemAtPosition(position);
    this.this$0.selectedMerchantName = merchantName;
    boolean found = false;
    String categoryId = null;
    if (this.this$0.mcList != null)
    {
      Iterator iterator = this.this$0.mcList.iterator();
      while (iterator.hasNext())
      {
        MerchantCategory merchantCategory = (MerchantCategory)iterator.next();
        // Match ignores case and the first matching entry wins.
        if (merchantName.equalsIgnoreCase(merchantCategory.getMerchantName()))
        {
          found = true;
          categoryId = merchantCategory.getCategoryId();
          break;
        }
      }
    }
    // Without a match or a category id, the current category is kept.
    if ((found) && (StringUtils.isNotEmpty(categoryId)))
    {
      this.this$0.selectedCategory = ((Category)MasterDataCache.getInstance(this.this$0).getCategoryMap().get(categoryId));
      this.this$0.setCategoryIcon();
    }
  }
}
