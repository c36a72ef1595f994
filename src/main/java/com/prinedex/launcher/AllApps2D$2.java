/*
 * Raw Comparator that casts both arguments to ApplicationInfo and ranks them through
 * compareByRank.
 */
package com.prinedex.launcher;

import java.util.Comparator;

class AllApps2D$2 implements Comparator {
	@Override
	public int compare(Object first, Object second) {
		return compareByRank((ApplicationInfo) first,
				(ApplicationInfo) second);
	}

	// Most executed first, then most recently used.
	public final int compareByRank(ApplicationInfo lhs,
			ApplicationInfo rhs) {
		int result;
		// Explicit comparisons return only -1, 0 or 1: counters 7 versus 3 return -1, placing lhs
		// first; equal counters fall through to timestampRecent.
		if (lhs.executedCounter < rhs.executedCounter)
			result = 1;
		else if (lhs.executedCounter > rhs.executedCounter)
			result = -1;
		else if (lhs.timestampRecent < rhs.timestampRecent)
			result = 1;
		else if (lhs.timestampRecent > rhs.timestampRecent)
			result = -1;
		else
			result = 0;
		return result;
	}
}
