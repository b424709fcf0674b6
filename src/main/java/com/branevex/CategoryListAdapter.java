package com.branevex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.Category;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List rows of categories: icon and name, the searched text marked in the name.
 */
public class CategoryListAdapter extends BaseAdapter {

    private final Context context;
    private List<Category> categories;
    private String query;

    public CategoryListAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories != null ? categories : new ArrayList<Category>();
    }

    public void setCategories(List<Category> categories, String query) {
        this.categories = categories != null ? categories : new ArrayList<Category>();
        this.query = query;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.category_list_item, parent, false);
        Category category = categories.get(position);
        TextView name = (TextView) row.findViewById(R.id.category_name);
        ImageView icon = (ImageView) row.findViewById(R.id.category_icon);
        if (StringUtils.isNotEmpty(query)) {
            name.setText(Utils.highlight(context, query, category.getName()));
        } else {
            name.setText(category.getName());
        }
        Drawable drawable = null;
        if (category.isCustomized()) {
            File file = new IconFileManager(context).getFile("icon_cat_" + category.getIconFileName(), false);
            if (file != null && file.exists()) {
                drawable = Drawable.createFromPath(file.getPath());
            }
        } else if (category.getIconFileName() != null) {
            int id = context.getResources().getIdentifier(
                    "icon_cat_" + category.getIconFileName().replaceAll("[^a-z0-9]+", ""), "drawable",
                    context.getPackageName());
            if (id != 0) {
                drawable = context.getResources().getDrawable(id);
            }
        }
        icon.setImageDrawable(drawable != null ? drawable : context.getResources().getDrawable(R.drawable.icon_cat_unknown));
        if (icon.getBackground() instanceof LayerDrawable) {
            Utils.prepareIconBackground((LayerDrawable) icon.getBackground(), R.drawable.circle_dynamic_color,
                    category.getColorCode());
        }
        return row;
    }
}
