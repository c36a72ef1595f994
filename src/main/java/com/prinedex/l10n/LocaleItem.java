/*
 * Pairs a display name with a Locale. toString returns the name so list widgets show it, and
 * ordering compares names with a Collator for the default locale.
 */
package com.prinedex.l10n;

import java.text.Collator;
import java.util.Locale;

public class LocaleItem implements Comparable {
	static final Collator collator = Collator.getInstance();
	
	String name;
	Locale locale;
	
	@Override
	public int compareTo(Object another) {
		// Casts without checking, so comparing with anything but a LocaleItem throws
		// ClassCastException.
		return compareByName( (LocaleItem) another );
	}

	public LocaleItem(String name, Locale locale) {
		super();
		this.name = name;
		this.locale = locale;
	}

	public String toString(){
		return name;
	}
	
	public int compareByName(LocaleItem another) {
		return collator.compare( name, another.name );
	}
}
