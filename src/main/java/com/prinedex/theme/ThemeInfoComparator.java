/*
 * Comparator over ThemeInfo objects that orders them by their date field, with larger dates first.
 */
package com.prinedex.theme;

import java.util.Comparator;

class ThemeInfoComparator implements Comparator {
	final ThemeMainActivity activity;

	ThemeInfoComparator(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Object first, Object second) {
		return this.compareByDate((ThemeInfo) first, (ThemeInfo) second);
	}

	// newest first
	public int compareByDate(ThemeInfo first, ThemeInfo second) {
		// Dates 5 and 9 return 1, so the 9 sorts first; equal dates return 0.
		return first.date < second.date ? 1 : (first.date > second.date ? -1 : 0);
	}
}
