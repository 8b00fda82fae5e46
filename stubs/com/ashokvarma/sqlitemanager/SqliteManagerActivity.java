// Stand-in for the browser screen of ashokvarma SQLite Manager (not served by Maven Central): lists
// the tables of the database SqliteManager was given, each with its row count.
package com.ashokvarma.sqlitemanager;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SqliteManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        if (SqliteManager.helper != null) {
            SQLiteDatabase db = SqliteManager.helper.getReadableDatabase();
            setTitle(db.getPath());
            List<String> tables = new ArrayList<>();
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
            try {
                while (c.moveToNext()) {
                    tables.add(c.getString(0));
                }
            } finally {
                c.close();
            }
            for (String table : tables) {
                Cursor n = db.rawQuery("SELECT COUNT(*) FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                try {
                    rows.add(table + " (" + (n.moveToFirst() ? n.getLong(0) : 0) + " rows)");
                } finally {
                    n.close();
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
