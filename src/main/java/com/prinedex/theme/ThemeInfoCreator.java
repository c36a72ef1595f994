/*
 * Parcelable creator that rebuilds a ThemeInfo through its parcel constructor and allocates typed
 * ThemeInfo arrays of the requested size.
 */
package com.prinedex.theme;

import android.os.Parcel;
import android.os.Parcelable;

class ThemeInfoCreator implements Parcelable.Creator {
	@Override
	public Object[] newArray(int size) {
		return this.newInfoArray(size);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return this.createInfo(parcel);
	}

	public ThemeInfo createInfo(Parcel parcel) {
		return new ThemeInfo(parcel);
	}

	public ThemeInfo[] newInfoArray(int size) {
		return new ThemeInfo[size];
	}
}
