/*
 * Carries one theme's metadata through a Parcel: writeToParcel writes four ints, ten strings and
 * two longs, and the Parcel constructor reads them back in exactly that order.
 */
package com.prinedex.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed theme as the sources list it: type 0/1 zip themes, type 2 skin archives. Passed to
 * ThemeApplyActivity as the "theme_info" extra.
 */
public class ThemeInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new ThemeInfoCreator();

	public int type;
	public int source;
	public int density;
	public int id;
	public String path;
	public String fileName;
	public String packageName;
	public String parentPackageName;
	public String prefix;
	public String versionName;
	public String name;
	public String title;
	public String author;
	public String description;
	public long lastModified;
	public long date;

	/**
	 * Leaves every int at 0 and every string null; ThemeMainActivity fills only what it needs,
	 * such as id -1 and type -1 for the default entry.
	 */
	public ThemeInfo() {
	}

	/**
	 * The read order must match writeToParcel field for field, so adding, removing or moving a
	 * field in one place without the other shifts every later value.
	 */
	public ThemeInfo(Parcel in) {
		type = in.readInt();
		source = in.readInt();
		density = in.readInt();
		id = in.readInt();
		path = in.readString();
		fileName = in.readString();
		packageName = in.readString();
		parentPackageName = in.readString();
		prefix = in.readString();
		versionName = in.readString();
		name = in.readString();
		title = in.readString();
		author = in.readString();
		description = in.readString();
		lastModified = in.readLong();
		date = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(source);
		out.writeInt(density);
		out.writeInt(id);
		out.writeString(path);
		out.writeString(fileName);
		out.writeString(packageName);
		out.writeString(parentPackageName);
		out.writeString(prefix);
		out.writeString(versionName);
		out.writeString(name);
		out.writeString(title);
		out.writeString(author);
		out.writeString(description);
		out.writeLong(lastModified);
		out.writeLong(date);
	}
}
