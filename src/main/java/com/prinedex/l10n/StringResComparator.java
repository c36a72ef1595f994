/*
 * Orders StringRes objects by their text field, using the collator shared through StringRes. A
 * null text on either side counts as equal to anything.
 */
package com.prinedex.l10n;

import java.util.Comparator;

public class StringResComparator implements Comparator {
	
	@Override
	public int compare(Object s1, Object s2) {
		return compareStringRes( (StringRes) s1, (StringRes) s2 );
	}

	public int compareStringRes(StringRes s1, StringRes s2) {
		return compareText( s1.text, s2.text );
	}

	public int compareText(CharSequence text1, CharSequence text2) {
		if( text1 == null || text2 == null ) {
			// Because null compares equal to everything, strings without text keep no fixed place
			// in a sort.
			return 0;
		}
		return StringRes.collator.compare( text1, text2 );
	}
}
