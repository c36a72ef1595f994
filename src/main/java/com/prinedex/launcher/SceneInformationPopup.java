/*
 * Shows a scene message in a full-width translucent window placed above a QuickSettingZone; it
 * grows and fades in when shown and shrinks and fades out on a key or touch. show adds the view to
 * the WindowManager and starts the animator with showing true, and finishAnimation restarts it
 * with showing false. The listener turns the animator's progress into scale. draw uses scale both
 * to size the content around its centre and as its alpha, and the view removes itself from the
 * window once the hiding run ends.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SceneInformationPopup extends LinearLayout {

    private LayoutInflater inflater;
    private QuickSettingZone zone;
    WindowManager windowManager;
    private LinearLayout contentLayout;

    /**
     * 0 is hidden and 1 is full size; draw also uses it as the alpha fraction.
     */
    float scale;
    /**
     * Chooses the direction the listener animates: true grows in, false shrinks out and then
     * removes the window.
     */
    boolean showing;

    private SimpleAnimator animator;

    private SimpleAnimator.AnimatorListener animatorListener = new SimpleAnimator.AnimatorListener() {
        private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        @Override
        public final void onAnimationStart() {
        }

        @Override
        public final void onAnimationUpdate(float interpolatedTime) {
            // Showing eases out, so scale rises fast and then settles. Hiding eases in from 1:
            // halfway through, the default accelerate curve gives 0.25, so scale is 0.75.
            if (showing) {
                interpolatedTime = decelerateInterpolator.getInterpolation(interpolatedTime);
                scale = interpolatedTime;
            } else {
                interpolatedTime = accelerateInterpolator.getInterpolation(interpolatedTime);
                scale = 1.0f - interpolatedTime;
            }

            invalidate();
        }

        @Override
        public final void onAnimationEnd() {
            if (!showing) {
                scale = 0;
                // Only the hiding run removes the view, so show must add it again before it can
                // reappear.
                windowManager.removeView(SceneInformationPopup.this);
            } else {
                scale = 1.0f;
                invalidate();
            }
        }
    };

    public SceneInformationPopup(Context context, QuickSettingZone zone) {
        super(context);
        this.zone = zone;
        inflater = LayoutInflater.from(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final View view = inflater.inflate(R.layout.scene_information_contents, SceneInformationPopup.this, true);
        contentLayout = (LinearLayout) view
            .findViewById(R.id.scene_information_image_layout);

        contentLayout.setBackgroundDrawable(
                getResources().getDrawable(LauncherResources.resIcon21));

        animator = new SimpleAnimator(new DecelerateInterpolator());
        animator.setAnimatorListener(animatorListener);
        animator.setDuration(500);
    }

    private void finishAnimation() {
        // Does nothing unless showing, so repeated keys or touches start only one hiding run.
        if (showing) {
            scale = 1.0f;
            animator.start();
            showing = false;
        }
    }

    public final void show(IBinder windowToken) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                0, 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.token = windowToken;
        params.setTitle("BubbleMenuView");
        params.x = 0;
        // The window sits one and a half zone heights above the zone's top: a zone at top 800 with
        // height 100 gives y 650.
        params.y = zone.getTop() - (int)(zone.getHeight() * 1.5f);
        params.width = windowManager.getDefaultDisplay().getWidth();
        params.height = getResources().getDimensionPixelSize(R.dimen.ring_popup_msg_height);

        windowManager.addView(this, params);
        windowManager.updateViewLayout(this, params);
        scale = 0;
        animator.start();
        showing = true;
    }

    public final void setMessage(String msg) {
        TextView tv = ((TextView) contentLayout.findViewById(R.id.scene_information_message_text));
        tv.setText(msg);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        finishAnimation();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (scale < 1.0f) {
            canvas.scale(scale, scale, getLeft() + getWidth() / 2, getTop() + getHeight() / 2);
        }

        // Alpha is scale times 255, so half scale draws at about half opacity (127).
        canvas.saveLayerAlpha(0, 0, width, height, (int) (scale * 255), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        super.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            finishAnimation();
            showing = false;
            break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The given drawable is not used; the content layout always gets the same resource
        // background as in the constructor.
        contentLayout.setBackgroundDrawable(
                getResources().getDrawable(LauncherResources.resIcon21));
    }
}
