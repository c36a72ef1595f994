/*
 * Shows the top-level launcher settings as a preference screen: five entries open sub-screens by
 * pushing each entry's intent, and a liveback checkbox sits alongside them. onCreate wires the
 * listeners, builds summaries from string resources, opens the launcher package's launcher_spare
 * preferences and finds the title view in the parent navigation bar. onResume and onPause then
 * swap that title's click listener. A liveback change is stored in this app's liveback preferences
 * and announced with a PREFERENCE_CHANGED broadcast that names the changed key.
 */
package com.prinedex.spareparts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.TextView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFNaviBarActivity;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;

import java.util.ArrayList;

/**
 * HOME Application Menu
 * */
public class LauncherSettingActivity extends TFNaviBarPreferenceActivity
implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	/**
	 * The launcher package's shared preferences, or null when that package context cannot be
	 * created; a null value makes onPreferenceChange reject changes and makes refreshLiveback
	 * retry.
	 */
	private SharedPreferences preferences;
	
	private PreferenceScreen applockScreen;
	private PreferenceScreen workspaceScreen;
	private PreferenceScreen menuScreen;
	private PreferenceScreen miscScreen;
	private PreferenceScreen aboutScreen;
	
	/* Liveback */
	private CheckBoxPreference livebackCheck;
	
	/**
	 * Text view in the parent navigation bar; its click listener is replaced on every resume and
	 * pause.
	 */
	private TextView titleView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.spareparts_main);
        
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
   
        // Each findPreference key must exist in spareparts_main, or the setter that follows throws
        // NullPointerException.
        applockScreen = (PreferenceScreen) preferenceScreen.findPreference("launcher_applock_setting");
        applockScreen.setOnPreferenceClickListener(this);
        
        workspaceScreen = (PreferenceScreen)preferenceScreen.findPreference("launcher_workspace_setting");
        workspaceScreen.setOnPreferenceClickListener(this);
        
        menuScreen = (PreferenceScreen)preferenceScreen.findPreference("launcher_menu_setting");
        menuScreen.setOnPreferenceClickListener(this);
        
        miscScreen = (PreferenceScreen)preferenceScreen.findPreference("launcher_miscellaneous_setting");
        miscScreen.setOnPreferenceClickListener(this);
        
        aboutScreen = (PreferenceScreen)preferenceScreen.findPreference("launcher_about");
        aboutScreen.setOnPreferenceClickListener(this);
        
        /* Liveback */
        livebackCheck = (CheckBoxPreference)preferenceScreen.findPreference("launcher_liveback_check");
        livebackCheck.setOnPreferenceChangeListener(this);
        
        // Summaries only join string resources and do not depend on stored values.
        setSummaries();
        
        preferences = openSharedPreferences();
        
        // Requires this activity to run inside a TFNaviBarActivity parent; otherwise the cast
        // fails.
        titleView = (TextView) ((TFNaviBarActivity) this.getParent()).getNaviBar().findViewById(android.R.id.text1);
    }
	
	private void setSummaries() {
		
		workspaceScreen.setSummary(getString(R.string.setting_workspace_title_statusbar_gesture_onoff) + ", " + getString(R.string.setting_workspace_title_icon) + ", " + getString(R.string.setting_workspace_title_dock));
		menuScreen.setSummary(getString(R.string.setting_mainmenu_title_wrapmode) + ", " + getString(R.string.setting_mainmenu_title_hide_application) + ", " + getString(R.string.setting_mainmenu_title_category_icon_setting));
		applockScreen.setSummary(getString(R.string.setting_lock_main_content) + ", " + getString(R.string.setting_lock_title_set_password));
		miscScreen.setSummary(getString(R.string.setting_main_title_orientation) + ", " + getString(R.string.setting_miscellaneous_title_display_badge) + ", " + getString(R.string.setting_main_title_performance));
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Rereads the liveback state on each resume and retries opening the launcher preferences
        // if onCreate could not.
        refreshLiveback();
        
        setNaviTitle("HOME");
        titleView.setClickable(true);
        // While the activity is resumed, a title tap goes to CloseActivityListener; onPause swaps
        // in LauncherNaviBackListener.
        titleView.setOnClickListener(new CloseActivityListener(LauncherSettingActivity.this));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        titleView.setOnClickListener(new LauncherNaviBackListener(LauncherSettingActivity.this));
    }
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;

		SharedPreferences prefs = this.preferences;
		// Returning false tells the preference framework not to store the new value, so the
		// checkbox keeps its old state.
		if (prefs == null) {
			// Can not get the prefs remote object
			return result; // false
		}
		
		SharedPreferences.Editor editor = prefs.edit();

		ArrayList<String> changed = new ArrayList<String>();
		
		boolean check;
		
		if (preference == livebackCheck) {
			/* Liveback */
			check = Boolean.valueOf(newValue.toString());

			SharedPreferences livebackPrefs = getSharedPreferences("liveback", Launcher.PREFERENCES_MODE);
			// A value equal to the stored one (default true) is accepted without writing or
			// broadcasting.
			if (check == livebackPrefs.getBoolean("theme_setting_liveback_activated", true))
				return true;
			
			SharedPreferences.Editor livebackEditor = livebackPrefs.edit();
			livebackEditor.putBoolean("theme_setting_liveback_activated", check);
			livebackEditor.commit();
			
			changed.add("liveback");
        }

		// The launcher_spare editor holds no edits here; for any preference other than liveback,
		// changed stays empty, so the broadcast carries no changed extra.
		editor.commit();
		
		broadcastChange(changed.toArray(new String[0]),
				/* finish */false);

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Entries without an intent return false, so default preference handling continues; the
		// entry title travels as EXTRA_TITLE to the pushed activity.
		Intent intent = preference.getIntent();
		if (intent != null) {
			intent.putExtra(Intent.EXTRA_TITLE, preference.getTitle());
			pushActivity(intent);
			return true; // Event handled
		}
		return false;
	}

	/**
	 * Reads launcher_spare from the launcher package through a package context created with
	 * CONTEXT_IGNORE_SECURITY, and returns null if the package is not found.
	 */
	private SharedPreferences openSharedPreferences() {
		final String PACKAGE = "com.prinedex.launcher";
		Context c = null;
		try {
			c = this.createPackageContext(PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		return (c != null) ? c.getSharedPreferences("launcher_spare", Launcher.PREFERENCES_MODE)
				: null;
	}
	
	/**
	 * The checkbox is enabled only for a skin theme whose liveback content flag is set. Its
	 * checked state comes from the activated flag (default true) and is left as is for other
	 * themes. Returns early, leaving the checkbox untouched, when the launcher preferences cannot
	 * be opened.
	 */
	private void refreshLiveback() {
		if (preferences == null) {
			preferences = openSharedPreferences();
			if (preferences == null) {
				Log.i("LauncherSettingActivity", "readPreferences() preferences is null");
				return;
			}
		}
		
		/* Liveback */
		boolean enabled = false;
		if (((LauncherApplication)getApplication()).getResourceManager().getThemeLoader().isSkinTheme()) {
			SharedPreferences livebackPrefs  = getSharedPreferences("liveback", Launcher.PREFERENCES_MODE);
			enabled 						 = livebackPrefs.getBoolean("theme_setting_liveback_activated", true);
			livebackCheck.setChecked(enabled);
			enabled 						 = livebackPrefs.getBoolean("theme_setting_liveback_content_exist", false);
		}
		
		livebackCheck.setEnabled(enabled);
	}
	
	/**
	 * finish is added only when true and changed only when non-empty, so a missing extra means
	 * false or no changed keys.
	 */
	void broadcastChange(String[] changed, boolean finish) {
		final Intent intent = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
		if (finish) {
			intent.putExtra("finish", true);
		}
		
		if (changed != null && changed.length > 0) {
			intent.putExtra("changed", changed);
		}
		
		sendBroadcast(intent);
	}
	
	/**
	 * Both overloads end in the superclass's single-argument onCreateDialog, and args are dropped.
	 */
	@Override	
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return super.onCreateDialog(id);
	}
}
