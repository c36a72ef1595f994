/*
 * Launchable item data: a title, an intent and several icon sources, plus the logic that picks
 * which icon to show and how the item is written to a ContentValues row. getIcon prefers a custom
 * icon, and otherwise loads the intent's icon from an IconCache once and keeps it. fillValues
 * chooses between storing the bitmap and storing a resource reference. drawIcon paints a badge
 * count next to a given icon position.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Represents a launchable application. An application is made of a name (or title), an intent
 * and an icon.
 */

class ShortcutInfo extends ItemInfo {

    /**
     * The application name.
     */
    CharSequence title;

    /**
     * The intent used to start the application.
     */
    Intent intent;

    /**
     * The application icon.
     */
    private Bitmap iconBitmap;
    private Bitmap cachedIcon;

    /**
     * Icon that takes precedence over the intent's icon when set.
     */
    private Bitmap customIcon;

    /**
     * Reference to the shortcut icon as an application's resource.
     */
    Intent.ShortcutIconResource iconResource;

    /**
     * Indicates that the icon is a Bitmap, not a Drawable.
     */
    boolean usesBitmapIcon;

    /**
     * In fillValues, a custom icon that did not come from a resource has its bitmap written even
     * though the icon type stays 0.
     */
    boolean iconIsCustom;
    boolean fromResource;
    /**
     * Written as positionInContainer by fillValues.
     */
    int position;
    long id;
    int screen2;

    ShortcutInfo() {
        // Type 1 marks a shortcut; setActivity switches it to 0, an application.
        itemType = 1;
    }

    public ShortcutInfo(ApplicationInfo info) {
        super(info);
        title = info.title.toString();
        // The Intent copy constructor gives this shortcut its own intent, so later changes to it
        // do not reach the ApplicationInfo's intent.
        intent = new Intent(info.intent);
        usesBitmapIcon = false;
    }

    public void setCustomIcon(Bitmap b) {
        // Does not clear iconBitmap; the custom icon simply wins in getIcon while it is set.
        customIcon = b;
    }

    public void setIconBitmap(Bitmap b) {
        iconBitmap = b;
        cachedIcon = null;
    }

    public Bitmap getIcon(IconCache iconCache) {
        if (customIcon != null) {
            return customIcon;
        } else {
            if (iconBitmap == null) {
                // Loaded lazily and kept, so later calls return this bitmap without asking the
                // cache again, until setIconBitmap replaces it.
                iconBitmap = iconCache.getIconForIntent(intent);
            }
            return iconBitmap;
        }
    }

    final void setActivity(ComponentName className, int launchFlags) {
        // Builds a main launcher intent for the given component with the given flags, replacing
        // any earlier intent.
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = 0;
    }

    @Override
    void fillValues(ContentValues values) {
        super.fillValues(values);

        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        // Icon type 1 stores the bitmap; type 0 stores the package and resource name when
        // iconResource is set.
        if (usesBitmapIcon) {
            values.put("iconType", 1);
            fillIcon(values, iconBitmap);
        } else {
            if (iconIsCustom && !fromResource) {
                fillIcon(values, iconBitmap);
            }
            values.put("iconType", 0);
            if (iconResource != null) {
                values.put("iconPackage", iconResource.packageName);
                values.put("iconResource", iconResource.resourceName);
            } 
        }
        values.put("positionInContainer", position);
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + title.toString() + ")";
    }

    @Override
    void reset() {
        super.reset();
    }

    void drawIcon(Launcher launcher,
            Canvas c,
            int left,
            int top,
            int drawableW,
            int drawableH){
        // Draws nothing when badges are off or when the count for the intent's component is 0 or
        // less.
        if(Launcher.showBadges){
            final int count = launcher.getBadgeCounts().getBadgeCount(intent.getComponent());
            if(count>0){
                
                // The badge centre is the icon's centre plus the launcher's offsets; for example,
                // left 26 and width 48 give 26 + 24 + badgeOffsetX.
                left = (int) (left + drawableW/2.0f + Launcher.badgeOffsetX);
                top = (int) (top + drawableH/2.0f + Launcher.badgeOffsetY);
                launcher.getBadgePainter().draw(c, count, left, top);
            }
        }
    }
    
}
