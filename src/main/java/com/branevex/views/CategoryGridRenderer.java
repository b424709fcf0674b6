package com.branevex.views;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.Utils;
import com.branevex.adapters.CategoryGridAdapter;
import com.branevex.db.model.Category;

import org.askerov.dynamicgrid.DynamicGridView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the categories of one type in a grid, per the type's CategoryGridConfig. The column count
 * is the one stored for the grid, else the device default. A tapped category becomes the
 * selected one and the click listener is told; with an editable or draggable config a long press
 * lets the user move categories around.
 */
public class CategoryGridRenderer {

    public static final String PROPERTY_COLUMNS = "DynamicCategoryGridRenderer_cols_number";

    private final Activity activity;
    private final DynamicGridView grid;
    private final Map<String, CategoryGridConfig> configs;
    private String categoryType;
    private CategoryGridAdapter adapter;
    private Category selectedCategory;
    private CategoryGridClickListener clickListener;

    public CategoryGridRenderer(Activity activity, DynamicGridView grid, Map<String, CategoryGridConfig> configs) {
        this.activity = activity;
        this.grid = grid;
        this.configs = configs;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public Category getSelectedCategory() {
        return selectedCategory;
    }

    public void setOnCategoryClickListener(CategoryGridClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void render() {
        CategoryGridConfig config = configs.get(categoryType);
        if (config == null) {
            config = new CategoryGridConfig();
        }
        final boolean movable = config.editable || config.draggable;
        grid.setNumColumns(Utils.getInt(activity, PROPERTY_COLUMNS, Utils.getDefaultColumnCount(activity)));
        adapter = new CategoryGridAdapter(activity, config.categories != null
                ? new ArrayList<Category>(config.categories) : new ArrayList<Category>());
        adapter.setReorderable(movable);
        grid.setAdapter(adapter);
        grid.setEditModeEnabled(movable);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (grid.isEditMode()) {
                    grid.stopEditMode();
                    return;
                }
                selectedCategory = (Category) adapter.getItem(position);
                adapter.setSelectedPosition(position);
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!movable) {
                    return false;
                }
                grid.startEditMode(position);
                return true;
            }
        });
        grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                grid.stopEditMode();
            }
        });
    }
}
