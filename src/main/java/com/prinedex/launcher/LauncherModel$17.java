/*
 * Deletes the "allapps" rows whose _id appears in ids, all inside one transaction held under
 * LauncherModel.sDatabaseLock. Each id is converted with String.valueOf and bound into "_id=?". An
 * id with no matching row deletes nothing. An SQLiteException rolls back all deletions and goes to
 * LauncherModel.onDatabaseError.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

class LauncherModel$17 implements Runnable
{
    private final ArrayList ids;
    private final String databasePath;
    private final Context context;

    LauncherModel$17(final ArrayList ids, final String databasePath, final Context context)
    {
        this.ids = ids;
        this.databasePath = databasePath;
        this.context = context;
    }

    @Override
    public void run()
    {
        int i = 0;
        synchronized (LauncherModel.sDatabaseLock)
        {
            SQLiteDatabase db = null;
            try
            {
                // The size is read once before the loop, so the list should not change while this
                // runs.
                final int count = this.ids.size();
            	db = SQLiteDatabase.openDatabase(this.databasePath, null, 0);
                db.beginTransaction();
                try
                {
                    for (i = 0; i < count; ++i)
                    {
                        // For an element Long 15 the bound argument is "15".
                        db.delete("allapps", "_id=?",
                                new String[] { String.valueOf(this.ids.get(i)) });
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
