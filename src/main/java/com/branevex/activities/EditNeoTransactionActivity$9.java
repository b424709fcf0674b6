/*
 * When the merchant name field is touched while it is empty, chooses its suggestion list. With a
 * category selected, it uses that category's merchants if the activity's map holds them and no
 * list if it does not. With no category, it uses the user's full merchant list. In both cases that
 * have a list, the dropdown opens right away.
 */
package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.branevex.utils.StringUtils;

import java.util.List;

class EditNeoTransactionActivity$9
  implements View.OnTouchListener
{
  final EditNeoTransactionActivity activity;
  final List userMerchantList;

  EditNeoTransactionActivity$9(EditNeoTransactionActivity activity, List userMerchantList)
  {
    this.activity = activity;
    this.userMerchantList = userMerchantList;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    view.requestFocus();
    // Non-empty text leaves the current adapter untouched.
    if (StringUtils.isEmpty(this.activity.merchantNameText.getText().toString()))
    {
      if (this.activity.selectedCategory != null)
      {
        if (this.activity.merchantList.containsKey(this.activity.selectedCategory.getCategoryId()))
        {
          ArrayAdapter categoryAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_dropdown_item_1line, (List)this.activity.merchantList.get(this.activity.selectedCategory.getCategoryId()));
          this.activity.merchantNameText.setAdapter(categoryAdapter);
          this.activity.merchantNameText.showDropDown();
        }
        else
        {
          // Clearing the adapter means no suggestions from an earlier list appear for a category
          // that has none stored.
          this.activity.merchantNameText.setAdapter(null);
        }
      }
      else
      {
        ArrayAdapter merchantAdapter = new ArrayAdapter(this.activity, android.R.layout.simple_dropdown_item_1line, this.userMerchantList);
        this.activity.merchantNameText.setAdapter(merchantAdapter);
        this.activity.merchantNameText.showDropDown();
      }
    }
    // Returning false lets the field still handle the touch itself.
    return false;
  }
}
