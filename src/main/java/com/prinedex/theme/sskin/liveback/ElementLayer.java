/*
 * Holds the parsed objects of one live background or page and the elements they place, draws those
 * elements and drives their lifecycle. Objects come from XML tags through parseObject and are
 * reset, stopped or resumed as the owner enters, hides or shows. Elements arrive through
 * addElement or addPendingElement and sit in separate lists, and every add or removal locks the
 * list it changes. Each constructor binds the layer to one kind of host, taking its action group
 * and its RefCounter, which adds and page show or hide adjust. Drawing and showing depend on the
 * attached flag, which showElements sets and hideElements clears.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.action.ActionGroup;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class ElementLayer implements ElementContainer {
    /**
     * Objects parsed from XML, either ParticleEffect or SimpleObject; the raw list is cast in each
     * loop.
     */
    private ArrayList objects = new ArrayList();
    private ArrayList elements = new ArrayList();
    /**
     * Elements added as pending; removePendingElements takes each one back out of elements and
     * detaches it.
     */
    private ArrayList pendingElements = new ArrayList();
    private Context context;
    private ComplexLivebackView liveBack;
    /**
     * True between showElements and hideElements; draw returns at once while it is false.
     */
    private boolean attached = false;
    private LiveBackPage page = null;
    private RefCounter timer = null;
    private ActionGroup actions;
    
    /**
     * The scale is copied from the host on the first draw that runs while attached, not in a
     * constructor.
     */
    private boolean scaleInitialized = false;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    
    public ElementLayer(Context context, LiveBackItem host) {
        this.context = context;
        // Any other host leaves actions, liveBack and timer null, so later adds and visibility
        // calls skip the counter and the screen size queries return -1.
        if (host != null && host instanceof ComplexLivebackView) {
            final ComplexLivebackView v = (ComplexLivebackView)host;
            actions = v.getScene();
            liveBack = v;
            this.timer = liveBack.scroller;
        }
    }
    
    public ElementLayer(final Context context, LiveBackPage page)
    {
        this.page = page;
        this.context = context;
        if (page != null)
        {
            actions = page.getScene();
            timer = page.ticker;
        }
    }
    
    public final ActionGroup getActions()
    {
        return actions;
    }
    
    /**
     * Maps a tag name to an object type; any other tag yields null, which parseObject reports as a
     * failure.
     */
    private Element createObject(String name)
    {
        Element o = null;
        if (name.equals("object")) o = new ParticleEffect(this);
        else if (name.equals("simpleObject")) o = new SimpleObject(this);
        return o;
    }
    
    /**
     * Resets every object, passes the triggers of each ImageInstance owner's handler to that
     * instance's action group, and hides every element.
     */
    public void onEnter() {
        for (Element obj : (ArrayList<Element>)objects) obj.reset();
        ArrayList views = elements;
        for (LiveBackElement view : (ArrayList<LiveBackElement>)views) {
            if (view instanceof ImageInstance) {
                ImageInstance sprite = (ImageInstance)view;
                sprite.actions.setTriggers(sprite.owner.handler.getTriggers());
            }
            view.onHide();
        }
    }
    
    public void draw(Canvas canvas, Paint paint) {
        if (!attached) return;
        
        // Only one of page and liveBack is set, depending on the constructor; with neither, the
        // scale stays 1.0.
        if (!scaleInitialized)
        {
            if (page != null) {
                scaleX = page.scaleX;
                scaleY = page.scaleY;
            }
            if (liveBack != null) {
                scaleX = liveBack.getScaleX();
                scaleY = liveBack.getScaleY();
            }
            scaleInitialized = true;
        }
        
        final ArrayList<LiveBackElement> views = elements;
        // Locked because addElement and removePendingElements change this list under the same lock
        // while drawing may be running.
        synchronized(views) {
            for (final LiveBackElement view : views) view.draw(canvas, paint);
        }
    }
    
    /**
     * Returns early when already detached, so repeated hides stop the objects and release the
     * elements only once.
     */
    public void hideElements() {
        if (!attached) return;
        ArrayList objList = objects;
        for (Element obj : (ArrayList<Element>)objList) obj.stop();
        ArrayList views = elements;
        for (LiveBackElement view : (ArrayList<LiveBackElement>)views) {
            view.onRelease();
        }
        attached = false;
    }
    
    public void showElements() {
        if (attached) return;
        ArrayList objList = objects;
        for (Element obj : (ArrayList<Element>)objList) obj.resume();
        ArrayList views = elements;
        for (LiveBackElement view : (ArrayList<LiveBackElement>)views) {
            view.onAttach();
        }
        attached = true;
    }
    
    /**
     * The parser must be on the object's start tag; the object is kept only if its own parse
     * succeeds.
     */
    public boolean parseObject(XmlPullParser parser, SkinResources resources, LoadState state) {
        Element obj = createObject(parser.getName());
        if (obj == null || !obj.parse(parser, resources, state)) return false;
        objects.add(obj);
        return true;
    }

    /**
     * Releases and detaches each element and clears the list under its lock, stops and starts each
     * object before emptying that list, clears the static ParticleEffect pool and drops the page
     * link.
     */
    public void release()
    {
        ArrayList objs = elements;
        synchronized(objs) {
            if (objs.size() > 0) {
                for (LiveBackElement view : (ArrayList<LiveBackElement>)objs) {
                    view.onRelease();
                    view.onDetach();
                }
                objs.clear();
            }
        }
        objs = objects;
        if (objs.size() > 0) {
            for (Element e : (ArrayList<Element>)objs) {
                e.stop();
                e.start();
            }
            objs.clear();
        }
        ParticleEffect.clearPool();
        
        page = null;
    }

    public void releaseTouch() {
        ArrayList objs = objects;
        for (Element e : (ArrayList<Element>)objs) {
            e.load();
        }
    }

    public void moveObjects(int offsetX, int offsetY) {
        ArrayList objs = objects;
        for (Element e : (ArrayList<Element>)objs) {
            e.onSizeChanged(offsetX, offsetY);
        }
    }
    
    @Override
    public void addPendingElement(LiveBackElement view, boolean animate)
    {
        // The counter change happens inside the same lock as the add, so the two stay paired.
        final ArrayList<LiveBackElement> views = pendingElements;
        synchronized(views)
        {
            views.add(view);
            if (timer != null)
            {
                if (animate) timer.decrement(); else timer.notifyListener();
            }
        }
    }
    
    @Override
    public void addElement(LiveBackElement view, boolean animate)
    {
        // While attached, a new element's action group is paused before the element joins the
        // drawn list.
        if (view.actions != null && attached) {
            view.actions.pause();
        }
        
        final ArrayList<LiveBackElement> views = elements;
        synchronized(views)
        {
            views.add(view);
            if (timer != null) if (animate) timer.increment(); else timer.notifyListener();
        }
    }
    
    @Override
    public void onPageHidden()
    {
        if (timer != null) timer.decrement();
    }

    @Override
    public void onPageShown()
    {
        if (timer != null) timer.increment();
    }

    public void removePendingElements()
    {
        // The pending list itself is walked without a lock, while each removal from elements is
        // locked; every pending element is detached whether or not elements still held it.
        final ArrayList<LiveBackElement> views = pendingElements;
        for (LiveBackElement e : views)
        {
            synchronized(elements)
            {
                elements.remove(e);
            }
            e.onDetach();
        }
        views.clear();
    }

    public void startAnimations()
    {
        final ArrayList<LiveBackElement> views = elements;
        for (LiveBackElement view : views)
        {
            view.onShow();
        }
    }

    void updateObjectSize(String name, int width, int height)
    {
        // Only the first SimpleObject whose handler name matches receives an instance of the given
        // size; other object types are skipped.
        for (Element el : (ArrayList<Element>)objects)
        {
            if (!(el instanceof SimpleObject)) continue;
            
            SimpleObject simpleEl = (SimpleObject)el;
            if (name.equals(simpleEl.handler.getName())) {
                simpleEl.createInstanceAt(width, height);
                break;
            }
        }
    }

    public boolean hitTestElements(int x, int y)
    {
        final ArrayList<LiveBackElement> views = elements;
        // Walks from the last added element down, so the one drawn on top is tested first; each
        // element's owner decides whether it was hit.
        for (int i=views.size()-1; i>=0; --i) {
            final LiveBackElement elem = views.get(i);
            if (elem.owner.hitTest(elem, x, y)) return true;
        }
        return false;
    }

    @Override
    public int getScreenHeight()
    {
        // -1 marks a layer created without an action group.
        return actions == null ? -1 : actions.getOwner().getHeight();
    }

    @Override
    public int getScreenWidth()
    {
        return actions == null ? -1 : actions.getOwner().getWidth();
    }

    @Override
    public int getOffsetX()
    {
        // Returns the page's getAlpha, which LiveBackPage computes as the touch-down x divided by
        // its scaleX; for example x 300 at scale 1.5 gives 200.
        return page == null ? -1 : page.getAlpha();
    }

    @Override
    public int getOffsetY()
    {
        // Likewise returns the page's getRotation, the touch-down y divided by scaleY, or -1
        // without a page.
        return page == null ? -1 : page.getRotation();
    }

    @Override
    public Context getContext() {
        return context;
    }

    public int countElementsNamed(String str) {
        int count = 0;
        // Counts only ImageInstance elements whose owner's handler name equals the argument; a
        // null handler name never matches.
        for (LiveBackElement e : (ArrayList<LiveBackElement>)elements) {
            if (!(e instanceof ImageInstance)) continue;
            ImageInstance instance = (ImageInstance)e;
            final String name = instance.owner.handler.getName();
            if (name != null && name.equals(str)) ++count;
        }
        return count;
    }

    @Override
    public float getScaleX()
    {
        return scaleX;
    }

    @Override
    public float getScaleY()
    {
        return scaleY;
    }
}
