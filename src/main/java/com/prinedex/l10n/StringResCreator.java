/*
 * Parcelable.Creator for StringRes that rebuilds an instance through its Parcel constructor and
 * allocates typed arrays. The two public helpers do the work for the interface methods.
 */
package com.prinedex.l10n;

import android.os.Parcel;
import android.os.Parcelable;

class StringResCreator implements Parcelable.Creator {
	
	@Override
	public StringRes createFromParcel( Parcel source ) {
		return readStringRes( source );
	}
	
	@Override
	public StringRes[] newArray( int size ) {
		return newStringResArray( size );
	}
	
	public StringRes readStringRes( Parcel in ) {
		return new StringRes( in );
	}
	
	public StringRes[] newStringResArray( int size ) {
		return new StringRes[ size ];
	}
}
