/*
 * Abstract, closeable source of skin resources looked up by name. Subclasses load drawables,
 * report a resource's path, extract a resource through a ThemeSkinManager, or open it as a file
 * descriptor.
 */
package com.prinedex.theme.sskin;

import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;

/*
 * This class represents logical skin resources.
 */
public abstract class SkinResources implements Closeable {
	protected SkinResources() {
	}

	public abstract Drawable loadDrawable(String resourceName, boolean forImage);

	public abstract Drawable loadDrawableScaled(String resourceName, boolean forImage, boolean scaled);

	public abstract String getResourcePath(String resourceName);

	public abstract boolean extractTo(String resourceName, boolean forImage, ThemeSkinManager skinManager);

	public abstract ParcelFileDescriptor openFileDescriptor(String resourceName);

	/**
	 * This override declares no IOException, so callers can close the skin without a try/catch.
	 */
	@Override
	public abstract void close();
}
