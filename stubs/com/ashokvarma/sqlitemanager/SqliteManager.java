// Stand-in for com.ashokvarma.sqlitemanager.SqliteManager (ashokvarma SQLite Manager, a debug
// database browser not served by Maven Central): opens SqliteManagerActivity on the database of
// the given helper.
package com.ashokvarma.sqlitemanager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

public final class SqliteManager {

    static SQLiteOpenHelper helper;

    private SqliteManager() {
    }

    /** Shows the tables of helper's database; the third argument (a title) is not used. */
    public static void launchSqliteManager(Context context, SQLiteOpenHelper openHelper, String title) {
        helper = openHelper;
        Intent intent = new Intent(context, SqliteManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
