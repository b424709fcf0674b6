/*
 * Fills and opens the merchant dropdown when the merchant field is touched while empty. With a
 * category chosen, the suggestions come from the activity's per-category merchant map. A category
 * with no entry in that map clears the adapter, so no dropdown shows. With no category chosen, the
 * user merchant list given at construction is used; a non-empty field is left alone.
 */
package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.branevex.utils.StringUtils;

import java.util.List;

class AddNeoTransactionActivity$11
  implements View.OnTouchListener
{
  final AddNeoTransactionActivity activity;
  final List userMerchantAdapterList;

  AddNeoTransactionActivity$11(AddNeoTransactionActivity activity, List userMerchantAdapterList)
  {
    this.activity = activity;
    this.userMerchantAdapterList = userMerchantAdapterList;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    view.requestFocus();
    if (StringUtils.isEmpty(this.activity.merchantNameText.getText().toString()))
    {
      if (this.activity.selectedCategory != null)
      {
        if (this.activity.merchantList.containsKey(this.activity.selectedCategory.getCategoryId()))
        {
          ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_dropdown_item_1line, (List)this.activity.merchantList.get(this.activity.selectedCategory.getCategoryId()));
          this.activity.merchantNameText.setAdapter(adapter);
          this.activity.merchantNameText.showDropDown();
        }
        else
        {
          this.activity.merchantNameText.setAdapter(null);
        }
      }
      else
      {
        ArrayAdapter adapter = new ArrayAdapter(this.activity, android.R.layout.simple_dropdown_item_1line, this.userMerchantAdapterList);
        this.activity.merchantNameText.setAdapter(adapter);
        this.activity.merchantNameText.showDropDown();
      }
    }
    // Returning false leaves the touch unconsumed, so the field still gets its normal touch
    // handling after the dropdown is set up.
    return false;
  }
}
