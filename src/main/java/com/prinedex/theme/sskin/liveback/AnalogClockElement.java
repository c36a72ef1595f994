/*
 * Reads an analogClock element from a skin XML scheme, with a nested widget holding hourArrow and
 * minArrow images, and sends trigger and action children to the base class parser. Images load
 * from the metainfo/liveback/ folder through SkinResources. draw then paints the optional
 * background, the widget face and both hands rotated from the current time. Position, size,
 * rotation, scale, alpha and paint are inherited fields, so parseChild must run before draw for
 * them to hold scheme values.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AnalogClockElement extends BaseClockWidget {
	private BitmapDrawable background = null;
	private BitmapDrawable widgetImage = null;
	private int widgetLeft, widgetTop;
	private int widgetWidth, widgetHeight;
	private BitmapDrawable hourArrow = null;
	private BitmapDrawable minuteArrow = null;
	/**
	 * Hour and minute hand positions as fractional hours and minutes, recomputed on every draw.
	 */
	private float hourPosition, minutePosition;

    /**
     * One Time object reused by every draw instead of allocating a new one per frame.
     */
    private Time time = new Time();

	public AnalogClockElement(Context context, ClockManager actionManager) {
		super(context, actionManager);
	}

	@Override
	public boolean parseChild(XmlPullParser parser, SkinResources resources) {

		// Stack of the open tags handled here, used to check that each child sits under the right
		// parent and that end tags match.
		ArrayList<String> parseDepth = new ArrayList<String>();
		try {
			// Starts from the parser's current event, so the parser must already be on the
			// analogClock start tag; each pass advances with parser.next at the bottom.
			while (true)
			{
				int event = parser.getEventType();
				String tagName = parser.getName();

				if (event == XmlPullParser.START_TAG)
				{
					if (tagName.equals("analogClock"))
					{
						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName.equals("src"))
							{
								if (attrValue.length() > 0) {
									// An empty src leaves background null, and draw then skips it.
									background = (BitmapDrawable) resources.loadDrawable("metainfo/liveback/"+attrValue, true);
									if (background == null)
									{
										return SchemeConstants.logErrorAtLine("resource not found " + attrValue, parser.getLineNumber());
									}
								}
							}
							else if (attrName.equals("left"))
							{
								// Integer.parseInt throws NumberFormatException on a non-numeric
								// value, and neither catch block below catches it.
								posX = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("top"))
							{
								posY = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("width"))
							{
								width = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("height"))
							{
								height = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("name"))
							{
								actionManager.setName(attrValue);
							}
							else if (attrName.equals("state"))
							{
								actionManager.setLabel(attrValue);
							}
							else
							{
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, parser.getLineNumber());
							}
						}
						// Pushed only after every attribute is accepted, so later children can
						// check that they are nested inside it.
						parseDepth.add(tagName);
					}
					else if (tagName.equals("widget"))
					{
						// A widget is accepted only directly inside analogClock.
						if (!parseDepth.get(parseDepth.size()-1).equals("analogClock"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName.equals("src"))
							{
								if (attrValue.length() > 0)
								{
									widgetImage = (BitmapDrawable) resources.loadDrawable("metainfo/liveback/"+attrValue, true);
									if (widgetImage == null)
									{
										return SchemeConstants.logErrorAtLine("resource not found " + attrValue, parser.getLineNumber());
									}
								}
							}
							else if (attrName.equals("left"))
							{
								widgetLeft = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("top"))
							{
								widgetTop = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("width"))
							{
								widgetWidth = Integer.parseInt(attrValue);
							}
							else if (attrName.equals("height"))
							{
								widgetHeight = Integer.parseInt(attrValue);
							}
							else
							{
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, parser.getLineNumber());
							}
						}
						parseDepth.add(tagName);
					}
					else if (tagName.equals("hourArrow"))
					{
						// Hands are accepted only directly inside a widget.
						if (!parseDepth.get(parseDepth.size()-1).equals("widget"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName.equals("src"))
							{
								hourArrow = (BitmapDrawable) resources.loadDrawable("metainfo/liveback/"+attrValue, true);
								if (hourArrow == null)
								{
									return SchemeConstants.logErrorAtLine("resource not found " + attrValue, parser.getLineNumber());
								}
							}
							else
							{
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, parser.getLineNumber());
							}
						}
						parseDepth.add(tagName);
					}
					else if (tagName.equals("minArrow"))
					{
						if (!parseDepth.get(parseDepth.size()-1).equals("widget"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						int attrCount = parser.getAttributeCount();
						for (int i = 0; i < attrCount; i++)
						{
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName.equals("src"))
							{
								minuteArrow = (BitmapDrawable) resources.loadDrawable("metainfo/liveback/"+attrValue, true);
								if (minuteArrow == null)
								{
									return SchemeConstants.logErrorAtLine("resource not found " + attrValue, parser.getLineNumber());
								}
							}
							else
							{
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, parser.getLineNumber());
							}
						}
						parseDepth.add(tagName);
					}
					else if (tagName.equals("touchTrigger") || tagName.equals("stateTrigger") || tagName.equals("timeTrigger"))
					{
						if (!parseDepth.get(parseDepth.size()-1).equals("analogClock"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						// Triggers and actions are parsed by the base class and are not pushed
						// onto parseDepth here.
						if (!super.parseChild(parser, resources))
							return false;
					}
					else if (tagName.equals("action"))
					{
						if (!parseDepth.get(parseDepth.size()-1).equals("analogClock"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						if (!super.parseChild(parser, resources))
							return false;
					}
					else
					{
						return SchemeConstants.logErrorAtLine("unknown element " + tagName, parser.getLineNumber());
					}
				}
				else if (event == XmlPullParser.END_TAG)
				{
					// An end tag must close the tag on top of the stack, or the scheme is
					// rejected.
					String lastTag = parseDepth.get(parseDepth.size()-1);
					if (!lastTag.equals(parser.getName()))
					{
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					}
					else
					{
						parseDepth.remove(parseDepth.size()-1);
					}

					// Closing analogClock ends the loop without calling next, so the parser is
					// left on that end tag.
					if (lastTag.equals("analogClock"))
					{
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

		// Bounds are set after parsing because width and height may appear after src among the
		// attributes.
		if (background != null)
			background.setBounds(0, 0, width, height);

		if (widgetImage != null)
			widgetImage.setBounds(0, 0, widgetWidth, widgetHeight);		

		return true;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		time.setToNow();
		int hour = time.hour;
		// Example at 15:30:30: minutePosition is 30 + 30/60 = 30.5 and hourPosition is 15 +
		// 30.5/60 ≈ 15.508.
		minutePosition = time.minute + time.second / 60.0f;
		hourPosition = hour + minutePosition / 60.0f;

		canvas.save();

		canvas.translate(posX, posY);

		// Rotation and scale both pivot on the center of the element's width and height.
		if (rotation % 360 != 0)
			canvas.rotate(rotation, width/2, height/2);

		// scale is a percentage, so 100 means no scaling and is skipped.
		if (scale != 100)
			canvas.scale(scale/100.f, scale/100.f, width/2, height/2);

		int baseAlpha = 255;
		if (paint != null)
			baseAlpha = paint.getAlpha();

		// alpha is a percentage clamped to 0..100 and applied to the incoming paint's alpha, for
		// example 200 at 50 percent gives 100.
		int realAlpha = (int)((baseAlpha * Math.min(100, Math.max(0, alpha))) / 100.0f);
		this.paint.setAlpha(realAlpha);
		// the background image is optional
		if (background != null)
			canvas.drawBitmap(background.getBitmap(), 0, 0, this.paint);

		// A second save layers the widget's own offset on top of the element's transform.
		canvas.save();

		canvas.translate(widgetLeft, widgetTop);

		if (widgetImage != null)
		{
			canvas.drawBitmap(widgetImage.getBitmap(), 0, 0, this.paint);
		}

		// Both hands turn about the middle of the widget area set by its width and height.
		int centerX = widgetWidth / 2;
		int centerY = widgetHeight / 2;

		// hour
		canvas.save();
		// One turn spans 12 hours, so 15.508 gives about 465 degrees, the same as 105 degrees on
		// the dial.
		canvas.rotate((hourPosition / 12.0f) * 360.0f, centerX, centerY);

		if (hourArrow != null)
		{
			int arrowWidth = hourArrow.getIntrinsicWidth();
			int arrowHeight = hourArrow.getIntrinsicHeight();
			hourArrow.setBounds(0, 0, arrowWidth, arrowHeight);
			// Each hand image is drawn centered on the pivot, so the image itself must be laid out
			// around its own center.
			canvas.drawBitmap(hourArrow.getBitmap(), centerX - arrowWidth/2, centerY - arrowHeight/2, this.paint);
		}

		canvas.restore();

		// minute
		canvas.save();
		// One turn spans 60 minutes, so 30.5 gives 183 degrees.
		canvas.rotate((minutePosition / 60.0f) * 360.0f, centerX, centerY);

		if (minuteArrow != null)
		{
			int arrowWidth = minuteArrow.getIntrinsicWidth();
			int arrowHeight = minuteArrow.getIntrinsicHeight();
			minuteArrow.setBounds(0, 0, arrowWidth, arrowHeight);
			canvas.drawBitmap(minuteArrow.getBitmap(), centerX - arrowWidth/2, centerY - arrowHeight/2, this.paint);
		}

		canvas.restore();

		// Restores match the four saves in reverse order: minute, hour, widget offset, then the
		// element transform.
		canvas.restore();

		canvas.restore();
	}

	/**
	 * Nothing to free here; the drawables are left as they are.
	 */
	@Override
	public void release() {
	}
}
