package com.branevex.shell;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.whizlib.R;

/**
 * Taps an entry of a screen's navigation drawer by its title.
 */
final class DrawerTestEntries {

    private DrawerTestEntries() {
    }

    static void tap(BaseActivity screen, String title) {
        ListView list = (ListView) screen.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.menu_item).getVisibility() == View.VISIBLE
                    && title.equals(((TextView) row.findViewById(R.id.menu_item_text)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                ShellTestBase.settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }
}
