/*
 * Forwards a checkbox toggle to its fragment: the checked state becomes the fragment's filter
 * mode, and the list is then rebuilt to apply it.
 */
package com.prinedex.l10n;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class CheckedChangeListener implements OnCheckedChangeListener {
	final TranslationListFragment owner;
	
	CheckedChangeListener( TranslationListFragment owner ){
		this.owner = owner;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isCheched) {
		owner.filterMode = isCheched;
		owner.refreshList();
	}
}
