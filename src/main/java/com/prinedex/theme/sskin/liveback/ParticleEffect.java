/*
 * Configures a particle emitter from an "object" XML element and produces particles from it. parse
 * reads the image, creation interval, direction, angle and speed ranges, and start and end boxes.
 * It builds a Spawner when the interval is positive; resume schedules that spawner on a Handler
 * and stop removes it. createParticle takes a Particle from a static pool of up to 100 recycled
 * instances, or builds a new one, and resets it from these settings.
 */
package com.prinedex.theme.sskin.liveback;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParticleEffect extends Element {

	/**
	 * Index from directionToIndex: 0 down, 1 up, 2 right and 3 left, as Particle.onShow moves
	 * them.
	 */
	int direction;
	float minAngle;
	float maxAngle;

	/**
	 * Start box bounds, each in pixels or, when its IsPercent flag is set, in percent of the
	 * screen size.
	 */
	int startMinX;
	int startMaxX;
	int startMinY;
	int startMaxY;

	/**
	 * End box bounds for each particle's target, read the same way as the start box.
	 */
	int endMinX;
	int endMaxX;
	int endMinY;
	int endMaxY;

	int minSpeed;
	int maxSpeed;

	BitmapDrawable image;

	/**
	 * Recycled particles shared by every effect; recycle caps the pool at 100 and drops any
	 * further ones.
	 */
	private static ArrayList pool = new ArrayList();

	boolean startMinXIsPercent;
	boolean startMaxXIsPercent;
	boolean startMinYIsPercent;
	boolean startMaxYIsPercent;

	boolean endMinXIsPercent;
	boolean endMaxXIsPercent;
	boolean endMinYIsPercent;
	boolean endMaxYIsPercent;

	boolean touchTracking; // Default is false.
	int touchX = 0;
	int touchY = 0;

	public ParticleEffect(ElementLayer owner) {
		super(owner);
	}

	@Override
	public boolean parse(XmlPullParser parser, SkinResources res,
			LoadState state) {
		// Tracks open "object" tags so that end tags can be matched; other start tags are not
		// pushed.
		ArrayList stack = new ArrayList();

		try {
			int eventType;
			String tagName;

			while (true) {
				// Parsing fails as soon as the load state's enabled flag is set, which is checked
				// before each event.
				if (LiveBackView.isValid(this, state)) {
					return false;
				}

				eventType = parser.getEventType();
				tagName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					// Attributes are read only from "object" tags; any unknown attribute name
					// fails the whole parse.
					if (tagName.equals("object")) {

						int attrCount = parser.getAttributeCount();
						String name;
						String value;
						int i;

						for (i = 0; i < attrCount; ++i) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);

							if (name.equals("src")) {
								image = (BitmapDrawable) res.loadDrawable(
										"metainfo/liveback" + "/" + value, true);

								if (image == null) {
									return SchemeConstants.logErrorAtLine("resource not found "
											+ value, parser.getLineNumber());
								}

								image.setBounds(0, 0, image
										.getIntrinsicWidth(), image
										.getIntrinsicHeight());

							} else if (name.equals("creationInterval")) {
								// Milliseconds between spawned particles, stored in the inherited
								// duration field; 0 or less means no Spawner is created.
								duration = Integer.parseInt(value);

							} else if (name.equals("direction")) {
								// The value is checked against SchemeConstants.directions before
								// it is mapped, so an unlisted name fails with a logged line.
								int kk = 0;
								for (kk = 0; kk < SchemeConstants.directions.length; kk++) {
									if (value.equals(SchemeConstants.directions[kk])) {
										break;
									}
								}

								if (kk == SchemeConstants.directions.length) {
									return SchemeConstants.logErrorAtLine(
											"unknown attribute value", parser
													.getLineNumber());
								}

								direction = directionToIndex(value);

							} else if (name.equals("minAngle")) {
								minAngle = Float.parseFloat(value);

							} else if (name.equals("maxAngle")) {
								maxAngle = Float.parseFloat(value);

							} else if (name.equals("startMinX")) {

								// A percent sign marks the value as relative: "25%" stores 25 with
								// the flag set. Integer.parseInt failures are not caught in this
								// method.
								if (value.contains("%")) {
									startMinXIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									startMinX = Integer.parseInt(value);
								} else {
									startMinXIsPercent = false;
									startMinX = Integer.parseInt(value);
								}

							} else if (name.equals("startMaxX")) {

								if (value.contains("%")) {
									startMaxXIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									startMaxX = Integer.parseInt(value);
								} else {
									startMaxXIsPercent = false;
									startMaxX = Integer.parseInt(value);
								}

							} else if (name.equals("startMinY")) {

								if (value.contains("%")) {
									startMinYIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									startMinY = Integer.parseInt(value);
								} else {
									startMinYIsPercent = false;
									startMinY = Integer.parseInt(value);
								}

							} else if (name.equals("startMaxY")) {

								if (value.contains("%")) {
									startMaxYIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									startMaxY = Integer.parseInt(value);
								} else {
									startMaxYIsPercent = false;
									startMaxY = Integer.parseInt(value);
								}

							} else if (name.equals("endMinX")) {

								if (value.contains("%")) {
									endMinXIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									endMinX = Integer.parseInt(value);
								} else {
									endMinXIsPercent = false;
									endMinX = Integer.parseInt(value);
								}

							} else if (name.equals("endMaxX")) {

								if (value.contains("%")) {
									endMaxXIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									endMaxX = Integer.parseInt(value);
								} else {
									endMaxXIsPercent = false;
									endMaxX = Integer.parseInt(value);
								}

							} else if (name.equals("endMinY")) {

								if (value.contains("%")) {
									endMinYIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									endMinY = Integer.parseInt(value);
								} else {
									endMinYIsPercent = false;
									endMinY = Integer.parseInt(value);
								}

							} else if (name.equals("endMaxY")) {

								if (value.contains("%")) {
									endMaxYIsPercent = true;
									value = value.substring(0, value
											.indexOf("%"));
									endMaxY = Integer.parseInt(value);
								} else {
									endMaxYIsPercent = false;
									endMaxY = Integer.parseInt(value);
								}

							} else if (name.equals("minSpeed")) {
								minSpeed = Integer.parseInt(value);

							} else if (name.equals("maxSpeed")) {
								maxSpeed = Integer.parseInt(value);

							} else if (name.equals("touchTracking")) {
								touchTracking = Boolean.parseBoolean(value);

							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute",
										parser.getLineNumber());
							}

						} // end for

						stack.add(tagName);

					}// end if

				} else if (eventType == XmlPullParser.END_TAG) {
					// Each end tag must close the most recently pushed tag. The loop ends once the
					// "object" element closes, leaving the parser on that end tag.
					String t = (String) stack.get(stack.size() - 1);

					if (!t.equals(parser.getName())) {
						return SchemeConstants.logErrorAtLine("invalid scheme", parser
								.getLineNumber());
					}

					stack.remove(stack.size() - 1);

					if (t.equals("object"))
						break;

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

		if (duration > 0) {
			spawner = new Spawner(this, this);
		}

		stack.clear();

		return true;

	}

	/**
	 * image must be loaded before this call, because a new Particle reads its size.
	 */
	public LiveBackElement createParticle() {

		Particle p = obtainParticle(this);
		p.reset(this);

		return p;
	}

	final void drawImage(Canvas canvas, Paint p, int ix, int iy) {
		int x = ix;
		int y = iy;
		canvas.drawBitmap(image.getBitmap(), x, y, p);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		// With touchTracking set, the w and h passed in become the per-step drift; load resets it
		// to zero.
		if (touchTracking) {
			touchX = w;
			touchY = h;
		}
	}

	@Override
	public void load() {
		if (touchTracking) {
			touchX = 0;
			touchY = 0;
		}
	}

	/**
	 * Maps names to the indices that Particle.onShow switches on; an unknown name gives -1, which
	 * matches no case there.
	 */
	public static int directionToIndex(String value) {
		if (value.equals("up"))
			return 1;
		else if (value.equals("down"))
			return 0;
		else if (value.equals("left"))
			return 3;
		else if (value.equals("right"))
			return 2;

		return -1;
	}

	static void recycle(Particle p) {
		if (pool.size() < 100)
			pool.add(p);
	}

	/**
	 * Takes the last pooled particle and removes it from the pool, or builds a new one when the
	 * pool is empty.
	 */
	private static Particle obtainParticle(ParticleEffect parent) {
		Particle p;

		if (pool.isEmpty()) {
			p = new Particle(parent);
			p.reset(parent);
		} else {
			int last = pool.size() - 1;
			p = (Particle) pool.get(last);
			p.reset(parent);
			pool.remove(p);
		}

		return p;
	}

	public static void clearPool() {
		if (!pool.isEmpty())
			pool.clear();
	}

	@Override
	public void start() {

		super.start();

	}

	/**
	 * Acts only while running: it removes a pending spawner callback before stopping, so no more
	 * particles are created until resume.
	 */
	@Override
	public void stop() {

		if (running) {

			if (spawner != null) {
				if (handler2 == null)
					handler2 = new Handler();
				handler2.removeCallbacks(spawner);
			}

			super.stop();
		}

	}

	/**
	 * Created on first use; a Handler binds to the looper of the thread that creates it, so the
	 * spawner runs on that thread.
	 */
	Handler handler2 = null;
	private Spawner spawner = null;

	/**
	 * Acts only while stopped: it schedules the first spawn one interval from now, and Spawner.run
	 * reposts itself after that.
	 */
	@Override
	public void resume() {

		if (!running) {

			if (spawner != null) {
				if (handler2 == null)
					handler2 = new Handler();
				handler2.postDelayed(spawner, duration);
			}

			super.resume();
		}

	}

}
