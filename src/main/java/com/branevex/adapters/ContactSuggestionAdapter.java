package com.branevex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.dao.GenericRawResults;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.ContactDao;
import com.branevex.db.DataHelper;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.fragments.ContactSelectionListener;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for a contact search box, read from the contact search index (contact_search): the
 * contacts, and with includeGroups the named split groups, whose name starts a word with the typed
 * text. A tap on a suggestion in the box's drop-down list hands that suggestion, once, to the
 * ContactSelectionListener, after the box's own completion has cleared the box and closed the list.
 */
public class ContactSuggestionAdapter extends ArrayAdapter<ContactType> {

    private static final String TAG = "ContactSuggestion";
    private static final int MAX_SUGGESTIONS = 20;

    private final ContactSelectionListener listener;
    private final boolean includeGroups;
    private final List<ContactType> suggestions = new ArrayList<ContactType>();

    public ContactSuggestionAdapter(Context context, ContactSelectionListener listener, boolean includeGroups) {
        super(context, R.layout.contact_suggestion_item);
        this.listener = listener;
        this.includeGroups = includeGroups;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public ContactType getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof AdapterView && !(((AdapterView<?>) parent).getOnItemClickListener() instanceof PickListener)) {
            AdapterView<?> list = (AdapterView<?>) parent;
            list.setOnItemClickListener(new PickListener(list.getOnItemClickListener()));
        }
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.contact_suggestion_item, parent, false);
        ContactType item = getItem(position);
        ((TextView) row.findViewById(R.id.contactName)).setText(item.getName());
        TextView detail = (TextView) row.findViewById(R.id.contactDetail);
        ImageView picture = (ImageView) row.findViewById(R.id.profilePic);
        if (item instanceof Contact) {
            detail.setText(((Contact) item).getPhoneNumber());
            ContactUtils.setCircularContactImage(getContext(), picture, ((Contact) item).getProfilePicture(),
                    R.drawable.ic_split_profile_pic_generic, 32);
        } else {
            detail.setText("Group");
            picture.setImageResource(R.drawable.ic_split_profile_pic_generic);
        }
        return row;
    }

    /**
     * The drop-down list's item click: the box's own completion (the popup's listener) runs, then
     * the suggestion tapped goes to the listener.
     */
    private class PickListener implements AdapterView.OnItemClickListener {
        private final AdapterView.OnItemClickListener completion;

        PickListener(AdapterView.OnItemClickListener completion) {
            this.completion = completion;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactType item = position >= 0 && position < getCount() ? getItem(position) : null;
            if (completion != null) {
                completion.onItemClick(parent, view, position, id);
            }
            if (listener != null && item != null) {
                listener.contactSelected(item);
            }
        }
    }

    /** Contacts and groups matching the text, looked up in the search index. */
    List<ContactType> findMatches(String text) {
        List<ContactType> matches = new ArrayList<ContactType>();
        String term = text.replaceAll("[^a-zA-Z0-9 ]", " ").trim();
        if (term.length() == 0) {
            return matches;
        }
        DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(getContext(), BraneVexHelperManager.defaultOpenHelperLoader);
        GenericRawResults<String[]> rows = null;
        try {
            ContactDao contactDao = DaoFactory.getContactDao(helper.getConnectionSource());
            SplitGroupDao groupDao = DaoFactory.getSplitGroupDao(helper.getConnectionSource());
            StringBuilder match = new StringBuilder();
            for (String word : term.split("\\s+")) {
                match.append(word).append("* ");
            }
            rows = contactDao.queryRaw("SELECT phone_number, split_group_id FROM contact_search WHERE name MATCH ?",
                    match.toString().trim());
            for (String[] row : rows) {
                if (matches.size() >= MAX_SUGGESTIONS) {
                    break;
                }
                ContactType item = null;
                if (StringUtils.isNotEmpty(row[0])) {
                    item = findContact(contactDao, row[0]);
                } else if (includeGroups && StringUtils.isNotEmpty(row[1])) {
                    SplitGroup group = groupDao.queryForId(row[1]);
                    if (group != null && !group.isDeleted()) {
                        item = group;
                    }
                }
                if (item != null && !matches.contains(item)) {
                    matches.add(item);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error searching contacts for " + text, e);
        } finally {
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
            BraneVexHelperManager.releaseHelper();
        }
        return matches;
    }

    private static Contact findContact(ContactDao contactDao, String phoneNumber) throws Exception {
        Contact contact = contactDao.queryForId(phoneNumber);
        if (contact == null) {
            contact = contactDao.getByPhoneNumber(phoneNumber);
        }
        if (contact == null) {
            contact = contactDao.getByPhoneNumber("+91" + phoneNumber);
        }
        return contact;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<ContactType> matches = constraint == null ? new ArrayList<ContactType>()
                        : findMatches(constraint.toString());
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions.clear();
                if (results != null && results.values != null) {
                    suggestions.addAll((List<ContactType>) results.values);
                }
                if (suggestions.isEmpty()) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }

            /**
             * The box's text for a suggestion, asked for each one shown and for the one picked: empty,
             * so a pick leaves the box empty for the next search.
             */
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return "";
            }
        };
    }
}
