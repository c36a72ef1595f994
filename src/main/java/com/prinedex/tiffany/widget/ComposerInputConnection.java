package com.prinedex.tiffany.widget;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * The input connection a WordComposer hands out while composing: the one of its inner EditText.
 */
class ComposerInputConnection extends InputConnectionWrapper {
	final WordComposer composer;

	ComposerInputConnection(WordComposer composer, InputConnection target, boolean mutable) {
		super(target, mutable);
		this.composer = composer;
	}
}
