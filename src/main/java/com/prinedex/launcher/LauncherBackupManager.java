package com.prinedex.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Backs up and restores the launcher's data by type into one backup file, writes and restores
 * scene files (the home screen items of the current scene), and imports the home screen of other
 * launchers through their providers. Each result is broadcast with the int extra "result":
 * 0 restore ok, 1 export ok, 2 restore failed, 3 export failed, 6 launcher not found,
 * 7 security exception, 10/11 scene restore ok/failed.
 *
 * The types of the backup file: "data" (tables favorites and allapps), "useroption" (preferences
 * launcher_spare), "lock" (launcherlock) and "hidden" (launcherHide).
 */
public class LauncherBackupManager {
	private static final String TAG = "LauncherBackupManager";

	static final String DEFAULT_BACKUP_PATH = "/sdcard/nemuslauncher/backup/backup.xml";
	static final String SCENE_PATH = "/sdcard/com.prinedex.launcher/Scene";

	private static final String[] LAUNCHER_NAMES = { "LauncherPro", "SamsungLauncher", "ADWLauncher", "SSKIN" };
	private static final String[] LAUNCHER_PACKAGES = { "com.fede.launcher", "com.sec.android.app.twlauncher",
			"org.adw.launcher", "net.sskin.butterfly" };

	final Context context;
	LoaderObserver loaderObserver;

	public interface LoaderObserver {
		void onDataChanged();
	}

	public static class BackupFileData {
		public String type;
		public String time;
	}

	/**
	 * Decodes one preview image into the list, then tells the observer.
	 */
	class BitmapLoadRunnable implements Runnable {
		private final ArrayList bitmaps;
		private final File file;

		BitmapLoadRunnable(ArrayList bitmaps, File file) {
			this.bitmaps = bitmaps;
			this.file = file;
		}

