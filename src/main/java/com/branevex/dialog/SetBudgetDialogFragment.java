package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branevex.whizlib.R;

/**
 * Asks for the monthly budget of the user's personal spend and stores it (pref_key_set_budget,
 * whole rupees; 0 clears it). The listener, when set, is told the new budget.
 */
public class SetBudgetDialogFragment extends DialogFragment {

    /** Told the budget once it is stored. */
    public interface OnBudgetSetListener {
        void onBudgetSet(int budget);
    }

    public static final String PREF_KEY_SET_BUDGET = "pref_key_set_budget";

    private OnBudgetSetListener onBudgetSetListener;
    private EditText amountText;

    public void setOnBudgetSetListener(OnBudgetSetListener listener) {
        this.onBudgetSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_budget, null);
        amountText = (EditText) view.findViewById(R.id.budget_amount);
        int budget = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(PREF_KEY_SET_BUDGET, 0);
        if (budget > 0) {
            amountText.setText(String.valueOf(budget));
            amountText.setSelection(amountText.getText().length());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.spend_set_budget_title)
                .setView(view)
                .setPositiveButton(R.string.spend_save, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }
        // The dialog stays open until a valid amount is saved.
        Button save = dialog.getButton(Dialog.BUTTON_POSITIVE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBudget();
            }
        });
    }

    final void saveBudget() {
        String text = amountText.getText().toString().trim();
        int budget;
        try {
            budget = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            budget = -1;
        }
        if (budget < 0) {
            Toast.makeText(getActivity(), "Please enter the budget in whole rupees.", Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(PREF_KEY_SET_BUDGET, budget).commit();
        if (onBudgetSetListener != null) {
            onBudgetSetListener.onBudgetSet(budget);
        }
        dismiss();
    }
}
