/*
 * Base for page transitions. The caller sets progress each frame, optionally reshaped by the
 * interpolator, then calls draw, which renders between the two pages of a TransitionPage.
 * Subclasses cache the scaled page size on their first draw, and the static factory maps names to
 * subclasses.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Interpolator;

public abstract class Transition {
	protected long duration;

	protected boolean initialized = false;
	protected int width, height;
	protected float progress;
	Interpolator interpolator;

	protected void updateSize(TransitionPage page) {
		// The size is measured once and then kept, so later size or scale changes on the page are
		// not picked up; a page 400 wide at scale 0.5 yields width 200.
		if (initialized == false) {
			width = (int) (page.getWidth() * page.getScaleX());
			height = (int) (page.getHeight() * page.getScaleY());
			initialized = true;
		}
	}
	
	public void setProgress(float progress) {
		// The stored value is what draw reads; most subclasses draw only the new page when it
		// equals exactly 1.
		if(interpolator == null) {
			this.progress = progress;
		}else {
			this.progress = interpolator.getInterpolation(progress);
		}
	}

	/**
	 * Simply create proper transition by name
	 * @param transitionName name of the transition
	 * @return the transition, or null if the name is unknown
	 */
	public static Transition create(String transitionName) {
		Transition trans = null;
		// Names match case-sensitively; a null name throws because equals is called on it.
		if (transitionName.equals("slide")) {
			trans = new SlideTransition();
		} else if (transitionName.equals("rotate")) {
			trans = new RotateTransition();
		} else if (transitionName.equals("dissolve")) {
			trans = new DissolveTransition();
		} else if (transitionName.equals("wipe")) {
			trans = new WipeTransition();
		} else if (transitionName.equals("swing")) {
			trans = new SwingTransition();
		} else if (transitionName.equals("zoom")) {
			trans = new ZoomTransition();
		} else if (transitionName.equals("none")) {
			trans = new NoneTransition();
		}
		return trans;
	}

	public static boolean isValidName(String val) {
		return val.equals("slide") || val.equals("rotate") || val.equals("dissolve")
				|| val.equals("wipe") || val.equals("swing") || val.equals("zoom")
				|| val.equals("none");
	}

	public abstract void draw(Canvas canvas, TransitionPage page, 
	        boolean next, Paint paint);

}
