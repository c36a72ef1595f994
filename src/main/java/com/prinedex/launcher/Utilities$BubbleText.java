/*
 * Lays out one shared TextPaint (white, anti-aliased, default typeface, 13 density-scaled pixels)
 * and draws trimmed titles into bitmaps. There are two styles: up to two centered lines in a
 * bitmap sized by the cached layout, or one line at a margin in a bitmap of the caller's size.
 * getInstance builds the single instance and runs updateLayout at width 120, and resize reruns it.
 * Both drawing methods read the baseline, line height and bounds that updateLayout stores. Because
 * the paint is shared, createLabelBitmap puts its color back after drawing, and
 * createTwoLineBitmap clears the shadow createLabelBitmap leaves on it.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

/**
 * Renders label text into bitmaps with a shared text paint.
 */
class Utilities$BubbleText {
	/**
	 * Single instance, created lazily by getInstance from the first context it is given.
	 */
	private static Utilities$BubbleText sInstance;

	/**
	 * Text area at x = 0. Its width also records the last laid-out width, which updateLayout
	 * compares against to skip repeat work.
	 */
	private final RectF bounds = new RectF();
	private TextPaint textPaint;
	/**
	 * Wrap width passed to StaticLayout in createTwoLineBitmap: the bounds width minus 2
	 * density-scaled pixels on each side.
	 */
	private float textWidth;
	private int baseline;
	private int lineHeight;
	private int topPadding;
	private int textBoundsWidth;
	private int bitmapHeight;
	private int densityDpi;

	private Utilities$BubbleText(Context context) {
		this.updateLayout(context, 120);
	}

	/**
	 * Returns false and changes nothing when the clamped width equals the current bounds width.
	 * Bounds start empty, so the constructor's first call always lays out. Example at density 2.0
	 * with width 120: wrap width 120 - 4 - 4 = 112, text size 26px.
	 */
	private boolean updateLayout(Context context, int textWidth) {
		boolean updated = true;
		// Widths above 180 are capped, so a request for 200 lays out exactly as 180 and a later
		// 180 is then skipped.
		if (textWidth > 180) textWidth = 180;

		if (this.getTextBoundsWidth() == textWidth) updated = false;
		else {
			Resources res = context.getResources();
			DisplayMetrics displayMetrics = res.getDisplayMetrics();
			final float scale = displayMetrics.density;
			this.densityDpi = displayMetrics.densityDpi;

			final float textBoundsFraction = (float) textWidth;
			bounds.left = bounds.top = 0;
			bounds.right = (int) textBoundsFraction;

			this.textWidth = textBoundsFraction - 2.0f * scale - 2.0f * scale;

			TextPaint textPaint = this.textPaint;
			if (textPaint == null) {
				textPaint = new TextPaint();
				this.textPaint = textPaint;
			}
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setTextSize(13.0f * scale);
			textPaint.setColor(Color.WHITE);
			textPaint.setAntiAlias(true);

			float ascent = -textPaint.ascent();
			final float descent = textPaint.descent();
			if (ascent == 0.0f) {
				// fallback when the paint reports no ascent
				ascent = 12.066895f * scale;
			}

			// Everything is placed from y = 0, so topPadding is 0, baseline is the rounded ascent
			// and lineHeight is the rounded ascent plus descent.
			float y = 0;
			this.topPadding = (int) (y + 0.5f);
			this.baseline = (int) (y + ascent + 0.5f);
			this.lineHeight = (int) (ascent + y + descent + 0.5f);

			this.textBoundsWidth = (int) (bounds.width() + 0.5f);

			// Room for exactly two lines; for example, lineHeight 31 gives a 62px tall bitmap.
			this.bitmapHeight = (int) (lineHeight * 2 + y + 0.5f);

			// bounds.right was set to a whole number, so textBoundsWidth equals the bounds width
			// and this shift comes out as 0.
			this.bounds.offsetTo((this.textBoundsWidth - bounds.width()) / 2, 0);
			updated = true;
		}
		return updated;
	}

	static Utilities$BubbleText getInstance(Context context) {
		if (sInstance == null) sInstance = new Utilities$BubbleText(context);
		return sInstance;
	}

	boolean resize(Context context, int textWidth) {
		boolean updated = this.updateLayout(context, textWidth);
		return updated;
	}

