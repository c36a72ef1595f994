/*
 * Each SAX callback only logs, at error level under the manager's tag. None of them throws, so
 * non-fatal errors and warnings do not stop a parse on their own.
 */
package com.prinedex.l10n;

import android.util.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class SaxErrorHandler implements ErrorHandler {
	final StringResourceManager manager;
	
	SaxErrorHandler( StringResourceManager manager ){
		this.manager = manager;
	}
	
	@Override
	public void error( SAXParseException e ) {
		Log.e( StringResourceManager.TAG, "SAX parse error", e );
	}

	@Override
	public void fatalError( SAXParseException e ) {
		Log.e( StringResourceManager.TAG, "SAX parse fatalError", e );
	}

	@Override
	public void warning( SAXParseException e ) {
		Log.e( StringResourceManager.TAG, "SAX parse warning", e );
	}
}
