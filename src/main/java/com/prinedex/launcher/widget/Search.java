/*
 * A search bar widget whose background, text button and voice button get their images from a
 * custom widget/search/widget.xml or from the built-in LAYOUT_XML and drawables. inflate builds
 * the tree with WidgetInflater, and applyLayout assigns images and click handlers to the tagged
 * children. The buttons get pressed and normal images through a StateListDrawable. A click on the
 * voice button starts a voice web search. Any other click, or a voice click with no matching
 * activity, goes to startSearch, which uses the Launcher's own search or the global search
 * activity.
 */
package com.prinedex.launcher.widget;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.launcher.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Search extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, Widget { 

	/**
	 * Built-in image resources for the default layout, in the same order as the Image entries of
	 * LAYOUT_XML.
	 */
	public static int[] drawableIds = {
		
		R.drawable.widget_search_bg,

		R.drawable.widget_search_btn_text,

		R.drawable.widget_search_btn_text_press,

		R.drawable.widget_search_btn_voice,

		R.drawable.widget_search_btn_voice_press
		
	};
	
	public Search(Context context, AttributeSet set) {
		this(context, set, 0);
	}
    public Search(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        // searchIntent's field initializer runs right after super returns, before this body, so
        // the intent already exists here.
        searchIntent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        resources = ((LauncherApplication)getContext().getApplicationContext()).getResourceManager();
    }
    
    /**
     * A Launcher context handles the search itself. Otherwise the global search intent is started
     * only if some activity resolves it, and a SecurityException is swallowed, so the click then
     * does nothing.
     */
    private static void startSearch(Context context) {
        if (context instanceof Launcher) {
            ((Launcher)context).onSearchRequested();
        } else {
            try {
                Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // If global search is not defined we can not complete
                    Log.w( "Search", "can't start searching...");
                }
            } catch (SecurityException e) {
                // If an application has security policies that prevent search, this
                // will result in an exception
            }
            
        }
    }
    	
	private ResourceManager resources;

	/**
	 * Default layout; the Btn_text_press and Btn_voice_press names are the pressed-state keys
	 * applyLayout reads. Btn_text covers the same 347 by 83 area as the background.
	 */
	public static String LAYOUT_XML =
    "<Search>\n" +
    "<layout Name=\"Background\" Width=\"347\" Height=\"83\" X=\"0\" Y=\"0\" />\n" +
    "<layout Name=\"Btn_text\" Width=\"347\" Height=\"83\" X=\"0\" Y=\"0\" />\n" +
    "<layout Name=\"Btn_voice\" Width=\"27\" Height=\"33\" X=\"272\" Y=\"17\" />\n" +
    
    "<Image Name=\"Background\" Src=\"widget_search_bg.png\" />\n" +
    "<Image Name=\"Btn_text\" Src=\"widget_search_btn_text.png\" />\n" +
    "<Image Name=\"Btn_text_press\" Src=\"widget_search_btn_text_press.png\" />\n" +
    "<Image Name=\"Btn_voice\" Src=\"widget_search_btn_voice.png\" />\n" +
    "<Image Name=\"Btn_voice_press\" Src=\"widget_search_btn_voice_press.png\" />\n" + 
    "</Search>\n";
	
	/**
	 * Prefers a non-empty custom widget.xml, otherwise uses the built-in layout text. If the
	 * inflater returns null, the current children are kept and false is returned.
	 */
	@Override
	public boolean inflate() {
		
        ResourceManager widgetManager = resources;
        byte[] data = widgetManager.readCustomResource("widget/search/widget.xml");
        boolean useDefaults;
        if (data != null && data.length != 0) {
            useDefaults = false;
        } else {
            data = LAYOUT_XML.getBytes();  // try to use default package resources
            useDefaults = true;
        } 
        
        WidgetInflater inflater = new WidgetInflater(getContext());
        InputStream is = new ByteArrayInputStream(data);
        View inflated = inflater.inflate(is);
        if (inflated != null) {
        	applyLayout(inflated, useDefaults);
            removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(inflated, params);
            try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
        }
        return false;
	}
	
	/**
	 * Binds nothing if the root has no WidgetTagMap tag or the map has no sources. Each part needs
	 * its source names present even in default mode, where the names only gate the part and
	 * built-in images are used. Custom names are loaded from under widget/search/.
	 */
	private void applyLayout (View inflated, boolean useDefaults){
		ViewGroup root = (ViewGroup) inflated;
        Object testTag =  root.getTag();
        WidgetTagMap theMap;
        String clockTag = null;
        if (testTag!= null){
		    theMap = (WidgetTagMap)testTag;
        } else {
		    return;
        }
        if ( theMap.sources == null ){
			return;
		}
        
		String drawableName;	
		
		String pressName;
		
	    ViewGroup sub = root;
        int count = sub.getChildCount();
        for (int i = 0; i < count; i++) {
            View part = sub.getChildAt(i);
            testTag = part.getTag();
			if (testTag!= null){
			    clockTag = testTag.toString();
				if (clockTag.equals("Background")) {
					drawableName = (String)theMap.sources.get("Background");
					if (part != null && drawableName != null){
						Drawable img_bg;
						if (!useDefaults) {
				            StringBuilder sb = new StringBuilder();
				            sb.append("widget/search/");
				            sb.append(drawableName);
				            String fullDrawableName = sb.toString();
				            img_bg = resources.loadDrawableByName(fullDrawableName);
						} else {
							img_bg = getResources().getDrawable(R.drawable.widget_search_bg);
						}
						// A failed load leaves the earlier background, but the part is still made
						// clickable.
						if (img_bg != null){
							part.setBackgroundDrawable(img_bg);
						}
						part.setClickable(true);
						part.setOnClickListener(this);
						part.setOnLongClickListener(this);
					}
				} else if (clockTag.equals("Btn_text")) {
					drawableName = (String)theMap.sources.get("Btn_text");
					pressName = (String)theMap.sources.get("Btn_text_press");
					if (part != null && drawableName != null && pressName != null){
						Drawable img_normal;
						Drawable img_press;
						if (!useDefaults) {
				            StringBuilder sb = new StringBuilder();
				            sb.append("widget/search/");
				            sb.append(drawableName);
				            String fullDrawableName = sb.toString();
				            img_normal = resources.loadDrawableByName(fullDrawableName);
				            sb = new StringBuilder();
				            sb.append("widget/search/");
				            sb.append(pressName);
				            fullDrawableName = sb.toString();
				            img_press = resources.loadDrawableByName(fullDrawableName);
						} else {
							img_normal = getResources().getDrawable(R.drawable.widget_search_btn_text);
							img_press = getResources().getDrawable(R.drawable.widget_search_btn_text_press);
						}

						// The pressed state is added first because a StateListDrawable uses the
						// first matching entry; in the other order the normal image would also
						// show while pressed.
						StateListDrawable selector = new StateListDrawable();
					    selector.addState(PRESSED_ENABLED_STATE_SET, img_press);
					    selector.addState(ENABLED_STATE_SET, img_normal);
						if (selector != null) {
							part.setBackgroundDrawable(selector);
						}
						part.setClickable(true);
						part.setOnClickListener(this);
						part.setOnLongClickListener(this);
					}
				} else if (clockTag.equals("Btn_voice")) {
					drawableName = (String)theMap.sources.get("Btn_voice");
					pressName = (String)theMap.sources.get("Btn_voice_press");
					if (part != null && drawableName != null && pressName != null){
						Drawable img_normal;
						Drawable img_press;
						if (!useDefaults) {
							StringBuilder sb = new StringBuilder();
				            sb.append("widget/search/");
				            sb.append(drawableName);
				            String fullDrawableName = sb.toString();
				            img_normal = resources.loadDrawableByName(fullDrawableName);
						    sb = new StringBuilder();
				            sb.append("widget/search/");
				            sb.append(pressName);
				            fullDrawableName = sb.toString();
				            img_press = resources.loadDrawableByName(fullDrawableName);
						} else {
							img_normal = getResources().getDrawable(R.drawable.widget_search_btn_voice);
							img_press = getResources().getDrawable(R.drawable.widget_search_btn_voice_press);
						}

						StateListDrawable selector = new StateListDrawable();
					    selector.addState(PRESSED_ENABLED_STATE_SET, img_press);
					    selector.addState(ENABLED_STATE_SET, img_normal);
						if (selector != null) {
							part.setBackgroundDrawable(selector);
						}
						// The voice button responds only if some activity handles the voice web
						// search intent; otherwise it is disabled.
						boolean searchWizExists = getContext().getPackageManager()
						        .resolveActivity(searchIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
						if (searchWizExists) {
							part.setClickable(true);
							part.setOnClickListener(this);
                        	part.setOnLongClickListener(this);
						} else {
							part.setEnabled(false);
						}
					}
				} 
			}
        }
	}
	/**
	 * Hands this whole view tree to DrawableUtils.releaseView.
	 */
	@Override
	public void release() {
		DrawableUtils.releaseView(this);
	}

	/**
	 * Voice web search intent, given the web-search language model in the constructor; used both
	 * to probe for a handler and to launch.
	 */
	private Intent searchIntent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
	@Override
	public void onClick(View v) {
		Object testTag =  v.getTag();
	    if (testTag!= null && testTag.toString() != null && testTag.toString().equals("Btn_voice")){
	    	try {
				getContext().startActivity(searchIntent);
				return;
			} catch (ActivityNotFoundException e) {
				Log.w("Search", "Could not find voice search activity");
			}
	    }
	    startSearch(getContext());
	}

	/**
	 * A long press on any child is passed on as a long click of the whole widget, and its result
	 * reports whether it was consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		return performLongClick();
	}

}
