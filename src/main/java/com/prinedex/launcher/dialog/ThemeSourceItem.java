/*
 * One row of ThemeSourceAdapter: a label, an optional icon and a tag. It is built either from
 * resource ids or from ready values.
 */
package com.prinedex.launcher.dialog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ThemeSourceItem {
	final ThemeSourceAdapter owner;
	public final CharSequence label;
	public final Drawable icon;
	public final Object tag;

	public ThemeSourceItem(ThemeSourceAdapter _owner, Resources res, int lableResId, int drawableResId, Object tag) {
		owner = _owner;
		label = res.getString(lableResId);
		// -1 means no icon, and the row then shows text only.
		if (drawableResId != -1) {
			icon = res.getDrawable(drawableResId);
		} else {
			icon = null;
		}
		this.tag = tag;
	}

	public ThemeSourceItem(ThemeSourceAdapter _owner, CharSequence label, Drawable icon, Object tag) {
		owner = _owner;
		this.label = label;
		this.icon = icon;
		this.tag = tag;
	}
}
