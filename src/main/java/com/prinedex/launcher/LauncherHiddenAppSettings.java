/*
 * A hidden-app list stored in SharedPreferences under "active" and "hidden_apps", the second key
 * holding the bar-joined text from serialize. isHidden checks the list even while the active flag
 * is off, unlike the base containsComponent. LauncherApplication loads it when it registers
 * receivers and writes it through the debounced HideSaveRunnable.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.util.Log;

public class LauncherHiddenAppSettings extends LauncherAppList {    
    private static final String TAG = "LauncherLockSettings";

    public boolean isHidden(ComponentName component) {
        boolean res = false;
        
        if (component != null) {
            String cname = component.flattenToString();
            res = this.entries.contains(cname);
        }
        
        return res;
    }

	@Override
	public void saveKey(SharedPreferences prefs, String key) {
		// A null key writes nothing; an unrecognised key still commits an empty edit.
		if (key == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (key.equals("active")) {
			editor.putBoolean("active", isActive());
		} else if (key.equals("hidden_apps")) {
			editor.putString("hidden_apps", serialize());
		}

		// commit writes synchronously and returns only after the values are stored.
		editor.commit();
	}

	@Override
	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("active", isActive());
		editor.putString("hidden_apps", serialize());

		editor.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
		// Missing keys read as inactive and empty, so a first run hides nothing, and parseEntries
		// replaces the whole list.
		boolean active = prefs.getBoolean("active", false);
		setActive(active);
		String hidden = prefs.getString("hidden_apps", "");
		
		parseEntries(hidden);
	}
	
	@Override
	public void dump() {
		super.dump();
		Log.d(TAG, "LauncherHiddenSettings this : " + this);
		Log.d(TAG, "  mHiddenApp : " + serialize());
	}

}
