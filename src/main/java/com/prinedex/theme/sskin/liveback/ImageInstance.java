/*
 * Draws one placed copy of a SimpleObject's bitmap with its own position, scale, rotation and
 * opacity, and takes part in page transitions. A SimpleObject creates it and calls bind or bindAt,
 * which copies the template's image. bind also resolves each property from this copy's expression,
 * then the template's, then a default. parse reads an optional "instance" tag whose expressions
 * override those values. Scheme actions reach the copy's ActionGroup through the remaining
 * accessors, and calls that need context or scale go on to the owning container.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.action.ActionGroup;
import com.prinedex.theme.sskin.action.ActionTarget;
import com.prinedex.theme.sskin.action.BitmapActionTarget;
import com.prinedex.theme.sskin.action.Expression;

import com.prinedex.theme.sskin.transition.Transition;
import com.prinedex.theme.sskin.transition.TransitionPage;

import com.prinedex.theme.sskin.log.SchemeConstants;

import com.prinedex.theme.sskin.SkinResources;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageInstance extends LiveBackElement 
	implements BitmapActionTarget, TransitionPage
{
	private BitmapDrawable image;
	private int width2;
	private int height2;
	private BitmapDrawable highlightImage;
	private int angle = 0;
	private Transition effect;
	private boolean effectVisible = false;
	private int alpha = 100;
	private int scale = 100;
	private boolean positionFixed = false;
	
	private Expression leftExpr;
	private Expression topExpr;
	private Expression alphaExpr;
	private Expression scaleExpr;
	private Expression angleExpr;
	
	/**
	 * The owner field is not set here, so bind or bindAt must run before anything reaches
	 * owner.owner or the image.
	 */
	public ImageInstance(SimpleObject owner) {
		this.actions = new ActionGroup(this);
		this.actions.setParent(owner.getHandler());
	}
	
	/**
	 * The parser must be positioned on the "instance" start tag. Parsing ends on its matching end
	 * tag and leaves the parser on it for the caller to advance.
	 */
	public boolean parse(XmlPullParser parser, SkinResources resources) {
		ArrayList<String> nestDepth = new ArrayList<String>();
		
		try {
			loop:
			while(true) {
				int eventType = parser.getEventType();
				String tagName = parser.getName();

				// Any start tag other than "instance" fails without logging, so an instance cannot
				// contain child elements.
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("instance")) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attribName = parser.getAttributeName(i);
							String attribValue = parser.getAttributeValue(i);
							if (attribName.equals("name")) {
								actions.setName(attribValue);

							} else if (attribName.equals("left")) {
								leftExpr = Expression.parse(new StringBuffer(attribValue));
								if (leftExpr == null) {
									return SchemeConstants.logErrorAtLine("function or condition syntax error", parser.getLineNumber());
								}
							} else if (attribName.equals("top")) {
								topExpr = Expression.parse(new StringBuffer(attribValue));
								if (topExpr == null) {
									return SchemeConstants.logErrorAtLine("function or condition syntax error", parser.getLineNumber());
								}
							} else if (attribName.equals("alpha")) {
								alphaExpr = Expression.parse(new StringBuffer(attribValue));
								if (alphaExpr == null) {
									return SchemeConstants.logErrorAtLine("function or condition syntax error", parser.getLineNumber());
								}
							}  else if (attribName.equals("angle")) {
								angleExpr = Expression.parse(new StringBuffer(attribValue));
								if (angleExpr == null) {
									return SchemeConstants.logErrorAtLine("function or condition syntax error", parser.getLineNumber());
								}
							} else if (attribName.equals("scale")) {
								scaleExpr = Expression.parse(new StringBuffer(attribValue));
								if (scaleExpr == null) {
									return SchemeConstants.logErrorAtLine("function or condition syntax error", parser.getLineNumber());
								}
							}
							else if (attribName.equals("state")) {
								actions.setLabel(attribValue);
							} 
							else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attribName, parser.getLineNumber());
							}
						}
						nestDepth.add(tagName);
					} else {
						return false;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Because parsing begins on the "instance" start tag, the stack is non-empty
					// whenever an end tag arrives.
					String key_depth = nestDepth.get(nestDepth.size()-1);
					if (!key_depth.equals(parser.getName())) {
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					}
					nestDepth.remove(nestDepth.size()-1);
					if (key_depth.equals("instance")) {
						break loop;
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

		// These overwrite the values bind already set, but only for attributes given on this tag.
		if (leftExpr != null) {
			position.x = (int)leftExpr.evaluateLong(this);
		}
		
		if (topExpr != null) {
			position.y = (int)topExpr.evaluateLong(this);
		}
		
		if (alphaExpr != null) {
			alpha = (int)alphaExpr.evaluateLong(this);
		}
		
		if (scaleExpr != null) {
			scale = (int)scaleExpr.evaluateLong(this);
		}
		
		if (angleExpr != null) {
			angle = (int)angleExpr.evaluateLong(this);
		}
		
		nestDepth.clear();
		return true;
	}

	/**
	 * Rotation and scaling both pivot on the image's centre, which is half its intrinsic width and
	 * height, after translating to the position.
	 */
	public void draw(Canvas c, Paint paint) {
		c.save();
		c.translate(position.x, position.y);
		if (angle % 360 != 0)
			c.rotate(angle, width2/2, height2/2);
		if (scale != 100)
			c.scale(scale / 100.F, scale / 100.F, width2/2, height2/2);
		// The caller's paint alpha is multiplied by the clamped percentage. For example, a paint
		// alpha of 200 with alpha 50 gives 100, and a null paint counts as 255.
		int a = paint != null ? paint.getAlpha() : 255;
		a = (int)(a * Math.min(100, Math.max(0, alpha)) / 100.F);
		// The static paint is shared by every instance, so each draw sets its alpha again just
		// before use.
		ImageInstance.paint.setAlpha(a);
		if (effect == null) {
			c.drawBitmap(image.getBitmap(), 0, 0, ImageInstance.paint);
		} else {
			effect.draw(c, this, effectVisible, ImageInstance.paint);
		}
		c.restore();
	}

	public void onAttach() {
		if (actions != null)
			actions.pause();
	}

	public void onDetach() {
		if (actions != null)
			actions.unregister();
	}

	public void onHide() {
		if (actions != null)
			actions.register();
	}

	public void onRelease() {
		if (actions != null)
			actions.resume();
	}

	public void onShow() {

	}

	/**
	 * The triggers and, when this copy has none, the label are taken from the template's action
	 * group.
	 */
	public void bind(SimpleObject base) {
		owner = base;
		actions.setTriggers(owner.handler.getTriggers());
		if (actions.getLabel() == null)
			actions.setLabel(base.getHandler().getLabel());
		image = base.image;
		positionFixed = false;
		width2 = image.getIntrinsicWidth();
		height2 = image.getIntrinsicHeight();
		// For example, if the instance has no left expression but the template has one giving 40,
		// x becomes 40. With neither, x is 0. Scale and alpha fall back to 100.
		position.x = (int) (this.leftExpr != null ? this.leftExpr.evaluateLong(this) : base.leftExpr != null ? base.leftExpr.evaluateLong(this) : 0);
		position.y = (int) (this.topExpr != null ? this.topExpr.evaluateLong(this) : base.topExpr != null ? base.topExpr.evaluateLong(this) : 0);
		scale = (int) (this.scaleExpr != null ? this.scaleExpr.evaluateLong(this) : base.scaleExpr != null ? base.scaleExpr.evaluateLong(this) : 100);
		angle = (int) (this.angleExpr != null ? this.angleExpr.evaluateLong(this) : base.angleExpr != null ? base.angleExpr.evaluateLong(this) : 0);
		alpha = (int) (this.alphaExpr != null ? this.alphaExpr.evaluateLong(this) : base.alphaExpr != null ? base.alphaExpr.evaluateLong(this) : 100);
	}

	/**
	 * The position comes from the arguments, and any left or top expressions are ignored.
	 */
	public void bindAt(SimpleObject base, int x, int y) {
		owner = base;
		actions.setTriggers(owner.handler.getTriggers());
		if (actions.getLabel() == null)
			actions.setLabel(base.getHandler().getLabel());
		position.x = x;
		position.y = y;
		positionFixed = true;
		image = base.image;
		width2 = image.getIntrinsicWidth();
		height2 = image.getIntrinsicHeight();
		scale = (int) (this.scaleExpr != null ? this.scaleExpr.evaluateLong(this) : base.scaleExpr != null ? base.scaleExpr.evaluateLong(this) : 100);
		angle = (int) (this.angleExpr != null ? this.angleExpr.evaluateLong(this) : base.angleExpr != null ? base.angleExpr.evaluateLong(this) : 0);
		alpha = (int) (this.alphaExpr != null ? this.alphaExpr.evaluateLong(this) : base.alphaExpr != null ? base.alphaExpr.evaluateLong(this) : 100);
	}

	public void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
	}

	public int getX() {
		return position.x;
	}

	public int getY() {
		return position.y;
	}
	
	/**
	 * Transition callbacks are passed on to the owning container when there is one.
	 */
	public void apply()
	{
		if (owner.owner != null) {
			owner.owner.onPageShown();
		}
	}
	
	public void restore()
	{
		if (owner.owner != null) {
			owner.owner.onPageHidden();
		}
	}

	public void setAlpha(int alpha) {
		this.angle = alpha;
	}

	public int getAlpha2()
	{
		return angle;
	}

	public void setBitmap(BitmapDrawable bmp)
	{
		image = bmp;
	}

	public void setBitmapOverlay(BitmapDrawable bmp) {
		this.highlightImage = bmp;
	}

	/**
	 * The new page draws only when an overlay bitmap has been set, while the old page always draws
	 * the base image.
	 */
	public void drawNewPage(Canvas c, Paint paint) {
		if (highlightImage != null) {
			c.drawBitmap(highlightImage.getBitmap(), 0, 0, paint);
		}
	}

	public void drawOldPage(Canvas c, Paint paint) {
		c.drawBitmap(image.getBitmap(), 0, 0, paint);
	}

	public void setImage(Transition effect, boolean useOverlay) {
		this.effect = effect;
		this.effectVisible = useOverlay;
	}

	public int getY2() {
		return alpha;
	}

	public void setVisibility(int value) {
		alpha = value;
	}

	public int getX2() {
		return scale;
	}

	public void setRotation(int value) {
		scale = value;
	}

	public int getLeft() {
		return position.x;
	}

	public int getTop() {
		return position.y;
	}

	public int getWidth() {
		return width2;
	}

	public int getHeight() {
		return height2;
	}

	public void removeObject(String name) {
		if (actions != null)
			actions.setLabel(name);
	}

	public ActionGroup getScene() {
		return actions;
	}

	public void flush() {
		if (actions != null)
			actions.start();
	}

	public void commit() {
		if (actions != null)
			actions.stop();
	}

	public void refresh() {
		if (actions != null)
			actions.clearActions();
	}

	public void setFlag(String name, boolean enabled) {
		if (actions != null)
			actions.setTriggerEnabled(name, enabled);
	}

	/**
	 * The actions are cleared, and then this element is queued on the container through
	 * addPendingElement.
	 */
	public void reset() {
		this.refresh();
		if (owner.owner != null)
			owner.owner.addPendingElement(this, false);
	}

	public ActionGroup getObject(String name) {
		return actions != null ? actions.findChild(name) : null;
	}

	public int getAlpha() {
		return this.owner.owner.getOffsetX();
	}

	public int getRotation() {
		return this.owner.owner.getOffsetY();
	}

	/**
	 * This resolves a named child action group to the target that owns it, and returns null when
	 * no such child exists.
	 */
	public ActionTarget findTarget(String name) {
		if (actions != null) {
			ActionGroup action = actions.findChild(name);
			if (action != null)
				return action.getOwner();
		}
		return null;
	}

	/**
	 * These delegate to the container, which must be set by binding to a SimpleObject that has an
	 * owner.
	 */
	public Context getContext() {
		return owner.owner.getContext();
	}

	public float getScaleY() {
		return owner.owner.getScaleY();
	}

	public float getScaleX() {
		return owner.owner.getScaleX();
	}

	private static Paint paint = new Paint();
}
