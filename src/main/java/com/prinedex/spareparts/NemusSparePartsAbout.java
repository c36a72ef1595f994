/*
 * Shows the about preference screen; tapping the about entry pushes its intent with the entry
 * title as EXTRA_TITLE, and an entry without an intent falls back to default handling.
 */
package com.prinedex.spareparts;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;

public class NemusSparePartsAbout extends TFNaviBarPreferenceActivity implements Preference.OnPreferenceClickListener {

	/** Preferences */
	private PreferenceScreen aboutScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.spareparts_about);

		// The about key must exist in spareparts_about, since the listener is set on it without a
		// null check.
		aboutScreen = (PreferenceScreen) getPreferenceScreen().findPreference("about");
		aboutScreen.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = preference.getIntent();
		if (intent != null) {
			intent.putExtra(Intent.EXTRA_TITLE, preference.getTitle());
			pushActivity(intent);
			
			return true; // Event handled
		}
		
		return false;
	}
}
