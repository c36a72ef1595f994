/*
 * Models one folder in the all-apps menu: its child ApplicationInfo entries, a border colour and
 * the scroll state used while the folder opens or closes. updateBitmaps tints the menu's
 * bottom-edge drawable, renders the frame into iconBitmap and the label into titleBitmap. draw and
 * renderToBitmap then lay those over the child icons, which drawItems places in cells computed by
 * Utilities.computeCellRect. Every size comes from static dimensions, so loadDimens has to run
 * before any bitmap or rectangle is computed. animateOpen and animateClose set scroll end points,
 * and the listener installed by setAnimator moves scrollOffset between them; drawItems reads that
 * offset.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class MenuFolderInfo extends ApplicationInfo {

    /**
     * Child entries in display order, stored raw and cast on read; addItem and addItemSilently use
     * equals to keep duplicates out.
     */
    ArrayList items = new ArrayList();

    boolean expanded = false;

    /**
     * Values returned by getDropZone; zoneNone equals the literal -1 it returns when there is no
     * position.
     */
    static int zoneNone = -1;
    static int zoneLeft = 0;
    static int zoneRight = 1;
    static int zoneCenter = 2;

    /**
     * Vertical shift in pixels that drawItems applies to the child grid; scrollStart and
     * scrollTarget are the end points the animator listener interpolates between.
     */
    protected int scrollOffset;
    protected int scrollTarget;
    protected int scrollStart;

    /**
     * When null, animateOpen and animateClose only clear their flag and scrollOffset is not
     * animated.
     */
    private SimpleAnimator animator;

    MenuFolder folder2 = null;
    /**
     * ARGB colour that tints the frame, sets the label colour and is saved as the bordercolor
     * column.
     */
    int borderColor;
    /**
     * Set while an open or close runs, so that a second request is ignored; cleared in
     * onAnimationEnd, or straight away when there is no animator.
     */
    boolean opening;
    boolean closing;

    /**
     * Shared by every folder and zero until loadDimens runs; with maxFolderWidth at zero,
     * getFolderWidth gives 0 for any positive cell width and createFolderBitmap returns null.
     */
    private static int paddingLeft;
    private static int paddingRight;
    private static int paddingTop;
    private static int paddingBottom;
    private static int labelHeight;
    private static int labelOffset;
    private static float reflectionGap;
    private static int maxFolderWidth;
    private static int maxFolderHeight;

    /**
     * Reused on each applyColorFilter call; setSaturation rewrites all of its values first, so
     * tints from earlier calls do not pile up.
     */
    private ColorMatrix colorMatrix = new ColorMatrix();

    public MenuFolderInfo(Context context) {
        // Item type 6 marks the entry as a folder; the bitmaps start as icon-cache defaults until
        // updateBitmaps draws the real ones.
        itemType = 6;

        // Create the new folder
        editAnimator = new AllAppsMenu$MenuEditAnimator();
        installedTime = System.currentTimeMillis();
        title = context.getString(R.string.menu_new_folder_name);
        // The component name below joins the title with the current time in milliseconds, so
        // folders created at different moments get different names.
        container2 = -1L;

        // Create a component name
        componentName = new ComponentName("com.prinedex.launcher", title.toString() + System.currentTimeMillis());

        // The initial border colour comes from ColorPickerViewPaletteLimited; updateBitmaps later
        // turns it into the tint and the label colour.
        borderColor = ColorPickerViewPaletteLimited.nextDefaultColor(false);

        // Default bitmaps from the application's cache
        LauncherApplication application = (LauncherApplication) context.getApplicationContext();
        shadowBitmap = application.getIconCache().getPlaceholderIcon();
        iconBitmap = application.getIconCache().getDefaultActivityIcon();
        titleBitmap = application.getIconCache().getDefaultTitle();

        opening = false;
        closing = false;
    }

    /**
     * Must run before any size is computed. labelOffset and reflectionGap use
     * getDimensionPixelOffset, which truncates; the others use getDimensionPixelSize, which rounds
     * and keeps any non-zero size at one pixel or more.
     */
    public static void loadDimens(Context context) {
        final Resources res = context.getResources();
        paddingLeft = res.getDimensionPixelSize(R.dimen.app_menu_folder_padding_left);
        paddingRight = res.getDimensionPixelSize(R.dimen.app_menu_folder_padding_right);
        paddingTop = res.getDimensionPixelSize(R.dimen.app_menu_folder_padding_top);
        paddingBottom = res.getDimensionPixelSize(R.dimen.app_menu_folder_padding_bottom);
        labelHeight = res.getDimensionPixelSize(R.dimen.app_menu_folder_label_height);
        labelOffset = res.getDimensionPixelOffset(R.dimen.app_label_offset_y);
        reflectionGap = res.getDimensionPixelOffset(R.dimen.app_reflection_gap);
        maxFolderWidth = res.getDimensionPixelSize(R.dimen.app_menu_folder_max_width);
        maxFolderHeight = res.getDimensionPixelSize(R.dimen.app_menu_folder_max_height);
    }

    public void updateBitmaps(Launcher launcher, AllAppsMenu menu) {
        // The tint goes on first because createFolderBitmap draws the bottom-edge drawable through
        // drawBackdrop, and that drawable must already carry this folder's filter.
        applyColorFilter(menu);
        iconBitmap = createFolderBitmap(menu, this);
        titleBitmap = createLabelBitmap(menu, title.toString(), ColorPickerViewPaletteLimited.getColorMarker(borderColor));
    }

    /**
     * Add an item to the folder
     */
    public void addItem(ApplicationInfo item) {
        // Skips an item that is already present and resets the new item's appIndex to -1;
        // addItemSilently adds the same way but leaves appIndex alone.
        if (!items.contains(item)) {
            items.add(item);
            item.appIndex = -1;
        }
    }

    public void addItemSilently(ApplicationInfo item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void removeItem(ApplicationInfo item) {
        // Removes the first equal entry, and an absent item changes nothing; run
        // updateItemPositions afterwards to renumber.
        items.remove(item);
    }

    public ArrayList releaseFolder() {
        // Hands back the live list, so any change made through it changes this folder.
        return items;
    }

    /**
     * Draws the frame: the backdrop over the top labelHeight pixels and the footer below it.
     * Returns null when either size is zero or negative, as happens before loadDimens. Uses
     * ARGB_4444 when Launcher.useLowQualityBitmaps is set.
     */
    static Bitmap createFolderBitmap(AllAppsMenu menu, MenuFolderInfo info) {
        final Launcher launcher = menu.getLauncher();
        final int height = getFolderHeight(menu);
        final int width = getFolderWidth(menu);

        Bitmap folder = null;

        if (width > 0 && height > 0) {
            folder = Bitmap.createBitmap(width, height, Launcher.useLowQualityBitmaps ? Bitmap.Config.ARGB_4444
                    : Bitmap.Config.ARGB_8888);
            info.drawFrame(launcher, new Canvas(folder), 0, 0, width, height, menu);
        }

        return folder;
    }

    /**
     * The label is as wide as the folder and labelHeight tall, with its text placed at
     * labelOffset.
     */
    static Bitmap createLabelBitmap(AllAppsMenu menu, String label, int color) {
        final Launcher launcher = menu.getLauncher();
        final int width = getFolderWidth(menu);
        final int height = labelHeight;
        final int offsetY = labelOffset;

        return Utilities$BubbleText.getInstance(launcher).createLabelBitmap(label, width, height, offsetY, color);
    }

    /**
     * Combines frame, label and child icons into a new bitmap. There is no size check here, and
     * Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
     */
    Bitmap renderToBitmap(AllAppsMenu menu) {
        menu.getLauncher();

        int hgt = getFolderHeight(menu);
        int wdt = getFolderWidth(menu);
        Bitmap foo = Bitmap.createBitmap(wdt, hgt, Launcher.useLowQualityBitmaps ? Bitmap.Config.ARGB_4444
                : Bitmap.Config.ARGB_8888);
        drawContents(menu, new Canvas(foo), 0, 0, wdt, hgt, menu.getItemPaint());
        return foo;
    }

    /**
     * Centres the folder in its cell. With cell width 100 and folder width 80, drawing starts at x
     * + 10. getCellHeight() serves as the cell height here, as it does in getFolderHeight.
     */
    void drawCentered(AllAppsMenu menu, Canvas canvas, int x, int y, int width, int height, Paint paint) {
        drawContents(menu, canvas, x + (menu.getCellWidth() - width) / 2, y
                + (menu.getCellHeight() - height) / 2, width, height, paint);
    }

    /**
     * Needs iconBitmap and titleBitmap to be set, so after recycleBitmaps call updateBitmaps
     * before drawing again. The child grid starts below the label band and gets the rest of the
     * height.
     */
    private void drawContents(AllAppsMenu menu, Canvas canvas, int x, int y, int width, int height, Paint paint) {
        final int labelHeight = MenuFolderInfo.labelHeight;
        canvas.drawBitmap(iconBitmap, x, y, paint);
        // reflectionGap is a float, so the label can land on a fractional y.
        canvas.drawBitmap(titleBitmap, x, y + reflectionGap, paint);
        drawItems(menu, canvas, x, y + labelHeight, width, height - labelHeight);

    }

    private void drawFrame(Launcher launcher, Canvas canvas, int x, int y, int width, int height, AllAppsMenu menu) {
        final int labelHeight = MenuFolderInfo.labelHeight;
        // With height 100 and labelHeight 20, the backdrop covers y to y+20 and the footer covers
        // y+20 to y+100.
        drawBackdrop(launcher, canvas, x, y, width, labelHeight, menu);
        drawFooter(launcher, canvas, x, y + labelHeight, width, height - labelHeight, menu);
    }

    private void drawBackdrop(Launcher launcher, Canvas canvas, int x, int y, int width, int height, AllAppsMenu menu) {
        final Drawable back = menu.getTopEdgeDrawable();
        final Drawable shadow = menu.getBottomEdgeDrawable();

        back.setBounds(x, y, x + width, y + height);
        shadow.setBounds(x, y, x + width, y + height);

        // The shadow goes down first so that back lies over it; the shadow is the drawable that
        // applyColorFilter tints.
        shadow.draw(canvas);
        back.draw(canvas);

    }

    private void drawFooter(Launcher launcher, Canvas canvas, int x, int y, int width, int height, AllAppsMenu menu) {
        final Drawable foot = menu.getCenterEdgeDrawable();
        foot.setBounds(x, y, x + width, y + height);
        foot.draw(canvas);
    }

    void applyColorFilter(AllAppsMenu menu) {
        int color = borderColor;
        final float[] mat = new float[20];
        // A diagonal matrix scales each channel by the matching byte of borderColor: 0xFF3366CC
        // gives red 0.2, green 0.4, blue 0.8 and alpha 1.0, with zero offsets.
        mat[0] = ((color & 0x00ff0000) >>> 16) / 255f;
        mat[6] = ((color & 0x0000ff00) >>> 8) / 255f;
        mat[12] = (color & 0x000000ff) / 255f;
        mat[18] = ((color & 0xff000000) >>> 24) / 255f;

        ColorMatrix cm = colorMatrix;
        // Greyscale
        cm.setSaturation(0.0f);
        // postConcat applies the tint after the greyscale step, so with the colour above a white
        // pixel becomes (0.2, 0.4, 0.8).
        cm.postConcat(new ColorMatrix(mat));

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        // The filter stays on the drawable the menu returns, so it affects later draws of that
        // drawable, including the next createFolderBitmap.
        menu.getBottomEdgeDrawable().setColorFilter(filter);

    }

    void drawItems(AllAppsMenu menu, Canvas canvas, int x, int y, int width, int height) {
        // r and paint are static scratch objects from Utilities that other calls reuse, so their
        // contents do not last beyond this call.
        final Rect r = Utilities.srcRect;
        final ArrayList items = this.items;
        final int count = items.size();
        final Paint paint = Utilities.scratchPaint;
        final Launcher launcher = menu.getLauncher();

        // The clip runs from the top-left of cell 0 to the bottom-right of cell getGridSpan(count,
        // 0) - 1. Content that scrollOffset pushes outside that area is hidden.
        Utilities.computeCellRect(launcher, count, 0, 0, width, height, r);

        int sx = x + r.left;
        int sy = y + r.top;

        Utilities.computeCellRect(launcher, count, 0, Utilities.getGridSpan(count, 0) - 1, width, height, r);
        int ex = x + r.right;
        int ey = y + r.bottom;

        canvas.save();
        canvas.clipRect(sx, sy, ex, ey);
        canvas.translate(0, -scrollOffset);

        paint.setFilterBitmap(true);
        for (int index = 0; index < count; index++) {
            final ApplicationInfo info = (ApplicationInfo) items.get(index);
            // The entry that is the same object as dropTarget is left out, so its cell is not
            // drawn.
            if (info != dropTarget) {
                Utilities.computeCellRect(launcher, count, 0, index, width, height, r);

                final int cx = x + r.left;
                final int cy = y + r.top;
                final int cw = r.width();
                final int ch = r.height();

                final Bitmap icon = info.iconBitmap;
                // Fits the icon inside the cell and keeps its aspect ratio. A 96x96 icon in a
                // 60x50 cell gets scale min(50/96, 60/96), about 0.52, so it is drawn about 50
                // pixels square and sits about 5 pixels in from cx.
                final float scale = ch / (float) icon.getHeight() < cw / (float) icon.getWidth() ? ch
                        / (float) icon.getHeight() : cw / (float) icon.getWidth();

                final int alphaWidth = (int) (icon.getWidth() * scale);
                final int alphaHeight = (int) (icon.getHeight() * scale);

                final int tx = cx + (cw - alphaWidth) / 2;
                final int ty = cy + (ch - alphaHeight) / 2;

                canvas.save();
                canvas.translate(tx, ty);
                canvas.scale(scale, scale);

                // The markers below use the icon's own unscaled coordinates at its top-right
                // corner, so they shrink along with the icon.
                canvas.drawBitmap(icon, 0, 0, paint);
                // Lock markers for app icons in a folder
                boolean isLocked = ((LauncherApplication) launcher.getApplication()).lockSettings.isLocked(info.intent.getComponent());
                // A locked item gets the pressed marker, unless the launcher hides badges, or
                // otherwise the normal marker. An unlocked item gets the selection badge only in
                // selection mode and when bit 0 of flags2 is clear.
                if (isLocked) {
                    if (launcher.isBadgePressed(info)) {
                        Bitmap markerBitmap = loadPressedIcon(launcher);

                        boolean drawMarker = true;
                        int startXPoint = icon.getWidth() - markerBitmap.getWidth();
                        if (launcher.isBadgeHidden())
                            drawMarker = false;

                        if (drawMarker)
                            canvas.drawBitmap(markerBitmap, startXPoint, 0, paint);
                    } else {

                        Bitmap markerBitmap = loadNormalIcon(launcher);
                        int startXPoint = icon.getWidth() - markerBitmap.getWidth();
                        canvas.drawBitmap(markerBitmap, startXPoint, 0, paint);
                    }
                } else if (menu.isSelectionEnabled() && (info.flags2 & 1) == 0) {
                    Bitmap bitmap = loadBadgeIcon(launcher);
                    int startXPoint = icon.getWidth() - bitmap.getWidth();

                    canvas.drawBitmap(bitmap, startXPoint, 0, paint);
                }

                info.drawBadgeCount(launcher, canvas, 0, 0, icon.getWidth(), icon.getHeight());

                canvas.restore();
            }
        }

        // Resets the shared paint and undoes the outer save made before clipping; each item's own
        // save is undone inside the loop.
        paint.setFilterBitmap(false);
        canvas.restore();
    }

    public void updateItemPositions() {
        // Sets each item's positionInContainer to its 0-based list index; run this after adds or
        // removes to keep the two in step.
        for (int i = 0; i < items.size(); ++i) {
            ApplicationInfo info = (ApplicationInfo) items.get(i);
            info.positionInContainer = i;
        }
    }

    /**
     * Returns an item's icon rectangle relative to the folder's top-left, using the layout
     * drawItems uses but without scrollOffset. The grid height leaves out the label band, and the
     * result is moved down by labelHeight to match.
     */
    Rect computeItemRect(ApplicationInfo info, AllAppsMenu menu, Rect result) {
        final Launcher launcher = menu.getLauncher();
        final int labelHeight = MenuFolderInfo.labelHeight;
        final int width = getFolderWidth(menu);
        final int height = getFolderHeight(menu) - labelHeight;

        final Rect r = Utilities.srcRect;
        final Rect b = Utilities.boundsRect;
        Utilities.computeCellRect(launcher, items.size(), 0, Utilities.getGridSpan(items.size(), 0) - 1, width, height, b);
        Utilities.computeCellRect(launcher, items.size(), 0, items.indexOf(info), width, height, r);

        // Top align ourself
        if (r.top > b.top) {
            // A cell lower than cell getGridSpan(count, 0) - 1 takes that cell's top and bottom
            // and keeps its own left and right.
            r.top = b.top;
            r.bottom = b.bottom;
        }

        final Bitmap icon = info.iconBitmap;
        final float scale = r.height() / (float) icon.getHeight() < r.width() / (float) icon.getWidth() ? r.height()
                / (float) icon.getHeight() : r.width() / (float) icon.getWidth();

        final int alphaWidth = (int) (icon.getWidth() * scale);
        final int alphaHeight = (int) (icon.getHeight() * scale);

        final int tx = r.left + (r.width() - alphaWidth) / 2;
        final int ty = r.top + (r.height() - alphaHeight) / 2;

        result.set(tx, ty, tx + alphaWidth, ty + alphaHeight);
        result.offset(0, labelHeight);
        return result;
    }

    Rect computeItemRectAt(int position, AllAppsMenu menu, Rect result) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
        return computeItemRect((ApplicationInfo) items.get(position), menu, result);
    }

    /**
     * Splits a cell into left, centre and right strips using the static paddings; only menu type 2
     * yields zones, and every other type gets zoneNone.
     */
    static int getDropZone(AllAppsMenu menu, Context context, int x, int y, int position) {
        if (position == -1)
            return -1;

        final int paddingLeft = MenuFolderInfo.paddingLeft;
        final int paddingRight = MenuFolderInfo.paddingRight;

        if (menu.getMenuType() == 2) {
            final int i = position % menu.getItemsPerPage();
            final int w = menu.getCellWidth();
            // With cell width 100 and both paddings 10: x = 245 gives point 45, which is centre; x
            // = 195 gives 95 > 90, which is right; x = 205 gives 5 < 10, which is left.
            final int point = x % w;

            int zone = zoneNone;

            if (position == -1) {
                zone = zoneNone;
            } else if (w - paddingRight < point) {
                zone = zoneRight;
            } else if (point < (0 + paddingLeft)) {
                zone = zoneLeft;
            } else if ((0 + paddingLeft) <= point && point <= (w - paddingRight)) {
                zone = zoneCenter;
            }

            return zone;
        } else {
            return zoneNone;
        }
    }

    public void animateOpen(AllAppsMenu menu, boolean accountForNew) {
        if (!opening && !closing) {
            opening = true;

            final Launcher launcher = menu.getLauncher();
            final int labelHeight = MenuFolderInfo.labelHeight;
            final int width = getFolderWidth(menu);
            final int height = getFolderHeight(menu) - labelHeight;
            // accountForNew counts one more slot for an item that is about to be added.
            final int count = accountForNew ? items.size() + 1 : items.size();
            final int maxLines = Utilities.getGridSpan(count, 0);

            if (count > 0) {
                Rect r = Utilities.srcRect;
                Rect b = Utilities.boundsRect;
                Utilities.computeCellRect(launcher, count, 0, maxLines - 1, width, height, r);
                Utilities.computeCellRect(launcher, count, 0, count - 1, width, height, b);

                // The vertical distance from cell maxLines - 1 down to the last item's cell. When
                // count exceeds maxLines, the open scrolls from the current offset to this value;
                // otherwise the offset drops to 0 at once.
                int delta = b.top - r.top;

                if (animator != null && !animator.isPaused())
                    animator.stop();

                if (count > maxLines) {
                    scrollStart = scrollOffset;
                    scrollTarget = delta;
                } else {
                    scrollStart = scrollOffset = 0;
                    scrollTarget = 0;
                }

                // Without an animator the flag is cleared and scrollOffset keeps whatever value it
                // already has.
                if (animator != null)
                    animator.start();
                else
                    opening = false;
            } else {
                opening = false;
            }
        }
    }

    /**
     * Scrolls from the current offset back to 0; the call is ignored while an open or close is
     * already running.
     */
    public void animateClose() {
        if (!opening && !closing) {
            closing = true;

            if (animator != null) {
                animator.start();
                scrollStart = scrollOffset;
                scrollTarget = 0;
            } else {
                closing = false;
            }
        }
    }

    public void setAnimator(SimpleAnimator animator) {
        this.animator = animator;
        if (this.animator != null) {
            // Each open or close runs for 200 of the animator's time units.
            this.animator.setDuration(200);
            this.animator.setAnimatorListener(new SimpleAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    // Ends exactly on the target and clears both flags, so animateOpen and
                    // animateClose accept new requests again.
                    scrollOffset = scrollTarget;
                    opening = false;
                    closing = false;
                }

                @Override
                public void onAnimationUpdate(float f) {
                    // Linear interpolation: with start 0, target 120 and f = 0.25, scrollOffset
                    // becomes 30.
                    scrollOffset = scrollStart + (int) ((scrollTarget - scrollStart) * f);
                }
            });
        }
    }

    @Override
    void fillValues(ContentValues values) {
        // Adds the border colour to the columns the superclass fills in.
        super.fillValues(values);
        values.put("bordercolor", Integer.valueOf(borderColor));
    }

    @Override
    public void draw(AllAppsMenu menu, Canvas canvas, int x, int y, Paint paint, boolean pressed) {
        // Draws the centred folder, then the selection badge on top of it.
        drawCentered(menu, canvas, x, y, getFolderWidth(menu), getFolderHeight(menu), paint);
        drawLockBadge(menu, canvas, x, y, paint.getAlpha());
    }

    /**
     * Draws the selection badge only when the folder's intent component is not locked, selection
     * mode is on and bit 0 of flags2 is clear. A missing intent or component counts as unlocked.
     */
    private void drawLockBadge(AllAppsMenu menu, Canvas canvas, int x, int y, int alpha) {
        final Launcher launcher = menu.getLauncher();

        LauncherLockSettings lockSettings = ((LauncherApplication) launcher.getApplicationContext()).lockSettings;

        boolean isLocked = false;
        if (intent != null && intent.getComponent() != null)
            isLocked = lockSettings.isLocked(intent.getComponent());

        Bitmap badge = loadBadgeIcon(launcher);

        if ((!isLocked && menu.isSelectionEnabled()) && (flags2 & 1) == 0) {

            int width = getFolderWidth(menu);
            int height = getFolderHeight(menu);

            // With cell 100x100, a folder 80x80, x = y = 0 and a 24-pixel badge: offsetX = 10 + 80
            // - 12 = 78 and offsetY = 10 - 12 = -2, which places the badge's centre on the
            // folder's top-right corner.
            int offsetX = (menu.getCellWidth() - width) / 2;
            int offsetY = (menu.getCellHeight() - height) / 2;
            // Center the badge on the top-right corner of the folder icon
            offsetX = x + offsetX + width - badge.getWidth() / 2;
            offsetY = y + offsetY - badge.getHeight() / 2;

            // Keep the badge inside the cell
            int scrollOffsetTemp = offsetX + badge.getWidth();
            // In that example the right edge, 102, passes the cell edge at 100, so the badge moves
            // left to 76; the top of -2 is raised to y, which is 0.
            if (scrollOffsetTemp > menu.getCellWidth() + x) {
                scrollOffsetTemp = offsetX - (scrollOffsetTemp - (menu.getCellWidth() + x));
            } else {
                scrollOffsetTemp = offsetX;
            }
            int scrollOffsetY = offsetY < y ? y : offsetY;

            canvas.drawBitmap(badge, scrollOffsetTemp, scrollOffsetY, null);
        }
    }

    @Override
    public void computeIconBounds(AllAppsMenu menu, int[] pos) {
        // Returns the folder's offset inside its cell, using the same centring as drawCentered.
        int width = getFolderWidth(menu);
        int height = getFolderHeight(menu);

        int offsetX = (menu.getCellWidth() - width) / 2;
        int offsetY = (menu.getCellHeight() - height) / 2;

        pos[0] = offsetX;
        pos[1] = offsetY;
    }

    @Override
    public void computeCountBounds(AllAppsMenu menu, int[] pos) {
        final Launcher launcher = menu.getLauncher();

        Bitmap badge = loadBadgeIcon(launcher);
        // Move to the top-right corner of the cell
        int offsetX = (int) (menu.getCellWidth() - badge.getWidth());
        int offsetY = 0;

        pos[0] = offsetX;
        pos[1] = offsetY;
    }

    public void recycleBitmaps() {
        // Can be called repeatedly without harm because each bitmap is set to null after it is
        // recycled.
        if (iconBitmap != null) {
            iconBitmap.recycle();
            iconBitmap = null;
        }

        if (titleBitmap != null) {
            titleBitmap.recycle();
            titleBitmap = null;
        }
    }

    public static int getFolderWidth(AllAppsMenu menu) {
        // Gives min(cellWidth, maxFolderWidth - paddingLeft - paddingRight). With cell 100,
        // paddings 8 and a maximum of 100, w = 116 and the width is 84. If the paddings exceed the
        // maximum, the result is negative and createFolderBitmap returns null.
        final int w = menu.getCellWidth() + paddingLeft + paddingRight;
        final int h = maxFolderWidth < w ? maxFolderWidth : w;

        return h - paddingLeft - paddingRight;
    }

    /**
     * Returns min(getCellHeight(), maxFolderHeight - paddingTop - paddingBottom), the same as
     * the width rule.
     */
    public static int getFolderHeight(AllAppsMenu menu) {
        final int h2 = menu.getCellHeight() + paddingTop + paddingBottom;
        final int h = maxFolderHeight < h2 ? maxFolderHeight : h2;

        return h - paddingTop - paddingBottom;
    }
}
