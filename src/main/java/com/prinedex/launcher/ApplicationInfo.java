/*
 * An entry for one launchable activity in the all-apps menu. It builds an explicit MAIN/LAUNCHER
 * intent from a component, carries usage counters and layout indices that fillValues writes into
 * ContentValues, and holds the icon, title, shadow and grayscale bitmaps that draw paints into a
 * cell at (x, y). While dragging is set, draw shows the item inside a lazily created
 * MenuFolderInfo preview. Otherwise it draws shadow, icon with an age- and animator-based alpha,
 * title, a lock or new badge and a count badge. The bounds methods write offsets into the shared
 * Utilities.tempCoords array, so each pair must be read before the next call, and badge bitmaps
 * are rendered once into static caches through Utilities.scratchCanvas.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Represents an app in AllAppsMenu.
 */
public class ApplicationInfo extends ItemInfo {

    CharSequence title;
    Intent intent;
    /**
     * State sets passed to Drawable.setState when the static badge bitmaps are rendered; static
     * and shared by every instance.
     */
    protected static int[] enabledState = new int[] {android.R.attr.state_enabled};
    protected static int[] pressedState = new int[] {android.R.attr.state_pressed};
    protected static int[] emptyState = new int[] {};

    /**
     * A bitmap containing the icon for this application.
     */
    Bitmap iconBitmap;
    
    /**
     * Written unchanged into the "appIndex" column; stays Integer.MAX_VALUE until something
     * assigns it.
     */
    int appIndex = Integer.MAX_VALUE;

    ComponentName componentName;
    /**
     * Written to the "container" column; the component-based constructors set it to -1, the
     * no-argument one leaves it 0.
     */
    long container2;
    /**
     * Copy of the package's ApplicationInfo.flags; drawNewBadge skips apps with FLAG_SYSTEM set.
     */
    int flags2;

    // Application usage information
    int executedCounter;
    /**
     * Wall-clock milliseconds: drawIcon compares it with System.currentTimeMillis to fade icons by
     * age.
     */
    long timestampRecent;
    /**
     * categoryIndex, appIndexInCategory and installedTime use -1 for unset, as set by
     * resetIndices.
     */
    int categoryIndex;
    int appIndexInCategory;
    long installedTime;
    int positionInContainer;

    /**
     * Once true, drawIcon skips both the age fade and the animator alpha.
     */
    boolean animationDone;

    Bitmap titleBitmap;
    Bitmap shadowBitmap;
    /**
     * Drawn in place of iconBitmap when colorMode is 1 and the grayscale cache is enabled.
     */
    Bitmap selectedBitmap;

    AllAppsMenu$MenuEditAnimator editAnimator;

    /**
     * dragging switches draw to the folder preview; folder is created on demand by drawFolder and
     * released on drag exit.
     */
    protected boolean dragging;
    protected MenuFolderInfo folder;
    protected ApplicationInfo dropTarget;

    /**
     * Leaves componentName, intent and editAnimator null and container2 at 0; toShortcutInfo
     * rebuilds a missing intent.
     */
    ApplicationInfo() {
        itemType = 0;
        resetIndices();
    }

    /**
     * Title and bitmaps are not set here; drawIcon skips the cell until iconBitmap, titleBitmap
     * and shadowBitmap are all filled.
     */
    public ApplicationInfo(android.content.pm.ApplicationInfo ai,
            ComponentName componentName) {
        this.componentName = componentName;
        this.container2 = -1L;
        setupIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        flags2 = ai.flags;
        editAnimator = new AllAppsMenu$MenuEditAnimator();
        resetIndices();
    }

    /**
     * Must not hold the Context.
     */
    public ApplicationInfo(ResolveInfo info) {
        // The component pairs the owning package name with the activity class name.
        componentName = new ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
        this.container2 = -1L;
        setupIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        flags2 = info.activityInfo.applicationInfo.flags;
        editAnimator = new AllAppsMenu$MenuEditAnimator();
        resetIndices();
    }

