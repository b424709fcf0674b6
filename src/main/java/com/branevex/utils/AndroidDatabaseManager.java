package com.branevex.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The testers' database screen: lists the tables with their columns, and runs a typed SQL query,
 * showing its rows (or the error).
 */
public class AndroidDatabaseManager extends Activity {

    private DataHelper helper;
    private TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = (DataHelper) BraneVexHelperManager.getHelper(this, BraneVexHelperManager.defaultOpenHelperLoader);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText query = new EditText(this);
        query.setHint("SQL");
        Button run = new Button(this);
        run.setText("Run");
        output = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(output);
        layout.addView(query);
        layout.addView(run);
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        run.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                output.setText(runQuery(query.getText().toString()));
            }
        });
        output.setText(listTables());
    }

    private String listTables() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String[]> table : new TreeMap<String, String[]>(helper.getDbTableDetails()).entrySet()) {
            sb.append(table.getKey()).append(": ");
            String[] columns = table.getValue();
            for (int i = 0; columns != null && i < columns.length; i++) {
                sb.append(i > 0 ? ", " : "").append(columns[i]);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private String runQuery(String sql) {
        ArrayList<Cursor> result = helper.getData(sql);
        StringBuilder sb = new StringBuilder();
        Cursor message = result.get(1);
        if (message != null && message.moveToFirst()) {
            sb.append(message.getString(message.getColumnIndex("mesage"))).append('\n');
        }
        if (message != null) message.close();
        Cursor rows = result.get(0);
        if (rows != null) {
            sb.append(android.text.TextUtils.join(" | ", rows.getColumnNames())).append('\n');
            rows.moveToPosition(-1);
            while (rows.moveToNext()) {
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    sb.append(i > 0 ? " | " : "").append(rows.getString(i));
                }
                sb.append('\n');
            }
            rows.close();
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            helper = null;
        }
    }
}
