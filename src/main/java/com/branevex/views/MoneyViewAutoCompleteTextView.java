package com.branevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Title: MoneyViewAutoCompleteTextView
 * <p/>
 * Description: Always filters with empty text, so the drop down is not narrowed by the typed characters.
 */
public class MoneyViewAutoCompleteTextView extends AutoCompleteTextView {
    public MoneyViewAutoCompleteTextView(Context context) {
        super(context);
    }

    public MoneyViewAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyViewAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The filter always receives an empty constraint, whatever is typed, so the drop-down is not
     * narrowed by the input; keyCode passes through.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }
}
