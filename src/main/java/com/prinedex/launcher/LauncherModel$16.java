/*
 * Saves a list of apps to the "allapps" table in a single transaction held under
 * LauncherModel.sDatabaseLock. For each element, fillValues builds the row. Elements with an
 * itemId other than -1 are updated by id, and the rest are inserted and receive the new row id.
 * Because there is one transaction, an SQLiteException at any element rolls back every row of the
 * batch. Item ids already assigned in memory before the failure are kept.
 */
package com.prinedex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

class LauncherModel$16 implements Runnable
{
    private final String databasePath;
    /**
     * A raw list; each element is cast to ApplicationInfo, and a ClassCastException is not caught
     * below, though the finally blocks still end the transaction and close the database.
     */
    private final ArrayList items;
    private final Context context;

    LauncherModel$16(final String databasePath, final ArrayList items, final Context context)
    {
        this.databasePath = databasePath;
        this.items = items;
        this.context = context;
    }

    @Override
    public void run()
    {
        synchronized (LauncherModel.sDatabaseLock)
        {
            int i = 0;
            SQLiteDatabase db = null;
            try
            {
                db = SQLiteDatabase.openDatabase(this.databasePath, null, 0);
                db.beginTransaction();
                try
                {
                    // An empty list commits an empty transaction and changes nothing.
                    for (i = 0; i < this.items.size(); ++i)
                    {
                        final ContentValues values = new ContentValues();
                        final ApplicationInfo item = (ApplicationInfo) this.items.get(i);
                        item.fillValues(values);
                        if (item.itemId != -1L)
                        {
                                final String s = "_id";
                                final String[] whereArgs = { String
                                        .valueOf(item.itemId) };
                                // Bound as an argument, so itemId 7 matches the row "_id=?" with
                                // "7".
                                db.update("allapps", values, s + "=?", whereArgs);
                        }
                        else
                        {
                                final String table = "allapps";
                                final String nullColumnHack = null;
                                // A return of -1 means the insert failed, and that value is stored
                                // as the item's id.
                                final long itemId = db.insert(table, nullColumnHack, values);
                            item.itemId = itemId;
                        }
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                	db.endTransaction();
                }
            }
            catch (final SQLiteException e)
            {
                LauncherModel.onDatabaseError(this.context);
                e.printStackTrace();
            }
            finally
            {
                if (db != null)
                {
                    db.close();
                }
            }
        }
    }
}
