/*
 * Serves drawables and icons from image files under the app's files/custom_res folder when a theme
 * is applied or that folder holds a non-empty file; otherwise it uses packaged resources or
 * returns null. Lookups turn a resource entry name or component class name into a relative path,
 * strip mode2_/mode3_ prefixes, and try the home_/apps_ counterpart name as a second choice. The
 * result is either one BitmapDrawable or a pressed/selected/normal StateListDrawable. Decoded
 * bitmaps are shared through a path-keyed cache until it is cleared. It also stores the app-list
 * background and notifies a listener when asked.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.TypedValue;

import com.prinedex.theme.ThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

/**
 * Handle resources.
 * 
 * If there is "$(packageDir)/files/custom_res" folder, it is treated as "custom resource".
 * If the custom resource exists, the "custom resource" is primary resource.
 *
 */
public class ResourceManager {
	public static final String[] builtInAppNames = 
		 new String[] { "analogclock", "digitalclock", "search" };

	/**
	 * Target size handed to the bitmap decoder; the cache is keyed by path only, so a new size has
	 * no effect on bitmaps already cached until the cache is cleared.
	 */
	private int iconSize;
	/**
	 * Gate for every custom lookup: when false, loadAppIcon, loadDrawableByName and
	 * readCustomResource return null and loadResourceDrawable returns the packaged drawable.
	 */
	private boolean hasCustomResources;
	
	private final Context context;
	private ThemeManager themeLoader;
	/**
	 * Maps an absolute file path to its decoded Bitmap; it is a raw HashMap, so values are cast
	 * back on read.
	 */
	private HashMap bitmapCache = new HashMap();
	/**
	 * Scratch buffer reused by Resources.getValue, so reads of it are wrapped in a synchronized
	 * block in loadResourceDrawable.
	 */
	private TypedValue typedValue = new TypedValue();
	
	private static final String TEMP_BG_FILE = "temp_applist_background";

	private static final String BG_FILE = "applist_background";

	private static final String POSTFIX_PRESSED = "_pressed";

	private static final String POSTFIX_SELECTED = "_selected";
		
	ResourceManager(LauncherApplication context) {
		this.context = context;
		this.themeLoader = new ThemeManager(context, this);
		// The non-short-circuit | evaluates both sides, so the folder is scanned even when a theme
		// is applied; either one being true turns custom lookups on.
		this.hasCustomResources = themeLoader.isThemeApplied() | containsNonEmptyFile(new File(context.getFilesDir(), "/custom_res"));
	}
	
	public ThemeManager getThemeLoader() {
		return this.themeLoader;
	}
	
	public void setIconSize(int size) {
		this.iconSize = size;
	}
	
	/**
	 * Re-create ThemeManager.
	 */
	public void reload(boolean clearBitmapCache) {
		// Builds a fresh ThemeManager and repeats the constructor's check, so a changed theme or
		// custom folder takes effect.
		this.themeLoader = new ThemeManager(context, this);
		this.hasCustomResources = themeLoader.isThemeApplied() | containsNonEmptyFile(new File(context.getFilesDir(), "/custom_res"));
		// When false, bitmaps decoded under the old theme stay cached and are returned again for
		// the same paths.
		if (clearBitmapCache)
			clearBitmapCache();
	}
	
	public void clearBitmapCache() {
		// Drawables returned earlier wrap these same Bitmap objects, so they hold recycled bitmaps
		// once this runs.
		for (Bitmap bitmap: (Collection<Bitmap>)bitmapCache.values())
			bitmap.recycle();
		bitmapCache.clear();
	}
	
