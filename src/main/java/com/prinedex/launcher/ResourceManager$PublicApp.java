package com.prinedex.launcher;

/**
 * PublicApp file suffixes for theme icons
 */
public class ResourceManager$PublicApp {
	/**
	 * Suffixes that name theme icons for common apps.
	 */
	public static final String[] appSuffixes = 
		new String[] { "_phone", "_contact", "_mms", "_gallery", "_camera", 
					"_browser", "_calendar", "_music", "_email", "_setting", "_clock"};
}
