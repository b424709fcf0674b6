package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.User;
import com.branevex.services.PhoneVerificationService;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

/**
 * The first step of splitting for a user who never gave them: the name and phone number the other
 * members will know the user by. Saving sends them on (PhoneVerificationService stores them in the
 * user and the "me" contact and registers the number) and the step is not asked again.
 */
public class SplitPersonalDetailsFragment extends BaseSplitSpendFragment {

    private EditText nameText;
    private EditText phoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.split_personal_details, container, false);
        nameText = (EditText) root.findViewById(R.id.personalName);
        phoneText = (EditText) root.findViewById(R.id.personalPhone);
        if (getActivity() instanceof BaseActivity) {
            User user = ((BaseActivity) getActivity()).getCurrentUser();
            if (user != null) {
                String name = user.getFirstName();
                if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(user.getLastName())) {
                    name = name + " " + user.getLastName();
                }
                nameText.setText(name != null ? name : "");
                phoneText.setText(user.getPhoneNumber() != null ? user.getPhoneNumber() : "");
            }
        }
        return root;
    }

    @Override
    public boolean isSplitEnabled() {
        return false;
    }

    @Override
    public void contactSelected(ContactType contact) {
    }

    /** False (with a message) while the name is empty or the phone number is not a full number. */
    @Override
    public boolean save() {
        String name = nameText.getText().toString().trim();
        String phone = ContactUtils.normalizePhoneNumber(phoneText.getText().toString().trim());
        if (name.length() == 0) {
            Toast.makeText(getActivity(), "Please enter a valid Name.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (StringUtils.isEmpty(phone) || phone.length() < 13) {
            Toast.makeText(getActivity(), "Please enter a valid Phone Number.", Toast.LENGTH_LONG).show();
            return false;
        }
        Utils.hideKeyboard(getActivity(), phoneText.getWindowToken());
        // the next step's createMeMember reads the user while the service has not stored the "me" contact yet
        User user = ((BaseActivity) getActivity()).getCurrentUser();
        user.setFirstName(name);
        user.setLastName("");
        user.setPhoneNumber(phone);
        Intent intent = new Intent(getActivity(), PhoneVerificationService.class);
        intent.putExtra(PhoneVerificationService.ACTION_KEY, PhoneVerificationService.ACTION_SET_NAME_PHONE);
        intent.putExtra(PhoneVerificationService.AUTO_VERIFY_KEY, false);
        intent.putExtra(PhoneVerificationService.PHONE_NUMBER_KEY, phone);
        intent.putExtra(PhoneVerificationService.NAME_KEY, name);
        getActivity().startService(intent);
        Utils.putBoolean(getActivity(), "SPLIT_PERSONAL_DETAILS_TAKEN", true);
        return true;
    }
}
