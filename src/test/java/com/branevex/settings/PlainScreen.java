package com.branevex.settings;

import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branevex.activities.BaseActivity;
import com.branevex.whizlib.R;

/**
 * A plain screen of the app for the export and balance-dialog tests: BaseActivity's toolbar and navigation drawer
 * (the app's include layouts) around an empty page.
 */
public class PlainScreen extends BaseActivity {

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
        setContentView(drawer);
    }
}
