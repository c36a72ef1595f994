/*
 * Shared graphics and device helpers for the launcher. They turn drawables and views into
 * icon-sized bitmaps, draw blurred glows, compute preview-grid cell rectangles, decode bitmaps at
 * a chosen density, rate device speed from CPU and display data, and write streams and bitmaps to
 * files. The icon size and the blur, glow, highlight and dim paints are statics that
 * initStaticsWithColor fills. iconWidth stays -1 until then, and the bitmap helpers either call
 * initStatics on demand or throw. Bitmap drawing goes through the single drawCanvas, and the
 * methods that use it lock its monitor first.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.TableMaskFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Utilities {
	/**
	 * -1 marks the statics as not yet initialized; every check looks at iconWidth alone.
	 */
	private static int iconWidth = -1;
	private static int iconHeight = -1;
	/**
	 * Size of the bitmaps createBitmapFromDrawable returns, always set equal to the icon size.
	 */
	private static int bitmapWidth = -1;
	private static int bitmapHeight = -1;
	/**
	 * Given a blur mask filter by initStaticsWithColor and passed to extractAlpha, so the
	 * extracted masks come out blurred.
	 */
	private static final Paint blurPaint = new Paint();
	private static final Paint glowPaint = new Paint();
	private static final Paint highlightPaint = new Paint();
	private static final Paint dimPaint = new Paint();
	/**
	 * Holds a drawable's own bounds while it is drawn at icon size, so they can be put back
	 * afterward.
	 */
	private static final Rect oldBounds = new Rect();
	private static final Canvas drawCanvas = new Canvas();
	/**
	 * Receives the offset that extractAlpha reports for the blurred mask, which is added to the
	 * draw position.
	 */
	private static final int[] offset = new int[2];

	static final Canvas scratchCanvas = new Canvas();
	static final Paint scratchPaint = new Paint();
	// anti-aliased paint that only draws over white target pixels
	static final Paint antiAliasPaint = new Paint() {
		{
			setAntiAlias(true);
			setXfermode(new AvoidXfermode(0xffffffff, 0, AvoidXfermode.Mode.TARGET));
		}
	};
	/**
	 * Saturation 0 turns everything drawn with it gray.
	 */
	static final Paint grayscalePaint = new Paint() {
		{
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0.0F);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		}
	};
	static final Rect srcRect = new Rect();
	static final Rect dstRect = new Rect();
	static final Rect boundsRect = new Rect();
	static final Rect sCenterHitRect = new Rect();
	static final Rect sHoverRect = new Rect();
	static final Matrix tempMatrix = new Matrix();
	static final int[] tempCoords = new int[2];
	static final float[] tempPoint = new float[2];
	static final int[] tempPosition = new int[2];
	static final boolean[] tempFlags = new boolean[4];

	/**
	 * Selects the glow look in initStaticsWithColor: 1 gives an inner blur with a dark glow; 2
	 * sets the colored glow's alpha to 136; any other value keeps the alpha of glowColor.
	 */
	static int styleMode = 0;

	public static final int[] colorPalette = { 0xff000000, // black
		0xff696969, // dark grey
		0xffa9a9a9, // light grey
		0xffffffff, // white
		0xffffc300, // amber
		0xffff4500, // orange red
		0xff800080, // purple
		0xff00bfff, // deep sky blue
		0xff9acd32 // yellow green
	};

	static int[] colors = { 0xffff0000, 0xff00ff00, 0xff0000ff };
	static int colorIndex = 0;

	static {
		// Drawing through drawCanvas clears dithering and turns on bitmap filtering.
		drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
	}

	/**
	 * Draws the drawable centered into a new bitmap of the icon size, scaling it
	 * down to fit while keeping its aspect ratio.
	 */
	static Bitmap createBitmapFromDrawable(Drawable icon, Context context) {
		// The lock covers drawCanvas, oldBounds and the size fields; resampleIconBitmap takes it
		// again around this call, which Java allows.
		synchronized (drawCanvas) {
			if (iconWidth == -1) {
				initStatics(context);
			}
			int width = iconWidth;
			int height = iconHeight;

			if (icon instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(width);
				painter.setIntrinsicHeight(height);
			} else if (icon instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
				// Bitmaps with no density get the screen's density, so their intrinsic size is
				// reported in screen pixels.
				if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
					bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
				}
			}

			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();
			// Sizes that fit keep their own size if both sides are smaller; if only one side is
			// smaller, the drawable fills the whole icon. Larger sources keep their aspect ratio.
			// With a 72px icon: a 48x48 source stays 48x48, a 72x50 source stretches to 72x72, and
			// a 96x48 source becomes 72x36.
			if (sourceWidth > 0 && sourceHeight > 0) {
				if (width >= sourceWidth && height >= sourceHeight) {
					if (sourceWidth < width && sourceHeight < height) {
						width = sourceWidth;
						height = sourceHeight;
					}
				} else {
					// A larger square source matches neither branch and is drawn at the full icon
					// size.
					final float ratio = (float) sourceWidth / sourceHeight;
					if (sourceWidth > sourceHeight) {
						height = (int) (width / ratio);
					} else if (sourceHeight > sourceWidth) {
						width = (int) (height * ratio);
					}
				}
			}

			final int textureWidth = bitmapWidth;
			final int textureHeight = bitmapHeight;

			Bitmap bitmap;
			try {
				bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
				final Canvas canvas = drawCanvas;
				canvas.setBitmap(bitmap);

				// Centers the drawable; a 48x48 drawable in a 72x72 bitmap starts at (12, 12).
				final int left = (textureWidth - width) / 2;
				final int top = (textureHeight - height) / 2;

				oldBounds.set(icon.getBounds());
				icon.setBounds(left, top, left + width, top + height);
				icon.draw(canvas);
				icon.setBounds(oldBounds);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
				bitmap = ((LauncherApplication) context.getApplicationContext()).getIconCache().getDefaultActivityIcon();
			}
			return bitmap;
		}
	}

	public static Paint createShadowPaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 200));
		return paint;
	}

	/**
	 * Draws a blurred alpha mask of the bitmap centered in the given area.
	 */
	public static void drawBitmapGlow(Canvas canvas, int destWidth, int destHeight, Bitmap bitmap, Paint paint) {
		// A null paint falls back to the glow paint set up by initStaticsWithColor.
		Paint glow = paint == null ? glowPaint : paint;
		int[] xy = offset;
		// The blurred mask extends beyond the bitmap, so extractAlpha writes a negative offset
		// into xy that moves the mask back into alignment.
		Bitmap mask = bitmap.extractAlpha(blurPaint, xy);
		// The integer division happens before the conversion to float, so an odd size difference
		// rounds toward zero.
		float px = (destWidth - bitmap.getWidth()) / 2;
		float py = (destHeight - bitmap.getHeight()) / 2;
		canvas.drawBitmap(mask, px + xy[0], xy[1] + py, glow);
		mask.recycle();
	}

	static void drawCenteredShadowStyled(Canvas canvas, int destWidth, int destHeight, boolean glow, Bitmap bitmap) {
		synchronized (drawCanvas) {
			if (iconWidth == -1) {
				// blurPaint and the glow paints are configured only by initStaticsWithColor, so
				// this method refuses to run before it.
				throw new RuntimeException("Assertion failed: Utilities not initialized");
			}
			int[] xy = offset;
			Bitmap mask = bitmap.extractAlpha(blurPaint, xy);
			float px = (destWidth - bitmap.getWidth()) / 2;
			float py = (destHeight - bitmap.getHeight()) / 2;
			canvas.drawBitmap(mask, px + xy[0], py + xy[1], glow ? glowPaint : highlightPaint);
			mask.recycle();
		}
	}

	static Bitmap resampleIconBitmap(Bitmap bitmap, Context context) {
		synchronized (drawCanvas) {
			if (iconWidth == -1) {
				initStatics(context);
			}
			// The bitmap is redrawn only when its size differs from the icon size; otherwise the
			// same object is returned.
			if (bitmap.getWidth() != iconWidth || bitmap.getHeight() != iconHeight) {
				bitmap = createBitmapFromDrawable(new BitmapDrawable(bitmap), context);
			}
			return bitmap;
		}
	}

	/**
	 * Returns null without a context, a blank 88x88 bitmap without an icon,
	 * otherwise the icon drawn at icon size.
	 */
	static Bitmap createIconBitmap(Context context, Drawable icon) {
		if (context == null) return null;
		if (icon == null) return Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888);

		return createBitmapFromDrawable(icon, context);
	}

	/**
	 * Bounds of a preview cell in a two-column grid with 10% outer padding.
	 */
	static Rect computeCellRect(Launcher launcher, int cellX, int cellY, int index, int width, int height, Rect rect) {
		if (rect == null) {
			rect = new Rect();
		}
		// Example: a 100x100 area with a 4px gap gives 10px padding and 38px cells; index 3 lands
		// at (52, 52).
		int paddingX = (int) (width / 100.0F * 10.0F + 0.5F);
		int paddingY = (int) (height / 100.0F * 10.0F + 0.5F);
		int gap = launcher.getResources().getDimensionPixelSize(R.dimen.folder_preview_cell_gap);
		int cellWidth = (int) ((width - 2.0F * paddingX - 1.0F * gap) / 2 + 0.5F);
		int cellHeight = (int) ((height - 2.0F * paddingY - 1.0F * gap) / 2 + 0.5F);
		float left = paddingX + (cellWidth + gap) * (index % 2);
		// Integer division picks the row: indices 0–1 are on the first row, 2–3 on the second.
		float top = index / 2 * (gap + cellHeight) + paddingY;
		rect.set((int) left, (int) top, (int) (left + cellWidth), (int) (top + cellHeight));
		return rect;
	}

	/**
	 * Bounds of a preview cell in a grid of (spanX * 2) columns and (spanY * 2)
	 * rows with 10% outer padding.
	 */
	static Rect computeCellRectSpan(Launcher launcher, int cellX, int cellY, int index, int width, int height,
		Rect rect, int spanX, int spanY) {
		if (rect == null) {
			rect = new Rect();
		}
		int columns = spanX * 2;
		int rows = spanY * 2;
		int paddingX = (int) (width / 100.0F * 10.0F + 0.5F);
		int paddingY = (int) (height / 100.0F * 10.0F + 0.5F);
		int gap = launcher.getResources().getDimensionPixelSize(R.dimen.folder_preview_cell_gap);
		// Example: spanX 2 and spanY 1 give a grid of 4 columns by 2 rows; index 5 lands in column
		// 1 of row 1.
		int cellWidth = (int) ((width - 2.0F * paddingX - (float) (columns - 1) * gap) / columns + 0.5F);
		int cellHeight = (int) ((height - 2.0F * paddingY - (float) (rows - 1) * gap) / rows + 0.5F);
		// Indices at or past computeGridArea fall below the last row.
		float left = paddingX + (cellWidth + gap) * (index % columns);
		float top = index / columns * (gap + cellHeight) + paddingY;
		rect.set((int) left, (int) top, (int) (left + cellWidth), (int) (top + cellHeight));
		return rect;
	}

	static int computeGridArea(int cellX, int cellY) {
		// Matches the fixed 2x2 grid of computeCellRect.
		return 4;
	}

	static int computeGridArea(int cellX, int cellY, int spanX, int spanY) {
		// Number of cells computeCellRectSpan lays out; for example, spanX 2 and spanY 1 give 8.
		return spanX * 2 * (spanY * 2);
	}

	static int getGridSpan(int cellX, int cellY) {
		return computeGridArea(cellX, cellY);
	}

	/**
	 * Bounds of a cell in a 3x3 grid with 8px outer padding and 3px gaps.
	 */
	static Rect computeGridCellRect(int index, int width, int height, Rect rect) {
		if (rect == null) {
			rect = new Rect();
		}
		// Example: width 100 gives (100 - 22) / 3 = 26px cells, and index 4 starts at 29 + 8 = 37
		// on both axes.
		int cellWidth = (width - 16 - 6) / 3;
		int cellHeight = (height - 16 - 6) / 3;
		float left = (cellWidth + 3) * (index % 3) + 8;
		float top = (cellHeight + 3) * (index / 3) + 8;
		rect.set((int) left, (int) top, (int) (cellWidth + left), (int) (cellHeight + top));
		return rect;
	}

	public static void initStatics(Context context) {
		initStaticsWithColor(context, 0xff9acd32);
	}

	public static void initStaticsWithColor(Context context, int glowColor) {
		final Resources resources = context.getResources();
		final float density = resources.getDisplayMetrics().density;

		// The icon and bitmap sizes come from the platform's app icon dimension.
		iconWidth = iconHeight = (int) resources.getDimension(android.R.dimen.app_icon_size);
		bitmapWidth = bitmapHeight = iconWidth;

		// Style 1 draws an inner blur of 5 density-scaled pixels with a dark translucent glow.
		// Other styles draw a normal blur of 7 density-scaled pixels tinted with glowColor.
		if (styleMode == 1) {
			blurPaint.setMaskFilter(new BlurMaskFilter(density * 5.0F, BlurMaskFilter.Blur.INNER));
			glowPaint.setColor(0x88000000);
			glowPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 250));
		} else {
			blurPaint.setMaskFilter(new BlurMaskFilter(density * 7.0F, BlurMaskFilter.Blur.NORMAL));
			glowPaint.setColor(glowColor);
			glowPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 128));
			if (styleMode == 2) {
				glowPaint.setAlpha(136);
			}
		}
		highlightPaint.setColor(0xffff8e00);
		highlightPaint.setMaskFilter(TableMaskFilter.CreateClipTable(0, 30));

		// Dim paint: mostly desaturated (saturation 0.2) and drawn at alpha 136.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0.2F);
		dimPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
		dimPaint.setAlpha(136);
	}

	/**
	 * Moves the child at index from to index to by bringing children to the
	 * front.
	 */
	static void moveChildToPosition(ViewGroup group, int from, int to, boolean relayout) {
		// bringToFront moves a child to the end. Example with children A B C D, from 0 and to 1: A
		// goes last (B C D A), then the child at 1 is moved to the end twice (B D A C, then B A C
		// D), which leaves A at index 1.
		if (from != to) {
			int childCount = group.getChildCount();
			group.getChildAt(from).bringToFront();
			for (int i = 0; i < childCount - to - 1; i++) {
				group.getChildAt(to).bringToFront();
			}
			if (relayout) {
				group.requestLayout();
			}
		}
	}

	static Bitmap createViewBitmap(View view) {
		if (view instanceof TextView) {
			((TextView) view).onPreDraw();
		}
		int width = view.getWidth();
		int height = view.getHeight();
		Bitmap bitmap;
		// A view with zero width or height yields null and a warning instead of a bitmap.
		if (width != 0 && height != 0) {
			// Low-memory devices get 16-bit bitmaps, which halves the memory per pixel.
			bitmap = Bitmap.createBitmap(width, height,
				Launcher.isLowMemoryDevice ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
			synchronized (drawCanvas) {
				Canvas canvas = drawCanvas;
				canvas.setBitmap(bitmap);
				canvas.save();
				// Shifts by the view's scroll offset so its scrolled content lands at the bitmap's
				// origin.
				canvas.translate(-view.getScrollX(), -view.getScrollY());
				view.draw(canvas);
				canvas.restore();
			}
		} else {
			Log.w("Launcher.Utilities", "createViewBitmap(View) : width or height == 0 w=" + width + " h=" + height);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Scales each channel of the drawable by the matching channel of the color.
	 */
	public static void setTintColor(Drawable drawable, int color) {
		// Diagonal matrix that multiplies each channel by the color's matching channel; 0x80ff8000
		// keeps red fully, halves green and alpha, and removes blue.
		float[] values = { ((0xff0000 & color) >>> 16) / 255.0F, 0.0F, 0.0F, 0.0F, 0.0F,
			0.0F, ((0xff00 & color) >>> 8) / 255.0F, 0.0F, 0.0F, 0.0F,
			0.0F, 0.0F, (color & 0xff) / 255.0F, 0.0F, 0.0F,
			0.0F, 0.0F, 0.0F, ((0xff000000 & color) >>> 24) / 255.0F, 0.0F };
		ColorMatrix matrix = new ColorMatrix();
		// matrix.set replaces every entry, so the saturation set just before it has no effect on
		// the result.
		matrix.setSaturation(0.0F);
		matrix.set(values);
		drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * Decides from CPU and display properties whether the device is fast enough
	 * for the heavier rendering paths.
	 */
	public static boolean isHighPerformanceDevice(Activity activity) {
		boolean result = false;
		int coreCount = getCpuCoreCount();
		int maxFrequency = getCpuMaxFrequency();
		HashMap cpuInfo = getCpuInfo();

		// A missing "Processor" entry counts as ARMv6, which rules out the fast path.
		String processor = (String) cpuInfo.get("Processor");
		boolean isArmV6 = processor == null || processor.contains("v6l");

		// The map keeps only the last "processor" line, so this is the highest core index; the
		// count is that index plus one, and 0 or an unparseable value counts as 2.
		String processorIndex = (String) cpuInfo.get("processor");
		int processorCount;
		if (processorIndex != null) {
			processorCount = 0;
			try {
				processorCount = Integer.parseInt(processorIndex);
			} catch (NumberFormatException e) {}
			if (processorCount == 0) {
				processorCount = 2;
			} else {
				processorCount++;
			}
		} else {
			processorCount = 0;
		}

		String features = (String) cpuInfo.get("Features");
		boolean hasNeon;
		boolean hasVfpv3;
		if (features != null) {
			hasNeon = features.contains("neon");
			hasVfpv3 = features.contains("vfpv3");
		} else {
			hasVfpv3 = false;
			hasNeon = false;
		}

		Display display = activity.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		int pixelCount = display.getWidth() * height;

		// Requires no ARMv6, NEON or VFPv3 support, at least 384000 pixels, and a maximum
		// frequency of at least 1000000 kHz. Single-core devices also need at least 1300000 kHz or
		// at most 518400 pixels. Example: one core at 1200000 kHz with 480x800 passes through the
		// pixel limit.
		if (!isArmV6 && (hasNeon || hasVfpv3) && pixelCount >= 384000 && maxFrequency >= 1000000) {
			if (coreCount <= 1 && processorCount <= 2) {
				if (maxFrequency >= 1300000 || pixelCount <= 518400) {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	public static int getCpuCoreCount() {
		int count;
		// Counts consecutive cpuN directories from cpu0, stopping at the first gap; the count is
		// capped at 100.
		for (count = 0; count < 100; count++) {
			File file = new File("/sys/devices/system/cpu/cpu" + count);
			if (!file.exists() || !file.isDirectory()) {
				break;
			}
		}
		return count;
	}

	public static int getCpuMaxFrequency() {
		int frequency = 0;
		BufferedReader reader = null;
		try {
			// The cpufreq file gives the frequency in kHz; any failure leaves the result at 0.
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			String line = reader.readLine();
			frequency = new Integer(new String(line));
		} catch (FileNotFoundException e) {
			Log.e("Launcher.Utilities",
				"fail to open :/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq : " + e);
		} catch (IOException e) {
			Log.e("Launcher.Utilities",
				"IOException:/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq : " + e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("Launcher.Utilities", "fail to close :/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
				}
			}
		}
		return frequency;
	}

	/**
	 * Reads the "key : value" lines of /proc/cpuinfo into a map.
	 */
	public static HashMap getCpuInfo() {
		HashMap<String, String> map = new HashMap<>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int length = line.length();
				int colon = line.indexOf(':');
				// Lines need a colon that is neither first nor last; the character just before the
				// colon is dropped before trimming, so "Features\t: neon" yields key "Features".
				if (colon > 0 && colon < length - 1) {
					String key = line.substring(0, colon - 1).trim();
					String value = line.substring(colon + 1).trim();
					if (key.length() > 0 && value.length() > 0) {
						// A repeated key overwrites the earlier value, so per-core entries keep
						// the last core's value.
						map.put(key, value);
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("Launcher.Utilities",
				"fail to open :/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq : " + e);
		} catch (IOException e) {
			Log.e("Launcher.Utilities",
				"IOException:/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq : " + e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("Launcher.Utilities", "fail to close :/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
				}
			}
		}
		return map;
	}

	/**
	 * Decoding options for the given source density; unsupported densities fall
	 * back to the device density.
	 */
	public static BitmapFactory.Options getDensityOptions(int inDensity, BitmapFactory.Options options) {
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		// Both densities start at the device density, so inDensity 0 decodes without scaling.
		options.inDensity = DisplayMetrics.DENSITY_DEVICE;
		options.inTargetDensity = DisplayMetrics.DENSITY_DEVICE;
		if (inDensity != 0) {
			// Only low, medium, high, TV and xhigh densities are passed through. For example, 160
			// on a 240-density device makes the decoder scale the image by 1.5.
			if (inDensity != DisplayMetrics.DENSITY_LOW && inDensity != DisplayMetrics.DENSITY_MEDIUM
				&& inDensity != DisplayMetrics.DENSITY_HIGH && inDensity != DisplayMetrics.DENSITY_TV
				&& inDensity != DisplayMetrics.DENSITY_XHIGH) {
				options.inDensity = DisplayMetrics.DENSITY_DEVICE;
			} else {
				options.inDensity = inDensity;
			}
		}
		return options;
	}

	public static Bitmap decodeFileWithDensity(int density, String path, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			// Returns null if decoding fails or runs out of memory.
			bitmap = BitmapFactory.decodeFile(path, getDensityOptions(density, options));
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap decodeStreamWithDensity(int density, InputStream stream, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(stream, null, getDensityOptions(density, options));
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap decodeBitmap(int density, InputStream stream, BitmapFactory.Options options) {
		return decodeStreamWithDensity(density, stream, options);
	}

	public static int getMaxVolume(Context context, int streamType) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(streamType);
	}

	/**
	 * Sample size for decoding down to the target size: the largest power of two
	 * not above the ratio up to 8, otherwise the ratio rounded up to a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
		// The smaller of the two ratios is used, so neither side ends up below its target.
		// Example: 1000x800 to 100x100 gives ratio 8, which returns 8; a ratio of 5 returns 4, and
		// a ratio of 0 returns 0.
		int widthRatio = options.outWidth / targetWidth;
		int ratio = options.outHeight / targetHeight;
		if (widthRatio < ratio) {
			ratio = widthRatio;
		}
		int sampleSize;
		if (ratio <= 8) {
			sampleSize = 1;
			while (sampleSize < ratio) {
				sampleSize <<= 1;
			}
			if (sampleSize != ratio) {
				sampleSize >>= 1;
			}
			return sampleSize;
		}
		// Ratios above 8 round up to a multiple of 8; for example, 10 becomes 16.
		sampleSize = (ratio + 7) / 8 * 8;
		return sampleSize;
	}

	public static boolean copyStreamToFile(InputStream stream, File file) {
		if (stream == null || file == null) {
			return false;
		}
		boolean result = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns 0 or less. The input stream is left open
			// for the caller.
			while ((read = stream.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Returns true only if both the copy and the final flush and close succeed.
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean writeBitmapToFile(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return false;
		}
		boolean result = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect; the result is whatever
			// compress reports.
			result = bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
			}
		}
		return result;
	}
}
