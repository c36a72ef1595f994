/*
 * Holds a template for image objects in a scheme: one bitmap plus unevaluated position, alpha,
 * scale and angle expressions, and an action group for triggers and actions. parse reads the
 * "simpleObject" tag and its children. Trigger and action tags go to the action group, and each
 * "instance" child creates an ImageInstance that binds to this template, joins the container, and
 * then parses its own overrides. Because the expressions are stored and not evaluated, each
 * instance evaluates them against itself when it binds.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.action.ActionGroup;
import com.prinedex.theme.sskin.action.Expression;

import com.prinedex.theme.sskin.log.SchemeConstants;

import com.prinedex.theme.sskin.SkinResources;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleObject extends Element {
	/**
	 * These are left null when the attribute is absent, and instances then use their own defaults.
	 */
	Expression leftExpr;
	Expression topExpr;
	Expression alphaExpr;
	Expression scaleExpr;
	Expression angleExpr;
	BitmapDrawable image;

	/**
	 * The group has no owner, and its parent is the layer's action group, so triggers resolve up
	 * through the layer.
	 */
	public SimpleObject(ElementLayer layer) {
		super(layer);
		this.handler = new ActionGroup(null);
		this.handler.setParent(layer.getActions());
	}

	public void load() {
	}

	/**
	 * Parsing returns true on the matching "simpleObject" end tag. Any unknown child tag or
	 * attribute fails with a logged error.
	 */
	public boolean parse(XmlPullParser parser, SkinResources resources, LoadState state) {
		ArrayList<String> nestDepth = new ArrayList<String>();
		try {
			loop: while (true) {
				if (LiveBackView.isValid(this, state))
					return false;
				int eventType = parser.getEventType();
				String tagName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("simpleObject")) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attribName = parser.getAttributeName(i);
							String attribValue = parser.getAttributeValue(i);
							if (attribName.equals("name"))
								handler.setName(attribValue);
							else if (attribName.equals("src")) {
								// Paths are resolved under "metainfo/liveback/". The bounds are
								// set to the intrinsic size, which later becomes each instance's
								// width and height.
								image = (BitmapDrawable) resources.loadDrawableScaled("metainfo/liveback/" + attribValue, true, false);
								if (image == null)
									return SchemeConstants.logErrorAtLine("resource not found " + attribValue, parser.getLineNumber());
								image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
							}
							else if (attribName.equals("left")) {
								leftExpr = Expression.parse(new StringBuffer(attribValue));
								if (leftExpr == null)
									return SchemeConstants.logErrorAtLine("function or condition syntax error " + attribValue,
														  parser.getLineNumber());
							}
							else if (attribName.equals("top")) {
								topExpr = Expression.parse(new StringBuffer(attribValue));
								if (topExpr == null)
									return SchemeConstants.logErrorAtLine("function or condition syntax error " + attribValue,
														  parser.getLineNumber());
							} else if (attribName.equals("state")) {
								handler.setLabel(attribValue);
							} else if (attribName.equals("alpha")) {
								alphaExpr = Expression.parse(new StringBuffer(attribValue));
								if (alphaExpr == null)
									return SchemeConstants.logErrorAtLine("function or condition syntax error " + attribValue,
														  parser.getLineNumber());
							} else if (attribName.equals("angle")) {
								angleExpr = Expression.parse(new StringBuffer(attribValue));
								if (angleExpr == null)
									return SchemeConstants.logErrorAtLine("function or condition syntax error " + attribValue,
														  parser.getLineNumber());
							} else if (attribName.equals("scale")) {
								scaleExpr = Expression.parse(new StringBuffer(attribValue));
								if (scaleExpr == null)
									return SchemeConstants.logErrorAtLine("function or condition syntax error " + attribValue,
														  parser.getLineNumber());
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attribName,
													  parser.getLineNumber());
							}
						}
						nestDepth.add(tagName);
					} else if (tagName.equals("instance")) {
						// An instance must sit directly inside simpleObject. It also needs "src"
						// to have been given, because binding reads the image's size.
						String key_depth = nestDepth
								.get(nestDepth.size() - 1);
						if (!key_depth.equals("simpleObject"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						LiveBackElement instance = createInstance();
						// The instance parse stops on its own end tag without advancing, so the
						// next call below moves past it and it never reaches this stack.
						if (!((ImageInstance) instance).parse(parser, resources))
							return false;
					} else if (tagName.equals("touchTrigger")
							|| tagName.equals("stateTrigger")
							|| tagName.equals("timeTrigger")) {
						String parent = nestDepth.get(nestDepth.size() - 1);
						if (!parent.equals("simpleObject")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						}
						// Trigger and action tags are parsed by the action group, and only their
						// placement is checked here.
						if (!handler.parse(parser, resources))
							return false;
					} else if (tagName.equals("action")) {
						String parent = nestDepth.get(nestDepth.size() - 1);
						if (!parent.equals("simpleObject")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						}
						if (!handler.parse(parser, resources))
							return false;

					} else {
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String key_depth = nestDepth.get(nestDepth.size()-1);
					if (!key_depth.equals(parser.getName()))
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					nestDepth.remove(nestDepth.size()-1);
					// Only the end tag of the simpleObject itself finishes parsing, and the parser
					// is left on that tag.
					if (key_depth.equals("simpleObject"))
						break loop;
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
		nestDepth.clear();
		return true;
	}

	/**
	 * The instance is bound before it joins the container, so it has its image and position when
	 * added.
	 */
	public LiveBackElement createInstance() {
		ImageInstance instance = new ImageInstance(this);
		instance.bind(this);
		if (this.owner != null)
			owner.addElement(instance, false);
		return instance;
	}

	/**
	 * After it is added at the given point, the instance's onHide call registers its actions.
	 */
	public LiveBackElement createInstanceAt(int x, int y) {
		ImageInstance instance = new ImageInstance(this);
		instance.bindAt(this, x, y);
		if (this.owner != null)
			this.owner.addElement(instance, false);
		instance.onHide();
		return instance;
	}

	public void onSizeChanged(int width, int height) {
	}

	/**
	 * The action group is detached before the base start, which may stop it and then unregister
	 * it.
	 */
	public void start() {
		handler.detach();
		super.start();
	}
}
