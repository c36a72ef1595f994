/*
 * Raw Comparator whose compare casts both arguments to ApplicationInfo and delegates to
 * compareByPriority, so every element must be an ApplicationInfo.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class AllApps2D$1 implements Comparator {
	@Override
	public int compare(Object first, Object second) {
		return compareByPriority((ApplicationInfo) first,
				(ApplicationInfo) second);
	}

	// Higher priority first, ties fall back to the model's comparator.
	public final int compareByPriority(ApplicationInfo lhs,
			ApplicationInfo rhs) {
		int diff = AllApps2D.access$1600(lhs)
				- AllApps2D.access$1600(rhs);
		// Negating the difference puts the larger value first: 5 versus 3 gives diff 2, returned
		// as -2.
		return diff != 0 ? -diff : LauncherModel.sComponentComparator.compare(
				lhs, rhs);
	}
}
