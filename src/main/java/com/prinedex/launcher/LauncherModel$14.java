/*
 * Writes one app's launch counter and most-recent timestamp back to the "allapps" table of the
 * SQLite database at databasePath. run holds LauncherModel.sDatabaseLock for the whole open, write
 * and close sequence. It updates the row whose _id equals appInfo.itemId inside a transaction. An
 * SQLiteException is passed to LauncherModel.onDatabaseError and printed.
 */
package com.prinedex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

class LauncherModel$14 implements Runnable
{
    private final String databasePath;
    private final Context context;
    private final ApplicationInfo appInfo;

    LauncherModel$14(final String databasePath, final ApplicationInfo appInfo, final Context context)
    {
        this.databasePath = databasePath;
        this.appInfo = appInfo;
        this.context = context;
    }

    @Override
    public void run()
    {
        // Held so this write does not interleave with other writers that lock sDatabaseLock.
        synchronized (LauncherModel.sDatabaseLock)
        {
            SQLiteDatabase db = null;
            try
            {
                // Flags 0 is SQLiteDatabase.OPEN_READWRITE without CREATE_IF_NECESSARY, so a
                // missing file throws an SQLiteException and is handled by the catch below.
                db = SQLiteDatabase.openDatabase(this.databasePath, null, 0);
                db.beginTransaction();
                try
                {
                    final ContentValues values = new ContentValues();
                    values.put("executedCounter",
                            Integer.valueOf(this.appInfo.executedCounter));
                    values.put("timestampRecent",
                            Long.valueOf(this.appInfo.timestampRecent));

                     // The id is joined into the clause, so itemId 42 gives "_id=42". If no row
                     // matches, nothing is written and no row is inserted; the returned row count
                     // is ignored.
                     db.update("allapps", values,
                            "_id" + "=" + this.appInfo.itemId, null);

                    // Without this call endTransaction rolls the update back.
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
                // db stays null when openDatabase itself threw, so there is nothing to close.
                if (db != null)
                {
                    db.close();
                }
            }
        }
    }
}
