/*
 * Base state for one live background type: LiveBackView builds a subclass from the XML type
 * attribute and has it parse the XML. It then pushes page count, position and scale and calls
 * load, and afterwards toggles running through pause and resume. A new item has one page, position
 * zero and is not running.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.prinedex.theme.sskin.SkinResources;

import org.xmlpull.v1.XmlPullParser;

public abstract class LiveBackItem {
	protected int pageCount;
	protected int position;
	protected SurfaceHolder surfaceHolder;
	protected boolean running;
	protected Context context;
	protected int width;
	protected int height;
	protected float scale;
	protected String name;

	public LiveBackItem(Context context) {
		this.pageCount = 1;
		this.position = 0;
		this.running = false;
		this.context = context;
	}

	public abstract boolean parse(XmlPullParser parser, SkinResources res,
			LoadState state);

	public abstract void load();

	public abstract void release();

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public String getName() {
		return name;
	}

	int getWidth2() {
		return width;
	}

	int getHeight2() {
		return height;
	}

	public void setPageCount(int count) {
		pageCount = count;
	}

	/**
	 * The default ignores touches and reports them unhandled; LiveBackView.onTouch discards the
	 * return value anyway.
	 */
	public boolean onTouch(MotionEvent evt) {
		return false;
	}

	public void setPosition(int page) {
		position = page;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void pause() {
		running = false;
	}

	public void resume() {
		running = true;
	}

	public boolean isRunning() {
		return running;
	}
}
