package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branevex.whizlib.R;

import java.util.List;
import java.util.Map;

/**
 * Transaction types for the type spinner; a type with a subtitle (e.g. "Not Counted as Spend")
 * shows it under the name in the drop-down.
 */
public class TxnTypeAdapter extends ArrayAdapter<String> {

    private final Map<String, String> subtitles;

    public TxnTypeAdapter(Context context, List<String> types, Map<String, String> subtitles) {
        super(context, R.layout.txn_type_item, types);
        this.subtitles = subtitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, true);
    }

    private View bind(int position, View convertView, ViewGroup parent, boolean dropDown) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.txn_type_item, parent, false);
        String type = getItem(position);
        ((TextView) row.findViewById(R.id.txn_type_name)).setText(type);
        TextView subtitle = (TextView) row.findViewById(R.id.txn_type_subtitle);
        String text = subtitles != null ? subtitles.get(type) : null;
        if (dropDown && text != null) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(text);
        } else {
            subtitle.setVisibility(View.GONE);
        }
        return row;
    }
}
