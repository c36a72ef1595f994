/*
 * Serializes the rows of one SQLite table into a DOM element. Each row becomes a row element with
 * one column element per non-null value, tagged with its SQLite storage type so the importer can
 * restore it. The caller supplies both the Document and the database.
 */
package com.prinedex.launcher;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a table's rows as &lt;table name&gt;&lt;row&gt;&lt;column name type&gt;value... elements.
 */
class DatabaseAssistant$Exporter {
	private final SQLiteDatabase database;
	private final Document document;

	DatabaseAssistant$Exporter(SQLiteDatabase database, Document document) {
		this.database = database;
		this.document = document;
	}

	Element exportTable(String table, String selection, String[] selectionArgs) {
		Element tableElement = document.createElement("table");
		tableElement.setAttribute("name", table);
		// Passing null columns selects them all, and rows come ordered by _id ascending; a null
		// selection returns every row.
		Cursor c = database.query(table, null, selection, selectionArgs, null, null, "_id ASC");
		try {
			while (c.moveToNext()) {
				Element row = document.createElement("row");
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Null values are skipped, so on import those columns are left out of the
					// ContentValues.
					if (c.isNull(i)) {
						continue;
					}
					Element column = document.createElement("column");
					column.setAttribute("name", c.getColumnName(i));
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						column.setAttribute("type", "integer");
						column.setTextContent(String.valueOf(c.getLong(i)));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						column.setAttribute("type", "real");
						column.setTextContent(String.valueOf(c.getDouble(i)));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						column.setAttribute("type", "blob");
						// Blobs become one line of Base64 with no wrapping.
						column.setTextContent(Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP));
						break;
					// Any other type, in practice text, is stored as its string.
					default:
						column.setAttribute("type", "text");
						column.setTextContent(c.getString(i));
						break;
					}
					row.appendChild(column);
				}
				tableElement.appendChild(row);
			}
		} finally {
			// The cursor is closed in finally, so a failure while reading still releases it.
			c.close();
		}
		return tableElement;
	}
}
