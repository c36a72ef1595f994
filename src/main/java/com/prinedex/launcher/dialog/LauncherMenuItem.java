/*
 * Holds one menu row: a label read from a string resource, an icon from a drawable resource, and
 * an integer type.
 */
package com.prinedex.launcher.dialog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class LauncherMenuItem {
	final LauncherMenuAdapter owner;
	public final CharSequence label;
	public final Drawable icon;
	public final int type;

	public LauncherMenuItem(LauncherMenuAdapter _owner, Resources res, int lableResId, int drawableResId, int type) {
		owner = _owner;
		label = res.getString(lableResId);
		// -1 means no icon, and the row then shows only text.
		if (drawableResId != -1) {
			icon = res.getDrawable(drawableResId);
		} else {
			icon = null;
		}
		this.type = type;
	}
}
