package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.branevex.utils.StringUtils;

import java.util.List;

/**
 * Offers merchant suggestions on touch, but only while the field is empty.
 */
class AddNeoTransactionActivity$11
  implements View.OnTouchListener
{
  final AddNeoTransactionActivity this$0;
  final List val$userMerchantAdapterList;

  AddNeoTransactionActivity$11(AddNeoTransactionActivity activity, List userMerchantAdapterList)
  {
    this.this$0 = activity;
    this.val$userMerchantAdapterList = userMerchantAdapterList;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    view.requestFocus();
    if (StringUtils.isEmpty(this.this$0.merchantNameText.getText().toString()))
    {
      if (this.this$0.selectedCategory != null)
      {
        // Merchant lists are keyed by category id.
        if (this.this$0.merchantList.containsKey(this.this$0.selectedCategory.getCategoryId()))
        {
          ArrayAdapter adapter = new ArrayAdapter(this.this$0, android.R.layout.simple_dropdown_item_1line, (List)this.this$0.merchantList.get(this.this$0.selectedCategory.getCategoryId()));
          this.this$0.merchantNameText.setAdapter(adapter);
          this.this$0.merchantNameText.showDropDown();
        }
        else
        {
          // No merchants for this category: suggestions are cleared and no dropdown is shown.
          this.this$0.merchantNameText.setAdapter(null);
        }
      }
      else
      {
        // With no category chosen, the user's own merchant list is offered.
        ArrayAdapter adapter = new ArrayAdapter(this.this$0, android.R.layout.simple_dropdown_item_1line, this.val$userMerchantAdapterList);
        this.this$0.merchantNameText.setAdapter(adapter);
        this.this$0.merchantNameText.showDropDown();
      }
    }
    // Returning false leaves the touch unconsumed so the view still handles it normally.
    return false;
  }
}
