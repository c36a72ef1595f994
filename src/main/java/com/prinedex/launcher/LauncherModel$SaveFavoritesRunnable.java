/*
 * Saves the launcher's items to the "favorites" table of launcher.db in a single transaction held
 * under LauncherModel.sDatabaseLock. It first deletes the rows of all removed items by id. Then,
 * for every current item, it builds values with fillValues and overrides sceneIndex with
 * LauncherProvider.getSceneIndex(). An item with id -1 gets a new id from the application's
 * provider and is inserted, and any other item is updated by id. An SQLiteException rolls back the
 * whole save and goes to LauncherModel.onDatabaseError.
 */
package com.prinedex.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

class LauncherModel$SaveFavoritesRunnable implements Runnable
{
    private final Context context;
    private final ArrayList<ItemInfo> removedItems;
    private final ArrayList<ItemInfo> items;

    LauncherModel$SaveFavoritesRunnable(final Context context, final ArrayList<ItemInfo> removed,
            final ArrayList<ItemInfo> all)
    {
        this.context = context;
        this.removedItems = removed;
        this.items = all;
    }

    @Override
    public void run()
    {
        synchronized (LauncherModel.sDatabaseLock)
        {
            SQLiteDatabase db = null;
            try
            {
            	// getDatabasePath resolves launcher.db inside the app's private database
            	// directory, and flags 0 opens it read-write without creating it.
            	db = SQLiteDatabase.openDatabase(this.context.getDatabasePath("launcher.db").getPath(),
                        null, 0);
                db.beginTransaction();
                try
                {
                    // Deletions run before the writes, so an item present in both lists with a
                    // stored id is deleted first. Its later update then matches no row and it
                    // stays deleted.
                    for (final ItemInfo info : this.removedItems)
                    {
                        final String[] whereArgs = { String
                                .valueOf(info.itemId) };
                          db.delete("favorites", "_id=?",
                                  whereArgs);
                    }
                    for (final ItemInfo info : this.items)
                    {
                		final ContentValues values = new ContentValues();
                		info.fillValues(values);
                		// Put after fillValues, so this value replaces any sceneIndex that
                		// fillValues wrote.
                		values.put("sceneIndex", LauncherProvider.getSceneIndex());

                            if (info.itemId == -1L)
                            {
                            	// The id is generated first and written into _id explicitly. It is
                            	// stored in info before the insert and is not reverted if the
                            	// transaction rolls back.
                            	info.itemId = ((LauncherApplication) this.context.getApplicationContext())
                                        .getProvider().generateNewId();
                                values.put("_id", info.itemId);
                                 // The insert's return value is ignored, so a failed row insert
                                 // leaves info holding the generated id.
                                 db.insert("favorites", null, values);
                            }
                            else
                            {
                                     final String[] whereArgs2 = { String
                                             .valueOf(info.itemId) };
                                     db.update("favorites", values, "_id=?",
                                             whereArgs2);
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
                // Failures go to onDatabaseError; the database is closed in finally.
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
