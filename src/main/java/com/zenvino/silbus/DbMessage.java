/*
 * Static helpers over the "msg" table (id, text, timestamp), where receiveCommand stores
 * unrecognised messages; the caller opens and closes the SQLiteDatabase.
 */
package com.zenvino.silbus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbMessage
{
  public static final String TABLE_NAME = "msg";

  public static final String ID = "id";  
  public static final String TEXT = "text";
  public static final String TIMESTAMP = "timestamp";  
  public static final String[] TABLE_COLS = {
                                              ID, TEXT, TIMESTAMP
                                            };

  public static void insert(SQLiteDatabase db, String text, long timestamp)
  {
    ContentValues v = new ContentValues();
    v.put(TEXT, text);
    v.put(TIMESTAMP, timestamp);
    db.insert(TABLE_NAME, null, v);
  }

  public static boolean update(SQLiteDatabase db, long id, String text, long timestamp)
  {
    ContentValues v = new ContentValues();
    v.put(TEXT, text); 
    v.put(TIMESTAMP, timestamp);
    // The where clause is built from a long, so no quoting is needed; true means at least one row
    // changed.
    return db.update(TABLE_NAME, v, ID + "=" + id, null) > 0;
  }

  public static Cursor get(SQLiteDatabase db, long id) throws SQLException
  {
    // Positioned on the first row so a caller can read it directly when the id exists.
    Cursor c = db.query(true, TABLE_NAME, TABLE_COLS, ID + "=" + id, null, null, null, null, null);
    if (c != null)
      c.moveToFirst();
    return c;
  }

  public static Cursor getAll(SQLiteDatabase db)
  {
    // Newest messages come first.
    return db.query(TABLE_NAME, TABLE_COLS, null, null, null, null, TIMESTAMP + " DESC");
  }

  public static boolean delete(SQLiteDatabase db, long id)
  {
    return db.delete(TABLE_NAME, ID + "=" + id, null) > 0;
  }

  public static boolean deleteAll(SQLiteDatabase db)
  {
    // Returns false when the table was already empty.
    return db.delete(TABLE_NAME, null, null) > 0;
  }
}
