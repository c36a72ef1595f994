/*
 * Reads themes stored as zip archives. They are either loose files in a themes folder on external
 * storage or installed packages that answer the launcher THEME intent, whose APK is read as a zip.
 * open keeps one ZipFile plus the target ThemeManager and ThemeInfo until close clears them, and
 * each resource query returns false, null or 0 while no archive is open. Entries are matched by
 * name after an "assets/" prefix is dropped, so both layouts look alike to callers. loadResources
 * copies selected entries into the manager, getBitmap decodes one image, and the apply methods
 * pass wallpapers to the system or to the manager.
 */
package com.prinedex.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.prinedex.launcher.ResourceManager;
import com.prinedex.launcher.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

class ZipThemeSource extends ThemeSource {
	/**
	 * theme and host are set by open and cleared by close; host receives the copied resources and
	 * the apps wallpaper.
	 */
	private ThemeInfo theme;
	private ThemeManager host;
	private ZipFile zip;
	/**
	 * owner comes from the constructor and survives open and close; it supplies the Context and
	 * the flag test.
	 */
	final ThemeManager owner;

	public ZipThemeSource(ThemeManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean open(ThemeManager manager,
			ThemeInfo themeInfo) {
		// Closing first releases any archive left from an earlier open. A null themeInfo, or a
		// path that fails to open as a zip, leaves zip null, so the method returns false.
		close();

		this.host = manager;
		this.theme = themeInfo;

		if (themeInfo != null)
			try {
				this.zip = new ZipFile(themeInfo.path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		return this.zip != null;
	}

	@Override
	public void close() {
		// Safe to call when nothing is open. It closes only an existing ZipFile, then clears the
		// per-theme fields.
		if (this.zip != null) {
			try {
				this.zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.zip = null;
		}
		this.host = null;
		this.theme = null;
	}

	@Override
	public boolean loadResources(int flags) {
		ZipEntry entry;
		if (this.zip != null) {
			boolean saved = true;
			ThemeManager manager = this.host;
			ZipFile zipFile = this.zip;
			Enumeration entries = zipFile.entries();
			int deviceDensity = manager.getContext().getResources()
					.getDisplayMetrics().densityDpi;
			// A declared density of 0 is kept as 0 and passed on unchanged; only a non-zero value
			// is replaced.
			int density = this.theme.density;
			// a theme that declares a density other than the device's is loaded at the device density
			if ((density != 0) && (density != deviceDensity))
				density = deviceDensity;
			while (entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				// Entries of size 0, or of unknown size, which ZipEntry reports as -1, are
				// skipped, as are those isIncluded rejects for these flags.
				if (entry.getSize() > 0L) {
					if (!isIncluded(name, flags))
						continue;
					InputStream in = null;
					try {
						in = zipFile
								.getInputStream(entry);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// An entry whose stream cannot be opened is skipped without affecting the
					// result. Each saved stream is tagged with resourceFlags(name). The first save
					// that fails stops the loop, so the method returns false. An archive with
					// nothing to copy returns true.
					if (in != null) {
						saved = manager.saveResourceStream(name,
								in, resourceFlags(name), density);
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (saved)
							continue;
						break;
					}
				}
			}

			return saved;
		} else {
			return false;
		}
	}

	/**
	 * Sets the system wallpaper from the theme's home_wallpaper image, which openResource looks
	 * for under images/. Returns false when no archive is open, the image is missing, or
	 * WallpaperManager.setStream throws; the stream is closed in either case.
	 */
	@Override
	public boolean applyHomeWallpaper() {
		boolean applied = false;
		if (this.zip != null) {
			WallpaperManager wallpaperManager = (WallpaperManager) this.owner.context
					.getSystemService(Context.WALLPAPER_SERVICE);
			InputStream in = openResource("home_wallpaper");
			if (in != null) {
				try {
					wallpaperManager.setStream(in);
					applied = true;
				} catch (IOException e) {
					e.printStackTrace();
					applied = false;
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				applied = false;
			}
		}
		return applied;
	}

	@Override
	public boolean applyAppsWallpaper() {
		boolean saved = false;
		if (this.zip != null) {
			InputStream in = openResource("apps_wallpaper");
			if (in != null) {
				// The apps wallpaper goes to the host manager rather than to the system, so this
				// relies on open having set host.
				saved = this.host.saveAppsBackground(in);
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}

	/**
	 * Sums the uncompressed sizes of the entries that loadResources would copy for the same flags:
	 * non-empty, of known size and accepted by isIncluded.
	 */
	@Override
	public int getResourceSize(int flags) {
		int size = 0;
		if (this.zip != null) {
			Enumeration entries = this.zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries
						.nextElement();
				String name = entry.getName();
				if ((entry.getSize() <= 0L)
						|| (!isIncluded(name, flags)))
					continue;
				size = (int) (size + entry.getSize());
			}
		}
		return size;
	}

	@Override
	public Bitmap getBitmap(int density, String resourceName, int maxWidth,
			int maxHeight) {
		Bitmap bitmap = null;
		if (this.zip != null) {
			InputStream in = openResource(resourceName);
			if (in != null) {
				// Bounds of zero or less mean no sampling: the image is decoded in one pass with
				// null options.
				if ((maxWidth <= 0) || (maxHeight <= 0)) {
					BitmapFactory.Options options = null;
					bitmap = Utilities.decodeBitmap(density, in,
							options);
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With bounds given, the first pass reads only the dimensions. That pass
					// consumes the stream, so the entry is closed and opened again for the real
					// decode with the computed inSampleSize.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null,
							options);
					if (options.mCancel) {
						closeQuietly(in);
						return bitmap;
					}
					// BitmapFactory leaves outWidth or outHeight at -1 when it cannot read the
					// image header, so null is returned without a second pass.
					if ((options.outWidth == -1)
							|| (options.outHeight == -1)) {
						closeQuietly(in);
						return bitmap;
					}
					options.inSampleSize = Utilities.computeSampleSize(options,
							maxWidth, maxHeight);
					options.inJustDecodeBounds = false;
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					in = openResource(resourceName);
					// If the second open finds no entry, the failure is logged and null is
					// returned.
					if (in == null) {
						Log.e("NTheme", "getBitmap: step2 : InputStream is a null="
								+ resourceName);
						return bitmap;
					}
					bitmap = Utilities.decodeBitmap(density, in,
							options);
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return bitmap;
	}

	/**
	 * Appends to themes without clearing it. Each regular file in the folder that opens as a zip
	 * is listed even without info.xml, because readThemeInfo then returns an unfilled ThemeInfo.
	 * The name falls back to the file name, and source is 0.
	 */
	public void listThemes(ArrayList themes) {
		File themeFolder = new File(Environment.getExternalStorageDirectory(),
				"/nemuslauncher/themes");
		// Both scans, including the installed-package one, run only when the folder exists.
		if (themeFolder.exists()) {
			File[] files = themeFolder.listFiles();
			if (files == null)
				return;
			int fileCount = files.length;
			for (int index = 0;; index++) {
				if (index >= fileCount)
					break;
				File file = files[index];
				if (!(file.isFile()) || (!isZipFile(file)))
					continue;
				ThemeInfo info = readThemeInfo(0, file);
				if (info != null) {
					if (info.name == null) {
						info.name = file.getName();
					}
					info.path = file.getAbsolutePath();
					info.source = 0;
					info.lastModified = file
							.lastModified();
					themes.add(info);
				}
			}
			Object label;
			PackageManager packageManager = this.owner.context
					.getPackageManager();
			// Installed themes are found through the activities that answer this intent action.
			// Each APK at sourceDir is read with mode 1. Its name comes from info.xml, else the
			// activity label, else the package name, and it is tagged source 1 with its package
			// name.
			Intent intent = new Intent("com.prinedex.launcher.THEME");
			List activities = packageManager.queryIntentActivities(
					intent, 0);
			if (activities.size() == 0)
				return;
			int activityCount = activities.size();
			for (int index = 0;; index++) {
				if (index >= activityCount)
					return;
				ResolveInfo resolveInfo = (ResolveInfo) activities.get(index);
				label = resolveInfo.activityInfo.loadLabel(packageManager);
				if (label == null) {
					label = resolveInfo.activityInfo.packageName;
				}
				String sourceDir = resolveInfo.activityInfo.applicationInfo.sourceDir;
				File file = new File(sourceDir);
				ThemeInfo info = readThemeInfo(1, file);
				if (info == null)
					continue;
				if (info.name == null) {
					info.name = label.toString();
				}
				info.path = resolveInfo.activityInfo.applicationInfo.sourceDir;
				info.source = 1;
				info.lastModified = file.lastModified();
				info.packageName = resolveInfo.activityInfo.packageName;
				themes.add(info);
			}
		}
	}

	@Override
	public boolean hasResource(String resourceKey) {
		String name;
		Enumeration entries;
		if (this.zip != null) {
			// A bare wallpaper name is looked up under "images/". The slash check
			// leaves explicit paths alone.
			if (((resourceKey.equals("home_wallpaper")) ||
					resourceKey.equals("apps_wallpaper")) &&
					resourceKey.lastIndexOf('/') < 0) {
						resourceKey = "images/" + resourceKey;
					}

			// The first entry that ResourceManager.isImageFileName accepts, with any "assets/"
			// prefix dropped, whose stripImageExtension result exactly equals the key
			// (case-sensitive) answers true. For example, the key home_wallpaper is compared as
			// images/home_wallpaper.
			entries = this.zip.entries();
			while (true) {
				if (!entries.hasMoreElements())
					return false;
				name = ((ZipEntry) entries.nextElement()).getName();
				if (name.startsWith("assets/"))
					name = name.substring("assets/".length());
				if ((ResourceManager.isImageFileName(name)) &&
						ResourceManager.stripImageExtension(name).compareTo(resourceKey) == 0) {
							break;
						}
			}
			return true;
		}

		return false;
	}

	/**
	 * mode 1 reads assets/info.xml, the layout of an installed package; any other mode reads
	 * info.xml at the root. Returns null only when the archive cannot be opened; a missing
	 * info.xml or a read error still returns a ThemeInfo, left unfilled.
	 */
	private ThemeInfo readThemeInfo(int mode, File file) {
		ThemeInfo info;
		InputStreamReader reader;
		BufferedInputStream in;
		StringBuilder text;
		char[] buffer;
		info = new ThemeInfo();
		reader = null;
		in = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (zipFile == null) {
			info = null;
			return info;
		}
		ZipEntry infoEntry = null;
		if (mode == 1)
			infoEntry = zipFile.getEntry("assets/info.xml");
		else
			infoEntry = zipFile.getEntry("info.xml");
		if (infoEntry != null) {

			try {
				in = new BufferedInputStream(
						zipFile.getInputStream(infoEntry), 1024);
				reader = new InputStreamReader(
						in, "utf-8");
				text = new StringBuilder();
				buffer = new char[1024];
				// The whole entry is read as UTF-8 text in 1024-char chunks before parsing, and
				// the stream, reader and archive are all closed afterwards.
				while (true) {
					int count = reader.read(buffer);
					if (count <= 0)
						break;
					text.append(buffer, 0, count);
				}
				parseInfo(info, text.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Pulls fields out with regular expressions rather than an XML parser, taking the first match
	 * of each tag. Because . does not match line breaks by default, a value that spans lines is
	 * not found.
	 */
	private void parseInfo(ThemeInfo info, String xml) {
		// language is the first two characters of the default locale's string. On fr_FR, for
		// example, a <name-fr> or <description-fr> tag is preferred and the plain tag is the
		// fallback.
		String language = Locale.getDefault().toString().substring(0, 2);
		Pattern localizedNamePattern = Pattern.compile("<name-" + language + ">(.+?)</name-"
				+ language + ">");
		Pattern namePattern = Pattern.compile("<name>(.+?)</name>");
		Pattern authorPattern = Pattern.compile("<author>(.+?)</author>");
		Pattern localizedDescriptionPattern = Pattern.compile("<description-" + language
				+ ">(.+?)</description-" + language + ">");
		Pattern descriptionPattern = Pattern.compile("<description>(.+?)</description>");
		Pattern densityPattern = Pattern.compile("<density>(.+?)</density>");

		Matcher localizedNameMatcher = localizedNamePattern.matcher(xml);
		// A missing tag leaves its field as it was, which lets listThemes fill in the name.
		if (localizedNameMatcher.find())
			info.name = localizedNameMatcher.group(1);
		else {
			Matcher nameMatcher = namePattern.matcher(xml);
			if (nameMatcher.find()) {
				info.name = nameMatcher.group(1);
			}
		}
		Matcher authorMatcher = authorPattern.matcher(xml);
		if (authorMatcher.find()) {
			info.author = authorMatcher.group(1);
		}
		Matcher localizedDescriptionMatcher = localizedDescriptionPattern.matcher(xml);
		if (localizedDescriptionMatcher.find())
			info.description = localizedDescriptionMatcher.group(1);
		else {
			Matcher descriptionMatcher = descriptionPattern.matcher(xml);
			if (descriptionMatcher.find()) {
				info.description = descriptionMatcher.group(1);
			}
		}
		Matcher densityMatcher = densityPattern.matcher(xml);
		// A density that is not an integer after trimming is logged and leaves info.density
		// unchanged.
		if (densityMatcher.find()) {
			try {
				info.density = Integer.parseInt(densityMatcher.group(1).trim());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports whether the file opens as a ZipFile, closing it again. Any IOException, including
	 * ZipException, gives false.
	 */
	private boolean isZipFile(File file) {
		boolean isZip = true;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
		} catch (ZipException e) {
			e.printStackTrace();
			zipFile = null;
			isZip = false;
		} catch (IOException e) {
			e.printStackTrace();
			zipFile = null;
			isZip = false;
		}
		if (zipFile != null)
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return isZip;
	}

	/**
	 * Decides which entries loadResources copies and getResourceSize counts, after dropping
	 * "assets/". An image under application_icons/ whose remaining name contains an underscore
	 * qualifies when hasFlag reports flag 1 or 2. An image under images/ whose name is in
	 * ThemeManager.RESOURCE_NAMES qualifies with flag 4. Anything else, widget/ entries included,
	 * is excluded; an icon name without an underscore is never taken.
	 */
	private boolean isIncluded(String path, int flags) {
		if (path.startsWith("assets/"))
			path = path.substring("assets/".length());
		if (ResourceManager.isImageFileName(path) &&
				((ThemeManager.hasFlag(this.owner, flags, 2)) ||
						(ThemeManager.hasFlag(this.owner, flags, 1))) &&
						(path.startsWith("application_icons/"))) {
							String fileName = path.substring("application_icons/".length());
							if (containsUnderscore(fileName)) return true;
						}

		if (ResourceManager.isImageFileName(path) &&
				ThemeManager.hasFlag(this.owner, flags, 4) &&
				(path.startsWith("images/")) &&
				isKnownResource(path.substring("images/".length()))) {
			return true;
		}

		return false;
	}

	/**
	 * Tag passed to saveResourceStream for each copied entry: 2 for underscore-named application
	 * icons, 4 for images/, 8 for widget/ and 0 otherwise. The icon test comes first, so an
	 * application_icons/ name without an underscore falls through to 0.
	 */
	private int resourceFlags(String path) {
		if (path.startsWith("assets/"))
			path = path.substring("assets/".length());
		if ((path.startsWith("application_icons/")) &&
				(containsUnderscore(path.substring("application_icons/".length()))))
			return 2;
		else if (path.startsWith("images/"))
			return 4;
		else if (path.startsWith("widget/"))
			return 8;

		return 0;
	}

	private boolean containsUnderscore(String name) {
		return name.contains("_");
	}

	/**
	 * Closes a stream and logs an IOException instead of throwing it.
	 */
	private void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the stripImageExtension result exactly equals one of
	 * ThemeManager.RESOURCE_NAMES; the comparison is case-sensitive.
	 */
	private boolean isKnownResource(String resource) {
		boolean known = false;
		String iconResource = ResourceManager.stripImageExtension(resource);
		String[] names = ThemeManager.RESOURCE_NAMES;
		int count = names.length;
		for (int index = 0;; index++) {
			if (index >= count)
				break;
			String name = names[index];
			if (iconResource.compareTo(name) != 0)
				continue;
			known = true;
			break;
		}
		return known;
	}

	/**
	 * Opens the first entry, in archive order, that isImageFileName accepts and whose stripped
	 * name, without "assets/", equals the stripped resourceName. The two bare wallpaper names are
	 * mapped to images/ first. Returns null when nothing is open, nothing matches or the entry
	 * cannot be read; the caller must close the stream.
	 */
	private InputStream openResource(String resourceName) {
		InputStream in = null;
		if (this.zip != null) {
			if (((resourceName.equals("home_wallpaper")) || (resourceName
					.equals("apps_wallpaper")))
					&& (resourceName.lastIndexOf('/') < 0))
				resourceName = "images/" + resourceName;
			String strippedName = ResourceManager.stripImageExtension(resourceName);
			Enumeration entries = this.zip.entries();
			ZipEntry match = null;
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries
						.nextElement();
				String name = entry.getName();
				if (name.startsWith("assets/"))
					name = name
							.substring("assets/".length());
				if ((ResourceManager.isImageFileName(name)) &&
						ResourceManager.stripImageExtension(name).compareTo(strippedName) == 0) {
							match = entry;
							break;
						}
			}

			if (match != null)
				try {
					in = this.zip.getInputStream(match);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return in;
	}
}
