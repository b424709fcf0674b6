package com.branevex.fragments;

import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.BillerType;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * The bill types offered by the type picker: icon and name, the picked one highlighted.
 */
final class BillTypeGridAdapter extends BaseAdapter {

    final SelectBillerTypeDialog dialog;
    private final BaseActivity activity;
    private final List<BillerType> types;

    BillTypeGridAdapter(SelectBillerTypeDialog dialog, BaseActivity activity, List<BillerType> types) {
        this.dialog = dialog;
        this.activity = activity;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types != null ? types.size() : 0;
    }

    @Override
    public BillerType getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return types.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.bills_type_grid_item, parent, false);
        BillerType type = types.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.bill_type_icon);
        TextView name = (TextView) view.findViewById(R.id.bill_type_name);
        int iconId = type.getDrawable() != null
                ? activity.getResources().getIdentifier(type.getDrawable(), "drawable", activity.getPackageName()) : 0;
        icon.setImageResource(iconId != 0 ? iconId : R.drawable.icon_cat_billsutilities);
        if (icon.getBackground() instanceof LayerDrawable) {
            Utils.prepareIconBackground((LayerDrawable) icon.getBackground(), R.drawable.circle_dynamic_color, type.getColorCode());
        }
        name.setText(Utils.toCamelCase(type.getName() != null ? type.getName().toLowerCase() : ""));
        boolean picked = type.equals(dialog.billerType);
        view.setSelected(picked);
        view.setBackgroundColor(activity.getResources().getColor(picked ? R.color.bills_selected_background : android.R.color.transparent));
        return view;
    }
}
