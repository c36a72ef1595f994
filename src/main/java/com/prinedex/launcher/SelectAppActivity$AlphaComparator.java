/*
 * Orders ResolveInfo entries for the app picker by their cached labels, using the default-locale
 * Collator. When the owning activity is in select mode 0, checked apps are placed ahead of
 * unchecked ones before any label is compared.
 */
package com.prinedex.launcher;

import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

class SelectAppActivity$AlphaComparator implements Comparator {
	final SelectAppActivity activity;
	private final Collator collator;

	@Override
	public int compare(final Object first, final Object second) {
		return compareByLabel((ResolveInfo) first, (ResolveInfo) second);
	}

	SelectAppActivity$AlphaComparator(final SelectAppActivity activity){
		this.activity = activity;
		collator = Collator.getInstance();
	}

	public final int compareByLabel(final ResolveInfo first, final ResolveInfo second) {
		if(activity.selectMode == 0) {
			final boolean firstIsChecked = activity.checkedItems.contains(first);
			final boolean secondIsChecked = activity.checkedItems.contains(second);
			// With only the first entry checked, -1 puts it earlier; with only the second checked,
			// 1 does.
			if(firstIsChecked != secondIsChecked) return (firstIsChecked) ? -1 : 1;
		}
		final String a = (first == null) ? null : activity.getAppLabel(first).toString();
		final String b = (second == null)? null : activity.getAppLabel(second).toString();
		// A null entry or label on the first side sorts first. Only when both labels exist does
		// the collator decide.
		if (first == null || a == null) return -1;
		return (second == null || b == null) ? 1 : collator.compare(a, b);
	}
}
