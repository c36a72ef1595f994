/*
 * Saves every column that ApplicationInfo.fillValues writes for one app into the "allapps" table,
 * under LauncherModel.sDatabaseLock and inside one transaction. A stored app, meaning itemId is
 * not -1, has its row updated. Otherwise a new row is inserted and the returned row id is copied
 * into appInfo.itemId, so later saves take the update path. An SQLiteException goes to
 * LauncherModel.onDatabaseError.
 */
package com.prinedex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

class LauncherModel$15 implements Runnable
{
    private String databasePath;
    private Context context;
    private ApplicationInfo appInfo;

    LauncherModel$15(final String databasePath, final ApplicationInfo appInfo, final Context context)
    {
        this.databasePath = databasePath;
        this.appInfo = appInfo;
        this.context = context;
    }

    @Override
    public void run()
    {
        synchronized (LauncherModel.sDatabaseLock)
        {
            SQLiteDatabase db = null;
            try
            {
                db = SQLiteDatabase.openDatabase(this.databasePath, null, 0);
                db.beginTransaction();
                try
                {
                    final ContentValues values = new ContentValues();
                    this.appInfo.fillValues(values);

                    // -1 marks an app that has no row yet.
                    if (this.appInfo.itemId != -1L)
                    {
                        db.update("allapps", values, "_id=?",
                                new String[] { String.valueOf(this.appInfo.itemId) });
                    }
                    else
                    {
                            // SQLiteDatabase.insert returns -1 when the row could not be inserted,
                            // which leaves itemId at -1 and sends the next save down the insert
                            // path again.
                            final long itemId = db.insert("allapps", null,
                                    values);
                           // The id is set in memory before the commit and is not reset if the
                           // transaction is rolled back.
                           this.appInfo.itemId = itemId;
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
