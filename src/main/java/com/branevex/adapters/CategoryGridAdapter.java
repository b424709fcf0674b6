package com.branevex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.Category;
import com.branevex.utils.IconFileManager;
import com.branevex.whizlib.R;

import org.askerov.dynamicgrid.DynamicGridAdapterInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of categories: the icon on the category's colour and the name, with a line under it
 * when counts are given (e.g. "12 Transactions"). The selected cell is marked.
 */
public class CategoryGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private final Context context;
    private final List<Category> categories;
    private final List<String> counts;
    private int selectedPosition = -1;
    private boolean reorderable;

    public CategoryGridAdapter(Context context, List<Category> categories) {
        this(context, categories, null);
    }

    public CategoryGridAdapter(Context context, List<Category> categories, List<String> counts) {
        this.context = context;
        this.categories = categories != null ? categories : new ArrayList<Category>();
        this.counts = counts;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void removeCategory(Category category) {
        int index = categories.indexOf(category);
        if (index >= 0) {
            categories.remove(index);
            if (counts != null && index < counts.size()) {
                counts.remove(index);
            }
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    public void setReorderable(boolean reorderable) {
        this.reorderable = reorderable;
    }

    @Override
    public boolean canReorder(int position) {
        return reorderable && position >= 0 && position < categories.size();
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        Category moved = categories.remove(originalPosition);
        categories.add(newPosition, moved);
        if (counts != null && originalPosition < counts.size() && newPosition < counts.size()) {
            counts.add(newPosition, counts.remove(originalPosition));
        }
        if (selectedPosition == originalPosition) {
            selectedPosition = newPosition;
        } else if (originalPosition < selectedPosition && selectedPosition <= newPosition) {
            selectedPosition--;
        } else if (newPosition <= selectedPosition && selectedPosition < originalPosition) {
            selectedPosition++;
        }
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
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.category_grid_item, parent, false);
        Category category = categories.get(position);
        ImageView icon = (ImageView) cell.findViewById(R.id.category_icon);
        TextView name = (TextView) cell.findViewById(R.id.category_name);
        TextView count = (TextView) cell.findViewById(R.id.category_txn_count);
        name.setText(category.getName());
        icon.setImageDrawable(getIcon(category));
        if (icon.getBackground() instanceof LayerDrawable) {
            Utils.prepareIconBackground((LayerDrawable) icon.getBackground(), R.drawable.circle_dynamic_color,
                    category.getColorCode());
        }
        if (counts != null && position < counts.size()) {
            count.setVisibility(View.VISIBLE);
            count.setText(counts.get(position));
        } else {
            count.setVisibility(View.GONE);
        }
        cell.setBackgroundColor(position == selectedPosition ? Color.parseColor("#D8D8D8") : Color.TRANSPARENT);
        return cell;
    }

    private Drawable getIcon(Category category) {
        Drawable drawable = null;
        if (category.isCustomized()) {
            File file = new IconFileManager(context).getFile("icon_lg_cat_" + category.getIconFileName(), false);
            if (file != null && file.exists()) {
                drawable = Drawable.createFromPath(file.getPath());
            }
        } else if (category.getIconFileName() != null) {
            int id = context.getResources().getIdentifier(
                    "icon_lg_cat_" + category.getIconFileName().replaceAll("[^a-z0-9]+", ""), "drawable",
                    context.getPackageName());
            if (id != 0) {
                drawable = context.getResources().getDrawable(id);
            }
        }
        return drawable != null ? drawable : context.getResources().getDrawable(R.drawable.icon_lg_cat_unknown);
    }
}
