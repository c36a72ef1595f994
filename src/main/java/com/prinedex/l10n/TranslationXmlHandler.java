/*
 * SAX handler that collects name-to-text pairs from string elements of a translation file.
 * startDocument creates a fresh map and buffer. startElement flags an open string element and
 * takes its name attribute, characters buffers text only while flagged, and endElement strips one
 * pair of quotes and stores the text. getTranslations returns null until a parse has started.
 */
package com.prinedex.l10n;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class TranslationXmlHandler extends DefaultHandler {
	final StringResourceManager manager;
	
	private HashMap translations;
	private String currentKey;
	private StringBuilder textBuffer;
	private boolean inString;

	TranslationXmlHandler( StringResourceManager manager ){
		this.manager = manager;
		this.inString = false;
	}

	public HashMap getTranslations() {
		return translations;
	}

	@Override
	public void startDocument() {
		translations = new HashMap();
		textBuffer = new StringBuilder();
	}

	@Override
	public void endDocument() {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
							 String qName, Attributes atts) {
		if ("string".equals(localName)) {
			inString = true;
			String name = atts.getValue("name");
			if (name != null) {
				currentKey = name;
			}
		} else {
			inString = false;
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (inString) {
			trimQuotes( textBuffer );
			translations.put(currentKey, textBuffer.toString());
		}
		
		// The buffer is emptied at every end tag, so text never carries into the next element.
		textBuffer.setLength(0);
		inString = false;
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (inString) {
			textBuffer.append( ch, start, length );
		}
	}
	
	/**
	 * Removes the last quote, then the first; e.g. "Say "hi"" becomes Say "hi". A lone quote is
	 * removed by the first step, and trimToSize only shrinks capacity, leaving whitespace in
	 * place.
	 */
	private void trimQuotes( StringBuilder text ){
		int i = text.lastIndexOf("\"");
		if( i >= 0 )
			textBuffer.deleteCharAt( i );
		
		i = text.indexOf("\"");
		if( i >= 0 )
			textBuffer.deleteCharAt( i );
		
		textBuffer.trimToSize();
	}
}
