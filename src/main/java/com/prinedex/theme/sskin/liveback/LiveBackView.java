/*
 * Hosts one live background inside a container view. startLoading drops any current page and
 * starts a loader, and parseStream turns the XML into an item chosen by its type attribute. A
 * refresh-handler message with code 100 runs updatePage, which configures the item and adds a
 * SurfaceView when the view is visible. Surface callbacks drive pausing and resuming, so an item
 * only runs after surfaceChanged. Video items also show a centred spinner until a seek is ready.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import com.prinedex.launcher.R;
import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LiveBackView
        implements SurfaceHolder.Callback, VideoSeekListener {

    private ViewGroup container;
    private LiveBackItem page;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    RefreshHandler refreshHandler;

    /**
     * Set when the page count changes, so the next setOffset pushes the scale again even if the
     * offset is the same.
     */
    private boolean pageChanged;
    /**
     * True between surfaceChanged and surfaceDestroyed; resume does nothing while it is false.
     */
    private boolean surfaceReady;
    private int pageCount;
    private int pageIndex;
    /**
     * -1 means none; otherwise createPage hands it to new page and complex items as their pending
     * index.
     */
    private int requestedPage;
    private boolean visible;
    private boolean interactive;
    /**
     * Passed to the item through setScale; the first setPage call derives it as
     * page/(pageCount-1).
     */
    private float offset;
    Context context;
    private ProgressBar progressBar;
    /**
     * True when the current item is named "video"; it selects the video layout, the spinner and
     * the size handling.
     */
    private boolean videoMode;
    private boolean initialized;
    private LiveBackLoader loader;
    private VisibilityListener listener;

    public LiveBackView(Context context, ViewGroup container) {
        this.surfaceReady = false;

        this.pageCount = 0;
        this.pageIndex = 0;

        this.visible = false;
        this.interactive = false;
        this.offset = 0.0f;
        this.progressBar = null;
        this.videoMode = false;
        this.initialized = false;

        this.refreshHandler = new RefreshHandler(this);

        this.context = context;
        this.pageChanged = false;
        this.requestedPage = -1;

        this.container = container;
    }

    public void setListener(VisibilityListener listener)
    {
    	this.listener = listener;
    }
    
    /**
     * Tears down in order: cancels the loader, releases the item, tells the listener nothing is
     * loaded, then removes the surface and spinner.
     */
    public void clear()
    {
    	if(loader != null)
    	{
    		loader.cancel();
    		loader = null;
    	}
    	
    	if(page != null)
    	{
    		page.release();
    		page = null;
    	}
    	
    	if(listener != null)
    		listener.onPageStateChanged(false, false);
    	
    	removeSurface();
    }
    
    public boolean isVisible()
    {
    	return visible;
    }
    
    /**
     * Calls load before setScale, then reports to the listener: interactive for "page", for
     * "complex" only while it loops, and not interactive otherwise. getName must not return null
     * here.
     */
    final void updatePage() {
		if (page != null) {
			page.setPageCount(pageCount);
			page.setPosition(pageIndex);
			page.load();
			page.setScale(offset);
			
			String name = page.getName();
			
			if(name.equals("video"))
    			videoMode = true;
			else
    			videoMode = false;
			
			if(visible)
				addSurface();
			
			if(listener != null)
			{
				if(name.equals("page"))
					listener.onPageStateChanged(true, true);
				else if(name.equals("complex"))
				{
					if(((ComplexLivebackView)page).isLooping())
						listener.onPageStateChanged(true, true);
					else
						listener.onPageStateChanged(true, false);
				}
				else
					listener.onPageStateChanged(true, false);
			}
		}
	}

    private void removeSurface()
    {
    	if (surfaceView != null) {
    		container.removeView(surfaceView);
    		surfaceView = null;
    		surfaceHolder = null;
    		
    		if(progressBar != null)
    		{
    			container.removeView(progressBar);
    			progressBar = null;
    		}
    	}
    }
    
    /**
     * Builds a new full-size SurfaceView on each call and registers this view as its callback, so
     * surfaceChanged later starts the item. Video items are offset by their scaled x and y and use
     * push buffers; other items hide any spinner.
     */
    private void addSurface()
    {
    	if (page == null)
    		return;

		surfaceView = new SurfaceView(context);
		
		FrameLayout.LayoutParams lp;
		
		if(page.getName().equals("video"))
		{
			LivebackVideo item = (LivebackVideo) page;
			
			lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.TOP|Gravity.LEFT;
			lp.leftMargin = item.getScaledX();
			lp.topMargin = item.getScaledY();
			
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			item.setListener(this);
		}
		else
		{
			lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.TOP|Gravity.LEFT;
			
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			
			page.setSurfaceHolder(surfaceHolder);
			
			hideProgress();
		}

		surfaceHolder.addCallback(this);

		page.setSurfaceHolder(surfaceHolder);
		
		container.addView(surfaceView, lp);

		if (videoMode)
		{
			showProgress();
		}
    }
    
    /**
     * Pauses first so that resume's isRunning check lets the restart through. In between, video
     * items take the new size and other items are reset through ComplexLivebackView.resetPages.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (page != null)
			page.pause();
		surfaceReady = true;
		
		if (page != null) {
			if (videoMode) {
				((LivebackVideo)page).applyPercentSizes(width, height);
			} else {
				((ComplexLivebackView)page).resetPages();
			}
		}
		
		this.resume();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		surfaceReady = false;
		this.pause();
	}
	
	/**
	 * A null res only clears the current item; otherwise a new LiveBackLoader is started and kept
	 * so that clear can cancel it.
	 */
	public void startLoading(SkinResources res) {
		if (page != null || loader != null) {
			this.clear();
		}
		
		if(res != null)
		{
			LiveBackLoader l = new LiveBackLoader(this, res);
			l.start();
			loader = l;
		}
	}
	
	static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException ex) {
		}
	}
	
	/**
	 * Skips to the first start tag, which must be "liveback" with exactly one attribute. Returns
	 * false for another root, an unknown type, a failed page parse or a non-numeric number, and
	 * true otherwise, including after a parser or I/O exception.
	 */
	final boolean parseStream(InputStream is, SkinResources res, LoadState state) {
		// Dropped first so that a return before createPage leaves no item from an earlier load.
		page = null;
		
		boolean result = false;
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			
			XmlPullParser parser = factory.newPullParser();
			
			parser.setInput(is, null);
			int eventType;
			
			do {
				eventType = parser.next();
			} while (eventType != XmlPullParser.START_TAG
					&& eventType != XmlPullParser.END_DOCUMENT);
			
			if (parser.getEventType() != XmlPullParser.START_TAG)
				return result;
			
			String rootTag = parser.getName();
			
			if (!rootTag.equals("liveback"))
				return result;
			
			int attrCount = parser.getAttributeCount();
			
			if (attrCount != 1)
				return SchemeConstants.logErrorAtLine("incorrect attribute count", parser.getLineNumber());
			
			String name = parser.getAttributeName(0);
			String value;
			
			if (name.equals("type")) {
				value = parser.getAttributeValue(0);
				
				page = createPage(value);
				
				if(page == null)
					return result;
				
				if(!page.parse(parser, res, state))
					return SchemeConstants.logErrorAtLine("invalid attribute value", parser.getLineNumber());
			}
		} catch (XmlPullParserException xppe) {
			xppe.printStackTrace();
		} catch(IOException ee) {
			ee.printStackTrace();
		} catch(NumberFormatException e) {
			return SchemeConstants.logError("invalid scheme");
		}
		
		return true;
	}
	
	/**
	 * Maps the type attribute to page, object, video or complex items; any other value yields
	 * null. Page and complex items get requestedPage as their pending index when one is set.
	 */
	private LiveBackItem createPage(String name)
	{
		LiveBackItem item = null;
		
		if (name.equals("page")) {
			item = new PageElement(context);
			
			if (requestedPage != -1) {
				((PageElement)item).setPendingIndex(requestedPage);
			}
		} else if (name.equals("object")) {
			item = new ObjectLiveBack(context);
		} else if (name.equals("video")) {
			item = new LivebackVideo(context);
		} else if (name.equals("complex")) {
			item = new ComplexLivebackView(context);

			if (requestedPage != -1) {
				((ComplexLivebackView)item).setPendingIndex(requestedPage);
			}
		}
		
		return item;
	}
	
	public void pause()
	{
		if (page == null || !page.isRunning())
			return;
		
		if(videoMode)
			hideProgress();
		
		page.pause();
	}
	
	/**
	 * Needs an item, a ready surface and a stopped item; video items show the spinner again, and
	 * onSeekReady hides it.
	 */
	public void resume()
	{
		if (page == null || !surfaceReady || page.isRunning())
			return;
		
		if(videoMode)
			showProgress();
	
		page.resume();
	}
	
	/**
	 * Skips a repeated value unless setPageCount has flagged a change; in that case the same
	 * offset is pushed once more and the flag is cleared.
	 */
	public void setOffset(float pos)
	{
		if(page == null || (pos == offset && pageChanged==false))
			return;
			
		offset = pos;
		page.setScale(offset);

		if (pageChanged)
			pageChanged = false;
	}
	
	public void setPageCount(int count)
	{
		this.pageCount = count;
		
		if(page != null)
		{
			((LiveBackItem)page).setPageCount(count);
			pageChanged = true;
		}
	}
	
	public void onTouch(MotionEvent ev)
	{
		if(!(!visible || page == null))
    		page.onTouch(ev);
	}
	
	public void setInteractive(boolean on)
	{
		if(interactive != on)
			interactive = on;
	}

	/**
	 * Acts only on a change. Showing attaches a surface for a loaded item, including one loaded
	 * while hidden, and hiding pauses a running item and removes the surface.
	 */
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			if (visible) {
				if (page != null)
					addSurface();

			} else {
				if (page != null) {
					if (page.isRunning())
						page.pause();

					removeSurface();
				}
			}

			this.visible = visible;
		}
	}

	/**
	 * Reuses the existing spinner or builds one sized to the drawable's intrinsic size and centred
	 * in the container; it does nothing outside video mode.
	 */
	private void showProgress() {
		if (videoMode) {
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
			else {
				progressBar = new ProgressBar(context);
				
				LivebackVideo lbv = ((LivebackVideo) page);

				Drawable dd = context.getResources().getDrawable(
						R.drawable.progress_large_white);

				int width = dd.getIntrinsicWidth();
				int height = dd.getIntrinsicHeight();
				
				FrameLayout.LayoutParams lp = new LayoutParams(width, height);
				lp.gravity = Gravity.CENTER;
				progressBar.setIndeterminateDrawable(dd);
				container.addView(progressBar, lp);
			}
		}
	}

	private void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSeekReady() {
		hideProgress();
	}

	/**
	 * Only the first call derives the offset, as page/(pageCount-1): with 5 pages, page 2 gives
	 * 0.5. A single page gives 0, which avoids dividing by zero.
	 */
	public void setPage(int page) {
		pageIndex = page;
		
		float pos;
		if (!initialized) {
			if (pageCount == 1)
				pos = 0.0f;
			else
				pos = page / (float) (pageCount - 1);

			this.offset = pos;
			this.initialized = true;
		}
		
		if (this.page != null)
			this.page.setPosition(pageIndex);
	}

	/**
	 * True only for an interactive "page" item or an interactive, looping "complex" item, the same
	 * cases in which getPageIndex returns the item's current index.
	 */
	public boolean isReady() {
		if(page == null)
			return false;
		
		if (page.getName().equals("page")) {
			if (interactive)
				return true;
		} else if (page.getName().equals("complex")) {
			if (((ComplexLivebackView)page).isLooping() && interactive)
				return true;
		} else {
			return false;
		}

		return false;
	}
	
	/**
	 * owner is unused; the result depends only on state being non-null with enabled set.
	 */
	static boolean isValid(Object owner, LoadState state) {

		if(state != null) {
			if(state.enabled == true) {
				return true;
			}else {
				return false;
			}
		}

		return false;
	}
	
	public int getPageIndex() {

		if(page == null)
			return -1;
		
		if (page.getName().equals("page")) {
			if (interactive) {
				PageElement pe = (PageElement)page;
				return pe.currentIndex;
			}
		} else if (page.getName().equals("complex")) {
			ComplexLivebackView cr = (ComplexLivebackView)page;
			if (cr.isLooping() && interactive) {
				return cr.currentIndex;
			}
		} else {
			return -1;
		}

		return -1;
	}
	
	public void setRequestedPage(int requestedPage) {
		this.requestedPage = requestedPage;
	}
}
