/*
 * Activity that lets the user pick a theme's wallpaper from a gallery and apply it. onCreate posts
 * a refresh to the gallery. refreshList collects the themes that contain the wanted image, sizes
 * previews from the screen and installs a thumbnail adapter with a checker placeholder.
 * applyWallpaper takes a gallery index and either saves the apps background and finishes, or sets
 * the system wallpaper.
 */
package com.prinedex.theme;

import com.prinedex.launcher.R;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.ResourceManager;
import com.prinedex.tiffany.widget.TFGallery;

import java.io.IOException;
import java.util.ArrayList;

public class ThemeWallpaperChooser extends Activity {
	
	public static String EXTRA_TYPE = "type"; // string
	public static String TYPE_WALLPAPER = "wallpaper"; 
	public static String TYPE_ALL_APPS_BG = "allappsbg";

	ResourceManager resourceManager;

	private TextView emptyView;
	TFGallery gallery;
	ImageView previewView;
	private Button applyButton;
	ThumbnailAdapter galleryAdapter;
	
	/**
	 * Blocks a second apply while one is in progress; reset in onResume.
	 */
	private boolean applying;
	
	boolean allAppsMode = false;
	private Drawable backgroundDrawable;
	
	int previewWidth;
	int previewHeight;

	Bitmap cachedBitmap;
	ThumbnailLoadTask loadTask;
	
	// ============================================
	// Activity callbacks
	// ============================================
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.wallpaper_chooser);
        
        resourceManager = ((LauncherApplication)getApplicationContext()).getResourceManager();

        gallery = (TFGallery)findViewById(R.id.wallpaper_gallery);
        previewView = (ImageView)findViewById(R.id.wallpaper_preview);
        emptyView = (TextView)findViewById(R.id.text_empty_msg);
        applyButton = (Button)findViewById(R.id.apply);
        applyButton.setOnClickListener(new ApplyClickListener(this));
        
        // check type extra
        Intent intent = getIntent();
        if (intent != null) {
        	String type = intent.getStringExtra(EXTRA_TYPE);
        	if (type != null && type.equals(TYPE_ALL_APPS_BG)) {
        		allAppsMode = true;
        	}
        }
        // the chooser always works in all apps background mode
        this.allAppsMode = true;
        
        
        // Posted so the list is built later on the UI thread through the gallery's queue rather
        // than inside onCreate.
        gallery.post(new ChooserRefreshRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        applying = false;
    }
    
	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		// A thumbnail task that is still running is cancelled with interruption, and the adapter
		// is shut down as well.
		if ( loadTask != null &&loadTask.getStatus() != AsyncTask.Status.FINISHED ) 
		{
			loadTask.cancel( true );
			loadTask = null;
		}
		
		if ( galleryAdapter != null ) 
		{
			galleryAdapter.shutdown();
		}
	}
	
    // ============================================
    // Main operations
    // ============================================

    final void refreshList() 
    {
		ThemeManager loader = resourceManager.getThemeLoader();
		
		ArrayList<ThemeInfo> themeList = loader.getThemeList();
		int count = themeList.size();
		// The empty check counts all themes before they are filtered by resource, so a non-empty
		// list with no matching image still shows the gallery.
		if (count == 0) {
			emptyView.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);
			applyButton.setEnabled(false);
			return;
		}
		
		emptyView.setVisibility(View.GONE);
		gallery.setVisibility(View.VISIBLE);
		previewView.setVisibility(View.VISIBLE);
		applyButton.setEnabled(true);
		
		Display display = getWindowManager().getDefaultDisplay();
		boolean isPortrait = display.getWidth() < display.getHeight();
		// Sizes are taken as if in portrait. On a 1920x1080 screen, dispWidth is 1080 and
		// dispHeight 1920, so all-apps previews are 237 by 384 and home previews 432 by 384.
		int dispWidth = isPortrait ? display.getWidth() : display.getHeight();
		int dispHeight = isPortrait ? display.getHeight() : display.getWidth();
		
		String resourceName = null;
		if (allAppsMode) {
			resourceName = "apps_wallpaper";
			previewWidth = (int)(dispWidth*0.22f);
			previewHeight = (int)(dispHeight*0.20f);
		}
		else {
			resourceName = "home_wallpaper";
			previewWidth = (int)(dispWidth*2*0.2f);
			previewHeight = (int)(dispHeight*0.20f);
			
		}

		ArrayList<ThemeItem> items = new ArrayList<ThemeItem>(count);
		for (ThemeInfo info : themeList) {
			// Each theme is opened once here to test for the resource, so only themes that have it
			// reach the gallery.
			if (loader.hasResource(info, resourceName)) {
				ThemeItem item = new ThemeItem(this);
				item.info = info;
				items.add(item);
			}
		}
		
		Bitmap backgroundBitmap = createBackground(previewWidth, previewHeight);
		backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
		
		galleryAdapter = new ThumbnailAdapter(this, this, 0, 0, 20, items);
		galleryAdapter.setPlaceholder(backgroundDrawable);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new ChooserItemClickListener(this));
    }

    private Bitmap createBackground(int width, int height) {
    	Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(b);
    	Drawable d = getResources().getDrawable(R.drawable.preview_checker);
    	
    	// Centers the checker at its intrinsic size; for a 237-wide bitmap and a 100-wide
    	// drawable, x is 68.
    	int x = (c.getWidth() - d.getIntrinsicWidth()) / 2;
		int y = (c.getHeight() - d.getIntrinsicHeight()) / 2;
		d.setBounds(x, y, x+d.getIntrinsicWidth(), y+d.getIntrinsicHeight());
		d.draw(c);
    	return b;
    }
    

	final void applyWallpaper(int index) 
	{
		// Ignores repeat calls until onResume clears the flag.
		if (applying) { 
    		return;
    	}
    	applying = true;
    	ThemeItem item = (ThemeItem)galleryAdapter.getItem(index);
    	if (allAppsMode)
    	{
    		Bitmap background = resourceManager.getThemeLoader().getAppsWallpaper(item.info, -1, -1);
            if (background == null) {
            	Log.e("ThemeWallpaperChooser", "Failed to set allapps background");
            }
            else 
            {
                // RESULT_OK with the direct extra is set only when saving succeeds; the activity
                // finishes either way.
                if ( !resourceManager.saveAppListBackground(background, true) )
                    ;
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("direct", true);
                    setResult(RESULT_OK, intent);
                }
            }
        	finish();
    	}
    	else
    	{
	    	// On IOException the activity stays open, and applying remains true until the next
	    	// onResume.
	    	try {
	    		WallpaperManager wm = (WallpaperManager)getSystemService(WALLPAPER_SERVICE);
	                Bitmap bitmap = resourceManager.getThemeLoader().getHomeWallpaper(item.info, -1, -1);
	                wm.setBitmap(bitmap);
	    		finish();
	    	} catch (IOException e) {
	    		Log.e("ThemeWallpaperChooser", "Failed to set wallpaper: " + e);
	        }
    	}
    }
}
