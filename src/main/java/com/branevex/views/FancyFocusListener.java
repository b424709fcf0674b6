package com.branevex.views;

import android.view.View;

/**
 * Floats the hint above the field while it has focus; without focus the hint shows only over
 * text.
 */
class FancyFocusListener implements View.OnFocusChangeListener {

    private final FancyEditText fancyEditText;

    FancyFocusListener(FancyEditText fancyEditText) {
        this.fancyEditText = fancyEditText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean hasText = fancyEditText.editText.getText().length() > 0;
        fancyEditText.hintView.setVisibility(hasFocus || hasText ? View.VISIBLE : View.INVISIBLE);
    }
}
