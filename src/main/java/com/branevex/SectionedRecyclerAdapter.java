package com.branevex;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts section header rows into a RecyclerView. The headers map a section name to the row it
 * stands on (rows counted with the headers), and the amounts map a header row to its total. Every
 * other row is the wrapped adapter's, in its order. Rows swiped away (see SwipeToUndoCallback)
 * are reported to the swipe listener.
 */
public class SectionedRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when a (non-header) row was swiped away. */
    public interface OnItemSwipeListener {
        void onItemSwiped(int position);
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final Fragment fragment;
    private final Context context;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter adapter;
    private final int headerLayoutId;
    private final int headerNameId;
    private final int headerAmountId;
    private final int headerCountId;
    private final Map<String, List<T>> itemsBySection;

    private Map<String, Integer> headers = new HashMap<String, Integer>();
    private Map<Integer, String> amounts = new HashMap<Integer, String>();
    private final List<Integer> headerRows = new ArrayList<Integer>();
    private final Map<Integer, String> namesByRow = new HashMap<Integer, String>();
    private OnItemSwipeListener swipeListener;

    @SuppressWarnings("rawtypes")
    public SectionedRecyclerAdapter(Context context, RecyclerView.Adapter adapter, int headerLayoutId, int headerNameId,
                                    Map<String, Integer> headers, int headerAmountId, Map<Integer, String> amounts) {
        this(null, context, adapter, headerLayoutId, headerNameId, headers, headerAmountId, amounts, null, 0);
    }

    /**
     * As above; the header's count view (when not 0) shows how many items its section holds in
     * itemsBySection.
     */
    @SuppressWarnings("rawtypes")
    public SectionedRecyclerAdapter(Fragment fragment, Context context, RecyclerView.Adapter adapter, int headerLayoutId,
                                    int headerNameId, Map<String, Integer> headers, int headerAmountId,
                                    Map<Integer, String> amounts, Map<String, List<T>> itemsBySection, int headerCountId) {
        this.fragment = fragment;
        this.context = context;
        this.adapter = adapter;
        this.headerLayoutId = headerLayoutId;
        this.headerNameId = headerNameId;
        this.headerAmountId = headerAmountId;
        this.itemsBySection = itemsBySection;
        this.headerCountId = headerCountId;
        setHeaders(headers, amounts);
    }

    /** Replaces the headers and their amounts; the caller then notifies the change. */
    public void setHeaders(Map<String, Integer> headers, Map<Integer, String> amounts) {
        this.headers = headers != null ? headers : new HashMap<String, Integer>();
        this.amounts = amounts != null ? amounts : new HashMap<Integer, String>();
        headerRows.clear();
        namesByRow.clear();
        for (Map.Entry<String, Integer> e : this.headers.entrySet()) {
            if (e.getValue() != null && !namesByRow.containsKey(e.getValue())) {
                headerRows.add(e.getValue());
                namesByRow.put(e.getValue(), e.getKey());
            }
        }
        Collections.sort(headerRows);
    }

    public void setSwipeListener(OnItemSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public Fragment getFragment() {
        return fragment;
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

    /** A row was swiped away: the listener decides what that means. */
    public void onItemSwiped(int position) {
        if (swipeListener != null && !isHeader(position)) {
            swipeListener.onItemSwiped(position);
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + headerRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        return adapter.getItemViewType(getItemPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
            return new HeaderHolder(view, headerNameId, headerAmountId, headerCountId);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            String name = namesByRow.get(position);
            if (header.name != null) {
                header.name.setText(name);
            }
            if (header.amount != null) {
                String amount = amounts.get(position);
                header.amount.setText(amount != null ? amount : "");
            }
            if (header.count != null) {
                List<T> items = itemsBySection != null ? itemsBySection.get(name) : null;
                int n = items != null ? items.size() : 0;
                header.count.setText(n + (n == 1 ? " transaction" : " transactions"));
            }
            return;
        }
        adapter.onBindViewHolder(holder, getItemPosition(position));
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView amount;
        final TextView count;

        HeaderHolder(View view, int nameId, int amountId, int countId) {
            super(view);
            name = (TextView) view.findViewById(nameId);
            amount = (TextView) view.findViewById(amountId);
            count = countId != 0 ? (TextView) view.findViewById(countId) : null;
        }
    }
}
