/*
 * Page overview that lays the menu's pages out as framed thumbnails, scrolls over them, hit-tests
 * touches and draws them. updateLayout turns the current scale into a grid: floor(1/scale)
 * columns, with cell sizes, gaps and offsets that getPageRect, the visible-range helpers and draw
 * all read. When the scale changes with animation, each visible page's old rect goes into drawInfo
 * as its start rect, and draw interpolates it towards the new layout rect through the animator,
 * writing back the rect it just drew. setMenu must come before most calls because they dereference
 * menu; only reset and updateLayout tolerate a null menu.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

class AllAppsMenu$MenuSwitcher
{
  /**
   * Static, so all switchers share it and each reset() overwrites it. It is the upper clamp for
   * scale and the full-size end of the single-page frame fade.
   */
  static float maxScale = 1.2F;
  static float defaultScale = maxScale;
  private int pageIndex = 0;
  private Rect tmpRect = new Rect();
  private int[] location = new int[2];
  private int focusedPage = -1;
  private boolean wasAnimating;
  private int mode = 0;
  /**
   * scrollY is the position actually drawn, clamped or overshot. targetScrollY is the raw
   * requested value that scrollTo animates from.
   */
  int scrollY;

  LauncherCommonAnimator animator = new LauncherCommonAnimator();
  private LauncherCommonDrawInfo drawInfo;
  private Drawable background;
  private float scale;
  private float previousScale;
  private float paddingScale;
  private int columns;
  private int cellWidth;
  private int cellHeight;
  private int gapX;
  private int gapY;
  private int offsetX;
  private int offsetY;
  private int scrollX;
  private int pressedPage;
  private int selectedPage;
  private boolean dirty;
  private int firstVisiblePage;
  private int lastVisiblePage;
  private AllAppsMenu menu;
  int targetScrollY;
  private int pinchState;

  int getPinchState() {
    return this.pinchState;
  }

  void setPinchState(int pinchState) {
    this.pinchState = pinchState;
  }

  AllAppsMenu$MenuSwitcher(Context context)
  {
    this.drawInfo = new LauncherCommonDrawInfo();
    this.background = context.getResources().getDrawable(R.drawable.all_apps_menu_switcher_bg);
    reset();
  }

  void reset()
  {
    this.scrollX = 0;
    this.scrollY = 0;
    this.targetScrollY = 0;
    this.dirty = false;
    this.pressedPage = -1;

    // maxScale becomes 1 plus the frame's horizontal padding as a fraction of menu width. For
    // example, padding 10+10 on a 480 px menu gives (10+480+10)/480-1 ≈ 0.042. If the menu has no
    // width yet, the previous paddingScale (initially 0) is reused.
    maxScale = 1.0F;
    if ((this.menu != null) && (this.background != null)) {
      int w = this.menu.getWidth();
      if (w > 0) {
        Rect r = Utilities.srcRect;
        this.background.getPadding(r);
        this.paddingScale = (r.left + w + r.right);
        this.paddingScale /= w;
        this.paddingScale -= 1.0F;
      }

      maxScale = 1.0F + this.paddingScale;
    }

    defaultScale = maxScale;

    this.scale = maxScale;
  }

  public void setMenu(AllAppsMenu menu)
  {
    this.menu = menu;
    reset();
  }

  public void selectPage(int page) {
    // reset() first restores maxScale and zero scroll. The unanimated call then lays out the pages
    // and centres the selected one.
    reset();
    this.selectedPage = page;

    setScaleAndAnimate(maxScale, false);
  }

  public void selectPageAnimated(int page) {
    this.selectedPage = page;
    // Stops any running scroll, then animates to mode 0, the default scale.
    this.menu.scroller.abortAnimation();
    setMode(0, true);
  }

  public void setScale(float scale) {
    setScaleAndAnimate(scale, false);
  }

  public void setScaleAndAnimate(float scale, boolean animated)
  {
    // The request is clamped to [0.26, maxScale]. An animated request for the current scale is
    // ignored, but an unanimated one still re-lays out and re-scrolls.
    float min = 26 / 100.0F;

    if (scale < min)
      scale = min;
    else if (scale > maxScale) {
      scale = maxScale;
    }

    if ((animated) && (this.scale == scale)) {
      return;
    }

    // The stored scale is clamped too, because maxScale is static and may have changed since this
    // scale was stored.
    if (this.scale < min)
      this.scale = min;
    else if (this.scale > maxScale) {
      this.scale = maxScale;
    }

    this.previousScale = this.scale;
    this.scale = scale;

    int firstPage = this.firstVisiblePage;
    int lastPage = this.lastVisiblePage;
    int previousScrollX = this.scrollX;
    int previousScrollY = this.scrollY;

    updateLayout(scale);
    updateScroll(this.selectedPage);

    LauncherCommonDrawInfo drawInfo = this.drawInfo;
    LauncherCommonAnimator animator = this.animator;

    // With no animation running, old per-page rects are cleared. A running animation is finished
    // instead, and its rects, which draw() keeps at the last drawn position, become the new start
    // points.
    if (animator.isFinished()) drawInfo.clear(); else {
      animator.finish();
    }
    if (animated) {
      animator.start();
      int pageCount = this.menu.getPageCount();
      int first = computeFirstPage();
      // The visible range grows to the union of the old and new ranges, so pages entering or
      // leaving the view animate too.
      if (first <= firstPage) firstPage = first;
      if (firstPage < 0) firstPage = 0;
      int last = computeLastPage();
      if (last >= lastPage) lastPage = last;
      if (lastPage >= pageCount) lastPage = pageCount - 1;
      this.firstVisiblePage = firstPage;
      this.lastVisiblePage = lastPage;
      // start rects are laid out at the old scale, shifted by the scroll change
      updateLayout(this.previousScale);
      for (int i = firstPage; i <= lastPage; i++) {
        Page$PageInfo info = this.menu.getPages().getPage(i);
        Rect r2 = drawInfo.getSecondRect(info);
        if (r2 == null) {
          r2 = new Rect();
          drawInfo.setSecondRect(info, r2);
        }

        Rect r1 = drawInfo.getRect(info);
        if (r1 == null) {
          r1 = new Rect();
          drawInfo.setRect(info, r1);
          getPageRect(i, r1);
        }

        r2.set(r1);
        r2.offset(this.scrollX - previousScrollX, this.scrollY - previousScrollY);
      }
      // Layout must end at the new scale, because getPageRect and draw read the fields that
      // updateLayout sets.
      updateLayout(this.scale);
    }
  }

  public float getScale() {
    return this.scale;
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public int getPageIndex() {
    return this.pageIndex;
  }

  public void updateLayout(float scale) {
    int columns = 1;

    AllAppsMenu menu = this.menu;

    if (menu != null) {
      int pageWidth = menu.getPageWidth();
      int pageHeight = menu.getPageHeight();

      // Scale 0.29 gives 3 columns and 0.45 gives 2. Anything above 0.5 gives 1 column, laid out
      // as a single horizontal row.
      columns = (int)(1.0F / scale);
      if (columns < 1) columns = 1;

      int cellWidth = (int)(pageWidth * scale);
      int cellHeight = (int)(pageHeight * scale);
      // Leftover width is split into columns+1 gaps, plus one pixel. For width 480 at scale 0.29
      // with 3 columns: (int)(480*0.13)=62, 62/4=15, +1 = 16.
      int gapX = (int)(pageWidth * (1.0F - columns * scale)) / (columns + 1) + 1;
      int gapY = (int)(pageHeight * (1.0F - columns * scale)) / (columns + 1) + 1;

      this.columns = columns;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
      this.gapX = gapX;
      this.gapY = gapY;
      // Centres the grid. In the same example, cellWidth is 139, so (480-(417+32))/2 = 15.
      this.offsetX = ((pageWidth - (columns * cellWidth + (columns - 1) * gapX)) / 2);
      this.offsetY = ((pageHeight - (columns * cellHeight + (columns - 1) * gapY)) / 2);

      // At grid scales the top margin shrinks by the scale, so the first row sits near the top
      // instead of being vertically centred.
      if (scale <= 0.5F)
        this.offsetY = ((int)(this.offsetY * scale));
    }
  }

  public void getPageRect(int page, Rect r)
  {
    int cellWidth = this.cellWidth;
    int cellHeight = this.cellHeight;
    int gapX = this.gapX;
    int gapY = this.gapY;
    int columns = this.columns;

    if (columns < 1) columns = 1;

    int row = 0;

    // With one column the pages run left to right in one row. Otherwise page p sits at row
    // p/columns, column p%columns.
    if (columns != 1) {
      row = page / columns;
      page %= columns;
    }

    int left = this.offsetX + (cellWidth * page + gapX * page);
    int top = this.offsetY + (cellHeight * row + gapY * row);

    r.set(left, top, left + cellWidth, top + cellHeight);
  }

  public void refresh()
  {
    LauncherCommonAnimator animator = this.animator;
    boolean animating = !animator.isFinished();
    LauncherCommonDrawInfo drawInfo = this.drawInfo;

    // Restarts the animator with each visible page's start rect set to its last drawn rect, so
    // pages glide from there to their layout positions. Pages without a rect start at their layout
    // position and do not move.
    if (animating) animator.finish(); else drawInfo.clear();
    animator.start();

    int firstPage = this.firstVisiblePage;
    int lastPage = this.lastVisiblePage;

    for (int i = firstPage; i <= lastPage; i++) {
      Page$PageInfo info = this.menu.getPages().getPage(i);
      Rect r2 = drawInfo.getSecondRect(info);
      if (r2 == null) {
        r2 = new Rect();
        drawInfo.setSecondRect(info, r2);
      }

      Rect r1 = drawInfo.getRect(info);
      if (r1 == null) {
        r1 = new Rect();
        drawInfo.setRect(info, r1);
        getPageRect(i, r1);
      }

      r2.set(r1);
    }

    this.menu.invalidate();
  }

  public boolean draw(Canvas canvas) {
    AllAppsMenu menu = this.menu;

    if ((menu == null) || (menu.getWidth() == 0) || (menu.getHeight() == 0)) {
      return false;
    }

    float itemScale = this.scale;

    Rect r = this.tmpRect;
    int pageCount = menu.getPageCount();

    canvas.save();
    // Pages are drawn in content coordinates, clipped to the visible window.
    canvas.translate(-this.scrollX, -this.scrollY);
    canvas.clipRect(this.scrollX, this.scrollY, this.scrollX + menu.getWidth(), this.scrollY + menu.getHeight());

    LauncherCommonDrawInfo drawInfo = this.drawInfo;
    LauncherCommonAnimator animator = this.animator;
    boolean animating = !animator.isFinished();
    int firstPage;
    int lastPage;
    if (animating) {
      // During an animation, the range fixed when the scale change began is kept, so pages leaving
      // the view finish their motion.
      firstPage = this.firstVisiblePage;
      lastPage = this.lastVisiblePage;
    }
    else {
      firstPage = computeFirstPage();
      if (firstPage < 0) firstPage = 0;

      lastPage = computeLastPage();
      if (lastPage >= pageCount) lastPage = pageCount - 1;

      this.firstVisiblePage = firstPage;
      this.lastVisiblePage = lastPage;
    }

    for (int i = firstPage; i <= lastPage; i++) {
      Page$PageInfo info = this.menu.getPages().getPage(i);

      getPageRect(i, r);

      Rect r2 = drawInfo.getSecondRect(info);
      Rect r1 = drawInfo.getRect(info);
      if (r2 != null) {
        // A non-focused page moves from its start rect r2 towards its layout rect. itemScale then
        // follows the interpolated width relative to the menu width.
        if ((i != this.focusedPage) && (animating) && (!r2.equals(r))) {
          r.set(animator.interpolate(r2, r));
          itemScale = (float) r.width() / menu.getWidth();
        }

        if (r1 != null) {
          // Records the rect just drawn, which a later scale change or refresh uses as its
          // starting point.
          r1.set(r);
        }
      }

      if (i == this.focusedPage)
        continue;
      canvas.save();
      canvas.clipRect(r, Region.Op.INTERSECT);

      int[] stateSet = AllAppsMenu.SW_EMPTY_STATE_SET;

      int alpha = 255;
      float scale;
      float x;
      float y;
      // Pressed and selected frames appear only in grid mode. In single-column mode the frame
      // alpha falls linearly from 255 at itemScale 0.5 to 0 at maxScale.
      if (this.columns > 1) {
        if (i == this.pressedPage)
          stateSet = AllAppsMenu.SW_PRESSED_STATE_SET;
        else if (i == this.selectedPage)
          stateSet = AllAppsMenu.SW_SELECTED_STATE_SET;
      }
      else if (itemScale > 0.5F) {
        // fade the frame out as a single page zooms towards full size
        scale = (maxScale - 0.5F) / 255.0F;
        // With maxScale 1.0 and itemScale 0.75, the step is 0.5/255, so alpha = 255-(int)127.5 =
        // 128.
        alpha = 255 - (int)((itemScale - 0.5F) / scale);
      }

      if (this.background != null) {
        this.background.setState(stateSet);
        this.background.setBounds(r);
        this.background.setAlpha(alpha);
        this.background.draw(canvas);
      }

      // Content is shrunk by paddingScale and centred inside the frame. At itemScale 0.29 with
      // paddingScale 0.04, the content scale is 0.25 and the inset is about 6.9% of the rect on
      // each side.
      scale = itemScale - this.paddingScale;
      x = (r.width() - r.width() * scale / itemScale) / 2.0F;
      y = (r.height() - r.height() * scale / itemScale) / 2.0F;

      canvas.translate(x, y);
      canvas.scale(scale, scale);

      // Dividing by the content scale turns the rect origin into coordinates of the scaled canvas,
      // so items land on the page's position.
      int offsetX = (int)(r.left / scale);
      int offsetY = (int)(r.top / scale);

      menu.drawPageItemsWithSelection(canvas, i, offsetX, offsetY, false, menu.isSwitcherItemMode());

      canvas.restore();
    }

    canvas.restore();
    // When an animation ends at one of the two grid-mode scales, scroll bars are shown and another
    // frame is requested.
    if ((this.wasAnimating) && (!animating) && ((this.scale == 0.45F) || (this.scale == 0.29F))) {
      menu.awakenScrollBarsNow();
      menu.postInvalidate();
    }

    this.wasAnimating = animating;

    // Returns true while the animation is still running.
    return animating;
  }

  public void scrollTo(int x, int y) {
    this.menu.scroller.abortAnimation();

    int maxScrollY = getMaxScrollY();

    if (y < 0)
      y = 0;
    else if (y > maxScrollY) {
      y = maxScrollY;
    }

    // Animates over 600 ms from targetScrollY to y clamped to [0, maxScrollY]. x is ignored.
    int dy = y - this.targetScrollY;
    this.menu.scroller.startScroll(0, this.targetScrollY, 0, dy, 600);
    this.menu.invalidate();
  }

  public void setScroll(int x, int y, boolean scroller) {
    this.targetScrollY = y;

    int maxScrollY = getMaxScrollY();

    // Out-of-range y is pinned to the edge or, with scroller set, allowed to overshoot by
    // scrollHelper.computeScroll. targetScrollY keeps the raw y only when scroller is set.
    if (y < 0) {
      this.scrollY = 0;
      if (scroller)
        this.scrollY = this.menu.scrollHelper.computeScroll(y);
    }
    else if (y > maxScrollY) {
      this.scrollY = maxScrollY;
      if (scroller)
        this.scrollY = (maxScrollY + this.menu.scrollHelper.computeScroll(y - maxScrollY));
    }
    else {
      this.scrollY = y;
    }

    this.scrollX = x;

    if (!scroller)
      this.targetScrollY = this.scrollY;
  }

  public int getScrollX()
  {
    return this.scrollX;
  }

  public int getScrollY() {
    return this.scrollY;
  }

  public int getMaxScrollY() {
    int height = this.menu.getHeight();
    int contentHeight = getContentHeight();

    // Content 1200 px tall in an 800 px menu allows 400 px of scroll. The result is never
    // negative.
    return contentHeight > height ? contentHeight - height : 0;
  }

  public int getContentHeight() {
    if (this.columns <= 0) {
      return 0;
    }

    int count = this.menu.getPageCount();
    // Rounds up: 7 pages in 3 columns give 6/3+1 = 3 rows, and 0 pages still count as one row. The
    // content is never shorter than the menu.
    int rows = (count - 1) / this.columns + 1;
    int contentHeight = this.offsetY * 2 + this.cellHeight * rows + (rows - 1) * this.gapY;
    int height = this.menu.getHeight();

    return contentHeight > height ? contentHeight : height;
  }

  public int getPageAt(int x, int y) {
    int firstPage = computeFirstPage();
    int lastPage = computeLastPage();

    Rect r = this.tmpRect;

    for (int i = firstPage; i <= lastPage; i++) {
      getPageRect(i, r);
      // The touch point is shifted by the scroll into content coordinates. Returns -1 when no page
      // in the computed range contains it.
      if (r.contains(this.scrollX + x, this.scrollY + y)) {
        return i;
      }
    }
    return -1;
  }

  public int getNearestPage(int x, int y) {
    int firstPage = computeFirstPage();
    int lastPage = computeLastPage();
    int count = this.menu.getPageCount();

    if (lastPage >= count) lastPage = count - 1;


    Rect r = this.tmpRect;
    int bestDistance = 0;
    // Keeps the visible page whose centre is nearest in straight-line distance. On a tie the
    // earlier page wins.
    int bestPage = firstPage;

    for (int i = firstPage; i <= lastPage; i++) {
      getPageRect(i, r);
      int distance = (int)Math.hypot(this.scrollX + x - r.centerX(), this.scrollY + y - r.centerY());

      if (i != firstPage) {
        if (distance < bestDistance) {
          bestPage = i;
          bestDistance = distance;
        }
      }
      else
        bestDistance = distance;
    }
    return bestPage;
  }

  private int computeFirstPage() {
    if (this.columns == 1) {
      // In single-column mode the first page comes from the horizontal scroll, otherwise from the
      // first visible row times columns. For example, (300-10)/200 gives row 1, which is page 3
      // with 3 columns.
      int page = (this.scrollX - this.offsetX) / (this.cellWidth + this.gapX);
      if (page < 0) return 0;
      return page;
    }

    int page = (this.scrollY - this.offsetY) / (this.cellHeight + this.gapY) * this.columns;

    if (page < 0) return 0;
    return page;
  }

  private int computeLastPage()
  {
    // May exceed pageCount-1. draw, setScaleAndAnimate and getNearestPage clamp it.
    return this.columns == 1 ? (this.scrollX - this.offsetX + this.menu.getWidth()) / (this.cellWidth + this.gapX) : ((this.scrollY - this.offsetY + this.menu.getHeight()) / (this.cellHeight + this.gapY) + 1) * this.columns - 1;
  }

  private boolean isScaleChanging()
  {
    // True when the previous and current scales give different column counts.
    return (int)(1.0F / this.scale) != (int)(1.0F / this.previousScale);
  }

  private void updateScroll(int selected) {
    Rect r = this.tmpRect;

    getPageRect(selected, r);

    int y = this.scrollY;
    int x = this.scrollX;

    // Above 0.5 the selected page is centred horizontally with no vertical scroll. When the column
    // count changes it is centred vertically. Otherwise the scroll is kept.
    if (this.scale > 0.5F) {
      x = r.left - (this.menu.getWidth() - r.width()) / 2;
      y = 0;
    }
    else if (isScaleChanging()) {
      y = r.top - (this.menu.getHeight() - r.height()) / 2;
      x = 0;
    }
    setScroll(x, y, false);
  }

  public int getSelectedPage() {
    return this.selectedPage;
  }

  public void setSelected(int selectedPage) {
    this.selectedPage = selectedPage;
  }

  public void setPressedPage(int pressedPage) {
    this.pressedPage = pressedPage;
  }

  public Bitmap createPageBitmap(int page) {
    Rect r = this.tmpRect;
    getPageRect(page, r);

    // Low-memory mode uses 16-bit ARGB_4444, which halves the bitmap's memory.
    Bitmap b = Bitmap.createBitmap(r.width(), r.height(), Launcher.lowMemoryMode ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(b);

    if (this.background != null) {
      this.background.setState(AllAppsMenu.SW_EMPTY_STATE_SET);
      this.background.setBounds(0, 0, r.width(), r.height());
      this.background.draw(canvas);
    }

    float scale = this.scale - this.paddingScale;
    float offsetX = (r.width() - r.width() * scale / this.scale) / 2.0F;
    float offsetY = (r.height() - r.height() * scale / this.scale) / 2.0F;

    canvas.translate(offsetX, offsetY);
    canvas.scale(scale, scale);

    this.menu.drawPageItemsWithSelection(canvas, page, 0, 0, false, false);

    return b;
  }

  public void setFocusedPage(int focusedPage) {
    this.focusedPage = focusedPage;
  }

  /**
   * Mode 1 maps to 0.45 (2 columns) and mode 2 to 0.29 (3 columns). Any other mode gets
   * defaultScale.
   */
  public float getScaleForMode(int mode) {
    switch (mode) {
    case 1:
      return 0.45F;
    case 2:
      return 0.29F;
    }
    return defaultScale;
  }

  public void setMode(int mode, boolean animated)
  {
    // The mode is clamped to 0–2 and stored after the scale change.
    if (mode < 0)
      mode = 0;
    else if (mode > 2) {
      mode = 2;
    }
    setScaleAndAnimate(getScaleForMode(mode), animated);
    this.mode = mode;
  }

  public int getMode() {
    return this.mode;
  }

  public void getPageLocation(int page, int[] location) {
    this.menu.getLocationOnScreen(location);

    Rect r = this.tmpRect;

    getPageRect(page, r);

    // The screen position is the menu's screen origin plus the page rect origin minus the scroll.
    location[0] += r.left - this.scrollX;
    location[1] += r.top - this.scrollY;
  }

  public Rect getPageScreenRect(int page) {
    // Unlike getPageLocation, returns a new page-sized Rect moved to screen coordinates.
    Rect r = new Rect();

    getPageRect(page, r);

    int[] location = this.location;
    this.menu.getLocationOnScreen(location);

    location[0] += r.left - this.scrollX;
    location[1] += r.top - this.scrollY;

    r.offsetTo(location[0], location[1]);

    return r;
  }
}
