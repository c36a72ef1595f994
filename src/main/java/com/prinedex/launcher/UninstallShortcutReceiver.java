/*
 * Handles the uninstall-shortcut broadcast by deleting matching rows from the launcher's favorites
 * provider. It first finds rows with the shortcut's title. It keeps only those whose stored intent
 * URI parses to an intent that filterEquals the one sent, and deletes each of these by id. After
 * any deletion it notifies observers of the favorites URI and shows a custom toast naming the
 * shortcut.
 */
package com.prinedex.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;

public class UninstallShortcutReceiver extends BroadcastReceiver
{

    public UninstallShortcutReceiver()
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        if (!"com.android.launcher.action.UNINSTALL_SHORTCUT".equals(intent.getAction()))
            return;
        Intent shortcutIntent = (Intent)intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
        // When the extra is absent this defaults to true, so every matching row is removed; false
        // stops after the first deletion.
        boolean duplicate = intent.getBooleanExtra("duplicate", true);
        // Both the target intent and the title are required; if either is missing, nothing is
        // queried.
        if (shortcutIntent == null || name == null)
            return;
        ContentResolver contentresolver = context.getContentResolver();
        Cursor cursor;
        try
        {
            cursor = contentresolver.query(LauncherSettings.Favorites.CONTENT_URI, new String[] {
                "_id", "intent"
            }, "title=?", new String[] {
                name
            }, null);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            Log.e("UninstallShortcutReceiver", (new StringBuilder()).append("onReceive ").append(illegalargumentexception).toString());
            cursor = null;
        }
        catch (NullPointerException nullpointerexception)
        {
            Log.e("UninstallShortcutReceiver", (new StringBuilder()).append("onReceive ").append(nullpointerexception).toString());
            cursor = null;
        }
        // A query that throws is logged and leaves the cursor null, which ends handling here.
        if (cursor == null)
            return;
        int intentIndex = cursor.getColumnIndexOrThrow("intent");
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        boolean changed = false;
        try
        {
            while (cursor.moveToNext()) 
            {
                try
                {
                    // filterEquals compares action, data, type, component, package and categories
                    // but ignores extras, so rows differing only in extras all match.
                    if (shortcutIntent.filterEquals(Intent.parseUri(cursor.getString(intentIndex), 0)))
                    {
                        contentresolver.delete(LauncherSettings.Favorites.getContentUri(cursor.getLong(idIndex), false), null, null);
                        changed = true;
                        if (!duplicate)
                            break;
                    }
                }
                // Rows whose stored intent can't be parsed are skipped
                catch (URISyntaxException | NullPointerException ignored) { }
            }
        }
        finally
        {
            // Closed in finally, so the cursor is released even if a delete throws.
            cursor.close();
        }
        // When nothing was deleted, observers are not notified and no toast appears.
        if (!changed)
            return;
        // Observers of the favorites URI get one notification for all deletions made above.
        contentresolver.notifyChange(LauncherSettings.Favorites.CONTENT_URI, null);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shortcut_uninstalled_toast, null);
        TextView titleView = (TextView)view.findViewById(R.id.toast_title);
        TextView messageView = (TextView)view.findViewById(R.id.toast_message);
        titleView.setText(name);
        messageView.setText(context.getString(R.string.general_shortcut_uninstalled));
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.show();
    }
}
