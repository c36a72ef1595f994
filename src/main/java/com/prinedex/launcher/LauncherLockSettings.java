/*
 * App-lock settings: an active flag, a password, a two-bit flags field and the locked component
 * list, all stored under "active", "subactive", "password" and "locked_apps". Bit 1 turns on the
 * per-app check in containsComponent and bit 2 turns on the layout lock in isLocked(), and both
 * start set. LauncherApplication loads these settings when it registers receivers and saves them
 * through LockSaveRunnable.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.util.Log;

public class LauncherLockSettings extends LauncherAppList {
    private static final String TAG = "LauncherLockSettings";
    
    private String password = "";
    /**
     * Uses bits 1 and 2 only; 3 means both are on.
     */
    private int flags = 3;
    
    public void addFlag(int flag) {
        // Values other than 1 and 2 are ignored, so each call changes one bit; for example, flags
        // 3 with removeFlag(1) becomes 2.
        if(flag >= 1 && flag <= 2) {
        	this.flags |= flag;
        }
    }
    
    public void removeFlag(int flag) {
        if(flag >= 1 && flag <= 2) {
            this.flags &= ~flag;
        }
    }
    
    public boolean hasFlag(int flag) {
        // True if any of the given bits is set, so hasFlag(3) is true when either bit is on.
        return (flags & flag) != 0;
    }
    
    public void setPassword(String password) {
        // Null becomes empty and surrounding spaces are trimmed, but load takes the stored text as
        // it is.
        this.password = (password == null) ? "" : password.trim();
    }
    
    public String getPassword() {
        return password;
    }

    /**
     * True while the lock is on and its layout part (flag 2) is set: the layout can't be edited.
     */
    public boolean isLocked() {
        return isActive() && hasFlag(2);
    }

    /**
     * True only while the list is active, bit 1 is set and the component is listed.
     */
    public boolean isLocked(ComponentName component) {
        return containsComponent(component);
    }

	@Override
	public void saveKey(SharedPreferences prefs, String key) {
		if (key == null) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		if (key.equals("active")) {
			editor.putBoolean("active", isActive());
		}
		else if (key.equals("password")) {
			editor.putString("password", password);
		}
		else if (key.equals("locked_apps")) {
			editor.putString("locked_apps", serialize());
		}
		else if (key.equals("subactive")) {
			editor.putInt("subactive", flags);
		}

		editor.commit();
	}

	@Override
	public void save(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("active", isActive());
		editor.putInt("subactive", flags);
		editor.putString("password", password);
		editor.putString("locked_apps", serialize());
		
		editor.commit();
	}

	@Override
	public void load(SharedPreferences prefs) {
	    boolean active = prefs.getBoolean("active", false);
		setActive(active);
		// Defaults to 3 when no flags were stored.
		flags = prefs.getInt("subactive", 3);
		password = prefs.getString("password", "");
		String lockeds = prefs.getString("locked_apps", "");

		parseEntries(lockeds);
	}
	
    @Override
    public boolean containsComponent(ComponentName component) {
    	// With bit 1 off, no app reads as locked even while the list is active.
    	return ((flags & 1) != 0) ? super.containsComponent(component) : false;
    }
    
    @Override
    public void dump() {
    	Log.d(TAG, "LauncherLockSettings this : " + this);
    	Log.d(TAG, "  mActive : " + isActive());
    	Log.d(TAG, "  mSubActive : " + flags);
    	// Every character is logged as an asterisk, so only the password's length shows.
    	Log.d(TAG, "  mPassword : " + (new String(password)).replaceAll(".", "*"));
    	Log.d(TAG, "  mLockedApp : " + serialize());
    }
}
