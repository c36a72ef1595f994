package com.prinedex.tiffany.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the composer's inner EditText: shows the popup while it holds text, hides it when
 * empty, and passes the changes on to the composer when it is a TextWatcher.
 */
class ComposerTextWatcher implements TextWatcher {
	final WordComposer composer;

	ComposerTextWatcher(WordComposer composer) {
		this.composer = composer;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (composer instanceof TextWatcher) {
			((TextWatcher) composer).beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			composer.showPopup();
		} else {
			composer.hidePopup();
		}
		if (composer instanceof TextWatcher) {
			((TextWatcher) composer).onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (composer instanceof TextWatcher) {
			((TextWatcher) composer).afterTextChanged(s);
		}
	}
}
