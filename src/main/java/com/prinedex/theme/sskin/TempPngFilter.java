/*
 * Filename filter that accepts names ending in ".png", and that includes ".9.png" names.
 */
package com.prinedex.theme.sskin;

import java.io.File;
import java.io.FilenameFilter;

class TempPngFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".png");
	}
}
