/*
 * Serves as the abstract base for scheme elements that own an ActionGroup, with lifecycle calls
 * that forward to that group and a flag that tracks whether the element is running. Subclasses
 * supply loading, parsing and resize handling.
 */
package com.prinedex.theme.sskin.liveback;

import com.prinedex.theme.sskin.action.ActionGroup;

import com.prinedex.theme.sskin.SkinResources;

import org.xmlpull.v1.XmlPullParser;

public abstract class Element {
	protected ActionGroup handler;
	protected long duration = -1;
	protected boolean running = false;
	protected float speedRatio = 0.0F;
	protected ElementContainer owner;

	public Element(ElementContainer owner) {
		this.owner = owner;
	}

	public final ActionGroup getHandler() {
		return handler;
	}

	public boolean hitTest(LiveBackElement view, int x, int y) {
		ActionGroup scene = view.getScene();
		return scene == null ? view.hitTest(x, y) : handler.hitTest(scene, x, y);
	}

	public abstract void load();

	public abstract void onSizeChanged(int w, int h);

	public abstract boolean parse(XmlPullParser parser, SkinResources rc, LoadState state);

	/**
	 * An element that is already running is stopped first, so the group's unregister call always
	 * follows a stop.
	 */
	public void start() {
		if (running)
			stop();
		if (handler != null)
			handler.unregister();
	}

	public void stop() {
		if (handler != null)
			handler.resume();
		running = false;
	}

	public void resume() {
		if (handler != null)
			handler.pause();
		running = true;
	}

	public void reset() {
		if (handler != null)
			handler.register();
	}

	/**
	 * The speed ratio stretches the base duration. For example, 1000 with a ratio of 0.5 gives
	 * 1500, while the defaults of -1 and 0 give -1.
	 */
	public long getDuration() {
		return duration + (long) (duration * speedRatio);
	}
}
