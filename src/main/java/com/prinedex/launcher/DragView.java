/*
 * Draws a dragged item's bitmap in its own translucent full-screen window that follows the touch.
 * It can also draw a ghost bitmap that marks a drop position. startDrag adds the view to the
 * WindowManager and endDrag removes it. Between those calls, updatePosition moves the drag bitmap,
 * either directly or through a short tween. setGhostBitmap, showGhost, moveGhostTo and hideGhost
 * place and fade the ghost through two SimpleAnimators, whose listeners write the shared
 * drawX/drawY and the ghostPaint alpha. showTween drives onUpdate, which pulses the drag bitmap's
 * scale up to enlargeScale and back. Only the ghost is drawn through the matrix that setScale
 * builds.
 */
package com.prinedex.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

public class DragView extends View
implements TweenCallback
{

	private static final float DEFAULT_SCALE = 1F;
	private static final float ENLARGE_SCALE = 1.16F;
	private static final boolean MOVE_DIRECTLY = false;
	private static final int moveAnimDuration = 150;
	/**
	 * Set to true in the static block because MOVE_DIRECTLY is false. While it is true and
	 * positionAnimated holds, updatePosition tweens instead of jumping.
	 */
	private static boolean smoothMoveEnabled;
	// Offset between the touch point and the top-left corner of the drag bitmap
	private int bitmapOffsetX;
	private int bitmapOffsetY;
	private SimpleAnimator.AnimatorListener positionListener = new PositionAnimatorListener(this);
	private SimpleAnimator.AnimatorListener alphaListener = new GhostFadeListener(this);
	private Bitmap dragBitmap;
	Bitmap ghostBitmap;
	Paint ghostPaint;
	/**
	 * Top-left of the ghost in view coordinates. Integer.MIN_VALUE in either field means there is
	 * no ghost position, and onDraw then skips the ghost.
	 */
	int drawX;
	int drawY;
	/**
	 * Start and target of the ghost move that positionAnimator interpolates between.
	 */
	int targetX;
	int targetY;
	int startX;
	int startY;
	SimpleAnimator positionAnimator;
	SimpleAnimator alphaAnimator;
	/**
	 * Cleared by setDragBitmap. After that, updatePosition jumps and MoveTweenCallback stops
	 * writing positions.
	 */
	boolean positionAnimated;
	/**
	 * Tells GhostFadeListener whether to fade alpha to 0 and drop the ghost, or to fade up to 136.
	 */
	boolean fadingOut;
	/**
	 * Picks the paints. In modes 1 and 3, onDraw falls back to grayPaint when no drawPaint is set.
	 * Modes 2 and 3 give the ghost a desaturated paint. Mode 0 never builds grayPaint.
	 */
	static int tintMode = 2;
	static boolean ghostEnabled = true;
	private Paint grayPaint;
	SymmetricalLinearTween showTween;
	private int scaledWidth;
	private int scaledHeight;
	private float enlargeScale;
	private float currentScale = DEFAULT_SCALE;
	private float endScale;
	private Paint drawPaint;
	private int touchOffsetX;
	private int touchOffsetY;
	private Object dragInfo;
	boolean dragging;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	/**
	 * Top-left of the drag bitmap in window coordinates; onDraw translates to it before drawing.
	 */
	int positionX;
	int positionY;
	int toX;
	int toY;
	private long lastFrameTime;
	/**
	 * Endpoints of the current smooth move, both as bitmap top-left positions.
	 */
	int fromX;
	int fromY;
	private long moveStartTime;
	private boolean firstMove;
	SymmetricalLinearTween moveTween;
	private float scale = 1F;
	private float anchorBottom;
	private float anchorTop;
	private float anchorRight;
	private float anchorLeft;
	private int windowTop = 0;
	public Matrix transform;
	private float pivotX;
	private float pivotY;
	private float translateX;
	private float translateY;
	private DragView$RemoveCallback removeCallback;
	private float tempPoint[] = new float[2];
	private Runnable pendingAction = null;

	private TweenCallback moveTweenCallback = new MoveTweenCallback(this);

	public void setPendingAction(Runnable action)
	{
		pendingAction = action;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The ghost is drawn first, so the drag bitmap stays on top. count stays 0 when there is
		// no transform, so restoreToCount runs only after a save.
		if(ghostBitmap != null && ghostEnabled && drawX != Integer.MIN_VALUE && drawY != Integer.MIN_VALUE)
		{
			int count = 0;
			if(transform != null)
			{
				count = canvas.save();
				canvas.concat(transform);
			}
			canvas.drawBitmap(ghostBitmap, drawX, drawY, ghostPaint);
			if(count > 0)
			{
				canvas.restoreToCount(count);
			}
		}
		if(dragBitmap != null)
		{
			canvas.translate(positionX, positionY);
			// pendingAction runs once, on the first draw that has a drag bitmap and a parent, and
			// is then cleared.
			if(getParent() != null && pendingAction != null)
			{
				pendingAction.run();
				pendingAction = null;
			}
			float scale = currentScale;
			// Shifts by half the gap between the enlarged size and the current size, so the scaled
			// bitmap stays centred in the enlarged box. For a 100 px wide bitmap this is 8 px at
			// scale 1 and 0 at scale 1.16.
			canvas.translate( ((float)(dragBitmap.getWidth()) * (enlargeScale - scale)) / 2F , 
					((float)(dragBitmap.getHeight()) * (enlargeScale - scale)) / 2F);
			canvas.scale(scale, scale);
			Paint paint = drawPaint;
			if(paint != null)
				paint.setFilterBitmap(true);
			// grayPaint is used only when drawPaint is null and tintMode is 1 or 3. Otherwise
			// drawPaint is used, and it may be null.
			if( (tintMode != 1 && tintMode != 3 ) || paint != null)
				paint = drawPaint;
			else
				paint = grayPaint;
			canvas.drawBitmap(dragBitmap, 0.0F, 0.0F, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Both bitmaps are recycled once the window is gone. Later calls see null and skip them.
		if(dragBitmap != null)
		{
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if(ghostBitmap != null)
		{
			ghostBitmap.recycle();
			ghostBitmap = null;
		}
	}

	@Override
	public void onUpdate(float progressRate, float reverseProgressRate)
	{
		// Folds progress into a triangle that goes from 0 up to 1 at the midpoint and back to 0,
		// so the scale rises from 1 to enlargeScale and returns. Progress 0.25 and 0.75 both give
		// 0.5, which is a scale of 1.08.
		if(progressRate > 0.5F)
			progressRate = (1.0F - progressRate) * 2.0F;
		else
			progressRate *= 2.0F;
		currentScale = progressRate * (enlargeScale - 1.0F) + 1.0F;
		invalidate();
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onEnd()
	{
	}

	public void setDrawPaint(Paint paint)
	{
		drawPaint = paint;
		invalidate();
	}

	public DragView(Context context, Bitmap bitmap, int regionLeft, int regionTop, int x, int y,
			int width, int height, float anchorLeft, float anchorTop, float anchorRight, float anchorBottom )
	{
		super(context);
		this.enlargeScale = 1.16f;
		// The identity matrix makes createBitmap copy the width-by-height region at x, y without
		// scaling. On OutOfMemoryError, dragBitmap stays null, and both onDraw and setDragBitmap
		// skip it.
		Matrix m2 = Utilities.tempMatrix;
		m2.reset();
		try {
			dragBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, m2, true);
		} catch (OutOfMemoryError e) {
			dragBitmap = null;
			System.gc();
			e.printStackTrace();
			
		}
		
		// Half the growth from enlarging, rounded, plus the region offset. For width 100 the
		// enlarged box is 116, so half the growth is 8, and regionLeft is added to that.
		bitmapOffsetX = (int)(0.5F + (((float)width * enlargeScale) - (float)width) / 2.0F) + regionLeft;
		bitmapOffsetY = (int)(0.5F + (((float)height * enlargeScale) - (float)height) / 2.0F) + regionTop;
		scaledWidth = (int)(enlargeScale * (float)width);
		scaledHeight = (int)(enlargeScale * (float)height);
		endScale = 1F;
		showTween = new SymmetricalLinearTween(false, 300, this);
		positionAnimator = new SimpleAnimator(new DecelerateInterpolator());
		positionAnimator.setAnimatorListener(positionListener);
		positionAnimator.setDuration(200);
		alphaAnimator = new SimpleAnimator(new DecelerateInterpolator());
		alphaAnimator.setAnimatorListener(alphaListener);
		alphaAnimator.setDuration(200);
		drawX = Integer.MIN_VALUE;
		drawY = Integer.MIN_VALUE;
		if(tintMode != 0)
		{
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			grayPaint = new Paint();
			grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
			grayPaint.setFilterBitmap(true);
		}

		// The cast means getContext() must be an Activity. Only anchorTop is shifted by the
		// visible frame's top; the other anchors are kept as given.
		Rect rBounds = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rBounds);
		windowTop = rBounds.top;
	
		this.anchorLeft = anchorLeft;
		this.anchorRight = anchorRight;
		this.anchorBottom = anchorBottom;
		this.anchorTop = windowTop + anchorTop;

		
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void startDrag(IBinder iBinder, int x, int y)
	{
		// Full-screen translucent sub-panel window tied to iBinder, laid out in screen with no
		// limits, so the view can draw anywhere.
		WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		windowLayoutParams.token = iBinder;
		windowLayoutParams.setTitle("DragView");
		layoutParams = windowLayoutParams;
		windowManager.addView(this, windowLayoutParams);
		dragging = true;
		currentScale = DEFAULT_SCALE;
		showTween.setForward(true);
		firstMove = true;
		positionAnimated = true;
		// Places the bitmap so that x, y falls at bitmapOffset inside it, and records that
		// top-left as the touch offset.
		setPosition(x - bitmapOffsetX , y - bitmapOffsetY);
		setTouchOffset(positionX, positionY);

		// Clears any earlier callback, so setRemoveCallback only takes effect if it is called
		// after startDrag.
		removeCallback = null;
	}

	public void setTouchOffset(int x, int y)
	{
		touchOffsetX = x;
		touchOffsetY = y;
	}

	public int getTouchOffsetX()
	{
		return touchOffsetX;
	}

	public int getTouchOffsetY()
	{
		return touchOffsetY;
	}

	public void setPosition(int x, int y)
	{
		positionX = x;
		positionY = y;
	}

	public int getPositionX()
	{
		return positionX;
	}

	public int getPositionY()
	{
		return positionY;
	}

	void updatePosition( int x, int y)
	{
		// x and y are the touch point; subtracting the bitmap offset gives the bitmap's top-left.
		if(smoothMoveEnabled && positionAnimated)
		{
			animateTo(x, y );
			return;
		} 
		
		positionX = x - bitmapOffsetX;
		positionY = y - bitmapOffsetY;
		invalidate();
		
	}

	// Moves the bitmap smoothly towards the touch point; after moveAnimDuration it follows directly
	private void animateTo( int x, int y)
	{
		int duration = moveAnimDuration;
		// The 150 ms window is timed from the first move of each drag, because only startDrag sets
		// firstMove.
		if(firstMove)
		{
			moveStartTime = SystemClock.uptimeMillis();
			fromX = positionX;
			fromY = positionY;
			firstMove = false;
		} else
		{
			if(moveTween != null) 
				moveTween.cancel();
			long duration2 = SystemClock.uptimeMillis() - moveStartTime;
			if(duration2 >= moveAnimDuration)
			{
				positionX = x - bitmapOffsetX;
				positionY = y - bitmapOffsetY;
				invalidate();
				return;
			}
			// For example, 60 ms after the first move, the new tween gets the remaining 90 ms. The
			// position also advances by the share of 150 ms since the last call: 30 ms moves it a
			// fifth of the way from from to to, and that point becomes the new from.
			duration = moveAnimDuration - (int)duration2;
			float deltaT = ((float)(SystemClock.uptimeMillis() - lastFrameTime)) / 150F;
			positionX = fromX + (int)(deltaT * (float)(toX - fromX));
			positionY = fromY + (int)(deltaT * (float)(toY - fromY));
			invalidate();
			fromX = positionX;
			fromY = positionY;
		}
		lastFrameTime = SystemClock.uptimeMillis();
		toX = x - bitmapOffsetX;
		toY = y - bitmapOffsetY;
		// Each call replaces moveTween. Its callback writes positionX/Y only while the drag lasts.
		moveTween = new SymmetricalLinearTween(false, duration, moveTweenCallback);
		moveTween.setForward(true);
	}

	void endDrag()
	{
		dragging = false;
		// The window is removed first. Each animator is stopped only if it is running, and
		// dragInfo is cleared before the callback runs.
		windowManager.removeView(this);
		if(!positionAnimator.isPaused())
			positionAnimator.stop();
		if(!alphaAnimator.isPaused())
			alphaAnimator.stop();
		dragInfo = null;
		if(removeCallback != null)
			removeCallback.onRemoved();
	}

	public void setEndScale(float scale)
	{
		endScale = scale;
	}

	public float getEndScale()
	{
		return endScale;
	}

	public void setCurrentScale(float scale)
	{
		currentScale = scale;
	}

	public float getCurrentScale()
	{
		return currentScale;
	}

	public int getScaledWidth()
	{
		return scaledWidth;
	}

	public int getScaledHeight()
	{
		return scaledHeight;
	}

	public Bitmap getDragBitmap()
	{
		return dragBitmap;
	}

	public Bitmap getGhostBitmap()
	{
		return ghostBitmap;
	}

	/**
	 * The config a copy of bitmap is made in: its own, or, where it has no known config, ARGB_8888,
	 * or ARGB_4444 in low-memory mode.
	 */
	private static Bitmap.Config copyConfig(Bitmap bitmap)
	{
		Bitmap.Config config = bitmap.getConfig();
		if(config == null)
		{
			if(Launcher.lowMemoryMode)
				config = Bitmap.Config.ARGB_4444;
			else
				config = Bitmap.Config.ARGB_8888;
		}
		return config;
	}

	public void setDragBitmap(Bitmap bitmap)
	{
		// Ignored when there is no drag bitmap, as after a failed copy in the constructor.
		if(dragBitmap == null)
			return;
		Bitmap oldBitmap = dragBitmap;
		Matrix matrix = Utilities.tempMatrix;
		matrix.reset();
		enlargeScale = ENLARGE_SCALE;
		Bitmap copy = null;
		try {
			// Draws the source into a fresh bitmap through the static scratch canvas, then copies
			// that bitmap. The old bitmap is recycled only on success; on failure, dragBitmap
			// keeps the old one. The intermediate copy is recycled in every case.
			copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					copyConfig(bitmap));
			Canvas canvas = Utilities.scratchCanvas;
			canvas.setBitmap(copy);
			canvas.drawBitmap(bitmap, 0F, 0F, null);
			dragBitmap = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight(), matrix, true);
			oldBitmap.recycle();
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if (copy != null)
				copy.recycle();
		}
		// Keeps the enlarged box centred where it was. Starting from a 116 px box, a 200 px bitmap
		// gives 232, so j is 58: positionX moves left by 58 and bitmapOffsetX grows by 58.
		int width = (int)(enlargeScale * (float)(dragBitmap.getWidth()));
		int height = (int)(enlargeScale * (float)(dragBitmap.getHeight()));
		int j = (width - scaledWidth) / 2;
		int k = (height - scaledHeight) / 2;
		positionX = positionX - j;
		positionY = positionY - k;
		bitmapOffsetX = j + bitmapOffsetX;
		bitmapOffsetY = k + bitmapOffsetY;
		scaledWidth = width;
		scaledHeight = height;
		// Later moves jump straight to the touch point.
		positionAnimated = false;
		invalidate();
	}

	public void setGhostBitmap(Bitmap bitmap, boolean animate)
	{
		if(!ghostEnabled)
			return;
		// ghostPaint is built once, at alpha 0. showGhost and hideGhost both use it, so
		// setGhostBitmap must run before them.
		if(ghostPaint == null)
		{
			if(tintMode == 3 || tintMode == 2)
				ghostPaint = new Paint(grayPaint);
			else
				ghostPaint = new Paint();
			ghostPaint.setFilterBitmap(true);
			ghostPaint.setAlpha(0);
		}
		SimpleAnimator simpleanimator = positionAnimator;
		// A ghost move that is still running is cut short and snapped to its target.
		if(!simpleanimator.isPaused())
		{
			simpleanimator.stop();
			drawX = targetX;
			drawY = targetY;
		}
		// A null or zero-sized bitmap hides the ghost. On OutOfMemoryError an existing ghost is
		// kept, and the ghost is hidden only if there was none.
		if(bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0)
		{
			try {
				Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), copyConfig(bitmap));
				Canvas canvas = Utilities.scratchCanvas;
				canvas.setBitmap(copy);
				canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
				if(ghostBitmap != null)
					ghostBitmap.recycle();
				ghostBitmap = copy;
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
				if(ghostBitmap == null)
					hideGhost(animate);
			}
		} else
		{
			hideGhost(animate);
			return;
		}
	}

	public void setDragInfo(Object obj)
	{
		dragInfo = obj;
	}

	public Object getDragInfo()
	{
		return dragInfo;
	}

	public void showGhost( int x, int y, boolean animate)
	{
		if(!ghostEnabled)
			return;
		
		SimpleAnimator simpleanimator = alphaAnimator;
		// Stopping a running fade first lets the new fade start from the current alpha, which
		// GhostFadeListener saves when it starts.
		if(!simpleanimator.isPaused())
			simpleanimator.stop();
		
		drawX = x;
		drawY = y;
		
		fadingOut = false;
		
		if(animate)
		{
			simpleanimator.start();
		} else
		{
			ghostPaint.setAlpha(136);
		}
		invalidate();
	}

	public void hideGhost(boolean animate)
	{
		if(!ghostEnabled)
			return;
		SimpleAnimator simpleanimator = alphaAnimator;
		if(!simpleanimator.isPaused())
			simpleanimator.stop();
		fadingOut = true;
		// When animated, GhostFadeListener recycles the ghost at the end of the fade. Otherwise
		// the ghost is dropped here and drawX/drawY are reset to the no-position sentinel.
		if(animate)
		{
			simpleanimator.start();
		} else
		{
			ghostPaint.setAlpha(0);
			if(ghostBitmap != null)
				ghostBitmap.recycle();
			ghostBitmap = null;
			drawX = Integer.MIN_VALUE;
			drawY = Integer.MIN_VALUE;
		}
		invalidate();
	}

	public void moveGhostTo(int i, int j, boolean animate)
	{
		if(ghostBitmap == null)
			return;
		SimpleAnimator simpleanimator = positionAnimator;
		// Returns early for a repeated destination, whether a move is already heading there or the
		// ghost already sits there.
		if(!simpleanimator.isPaused())
		{
			if(targetX == i && targetY == j)
				return;
			simpleanimator.stop();
		} else
		if(drawX == i && drawY == j)
			return;
		// Animates only from a known position; the first placement jumps.
		if(animate && drawX != Integer.MIN_VALUE && drawY != Integer.MIN_VALUE)
		{
			startX = drawX;
			startY = drawY;
			targetX = i;
			targetY = j;
			simpleanimator.start();
		} else
		{
			drawX = i;
			drawY = j;
		}
		invalidate();
	}

	public void setRemoveCallback(DragView$RemoveCallback callback)
	{
		removeCallback = callback;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Rebuilds transform on every layout, because its pivot depends on the view size.
		setScale(scale);
	}
	
	public void setScale(float scale) {
		this.scale = scale;

		if(transform == null)
			transform = new Matrix();
		
		
		// The pivot is the centre of the area inside the anchors, rounded, plus pivotX/pivotY. A
		// 1080 px wide view with zero side anchors gives 540.
		float remainingWidth = (getWidth() - anchorLeft - anchorRight)  ;
		float remainingHeight = (getHeight() - anchorTop - anchorBottom); 

		transform.reset();
		transform.preTranslate(translateX, translateY);
		transform.setScale(scale, scale,
				(int)(remainingWidth / 2 + anchorLeft + 0.5f) + pivotX,
				(int)(remainingHeight / 2 + anchorTop + 0.5f) + pivotY);
		transform.postTranslate(-translateX, -translateY);

	}
	
	/**
	 * Translation and pivot take effect only at the next setScale or layout.
	 */
	public void setTranslation(float x, float y) {
		translateX = x;
		translateY = y;
	}
	
	public void setPivot(float x, float y) {
		pivotX = x;
		pivotY = y;
	}
	
	/**
	 * Maps the point in place through transform, rounding by adding 0.5 before truncating. Does
	 * nothing until setScale has built transform.
	 */
	public void mapPoint(int point[]) {
		if ( transform == null)
			return;
		tempPoint[0] = point[0];
		tempPoint[1] = point[1];
		
		transform.mapPoints(tempPoint);

		point[0] = (int) (tempPoint[0] + 0.5f);
		point[1] = (int) (tempPoint[1] + 0.5f);
	}
	
	static 
	{
		smoothMoveEnabled = !MOVE_DIRECTLY;
	}

	static class MoveTweenCallback
	        implements TweenCallback
	{

	       MoveTweenCallback(DragView dragview)
	        {
	            this.dragView  = dragview;
	        }

	        @Override
	        public void onStart()
	        {
	        }

	        @Override
	        public void onUpdate(float f, float f1)
	        {
	                // Ignored once the drag ends or setDragBitmap clears positionAnimated, so a
	                // late tween frame cannot move the bitmap.
	                if(dragView.dragging && dragView.positionAnimated)
	                {
	                        dragView.positionX = dragView.fromX + (int)((float)(dragView.toX - dragView.fromX) * f);
	                        dragView.positionY = dragView.fromY + (int)((float)(dragView.toY - dragView.fromY) * f);
	                        dragView.invalidate();
	                }
	        }

	        @Override
	        public void onEnd()
	        {
	        }

			final DragView dragView;
	}

	static class PositionAnimatorListener
	        implements SimpleAnimator.AnimatorListener
	{

	       PositionAnimatorListener(DragView dragview)
	        {
	            this.dragView = dragview;
	        }

	        @Override
	        public void onAnimationStart()
	        {
	        }

	        @Override
	        public void onAnimationUpdate(float f)
	        {
	                // Moves linearly between start and target at animator fraction f;
	                // onAnimationEnd snaps exactly to the target.
	                dragView.drawX = dragView.startX + (int)(f * (float)(dragView.targetX - dragView.startX));
	                dragView.drawY = dragView.startY + (int)(f * (float)(dragView.targetY - dragView.startY));
	                dragView.invalidate();
	        }

	        @Override
	        public void onAnimationEnd()
	        {
	                dragView.drawX = dragView.targetX;
	                dragView.drawY = dragView.targetY;
	                dragView.invalidate();
	        }

			final DragView dragView;
	}

	static class GhostFadeListener
	        implements SimpleAnimator.AnimatorListener
	{

	       GhostFadeListener(DragView dragview)
	        {
	            this.dragView = dragview;
	        }

	        @Override
	        public void onAnimationStart()
	        {
	                // The alpha at the start is the base that both fade directions interpolate
	                // from.
	                savedAlpha = dragView.ghostPaint.getAlpha();
	        }

	        @Override
	        public void onAnimationUpdate(float f)
	        {
	                int i;
	                if(dragView.fadingOut)
	                        i = (int)(0.5F + f * (float)(0 - savedAlpha)) + savedAlpha;
	                else
	                        i = savedAlpha + (int)(0.5F + f * (float)(136 - savedAlpha));
	                dragView.ghostPaint.setAlpha(i);
	                dragView.invalidate();
	        }

	        @Override
	        public void onAnimationEnd()
	        {
	                if(dragView.fadingOut)
	                {
	                	// A finished fade-out drops the ghost and resets its position to the
	                	// sentinel; a finished fade-in settles at 136.
	                	dragView.ghostPaint.setAlpha(0);
	                        if(dragView.ghostBitmap != null)
	                        	dragView.ghostBitmap.recycle();
	                        dragView.ghostBitmap = null;
	                        dragView.drawX = Integer.MIN_VALUE;
	                        dragView.drawY = Integer.MIN_VALUE;
	                } else
	                {
	                	dragView.ghostPaint.setAlpha(136);
	                }
	                dragView.invalidate();
	        }

	        private int savedAlpha;

			final DragView dragView;

	}
}
