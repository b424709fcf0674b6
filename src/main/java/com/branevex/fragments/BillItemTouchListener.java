package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBiller;
import com.branevex.views.RecyclerTouchHandler;

/**
 * A tapped biller opens its bill history; a long press offers to change its type.
 */
final class BillItemTouchListener implements RecyclerTouchHandler.OnItemTouchListener {

    final UserBillDetailsFragment fragment;

    BillItemTouchListener(UserBillDetailsFragment fragment) {
        this.fragment = fragment;
    }

    private UserBiller billerAt(int position) {
        if (position < 0 || position >= fragment.visibleBillers.size()) {
            return null;
        }
        return fragment.visibleBillers.get(position);
    }

    @Override
    public void onItemClick(View view, int position) {
        UserBiller biller = billerAt(position);
        if (biller == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), UserBillsHistoryActivity.class);
        intent.putExtra("user_biller_id", biller.getId());
        intent.putExtra("showBillerLabel", fragment.hasFilters);
        fragment.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        UserBiller biller = billerAt(position);
        if (biller == null || fragment.getActivity() == null) {
            return;
        }
        SelectBillerTypeDialog dialog = new SelectBillerTypeDialog();
        Bundle args = new Bundle();
        args.putString("action", "update_biller_type");
        args.putString("source", "Bills View");
        args.putString("biller_id", biller.getBillerId());
        args.putInt("user_biller_id", biller.getId());
        dialog.setArguments(args);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "biller-type-select-dialog");
    }
}
