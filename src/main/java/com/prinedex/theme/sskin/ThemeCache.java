/*
 * Holds a Context and two HashMaps that start empty at construction; it declares no methods.
 */
package com.prinedex.theme.sskin;

import android.content.Context;

import java.util.HashMap;

public class ThemeCache {
	private HashMap bitmapCache = new HashMap();
	private final Context context;
	private HashMap pathCache = new HashMap();

	public ThemeCache(Context context) {
		this.context = context;
	}
}