		@Override
		public void run() {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				bitmaps.add(bitmap);
				if (loaderObserver != null) {
					loaderObserver.onDataChanged();
				}
			}
		}
	}

	public LauncherBackupManager(Context context) {
		this.context = context;
	}

	/**
	 * The code names external storage "/sdcard"; it stands for the device's external storage
	 * directory.
	 */
	static File resolve(String path) {
		if (path.startsWith("/sdcard/")) {
			return new File(Environment.getExternalStorageDirectory(), path.substring("/sdcard/".length()));
		}
		return new File(path);
	}

	public static String prepareDirectory(String path) {
		File dir = resolve(path);
		dir.mkdirs();
		return dir.getPath();
	}

	public boolean isBackupAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void sendResult(String action, int result, boolean reloadSettings) {
		Intent intent = new Intent(action);
		intent.putExtra("result", result);
		if (reloadSettings) {
			intent.putExtra("reloadSettings", true);
		}
		context.sendBroadcast(intent);
	}

	private void sendResult(int result) {
		sendResult("com.prinedex.intent.action.BACKUPMANAGER", result, false);
	}

	private static Document readDocument(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static void writeDocument(Document document, File file) throws Exception {
		file.getParentFile().mkdirs();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(document), new StreamResult(file));
	}

	private static Element findEntry(Document document, String type) {
		NodeList entries = document.getDocumentElement().getElementsByTagName("entry");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			if (type.equals(entry.getAttribute("type"))) {
				return entry;
			}
		}
		return null;
	}

	private static String preferencesName(String type) {
		if ("useroption".equals(type)) {
			return "launcher_spare";
		} else if ("lock".equals(type)) {
			return "launcherlock";
		} else if ("hidden".equals(type)) {
			return "launcherHide";
		}
		return null;
	}

	private SQLiteDatabase openDatabase(int flags) {
		return SQLiteDatabase.openDatabase(context.getDatabasePath("launcher.db").getPath(), null, flags);
	}

	/**
	 * Fills an entry of the backup file with the data of its type.
	 */
	private void fillEntry(Document document, Element entry, String type) {
		if ("data".equals(type)) {
			synchronized (LauncherModel.sDatabaseLock) {
				SQLiteDatabase database = openDatabase(SQLiteDatabase.OPEN_READONLY);
				try {
					new DatabaseAssistant(context, database).exportTables(document, entry,
							DatabaseAssistant.TABLES, null, null);
				} finally {
					database.close();
				}
			}
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(preferencesName(type), Launcher.PREFERENCES_MODE);
		for (Map.Entry<String, ?> pref : prefs.getAll().entrySet()) {
			Object value = pref.getValue();
			String valueType = value instanceof Boolean ? "boolean" : value instanceof Integer ? "int"
					: value instanceof Long ? "long" : value instanceof Float ? "float"
					: value instanceof String ? "string" : null;
			if (valueType == null) {
				continue;
			}
			Element element = document.createElement("pref");
			element.setAttribute("name", pref.getKey());
			element.setAttribute("type", valueType);
			element.setTextContent(String.valueOf(value));
			entry.appendChild(element);
		}
	}

	/**
	 * Puts the data of the entry back; the launcher's settings lists held in memory are reloaded.
	 */
	private void restoreEntry(Element entry, String type) {
		if ("data".equals(type)) {
			synchronized (LauncherModel.sDatabaseLock) {
				new DatabaseAssistant(context, null).importTables(entry, null, null, -1);
			}
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(preferencesName(type), Launcher.PREFERENCES_MODE);
		SharedPreferences.Editor editor = prefs.edit().clear();
		NodeList list = entry.getElementsByTagName("pref");
		for (int i = 0; i < list.getLength(); i++) {
			Element pref = (Element) list.item(i);
			String name = pref.getAttribute("name");
			String valueType = pref.getAttribute("type");
			String value = pref.getTextContent();
			if ("boolean".equals(valueType)) {
				editor.putBoolean(name, Boolean.parseBoolean(value));
			} else if ("int".equals(valueType)) {
				editor.putInt(name, Integer.parseInt(value));
			} else if ("long".equals(valueType)) {
				editor.putLong(name, Long.parseLong(value));
			} else if ("float".equals(valueType)) {
				editor.putFloat(name, Float.parseFloat(value));
			} else {
				editor.putString(name, value);
			}
		}
		editor.commit();
		LauncherApplication app = (LauncherApplication) context.getApplicationContext();
		if ("lock".equals(type)) {
			app.lockSettings.load(prefs);
		} else if ("hidden".equals(type)) {
			app.hiddenAppSettings.load(prefs);
		}
	}

	/**
	 * Writes the data of the type into its entry of the backup file at path, keeping the other
	 * types' entries; with scene set, writes the current scene's home screen to the scene file at
	 * path instead.
	 */
	public void runBackup(Context ctx, boolean scene, String path, String type) {
		try {
			File file = resolve(path);
			Document document;
			Element entry;
			if (scene) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				entry = document.createElement("scene");
				document.appendChild(entry);
				synchronized (LauncherModel.sDatabaseLock) {
					SQLiteDatabase database = openDatabase(SQLiteDatabase.OPEN_READONLY);
					try {
						new DatabaseAssistant(context, database).exportTables(document, entry,
								new String[] { "favorites" }, "sceneIndex=?",
								new String[] { String.valueOf(LauncherProvider.getSceneIndex()) });
					} finally {
						database.close();
					}
				}
			} else {
				if (file.exists()) {
					document = readDocument(file);
				} else {
					document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
					document.appendChild(document.createElement("backup"));
				}
				Element old = findEntry(document, type);
				if (old != null) {
					old.getParentNode().removeChild(old);
				}
				entry = document.createElement("entry");
				entry.setAttribute("type", type);
				fillEntry(document, entry, type);
				document.getDocumentElement().appendChild(entry);
			}
			entry.setAttribute("time", String.valueOf(System.currentTimeMillis()));
			writeDocument(document, file);
			sendResult(1);
		} catch (Exception e) {
			Log.e(TAG, "runBackup failed: " + path, e);
			sendResult(3);
		}
	}

	/**
	 * Restores the type from the backup file at path.
	 */
	public void writeBackup(String path, String type) {
		try {
			Element entry = findEntry(readDocument(resolve(path)), type);
			if (entry == null) {
				sendResult(2);
				return;
			}
			restoreEntry(entry, type);
			sendResult("com.prinedex.intent.action.BACKUPMANAGER", 0, "useroption".equals(type));
		} catch (Exception e) {
			Log.e(TAG, "writeBackup failed: " + path, e);
			sendResult(2);
		}
	}

	/**
	 * Copies the entry of the type into a file of its own beside the backup file, named by the
	 * backup's time.
	 */
	public void readBackup(String path, String type) {
		try {
			File file = resolve(path);
			Element entry = findEntry(readDocument(file), type);
			if (entry == null) {
				sendResult(3);
				return;
			}
			Document copy = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			copy.appendChild(copy.createElement("backup"));
			copy.getDocumentElement().appendChild(copy.importNode(entry, true));
			String name = file.getName().replaceFirst("\\.xml$", "") + "_" + type + "_" + entry.getAttribute("time") + ".xml";
			writeDocument(copy, new File(file.getParentFile(), name));
			sendResult(1);
		} catch (Exception e) {
			Log.e(TAG, "readBackup failed: " + path, e);
			sendResult(3);
		}
	}

	/**
	 * The types the backup file at path holds, each with its time; empty when there is none.
	 */
	public ArrayList<BackupFileData> getBackupFileList(String path) {
		ArrayList<BackupFileData> list = new ArrayList<BackupFileData>();
		File file = resolve(path);
		if (!file.exists()) {
			return list;
		}
		try {
			NodeList entries = readDocument(file).getDocumentElement().getElementsByTagName("entry");
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				BackupFileData data = new BackupFileData();
				data.type = entry.getAttribute("type");
				data.time = entry.getAttribute("time");
				list.add(data);
			}
		} catch (Exception e) {
			Log.e(TAG, "getBackupFileList failed: " + path, e);
		}
		return list;
	}

	/**
	 * The names of the backup files in the folder of path.
	 */
	public String[] getBackupFileNames(String path) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = resolve(path).getParentFile().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".xml")) {
					names.add(file.getName());
				}
			}
		}
		java.util.Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Backs up the launcher's data, or with scene set the current scene into a new scene file.
	 */
	public void backup(Activity activity, boolean scene) {
		if (scene) {
			runBackup(activity, true, prepareDirectory(SCENE_PATH) + "/scene_" + System.currentTimeMillis() + ".xml", "data");
		} else {
			runBackup(activity, false, DEFAULT_BACKUP_PATH, "data");
		}
	}

	/**
	 * Removes every widget from the home screens and frees the launcher's widget ids.
	 */
	public void clearWidgets() {
		context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "itemType=?",
				new String[] { "4" });
		AppWidgetHost.deleteAllHosts();
	}

	public static boolean isSceneFile(String path) {
		File file = resolve(path);
		if (!file.isFile()) {
			return false;
		}
		try {
			return "scene".equals(readDocument(file).getDocumentElement().getTagName());
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isValidScene(String path) {
		return isSceneFile(path);
	}

	/**
	 * Replaces the current scene's home screen by the scene file's.
	 */
	public void importXml(String path) {
		try {
			Element scene = readDocument(resolve(path)).getDocumentElement();
			if (!"scene".equals(scene.getTagName())) {
				sendResult("com.prinedex.intent.action.SCENEMANAGER", 11, false);
				return;
			}
			int sceneIndex = LauncherProvider.getSceneIndex();
			synchronized (LauncherModel.sDatabaseLock) {
				new DatabaseAssistant(context, null).importTables(scene, "sceneIndex=?",
						new String[] { String.valueOf(sceneIndex) }, sceneIndex);
			}
			sendResult("com.prinedex.intent.action.SCENEMANAGER", 10, false);
		} catch (Exception e) {
			Log.e(TAG, "importXml failed: " + path, e);
			sendResult("com.prinedex.intent.action.SCENEMANAGER", 11, false);
		}
	}

	public void loadScene(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				importXml(path);
			}
		}).start();
	}

	public String[] getLauncherNames() {
		return LAUNCHER_NAMES;
	}

	public String[] getLauncherPackages() {
		return LAUNCHER_PACKAGES;
	}

	/**
	 * The permission that reads each launcher's provider.
	 */
	public String[] getLauncherPermissions() {
		String[] permissions = new String[LAUNCHER_PACKAGES.length];
		for (int i = 0; i < permissions.length; i++) {
			permissions[i] = LAUNCHER_PACKAGES[i] + ".permission.READ_SETTINGS";
		}
		return permissions;
	}

	/**
	 * The number of home screens each launcher has; items beyond ours are not imported.
	 */
	public int[] getLauncherWorkspaceLimits() {
		return new int[] { 7, 7, 7, 7 };
	}

	/**
	 * The scene each launcher's home screen is imported into.
	 */
	public int[] getLauncherDefaultScenes() {
		return new int[] { 0, 0, 0, 0 };
	}

	public void importFrom(Activity activity, String packageName) {
		for (int i = 0; i < LAUNCHER_PACKAGES.length; i++) {
			if (LAUNCHER_PACKAGES[i].equals(packageName)) {
				importFromOtherLaunchers(activity, true, packageName, getLauncherWorkspaceLimits()[i],
						getLauncherDefaultScenes()[i], getLauncherPermissions()[i]);
				return;
			}
		}
		sendResult(6);
	}

	/**
	 * Copies the shortcuts and folders of another launcher's home screen (its provider
	 * "PACKAGE.settings") into the given scene, replacing what the scene held. Widgets belong to
	 * the other launcher's widget host and are left out, as are items on screens at or beyond the
	 * limit. Returns false when the launcher's provider is absent or refuses the read.
	 */
	public boolean importFromOtherLaunchers(Activity activity, boolean reload, String packageName,
			int workspaceLimit, int sceneIndex, String permission) {
		final ContentResolver cr = context.getContentResolver();
		final Uri uri = Uri.parse("content://" + packageName + ".settings/favorites?notify=true");
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor c;
		try {
			c = cr.query(uri, null, null, null, null);
		} catch (SecurityException e) {
			Log.e(TAG, "importFromOtherLaunchers: " + permission + " needed", e);
			sendResult(7);
			return false;
		}
		if (c == null) {
			sendResult(6);
			return false;
		}
		try {
			final String[] columns = { "_id", "title", "intent", "container", "screen", "cellX", "cellY",
					"spanX", "spanY", "itemType", "iconType", "iconPackage", "iconResource", "icon" };
			while (c.moveToNext()) {
				int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
				if (itemType == 4 || c.getInt(c.getColumnIndexOrThrow("screen")) >= workspaceLimit) {
					continue;
				}
				ContentValues values = new ContentValues();
				for (String column : columns) {
					int index = c.getColumnIndex(column);
					if (index < 0 || c.isNull(index)) {
						continue;
					}
					if (c.getType(index) == Cursor.FIELD_TYPE_BLOB) {
						values.put(column, c.getBlob(index));
					} else if (c.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
						values.put(column, c.getLong(index));
					} else {
						values.put(column, c.getString(index));
					}
				}
				values.put("sceneIndex", sceneIndex);
				rows.add(values);
			}
		} finally {
			c.close();
		}
		synchronized (LauncherModel.sDatabaseLock) {
			cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, "sceneIndex=?",
					new String[] { String.valueOf(sceneIndex) });
			new DatabaseAssistant$Importer(context).insertFavorites(cr, rows);
		}
		cr.notifyChange(LauncherSettings.Favorites.CONTENT_URI, null);
		if (reload) {
			sendResult(0);
		}
		return true;
	}

	/**
	 * Frees the widget id off the calling thread.
	 */
	public static void deleteAppWidgetsInBackground(String backupPath, final LauncherAppWidgetHost host,
			final int appWidgetId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				host.deleteAppWidgetId(appWidgetId);
			}
		}).start();
	}
}
