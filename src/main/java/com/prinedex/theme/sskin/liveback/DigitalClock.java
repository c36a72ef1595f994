/*
 * Draws a digital clock from bitmaps: a background, a widget layer with a separator, an AM or PM
 * image, two hour digits and two minute digits. Each set of digits is cut from a ten-cell strip of
 * the digits 0 to 9. parseChild reads the digitalClock element and its children into image fields
 * and per-part offsets and sizes, checks nesting with a stack of open tags, and passes trigger and
 * action elements to the base class. draw reads the current time on each call and paints the parts
 * with the widget's position, rotation, scale and alpha applied.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DigitalClock extends BaseClockWidget
{
	private BitmapDrawable background = null;
	private BitmapDrawable widgetImage = null;
	private BitmapDrawable separatorImage = null;
	private BitmapDrawable amImage = null;
	private BitmapDrawable pmImage = null;
	/**
	 * Ten cells cut from the hour strip, where index n holds the image of digit n; minuteDigits is
	 * laid out the same way.
	 */
	private BitmapDrawable[] hourDigits = new BitmapDrawable[10];
	private BitmapDrawable[] minuteDigits = new BitmapDrawable[10];
	/**
	 * Reused by every draw call, which first sets it to the current time.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Offset of the widget layer from the clock's origin. Separator, AM/PM and digit offsets are
	 * measured from this point.
	 */
	private int widgetLeft, widgetTop;
	private int widgetWidth, widgetHeight;
	private int separatorLeft, separatorTop;
	private int separatorWidth, separatorHeight;
	private int amPmLeft, amPmTop;
	private int amPmWidth, amPmHeight;
	private int hour1Left, hour1Top;
	private int hour1Width, hour1Height;
	private int hour2Left, hour2Top;
	private int hour2Width, hour2Height;
	private int minute1Left, minute1Top;
	private int minute1Width, minute1Height;
	private int minute2Left, minute2Top;
	private int minute2Width, minute2Height;

	public DigitalClock(Context context, ClockManager manager)
	{
		super(context, manager);
	}

	@Override
	public void release()
	{
	}

	@Override
	public boolean parseChild(XmlPullParser parser, SkinResources res)
	{
		// Names of the open elements, innermost last. Each child checks its required parent here,
		// and each end tag must match the last entry.
		ArrayList<String> parentStack = new ArrayList<String>();
		int type;
		int count;

		try {
			// The parser must be on the digitalClock start tag on entry. Every other element reads
			// its parent from parentStack, which stays empty until that tag is pushed.
			while (true) {
				type = parser.getEventType();
				String tag = parser.getName();

				if (type == XmlPullParser.START_TAG) {
					if (tag.equals("digitalClock")) {
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							// Any attribute that is not listed aborts the whole parse with a
							// logged error that gives the line.
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("src")) {
								if (value.length() > 0) {
									// An empty src leaves background null so draw skips it, while
									// a name that fails to load aborts the parse.
									background = (BitmapDrawable)res.loadDrawable("metainfo/liveback/" + value, true);
									if (background == null)
										return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
								}
							} else if (name.equals("left")) {
								// A non-numeric value makes Integer.parseInt throw
								// NumberFormatException, which neither catch clause below handles.
								posX = Integer.parseInt(value);
							} else if (name.equals("top")) {
								posY = Integer.parseInt(value);
							} else if (name.equals("width")) {
								width = Integer.parseInt(value);
							} else if (name.equals("height")) {
								height = Integer.parseInt(value);
							} else if (name.equals("state")) {
								// state and name are passed straight to this widget's action
								// group.
								actionManager.setLabel(value);
							} else if (name.equals("name")) {
								actionManager.setName(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("widget")) {
						// widget must sit directly inside digitalClock. Its left and top become
						// the origin for every part drawn inside it.
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("digitalClock"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("src")) {
								if (value.length() > 0) {
									widgetImage = (BitmapDrawable)res.loadDrawable("metainfo/liveback/" + value, true);
									if (widgetImage == null)
										return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
								}
							} else if (name.equals("left")) {
								widgetLeft = Integer.parseInt(value);
							} else if (name.equals("top")) {
								widgetTop = Integer.parseInt(value);
							} else if (name.equals("width")) {
								widgetWidth = Integer.parseInt(value);
							} else if (name.equals("height")) {
								widgetHeight = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("amPm")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("widget"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							// Only one of amImage and pmImage is drawn, chosen from the current
							// AM_PM field. Both use the same offset and the same size.
							if (name.equals("amSrc")) {
								if (value.length() > 0) {
									amImage = (BitmapDrawable)res.loadDrawable("metainfo/liveback/" + value, true);
									if (amImage == null)
										return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
								}
							} else if (name.equals("pmSrc")) {
								if (value.length() > 0) {
									pmImage = (BitmapDrawable)res.loadDrawable("metainfo/liveback/" + value, true);
									if (pmImage == null)
										return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
								}
							} else if (name.equals("left")) {
								amPmLeft = Integer.parseInt(value);
							} else if (name.equals("top")) {
								amPmTop = Integer.parseInt(value);
							} else if (name.equals("width")) {
								amPmWidth = Integer.parseInt(value);
							} else if (name.equals("height")) {
								amPmHeight = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("hour")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						// hour must sit directly inside widget. Its only attribute is the strip
						// that holds the hour digits.
						if (!parentTag.equals("widget"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("src")) {
								Drawable src = res.loadDrawable("metainfo/liveback/" + value, true);
								if (src == null) {
									return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
								}

								// The strip is cut into as many cells as the array holds, which is
								// ten, so cell j becomes digit j: a 300-pixel strip gives 30-pixel
								// digits.
								int digitSize = hourDigits.length;
								for (int j = 0; j < digitSize; j++) {
									hourDigits[j] = (BitmapDrawable)BaseClockWidget.sliceDrawable(context, src, digitSize, j);
								}
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("hour1")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						// hour1 and hour2 give only the placement and size of the tens and units
						// digits. Their images come from the hour strip.
						if (!parentTag.equals("hour"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("left")) {
								hour1Left = Integer.parseInt(value);
							} else if (name.equals("top")) {
								hour1Top = Integer.parseInt(value);
							} else if (name.equals("width")) {
								hour1Width = Integer.parseInt(value);
							} else if (name.equals("height")) {
								hour1Height = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("hour2")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("hour"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("left")) {
								hour2Left = Integer.parseInt(value);
							} else if (name.equals("top")) {
								hour2Top = Integer.parseInt(value);
							} else if (name.equals("width")) {
								hour2Width = Integer.parseInt(value);
							} else if (name.equals("height")) {
								hour2Height = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("minute")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("widget"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("src")) {
								Drawable src = res.loadDrawable("metainfo/liveback/" + value, true);
								if (src == null) {
									return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
								}

								// Same slicing as for hours, into minuteDigits.
								int digitSize = minuteDigits.length;
								for (int j = 0; j < digitSize; j++) {
									minuteDigits[j] = (BitmapDrawable)BaseClockWidget.sliceDrawable(context, src, digitSize, j);
								}
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("minute1")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						// minute1 and minute2 place the tens and units minute digits inside
						// minute.
						if (!parentTag.equals("minute"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("left")) {
								minute1Left = Integer.parseInt(value);
							} else if (name.equals("top")) {
								minute1Top = Integer.parseInt(value);
							} else if (name.equals("width")) {
								minute1Width = Integer.parseInt(value);
							} else if (name.equals("height")) {
								minute1Height = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("minute2")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("minute"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("left")) {
								minute2Left = Integer.parseInt(value);
							} else if (name.equals("top")) {
								minute2Top = Integer.parseInt(value);
							} else if (name.equals("width")) {
								minute2Width = Integer.parseInt(value);
							} else if (name.equals("height")) {
								minute2Height = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("separator")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("widget"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equals("src")) {
								// The separator is drawn at its own offset inside the widget
								// layer, whatever the time.
								separatorImage = (BitmapDrawable)res.loadDrawable("metainfo/liveback/" + value, true);
								if (separatorImage == null)
									return SchemeConstants.logErrorAtLine("resource not found " + value, parser.getLineNumber());
							} else if (name.equals("left")) {
								separatorLeft = Integer.parseInt(value);
							} else if (name.equals("top")) {
								separatorTop = Integer.parseInt(value);
							} else if (name.equals("width")) {
								separatorWidth = Integer.parseInt(value);
							} else if (name.equals("height")) {
								separatorHeight = Integer.parseInt(value);
							} else
								return SchemeConstants.logErrorAtLine("unknown attribute " + name, parser.getLineNumber());
						}
						parentStack.add(tag);
					} else if (tag.equals("touchTrigger") || tag.equals("stateTrigger") ||
														 tag.equals("timeTrigger")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						// Triggers and actions are accepted only directly under digitalClock, and
						// they are not pushed on parentStack. Reading their contents is left to
						// the base class and the action group.
						if (!parentTag.equals("digitalClock"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						if (!super.parseChild(parser, res))
							return false;
					} else if (tag.equals("action")) {
						String parentTag = parentStack.get(parentStack.size() - 1);
						if (!parentTag.equals("digitalClock"))
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());

						if (!super.parseChild(parser, res))
							return false;
					} else {
						// Any element not named above aborts the parse.
						return SchemeConstants.logErrorAtLine("unknown element " + tag, parser.getLineNumber());
					}
				} else if (type == XmlPullParser.END_TAG) {
					String openTag = parentStack.get(parentStack.size() -1);
					String closeTag = parser.getName();
					// Every end tag must close the innermost open element, and a mismatch aborts
					// the parse.
					if (!openTag.equals(closeTag)) {
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					}

					parentStack.remove(parentStack.size() - 1);

					// The loop ends on the digitalClock end tag without calling next, so the
					// parser is left on that tag for the caller.
					if (openTag.equals("digitalClock")) {
						break;
					}
				}

				// Advances only after the current event is handled. Text and other event types
				// fall through to this point.
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Parser and read errors print a stack trace and return the result of logError.
			return SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		}

		// Sizes are applied after the whole element is read, so src and the size attributes may
		// appear in any order.
		if (background != null) {
			background.setBounds(0, 0, width, height);
		}

		if (widgetImage != null) {
			widgetImage.setBounds(0, 0, widgetWidth, widgetHeight);
		}

		if (separatorImage != null) {
			separatorImage.setBounds(0, 0, separatorWidth, separatorHeight);
		}

		if (amImage != null) {
			amImage.setBounds(0, 0, amPmWidth, amPmHeight);
		}

		if (pmImage != null) {
			pmImage.setBounds(0, 0, amPmWidth, amPmHeight);
		}

		return true;
	}

	@Override
	public void draw(Canvas canvas, Paint inPaint)
	{
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.HOUR runs 0 to 11, and 0 is shown as 12, so hour is 1 to 12. At 00:30 hour is
		// 12 and draws 1 and 2, and at 21:05 HOUR is 9, so it draws 0 and 9, then 0 and 5 for the
		// minutes.
		int time = calendar.get(Calendar.HOUR);
		int time2 = calendar.get(Calendar.MINUTE);
		int hour = (time > 0) ?time :12;
		int minute = time2;
		int amPm = calendar.get(Calendar.AM_PM);

		canvas.save();
		// The outer save covers the clock's own transform and is undone by the second restore at
		// the end.
		canvas.translate(posX, posY);

		// Multiples of 360 need no rotation. Other angles turn the clock about the centre of its
		// width-by-height box.
		int rotationDegree = rotation % 360;
		if (rotationDegree != 0) {
			canvas.rotate(rotation, width / 2, height / 2);
		}

		if (scale != 100) {
			// scale is a percentage, so 150 gives a factor of 1.5, about the same centre as the
			// rotation.
			float fScale = (float)scale/100.0f;
			canvas.scale(fScale, fScale, width / 2, height / 2);
		}

		// Opacity combines the incoming paint's alpha, or 255 when there is none, with alpha
		// clamped to 0..100: 255 at 60 gives 153. Only this alpha is taken from inPaint, and
		// drawing uses the shared static paint.
		int nativeAlpha = (inPaint != null) ?inPaint.getAlpha() :255;
		int blend = (alpha > 100) ?100 :alpha;
		blend = (blend < 0) ?0 :blend;
		int applyingAlpha = (int)((nativeAlpha * blend) / 100.0f);
		paint.setAlpha(applyingAlpha);

		if (background != null) {
			// The background sits at the clock's own origin and is not moved by widgetLeft or
			// widgetTop.
			canvas.drawBitmap(background.getBitmap(), 0, 0, paint);
		}

		// The inner save moves to the widget layer, so the separator, AM/PM and digit offsets are
		// measured from widgetLeft and widgetTop.
		canvas.save();
		canvas.translate(widgetLeft, widgetTop);

		if (widgetImage != null) {
			canvas.drawBitmap(widgetImage.getBitmap(), 0, 0, paint);
		}

		if (separatorImage != null) {
			canvas.drawBitmap(separatorImage.getBitmap(), separatorLeft, separatorTop, paint);
		}

		BitmapDrawable icon = (amPm == Calendar.AM) ?amImage :pmImage;
		if (icon != null) {
			canvas.drawBitmap(icon.getBitmap(), amPmLeft, amPmTop, paint);
		}

		// The tens index is 0 or 1 for hours 1 to 12, so hours below 10 show a leading zero. The
		// pair is drawn only when both cells exist, which is not the case when no hour strip was
		// parsed.
		if (hourDigits[hour / 10] != null && hourDigits[hour % 10] != null) {
			BitmapDrawable hour1 = hourDigits[hour / 10];
			BitmapDrawable hour2 = hourDigits[hour % 10];

			hour1.setBounds(0, 0, hour1Width, hour1Height);
			canvas.drawBitmap(hour1.getBitmap(), hour1Left, hour1Top, paint);
			hour2.setBounds(0, 0, hour2Width, hour2Height);
			canvas.drawBitmap(hour2.getBitmap(), hour2Left, hour2Top, paint);
		}

		// Minutes 0 to 59 give tens indexes 0 to 5, and the same both-cells rule applies.
		if (minuteDigits[minute / 10] != null && minuteDigits[minute % 10] != null) {
			BitmapDrawable minute1 = minuteDigits[minute / 10];
			BitmapDrawable minute2 = minuteDigits[minute % 10];

			minute1.setBounds(0, 0, minute1Width, minute1Height);
			canvas.drawBitmap(minute1.getBitmap(), minute1Left, minute1Top, paint);
			minute2.setBounds(0, 0, minute2Width, minute2Height);
			canvas.drawBitmap(minute2.getBitmap(), minute2Left, minute2Top, paint);
		}

		// The two restores match the two saves and return the canvas to the state it had before
		// draw.
		canvas.restore();
		canvas.restore();
	}
}
