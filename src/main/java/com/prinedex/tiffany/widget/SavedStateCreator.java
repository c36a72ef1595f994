package com.prinedex.tiffany.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates the SavedState of a TFChooserGroup from a Parcel.
 */
class SavedStateCreator implements Parcelable.Creator<SavedState> {
	@Override
	public SavedState createFromParcel(Parcel in) {
		return new SavedState(in);
	}

	@Override
	public SavedState[] newArray(int size) {
		return new SavedState[size];
	}
}
