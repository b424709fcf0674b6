/*
 * Focus-change listener that keeps a reference to its owning activity, supplied at construction
 * before any callback can arrive.
 */
package com.branevex.activities;

import android.view.View;

class BaseActivity$39 implements View.OnFocusChangeListener {
    BaseActivity$39(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onFocusChange(View view, boolean focus) {
    }

}
