package com.prinedex.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Moves the tables of launcher.db to and from the elements of a backup or scene file: the
 * Exporter writes rows out, the Importer puts them back through the launcher's provider.
 */
public class DatabaseAssistant {
	static final String[] TABLES = { "favorites", "allapps" };

	final Context context;
	final SQLiteDatabase database;

	public DatabaseAssistant(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
	}

	public void dropTables() {
		for (String table : TABLES) {
			database.execSQL("DROP TABLE IF EXISTS " + table);
		}
	}

	/**
	 * Appends one element per table, holding the rows the selection picks (all when null).
	 */
	void exportTables(Document document, Element parent, String[] tables, String selection,
			String[] selectionArgs) {
		DatabaseAssistant$Exporter exporter = new DatabaseAssistant$Exporter(database, document);
		for (String table : tables) {
			parent.appendChild(exporter.exportTable(table, selection, selectionArgs));
		}
	}

	/**
	 * Replaces the rows the selection picks in each table found under parent by the stored ones.
	 */
	void importTables(Element parent, String selection, String[] selectionArgs, int sceneIndex) {
		new DatabaseAssistant$Importer(context).importTables(parent, selection, selectionArgs, sceneIndex);
	}
}
