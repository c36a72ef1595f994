/*
 * Target contract for string-valued views: set a value with rotation and alpha, set transition
 * images, match ids, look up indexes, plus reset, commit2 and release.
 */
package com.prinedex.theme.sskin.action;

import com.prinedex.theme.sskin.transition.Transition;

public interface StringActionTarget extends ActionTarget {
	
	public void setImage(Transition transition, boolean restoreToCurr);
	public void setStringValue(String value, int rotation, int alpha);
	public boolean matches(String viewId);
	public int lookupIndex(String str);
	public void reset();
	public void commit2();
	public void release();
}
