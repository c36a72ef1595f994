/*
 * Parcelable holding one int: the index of the checked chooser button, or -1 when none is checked.
 * It is written and read as a single int, and unparcelling goes through CREATOR.
 */
package com.prinedex.tiffany.widget;

import android.os.Parcel;
import android.os.Parcelable;

class SavedState implements Parcelable {
	int choiceIndex;
	
	SavedState() {
	}
	
	/**
	 * The single readInt must mirror writeToParcel's single writeInt.
	 */
	SavedState(final Parcel in) {
		this(in, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	private SavedState(final Parcel in, final ClassLoader loader) {
        this.choiceIndex = in.readInt();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(choiceIndex);
	}

	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TFChooserGroup.SavedState{");
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" choiceIndex=" + choiceIndex);
        sb.append("}");
        return sb.toString();
    }
	
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
