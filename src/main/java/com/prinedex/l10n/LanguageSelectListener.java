/*
 * Reacts to a locale being picked in a spinner. When the picked name differs from the fragment's
 * current language, it exports the current strings, stores and saves the new language, tells the
 * activity listener, hides the editor and refreshes the list. Picking the entry already in use
 * does nothing.
 */
package com.prinedex.l10n;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

class LanguageSelectListener implements OnItemSelectedListener {
	final TranslationListFragment owner;
	
	LanguageSelectListener( TranslationListFragment owner ){
		this.owner = owner;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String language = owner.locales[ position ].toString();
        if( !owner.language.equals( language ) ){
        	if( owner.language != null && ! owner.language.equals( language ) ){
        		// Runs while owner.language still names the previous language, before the field is
        		// overwritten below.
        		owner.exportStrings();
        	}

			owner.language = language;
			TranslationListFragment.saveLanguage( owner.getActivity(), owner.language );
			if( owner.activityListener != null ){
				owner.activityListener.onLanguageChanged( owner.language );
			}
			
			( (L10NResourceActivity) owner.getActivity()).hideEditor();
			
			owner.refreshList();
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
