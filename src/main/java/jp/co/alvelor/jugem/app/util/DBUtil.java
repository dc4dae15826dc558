/*
 * Opens the app's SQLite database for writing through a new JugemDatabaseHelper on each call, and
 * closing it is left to the caller.
 */
package jp.co.alvelor.jugem.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.alvelor.jugem.app.database.JugemDatabaseHelper;

public class DBUtil {
  public static SQLiteDatabase getDatabase(Context context) {
    JugemDatabaseHelper dbHelper = new JugemDatabaseHelper(context);
    return dbHelper.getWritableDatabase();
  }
}
