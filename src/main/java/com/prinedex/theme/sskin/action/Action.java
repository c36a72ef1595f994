/*
 * Defines the base type for one step of a parsed skin scheme. Each step parses its own XML
 * element. At run time it builds an ActionRunnable that performs the step and then draws the next
 * step from a shared iterator, so the steps of one sequence follow each other. fromName maps an
 * element name to a new step that has not yet parsed anything.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;

import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public abstract class Action {
	/**
	 * Reads the step's element from the parser's current position; the boolean result tells the
	 * caller whether to keep the step.
	 */
	public abstract boolean parse(XmlPullParser parser, SkinResources skinRes);

	protected abstract ActionRunnable newRunnable(ActionTarget target, Iterator<Action> iterator, Handler handler);

	public void dispose() {
	}
	
	/**
	 * Returns null when target is null, so newRunnable is only called with a target; the iterator
	 * passed on is the same one the following steps are drawn from.
	 */
	public ActionRunnable createRunnable(ActionTarget target, Iterator iterator, Handler handler) {
		ActionRunnable runnable = null;
		if(target == null) {
		} else {
			runnable = newRunnable(target, iterator, handler);
		}
		return runnable;
	}
	
	/**
	 * Matches the tag name exactly and case-sensitively, e.g. "rotate" gives a new RotateAction.
	 * An unlisted name returns null, which ActionSequence reports as an invalid item, and a null
	 * name throws from equals.
	 */
	public static Action fromName(String name) {
		Action action = null;
		
		if(name.equals("changePage")) {
			action = new ChangePageAction();
		} else if(name.equals("create")) {
			action = new CreateObjectAction();
		} else if(name.equals("remove")) {
			action = new RemoveScheme();
		} else if(name.equals("changeState")) {
			action = new ChangeStateAction();
		} else if(name.equals("move")) {
			action = new MoveScheme();
		} else if(name.equals("deltaMove")) {
			action = new DeltaMoveAction();
		} else if(name.equals("rotate")) {
			action = new RotateAction();
		} else if(name.equals("scale")) {
			action = new ScaleAction();
		} else if(name.equals("changeImage")) {
			action = new ChangeImageAction();
		} else if(name.equals("changeAlpha")) {
			action = new ChangeAlphaAction();
		} else if(name.equals("pause")) {
			action = new PauseScheme();
		} else if(name.equals("resume")) {
			action = new ResumeScheme();
		} else if(name.equals("cancel")) {
			action = new CancelHandler();
		} else if(name.equals("wait")) {
			action = new WaitAction();
		} else if(name.equals("enableTrigger")) {
			action = new EnableTriggerScheme();
		}
		
		return action;
	}
}
