package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts section header rows into a list. The sections map a header name to the row it stands on
 * (rows counted with the headers), and the hints map a header row to the text shown beside the
 * name, such as the section's total. Every other row is the wrapped adapter's, in its order.
 */
public class SectionHeaderAdapter<T> extends BaseAdapter {

    private final Context context;
    private final ListAdapter adapter;
    private final int headerLayoutId;
    private final int headerNameId;
    private final int headerHintId;
    private final int headerDateId;

    private Map<String, Integer> sections = new HashMap<String, Integer>();
    private Map<Integer, String> hints = new HashMap<Integer, String>();
    /** Header rows, ascending. */
    private final List<Integer> headerRows = new ArrayList<Integer>();
    private final Map<Integer, String> namesByRow = new HashMap<Integer, String>();

    public SectionHeaderAdapter(Context context, ListAdapter adapter, int headerLayoutId, int headerNameId,
                                 Map<String, Integer> sections, int headerHintId, Map<Integer, String> hints) {
        this(context, adapter, headerLayoutId, headerNameId, sections, headerHintId, 0, hints);
    }

    /** As above, with a date view in the header that this adapter leaves hidden. */
    public SectionHeaderAdapter(Context context, ListAdapter adapter, int headerLayoutId, int headerNameId,
                                 Map<String, Integer> sections, int headerHintId, int headerDateId, Map<Integer, String> hints) {
        this.context = context;
        this.adapter = adapter;
        this.headerLayoutId = headerLayoutId;
        this.headerNameId = headerNameId;
        this.headerHintId = headerHintId;
        this.headerDateId = headerDateId;
        setSections(sections, hints);
    }

    /** Replaces the sections and hints; the caller then notifies the change. */
    public void setSections(Map<String, Integer> sections, Map<Integer, String> hints) {
        this.sections = sections != null ? sections : new HashMap<String, Integer>();
        this.hints = hints != null ? hints : new HashMap<Integer, String>();
        headerRows.clear();
        namesByRow.clear();
        for (Map.Entry<String, Integer> e : this.sections.entrySet()) {
            if (e.getValue() != null && !namesByRow.containsKey(e.getValue())) {
                headerRows.add(e.getValue());
                namesByRow.put(e.getValue(), e.getKey());
            }
        }
        Collections.sort(headerRows);
    }

    public boolean isHeader(int position) {
        return namesByRow.containsKey(position);
    }

    /** The wrapped adapter's position of a row, or -1 for a header row. */
    public int getItemPosition(int position) {
        if (isHeader(position)) {
            return -1;
        }
        int before = 0;
        for (Integer row : headerRows) {
            if (row < position) {
                before++;
            }
        }
        return position - before;
    }

    @Override
    public int getCount() {
        return adapter.getCount() + headerRows.size();
    }

    /** The header's name on a header row, else the wrapped adapter's item. */
    @Override
    public Object getItem(int position) {
        if (isHeader(position)) {
            return namesByRow.get(position);
        }
        int itemPosition = getItemPosition(position);
        return itemPosition < adapter.getCount() ? adapter.getItem(itemPosition) : null;
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            return -1 - position;
        }
        return adapter.getItemId(getItemPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return adapter.getViewTypeCount();
        }
        return adapter.getItemViewType(getItemPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && adapter.isEnabled(getItemPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isHeader(position)) {
            return adapter.getView(getItemPosition(position), convertView, parent);
        }
        View header = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
        TextView name = (TextView) header.findViewById(headerNameId);
        if (name != null) {
            name.setText(namesByRow.get(position));
        }
        TextView hint = (TextView) header.findViewById(headerHintId);
        if (hint != null) {
            String text = hints.get(position);
            hint.setText(text != null ? text : "");
            hint.setVisibility(text != null ? View.VISIBLE : View.GONE);
        }
        if (headerDateId != 0) {
            View date = header.findViewById(headerDateId);
            if (date != null) {
                date.setVisibility(View.GONE);
            }
        }
        return header;
    }
}
