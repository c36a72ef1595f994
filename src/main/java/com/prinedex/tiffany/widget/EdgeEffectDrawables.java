/*
 * Static one-pixel-wide drawables built from fixed ARGB columns: a flat opaque strip, a second
 * flat opaque strip in a lighter color, and a half-transparent strip whose two end pixels differ
 * from the nine middle ones. Each bitmap and drawable is created once when the class loads and
 * shared by every user of these fields.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class EdgeEffectDrawables {

	/**
	 * Nine identical opaque entries; the array length sets the strip height.
	 */
	private static final int[] FLAT_COLORS = { 0xffaf4799, 0xffaf4799, 0xffaf4799, 0xffaf4799, 0xffaf4799, 0xffaf4799, 0xffaf4799, 0xffaf4799,
			0xffaf4799, };
	private static final int[] LIGHT_FLAT_COLORS = { 0xffa4a4a4, 0xffa4a4a4, 0xffa4a4a4, 0xffa4a4a4, 0xffa4a4a4, 0xffa4a4a4, 0xffa4a4a4, 0xffa4a4a4,
			0xffa4a4a4, };

	/**
	 * Eleven entries with alpha 0x80; only the first and last pixel differ from the rest.
	 */
	private static final int[] GRADIENT_COLORS = { 0x80969696, 0x80d5d5d5, 0x80d5d5d5, 0x80d5d5d5, 0x80d5d5d5, 0x80d5d5d5, 0x80d5d5d5, 0x80d5d5d5,
			0x80d5d5d5, 0x80d5d5d5, 0x80969696, };

	/**
	 * Arguments are offset 0, stride 1, width 1 and height equal to the array length, so each
	 * array becomes a single vertical column of pixels, for example 9 pixels tall for the flat
	 * colors.
	 */
	private static final Bitmap FLAT_BITMAP = Bitmap.createBitmap(FLAT_COLORS, 0, 1, 1, FLAT_COLORS.length, Bitmap.Config.ARGB_8888);
	private static final Bitmap LIGHT_FLAT_BITMAP = Bitmap.createBitmap(LIGHT_FLAT_COLORS, 0, 1, 1, LIGHT_FLAT_COLORS.length, Bitmap.Config.ARGB_8888);
	private static final Bitmap GRADIENT_BITMAP = Bitmap.createBitmap(GRADIENT_COLORS, 0, 1, 1, GRADIENT_COLORS.length, Bitmap.Config.ARGB_8888);

	public static final Drawable FLAT_DRAWABLE = new BitmapDrawable(FLAT_BITMAP);
	public static final Drawable LIGHT_FLAT_DRAWABLE = new BitmapDrawable(LIGHT_FLAT_BITMAP);
	public static final Drawable GRADIENT_DRAWABLE = new BitmapDrawable(GRADIENT_BITMAP);
}
