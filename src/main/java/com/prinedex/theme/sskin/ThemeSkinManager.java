/*
 * Creates a ThemePackage as its SkinResources and a ThemeCache at construction, and manages PNG
 * temp files under nemuslauncher/tmp. Files go to external storage while it is mounted and to the
 * app's files directory otherwise. writeTempFile and findTempFile therefore resolve the same
 * folder only while that storage state stays the same.
 */
package com.prinedex.theme.sskin;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class ThemeSkinManager {
	private static FilenameFilter tempFilter = new TempPngFilter();
	private final ThemeCache cache;
	private final Context context;
	private final SkinResources skin;

	public ThemeSkinManager(Context context) {
		this.context = context;
		this.skin = new ThemePackage(context);
		this.cache = new ThemeCache(context);
	}

	public SkinResources getSkin() {
		return this.skin;
	}

	public void closeSkin() {
		this.skin.close();
	}

	public byte[] getAndroidIdBytes() {
		// When the secure setting is absent, a fixed string is used, so a byte array is always
		// returned; the bytes use the platform default charset.
		String androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
		String value = androidId;
		if (androidId == null) {
			value = "themelauncher";
		}

		return value.getBytes();
	}

	private File getStorageRoot(boolean external) {
		return external ? Environment.getExternalStorageDirectory() : this.context.getFilesDir();
	}

	private File getTempRoot() {
		boolean mounted = "mounted".equals(Environment.getExternalStorageState());
		return this.getStorageRoot(mounted);
	}

	public void clearTempFiles() {
		// Both locations are cleared regardless of the current storage state, since earlier files
		// may sit in either one.
		boolean[] locations = new boolean[] { true, false };

		for (boolean external : locations) {
			File tempDir = new File(this.getStorageRoot(external), "nemuslauncher/tmp");
			if (tempDir.exists()) {
				File[] files = tempDir.listFiles(tempFilter);
				for (File file : files) {
					file.delete();
				}
			}
		}

	}

	File writeTempFile(InputStream input, String name) {
		// Nine-patch names keep ".9.png" and all others get ".png", so "a.9.png" becomes
		// tmpThemeFile plus its hash plus ".9.png".
		String suffix = name.endsWith(".9.png") ? ".9.png" : ".png";
		File tempDir = new File(this.getTempRoot(), "nemuslauncher/tmp");
		tempDir.mkdirs();
		File noMedia = new File(tempDir, ".nomedia");

		try {
			// An empty .nomedia file tells media scanners to skip the folder; if creating it
			// fails, the error is only logged.
			noMedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Because the file name comes from the name's hashCode, a given resource name always maps
		// to the same file, and findTempFile relies on this.
		File tempFile = new File(tempDir, "tmpThemeFile" + name.hashCode() + suffix);
		// Copies in 256 KiB chunks until read returns -1; the input is left open for the caller to
		// close.
		byte[] buffer = new byte[262144];
		FileOutputStream fileOutput = null;
		BufferedOutputStream output = null;

		try {
			fileOutput = new FileOutputStream(tempFile);
			output = new BufferedOutputStream(fileOutput, 262144);
			while (true) {
				int read = input.read(buffer);
				if (read == -1) {
					break;
				}

				output.write(buffer, 0, read);
			}

			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {}
			}

			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {}
			}
		}

		return tempFile;
	}

	public File findTempFile(String name, long length) {
		String suffix;
		if (name.endsWith(".9.png")) {
			suffix = ".9.png";
		} else {
			suffix = ".png";
		}

		File file = new File(this.getTempRoot(), new StringBuilder(String.valueOf("nemuslauncher/tmp/") + "tmpThemeFile")
				.append(name.hashCode()).append(suffix).toString());
		// A file counts only if it is non-empty and matches the expected length, so a 0-byte file,
		// or 1200 bytes against an expected 1024, returns null.
		if (file.exists() && file.length() != 0L && file.length() == length) {
			return file;
		} else {
			file = null;
			return file;
		}
	}
}
