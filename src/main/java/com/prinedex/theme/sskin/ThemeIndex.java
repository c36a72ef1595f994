/*
 * Mutable record of a name, a count and a HashMap of entries.
 */
package com.prinedex.theme.sskin;

import java.util.HashMap;

class ThemeIndex {
	public int count = 0;
	public HashMap entries = new HashMap();
	public String name = "";
}
