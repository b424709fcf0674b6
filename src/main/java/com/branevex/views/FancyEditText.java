/*
 * Builds a compound input field from an inflated layout holding a floating hint label, an EditText
 * and an optional right-hand icon. XML attributes are read into fields first, and initViews then
 * applies them to the inflated children, so configuration must be complete before initViews runs.
 * Focus and text changes on the EditText are handed to listener objects that receive this view.
 * The two public methods show or hide the soft keyboard for the inner EditText.
 */
package com.branevex.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.whizlib.R;

/**
 * Fancy edit text with an select able hint and floating hint feature
 */
public class FancyEditText extends LinearLayout {

    private String hintText;
    private int maxLength;
    private int inputType;
    private int imeOptions;
    EditText editText;
    String text;
    TextView hintView;
    private ImageView rightIcon;
    private int showRightIcon;
    private Drawable rightIconDrawable;
    /**
     * Holds the EditText's original padding, captured after inflation, so the right padding can be
     * restored when no icon is shown.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    TextWatcher textWatcher;
    View.OnClickListener clickListener;

    /**
     * Without attributes every field keeps its Java default, so input type and IME options are
     * both set to 0 and no hint or text is applied.
     */
    public FancyEditText(Context context) {
        super(context);
        initViews();
    }

    public FancyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FancyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr, 0);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.FancyEditText, defStyleAttr, 0);
        // Only attributes that have a value are visited, so any attribute left unspecified leaves
        // its field untouched.
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; ++i) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.FancyEditText_fancyHintText) {
                hintText = array.getString(attr);
                hintText = hintText == null ? "" : hintText;
            } else if (attr == R.styleable.FancyEditText_fancyText) {
                text = array.getString(attr);
                text = text == null ? "" : text;
            } else if (attr == R.styleable.FancyEditText_fancyMaxLength) {
                maxLength = array.getInt(attr, 0);
            } else if (attr == R.styleable.FancyEditText_fancyInputType) {
                inputType = array.getInt(attr, 0);
            } else if (attr == R.styleable.FancyEditText_fancyImeOptions) {
                imeOptions = array.getInt(attr, EditorInfo.IME_ACTION_DONE);
            } else if (attr == R.styleable.FancyEditText_fancyShowRightIcon) {
                showRightIcon = array.getInt(attr, EditorInfo.IME_ACTION_DONE);
            } else if (attr == R.styleable.FancyEditText_fancyRightIconSrc) {
                rightIconDrawable = array.getDrawable(attr);
            }
        }
        // The TypedArray is recycled before the views are built, because all the values needed
        // were already copied into fields.
        array.recycle();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.fancy_edit_text, this);
        hintView = (TextView) findViewById(R.id.fancy_text_hint);
        editText = (EditText) findViewById(R.id.fancy_edit_text);
        rightIcon = (ImageView) findViewById(R.id.fancy_right_icon);

        paddingLeft = editText.getPaddingLeft();
        paddingTop = editText.getPaddingTop();
        paddingRight = editText.getPaddingRight();
        paddingBottom = editText.getPaddingBottom();

        //Setting listeners
        editText.setOnFocusChangeListener(new FancyFocusListener(this));
        editText.addTextChangedListener(new FancyTextWatcher(this));

        //Setting hint
        if ((hintText != null) && !(hintText.trim().isEmpty())) {
            // The hint is trimmed and placed both on the EditText and on the floating label.
            editText.setHint(hintText.trim());
            hintView.setText(hintText.trim());
        }

        //cut text to provided length
        if ((text != null) && !text.trim().isEmpty()) {
            // Example: maxLength 5 and text "abcdefg" give "abcde". A maxLength of 0 or less
            // disables the cut. The blank check uses the trimmed text, but the stored text keeps
            // its spaces.
            if ((maxLength > 0) && (text.length() > maxLength)) {
                text = text.substring(0, maxLength);
            }
            editText.setText(text);
            // The label shows only when the initial text is non-blank; INVISIBLE, unlike GONE,
            // keeps its space in the layout.
            hintView.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(INVISIBLE);
        }

        editText.setInputType(inputType);
        if (maxLength > 0) {
            LengthFilter lengthFilter = new LengthFilter(maxLength);
            // setFilters replaces the EditText's filter list, so typed input is also capped at
            // maxLength.
            editText.setFilters(new InputFilter[]{ lengthFilter });
        }
        editText.setImeOptions(imeOptions);

        rightIcon = (ImageView) findViewById(R.id.fancy_right_icon);
        if (rightIcon != null) {
            // The icon appears only when showRightIcon is 1 and a drawable was given; any other
            // combination hides it with GONE.
            if ((showRightIcon == 1) && (rightIconDrawable != null)) {
                //add padding only when there is right icon on the EditText, so the text will not
                //fall behind the icon.
                editText.setPadding(paddingLeft, paddingTop,
                        (int) getResources().getDimension(R.dimen.edittext_right_icon_padding),
                        paddingBottom);
                rightIcon.setImageDrawable(rightIconDrawable);
                rightIcon.setVisibility(VISIBLE);
            } else {
                //reset edittext default padding
                editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                rightIcon.setVisibility(View.GONE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 request the keyboard for the inner EditText, which is the view that must
        // receive input.
        imm.showSoftInput(editText, 0);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the inner EditText's window token, which is null until that view is attached to a
        // window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
