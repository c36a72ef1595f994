/*
 * One page of a live background. It parses a background or page element into an image, a clock, an
 * object layer and an action group, then draws them scaled to the view and routes touches to them.
 * The expected order is parseXml, initialize, then show and hide in pairs, and finally release2.
 * show and hide also register the page's RefCounter with the battery monitor and pass the call on
 * to a linked page. A transition set through setImage takes over drawing, matches picks the linked
 * page, and release asks the host to put the linked page in this page's place.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.action.ActionGroup;
import com.prinedex.theme.sskin.action.ActionTarget;
import com.prinedex.theme.sskin.action.StringActionTarget;
import com.prinedex.theme.sskin.log.SchemeConstants;
import com.prinedex.theme.sskin.transition.Transition;
import com.prinedex.theme.sskin.transition.TransitionPage;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LiveBackPage implements StringActionTarget, TransitionPage {
    /**
     * Last size given to fitToSize, reused to fit a linked page that has not been scaled yet.
     */
    private int viewWidth, viewHeight;
    /**
     * Background bitmap; it must be non-null whenever drawImage or the unscaled getScale methods
     * run.
     */
    private BitmapDrawable image = null;
    private ClockManager clock = null;
    private ElementLayer objects = null;
    private LiveBackItem host = null;
    /**
     * Guards show and hide so their setup and teardown run once per change.
     */
    private boolean visible = false;
    private boolean initialized = false;
    private int dragStartX = 0;
    private int dragStartY = 0;
    /**
     * Touch-down point in view space with touchOffsetX added; an up within touchSlop of it counts
     * as a click.
     */
    private Point touchPoint = new Point();
    /**
     * Page found by matches; it is shown and hidden together with this page and drawn as the new
     * page.
     */
    private LiveBackPage linkedPage = null;
    private Transition transition = null;
    private boolean transitionEnabled = true;
    private Context context;
    /**
     * Horizontal shift added to each touch x before click testing; set through setTouchOffset.
     */
    private float touchOffsetX = 0;
    private int touchSlop;
    /**
     * False until fitToSize runs; until then getScaleX and getScaleY derive the scale from the
     * host's size.
     */
    boolean scaled = false;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    private ActionGroup actions;
    private float touchDownX, touchDownY;
    /**
     * Counter the object layer adjusts; show registers it with the battery monitor and hide
     * unregisters it.
     */
    RefCounter ticker = new RefCounter();
    
    public LiveBackPage(Context context, LiveBackItem v) {
        host = v;
        this.context = context;
        actions = new ActionGroup(this);
        // A page inside a ComplexLivebackView chains its action group to the view's group.
        if (v instanceof ComplexLivebackView) {
            actions.setParent(((ComplexLivebackView)v).getScene());
        }
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }
    
    public void draw(Canvas canvas, Paint paint) {
        if (visible) {
            // A page linked to itself ignores the transition and draws its own image.
            if (transition != null && linkedPage != this) {
                transition.draw(canvas, this, transitionEnabled, paint);
            } else {
                drawImage(canvas, paint);
            }
        }
    }
    
    /**
     * Image, clock and objects are drawn in image coordinates under one scale, and restore keeps
     * that scale from leaking into later drawing.
     */
    private void drawImage(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(image.getBitmap(), 0, 0, paint);
        if (clock != null) {
            clock.draw(canvas, paint);
        }
        if (objects != null) {
            objects.draw(canvas, paint);
        }
        canvas.restore();
    }
    
    /**
     * The parser must start on a background or page start tag. scopeStack tracks open tags so each
     * child tag is accepted only under an allowed parent, and the loop returns at the end tag of
     * the background or page, leaving the parser there. An unknown tag or attribute or a missing
     * resource logs an error with its line and returns the logger's result.
     */
    public boolean parseXml(XmlPullParser parser, SkinResources resources, LoadState state) {
        ArrayList<String> scopeStack = new ArrayList<String>();
        try {
            while (true) {
                // Checked before every event; when isValid reports true, the parse ends with
                // false.
                if (LiveBackView.isValid(this, state)) return false;
                int type = parser.getEventType();
                String tagName = parser.getName();
                if (type == XmlPullParser.START_TAG) {
                    if (tagName.equals("background")) {
                        // background takes exactly one attribute, src, resolved under
                        // metainfo/liveback/.
                        if (parser.getAttributeCount() != 1)
                            return SchemeConstants.logErrorAtLine("incorrect attribute count", parser.getLineNumber());
                        String attrName = parser.getAttributeName(0);
                        if (!attrName.equals("src"))
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        String filename = parser.getAttributeValue(0);
                        BitmapDrawable bg = (BitmapDrawable)resources.loadDrawableScaled("metainfo/liveback/" + filename, true, true);
                        if (bg == null)
                            return SchemeConstants.logErrorAtLine("resource not found " + filename, parser.getLineNumber());
                        image = bg;
                        scopeStack.add(tagName);
                    } else if (tagName.equals("object") || tagName.equals("simpleObject")) {
                        // Objects are valid only directly under background or page; the layer is
                        // created on first use and bound to this page.
                        String lastTag = scopeStack.get(scopeStack.size() - 1);
                        if (!lastTag.equals("background") && !lastTag.equals("page"))
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        if (objects == null) {
                            objects = new ElementLayer(context, this);
                        }
                        if (!objects.parseObject(parser, resources, state)) return false;
                    } else if (tagName.equals("page")) {
                        // page attributes set the action group's name, the image and the state
                        // label in any order; a page without src leaves image unset.
                        int pos = 0;
                        int numAttrs = parser.getAttributeCount();
                        while (pos < numAttrs) {
                            String attrName = parser.getAttributeName(pos);
                            String attrValue = parser.getAttributeValue(pos);
                            if (attrName.equals("name")) {
                                actions.setName(attrValue);
                            } else if (attrName.equals("src")) {
                                BitmapDrawable bg = (BitmapDrawable)resources.loadDrawableScaled("metainfo/liveback/" + attrValue, true, true);
                                if (bg == null)
                                    return SchemeConstants.logErrorAtLine("resource not found " + attrValue, parser.getLineNumber());
                                image = bg;
                            } else if (attrName.equals("state")) {
                                actions.setLabel(attrValue);
                            } else {
                                return SchemeConstants.logErrorAtLine("unknown attribute", parser.getLineNumber());
                            }
                            pos += 1;
                        }
                        scopeStack.add(tagName);
                    } else if (tagName.equals("stateTrigger") || tagName.equals("touchTrigger") ||
                            tagName.equals("timeTrigger") || tagName.equals("focusTrigger")) {
                        // Triggers are valid only inside page, not background, and are parsed into
                        // this page's action group.
                        String lastTag = scopeStack.get(scopeStack.size() - 1);
                        if (!lastTag.equals("page")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        }
                        if (!actions.parse(parser, resources)) return false;
                    } else if (tagName.equals("action")) {
                        String lastTag = scopeStack.get(scopeStack.size() - 1);
                        if (!lastTag.equals("page")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        }
                        if (!actions.parse(parser, resources)) return false;
                    } else if (tagName.equals("analogClock") || 
                            tagName.equals("digitalClock")) {
                        String lastTag = scopeStack.get(scopeStack.size() - 1);
                        if (!(lastTag.equals("page") || lastTag.equals("background"))) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        }
                        // Analog and digital clocks share one ClockManager, created on the first
                        // clock tag.
                        if (clock == null) clock = new ClockManager(context, this);
                        if (!clock.parseComponent(parser, resources)) return false;
                    } else {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    // An end tag must close the innermost open tag; closing background or page
                    // breaks out without advancing the parser.
                    String lastTag = scopeStack.get(scopeStack.size() - 1);
                    if (!lastTag.equals(parser.getName())) {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }
                    scopeStack.remove(scopeStack.size() - 1);
                    if (lastTag.equals("background") || lastTag.equals("page")) {
                        break;
                    }
                }
                parser.next();
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        } catch (final IOException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        }
        scopeStack.clear();
        return true;
    }
    
    /**
     * Prepares the objects, tells the clock the theme changed and registers the action group, then
     * marks the page so reset does not initialize it a second time.
     */
    public void initialize() {
        if (objects != null) objects.onEnter();
        if (clock != null) clock.onThemeChanged();
        if (actions != null) {
            actions.register();
        }
        initialized = true;
    }
    
    /**
     * The host must be a ClockHost for the battery monitor lookup; the visibility setup runs only
     * when the page was hidden.
     */
    public void show(boolean startAnimation) {
        if (!visible) {
            BatteryMonitor batteryMonitor = BatteryMonitor.getInstance((ClockHost)host);
            if (batteryMonitor != null) batteryMonitor.register(ticker);
            if (objects != null) objects.showElements();
            if (clock != null) clock.start();
            if (linkedPage != null) linkedPage.show(startAnimation);
            if (actions != null) actions.pause();
            visible = true;
        }
        
        // Runs even when the page was already visible, so a repeat call with startAnimation still
        // notifies the ticker's listener.
        if (startAnimation && host != null && ticker != null) {
            ticker.notifyListener();
        }
    }
    
    public void hide() {
        if (visible) {
            // Reverses each step of show in the same order, including hiding the linked page.
            BatteryMonitor batteryMonitor = BatteryMonitor.getInstance((ClockHost)host);
            if (batteryMonitor != null) batteryMonitor.unregister(ticker);
            if (objects != null) objects.hideElements();
            if (clock != null) clock.stop();
            if (linkedPage != null) linkedPage.hide();
            if (actions != null) actions.resume();
            visible = false;
        }
    }
    
    boolean isVisible() {
        return visible;
    }
    
    /**
     * Tears down layer, clock and action registration and drops the image; draw and the unscaled
     * getScale methods need an image and cannot run on this page afterwards.
     */
    public void release2() {
        if (objects != null) {
            objects.release();
            objects = null;
        }
        if (clock != null) {
            clock.destroy();
            clock = null;
        }
        if (actions != null) actions.unregister();
        image.setCallback(null);
        image = null;
    }
    
    /**
     * Maps the image's intrinsic size onto the view: a 720x1280 image on a 1080x1920 view gives
     * 1.5 by 1.5, and an exact match gives 1.0.
     */
    void fitToSize(int w, int h) {
        BitmapDrawable bg = image;
        viewWidth = w; viewHeight = h;
        int iw = bg.getIntrinsicWidth();
        int ih = bg.getIntrinsicHeight();
        if (iw == w && ih == h) {
            scaleX = scaleY = 1.0f;
            scaled = true;
            return;
        }
        
        scaleX = (float)w / (float)iw;
        scaleY = (float)h / (float)ih;
        scaled = true;
    }
    
    // Handles a touch event
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while hidden or while a transition is set. A drag moves the objects
        // by a quarter of the finger's travel, passing only the change since the last move; a move
        // of 40 px then 60 px gives shifts of 10 and then 5.
        if (!visible) return false;
        if (transition != null) return false;
        
        int action = event.getAction();
        if (objects != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
                dragStartX = 0;
                dragStartY = 0;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // move objects
                int newx = (int)(event.getX() - touchDownX) >> 2;
                int newy = (int)(event.getY() - touchDownY) >> 2;
                int dx = newx - dragStartX;
                int dy = newy - dragStartY;
                objects.moveObjects(dx, dy);
                dragStartX = newx;
                dragStartY = newy;
            } else if (action == MotionEvent.ACTION_UP) {
                dragStartX = 0;
                dragStartY = 0;
                objects.releaseTouch();
            }
        }
        
        // Only x gets the touch offset; y stays in view space.
        int x = (int)(event.getX() + touchOffsetX);
        int y = (int)event.getY();
        
        if (action == MotionEvent.ACTION_DOWN) {
            touchPoint.x = x;
            touchPoint.y = y;
            return false;
        } else if (action == MotionEvent.ACTION_UP) {
            // ignore moving
            if (Math.abs(touchPoint.x - x) > touchSlop ||
                    Math.abs(touchPoint.y - y) > touchSlop) {
                return false;
            }
            
            // treat it as a click
            if (objects != null) {
                // Click order is elements, then clock, then the page's action group, all tested at
                // the down point; the first hit consumes the event.
                if (objects.hitTestElements(touchPoint.x, touchPoint.y)) return true;
            }
            if (clock != null) {
                if (clock.hitTest(touchPoint.x, touchPoint.y)) return true;
            }
            return actions.hitTest(touchPoint.x, touchPoint.y);
        }
        return false;
    }

    /**
     * Takes elements added as pending back out of the layer and detaches them.
     */
    public void endPending()
    {
        if (objects != null) {
            objects.removePendingElements();
        }
    }

    public void startPending()
    {
        if (objects != null) {
            objects.startAnimations();
        }
    }

    @Override
    public void removeObject(String name)
    {
        // Here the given name only becomes the action group's label.
        if (actions != null) actions.setLabel(name);
    }

    @Override
    public ActionGroup getScene()
    {
        return actions;
    }

    @Override
    public void flush()
    {
        if (actions != null) actions.start();
    }

    @Override
    public void commit()
    {
        if (actions != null) actions.stop();
    }

    @Override
    public void refresh()
    {
        if (actions != null) actions.clearActions();
    }

    @Override
    public void setFlag(String label, boolean flag)
    {
        if (actions != null) actions.setTriggerEnabled(label, flag);
    }

    /**
     * Touch-down point converted back to image pixels; x 300 at scaleX 1.5 gives 200, and
     * ElementLayer reports these values as its offsets.
     */
    @Override
    public int getAlpha() { return (int)((float)touchPoint.x / scaleX); }

    @Override
    public int getRotation() { return (int)((float)touchPoint.y / scaleY); }

    /**
     * The page origin is fixed at 0,0.
     */
    @Override
    public int getX() { return 0; }

    @Override
    public int getY() { return 0; }

    @Override
    public ActionGroup getObject(String name)
    {
        return actions == null ? null : actions.findChild(name);
    }

    @Override
    public ActionTarget findTarget(String name)
    {
        // Resolves a named child group to the target that owns it, or null when there is none.
        if (actions != null)
        {
            ActionGroup g = actions.findChild(name);
            if (g != null) return g.getOwner();
        }
        return null;
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public void drawNewPage(Canvas canvas, Paint paint)
    {
        // The linked page is fitted to this page's view size on first use so its image fills the
        // same area.
        if (linkedPage != null) {
            if (!linkedPage.scaled)
            {
                linkedPage.fitToSize(viewWidth, viewHeight);
            }
            linkedPage.drawImage(canvas, paint);
        }
    }

    @Override
    public void drawOldPage(Canvas canvas, Paint paint) { drawImage(canvas, paint); }

    @Override
    public int getLeft() { return 0; }

    @Override
    public int getTop() { return 0; }

    /**
     * Reports -1 once release2 has cleared the image.
     */
    @Override
    public int getWidth() { return image == null ? -1 : image.getIntrinsicWidth(); }

    @Override
    public int getHeight() { return image == null ? -1 : image.getIntrinsicHeight(); }

    @Override
    public void setStringValue(String str, int width, int height)
    {
        // Passes the size to the object layer, which creates an instance of that size for the
        // first SimpleObject with this name.
        if (objects != null) objects.updateObjectSize(str, width, height);
    }

    @Override
    public void setImage(Transition t, boolean reverse)
    {
        // reverse is kept as transitionEnabled and passed on to the transition's draw.
        transition = t;
        transitionEnabled = reverse;
    }

    @Override
    public boolean matches(String pageName)
    {
        // Besides answering, stores the found page as linkedPage, or null when none is found or
        // the host is not a ComplexLivebackView.
        if (host instanceof ComplexLivebackView) {
            linkedPage = ((ComplexLivebackView)host).findPage(pageName);
            if (linkedPage != null) return true;
        }
        return false;
    }

    @Override
    public void reset()
    {
        // linkedPage must already be set by matches; it is initialized at most once, then shown
        // with animation.
        if (visible) {
            if (!linkedPage.initialized)
            {
                linkedPage.initialize();
            }
            linkedPage.show(true);
        }
    }

    @Override
    public void commit2()
    {
        if (visible && ticker != null) ticker.notifyListener();
    }

    @Override
    public void release()
    {
        // The host swaps this page for the linked one, then both the link and the transition are
        // dropped, so draw falls back to the plain image.
        if (host instanceof ComplexLivebackView) {
            ComplexLivebackView lb = (ComplexLivebackView)host;
            if (linkedPage != null) lb.replacePage(this, linkedPage);
        }
        linkedPage = null;
        transition = null;
    }

    @Override
    public int lookupIndex(String str)
    {
        // Counts elements whose image handler has this name; 0 when the page has no objects.
        return objects != null ? objects.countElementsNamed(str) : 0;
    }

    void setTouchOffset(float baseX)
    {
        touchOffsetX = baseX;
    }

    public void resetActions()
    {
        actions.fireFocusTrigger();
    }

    @Override
    public float getScaleY()
    {
        // Before fitToSize, the scale is the host height over the image height; 1920 over 1280
        // gives 1.5.
        return scaled ? scaleY : (float)host.getHeight2() / (float)image.getIntrinsicHeight();
    }

    @Override
    public float getScaleX()
    {
        // Same rule for width, using the host's width and the image's intrinsic width.
        return scaled ? scaleX : (float)host.getWidth2() / (float)image.getIntrinsicWidth();
    }
}
