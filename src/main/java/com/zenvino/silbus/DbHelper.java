/*
 * Opens the app's SQLite database file and, when the file is first created, builds the one message
 * table whose table and column names DbMessage supplies. The table has an auto-increment integer
 * id, a text column and an integer timestamp.
 */
package com.zenvino.silbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: DbMessage's table of the messages received from the central.
 */
public class DbHelper extends SQLiteOpenHelper
{
  private static final String DB_NAME = "silbus.db";
  private static final int DB_VERSION = 1;

  public DbHelper(Context context)
  {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    db.execSQL("CREATE TABLE " + DbMessage.TABLE_NAME + " (" +
               DbMessage.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
               DbMessage.TEXT + " TEXT, " +
               DbMessage.TIMESTAMP + " INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}