	/**
	 * Draws the first two wrapped lines of the trimmed title at most, each centered within bounds
	 * by its measured width, into a textBoundsWidth by bitmapHeight bitmap; any further lines are
	 * dropped.
	 */
	Bitmap createTwoLineBitmap(String title) {
		title = title.trim();

		// Devices before Honeycomb get an alpha-only bitmap, so only the text's coverage is kept
		// there, not its color.
		final Bitmap.Config c = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8;

		final Bitmap b = Bitmap.createBitmap(this.textBoundsWidth, bitmapHeight, c);
		b.setDensity(densityDpi);

		final Canvas canvas = new Canvas(b);

		TextPaint textPaint = this.textPaint;

		// Draw the shortcut text
		textPaint.setShadowLayer(0, 0, 0, 0x00000000);

		// Draw the text, centered
		final StaticLayout staticLayout = new StaticLayout(title, textPaint, (int) textWidth,
			Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

		int lineCount = staticLayout.getLineCount();
		int maxLines = 2;

		lineCount = (lineCount > maxLines) ? maxLines : lineCount;

		int gravityOffset;
		for (int ythisLine = 0; ythisLine < lineCount; ythisLine++) {
			int lineEnd = staticLayout.getLineEnd(ythisLine);
			// A trailing newline or space at the wrap point is cut before measuring, so it does
			// not shift the centering; "Mail " becomes "Mail".
			if (lineEnd > 0 && (title.charAt(lineEnd - 1) == '\n' ||
				title.charAt(lineEnd - 1) == ' ')) {
				lineEnd--;
			}

			String lineString = title.substring(staticLayout.getLineStart(ythisLine), lineEnd);

			// Example: bounds width 120 and a line measuring 50 give x = 35.
			gravityOffset = (int) (this.bounds.left +
				((this.bounds.width() - textPaint.measureText(lineString)) * 0.5f));

			canvas.drawText(lineString,
				gravityOffset,
				baseline + lineHeight * ythisLine,
				textPaint);
		}
		return b;
	}

	/**
	 * Draws only the first wrapped line of the trimmed title, left-aligned at margin and
	 * vertically centered, in textColor with a grey blur shadow, into a new width by height
	 * bitmap.
	 */
	Bitmap createLabelBitmap(String title, int width, int height, int margin, int textColor) {
		title = title.trim();

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(densityDpi);

		final Canvas canvas = new Canvas(bitmap);

		TextPaint textPaint = this.textPaint;

		// draw shadows
		textPaint.setShadowLayer(2, 0, 0, 0xff909090);

		// Draw the shortcut text
		int innerWidth = width - margin * 2;

		// Draw the text, centered
		final StaticLayout staticLayout =
			new StaticLayout(title, textPaint, innerWidth, Layout.Alignment.ALIGN_CENTER, 1.0f,
				0.0f, true);

		int lineCount = staticLayout.getLineCount();
		int maxLines = 1;

		lineCount = (lineCount > maxLines) ? maxLines : lineCount;

		// draw text
		int originalTextColor = textPaint.getColor();
		// The color is changed on the shared paint and restored after the loop, so later bubbles
		// still draw white.
		textPaint.setColor(textColor);

		int gravityOffset;
		for (int ythisLine = 0; ythisLine < lineCount; ythisLine++) {
			int lineEnd = staticLayout.getLineEnd(ythisLine);
			if (lineEnd > 0 && (title.charAt(lineEnd - 1) == '\n' || title.charAt(lineEnd - 1) == ' ')) {
				lineEnd--;
			}

			String lineString = title.substring(staticLayout.getLineStart(ythisLine), lineEnd);

			// Centers one line vertically; for example, height 48 and lineHeight 30 push the
			// baseline down by 9.
			gravityOffset = (height - this.lineHeight) / 2;

			canvas.drawText(lineString,
				margin,
				baseline + lineHeight * ythisLine + gravityOffset,
				textPaint);
		}

		// reset text color

		textPaint.setColor(originalTextColor);

		return bitmap;
	}

	int getLineHeight() {
		return this.lineHeight;
	}

	/**
	 * Computed from bounds rather than the cached field, so updateLayout can compare against the
	 * rectangle's current width.
	 */
	int getTextBoundsWidth() {
		return (int) (bounds.width() + 0.5f);
	}

	int getBitmapHeight() {
		return this.bitmapHeight;
	}
}
