/*
 * A non-cancellable dialog that lets the user pick a biller type from a grid. When the arguments
 * name a known biller with type ids, the grid lists only those types, resolved through the master
 * data cache; otherwise it lists every cached type. The grid adapter, the item click listener and
 * the OK/Cancel listeners all receive this fragment. The OK button starts disabled in onStart.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.branevex.activities.BaseActivity;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBillerTypeDialog extends DialogFragment {

    /**
     * Starts as "add_new_biller", but whenever arguments exist it is overwritten, and
     * Bundle.getString gives null for a missing key. In the same way, a missing int key gives 0.
     */
    String action = "add_new_biller";
    String billerId;
    int billId;
    int userBillerId;
    int transactionId;
    String source;
    View dialogView;
    BillerType billerType;
    private Biller biller;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BaseActivity activity = (BaseActivity) getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            action = bundle.getString("action");
            billerId = bundle.getString("biller_id");
            billId = bundle.getInt("bill_id");
            userBillerId = bundle.getInt("user_biller_id");
            transactionId = bundle.getInt("txnId");
            this.source = bundle.getString("source");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
        View localView = inflater.inflate(R.layout.dialog_select_biller_category, null);

        // Looks up the biller in the cache's biller map by id; with no id, biller stays null and
        // every type is listed.
        if (StringUtils.isNotEmpty(billerId)) {
            biller = (Biller) MasterDataCache.getInstance(activity).getBillers().get(billerId);
        }

        List<BillerType> billerTypes = null;
        boolean billerTypesFound = false;

        if (biller != null && StringUtils.isNotEmpty(biller.getBillTypeIds())) { // fetch all biller types for this biller
            billerTypes = new ArrayList<BillerType>();
            String billTypeIds = biller.getBillTypeIds();
            if (StringUtils.isNotEmpty(billTypeIds)) {
                // Example: "3,,3,7" gives the tokens "3", "", "3", "7". The empty token is
                // skipped, and a type already in the list is not added again, so the list ends up
                // holding types 3 and 7.
                String[] tokens = billTypeIds.split(",");
                for (String token : tokens) {
                    if (StringUtils.isNotEmpty(token)) {
                        BillerType type = MasterDataCache.getInstance(activity).getBillerType(token);
                        if (type != null && !billerTypes.contains(type)) {
                            billerTypesFound = true;
                            billerTypes.add(type);
                        }
                    }
                }
            }
        }

        // Falls back to every type when no id resolves to a cached type, even when the biller has
        // type ids.
        if (!billerTypesFound) {
            billerTypes = MasterDataCache.getInstance(activity).getBillerTypes();
        }

        GridView grid = (GridView) localView.findViewById(R.id.bill_type_grid);
        final List<BillerType> billerTypesFinal = billerTypes;
        grid.setAdapter(new BillTypeGridAdapter(SelectBillerTypeDialog.this, activity, billerTypesFinal));
        grid.setOnItemClickListener(new BillTypeItemClickListener(this, billerTypesFinal));

        builder.setView(localView).
                setPositiveButton(R.string.ok, new BillerTypeConfirmListener(this, activity)).
                setNegativeButton(R.string.cancel, new BillerTypeCancelListener(this));
        AlertDialog dialog = builder.create();
        // Neither an outside touch nor the back key closes the dialog, so only the OK and Cancel
        // buttons can end it.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
            // The button exists only after the dialog is shown in super.onStart(), so OK is
            // disabled here.
            b.setEnabled(false);
        }
    }
}
