/*
 * Restores tables written by the exporter by inserting their rows through the launcher's content
 * provider. Each table element is read into ContentValues, and the matching rows are deleted
 * without notification. The rows are then inserted with fresh ids, after the folder ids are
 * remapped so that rows whose container named an old folder point at its new id. A single change
 * notification is sent after every table is done.
 */
package com.prinedex.launcher;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Puts exported rows back through the provider. Rows get new ids (favorites from the provider's
 * generator, allapps from the insert), and the container columns that named an old folder id are
 * moved to the folder's new id.
 */
class DatabaseAssistant$Importer {
	private final Context context;

	DatabaseAssistant$Importer(Context context) {
		this.context = context;
	}

	/**
	 * sceneIndex >= 0 stores the favorites under that scene.
	 */
	void importTables(Element parent, String selection, String[] selectionArgs, int sceneIndex) {
		final ContentResolver cr = context.getContentResolver();
		// getElementsByTagName searches all descendants, not only direct children; tables with
		// other names are ignored.
		NodeList tables = parent.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element table = (Element) tables.item(i);
			String name = table.getAttribute("name");
			ArrayList<ContentValues> rows = readRows(table);
			if ("favorites".equals(name)) {
				// Only the favorites rows picked by the selection are removed; the allapps table
				// below is cleared completely.
				cr.delete(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, selection, selectionArgs);
				if (sceneIndex >= 0) {
					for (ContentValues values : rows) {
						values.put("sceneIndex", sceneIndex);
					}
				}
				insertFavorites(cr, rows);
			} else if ("allapps".equals(name)) {
				cr.delete(Uri.parse("content://" + LauncherSettings.AUTHORITY + "/allapps?notify=false"), null, null);
				insertAllApps(cr, rows);
			}
		}
		// The no-notify URIs hold notifications back, so observers hear once, here.
		cr.notifyChange(LauncherSettings.Favorites.CONTENT_URI, null);
	}

	void insertFavorites(ContentResolver cr, ArrayList<ContentValues> rows) {
		final LauncherProvider provider = ((LauncherApplication) context.getApplicationContext()).getProvider();
		HashMap<Long, Long> ids = new HashMap<Long, Long>();
		for (ContentValues values : rows) {
			// Every id is assigned before any insert, so a row can be remapped to a folder listed
			// after it.
			long newId = provider.generateNewId();
			Long oldId = values.getAsLong("_id");
			// A row without an _id still gets a new id but cannot be found as a container.
			if (oldId != null) {
				ids.put(oldId, newId);
			}
			values.put("_id", newId);
		}
		for (ContentValues values : rows) {
			moveContainer(values, ids);
			cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values);
		}
	}

	private void insertAllApps(ContentResolver cr, ArrayList<ContentValues> rows) {
		final Uri uri = Uri.parse("content://" + LauncherSettings.AUTHORITY + "/allapps?notify=false");
		HashMap<Long, Long> ids = new HashMap<Long, Long>();
		// folders first, so the apps in them can take their new ids
		for (int pass = 0; pass < 2; pass++) {
			for (ContentValues values : rows) {
				Integer itemType = values.getAsInteger("itemType");
				// Pass 0 takes only rows whose itemType is 6; pass 1 takes all others, including
				// rows with no itemType.
				boolean folder = itemType != null && itemType == 6;
				if (folder != (pass == 0)) {
					continue;
				}
				Long oldId = values.getAsLong("_id");
				// The provider assigns the id on insert, and it is read back from the returned
				// URI.
				values.remove("_id");
				moveContainer(values, ids);
				Uri result = cr.insert(uri, values);
				// A failed insert records no mapping, so that folder's children keep their old
				// container value.
				if (oldId != null && result != null) {
					ids.put(oldId, ContentUris.parseId(result));
				}
			}
		}
	}

	private static void moveContainer(ContentValues values, HashMap<Long, Long> ids) {
		Long container = values.getAsLong("container");
		// Containers not in the map are left unchanged.
		if (container != null && ids.containsKey(container)) {
			values.put("container", ids.get(container));
		}
	}

	static ArrayList<ContentValues> readRows(Element table) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		NodeList rowNodes = table.getElementsByTagName("row");
		for (int i = 0; i < rowNodes.getLength(); i++) {
			ContentValues values = new ContentValues();
			NodeList columns = ((Element) rowNodes.item(i)).getElementsByTagName("column");
			for (int j = 0; j < columns.getLength(); j++) {
				Element column = (Element) columns.item(j);
				String name = column.getAttribute("name");
				String type = column.getAttribute("type");
				String text = column.getTextContent();
				if ("integer".equals(type)) {
					// Type names match those the exporter writes, e.g. type integer with text 2
					// gives the Long 2; a malformed number throws NumberFormatException.
					values.put(name, Long.parseLong(text));
				} else if ("real".equals(type)) {
					values.put(name, Double.parseDouble(text));
				} else if ("blob".equals(type)) {
					values.put(name, Base64.decode(text, Base64.NO_WRAP));
				} else {
					values.put(name, text);
				}
			}
			rows.add(values);
		}
		return rows;
	}
}
