package com.branevex.views;

import com.branevex.db.model.Category;

import java.util.List;

/**
 * What a category grid shows for one category type: its categories, and whether the user may
 * rearrange them (editable or draggable).
 */
public class CategoryGridConfig {
    public List<Category> categories;
    public boolean editable;
    public boolean draggable;
}
