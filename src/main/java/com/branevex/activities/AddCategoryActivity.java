package com.branevex.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.OutputStream;

/**
 * Adds a custom category into a free custom slot (extras "cat_type", "cat_id" of the slot), or
 * edits a custom category ("is_edit"). The user gives the name and picks a colour; the icon is
 * the name's first letter. The result carries the category's "cat_id".
 */
public class AddCategoryActivity extends BaseActivity {

    static final String[] COLORS = {"#E53935", "#D81B60", "#8E24AA", "#3949AB", "#1E88E5",
            "#00897B", "#43A047", "#FB8C00", "#6D4C41", "#546E7A"};
    private static final int ICON_SIZE = 96;
    private static final int LARGE_ICON_SIZE = 192;

    private String categoryType;
    private String categoryId;
    private boolean edit;
    Category category;
    String selectedColor = COLORS[0];

    private EditText nameText;
    private TextView iconPreview;
    private LinearLayout colorContainer;
    private View mainContainer;
    private View progressBar;

    @Override
    protected void initContentView() {
        setContentView(R.layout.add_category);
    }

    @Override
    public String getScreenName() {
        return "Add Category";
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryType = extras.getString("cat_type");
            categoryId = extras.getString("cat_id");
            edit = extras.getBoolean("is_edit", false);
        }
        if (StringUtils.isEmpty(categoryType)) {
            categoryType = "expense";
        }
        setTitle(edit ? "Edit Category" : "Add Category");
        mainContainer = findViewById(R.id.main_container);
        progressBar = findViewById(R.id.progress_bar);
        nameText = (EditText) findViewById(R.id.category_name_et);
        iconPreview = (TextView) findViewById(R.id.category_icon_preview);
        colorContainer = (LinearLayout) findViewById(R.id.category_color_container);
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
        mainContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initializeData() {
        if (StringUtils.isNotEmpty(categoryId)) {
            category = MasterDataCache.getInstance(this).getCategoryMap().get(categoryId);
        }
    }

    @Override
    public void initializeView() {
        progressBar.setVisibility(View.GONE);
        if (category == null) {
            Toast.makeText(this, "This category can't be found.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mainContainer.setVisibility(View.VISIBLE);
        if (edit) {
            nameText.setText(category.getName());
            if (StringUtils.isNotEmpty(category.getColor()) && Utils.getColorCode(category.getColor()) != 0) {
                selectedColor = category.getColor();
            }
        }
        colorContainer.removeAllViews();
        int size = Utils.convertDpToPixelInt(this, 36);
        int margin = Utils.convertDpToPixelInt(this, 4);
        for (final String color : COLORS) {
            View swatch = new View(this);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor(color));
            swatch.setBackgroundDrawable(circle);
            swatch.setTag(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    refreshPreview();
                }
            });
            colorContainer.addView(swatch, params);
        }
        refreshPreview();
    }

    final void refreshPreview() {
        String name = nameText.getText().toString().trim();
        iconPreview.setText(name.length() > 0 ? name.substring(0, 1).toUpperCase() : "?");
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor(selectedColor));
        iconPreview.setBackgroundDrawable(circle);
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        saveCategory();
        return true;
    }

    /**
     * A name is needed, and no other category of the type may have it. The slot becomes a custom
     * category of the type, with the colour and letter icons, and the category cache is reloaded.
     */
    final boolean saveCategory() {
        if (category == null) {
            return false;
        }
        String name = nameText.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, "Please enter a category name", Toast.LENGTH_LONG).show();
            return false;
        }
        String type = edit && category.getType() != null ? category.getType() : categoryType;
        for (Category other : MasterDataCache.getInstance(this).getCategoryMap().values()) {
            if (other.getCategoryId() != null && !other.getCategoryId().equals(category.getCategoryId())
                    && type.equalsIgnoreCase(other.getType()) && name.equalsIgnoreCase(other.getName())) {
                Toast.makeText(this, "A category named " + name + " already exists", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        ConnectionSource connection = getConnection();
        if (connection == null) {
            return false;
        }
        String iconName = "custom_" + category.getCategoryId();
        category.setName(name);
        category.setType(edit ? category.getType() : categoryType);
        category.setCustomized(true);
        category.setTextImage(true);
        category.setColor(selectedColor);
        category.setColorSelected(selectedColor);
        category.setIconFileName(iconName);
        category.setBucketName(Category.CATEGORY_BUCKET_CUSTOM);
        if (category.getOrderPriorityWeight() < 0) {
            category.setOrderPriorityWeight(0);
        }
        if (category.getUserOrderPriorityWeight() < 0) {
            category.setUserOrderPriorityWeight(0);
        }
        category.setDateModified(new java.util.Date());
        category.setSynced(false);
        try {
            writeIcon("icon_cat_" + iconName, name, ICON_SIZE);
            writeIcon("icon_lg_cat_" + iconName, name, LARGE_ICON_SIZE);
            DaoFactory.getCategoryDao(connection).createOrUpdate(category);
            Utils.submitCategoryCloudFileRequest(connection, category, getCurrentUser().getId(), false);
        } catch (Exception e) {
            Log.e("AddCategoryActivity", "error saving category", e);
            Toast.makeText(this, "Unable to save the category. Please try again.", Toast.LENGTH_LONG).show();
            return false;
        }
        MasterDataCache.getInstance(this).reload();

        Bundle params = new Bundle();
        params.putString("Action", edit ? "Edit" : "Add");
        params.putString("Category Type", categoryType);
        logEvent("Add Category", params);

        Intent result = new Intent();
        result.putExtra("cat_id", category.getCategoryId());
        setResult(RESULT_OK, result);
        finish();
        return true;
    }

    /** The name's first letter, white, as the category's icon file. */
    private void writeIcon(String fileName, String name, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        String letter = name.substring(0, 1).toUpperCase();
        float y = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter, size / 2f, y, paint);
        OutputStream out = new IconFileManager(this).openOutputStream(fileName, false);
        if (out == null) {
            throw new IllegalStateException("cannot write icon " + fileName);
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
