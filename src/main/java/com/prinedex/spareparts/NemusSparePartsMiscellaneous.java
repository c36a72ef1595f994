/*
 * Presents a preference screen of miscellaneous launcher options and writes the choices into the
 * launcher package's shared preferences, which it opens through a package context. onCreate binds
 * the badge, position-marker, orientation, performance and backup entries. Each onResume reloads
 * the stored values into them; the first resume also builds the backup manager's launcher tables
 * and filters them down to installed home apps for the import dialog. Every accepted change is
 * committed and then announced with a PREFERENCE_CHANGED broadcast. The import entry opens dialog
 * 0, while other entries that carry an intent are pushed as sub-screens.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.prinedex.launcher.R;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherBackupManager;
import com.prinedex.launcher.NemusLauncherSettingDefault;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class NemusSparePartsMiscellaneous extends TFNaviBarPreferenceActivity 
	implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Launcher-side preferences; null until a context for the launcher package can be created.
     */
    private SharedPreferences prefs;
    private PreferenceScreen performancePref;
    private PreferenceScreen backupRestorePref;
    private PreferenceScreen importPref;
    private CheckBoxPreference badgeCountPref;
    private ListPreference positionMarkerPref;
    private ListPreference orientationPref;
    /**
     * Created on the first onResume and kept afterwards; importBackupData depends on it being set.
     */
    private LauncherBackupManager backupManager;

    @Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		addPreferencesFromResource(R.xml.preferences_miscellaneous);
		PreferenceScreen ps = getPreferenceScreen();
		
	    this.badgeCountPref = (CheckBoxPreference) ps.findPreference("launcher_badge_count_enabled");
	    this.badgeCountPref.setOnPreferenceChangeListener(this);
		
	    this.positionMarkerPref = (ListPreference) ps.findPreference("position_marker_onoff");
	    this.positionMarkerPref.setOnPreferenceChangeListener(this);

        this.orientationPref = (ListPreference) ps.findPreference("launcher_orientation");
        this.orientationPref.setOnPreferenceChangeListener(this);

        this.performancePref = (PreferenceScreen) ps.findPreference("launcher_performance_setting");
        this.performancePref.setOnPreferenceClickListener(this);
        this.performancePref.setSummary(getString(R.string.integration_summary_performance_setting));

        this.backupRestorePref = (PreferenceScreen) ps.findPreference("launcher_miscellaneous_backup_restore");
        this.backupRestorePref.setOnPreferenceClickListener(this);

        // This is null when the launcher package cannot be opened. onPreferenceChange then rejects
        // every change, and readPreferences tries to open it again on each resume.
        this.prefs = getLauncherPreferences();
		
	    /*
	     * Register Receiver
	     */
	    IntentFilter filter = new IntentFilter("com.prinedex.intent.action.RELOAD_LAUNCHER");
	    filter.addAction("com.prinedex.intent.action.RELOAD_FAIL_LAUNCHER");

	    // Listens for the launcher's reload and reload-failure actions, and hands this activity to
	    // the receiver.
	    registerReceiver(new PreferenceChangedReceiver(this), filter);
	}
	
    @Override
	public void onResume() {
		super.onResume();
		
    	readPreferences();
    	
    	// The backup manager's tables must be loaded before the import block below, because
    	// loadHomeApps matches installed home activities against appPackages and copies the other
    	// app* arrays at the same index.
    	if (this.backupManager == null) {
    		this.backupManager = new LauncherBackupManager(this);
    		this.appLabels = this.backupManager.getLauncherNames();
    		this.appPackages = this.backupManager.getLauncherPackages();
    		this.appSortKeys = this.backupManager.getLauncherWorkspaceLimits();
    		this.appSortOrders = this.backupManager.getLauncherDefaultScenes();
    		this.appExtras = this.backupManager.getLauncherPermissions();
    	}
    	if (this.importPref == null) {
    		PreferenceScreen ps = getPreferenceScreen();
    		this.importPref = (PreferenceScreen) ps.findPreference("launcher_import");
            this.importPref.setOnPreferenceClickListener(this);
            
    		loadHomeApps();

            // The condition reduces to null or empty: with no recognised launcher installed there
            // is nothing to import, so the entry is disabled, but the adapter is still built over
            // that label array.
            if (this.homeLabels == null || (this.homeLabels != null && this.homeLabels.length == 0))
            	this.importPref.setEnabled(false);
    		
    		importAdapter = new MiscChoiceAdapter(this, this, R.layout.alert_dialog_single_choice_custom, this.homeLabels);
    	}

		// Discarding the managed dialogs makes the next showDialog call rebuild them through
		// onCreateDialog instead of reusing an instance built earlier.
		removeDialog(0);
		removeDialog(512);
	}
	
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
    	// Returning false when the launcher preferences could not be opened tells the framework to
    	// keep the old value; returning true lets the preference store the new one.
    	boolean handled = false;
    	final SharedPreferences prefs = this.prefs;
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
			if (preference == this.positionMarkerPref) {
		        // The list values are numeric strings used directly as indexes into the entries,
		        // so "2" shows the third entry as the summary.
		        int value = Integer.valueOf(newValue.toString());
		        editor.putInt("position_marker_onoff", value);
		        CharSequence[] entries = this.positionMarkerPref.getEntries();
		        this.positionMarkerPref.setSummary(entries[value]);
			} else if (preference == this.orientationPref) {
		        int value = Integer.valueOf(newValue.toString());
		        editor.putInt("screen_orientation", value);
		        CharSequence[] entries = this.orientationPref.getEntries();
		        this.orientationPref.setSummary(entries[value]);
		        
		        // Map the stored orientation index to an activity orientation
		        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		        // Value 2, and any index other than 0, 1 and 3, keeps the landscape default; value
		        // 1 gives portrait, and value 3 leaves the orientation unspecified.
		        switch (value) {
		        case 0:
		            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		            break;

		        case 1:
		        	requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		            break;

		        case 3:
		            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		            break;

		        default:
		            break;
		        }

		        setRequestedOrientation(requestedOrientation);
			} else if (preference == this.badgeCountPref){
				editor.putBoolean("launcher_badge_count_enabled", Boolean.valueOf(newValue.toString()));
			}
			
	        // Committing before broadcasting lets the launcher read the new values when it handles
	        // PREFERENCE_CHANGED.
	        editor.commit();
	        sendPreferenceChangedBroadcast();
	        handled = true;
		}
    	return handled;
	}

    /**
     * Opens the shared preferences file named launcher_spare inside the launcher package; if that
     * package is not found, the exception is printed and null is returned.
     */
    private SharedPreferences getLauncherPreferences() {
        Context c = null;
        try {
            c = createPackageContext("com.prinedex.launcher", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return c != null ? c.getSharedPreferences("launcher_spare", Launcher.PREFERENCES_MODE) : null;
    }
    
    /**
     * Fills the widgets from stored values, first retrying the launcher preferences if they are
     * still missing; if they still can't be opened, the widgets keep their current state.
     */
    private void readPreferences() {
    	SharedPreferences prefs = this.prefs;
        if (prefs == null) {
            prefs = getLauncherPreferences();
            this.prefs = prefs;
            if (prefs == null) {
                Log.i("NemusSparePartsMiscellaneous", "readPreferences() preferences is null");
                return;
            }
        }
        
        // With no stored orientation, the launcher's resource-based default index is used; the
        // summary then follows the selected entry's text.
        int orientation = prefs.getInt("screen_orientation", Launcher.getDefaultOrientation(getResources()));
        this.orientationPref.setValueIndex(orientation);
        this.orientationPref.setSummary(this.orientationPref.getEntry());
        
        int positionMarkerOnOff = prefs.getInt("position_marker_onoff", NemusLauncherSettingDefault.defaultSetting);
    	// On ICS the marker entries and values are replaced by the ICS arrays, so a stored index
    	// such as 4 against a three-value array is reset to 0 before it is applied.
    	if (Launcher.IS_ICS) {
        	this.positionMarkerPref.setEntries(R.array.pref_app_drawer_position_marke_entries_ics);
        	this.positionMarkerPref.setEntryValues(R.array.pref_app_drawer_position_marke_values_ics);
        	
    		// A stored index beyond the reduced value list falls back to the first entry
    		int arrayLength = getResources().getIntArray(R.array.pref_app_drawer_position_marke_values_ics).length;
    		if ( positionMarkerOnOff >= arrayLength) {
    			positionMarkerOnOff = 0;
    		}
    	} 
        this.positionMarkerPref.setValueIndex(positionMarkerOnOff);
        this.positionMarkerPref.setSummary(this.positionMarkerPref.getEntry());

        // Badge counts are shown unless they have been explicitly turned off.
        boolean defaultCount = true;
        boolean badgeCountEnabled = prefs.getBoolean("launcher_badge_count_enabled", defaultCount);
        this.badgeCountPref.setChecked(badgeCountEnabled);
	}
    
	/**
	 * The intent carries no extras, so only the action tells receivers that something changed.
	 */
	void sendPreferenceChangedBroadcast() {
		Intent i = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
		sendBroadcast(i);
	}
	
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        if (preference == this.importPref) {
        	showDialog(0);
        	handled = true;
        } else {
            // Entries without an intent are left unhandled; otherwise the preference title is
            // passed as EXTRA_TITLE to the pushed screen.
            Intent i = preference.getIntent();
            if (i != null) {
                i.putExtra(Intent.EXTRA_TITLE, preference.getTitle());
                pushActivity(i);
                handled = true;
            }
        }
        return handled;
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Delegates to the Bundle variant so both dialog entry points share one switch.
    	return onCreateDialog(id, null);
    }

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 0:
			MiscChoiceDialogListener implised = new MiscChoiceDialogListener(this);
			dialog = implised.createDialog();
			break;
		case 512:
			dialog = createInfoDialog();
			break;
		default:
			// Unknown ids go to the superclass.
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;		
	}
	
	/**
	 * Valid only after the first onResume, since backupManager is created there; forwards the
	 * chosen path, mapping, orientation and default scene unchanged.
	 */
	final boolean importBackupData(String fullPath, int mapping, int orientation, String defaultScene) {
   			
		return this.backupManager.importFromOtherLaunchers(this, false, 
				fullPath, mapping, orientation, defaultScene);
	}	
	
    /**
     * Parallel arrays rebuilt by loadHomeApps: index i in each describes the same installed home
     * launcher, in the order the package manager returned it.
     */
    String[] homeLabels;
    String[] homePackages;
    ResolveInfo[] homeResolveInfos;
    Integer[] homeSortKeys;
    Integer[] homeSortOrders;
    String[] homeExtras;
    
    /**
     * Parallel tables from the backup manager; loadHomeApps reads them by a shared index.
     */
    String[] appLabels;
    String[] appPackages;
    int[] appSortKeys;
    int[] appSortOrders;
    String[] appExtras;

	/**
	 * Adapter over homeLabels, built once on the first resume.
	 */
	MiscChoiceAdapter importAdapter;
	
    /**
     * Keeps only home activities whose package appears in appPackages, and for each match copies
     * that package's row from the app* tables together with its ResolveInfo. A package listed
     * twice in appPackages yields two rows, and so does a package with two home activities.
     */
    private void loadHomeApps() {
        List<String> labels = new ArrayList<String>();
        List<String> pkgs = new ArrayList<String>();
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        List<Integer> sortKeys = new ArrayList<Integer>();
        List<Integer> sortOrders = new ArrayList<Integer>();
        List<String> extras = new ArrayList<String>();
        PackageManager pm = getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> homeActivities = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
        for (int ii = 0; ii < homeActivities.size(); ++ii) {
            ResolveInfo ri = homeActivities.get(ii);
            final String packageName = ri.activityInfo.packageName;
            for (int j = 0; j < appPackages.length; ++j) {
            	if (appPackages[j].equals(packageName)) {
            		labels.add(appLabels[j]);
            		pkgs.add(appPackages[j]);
            		infos.add(ri);
            		sortKeys.add(appSortKeys[j]);
            		sortOrders.add(appSortOrders[j]);
            		extras.add(appExtras[j]);
               	}
            }
        }
        this.homeLabels = labels.toArray(new String[labels.size()]);
        // All six lists grow together, so sizing by labels.size() fits each array.
        this.homePackages = pkgs.toArray(new String[labels.size()]);
        this.homeResolveInfos = infos.toArray(new ResolveInfo[labels.size()]);
        this.homeSortKeys = sortKeys.toArray(new Integer[sortKeys.size()]);
        this.homeSortOrders = sortOrders.toArray(new Integer[sortOrders.size()]);
        this.homeExtras = extras.toArray(new String[extras.size()]);
    }

    /**
     * Looks up the icon in the application's shared icon cache, keyed by the activity's package
     * and class name.
     */
    Bitmap loadAppIcon(ResolveInfo ri) {
    	final ComponentName componentName = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
    	final LauncherApplication app = (LauncherApplication) getApplication();
    	return app.getIconCache().getIcon(componentName, ri, null);
    }
	
	/**
	 * Creates an informational dialog.
	 * 
	 * @return the information dialog
	 */
	private Dialog createInfoDialog() {
		
		// Builds a new message dialog whose only button is OK, which just dismisses it.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setInverseBackgroundForced(true);
		
		b.setTitle(R.string.import_import_info_title);
		
		b.setMessage(R.string.import_import_info_description);
		
		b.setPositiveButton(android.R.string.ok, null);
		return b.create();
	}
	
}