	public boolean saveAppIcon(ComponentName appComponentName, Bitmap bitmap) {
		String filename = toIconFileName(appComponentName);
		File appIconFile = new File(context.getFilesDir(), "/custom_res/application_icons/" + filename);
		// Creates custom_res/application_icons if it is missing, so the write can open the file.
		appIconFile.getParentFile().mkdirs();
		boolean success = Utilities.writeBitmapToFile(bitmap, appIconFile);
		// A successful save turns custom lookups on even when no theme or custom folder existed
		// before.
		if (success)
			hasCustomResources = true;
		return success;
	}
	/**
	 * Returns null, not a packaged icon, when custom resources are off or no matching file exists.
	 */
	public Drawable loadAppIcon(ComponentName appComponentName) {
		if (!hasCustomResources)
			return null;
			
		/*
		 * Try to load icon file with app component name.
		 */
		String iconFileName = toIconFileName(appComponentName);
		// For class com.android.mms.ui.ConversationList this reads
		// custom_res/application_icons/com_android_mms_ui_conversationlist.
		Drawable drawable = loadBitmapDrawable("application_icons/" + iconFileName);
		if (drawable != null)
			return drawable;
		
		/*
		 * Fall back to the icon map for exceptional cases.
		 */
		String mappingName = null;
		// First match wins: an entry with no class name matches on package alone, an entry with a
		// class name needs both package and class to match, and entries without an icon name are
		// skipped.
		for (IconMap imap: IconMapFactory.getIconMaps()) {
			if (imap.className == null) {
				if (imap.packageName.equals(appComponentName.getPackageName())) {
					if (imap.iconName != null) {
						mappingName = imap.iconName;
						break;
					}
				}
			}
			else {
				if (imap.iconName != null && 
					imap.packageName.equals(appComponentName.getPackageName()) &&
					imap.className.equals(appComponentName.getClassName())) 
				{
					mappingName = imap.iconName;
					break;
				}
			}
		}
		if (mappingName != null)
			drawable = loadBitmapDrawable("application_icons/" + mappingName);
		return drawable;
	}
	
	public Drawable loadResourceDrawable(int drawableResId) {
		Resources res = context.getResources();
		
		// Without custom resources the packaged drawable is returned at once, skipping all name
		// lookups.
		if (!hasCustomResources)
			return res.getDrawable(drawableResId);
		
		/*
		 * 1. Handle 'state_list' drawables.
		 * 2. and then single drawables.
		 */
		
		String resName = res.getResourceEntryName(drawableResId);
		// Locks the shared TypedValue because getValue overwrites it and the code below reads its
		// string.
		synchronized (typedValue)
		{
			/*
			 * Values that use xml files are xml drawables (most of them are state_lists.) 
			 */
			res.getValue(drawableResId, typedValue, true);
			// A value with no file path cannot be mapped to an image, so the packaged drawable is
			// used.
			if (typedValue.string == null)
				return res.getDrawable(drawableResId);
			// An .xml file marks an XML drawable, rebuilt here from up to three images; any other
			// file is replaced by a single image.
			if (typedValue.string.toString().endsWith(".xml"))
			{
				/*
				 * Resource name prefix support ("mode2", "mode3")
				 * Handle 'state_list' drawables.
				 */
				if (resName.endsWith("_state"))
					resName = resName.substring(0, resName.lastIndexOf("_state"));
				// Example: mode2_home_menu_button_state becomes home_menu_button, so
				// images/home_menu_button with _pressed and _selected variants are tried.
				resName = stripModePrefix(resName);
				Drawable drawable = createStateDrawable("images/" + resName);
				if (drawable != null)
					return drawable;
				
				/* 특정 리소스는 다른쪽에 있는거를 가져와야합니다. */
				if(resName.equals("home_home2apps_button")) {
					resName = "apps_apps2home_button";
				} else if(resName.equals("apps_apps2home_button")){
					resName = "home_home2apps_button";
				} else if(resName.startsWith("home_")) {
					resName = resName.replace("home_", "apps_");
				} else if(resName.startsWith("apps_")) {
					resName = resName.replace("apps_", "home_");
				}			
				resName = stripModePrefix(resName);
				drawable = createStateDrawable("images/" + resName);
				if (drawable != null)
					return drawable;
			}
			
			/*
			 * Support to 'mode2'/'mode3' prefixes. 
			 */
			else {
				// Example: mode3_apps_bg maps to images/apps_bg, then to images/home_bg if that
				// file is missing.
				resName = stripModePrefix(resName);
				
				/*
				 * 1. Handle single drawable for a resource id.
				*/
				Drawable drawable = loadBitmapDrawable("images/" + resName);
				if (drawable != null)
					return drawable;
				
				/*
				 * Handle home/apps resources
				 */
				if(resName.startsWith("home_")) {
					resName = resName.replace("home_", "apps_");
				}
				else if(resName.startsWith("apps_")) {
					resName = resName.replace("apps_", "home_");
				}
				drawable = loadBitmapDrawable("images/" + resName);
				if (drawable != null)
					return drawable;
			}
		}
		
		/*
		 * Fallback to default drawable.
		 */
		return context.getResources().getDrawable(drawableResId);
	}
	
