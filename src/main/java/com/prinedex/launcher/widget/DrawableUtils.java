package com.prinedex.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Cutting of image strips into equal frames (clock digits) and release of the widgets' drawables.
 * A strip is cut along its longer side.
 */
class DrawableUtils {

    /**
     * Frame index of count equal frames of the strip, as a drawable of its own.
     */
    static Drawable getDrawableFrame(Context context, Drawable strip, int count, int index) {
        int width = strip.getIntrinsicWidth();
        int height = strip.getIntrinsicHeight();
        if (width <= 0 || height <= 0 || count <= 0) {
            return null;
        }
        boolean horizontal = width >= height;
        int frameWidth = horizontal ? width / count : width;
        int frameHeight = horizontal ? height : height / count;
        if (frameWidth <= 0 || frameHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(horizontal ? -index * frameWidth : 0, horizontal ? 0 : -index * frameHeight);
        strip.setBounds(0, 0, width, height);
        strip.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    static void splitDrawable(Context context, Drawable strip, Drawable[] frames) {
        for (int i = 0; i < frames.length; i++) {
            frames[i] = getDrawableFrame(context, strip, frames.length, i);
        }
    }

    static void splitDigitDrawables(Context context, Drawable strip, Drawable[] digits) {
        splitDrawable(context, strip, digits);
    }

    static void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    static void releaseDrawables(Drawable[] drawables) {
        if (drawables == null) return;
        for (int i = 0; i < drawables.length; i++) {
            releaseDrawable(drawables[i]);
            drawables[i] = null;
        }
    }

    /**
     * The frames were cut into bitmaps of their own, so those bitmaps are recycled too.
     */
    static void releaseFrameDrawables(Drawable[] frames) {
        if (frames == null) return;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) frames[i]).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
        }
        releaseDrawables(frames);
    }

    static void releaseDigitDrawables(Drawable[] digits) {
        releaseFrameDrawables(digits);
    }

    /**
     * Drops the backgrounds and images of the view tree.
     */
    static void releaseView(View view) {
        releaseDrawable(view.getBackground());
        view.setBackgroundDrawable(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
        }
    }
}
