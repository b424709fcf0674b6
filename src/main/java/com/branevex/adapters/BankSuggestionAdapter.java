package com.branevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.branevex.db.model.Bank;
import com.branevex.fragments.NoDataFragmentSelectBank;

import java.util.ArrayList;
import java.util.List;

/**
 * Search-box suggestions of the bank list that the no-data bank screen shows (selection type 0:
 * banks reachable by SMS or call, 1: all banks): the banks whose name contains the typed text.
 */
public class BankSuggestionAdapter extends ArrayAdapter<Bank> implements Filterable {

    private final NoDataFragmentSelectBank fragment;
    private final int selectionType;
    private final List<Bank> suggestions = new ArrayList<Bank>();

    public BankSuggestionAdapter(Context context, NoDataFragmentSelectBank fragment, int selectionType) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.fragment = fragment;
        this.selectionType = selectionType;
    }

    public int getSelectionType() {
        return selectionType;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Bank getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Bank> matches = new ArrayList<Bank>();
                List<Bank> banks = fragment.getBankList();
                if (constraint != null && banks != null) {
                    String text = constraint.toString().trim().toLowerCase();
                    for (Bank bank : banks) {
                        if (!bank.isHeader() && bank.getName() != null && !matches.contains(bank)
                                && bank.getName().toLowerCase().contains(text)) {
                            matches.add(bank);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions.clear();
                if (results != null && results.values != null) {
                    suggestions.addAll((List<Bank>) results.values);
                }
                if (suggestions.isEmpty()) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Bank) resultValue).getName();
            }
        };
    }
}
