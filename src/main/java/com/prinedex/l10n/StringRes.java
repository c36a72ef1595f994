package com.prinedex.l10n;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;

/**
 * One string of the app: its key and id, the English base text, the text as the app shows it for
 * the chosen language, and the user's translation (null or empty while untranslated).
 */
public class StringRes implements Parcelable {
	static final Collator collator = Collator.getInstance();

	public static final Parcelable.Creator CREATOR = new StringResCreator();

	private String name;
	private int id;
	private String baseText;
	private String translation;
	private String description;
	String text;

	public StringRes( String name, int id, String baseText, String translation, String description ) {
		this.name = name;
		this.id = id;
		this.baseText = baseText;
		this.translation = translation;
		this.description = description;
		this.text = baseText;
	}

	StringRes( Parcel in ) {
		name = in.readString();
		id = in.readInt();
		baseText = in.readString();
		translation = in.readString();
		description = in.readString();
		text = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( name );
		dest.writeInt( id );
		dest.writeString( baseText );
		dest.writeString( translation );
		dest.writeString( description );
		dest.writeString( text );
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText( String text ) {
		this.text = text;
	}

	public String getBaseText() {
		return baseText;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation( String translation ) {
		this.translation = translation;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The text the app shows for the language when there is no translation.
	 */
	public String getDefaultValue() {
		return text;
	}
}
