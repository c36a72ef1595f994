/*
 * Builds a scrolling wallpaper from a "liveback" XML scheme and draws it on the item's surface.
 * parse collects background pages, which are either inline or references to named page elements,
 * plus an optional object layer and action group, and it sets looping and the starting index.
 * setScale and setPosition move through the pages. updateScroll picks the resting page and the
 * page coming in, and sets the transition's progress. refreshDisplay draws either one panned page
 * or a transition between two pages, then the object layer at the current page's scale. Touches
 * move layer objects and go to the page that was touched on ACTION_DOWN, and the ActionTarget
 * methods forward to the controller.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.action.ActionGroup;
import com.prinedex.theme.sskin.action.ActionTarget;
import com.prinedex.theme.sskin.log.SchemeConstants;
import com.prinedex.theme.sskin.transition.Transition;
import com.prinedex.theme.sskin.transition.TransitionPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComplexLivebackView extends LiveBackItem implements ActionTarget, ClockHost,
        TransitionPage {
    /**
     * Ordered background pages. A background with a page attribute first adds a null placeholder
     * here, and the end of parse swaps in the referenced page.
     */
    protected ArrayList<LiveBackPage> pages = new ArrayList<LiveBackPage>();

    /**
     * Index into pages of the base page. It is -1 until parse sets it to 0 or to pendingIndex, and
     * setPosition wraps it around either end.
     */
    protected int currentIndex = -1;

    /**
     * Start index requested through setPendingIndex. It only takes effect if set before parse; -1
     * means none.
     */
    protected int pendingIndex = -1;

    private int canvasWidth;

    private int canvasHeight;

    /**
     * Canvas width and height are read from the first locked canvas only. resetPages clears this
     * flag so they are read again.
     */
    private boolean sizeKnown = false;

    /**
     * Created from the transition element's type attribute. It is only used when looping is true.
     */
    Transition transition;

    /**
     * Page the scroll rests on or leaves. nextPage is the page coming in and is null when the
     * scroll sits exactly on a page.
     */
    LiveBackPage currentPage = null;

    LiveBackPage nextPage = null;

    /**
     * Last page whose actions were reset when scrolling settled on it, so the reset happens once
     * per arrival.
     */
    LiveBackPage focusedPage = null;

    // True if at least two pages were found
    protected boolean looping = false;

    /**
     * Created lazily on the first object or simpleObject element; it stays null if the scheme has
     * none.
     */
    protected ElementLayer objectLayer;

    /**
     * Page elements keyed by their scene name. A later page with the same name replaces the
     * earlier one, and the map stays null if there are no page elements.
     */
    private HashMap pagesById;

    /**
     * True when scrolling forward (d > 0 in updateScroll) and false when scrolling backward; it is
     * passed to transition.draw.
     */
    private boolean flipped;

    /**
     * Horizontal pan applied to a wide page in drawSinglePage. It is handed to the page on touch
     * so touch coordinates match what was drawn.
     */
    private float scrollOffset = 0.0f;

    /**
     * Page captured on ACTION_DOWN, so the rest of the gesture goes to it even if currentPage
     * changes meanwhile.
     */
    private LiveBackPage touchPage = null;

    /**
     * Obtained in load, so it is null before then; pause, resume and onTouch check for that.
     */
    private BatteryMonitor tracker = null;

    /**
     * Registered with tracker on resume and unregistered on pause.
     */
    RefCounter scroller = new RefCounter();

    /**
     * Finger position at ACTION_DOWN. The displacement from here is quartered to move layer
     * objects.
     */
    private float touchStartX = 0.0f;

    private float touchStartY = 0.0f;

    /**
     * Quartered displacement already applied, so each ACTION_MOVE applies only the difference.
     */
    private int lastDeltaX = 0;

    private int lastDeltaY = 0;

    private ActionGroup controller;

    public ComplexLivebackView(Context context) {
        super(context);
        name = "complex";
        controller = new ActionGroup(this);
    }


    @Override
    public void load() {
        // tracker is set here, so pause, resume and touches before load skip it.
        tracker = BatteryMonitor.getInstance(this);

        for (LiveBackPage page : pages) {
            page.initialize();
        }
        if (objectLayer != null) {
            objectLayer.onEnter();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        // The controller is registered after every page and the object layer have been entered.
        controller.register();
    }

    /**
     * Reads XML events from the parser's current event until the closing liveback tag, returning
     * false after logging on any scheme error. elementStack holds only liveback, transition and
     * background-with-page tags; every other element is handed to its own parser. It checks each
     * tag's parent against the top of the stack and each end tag against it.
     */
    @Override
    public boolean parse(XmlPullParser parser, SkinResources resources, LoadState loadState) {
        // Runs parallel to pages: null for an inline src background and the page id for a
        // reference, so both lists share indexes.
        ArrayList<String> pageIdList = new ArrayList<String>();
        ArrayList<String> elementStack = new ArrayList<String>();

        try {
            // The current event is handled before parser.next(), so the event the caller left the
            // parser on is processed first.
            while (true) {
                int type = parser.getEventType();
                String tag = parser.getName();

                if (type == XmlPullParser.START_TAG) {
                    if (tag.equals("liveback")) {
                        // Only the outermost liveback is accepted; a nested one is an error.
                        if (elementStack.size() != 0) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser
                                    .getLineNumber());
                        }

                        elementStack.add(tag);
                    } else if (tag.equals("transition")) {
                        String parent = elementStack.get(elementStack.size() - 1);
                        if (!parent.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser
                                    .getLineNumber());
                        }

                        // A transition takes exactly one attribute, type, and its value must be
                        // one of SchemeConstants.transitionNames.
                        if (parser.getAttributeCount() != 1) {
                            return SchemeConstants.logErrorAtLine("incorrect attribute count",
                                    parser.getLineNumber());
                        }

                        String attr = parser.getAttributeName(0);
                        String value = parser.getAttributeValue(0);
                        if (!attr.equals("type")) {
                            return SchemeConstants.logErrorAtLine("unknown attribute " + attr,
                                    parser.getLineNumber());
                        }

                        boolean found = false;
                        for (int i = 0; i < SchemeConstants.transitionNames.length; ++i) {
                            if (value.equals(SchemeConstants.transitionNames[i])) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            return SchemeConstants.logErrorAtLine(
                                    "unknown attribute value " + value, parser.getLineNumber());
                        }

                        transition = Transition.create(value);

                        elementStack.add(tag);
                    } else if (tag.equals("background")) {
                        String parent = elementStack.get(elementStack.size() - 1);
                        // A background outside a transition does not log an error here; the result
                        // of SchemeConstants.isSupported() becomes the parse result.
                        if (!parent.equals("transition")) {
                            return SchemeConstants.isSupported();
                        }

                        if (parser.getAttributeCount() != 1) {
                            return SchemeConstants.logErrorAtLine("incorrect attribute count",
                                    parser.getLineNumber());
                        }

                        String attr = parser.getAttributeName(0);
                        // With src, the page is parsed in place and stored at once. With page, a
                        // null placeholder is stored, and the tag is pushed so its end tag pops
                        // it.
                        if (attr.equals("src")) {
                            pageIdList.add(null);
                            LiveBackPage page = new LiveBackPage(context, this);
                            if (!page.parseXml(parser, resources, loadState)) {
                                return false;
                            }
                            pages.add(page);
                        } else if (attr.equals("page")) {
                            String pageId = parser.getAttributeValue(0);
                            pageIdList.add(pageId);
                            pages.add(null);
                            elementStack.add(tag);
                        } else {
                            return SchemeConstants.logErrorAtLine("unknown attribute " + attr,
                                    parser.getLineNumber());
                        }
                    } else if (tag.equals("page")) {
                        // A page element is parsed and indexed by scene name but not added to
                        // pages; it is shown only through a background that references it.
                        String parent = elementStack.get(elementStack.size() - 1);
                        if (!parent.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser
                                    .getLineNumber());
                        }

                        LiveBackPage page = new LiveBackPage(context, this);

                        if (!page.parseXml(parser, resources, loadState)) {
                            return false;
                        }
                        if (pagesById == null) {
                            pagesById = new HashMap();
                        }
                        pagesById.put(page.getScene().getName(), page);

                    } else if (tag.equals("object") || tag.equals("simpleObject")) {
                        String parent = elementStack.get(elementStack.size() - 1);
                        if (!parent.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser
                                    .getLineNumber());
                        }

                        if (objectLayer == null) {
                            objectLayer = new ElementLayer(context, this);
                        }
                        if (!objectLayer.parseObject(parser, resources, loadState)) {
                            return false;
                        }
                    } else if (tag.equals("action")) {
                        String parent = elementStack.get(elementStack.size() - 1);
                        if (!parent.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser
                                    .getLineNumber());
                        }

                        if (!controller.parse(parser, resources)) {
                            return false;
                        }
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // Every end tag must match the top of the stack, and popping liveback ends the
                    // loop.
                    String head = elementStack.get(elementStack.size() - 1);
                    if (!head.equals(parser.getName())) {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser
                                .getLineNumber());
                    }
                    elementStack.remove(elementStack.size() - 1);
                    if (head.equals("liveback")) {
                        break;
                    }
                }

                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        } catch (IOException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        }

        // Resolves references in place. For example, backgrounds [src, page="a"] give pageIdList
        // [null, "a"] and pages [p0, null], which become [p0, pagesById.get("a")]. An unknown id
        // fails the whole parse.
        for (int i = 0; i < pageIdList.size(); ++i) {
            String pageId = pageIdList.get(i);
            if (pageId != null) {
                if (pagesById != null && pagesById.containsKey(pageId)) {
                    LiveBackPage page = (LiveBackPage) pagesById.get(pageId);
                    if (page != null) {
                        pages.set(i, page);
                    } else {
                        return SchemeConstants.logError("Not found page id : " + pageId);
                    }
                } else {
                    return SchemeConstants.logError("Not found page id : " + pageId);
                }
            }
        }

        // At least two pages are needed before scrolling past the ends wraps around.
        looping = pages.size() > 1;

        currentIndex = 0;
        if (pendingIndex != -1) {
            currentIndex = pendingIndex;
        }

        elementStack.clear();

        return true;
    }

    @Override
    public void release() {
        for (LiveBackPage page : pages) {
            if (page != null) {
                page.release2();
            }
        }
        if (objectLayer != null) {
            objectLayer.release();
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (LiveBackPage page : pages) {
            page.hide();
        }
        if (objectLayer != null) {
            objectLayer.hideElements();
        }
        if (tracker != null) {
            tracker.unregister(scroller);
        }
    }

    /**
     * Calling setScale(scale) runs updateScroll and refreshDisplay again, as long as running is
     * set.
     */
    @Override
    public void resume() {
        super.resume();
        if (objectLayer != null) {
            objectLayer.showElements();
        }
        if (tracker != null) {
            tracker.register(scroller);
        }
        setScale(scale);
    }

    /**
     * Without looping, a scale outside 0..1 is dropped and the old scale kept. With looping, such
     * values are allowed so setPosition can detect a wrap.
     */
    @Override
    public void setScale(float scale) {
        if (!looping && (scale < 0 || scale > 1)) {
            return;
        }
        super.setScale(scale);

        if (!running) {
            return;
        }
        updateScroll(scale);
        refreshDisplay();
    }

    /**
     * scale is captured before the superclass call. If it had gone exactly one page step past an
     * end, the scale snaps back and currentIndex wraps. Example: pageCount 3 gives tick (int)(0.5
     * * 1E06) = 500000. An oldScale of -0.5 gives stop 500000, so the scale becomes 0 and index 0
     * becomes pages.size() - 1. Comparing whole millionths ignores float noise below that.
     */
    @Override
    public void setPosition(int position) {
        float oldScale = scale;

        super.setPosition(position);
        if (!looping) {
            return;
        }

        // Once the scale has run exactly one page past either end, snap back and wrap the index
        if (oldScale < 0) {
            int stop = (int) (-oldScale * 1E06F);
            int tick = (int) (1 / (float) (pageCount - 1) * 1E06F);
            if (stop - tick == 0) {
                super.setScale(0);
                if (currentIndex - 1 < 0) {
                    currentIndex = pages.size() - 1;
                } else {
                    currentIndex--;
                }
            }
        } else if (oldScale > 1) {
            int stop = (int) ((oldScale - 1) * 1E06F);
            int tick = (int) (1 / (float) (pageCount - 1) * 1E06F);
            if (stop - tick == 0) {
                super.setScale(1);
                currentIndex = (currentIndex + 1) % pages.size();
            }
        }
    }

    /**
     * Picks the current page and the incoming page from scale. For example, h = 3 and scale 0.75
     * give scroll 1.5. With position 1, d = 0.5, so progress is 0.5, flipped is true and the next
     * page is cp + 1. When d is exactly 1 or -1, cp itself moves and there is no next page; when d
     * is 0, progress is left unchanged.
     */
    private void updateScroll(float scale) {
        int h = pageCount;
        int l = pages.size();
        int nextIndex = -1;

        if (h == 1 || !looping) {
            currentPage = (LiveBackPage) pages.get(0);
            currentPage.show(false);
            nextPage = null;
        } else {
            float scroll = (h - 1) * scale;
            // Wraps by the list size l, which can differ from pageCount h.
            int cp = (currentIndex + position) % l;

            LiveBackPage current, next;

            float d = (scroll - position);

            if (d > 0) {
                transition.setProgress((float) Math.min(1, d));
                flipped = true;
                if (d == 1) {
                    cp = (cp + 1) % l;
                } else {
                    nextIndex = (cp + 1) % l;
                }
            } else if (d < 0) {
                transition.setProgress((float) Math.min(1, -d));
                flipped = false;
                if (d == -1) {
                    cp = (cp - 1) < 0 ? (l - 1) : (cp - 1);
                } else {
                    nextIndex = (cp - 1) < 0 ? (l - 1) : (cp - 1);
                }
            }

            current = pageAt(cp);
            next = pageAt(nextIndex);

            // Only once the scroll rests on a page (no next page) do that page's actions restart,
            // and only on arrival.
            if (next == null && looping && focusedPage != current) {
                current.resetActions();
                focusedPage = current;
            }

            // Pages from the previous pair that are not in the new pair are hidden; pages that
            // stay shown are not hidden first.
            if (currentPage != null) {
                if (currentPage != current && currentPage != next) {
                    currentPage.hide();
                }
            }
            if (nextPage != null) {
                if (nextPage != current && nextPage != next) {
                    nextPage.hide();
                }
            }

            current.show(false);
            if (next != null) {
                next.show(false);
            }
            currentPage = current;
            nextPage = next;
        }
    }

    /**
     * Returns null for a negative index, which is how nextIndex -1 means no incoming page;
     * otherwise the index wraps modulo the list size.
     */
    private LiveBackPage pageAt(int index) {
        if (index < 0) {
            return null;
        } else {
            index %= pages.size();
            return (LiveBackPage) pages.get(index);
        }
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        int action = ev.getAction();

        if (objectLayer != null) {

            if (action == MotionEvent.ACTION_UP) {
                lastDeltaX = 0;
                lastDeltaY = 0;
                objectLayer.releaseTouch();

            } else if (action == MotionEvent.ACTION_MOVE) {
                // The shift is a quarter of the finger movement. An arithmetic shift rounds toward
                // negative infinity, so -5 gives -2. Example: down at x 100, move to 140 gives
                // shift 10 and delta 10; moving on to 160 gives shift 15 and delta 5.
                int shiftX = (int) (ev.getX() - touchStartX) >> 2;
                int shiftY = (int) (ev.getY() - touchStartY) >> 2;

                int deltaX = shiftX - lastDeltaX;
                int deltaY = shiftY - lastDeltaY;
                objectLayer.moveObjects(deltaX, deltaY);

                lastDeltaX = shiftX;
                lastDeltaY = shiftY;
            } else if (action == MotionEvent.ACTION_DOWN) {
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                lastDeltaX = 0;
                lastDeltaY = 0;
            }
        }

        if (tracker != null) {
            tracker.scheduleUpdate();
        }
        // The event goes to the page captured on ACTION_DOWN, not to whichever page is current
        // now, and true is returned only if that page consumes it.
        if (currentPage != null) {
            currentPage.setTouchOffset(scrollOffset);
            if (action == MotionEvent.ACTION_DOWN) {
                touchPage = currentPage;
            }
            if (touchPage != null) {
                if (touchPage.onTouchEvent(ev)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Fits the page once, until its scaled flag is set. A landscape page is fitted to twice the
     * canvas width so it can pan. If the fitted width exceeds the canvas, it is shifted left in
     * proportion to scale. Example: canvas 720, fitted width 1440, scale 0.5 gives an offset of
     * 360.
     */
    private void drawSinglePage(Canvas canvas) {
        int width = canvasWidth;

        if (!currentPage.scaled) {
            int f = width;
            if (currentPage.getWidth() > currentPage.getHeight()) {
                f *= 2;
            }
            currentPage.fitToSize(f, canvasHeight);
        }


        int pw = (int) (currentPage.getWidth() * currentPage.getScaleX());
        if (pw > width) {
            canvas.save();
            scrollOffset = (pw - width) * scale;
            canvas.translate(-scrollOffset, 0);
            currentPage.draw(canvas, null);
            canvas.restore();
        } else {
            currentPage.draw(canvas, null);
        }

    }

    /**
     * Returns the named page only if it is not already in pages, otherwise null. A page that is
     * already shown is never offered as a replacement.
     */
    LiveBackPage findPage(String pageName) {
        LiveBackPage oldPage = null;

        if (pagesById.containsKey(pageName)) {
            oldPage = (LiveBackPage) pagesById.get(pageName);
            if (pages.contains(oldPage)) {
                oldPage = null;
            }
        }
        return oldPage;
    }

    /**
     * Swaps oldPage at its first index in pages and does nothing if it is absent. If oldPage was
     * the current or incoming page, a visible one is hidden and the new one shown at once, and
     * focus moves unless newPage is null.
     */
    void replacePage(LiveBackPage oldPage, LiveBackPage newPage) {
        int handle = pages.indexOf(oldPage);
        if (handle >= 0) {
            pages.set(handle, newPage);
            if (currentPage == oldPage) {
                if (currentPage.isVisible()) {
                    currentPage.hide();
                    currentPage = newPage;
                    newPage.show(true);
                } else {
                    currentPage = newPage;
                }
            }
            if (nextPage != null && nextPage == oldPage) {
                if (nextPage.isVisible()) {
                    nextPage.hide();
                    nextPage = newPage;
                    newPage.show(true);
                } else {
                    nextPage = newPage;
                }
            }
            if (oldPage == focusedPage) {
                if (newPage != null) {
                    focusedPage = newPage;
                }
            }
        }
    }

    /**
     * Callback from transition.draw; the page is fitted to the canvas the transition passes, if
     * not fitted yet.
     */
    @Override
    public void drawNewPage(Canvas canvas, Paint paint) {
        if (nextPage != null) {
            if (!nextPage.scaled) {
                nextPage.fitToSize(canvas.getWidth(), canvas.getHeight());
            }
            nextPage.draw(canvas, paint);
        }
    }

    @Override
    public void drawOldPage(Canvas canvas, Paint paint) {
        if (currentPage != null) {
            if (!currentPage.scaled) {
                currentPage.fitToSize(canvas.getWidth(), canvas.getHeight());
            }
            currentPage.draw(canvas, paint);
        }
    }

    @Override
    public int getLeft() {
        return 0;
    }

    @Override
    public int getTop() {
        return 0;
    }

    /**
     * Width and height come from the page at currentIndex, not from currentPage.
     */
    @Override
    public int getWidth() {
        LiveBackPage page = (LiveBackPage) pages.get(currentIndex);
        return page.getWidth();
    }

    @Override
    public int getHeight() {
        LiveBackPage page = (LiveBackPage) pages.get(currentIndex);
        return page.getHeight();
    }

    @Override
    public void removeObject(String id) {
        if (controller != null) {
            controller.setLabel(id);
        }
    }

    @Override
    public ActionGroup getScene() {
        return controller;
    }

    @Override
    public void flush() {
        if (controller != null) {
            controller.start();
        }
    }

    @Override
    public void commit() {
        if (controller != null) {
            controller.stop();
        }
    }

    @Override
    public void refresh() {
        if (controller != null) {
            controller.clearActions();
        }
    }

    @Override
    public void setFlag(String string, boolean b) {
        if (controller != null) {
            controller.setTriggerEnabled(string, b);
        }
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public ActionGroup getObject(String childId) {
        return (controller != null) ? controller.findChild(childId) : null;
    }

    @Override
    public int getAlpha() {
        return -1;
    }

    @Override
    public int getRotation() {
        return -1;
    }

    @Override
    public ActionTarget findTarget(String id) {
        return null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Ends pending work on the object layer and on both displayed pages; refreshSkin starts it
     * again.
     */
    @Override
    public void refreshTime() {
        if (objectLayer != null) {
            objectLayer.removePendingElements();
        }
        if (currentPage != null) {
            currentPage.endPending();
        }
        if (nextPage != null) {
            nextPage.endPending();
        }
    }

    /**
     * Draws only when surfaceHolder is present. The canvas is cleared to transparent. When looping
     * with an incoming page, transition.draw composes the frame by calling back drawOldPage and
     * drawNewPage. The object layer is then drawn at the current page's scale, and the finally
     * block posts any locked canvas even if drawing throws.
     */
    @Override
    public void refreshDisplay() {
        if (surfaceHolder != null) {
            Canvas canvas = null;

            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    if (!sizeKnown) {
                        canvasWidth = canvas.getWidth();
                        canvasHeight = canvas.getHeight();
                        sizeKnown = true;
                    }

                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    if (looping) {
                        if (nextPage == null) {
                            drawOldPage(canvas, null);
                        } else {
                            transition.draw(canvas, this, flipped, null);
                        }
                    } else {
                        drawSinglePage(canvas);
                    }

                    if (objectLayer != null) {
                        float sx = currentPage.scaleX;
                        float sy = currentPage.scaleY;
                        if (sx != 1 || sy != 1) {
                            canvas.save();
                            canvas.scale(currentPage.scaleX, currentPage.scaleY);
                        }
                        objectLayer.draw(canvas, null);
                        if (sx != 1 || sy != 1) {
                            canvas.restore();
                        }
                    }
                }
            } finally {
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }

        }
    }

    @Override
    public void refreshSkin() {
        if (objectLayer != null) {
            objectLayer.startAnimations();
        }
        if (currentPage != null) {
            currentPage.startPending();
        }
        if (nextPage != null) {
            nextPage.startPending();
        }
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Returns the scale of the first page already fitted and falls back to pages.get(0) before any
     * page has been fitted; getScaleY does the same.
     */
    @Override
    public float getScaleX() {
        for (LiveBackPage page : pages) {
            if (page.scaled) {
                return page.scaleX;
            }
        }
        return ((LiveBackPage) pages.get(0)).getScaleX();
    }

    @Override
    public float getScaleY() {
        for (LiveBackPage page : pages) {
            if (page.scaled) {
                return page.scaleY;
            }
        }
        return ((LiveBackPage) pages.get(0)).getScaleY();
    }

    /**
     * Only read by parse, so it must be called before parsing to choose the start page.
     */
    public void setPendingIndex(int page) {
        pendingIndex = page;
    }
    
    /**
     * Every page is refitted, and the canvas size read again, on the next draw.
     */
    public void resetPages() {
    	for (LiveBackPage page : pages) {
    		page.scaled = false;
    	}
    	sizeKnown = false;
    }
}
