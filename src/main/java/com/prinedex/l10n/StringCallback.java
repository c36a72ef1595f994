/*
 * Callbacks a host implements to learn of a chosen string or a changed language code.
 */
package com.prinedex.l10n;

public interface StringCallback {
	public void onStringSelected( StringRes string );
	public void onLanguageChanged( String languageCode );
}