	public Drawable loadDrawableByName(String name) { 
		if (!hasCustomResources)
			return null;
		// Lookups use names without an extension, so only .png and .jpg endings are cut: icon.PNG
		// looks up icon, while icon.gif is looked up as it is.
		name = stripImageExtension(name);
		return loadBitmapDrawable(name);
	}
	
	/**
	 * Returns the whole file as bytes, or null when custom resources are off or the file cannot be
	 * opened or read; errors are only logged.
	 */
	public byte [] readCustomResource(String subPath) { 
		byte [] data = null;
		if (hasCustomResources) {
			File customResFile = new File(context.getFilesDir(), "/custom_res/" + subPath);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(customResFile);
				// The buffer is sized from available() and filled by a single read call.
				data = new byte [fis.available()];
				fis.read(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded; a cache hit skips decoding.
	 */
	private Drawable loadBitmapDrawable(String subPath) {

		File file = new File(context.getFilesDir(), "/custom_res/" + subPath);
		// The absolute path serves both as the cache key and as the path handed to the decoder.
		String key = file.getAbsolutePath();

		if (file.exists()) {
			Bitmap bitmap = (Bitmap)bitmapCache.get(key);
			/*
			 * Do not use opts.inPurgeable ever.
			 */
			if (bitmap == null) {
				bitmap = Utilities.decodeFileWithDensity(iconSize, key, /*opts*/null);
				bitmapCache.put(key, bitmap);
			}
			if (bitmap != null) {
				// Each call wraps the cached Bitmap in a new drawable, so callers share pixels but
				// not drawable state.
				return  new BitmapDrawable(context.getResources(), bitmap);
			}
		}
		
		return null;
	}

	/**
	 * Missing images are skipped; null is returned only when none of the three files exist.
	 */
	private Drawable createStateDrawable(String stateListName) {
		StateListDrawable drawable = new StateListDrawable();
		Drawable pressed = loadBitmapDrawable(stateListName + POSTFIX_PRESSED);
		if (pressed != null)
			drawable.addState(getStateSet(POSTFIX_PRESSED), pressed);
		Drawable selected = loadBitmapDrawable(stateListName + POSTFIX_SELECTED);
		if (selected != null)
			drawable.addState(getStateSet(POSTFIX_SELECTED), selected);
		// Added after the pressed and selected images because StateListDrawable uses the first
		// entry whose states match.
		Drawable normal = loadBitmapDrawable(stateListName);
		if (normal != null)
			drawable.addState(getStateSet(""), normal);
		
		if (drawable.getStateCount() > 0) 
			return drawable;
		else 
			return null;
	}
	/**
	 * Maps a suffix to its state attribute; any other name, including the empty one used for the
	 * normal image, gets {0}.
	 */
	private int[] getStateSet(String stateName) {
		int[] ret = null;
		if (stateName.endsWith(POSTFIX_PRESSED))
			ret = new int[] { android.R.attr.state_pressed };
		else if (stateName.endsWith(POSTFIX_SELECTED))
			ret = new int[] { android.R.attr.state_selected };
		if (ret == null)
			ret = new int[] { 0 };
		return ret;
	}

	public static String toIconFileName(ComponentName name) {
		// Example: com.android.Settings becomes com_android_settings.
		return name.getClassName().toLowerCase().replace('.', '_');
	}

	/**
	 * Removes one leading mode2_ or mode3_ at index 0 only: mode2_home_bg gives home_bg, while
	 * home_mode2_bg stays unchanged.
	 */
	public static String stripModePrefix(String name) {
		String MODE2_PREFIX = "mode2_";
		String MODE3_PREFIX = "mode3_";
		if (name.indexOf(MODE2_PREFIX) == 0) 
			name = name.substring(MODE2_PREFIX.length());
		else if (name.indexOf(MODE3_PREFIX) == 0)
			name = name.substring(MODE3_PREFIX.length());
		return name;
	}
	public static String stripImageExtension(String name) {
		int index = name.lastIndexOf('.');
		// index > 0 keeps a name such as .png whole, since it has no base name before the dot.
		if (index > 0) {
			String ext = name.substring(index).toLowerCase();
			if (ext.equals(".png") ||
				ext.equals(".jpg"))
				return name.substring(0, index);
		}
		return name;                                                                                           
	}
	/**
	 * Example: images/home_bg.jpg gives home_bg; with no slash the whole name is kept before the
	 * extension is stripped.
	 */
	public static String getBaseFileName(String path) {
		int index = path.lastIndexOf('/');
		if (index >= 0)
			path = path.substring(index + 1);
		return stripImageExtension(path);
	}
	public static boolean isImageFileName(String fileName) {
		String lowercaseName = fileName.toLowerCase();
		return lowercaseName.endsWith(".png") || lowercaseName.endsWith(".jpg"); 
	}
	/**
	 * Walks the tree depth-first and stops at the first file longer than zero bytes; a missing
	 * path, or a tree of only empty files, gives false.
	 */
	private boolean containsNonEmptyFile(File folder) {                                                        
		if (folder != null && !folder.exists()) return false;
		if (folder.isDirectory()) {
			for (File file: folder.listFiles()) {                                                                  
				if (containsNonEmptyFile(file)) return true;
			}
		}
		else {
			return folder.length() > 0;                                                
		}
		return false;                                        
	}
	/**
	 * Reads files/applist_background; returns null when no background has been saved.
	 */
	public Bitmap loadAppListBackground() {
		File bgFile = new File(context.getFilesDir(), BG_FILE);
		Bitmap bitmap = null;
		if (bgFile.exists()) {
			bitmap = Utilities.decodeFileWithDensity(0, bgFile.getAbsolutePath(), /*opts*/null);
		}
		return bitmap;
	}
	public void deleteAppListBackground() {
		File bgFile = new File(context.getFilesDir(), BG_FILE);
		if (bgFile.exists()) bgFile.delete();
	}

	/**
	 * Created lazily on external storage; applyTempBackground reads this field, so this must be
	 * called first or nothing is applied.
	 */
	public File getTempBackgroundFile() {
		if (tempBackgroundFile == null)
			this.tempBackgroundFile = new File(Environment.getExternalStorageDirectory(), TEMP_BG_FILE);

		return this.tempBackgroundFile;
	}

	/**
	 * Move a temporary background image to launcher source
	 */
	public boolean applyTempBackground(boolean notify) {
		boolean success = false;
		File srcFile = this.tempBackgroundFile;
		if (srcFile != null) {
			File dstFile = new File(context.getFilesDir(), BG_FILE);
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(dstFile);
				byte[] buf = new byte[1024];
				int len;
				// Copies 1 KB at a time until read returns -1, overwriting
				// files/applist_background.
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				success = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			/* Delete temporary file. 
			 */
			srcFile.delete();
			
			// The temporary file is deleted whether or not the copy succeeded; the listener fires
			// only on success and only when notify is true.
			if (success && notify && resourceChangedListener != null)
				resourceChangedListener.onResourceChanged();
		}

		return success;
	}

	/**
	 * Writes straight to files/applist_background without the temporary file, with the same notify
	 * rule as applyTempBackground.
	 */
	public boolean saveAppListBackground(Bitmap bitmap, boolean notify) { 
		File bgFile = new File(context.getFilesDir(), BG_FILE);
		boolean success = Utilities.writeBitmapToFile(bitmap, bgFile);
		if (success && notify && resourceChangedListener != null)
			resourceChangedListener.onResourceChanged();
		return success;
	}

	/**
	 * Holds at most one listener; setting a new one replaces the old, and null turns notifications
	 * off.
	 */
	private ResourceManager$OnResourceChangedListener resourceChangedListener;
	public void setOnResourceChangedListener(ResourceManager$OnResourceChangedListener listener) { 
		this.resourceChangedListener = listener; 
	}

	private File tempBackgroundFile;
}