    /**
     * Must not hold the Context.
     */
    public ApplicationInfo(ResolveInfo info, IconCache iconCache,
            HashMap labelCache) {
        componentName = new ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
        this.container2 = -1L;

        setupIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        iconCache.loadResolveInfo(this, info, labelCache);

        flags2 = info.activityInfo.applicationInfo.flags;
        editAnimator = new AllAppsMenu$MenuEditAnimator();
        resetIndices();
    }

    /**
     * Called last by every constructor.
     */
    void resetIndices() {
        categoryIndex = -1;
        appIndexInCategory = -1;
        installedTime = -1;
    }

    /**
     * setFlags replaces any earlier flags rather than adding to them; the method also resets
     * itemType to 0.
     */
    final void setupIntent(ComponentName componentName, int launchFlag) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(launchFlag);
        itemType = 0;
    }

    @Override
    public String toString() {
        String titleString = (title != null) ? title.toString() : null;
        return "ApplicationInfo" + "(title=" + titleString + ")";
    }

    /**
     * Each element must be an ApplicationInfo or the cast throws ClassCastException.
     */
    public static void dumpItems(String tag, String prefix, ArrayList items) {
        Log.d(tag, prefix + " size=" + items.size());
        for (ListIterator i = items.listIterator(); i.hasNext(); ) {
            ApplicationInfo e = (ApplicationInfo)i.next();
            Log.d(tag, "   title=\"" + e.title + "\""
                    + " titleBitmap=" + e.titleBitmap
                    + " iconBitmap=" + e.iconBitmap);
        }        
    }

    /**
     * A missing intent is logged and rebuilt from componentName with the default launch flags
     * before copying.
     */
    public ShortcutInfo toShortcutInfo() {
        if (intent == null) {
            Log.e("ApplicationInfo", "intent is a null. " + this);
            setupIntent(componentName, Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return new ShortcutInfo(this);
    }

    @Override
    void fillValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("appIndex", appIndex);
        values.put("title", title == null ? "" : title.toString());
        values.put("intent", intent != null ? intent.toUri(0) : "");
        values.put("executedCounter", executedCounter);
        values.put("timestampRecent", timestampRecent);
        values.put("categoryIndex", categoryIndex);
        values.put("appIndexInCategory", appIndexInCategory);
        values.put("installedTime", installedTime);
        values.put("container", this.container2);
        values.put("positionInContainer", positionInContainer);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView view, Object dragInfo) {
        // Dragging a folder over this item is ignored; any other payload must be an
        // ApplicationInfo, since it is cast without a check.
        if (!(dragInfo instanceof MenuFolderInfo)) {
            setDragging(true);
            setDropTarget((ApplicationInfo) dragInfo);
        }
    }

    /**
     * Also recycles and drops the preview folder, so the next drag builds a new one.
     */
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView view, Object dragInfo) {
        setDragging(false);
        setDropTarget(null);
        releaseFolder();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public void setDropTarget(ApplicationInfo dropTarget) {
        this.dropTarget = dropTarget;
    }

    /**
     * Cached in a static field shared by every instance and never reset here, so later calls
     * ignore context. Built by pointing the shared scratchCanvas at a new bitmap of the drawable's
     * intrinsic size.
     */
    private static Bitmap normalIcon;

    static Bitmap loadNormalIcon(Context context) {
        if (normalIcon != null) {
            return normalIcon;
        }
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.boxed_up);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = Utilities.scratchCanvas;
        canvas.setBitmap(bitmap);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        drawable.setState(emptyState);
        drawable.draw(canvas);
        normalIcon = bitmap;
        return normalIcon;
    }

    private static Bitmap pressedIcon;

    /**
     * Same drawable as loadNormalIcon, rendered with pressedState into a separate cache.
     */
    static Bitmap loadPressedIcon(Context context) {
        if (pressedIcon != null) {
            return pressedIcon;
        }
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.boxed_up);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = Utilities.scratchCanvas;
        canvas.setBitmap(bitmap);

        // Draw a selector effect for pressed state
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        drawable.setState(pressedState);
        drawable.draw(canvas);
        pressedIcon = bitmap;
        return pressedIcon;
    }

    private static Bitmap badgeIcon;

    /**
     * Renders the update badge drawable in its default state; drawNewBadge and computeCountBounds
     * both use it.
     */
    static Bitmap loadBadgeIcon(Context context) {
        if (badgeIcon != null) {
            return badgeIcon;
        }
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.ic_boxed_update_badge_blue);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = Utilities.scratchCanvas;
        canvas.setBitmap(bitmap);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        drawable.draw(canvas);
        badgeIcon = bitmap;
        return badgeIcon;
    }

    /**
     * Count badges are drawn only in the non-dragging path.
     */
    public void draw(AllAppsMenu allAppsMenu, Canvas canvas, int x, int y,
            Paint paint, boolean supportAnimations) {
        if (dragging) {
            drawFolder(allAppsMenu, canvas, x, y, paint);
        } else {
            drawIcon(allAppsMenu, canvas, x, y, paint, supportAnimations);
            drawBadges(allAppsMenu, canvas, x, y);
        }
    }

    private void drawIcon(AllAppsMenu allAppsMenu, Canvas canvas, int x, int y,
            Paint paint, boolean supportAnimations) {

        boolean bubbleVisible = allAppsMenu.isBubbleVisible();
        boolean animationsEnabled = allAppsMenu.isAnimationsEnabled();
        boolean grayscaleCacheEnabled = allAppsMenu.isCacheEnabled();
        ColorMatrixColorFilter filter = allAppsMenu.getColorFilter();
        AlphaAnimator thisAnimator = allAppsMenu.getCurrentAlphaAnimator();

        Bitmap icon = this.iconBitmap;
        Bitmap grayscaleIcon = this.selectedBitmap;
        Bitmap title = this.titleBitmap;
        Bitmap shadow = this.shadowBitmap;

        // All three bitmaps are needed because the bounds methods read their sizes; a missing one
        // skips the whole cell.
        if (icon == null || title == null || shadow == null) {
            return;
        }

        // Saves original alpha value
        final int originalAlpha = paint.getAlpha();

        // Saves original color filter object
        final ColorFilter originalColorFilter = paint.getColorFilter();

        // Computes and returns icon/shadow/title positions.
        computeIconBounds(allAppsMenu, Utilities.tempCoords);
        // tempCoords is overwritten by each compute call, so each pair is copied into locals
        // first: iv/ih place the icon, tv/th the shadow bitmap, sv/sh the title.
        final int iv = y + Utilities.tempCoords[1];
        final int ih = x + Utilities.tempCoords[0];
        computeTitleBounds(allAppsMenu, Utilities.tempCoords);
        final int tv = y + Utilities.tempCoords[1];
        final int th = x + Utilities.tempCoords[0];
        computeLabelBounds(allAppsMenu, Utilities.tempCoords);
        final int sv = y + Utilities.tempCoords[1];
        final int sh = x + Utilities.tempCoords[0];

        // The drop shadow is drawn only for styleMode 0 with animations supported. It is sized
        // from the shadow bitmap in debug mode without the bubble, and from the icon otherwise.
        if (Utilities.styleMode == 0 && supportAnimations) {
            // draw shadow
            canvas.save();
            if (AllAppsMenu.enableDebug && !bubbleVisible) {
                canvas.translate(th, tv);
                // draw shadow
                Utilities.drawCenteredShadowStyled(canvas, shadow.getWidth(),
                        shadow.getHeight(), true, shadow);
            } else {
                canvas.translate(ih, iv);
                // draw shadow
                Utilities.drawCenteredShadowStyled(canvas, icon.getWidth(),
                        icon.getHeight(), true, icon);
            }
            canvas.restore();
        }

        // In that same debug mode, the shadow bitmap itself is drawn at the computeTitleBounds
        // position.
        if (AllAppsMenu.enableDebug && !bubbleVisible) canvas.drawBitmap(shadow, th, tv, paint);

        if (!animationsEnabled) {
            // Draws icon bitmap.
            canvas.drawBitmap(icon, ih, iv, paint);
        } else {
            // Starts opaque and stays 255 when animationDone is set or legacyRendering is off.
            int alpha = 0xFF;

            // Computes animation progress.
            if (!animationDone && AllAppsMenu.legacyRendering) {
                long delta = System.currentTimeMillis() - timestampRecent;
                if (delta > AllAppsMenu.defaultRetentionMillis) {
                    // Age beyond the retention period becomes a step count, capped at
                    // switcherSteps, and each step lowers alpha by alphaStep. With delta equal to
                    // 3.5 oneDayMillis, step is 3 - 1 = 2, and alphaStep 20 gives 215.
                    int step = (int) (delta / AllAppsMenu.oneDayMillis) - 1;
                    if (step > AllAppsMenu.switcherSteps) {
                        step = (int) AllAppsMenu.switcherSteps;
                    }
                    alpha = 0xFF - step * (int) AllAppsMenu.alphaStep;
                }
    
                // Animates alpha value to draw icon fade in/out.
                // Note: this animation is assuming that text label is using same
                // alpha animation implementation.
                if (thisAnimator != null) {
                    // While running, the animator maps the age alpha to a frame value and
                    // postInvalidate schedules another frame; once over, finish fires
                    // onAnimationEnd only on its first call.
                    boolean isRunning = !thisAnimator.isFinished();
                    if (isRunning) {
                        final int curAlpha = thisAnimator
                                .computeAlpha(alpha);
                        paint.setAlpha(curAlpha);
                        allAppsMenu.postInvalidate();
                    } else {
                        thisAnimator.finish();
                    }
                }
                // When isDrawEnabled is true, this overwrites the animator's value with the age
                // alpha.
                if (allAppsMenu.isDrawEnabled()) {
                    paint.setAlpha(alpha);
                }
            }

            // NOTE: use colorMode settings for color filter
            if (AllAppsMenu.colorMode == 0) {
                if (AllAppsMenu.menuPageCount == 1) {
                    if (grayscaleCacheEnabled) {
                        paint.setColorFilter(filter);
                    }
                } else if (AllAppsMenu.menuPageCount == 2) {
                    if (grayscaleCacheEnabled && alpha != 255){
                        paint.setColorFilter(filter);
                    }
                }
                canvas.drawBitmap(icon, ih, iv, paint);
            } else if (AllAppsMenu.colorMode == 1) {
                if (AllAppsMenu.menuPageCount == 1) {
                    if (grayscaleCacheEnabled && grayscaleIcon != null) {
                        canvas.drawBitmap(grayscaleIcon, ih, iv, paint);
                    } else {
                        canvas.drawBitmap(icon, ih, iv, paint);
                    }
                } else if (AllAppsMenu.menuPageCount == 2) {
                    if (grayscaleCacheEnabled && grayscaleIcon != null && alpha != 255){
                        canvas.drawBitmap(grayscaleIcon, ih, iv, paint);
                    } else {
                        canvas.drawBitmap(icon, ih, iv, paint);
                    }
                } else {
                    canvas.drawBitmap(icon, ih, iv, paint);
                }
            }

            // With experimentalFlag the paint is reset here, so the title and badges use the
            // original alpha and filter instead of the icon's.
            if (AllAppsMenu.experimentalFlag) {
                // restores alpha
                paint.setAlpha(originalAlpha);
                // restores color filter
                paint.setColorFilter(originalColorFilter);
            }
        }

        // With the bubble, only the top half of the title is drawn, matching the half title height
        // that getVerticalOffset reserves.
        if (bubbleVisible) {
            canvas.save();
            canvas.clipRect(sh, sv, sh + title.getWidth(), sv + title.getHeight() / 2);
            canvas.drawBitmap(title, sh, sv, paint);
            canvas.restore();
        } else {
            // Draws title bitmap.
            canvas.drawBitmap(title, sh, sv, paint);
        }

        // The lock badge takes precedence and is drawn with the current paint alpha; the new badge
        // is tried only when drawLockBadge returns false.
        if (!drawLockBadge(allAppsMenu, canvas, x, y, paint.getAlpha())) {
            drawNewBadge(allAppsMenu, canvas, x, y, paint.getAlpha());
        }

        // Restores original alpha value
        paint.setAlpha(originalAlpha);

        // Restores original color filter object
        paint.setColorFilter(originalColorFilter);
    }

    /**
     * Returns true for every locked component, even when the pressed badge is hidden and nothing
     * is drawn. The badge sits inside the icon's top-right corner: left edge ih + icon width -
     * badge width, top iv.
     */
    private boolean drawLockBadge(AllAppsMenu menu, Canvas canvas, int x, int y,
            int alpha) {
        Launcher launcher = menu.getLauncher();
        LauncherLockSettings lockSettings = ((LauncherApplication) launcher
                .getApplicationContext()).lockSettings;

        boolean isLocked = false;
        if (this.intent != null && this.intent.getComponent() != null) {
            isLocked = lockSettings.isLocked(this.intent.getComponent());
        }

        if (isLocked) {
            computeIconBounds(menu, Utilities.tempCoords);
            final int iv = y + Utilities.tempCoords[1];
            final int ih = x + Utilities.tempCoords[0];

            // Draws with the menu's item paint, temporarily set to the given alpha and then
            // restored.
            final Paint paint = menu.getItemPaint();
            final int originalAlpha = paint.getAlpha();
            paint.setAlpha(alpha);
            if (launcher.isBadgePressed(this)) {
                if (!launcher.isBadgeHidden()) {
                    Bitmap badge = loadPressedIcon(menu.getLauncher());
                    canvas.drawBitmap(badge, ih + this.iconBitmap.getWidth()
                            - badge.getWidth(), iv, paint);
                }
            } else {
                Bitmap badge = loadNormalIcon(menu.getLauncher());
                canvas.drawBitmap(badge, ih + this.iconBitmap.getWidth()
                        - badge.getWidth(), iv, paint);
            }
            paint.setAlpha(originalAlpha);
            return true;
        }
        return false;
    }

    /**
     * The badge is centered on the icon's top-right corner, then pushed left to stay inside the
     * cell and down to stay below its top. With cell x 0, width 100, ih 10, icon 80 and badge 24,
     * that gives 90 - 12 = 78; its right edge 102 exceeds 100, so it shifts to 76.
     */
    private void drawNewBadge(AllAppsMenu menu, Canvas canvas, int x, int y,
            int alpha) {
        Launcher launcher = menu.getLauncher();
        LauncherLockSettings lockSettings = ((LauncherApplication) launcher
                .getApplicationContext()).lockSettings;

        boolean isLocked = false;
        if (this.intent != null && this.intent.getComponent() != null) {
            isLocked = lockSettings.isLocked(this.intent.getComponent());
        }

        Bitmap badge = loadBadgeIcon(launcher);

        // Shown only for unlocked, non-system apps while the menu's selection mode is enabled.
        boolean shouldDrawNewBadge = !isLocked && menu.isSelectionEnabled()
                && (flags2 & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0;

        if (shouldDrawNewBadge) {
            computeIconBounds(menu, Utilities.tempCoords);
            int iv = y + Utilities.tempCoords[1];
            int ih = x + Utilities.tempCoords[0];
            int badgeCoordX = (ih + this.iconBitmap.getWidth()) - badge.getWidth()
                    / 2;
            int badgeCoordY = iv - badge.getHeight() / 2;

            // If badge overlaps next column
            if (badgeCoordX + badge.getWidth() > x + menu.getCellWidth()) {
                badgeCoordX -= (badgeCoordX + badge.getWidth())
                        - (x + menu.getCellWidth());
            }

            // If badge overlaps upper cell
            if (badgeCoordY < y) {
                badgeCoordY = y;
            }

            canvas.drawBitmap(badge, badgeCoordX, badgeCoordY, null);
        }
    }

    /**
     * Passes the icon's absolute rectangle so the count is centered on the icon.
     */
    private void drawBadges(AllAppsMenu menu, Canvas canvas, int x, int y) {
        if (Launcher.showBadges == false) return;
        if (iconBitmap == null || titleBitmap == null || shadowBitmap == null) return;
        computeIconBounds(menu, Utilities.tempCoords);
        int iv = y + Utilities.tempCoords[1];
        int ih = x + Utilities.tempCoords[0];
        drawBadgeCount(menu.getLauncher(), canvas, ih, iv,
                this.iconBitmap.getWidth(), this.iconBitmap.getHeight());
    }

    /**
     * Draws nothing when badges are off, without a launcher or intent, or when the component's
     * count is 0 or less. The center is the icon center shifted by badgeOffsetX and badgeOffsetY.
     */
    void drawBadgeCount(Launcher launcher, Canvas canvas, int x, int y, int width, int height) {
        if (Launcher.showBadges == false) {
            return;
        }
        if (launcher == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        int badgeCount = launcher.getBadgeCounts().getBadgeCount(intent.getComponent());
        if (badgeCount > 0) {
            int centerX = (int) (x + width / 2.0f + Launcher.badgeOffsetX);
            int centerY = (int) (y + height / 2.0f + Launcher.badgeOffsetY);
            launcher.getBadgePainter().draw(canvas, badgeCount, centerX, centerY);
        }
    }

    /**
     * Offsets are relative to the cell origin. The icon is centered horizontally (cell 100, icon
     * 80 gives 10); without the bubble it is also centered within the shadow's height (shadow 90
     * gives verticalOffset + 5). All three bitmaps are read through getVerticalOffset, so none may
     * be null.
     */
    public void computeIconBounds(AllAppsMenu menu, int[] result) {
        boolean bubbleVisible = menu.isBubbleVisible();
        int cellWidth = menu.getCellWidth();
        int shadowHeight = this.shadowBitmap.getHeight();
        int iconHeight = this.iconBitmap.getHeight();
        int horizontalOffset = getHorizontalOffset(menu);
        int verticalOffset = getVerticalOffset(menu);

        int ih = horizontalOffset + (cellWidth - this.iconBitmap.getWidth()) / 2;
        int iv;
        if (!bubbleVisible) {
            iv = verticalOffset + (shadowHeight - iconHeight) / 2;
        } else {
            iv = verticalOffset;
        }

        result[0] = ih;
        result[1] = iv;
    }

    /**
     * drawIcon draws the shadow bitmap at this position: centered by the shadow's width, at the
     * top of the content block.
     */
    public void computeTitleBounds(AllAppsMenu menu, int[] result) {
        int cellWidth = menu.getCellWidth();
        int shadowWidth = this.shadowBitmap.getWidth();
        int horizontalOffset = getHorizontalOffset(menu);
        int verticalOffset = getVerticalOffset(menu);

        int tv = verticalOffset;
        int th = horizontalOffset + (cellWidth - shadowWidth) / 2;

        result[0] = th;
        result[1] = tv;
    }

    /**
     * Title position: centered by its own width, placed below the shadow (or below the icon when
     * the bubble is visible) plus bottomPadding. Vertical offset 8, padding 4 and shadow 90 give
     * 102.
     */
    public void computeLabelBounds(AllAppsMenu menu, int[] result) {
        boolean bubbleVisible = menu.isBubbleVisible();
        int bottomPadding = menu.getBottomPadding();
        int cellWidth = menu.getCellWidth();
        int titleWidth = this.titleBitmap.getWidth();
        int shadowHeight = this.shadowBitmap.getHeight();
        int iconHeight = this.iconBitmap.getHeight();
        int horizontalOffset = getHorizontalOffset(menu);
        int verticalOffset = getVerticalOffset(menu);

        int sh = horizontalOffset + (cellWidth - titleWidth) / 2;
        int sv;
        if (bubbleVisible) {
            sv = verticalOffset + bottomPadding + iconHeight;
        } else {
            sv = verticalOffset + bottomPadding + shadowHeight;
        }

        result[0] = sh;
        result[1] = sv;
    }

    /**
     * Top-right slot relative to the cell and not shifted by the offsets: right edge of the
     * centered shadow minus badge width. Cell 100, shadow 90 and badge 24 give 100 - 5 - 24 = 71,
     * at top 0.
     */
    public void computeCountBounds(AllAppsMenu menu, int[] result) {
        final int cellWidth = menu.getCellWidth();
        int shadowWidth = this.shadowBitmap.getWidth();

        final Launcher launcher = menu.getLauncher();
        Bitmap badge = loadBadgeIcon(launcher);
        final int pv = 0;
        final int ph = cellWidth - (cellWidth - shadowWidth) / 2
                - badge.getWidth();

        result[0] = ph;
        result[1] = pv;
    }

    @SuppressWarnings("unused")
    public int getHorizontalOffset(AllAppsMenu menu) {
        int horizontalOffset = 0;
        return horizontalOffset;
    }

    /**
     * Centers the content block in the height returned by getCellHeight. The bubble counts
     * half the title, matching its half-clipped draw. Example: 120 - (80 + 4 + 20) = 16, so the
     * offset is 8.
     */
    @SuppressWarnings("unused")
    public int getVerticalOffset(AllAppsMenu menu) {
        boolean bubbleVisible = menu.isBubbleVisible();
        int bottomPadding = menu.getBottomPadding();
        int cellHeight = menu.getCellHeight();
        int shadowHeight = this.shadowBitmap.getHeight();
        int iconHeight = this.iconBitmap.getHeight();
        int titleHeight = this.titleBitmap.getHeight();
        int verticalOffset;
        if (bubbleVisible) {
            verticalOffset = (cellHeight - (iconHeight + bottomPadding + titleHeight / 2)) / 2;
        } else {
            // Without the bubble, the block is shadow, padding and the full title.
            verticalOffset = (cellHeight - (shadowHeight + bottomPadding + titleHeight)) / 2;
        }
        return verticalOffset;
    }

    private void drawFolder(AllAppsMenu allAppsMenu, Canvas canvas, int x, int y,
            Paint paint) {
        // The preview is centered in a box sized by MenuFolderInfo.getFolderWidth and
        // getFolderHeight, not the menu cell.
        int cellWidth = MenuFolderInfo.getFolderWidth(allAppsMenu);
        int cellHeight = MenuFolderInfo.getFolderHeight(allAppsMenu);
        // Created and its bitmaps prepared on the first frame of a drag; later frames reuse it.
        if (this.folder == null) {
            this.folder = new MenuFolderInfo(allAppsMenu.getLauncher());
            this.folder.updateBitmaps(allAppsMenu.getLauncher(), allAppsMenu);
        }
        // Emptied and refilled with this item alone on every frame.
        if (this.folder.items.size() > 0) {
            this.folder.items.clear();
        }
        this.folder.addItemSilently(this);
        this.folder.drawCentered(allAppsMenu, canvas, x, y, cellWidth, cellHeight, paint);
    }

    private void releaseFolder() {
        if (this.folder != null) {
            // Bitmaps are recycled before the reference is dropped.
            this.folder.recycleBitmaps();
        }
        this.folder = null;
    }

    /**
     * Orders by ascending appIndexInCategory, so unset items (-1) sort ahead of any non-negative
     * index. Comparing instead of subtracting cannot overflow, and arguments must be
     * ApplicationInfo.
     */
    static class SortApplicationInfoByAppIndexInCategory implements Comparator<Object> {
        public int compare(Object object1, Object object2) {
            ApplicationInfo a = (ApplicationInfo) object1;
            ApplicationInfo b = (ApplicationInfo) object2;
            return compareAppIndexInCategory(a, b);
        }

        public int compareAppIndexInCategory(ApplicationInfo a, ApplicationInfo b) {
            return a.appIndexInCategory < b.appIndexInCategory ? -1 : (a.appIndexInCategory == b.appIndexInCategory ? 0 : 1);
        }
    }

}
