package com.branevex.fragments;

import com.branevex.db.model.ContactType;

/**
 * Told when the user picks a contact (or a group) from the contact suggestions.
 */
public interface ContactSelectionListener {
    void contactSelected(ContactType contact);
}
