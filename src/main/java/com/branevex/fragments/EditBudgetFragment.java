/*
 * Builds a dialog titled Monthly budget around the edit_budget_layout view, with no buttons or
 * listeners of its own. It extends the platform DialogFragment rather than the support one, so it
 * must be shown through the platform FragmentManager.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.branevex.whizlib.R;

public class EditBudgetFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle("Monthly budget");
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The view is inflated without a parent because the AlertDialog attaches it when the
        // dialog is built.
        View view = inflater.inflate(R.layout.edit_budget_layout, null);
        
        builder.setView(view); 
        
        return builder.create();
    }
    
    
}
