/*
 * Shows the split balance passed under PROPERTY_SPLIT_TOTAL_OWED as a figure without sign, colored
 * as a credit when positive and as a debit otherwise, and hands taps to SplitSummaryClickListener.
 * loadData and refreshView do nothing, so all the work happens once in onCreateView.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.whizlib.R;

public class SplitSummaryFragment extends BaseFragment {

    TextView totalOwedText;
    double totalOwed;
    private TextView owedToYouText;

    @Override
    protected final void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {

        View localView = LayoutInflater.from(getActivity()).inflate(R.layout.split_summary_fragment, paramViewGroup, false);
        this.totalOwedText = ((TextView) localView.findViewById(R.id.totalOwed));
        this.owedToYouText = ((TextView) localView.findViewById(R.id.owedToYou));
        Bundle args = getArguments();
        totalOwed = args.getDouble("PROPERTY_SPLIT_TOTAL_OWED");

        // The sign picks the color and caption but not the figure, so -250 and 250 both display as
        // the same formatted 250.
        if (totalOwed < 0) {
            totalOwedText.setText(Utils.getCurrencyFormatNoDecimals().format(totalOwed * (-1)));
        } else {
            totalOwedText.setText(Utils.getCurrencyFormatNoDecimals().format(totalOwed));
        }

        // Zero falls into the else branch, so a balance of exactly 0 shows the debit color and the
        // "You owe" caption.
        if (totalOwed > 0) {
            totalOwedText.setTextColor(getResources().getColor(R.color.credit_color));
        } else {
            totalOwedText.setTextColor(getResources().getColor(R.color.debit_color));
            owedToYouText.setText("You owe");
        }
        localView.setClickable(true);
        localView.setOnClickListener(new SplitSummaryClickListener(this));

        return localView;
    }

    @Override
    public final void refreshView() {
    }

}
