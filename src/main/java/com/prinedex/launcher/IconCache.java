/*
 * Caches an icon bitmap, a label, a rendered two-line title bitmap and a shared placeholder bitmap
 * for each ComponentName, in one HashMap that every map access locks on. Entries are built from a
 * ResolveInfo, with the label taken from an optional label cache and the icon from the resource
 * manager or else the activity. When there is no ResolveInfo and the package is flagged as on
 * external storage, the entry is built from the package's ApplicationInfo instead. applyEntry then
 * copies an entry into a launcher ApplicationInfo, rendering the title bitmap lazily through the
 * bubble-text renderer and falling back to a default "..." title. refreshDefaultTitle re-renders
 * that default when the renderer reports a resize and clears every cached title so the next
 * applyEntry redraws it.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * IconCache builds and handles icon rendering and icon/resolveInfo mappings.
 */
public class IconCache {

    private static final String LOG_TAG = "Launcher.IconCache";

    /**
     * Rasterized once from the package manager's default activity icon and returned whenever no
     * icon can be found. It also acts as a marker: cacheResolveEntry and cachePackageInfo reload
     * an entry's icon only while it is null or still this bitmap.
     */
    private final Bitmap defaultActivityIcon;
    /**
     * Not final because refreshDefaultTitle swaps it. applyEntry stores it in an entry when
     * rendering the label fails, and the cache* methods clear such an entry's title so a later
     * applyEntry tries rendering again.
     */
    private Bitmap defaultTitle;
    /**
     * Initial capacity 50. Every read and write of the map happens inside
     * synchronized(iconEntries), including those in the private createEntry and
     * createPackageEntry, whose callers all hold that lock.
     */
    private final HashMap<ComponentName, CacheEntry> iconEntries = new HashMap<ComponentName, CacheEntry>(50);
    private final PackageManager packageManager;
    private final LauncherApplication launcher;

    private ResourceManager rm;
    private Utilities$BubbleText bubbleText;	
    /**
     * One bitmap shared by reference among the entries, and handed to callers as their shadow
     * bitmap by applyEntry.
     */
    private final Bitmap placeholderIcon;

    /**
     * Order matters here: bubbleText must be fetched before the default title is rendered, and
     * both default bitmaps are drawn on Utilities.scratchCanvas. rm is assigned last, so nothing
     * called earlier may use it. A null default title aborts construction with
     * IllegalStateException.
     */
    public IconCache(LauncherApplication launcher) {
        this.launcher = launcher;
        packageManager = launcher.getPackageManager();

        bubbleText = Utilities$BubbleText.getInstance(launcher);
        defaultActivityIcon = createDefaultActivityIcon();
        defaultTitle = bubbleText.createTwoLineBitmap("...");
        placeholderIcon = createPlaceholderIcon();
        if (defaultTitle == null)
            throw new IllegalStateException("Default title is null. Should not be happened. You may have serious memory problem");
        this.rm = launcher.getResourceManager();
        
    }
    
    /**
     * Does nothing unless bubbleText.resize reports a change. The new default title is rendered
     * before the old one is recycled, and every entry's title bitmap is then cleared so applyEntry
     * re-renders it after the resize. Icons and labels stay cached.
     */
    public void refreshDefaultTitle(int density) {
        if(bubbleText.resize(launcher, density))
        { //did resizing so let's recreate default title
            Bitmap old = defaultTitle;
            defaultTitle = bubbleText.createTwoLineBitmap("...");
            if (defaultTitle == null)
                throw new IllegalStateException("Default title is null. Should not be happened. You may have serious memory problem");
            if(old != null)
                old.recycle();
            
            //now invalidate CacheEntries
            synchronized(iconEntries) {
                CacheEntry ce;
                Iterator<CacheEntry> iterator = iconEntries.values().iterator();
                while (iterator.hasNext()) {
                    ce = iterator.next();
                    if(ce.titleBitmap != null) {                     
                        ce.titleBitmap = null;
                    }
                }
            }           
        }
    }

