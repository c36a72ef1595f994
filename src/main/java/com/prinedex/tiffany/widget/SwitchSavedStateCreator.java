package com.prinedex.tiffany.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates the SavedState of a TFAbsSwitch from a Parcel.
 */
class SwitchSavedStateCreator implements Parcelable.Creator<TFAbsSwitch.SavedState> {
	@Override
	public TFAbsSwitch.SavedState createFromParcel(Parcel in) {
		return new TFAbsSwitch.SavedState(in);
	}

	@Override
	public TFAbsSwitch.SavedState[] newArray(int size) {
		return new TFAbsSwitch.SavedState[size];
	}
}
