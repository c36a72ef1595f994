/*
 * Presents the launcher's performance switches and stores them in the launcher package's shared
 * preferences. onCreate binds a background-cache checkbox and, if the layout contains one, a
 * surface-depth checkbox. Each onResume reloads both from the stored values, and each stored
 * change is committed and followed by a PREFERENCE_CHANGED broadcast.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.prinedex.launcher.R;
import com.prinedex.launcher.Launcher;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;

public class NemusSparePartsPerformance extends TFNaviBarPreferenceActivity 
	implements Preference.OnPreferenceChangeListener {

    /**
     * Null while a context for the launcher package can't be created; readPreferences retries on
     * each resume, and changes are rejected until then.
     */
    private SharedPreferences prefs;

    private CheckBoxPreference bgCachePref;
    private CheckBoxPreference surfacePref;

    @Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		addPreferencesFromResource(R.xml.preferences_performance);
		PreferenceScreen ps = getPreferenceScreen();

        this.bgCachePref = (CheckBoxPreference) ps.findPreference("mainmenu_bg_cache");
        this.bgCachePref.setOnPreferenceChangeListener(this);

        // This entry may be absent from the preference XML, so every use checks it for null.
        this.surfacePref = (CheckBoxPreference) ps.findPreference("window_16bit_surface");
        if (this.surfacePref != null) {
        	this.surfacePref.setOnPreferenceChangeListener(this);
        }
        
        this.prefs = getLauncherPreferences();
	}
	
    @Override
	public void onResume() {
		super.onResume();

    	readPreferences();
	}
	
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	boolean handled = true;
    	final SharedPreferences prefs = this.prefs;
    	if (prefs == null) {
    		handled = false;
    	} else {
    		final SharedPreferences.Editor editor = prefs.edit();
			if (preference == this.bgCachePref){
				editor.putBoolean("mainmenu_bg_cache", Boolean.valueOf(newValue.toString()));
			} else if (this.surfacePref != null && preference == this.surfacePref) {
				// The checkbox shows 32-bit while the stored key records 16-bit, so checking the
				// box stores false: newValue true gives use16bit false.
				boolean use32bit = Boolean.valueOf(newValue.toString());
				boolean use16bit = !use32bit;
				// Nothing is stored or broadcast when the value is unchanged
		        if (use16bit == prefs.getBoolean("window_16bit_surface", false)) {
		        	return true;
		        }
				editor.putBoolean("window_16bit_surface", use16bit);
			}
			
	        // Reached for the cache entry and for a changed surface value; any other preference
	        // routed here also commits and broadcasts.
	        editor.commit();
	        sendPreferenceChangedBroadcast();
		}
    	return handled;
	}

    private SharedPreferences getLauncherPreferences() {
        Context c = null;
        try {
            c = createPackageContext("com.prinedex.launcher", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return c != null ? c.getSharedPreferences("launcher_spare", Launcher.PREFERENCES_MODE) : null;
    }
    
    private void readPreferences() {
    	SharedPreferences prefs = this.prefs;
        if (prefs == null) {
            prefs = getLauncherPreferences();
            this.prefs = prefs;
            if (prefs == null) {
                Log.i("NemusSparePartsPerformance", "readPreferences() preferences is null");
                return;
            }
        }
        loadBgCachePref();
        loadSurfacePref();
	}

    /**
     * Both loaders read the prefs field, so they are called only after readPreferences has
     * confirmed it is non-null.
     */
    private void loadSurfacePref() {
    	if (this.surfacePref != null) {
    		boolean use16bit = prefs.getBoolean("window_16bit_surface", false);
    		boolean use32bit = !use16bit;
            this.surfacePref.setChecked(use32bit);
    	}
	}

    private void loadBgCachePref() {
        // The background cache defaults to enabled.
        boolean bgCache = prefs.getBoolean("mainmenu_bg_cache", true);
        this.bgCachePref.setChecked(bgCache);
	}
	
	void sendPreferenceChangedBroadcast() {
		Intent i = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
		sendBroadcast(i);
	}
	
}
