package com.branevex.shell;

import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branevex.activities.BaseActivity;
import com.branevex.whizlib.R;

/**
 * A plain screen of the app for the tests: BaseActivity's toolbar, navigation drawer and filter
 * drawer (the shell's include layouts) around an empty page. It counts its data loads and lets
 * the tests call BaseActivity's prompts.
 */
public class ShellTestActivity extends BaseActivity {

    int loads;

    @Override
    protected void initContentView() {
        DrawerLayout drawer = new DrawerLayout(this);
        drawer.setId(R.id.drawer_layout);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(getLayoutInflater().inflate(R.layout.shell_toolbar, page, false));
        drawer.addView(page, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        drawer.addView(getLayoutInflater().inflate(R.layout.shell_left_drawer, drawer, false));
        drawer.addView(getLayoutInflater().inflate(R.layout.shell_filter_drawer, drawer, false));
        setContentView(drawer);
    }

    @Override
    protected void initializeData() {
        loads++;
    }

    void setLoadCount(long count) {
        loadCount = count;
    }

    boolean askSetPin() {
        return checkForSetPin(this);
    }

    boolean askRating() {
        return checkForRating();
    }

    void askShare(long count) {
        promptForShare(count);
    }

    void askRating(long count) {
        promptForRating(count);
    }
}
