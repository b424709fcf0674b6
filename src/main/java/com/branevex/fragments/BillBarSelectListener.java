package com.branevex.fragments;

import com.branevex.db.model.UserBill;
import com.branevex.graph.BarEntry;
import com.branevex.graph.BarGraph;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * A bar of the bill history chart tapped: its bill is shown below the chart. The bars hold the
 * last six bills oldest first, so the rightmost bar is the latest bill.
 */
final class BillBarSelectListener implements BarGraph.OnBarClickedListener {

    final UserBillsHistoryFragment fragment;
    private final List<BarEntry> entries;

    BillBarSelectListener(UserBillsHistoryFragment fragment, List<BarEntry> entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public void onClick(int index) {
        if (fragment.getActivity() == null || index < 0 || index >= entries.size()) {
            return;
        }
        int billIndex = entries.size() - 1 - index;
        if (billIndex >= fragment.bills.size()) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setColor(fragment.getResources().getColor(i == index ? R.color.bar_selected_color : R.color.bar_normal_color));
        }
        UserBill bill = fragment.bills.get(billIndex);
        fragment.currentBill = bill;
        fragment.showBill();
        fragment.refreshSnapshotPath(bill);
        fragment.updateSnapshotView();
        if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.barchart).invalidate();
        }
    }
}
