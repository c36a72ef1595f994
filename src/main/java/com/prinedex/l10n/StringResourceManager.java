/*
 * Loads an app's string resources in US English and in a target language, merges in translations
 * from an XML file on external storage, and writes them back there. loadStrings must run for a
 * language first, because it fills stringsByLocale, which updateString, resetTranslation,
 * searchStrings and saveStrings read. readResourceStrings builds StringRes objects by reflection
 * over R$string. readXmlTranslations parses strings_<language>.xml through TranslationXmlHandler.
 * saveStrings serializes the list into the same folder.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class StringResourceManager {
	static final String TAG = "StringResources";
	
	/**
	 * Built once at class load from the external storage root; the strings_<language>.xml files
	 * live here.
	 */
	public static final String translationSupportDir = 
			Environment.getExternalStorageDirectory() + "/nemuslauncher/translation_support";
	
	private Context context;
	
	/**
	 * Changed only by addExcluded and removeExcluded; isExcluded consults excludePatterns, not
	 * this list.
	 */
	private List excludedKeys = new ArrayList<String>();
	/**
	 * Language code to its loaded StringRes list; the TreeMap keeps the codes sorted.
	 */
	private Map stringsByLocale = new TreeMap<String, List<StringRes>>();
	/**
	 * Resource id to StringRes, filled only for strings that have an entry in the translation
	 * file.
	 */
	private Map stringsById = new HashMap<Integer, StringRes>();
	private String outputDir = translationSupportDir;
	/**
	 * Regular expressions; a key matching any of them is skipped when resources are read.
	 */
	private List excludePatterns = new ArrayList<String>();
	
		
	public StringResourceManager( Context context ){
		this.context = context;
	}
	
	public void removeExcluded( String key ) {
		excludedKeys.remove( key );
	}
	
	public void addExcluded( String key ) {
		excludedKeys.add( key );
	}

	/**
	 * A null argument empties the list; otherwise a fresh list holds the given patterns in order,
	 * duplicates kept.
	 */
	public void setExcludePatterns( String[] patterns ) {
		if( patterns == null ) {
			excludePatterns.clear();
		} else {
			excludePatterns = new ArrayList<String>();
			for( String p : patterns )
				excludePatterns.add( p );
		}
	}
	
	private boolean isExcluded( String key ) {
		if( key != null ) {
			for( Object s : excludePatterns ) {
				String p = (String)s;
				// String.matches needs the whole key to match, so "app_.*" excludes app_name but
				// "app" does not.
				if( key.matches(p) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears every loaded translation for the language, then deletes its file; a failure in those
	 * last steps is only logged.
	 */
	public void resetTranslation( String language ) {
		for(StringRes s : (List<StringRes>) stringsByLocale.get( language )) {
			s.setTranslation(null);
		}
		
		try {
			removeExcluded(language);
			deleteStringFile(language);
		} catch (Exception e) {
			Log.d( TAG, e.getMessage() );
		}
	}
	
	/**
	 * 
	 * @param keyString key 값과 translated string 이 설정된 객체
	 */
	public void updateString( String language, StringRes keyString ) {
		if( keyString != null ) {
			// Linear search by key name; only the first entry with that name is updated, and a
			// null translation is copied as well.
			for( StringRes s : (List<StringRes>) stringsByLocale.get( language ) ) {
				if( s.getName().equals( keyString.getName() ) ){
					s.setTranslation( keyString.getTranslation() );
					return;
				}
			}
		}
	}

	public void loadStrings( String language ) throws StringResourceException {
		if( language == null )
			throw new StringResourceException(this);

		// Resources are read first, giving the list that file translations are then matched to by
		// name.
		List<StringRes> strings = readResourceStrings( language );
		
		// Stored before the merge, so the objects in the map are the ones that receive
		// translations.
		stringsByLocale.put( language, strings );
		
		Map<String,String> transStrings = readXmlTranslations( language );
		
		// 번역 데이타를 읽어 각 스트링 객체에 설정한다.
		for( StringRes s : strings ) {
			String t = transStrings.get( s.getName() );
			if( t != null ) {
				// A translation equal to the base text is not applied, so copying the original
				// into the file does not count as translated; the string still enters stringsById.
				if( ! t.equals( s.getBaseText() ))
					s.setTranslation( t );
				
				stringsById.put( s.getId(), s );
			}
		}
	}
	
	/**
	 * Counts entries whose translation has a non-whitespace character; e.g. translations "Hi", "",
	 * "  " and null give 1.
	 */
	public static int countTranslated(List<StringRes> strings){
		int count = 0;
		
		if( strings != null ) {
			for( StringRes s : strings ){
				String t = s.getTranslation();
				if( t != null && !t.equals("") && !t.matches("\\s+") ){
					count++;
				}
			}
		}
		
		return count;
	}
	
	public List searchStrings(String language, String keyword) {
		List result = new ArrayList();
		
		List<StringRes> strings = (List<StringRes>) stringsByLocale.get(language);
				
		if (null != strings) {
			// A null or empty keyword returns every string of the language, in list order.
			if (null == keyword || 0 >= keyword.length()) {
				for (StringRes s : strings)
					result.add(s);
			} else {
				Pattern pattern = null;
				// The keyword is a case-insensitive regex; an invalid one is printed and gives an
				// empty result.
				try {
					pattern = Pattern.compile(keyword, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				} catch (PatternSyntaxException e) {
					e.printStackTrace();
				}
				if (null != pattern) {
					for (StringRes s : strings) {
						String key = s.getName();
						String text = s.getText();
						String base = s.getBaseText();
						String trans = s.getTranslation();
						// find() matches anywhere, so the keyword "ok" hits a key such as
						// btn_ok_label; any one of the four fields matching is enough.
						boolean isKeyMatch = (key != null) && pattern.matcher(key).find();
						boolean isTextMatch = (text != null) && pattern.matcher(text).find();
						boolean isBaseMatch = (base != null) && pattern.matcher(base).find();
						boolean isTransMatch = (trans != null) && pattern.matcher(trans).find();

						if (isKeyMatch || isTextMatch || isBaseMatch || isTransMatch)
							result.add(s);
					}
				}
			}
		}
		
		return result;
	}
	

	public List searchUntranslated(String language, String keyword) {
		List result = new ArrayList();
		List searchResult = searchStrings(language, keyword);

		for (Object s : searchResult) {
			String t = ((StringRes)s).getTranslation();
			// Untranslated means a null, empty or whitespace-only translation, or a null base text
			// even when a translation exists.
			boolean isUntrans = t == null || t.equals("") || t.matches("\\s+") || (((StringRes)s).getBaseText() == null);
			if (isUntrans) {
				result.add(s);
			}
		}
		
		return result;
	}
	

	/**
	 * 원문 resource 를 읽는다. 
	 * @param language
	 * @return 번역 데이타가 모두 설정되어있다.
	 * @throws StringResourceException 
	 */
	private List<StringRes> readResourceStrings( String language ) throws StringResourceException {	
		Log.d( TAG, "readRString " + language );
		
		List<StringRes> strings = new ArrayList<StringRes>();
		
		String lastName = null;
		
		Resources res = context.getResources();
		AssetManager am = res.getAssets();
		DisplayMetrics dm = res.getDisplayMetrics();
		
		// A copy of the current configuration set to Locale.US supplies the text each StringRes
		// starts with; the target-language pass below replaces it when it differs.
		Configuration config = new Configuration( res.getConfiguration() );
		config.locale = Locale.US;
		// res0 and res1 share the app's AssetManager and display metrics; only the locale differs.
		Resources res0 = new Resources( am, dm, config );
		
				
		try {
			// R$string holds one public static int per string resource; failing to find or read
			// the class aborts the whole load.
			Class<?> clazz = Class.forName( context.getPackageName() + ".R$string" );
			for( Field f : clazz.getFields() ) {
				// A failure on one field is logged under that field's name and skipped, so the
				// rest are still read.
				try {
					int v = f.getInt(null);
					String k = lastName = f.getName();
					
					String text0 = res0.getString( v );
					
					StringRes s = new StringRes( k, v, text0, null, "" );
					// Keys starting with "l10n" are always left out, as are keys matching an
					// exclude pattern.
					if( !isExcluded(s.getName()) && !s.getName().startsWith("l10n") )
						strings.add( s );
				} catch( Exception e ) {
					Log.d( TAG, "##### R.string.(" + lastName + ") reflection error.", e );
				}
			}
		} catch ( Exception e ) {
			throw new StringResourceException( this, "readRString Error.", e );
		}
		
		Configuration config1 = new Configuration( res.getConfiguration() );
		// A five-character code is split as language plus region: e.g. "pt_BR" or "pt-BR" gives
		// Locale("pt", "BR"); any other code is used whole as the language.
		if( language.length() == 5 )
			config1.locale = new Locale( language.substring(0, 2), language.substring(3, 5) );
		else
			config1.locale = new Locale( language );
		
		Resources res1 = new Resources( am, dm, config1 );
		
		// 원문 리소스에 번역 데이타를 설정한다.
		for( StringRes s : strings ) {
			// Android falls back to default resources when the locale has no entry, so an
			// untranslated string keeps the same text and setText is skipped.
			String text = res1.getString( s.getId() );
			if( ! s.getText().equals( text ) )
				s.setText( text );
		}
		
		// puts the shared asset manager back on the default locale
		config1.locale = Locale.getDefault();
		new Resources( am, dm, config1 );
		
		return strings;
	}
	
	private void deleteStringFile( String language ) {
		// The boolean result of delete is ignored, so a missing file causes no error.
		stringFile(language, outputDir).delete();
	}
	
	public Uri getStringFileUri( String language ) {
		return Uri.fromFile(stringFile(language, outputDir));
	}
	
	/**
	 * A missing file returns an empty map, so a language without saved translations loads with
	 * none set.
	 */
	private Map<String,String> readXmlTranslations( String language ) throws StringResourceException {
		InputSource is = null;
		InputStreamReader reader = null;
		Map<String,String> translations = new HashMap<String,String>();
		
		// Read from translationSupportDir, the folder outputDir starts as, so saved files are
		// found again; decoding uses the default charset.
		try {
			is = new InputSource(
					reader = new InputStreamReader(
						new FileInputStream(translationSupportDir + "/strings_" + language.toString() + ".xml")
					)
				);
		} catch (FileNotFoundException e) {
			// 번역 파일이 없는경우로 무시
			return translations;
		} catch (Exception e){
			// Any open failure other than a missing file is logged and raised.
			Log.e( TAG, "XML file open error : " + e.getMessage(), e );
			throw new StringResourceException( this );
		}
		
	    SAXParserFactory spfactory = SAXParserFactory.newInstance();
	    // TranslationXmlHandler matches elements by local name, which only a namespace-aware parser reports.
	    spfactory.setNamespaceAware(true);
	    SAXParser saxParser;
		try {
			saxParser = spfactory.newSAXParser();
		    XMLReader xmlReader = saxParser.getXMLReader();
		    // external entities are never loaded
		    xmlReader.setEntityResolver( new EntityResolver() {
		    	@Override
		    	public InputSource resolveEntity( String publicId, String systemId ) {
		    		// An empty stream stands in for every external entity, so a DOCTYPE reference
		    		// resolves to nothing.
		    		return new InputSource( new StringReader( "" ) );
		    	}
		    } );
		    xmlReader.setErrorHandler( new SaxErrorHandler( this ) );

		    TranslationXmlHandler handler = new TranslationXmlHandler( this );
			xmlReader.setContentHandler(handler);
			xmlReader.parse(is);
			
			// Read only after parse returns, because the handler builds its map during the parse.
			translations = handler.getTranslations();
		} catch ( ParserConfigurationException e ) {
			Log.e( TAG, "sax parse error", e );
			throw new StringResourceException( this );
		} catch (SAXException e) {
			Log.e( TAG, "sax error : " + e.getMessage(), e );
			throw new StringResourceException( this );
		} catch (IOException e) {
			Log.e( TAG, "sax parse io error", e );
			throw new StringResourceException( this );
		} catch (Exception e) {
			Log.e( TAG, "Unknown exception", e );
			throw new StringResourceException( this );
		} finally {
			// Closing the reader also closes the FileInputStream it wraps.
			closeQuietly( reader );
		}
		
		return translations;
	}
	
	public void saveStrings(String language) {
		// Nothing is written for a language that was never loaded.
		List<StringRes> strings = (List<StringRes>) stringsByLocale.get(language);
		if( strings == null )
			return;
		
		File outDir = new File(outputDir);
		// The mkdirs result is ignored; if the folder cannot be made, the FileWriter below fails
		// and a RuntimeException follows.
		outDir.mkdirs();
		XmlSerializer ser = Xml.newSerializer();

		FileWriter w = null;
		try {
			w = new FileWriter(stringFile(language, outputDir));

			try {
				// A serializer without the indentation feature throws here; output is then written
				// unindented.
				ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			} catch (Exception e) {
				// indentation is optional
			}

			ser.setOutput(w);

			ser.startDocument("utf-8", true);
			ser.startTag("", "resources");
			ser.text("   ");
			// The header comment records the app version and countTranslated's result for this
			// list.
			ser.comment(" version : " + L10NResourceActivity.appVersion + ", translated string count : " + countTranslated(strings) + " ");
			ser.text("\n");

			for (StringRes s : strings) {
				ser.text("  ");
				ser.startTag("", "string");
				ser.attribute("", "name", s.getName());
				String trans = "";
				if (s.getTranslation() != null)
					trans = s.getTranslation().replaceAll("\\\"", "\\\"");
				// Each translation is wrapped in double quotes, and TranslationXmlHandler strips
				// the outer pair on reading; a null translation is written as "".
				ser.text("\"" + trans + "\"");
				ser.endTag("", "string");
				ser.text("   ");
				// The string's text goes in an XML comment after each entry, and the reading
				// handler ignores comments, so it never comes back as a translation.
				ser.comment(" text : \"" + s.getText() + "\"");
				ser.text("\n");
			}

			ser.endTag("", "resources");
			ser.endDocument();
		} catch (Exception e) {

			// Any write failure is rethrown unchecked, after the finally block has closed the
			// writer.
			throw new RuntimeException(e);
		} finally {
			closeQuietly(w);
		}
	}

	/**
	 * e.g. language "de" gives <dir>/strings_de.xml, the same name readXmlTranslations opens.
	 */
	private static File stringFile(String language, String outputDir) {
		return new File(outputDir, "strings_" + language + ".xml");
	}

	/**
	 * Accepts null, and swallows any error raised on close.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			// Ignore.
		}
	}


}
