package com.branevex.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Keeps the floating hint shown while there is text, keeps the text field, and passes each change
 * on to the watcher set on the FancyEditText.
 */
class FancyTextWatcher implements TextWatcher {

    private final FancyEditText fancyEditText;

    FancyTextWatcher(FancyEditText fancyEditText) {
        this.fancyEditText = fancyEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (fancyEditText.textWatcher != null) {
            fancyEditText.textWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fancyEditText.textWatcher != null) {
            fancyEditText.textWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        fancyEditText.text = s.toString();
        if (s.length() > 0) {
            fancyEditText.hintView.setVisibility(View.VISIBLE);
        } else if (!fancyEditText.editText.hasFocus()) {
            fancyEditText.hintView.setVisibility(View.INVISIBLE);
        }
        if (fancyEditText.textWatcher != null) {
            fancyEditText.textWatcher.afterTextChanged(s);
        }
    }
}
