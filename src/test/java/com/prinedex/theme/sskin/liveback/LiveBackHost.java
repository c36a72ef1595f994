package com.prinedex.theme.sskin.liveback;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.ThemeSkinManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host: does what the Launcher and the system do for a live background. The skin hands out a
 * liveback XML and images the test makes; the surface hands the page a canvas over a bitmap.
 */
class LiveBackHost {
	static final int W = 40, H = 60;

	/** Skin resources made by the test: the liveback XML and in-memory images. */
	static class Skin extends SkinResources {
		final String xml;
		final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

		Skin(String xml) {
			this.xml = xml;
		}

		Skin image(String name, int colour, int w, int h) {
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			b.eraseColor(colour);
			return image(name, b);
		}

		Skin image(String name, Bitmap b) {
			images.put("metainfo/liveback/" + name, b);
			return this;
		}

		@Override
		public Drawable loadDrawable(String name, boolean forImage) {
			return loadDrawableScaled(name, forImage, true);
		}

		@Override
		public Drawable loadDrawableScaled(String name, boolean forImage, boolean scaled) {
			Bitmap b = images.get(name);
			return b == null ? null : new BitmapDrawable(b);
		}

		@Override
		public String getResourcePath(String name) {
			return name.equals("metainfo/liveback/liveback.xml") ? xml : null;
		}

		@Override
		public boolean extractTo(String name, boolean forImage, ThemeSkinManager manager) {
			return false;
		}

		@Override
		public ParcelFileDescriptor openFileDescriptor(String name) {
			return null;
		}

		@Override
		public void close() {
		}
	}

	/** A surface whose canvas draws into {@link #frame}. */
	static class BitmapHolder implements SurfaceHolder {
		final Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

		public Canvas lockCanvas() { return new Canvas(frame); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) { }
		public void addCallback(Callback callback) { }
		public void removeCallback(Callback callback) { }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Rect getSurfaceFrame() { return new Rect(0, 0, W, H); }
		public Surface getSurface() { return null; }
	}

	final Context context = RuntimeEnvironment.getApplication();
	final FrameLayout container = new FrameLayout(context);
	final BitmapHolder surface = new BitmapHolder();
	final LiveBackView view;

	/**
	 * As Launcher.applyLiveBack and Workspace do: creates the view over the container, gives it
	 * the workspace page and page count, shows it and loads the skin; then the surface comes up.
	 */
	LiveBackHost(Skin skin, int workspacePages) throws InterruptedException {
		view = new LiveBackView(context, container);
		view.setPage(0);
		view.setPageCount(workspacePages);
		view.setVisible(true);
		view.startLoading(skin);
		Thread loader = ReflectionHelpers.getField(view, "loader");
		loader.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		item().setSurfaceHolder(surface);
		view.surfaceChanged(surface, PixelFormat.RGBA_8888, W, H);
	}

	LiveBackItem item() {
		return ReflectionHelpers.getField(view, "page");
	}

	/** The workspace scrolls to a page: it sets the page, then reports the scroll offset. */
	void scrollTo(int page, float offset) {
		view.setPage(page);
		view.setOffset(offset);
	}

	int[] frame() {
		int[] pixels = new int[W * H];
		surface.frame.getPixels(pixels, 0, W, 0, 0, W, H);
		return pixels;
	}

	int pixel(int x, int y) {
		return surface.frame.getPixel(x, y);
	}
}
