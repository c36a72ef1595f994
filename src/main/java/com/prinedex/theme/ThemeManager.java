/*
 * Applies, lists and queries launcher themes, and keeps the applied choice in the "resource_pref"
 * preferences. Types 0 and 1 are read through ZipThemeSource and type 2 through SskinTheme; each
 * query opens a source, reads from it and closes it. Applying copies the selected resources into
 * custom_res_temp under the app's files directory and commits them into custom_res. It then sets
 * wallpapers and, on success, records the theme in memory and in preferences. Type 2 themes also
 * get a live skin from ThemeSkinManager, which applySkin creates and releaseSkin closes.
 */
package com.prinedex.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.launcher.ResourceManager;
import com.prinedex.launcher.Utilities;
import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.ThemeSkinManager;
import com.prinedex.theme.sskin.liveback.LiveBackView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeManager 
{
	public static int[] ICON_RES_IDS = 
	{
		R.drawable.home_pagemarker, R.drawable.home_pagemarker_selected, R.drawable.home_pagemarker_more, R.drawable.home_home2apps_button,
		R.drawable.apps_apps2home_button, R.drawable.apps_pagemarker, R.drawable.apps_pagemarker_selected, R.drawable.apps_pagemarker_more
	};
	
	/**
	 * Ten names, including the _pressed variants of both navigation buttons, while ICON_RES_IDS
	 * holds eight drawable ids.
	 */
	public static String[] RESOURCE_NAMES = 
	{
		"home_pagemarker", "home_pagemarker_selected", "home_pagemarker_more", 
		"home_home2apps_button", "home_home2apps_button_pressed",
		"apps_pagemarker", "apps_pagemarker_selected", "apps_pagemarker_more",
		"apps_apps2home_button", "apps_apps2home_button_pressed",
	};
	
    final Context context;
    
    /**
     * Restored from the "theme_applied" preference in the constructor, set by a successful apply
     * and cleared by clearTheme.
     */
    private boolean themeApplied;
    
    private ResourceManager resourceManager;

    /**
     * Null when no valid theme is saved or after clearTheme; only a successful applyThemeWithFlags
     * sets it to a new theme.
     */
    private ThemeInfo currentTheme;
    
    /**
     * Non-null only between applySkin for a type 2 theme and the next releaseSkin.
     */
    private ThemeSkinManager skin;
    
	public ThemeManager(Context ctx, ResourceManager resM) 
	{
		context = ctx;
		
		resourceManager = resM;
		// Needs context set first, since loadSavedTheme reads preferences through it.
		currentTheme = loadSavedTheme();
	}
	
	public Context getContext() 
	{
		return context;
	}
	
	/**
	 * Any previous skin is closed without clearing its temp files before a new one is built. For a
	 * type 2 theme the skin is extracted under the theme file's base name and, when a view is
	 * given, handed to it to start loading.
	 */
	public void applySkin(LiveBackView v) {
		releaseSkin(false);
		
		if (currentTheme != null && currentTheme.type == 2) {
			skin = new ThemeSkinManager(getContext());
			SkinResources sr = skin.getSkin();
			sr.extractTo(ResourceManager.getBaseFileName(currentTheme.path), false, skin);
			if (v != null) {
				v.startLoading(sr);
			}
		}
	}
	
	public boolean isSkinTheme() {
		return currentTheme != null && currentTheme.type == 2;
	}
	
	/**
	 * Passing true also removes the skin's temporary files; either way the skin is closed and
	 * dropped so a later applySkin starts fresh. With no skin the call does nothing.
	 */
	public void releaseSkin(boolean applied) {
		if (skin != null) {
			if (applied)
				skin.clearTempFiles();
			skin.closeSkin();
			skin = null;
		}
	}
	
	public boolean isThemeApplied() 
	{
		return themeApplied;
	}
	
	public boolean isValidTheme(ThemeInfo info) 
	{
		// Types 0 to 2 are the ones createThemeLoader can build a source for; a type of -1 fails
		// here, but applyThemeWithFlags treats it as a request to clear the theme.
		return info != null && info.path != null && info.type >= 0 && info.type <= 2;
	}
	
	public boolean isDensitySupported(ThemeInfo info) 
	{
		// A null info or a density of 0 counts as usable on any screen. Otherwise the density must
		// equal the display's densityDpi exactly, so a 240 theme on a 320 screen returns false.
		if ( info == null || info.density == 0  
				|| info.density == context.getResources().getDisplayMetrics().densityDpi ) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * apply specific theme and application icons. (direct apply)
	 * @param info theme info
	 * @return true(success) or false(failed)
	 */
	public boolean applyTheme(ThemeInfo info)
	{
		// 63: all resource and wallpaper flags
		return applyThemeWithFlags(info, 63, true);
	}

    /**
     * Bits 2, 4 and 8 select resource groups, 16 the home wallpaper and 32 the apps wallpaper.
     * Resource loading and each wallpaper succeed or fail on their own, and success means any bit
     * was applied. For example, if resources fail for lack of space but the home wallpaper is set,
     * appliedFlags is 16 and the theme is still saved as current.
     */
    private boolean applyThemeWithFlags(ThemeInfo info, int resFlags, boolean deletePrev) {
    	if (!isValidTheme(info)) 
		{
			// A non-null info with type -1 clears the current theme and reports success; any other
			// invalid info just fails.
			if (info == null || info.type != -1)
				Log.e("ThemeManager", "failed apply theme, because invalid themeInfo");
			else {
				clearTheme();
				return true;
			}
			return false;
		}
    	
		ThemeSource source = createThemeLoader(info.type);
		if (source == null) 
		{
			Log.e("ThemeManager", "applyTheme:theme is a null");

			return false;
		}	
		
		// After a successful open, every path reaches source.close below.
		if (!source.open(this, info))
		{
			Log.e("ThemeManager", "applyTheme:failed open theme");
			return false;
		}
    	
		// Only the resource bits go to the source here; the wallpaper bits are handled separately
		// after the commit.
		int resFlag = 0;
		// 2: application icons, 4: images, 8: widgets
		if(hasFlag(resFlags, 2)) resFlag |= 2;
		if(hasFlag(resFlags, 4)) resFlag |= 4;
		if(hasFlag(resFlags, 8)) resFlag |= 8;
		int appliedFlags = 0;
		// check storage available
		if ( hasEnoughSpace(source.getResourceSize(resFlag)) )
		{
			// The temp files are committed only if every requested resource loaded. With
			// deletePrev true the previous custom_res is replaced as a whole; otherwise the new
			// files are merged over it.
			if ( source.loadResources(resFlag) && commitTempResources(deletePrev) )
			{
	            appliedFlags = resFlag;
			}
		}
		else 
		{
			Log.e("ThemeManager", "applyTheme:no space local memory");

		}
		if ( hasFlag(resFlags, 16) && source.applyHomeWallpaper() )
		{
		    appliedFlags |= 16;
		}
		if ( hasFlag(resFlags, 32) )
		{
			if ( source.applyAppsWallpaper() )
			{
				appliedFlags |= 32;
			}
			else 
			{
				// A failed apps wallpaper removes the existing app list background instead of
				// keeping the previous one.
				deleteAppsBackground();
			}
		}
		
		source.close();
		
		boolean success = appliedFlags != 0;
		if (success)
		{
			currentTheme = info;
			themeApplied = true;
			savePreferences(info, true);
			resourceManager.setIconSize(info.density);
			
			// Releasing with true also deletes the skin's temporary files, so a type 2 theme needs
			// applySkin again to get a live skin.
			releaseSkin(true);
		}
		
		return success;
    }
	
	public ThemeInfo getCurrentTheme()
	{
		return currentTheme;
	}
	
	/**
	 * Clears every key in "resource_pref", not only the theme keys, and removes both the committed
	 * resources and the app list background.
	 */
	public void clearTheme()
	{
		currentTheme = null;
		themeApplied = false;
		clearPreferences();
		deleteCustomResources();
		deleteAppsBackground();
	}
	
	/**
	 * Deletes only the theme's own file at info.path and returns false when it is missing or not
	 * deleted; the current theme and preferences stay as they are.
	 */
	public boolean deleteTheme(ThemeInfo info) 
	{
		File file = new File(info.path);
		if ( file.exists() ) 
		{
			return file.delete();
		}
		return false;
	}

	// ================================================
	// Temporary resource save/delete
	// ================================================
	
	public boolean saveResourceStream(String name, InputStream stream, int resourceType, int density) 
	{
		// 0x0E covers the resource bits 2, 4 and 8, so a type with none of them is rejected. A
		// combined type such as 6 passes here, but buildResourcePath then adds no folder prefix.
		if ( stream == null || (resourceType & 0x0E) == 0 ) 
		{
			return false;
		}
		
		// A non-zero density sends the stream through bitmap decoding at 240 and then
		// saveResourceBitmap, while density 0 copies the raw bytes unchanged. Running out of
		// memory while decoding returns false after asking for a collection.
		if ( density != 0 ) 
		{
			// decode the image and save it as a bitmap
			try
			{
			    Bitmap bitmap = Utilities.decodeStreamWithDensity(240, stream, null);
			    if ( bitmap != null ) 
			    {
			    	boolean result = saveResourceBitmap(name, bitmap, resourceType);
			    	// Recycled right after writing, since the decoded bitmap is only needed to
			    	// produce the file.
			    	bitmap.recycle();
			    	return result;
			    }
			}
			catch (OutOfMemoryError e)
			{
			    System.gc();
			    e.printStackTrace();
			}
			return false;
		}
		
		String path = buildResourcePath(name, resourceType);
		File file = new File(context.getFilesDir(), "/custom_res_temp/" + path);
		file.getParentFile().mkdirs();
		return Utilities.copyStreamToFile(stream, file);
	}
	
	public boolean saveResourceBitmap(String name, Bitmap image, int resourceType) 
	{
		if ( image == null || (resourceType & 0x0E) == 0 ) 
		{
			return false;
		}
		
		String path = buildResourcePath(name, resourceType);
		File file = new File(context.getFilesDir(), "/custom_res_temp/" + path);
		file.getParentFile().mkdirs();
		return Utilities.writeBitmapToFile(image, file);
	}

	/**
	 * Writes the stream to custom_res/images/apps_wallpaper, then reopens that file and copies it
	 * to applist_background. The result is that of the second copy; it is false if the first copy
	 * or the reopen fails.
	 */
	public boolean saveAppsBackground(InputStream stream) 
	{
		File file = new File(context.getFilesDir(), "/custom_res/images/apps_wallpaper");
		file.getParentFile().mkdirs();
		if ( !Utilities.copyStreamToFile(stream, file) ) 
		{
			return false;
		}
		// Also copy it to the app list background file.
		InputStream stream2 = null;
		try 
		{
			stream2 = new FileInputStream(file);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		if ( stream2 != null ) 
		{
			File destFile = new File(context.getFilesDir(), "applist_background");
			boolean result = Utilities.copyStreamToFile(stream2, destFile);
			try 
			{
				stream2.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return result;
		}
		return false;
	}
	
	// ================================================
	// Theme management
	// ================================================

	public ArrayList getThemeList() 
	{
		// Zip-based themes are listed first, then installed skin themes, which are read through an
		// SskinTheme opened with no theme info.
		ArrayList list = new ArrayList<>();
		
		ZipThemeSource loader = new ZipThemeSource(this);
		loader.listThemes(list);
		
		SskinTheme sskin = new SskinTheme();
		sskin.open(this, null);
		sskin.listInstalledThemes(list);
		sskin.close();
		
		return list;
	}
	
	public Bitmap getAppsWallpaper(ThemeInfo info, int width, int height) 
	{
		ThemeSource loader = createThemeLoader(info.type);
		if (loader == null) 
		{
			return null;
		}
		
		Bitmap wallpaper = null;
		loader.open(this, info);
		wallpaper = loader.getBitmap(info.density, "apps_wallpaper", width, height);
		loader.close();
		return wallpaper;
	}
	
	public Bitmap getHomeWallpaper(ThemeInfo info, int width, int height) 
	{
		ThemeSource loader = createThemeLoader(info.type);
		if (loader == null) 
		{
			return null;
		}
		
		Bitmap wallpaper = null;
		loader.open(this, info);
		wallpaper = loader.getBitmap(info.density, "home_wallpaper", width, height);
		loader.close();
		return wallpaper;
	}
	
	/**
	 * Tries preview, preview2 and preview3 in that order and returns the first non-null bitmap.
	 * Returns null when none is found or the type has no source.
	 */
	public Bitmap getPreviewWithFallback(ThemeInfo info, int width, int height) 
	{
		ThemeSource loader = createThemeLoader(info.type);
		if (loader == null) 
		{
			return null;
		}
		
		Bitmap image = null;
		loader.open(this, info);
		image = loader.getBitmap(info.density, "preview", width, height);
		if ( image == null ) 
		{
			image = loader.getBitmap(info.density, "preview2", width, height);
		}
		if ( image == null ) 
		{
			image = loader.getBitmap(info.density, "preview3", width, height);
		}
		loader.close();
		return image;
	}
	
	/**
	 * Indexes 0 to 2 each pick one preview name with no fallback; any other index, such as 5,
	 * returns getPreviewWithFallback's result instead.
	 */
	public Bitmap getPreview(ThemeInfo info, int index, int width, int height) 
	{
		ThemeSource loader = createThemeLoader(info.type);
		if (loader == null) 
		{
			return null;
		}
		
		String name = null;
		if ( index == 0 ) 
		{
			name = "preview";
		}
		else if ( index == 1 ) 
		{
			name = "preview2";
		}
		else if ( index == 2 ) 
		{
			name = "preview3";
		}
		else 
		{
			return getPreviewWithFallback(info, width, height);
		}
		
		Bitmap image = null;
		loader.open(this, info);
		image = loader.getBitmap(info.density, name, width, height);
		loader.close();
		return image;
	}
	
	public boolean hasResource(ThemeInfo info, String name) 
	{
		ThemeSource loader = createThemeLoader(info.type);
		if (loader == null) 
		{
			return false;
		}
		
		boolean result;
		loader.open(this, info);
		result = loader.hasResource(name);
		loader.close();
		return result;
	}
	
	/**
	 * Unlike getPreview, an index outside 0 to 2 returns false without opening the theme.
	 */
	public boolean hasPreview(ThemeInfo info, int index) 
	{
		String name = null;
		if ( index == 0 ) 
		{
			name = "preview";
		}
		else if ( index == 1 ) 
		{
			name = "preview2";
		}
		else if ( index == 2 ) 
		{
			name = "preview3";
		}
		else 
		{
			return false;
		}
		return hasResource(info, name);
	}

	// ================================================
	// Preference utility
	// ================================================
	
	private void savePreferences(ThemeInfo info, boolean type)
	{
		SharedPreferences pref = context.getSharedPreferences("resource_pref", Launcher.PREFERENCES_MODE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			// theme_applied follows whether the path is set. With type true, the path and type are
			// also stored, which loadSavedTheme needs to rebuild the entry.
			editor.putBoolean("theme_applied", info.path != null);
			if (type) 
			{
				editor.putString("theme_fullpath", info.path);
				editor.putInt("theme_type",info.type);
			}
			editor.commit();
		}
	}
	
	private ThemeInfo loadSavedTheme()
	{
		ThemeInfo info = null;
		SharedPreferences pref = context.getSharedPreferences("resource_pref", Launcher.PREFERENCES_MODE);
		if (pref != null) 
		{
			// themeApplied keeps the stored flag even when the rebuilt entry then fails
			// isValidTheme and null is returned.
			themeApplied = pref.getBoolean("theme_applied", false);
			if (themeApplied) 
			{
				info = new ThemeInfo();
				info.path = pref.getString("theme_fullpath", null);
				// A missing type reads as -1, which fails isValidTheme and drops the entry.
				info.type = pref.getInt("theme_type", -1);
				if (!isValidTheme(info)) info = null;
			}
		}
		return info;
	}
	
	private void clearPreferences() 
	{
		SharedPreferences pref = context.getSharedPreferences("resource_pref", Launcher.PREFERENCES_MODE);
		if (pref != null) 
		{
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	// ================================================
	// etc
	// ================================================
	
	private void deleteAppsBackground() 
	{
		File file = new File(context.getFilesDir(), "applist_background");
		if ( file.exists() ) 
		{
			file.delete();
		}
	}
	
	private boolean hasFlag(int flags, int flag) 
	{
		return (flags & flag) != 0;
	}

	/**
	 * Static bridge so other classes in the package can use the private flag test through a
	 * manager instance.
	 */
	static boolean hasFlag(ThemeManager manager, int flags, int flag) {
		return manager.hasFlag(flags, flag);
	}
	
	/**
	 * With prevDelete true, the old custom_res is deleted and the temp directory renamed into its
	 * place, and the rename result is returned. Otherwise files are merged one by one, the temp
	 * directory is removed, and true is returned whatever the individual moves did.
	 */
	private boolean commitTempResources(boolean prevDelete) 
	{
		// delete previous custom_res
		if ( prevDelete ) 
		{
	        File desFile = new File(this.context.getFilesDir(), "/custom_res");
	        deleteRecursively(desFile);
	        File tmpFile = new File(this.context.getFilesDir(), "/custom_res_temp");
	        return tmpFile.renameTo(desFile);
		}
		else 
		{
			// move the temp files over the current ones
	        File tmpDir = new File(this.context.getFilesDir(), "/custom_res_temp");
	        moveTempFiles(tmpDir);
	        deleteRecursively(tmpDir);
	        return true;
		}
	}
	
	private void moveTempFiles(File fileOrDir)
	{
		if ( fileOrDir != null && !fileOrDir.exists() ) 
		{
			return;
		}
		if ( fileOrDir.isFile() ) 
		{
			String tmpName = fileOrDir.getPath();
			// Maps a temp path to its committed path, e.g. files/custom_res_temp/images/x to
			// files/custom_res/images/x. An existing target is deleted first so the rename can
			// take its place.
			String destName = tmpName.replace("/custom_res_temp", "/custom_res");
			File destFile = new File(destName);
			if ( destFile.exists()) 
			{
				destFile.delete();
			}
			fileOrDir.renameTo(destFile);
		}
		else if ( fileOrDir.isDirectory() ) 
		{
			File[] files = fileOrDir.listFiles();
			for ( File file : files ) 
			{
				moveTempFiles(file);
			}
		}
	}
	
	private void deleteCustomResources() 
	{
		File file = new File(context.getFilesDir(), "/custom_res");
		deleteRecursively(file);
	}
	
	/**
	 * Children are deleted before their directory because File.delete removes only empty
	 * directories.
	 */
	private void deleteRecursively(File fileOrDir)
	{
		if ( fileOrDir != null && !fileOrDir.exists() ) 
		{
			return;
		}
		
		if ( fileOrDir.isDirectory() ) 
		{
			File[] files = fileOrDir.listFiles();
			for ( File file : files ) 
			{
				deleteRecursively(file);
			}
			fileOrDir.delete();
		}
		else 
		{
			fileOrDir.delete();
		}
	}

	// available size = block_size * available_blocks, keeping a 7 MB reserve
	private boolean hasEnoughSpace(int dataSize) 
	{
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		long availableSize = (long)fs.getAvailableBlocks() * (long)fs.getBlockSize();

		// A size of 0 or less always fails, so nothing is loaded when the source reports no data.
		// For 1,000,000 bytes, free space must exceed 8,340,032 bytes.
		if ( dataSize > 0 && 7340032 + dataSize < availableSize ) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * With mask 2, "res/drawable/icon.PNG" loses ".PNG" because the check lowercases it, keeps
	 * only "icon", and becomes "application_icons/icon". With mask 8, "a/b/clock/bg.png" keeps its
	 * last two segments and becomes "widget/clock/bg". A leading dot, as in ".png", is not
	 * stripped, since the index must be above 0.
	 */
	private String buildResourcePath(String name, int mask)
	{
		// strip extension and fix application icon path
		String resourcePath = name;
		int index = resourcePath.lastIndexOf('.');
		if ( index > 0 ) 
		{
			String extension = resourcePath.substring(index).toLowerCase();
			if ( extension.equals(".png") || extension.equals(".jpg") ) 
			{
				resourcePath = resourcePath.substring(0, index);
			}
		}
		if (mask == 8) {
			String[] elements = resourcePath.split("/");
			int elementsSize = elements.length;
			if(elementsSize > 2)
				resourcePath = elements[elementsSize - 2] + "/" + elements[elementsSize-1];
		}
		else {
			index = resourcePath.lastIndexOf('/');
			if (index >= 0) {
				resourcePath = resourcePath.substring(index + 1);
			}
		}
		
		if ( mask == 2 ) 
		{
			resourcePath = "application_icons" + "/" + resourcePath;
		}
		else if ( mask == 4 ) 
		{
			resourcePath = "images" + "/" + resourcePath;
		} else if ( mask == 8 ) {
			resourcePath = "widget" + "/" + resourcePath;
		}
		
		return resourcePath;
	}
	
	/**
	 * Returns null for any type other than 0, 1 or 2, which callers turn into a failure or an
	 * empty result.
	 */
	private ThemeSource createThemeLoader(int themeType) 
	{
		ThemeSource theme = null;
		switch ( themeType ) 
		{
		case 0:
		case 1:
			theme = new ZipThemeSource(this);
			break;
		case 2:
			theme = new SskinTheme();
			break;
		}
		return theme;
	}
}