    /**
     * Math.max keeps both sides at least 1, because a drawable without an intrinsic size reports
     * -1 and Bitmap.createBitmap rejects sizes below 1. Drawing rebinds the shared
     * Utilities.scratchCanvas to the new bitmap, as createPlaceholderIcon and getGrayscaleIcon
     * also do.
     */
    private Bitmap createDefaultActivityIcon() {
        Drawable d = packageManager.getDefaultActivityIcon();
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1), Config.ARGB_8888);
        Canvas c = Utilities.scratchCanvas;
        c.setBitmap(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        return b;
    }
    /**
     * Same rasterizing steps as createDefaultActivityIcon, applied to the filmstrip_shadow_icon
     * drawable resource.
     */
    private Bitmap createPlaceholderIcon() {
        Resources res = launcher.getResources();
        Drawable d = res.getDrawable(R.drawable.filmstrip_shadow_icon);
        Bitmap b = Bitmap.createBitmap(Math.max(d.getIntrinsicWidth(), 1),
                Math.max(d.getIntrinsicHeight(), 1), Config.ARGB_8888);
        Canvas c = Utilities.scratchCanvas;
        c.setBitmap(b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(c);
        return b;
    }
    public void removeComponent(ComponentName componentName) {
        synchronized (iconEntries) {
            // HashMap.remove returns null for an unknown component, which recycleEntry ignores.
            recycleEntry(iconEntries.remove(componentName));
        }
    }

    public void removePackage(String packageName) {
        synchronized (iconEntries) {
            final Set<ComponentName> set = iconEntries.keySet();
            // Removing through the iterator rather than the map avoids
            // ConcurrentModificationException. Only exact package-name matches are dropped.
            for (Iterator<ComponentName> it = set.iterator(); it.hasNext();) {
                ComponentName cn = (ComponentName) it.next();
                if (cn.getPackageName().equals(packageName)) {
                    recycleEntry(iconEntries.get(cn));
                    it.remove();
                }
            }
        }
    }

    /**
     * Each entry is emptied before the map is cleared, so a CacheEntry reference obtained earlier
     * sees null fields afterwards.
     */
    public void clear() {
        synchronized (iconEntries) {
            CacheEntry ce;
            
            Iterator<CacheEntry> iterator = iconEntries.values().iterator();
            while (iterator.hasNext()) {
                ce = iterator.next();
                recycleEntry(ce);
                
            }
            iconEntries.clear();
        }
    }
    
    /**
     * Only drops references; Bitmap.recycle() is never called, so the shared default and
     * placeholder bitmaps that entries point at stay usable. Null is accepted so callers can pass
     * a map lookup straight in.
     */
    private void recycleEntry(CacheEntry ce) {
        if(ce != null) {
            Log.i(LOG_TAG, "Recycling Icons for " + ce.label);
            if(ce.icon != null)
                ce.icon = null;
            
            ce.label = null;
            
            if(ce.titleBitmap != null) {
                ce.titleBitmap = null;
            }
            if(ce.placeholderIcon != null)
                ce.placeholderIcon = null;
                
        }
    }
    
    /**
     * Seeds an entry only when the component has none; an existing entry is left untouched. A null
     * icon falls back to the default icon and a null title to the package name. titleBitmap stays
     * null so the first applyEntry renders it.
     */
    public void cacheAppInfo(ApplicationInfo appInfo) {
        CacheEntry entry;
        synchronized (iconEntries) {
            ComponentName cn = appInfo.intent.getComponent();
            entry = (CacheEntry) iconEntries.get(cn);
            if (entry == null) {
                entry = new CacheEntry();
                iconEntries.put(cn, entry);
                
                if(appInfo.iconBitmap == null)
                    entry.icon = defaultActivityIcon;
                else
                    entry.icon = appInfo.iconBitmap;
                
                if(appInfo.title == null)
                    entry.label = cn.getPackageName();
                else
                    entry.label = appInfo.title.toString();
                
                entry.placeholderIcon = placeholderIcon;                    
            }
            
        }
        
    }
    public Bitmap getDefaultActivityIcon() {
        return defaultActivityIcon;
    }
    
    public Bitmap getDefaultTitle() {
        return defaultTitle;
    }
    
    public Bitmap getPlaceholderIcon() {
    	return placeholderIcon;	
    }

    public void loadResolveInfo(ApplicationInfo info, ResolveInfo app, HashMap<ComponentName, CharSequence> labelCache) {
        synchronized (iconEntries) {
            // createEntry returns an existing entry as is, so a cached label or icon is not
            // refreshed on this path; cacheResolveEntry is the path that reloads them.
            CacheEntry entry = createEntry(info.componentName, app, labelCache);
            applyEntry(entry, info);    
        }
    }

    public void fillCachedInfo(ApplicationInfo info) {  
        synchronized (iconEntries) {
            // On a miss, info is left unchanged and nothing is loaded.
            final CacheEntry entry = iconEntries.get(info.componentName);
            if(entry != null)
                applyEntry(entry, info);
        }
    }

    /**
     * Unlike createEntry, this reloads the label on every call, and reloads the icon whenever it
     * is missing or still the default. That makes it the refresh path for an already cached
     * component.
     */
    public void cacheResolveEntry(ApplicationInfo info, ResolveInfo app, HashMap<ComponentName, CharSequence> labelCache) {
        CacheEntry entry;
        synchronized (iconEntries) {
            entry = iconEntries.get(info.componentName);
            if (entry == null) {
                entry = new CacheEntry();
                iconEntries.put(info.componentName, entry);
            }
        }
        if (entry.icon == null || entry.icon.equals(defaultActivityIcon)) {
            // The resource manager's icon for the component takes precedence; the activity's own
            // icon is loaded only when that returns null.
            Drawable d = rm.loadAppIcon(info.componentName);
            if(d == null) {
                d = app.activityInfo.loadIcon(packageManager);
            }
            entry.icon = Utilities.createBitmapFromDrawable(d, launcher);
        }
        ComponentName cname = LauncherModel.getComponentName(app);
        // The label cache is keyed by LauncherModel.getComponentName(app), not by
        // info.componentName. On a miss the label is loaded from the package manager and stored
        // for later calls.
        if (labelCache != null && labelCache.containsKey(cname)) {
            entry.label = labelCache.get(cname).toString();
        } else {
            entry.label = app.loadLabel(packageManager).toString();
            if (labelCache != null) {
                labelCache.put(cname, entry.label);
            }
        }
        if (entry.label == null) {
            entry.label = app.activityInfo.name;
        }
        // A title bitmap is kept only while the label still equals info.title and the bitmap is
        // not the shared default. For example, label "Email" against title "Mail" clears it, and
        // applyEntry then renders "Email".
        if (!entry.label.equals(info.title) || entry.titleBitmap == defaultTitle)
            entry.titleBitmap = null;
        
        entry.placeholderIcon = placeholderIcon;
        
        applyEntry(entry, info);
    }   
    
    /**
     * Package-level counterpart of cacheResolveEntry: the icon comes from the package's
     * ApplicationInfo, and an entry with no label gets the package name. An existing label is
     * never reloaded here.
     */
    public void cachePackageInfo(ApplicationInfo info, android.content.pm.ApplicationInfo app) {
		CacheEntry entry;
		synchronized(iconEntries) {
			entry = iconEntries.get(info.componentName);
			if (entry == null) {
				entry = new CacheEntry();
				iconEntries.put(info.componentName, entry);		
			}
		}
		if(entry.icon == null || entry.icon.equals(defaultActivityIcon)) {
			entry.icon = Utilities.createBitmapFromDrawable(app.loadIcon(packageManager), launcher);
		}
		if(entry.label == null)
		    entry.label = app.packageName;
		if(!entry.label.equals(info.title) || entry.titleBitmap == defaultTitle)
			entry.titleBitmap = null;
		
		entry.placeholderIcon = placeholderIcon;
		applyEntry(entry, info);		
    }

    /**
     * Throws IllegalArgumentException on a null entry. A title that fails to render is replaced by
     * defaultTitle, so info.titleBitmap is never null afterwards. The grayscale bitmap is computed
     * only when AllAppsMenu.fadeMode is not 0, and only after info.iconBitmap has been set from
     * the entry.
     */
    private void applyEntry(CacheEntry entry, ApplicationInfo info) {
        if (entry == null) {
            throw new IllegalArgumentException("getCacheInfos(): entry is null");
        }
        if (entry.titleBitmap == null) {
            entry.titleBitmap = bubbleText.createTwoLineBitmap(entry.label);
            if(entry.titleBitmap == null)
                entry.titleBitmap = defaultTitle;
        }
        info.title = entry.label;
        info.titleBitmap = entry.titleBitmap;
        info.iconBitmap = entry.icon;
        info.shadowBitmap = entry.placeholderIcon;
        if(AllAppsMenu.fadeMode != 0)
            info.selectedBitmap = getGrayscaleIcon(info);        
    }
    
    /**
     * Returns null unless AllAppsMenu.colorMode is 1. It draws the icon through
     * Utilities.grayscalePaint into a new bitmap of the same size and config, using the shared
     * scratch canvas. On OutOfMemoryError it requests garbage collection and returns null instead
     * of failing.
     */
    public static Bitmap getGrayscaleIcon(ApplicationInfo info)
    {
	    Bitmap grayscaleBitmap = null;

	    if(AllAppsMenu.colorMode == 1)
	    {
	    	if(info.iconBitmap == null)
	    	{
	    	    Log.e(LOG_TAG, "getGrayscaleIconBitmap: icon is a null");
	    	    return grayscaleBitmap;
	    	}
    		int cx = info.iconBitmap.getWidth();
    		int cy = info.iconBitmap.getHeight();

			try{
				grayscaleBitmap = Bitmap.createBitmap(cx, cy, info.iconBitmap.getConfig());
	    		if(grayscaleBitmap == null)
	    			return grayscaleBitmap;
	    		
	    		Canvas c = Utilities.scratchCanvas;
	    		c.setBitmap(grayscaleBitmap);
	    		c.drawBitmap(info.iconBitmap, 0, 0, Utilities.grayscalePaint);
			}catch(OutOfMemoryError ex){
				System.gc();
				ex.printStackTrace();
				grayscaleBitmap = null;
			}
	    }
	    
	    return grayscaleBitmap;
    }
        
    /**
     * resolveActivity with no flags may return null, in which case getIcon tries package data. Any
     * null result becomes the default icon, so this method never returns null.
     */
    public Bitmap getIconForIntent(Intent intent) {
        synchronized (iconEntries) {
            final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            final ComponentName componentName = intent.getComponent();
            Bitmap icon = getIcon(componentName, resolveInfo, null);
            return icon == null?defaultActivityIcon:icon;
        }
    }
    
    /**
     * There are three outcomes. With both a component and a ResolveInfo, the entry comes from
     * createEntry. With only a component, package data is used only if that package has
     * FLAG_EXTERNAL_STORAGE set. Otherwise, including an unknown package, null is returned; for
     * example, a null ResolveInfo for an app on internal storage yields null.
     */
    public Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo, HashMap<ComponentName, CharSequence> labelCache) {
        synchronized (iconEntries) {            
            boolean usePackageInfoData = (resolveInfo == null && component != null);
            android.content.pm.ApplicationInfo packAppInfo = null;
            
            if(usePackageInfoData)
            {
                boolean usePackageIcon = false;
                try {
                    // GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were
                    // uninstalled with their data kept.
                    packAppInfo =
                       packageManager.getApplicationInfo(component.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                    usePackageIcon = ((packAppInfo.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);                   
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                usePackageInfoData = usePackageIcon;    
            }
            
            if ((resolveInfo != null && component != null) || usePackageInfoData) {
                CacheEntry entry = usePackageInfoData?
                        createPackageEntry(component, packAppInfo):
                        createEntry(component, resolveInfo, labelCache);
                return entry.icon;
            } else {
                return null;
            }
        }
    }

    /**
     * Never loads anything: a null or uncached component yields the default icon.
     */
    public Bitmap getCachedIcon(ComponentName component) {
        synchronized (iconEntries) {
            if (component == null)
                return defaultActivityIcon;
            else {
                CacheEntry entry = iconEntries.get(component);
                if (entry == null)
                    return defaultActivityIcon;
                    
                return entry.icon;
            }
        }
    }
    
    /**
     * Bypasses the cache and takes no lock. Only a BitmapDrawable from the resource manager yields
     * a bitmap; any other drawable type, or none, gives null.
     */
    public Bitmap getDrawableIcon(ComponentName component) {
    	if(component == null)
    		return null;
    	  
      	Drawable d = rm.loadAppIcon(component);
      	if(null != d && d instanceof BitmapDrawable)
      		return ((BitmapDrawable)d).getBitmap();
      	  
      	return null;
    }
    
    /**
     * Same three-way choice as getIcon, but no label cache is passed, so a new ResolveInfo entry
     * loads its label from the package manager.
     */
    public String getLabel(ComponentName component, ResolveInfo resolveInfo) {
        synchronized (iconEntries) {
            boolean usePackageInfoData = (resolveInfo == null && component != null);
            android.content.pm.ApplicationInfo packAppInfo = null;
            
            if(usePackageInfoData)
            {
                boolean usePackageIcon = false;
                try {
                    packAppInfo = packageManager.getApplicationInfo(component.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                    usePackageIcon = ((packAppInfo.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                usePackageInfoData = usePackageIcon;    
            }
            
            if ((resolveInfo != null && component != null) || usePackageInfoData) {
                CacheEntry entry = usePackageInfoData?
                        createPackageEntry(component, packAppInfo):
                        createEntry(component, resolveInfo, null);
                        
                return entry.label;
            } else {
                return null;
            }
        }
    }
    
    /**
     * Returns null for a null or uncached component; nothing is loaded.
     */
    public String getCachedLabel(ComponentName component) {
        synchronized (iconEntries) {
            if(component != null) {    
                CacheEntry entry = iconEntries.get(component);
                if (entry != null) 
                    return entry.label;
                    
            } 
            return null;
        }
    }

    /**
     * Callers must hold the iconEntries lock. An existing entry is returned without refreshing. A
     * new one is put in the map first, then gets its label (label cache, then package manager,
     * then the activity class name) and its icon (resource manager, then the activity).
     */
    private CacheEntry createEntry(ComponentName component, ResolveInfo resolveInfo, HashMap<ComponentName, CharSequence> labelCache) {
        CacheEntry entry = iconEntries.get(component);
        if (entry == null) {
            entry = new CacheEntry();
            iconEntries.put(component, entry);

            ComponentName name = LauncherModel.getComponentName(resolveInfo);
            if (labelCache != null && labelCache.containsKey(name)) {
                entry.label = labelCache.get(name).toString();
            } else {
                entry.label = resolveInfo.loadLabel(packageManager).toString();
                if (labelCache != null) {
                    labelCache.put(name, entry.label);
                }
            }
            if (entry.label == null) {
                entry.label = resolveInfo.activityInfo.name;
            }

            Drawable d = rm.loadAppIcon(component);
            if(d == null) {
                d = resolveInfo.activityInfo.loadIcon(packageManager);
            }
            entry.icon = Utilities.createBitmapFromDrawable(d, launcher);
            entry.placeholderIcon = placeholderIcon;
            
        }
        return entry;
    }
    
    /**
     * Callers must hold the iconEntries lock. For a new entry the label check always passes, so
     * the label is the package name, and the icon is loaded from the package's ApplicationInfo. An
     * existing entry is returned unchanged.
     */
    private CacheEntry createPackageEntry(ComponentName component, android.content.pm.ApplicationInfo app) {
		CacheEntry entry = iconEntries.get(component);
		if(entry == null)
		{
			entry = new CacheEntry();
			iconEntries.put(component, entry);
			if(entry.label == null)
				entry.label = app.packageName;
			
			entry.icon = Utilities.createBitmapFromDrawable(app.loadIcon(packageManager), launcher);
			entry.placeholderIcon = placeholderIcon;
		}
		return entry;
    }

    /**
     * A null bitmap or an uncached component is ignored, and the lock covers only the lookup. When
     * recycleOldIcon is true the replaced bitmap is recycled, so the caller must know that nothing
     * else still draws it.
     */
    public void setIcon(ComponentName component, Bitmap bitmap, boolean recycleOldIcon) {
        if(bitmap != null) {
            CacheEntry entry;
            synchronized (iconEntries) {
                entry = iconEntries.get(component);
            }
            if (entry != null) {
                Bitmap oldIcon = entry.icon;
                entry.icon = bitmap;
                
                if(recycleOldIcon)
                    oldIcon.recycle();
            } 
        }        
    } 
    
}
