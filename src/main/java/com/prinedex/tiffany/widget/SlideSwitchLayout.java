/*
 * A FrameLayout whose only child, a Button measured to half the width, acts as a thumb that slides
 * as the layout's horizontal scroll moves between minScrollX (on side) and maxScrollX (off side).
 * All touches are intercepted: a tap or a drag ends in settle(), as do Enter, center and the arrow
 * keys, and settle() starts a FlingScroller animation that computeScroll() steps frame by frame.
 * switchState flips when the animation starts, while the TFSlideSwitchView's checked flag and
 * listener are updated when the scroller stops, or at once when setSwitchState jumps.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Internal layout for TFSlideSwitchView
 * 
 */
public class SlideSwitchLayout extends FrameLayout {

    static final int INVALID = -1;
    static final int OFF_SIDE = 0;
    static final int ON_SIDE = 1;

    private static final int STATE_IDLE = -1;
    private static final int STATE_CLICK = 0;
    private static final int STATE_DRAG = 1;

    /**
     * The scroll range: maxScrollX is 0 for the off side and minScrollX is minus half the measured
     * width for the on side.
     */
    private int maxScrollX;
    /**
     * Both come from the touch slop in the constructor: minDragDistance is the movement a tap may
     * have and the least step dragBy accepts, and snapDistance is the zone near each end where
     * settle snaps to that end.
     */
    private int minDragDistance;
    private int snapDistance;

    private View contentView;

    private boolean layoutPending = true;
    private boolean initialized;
    /**
     * clickPending stays true while a gesture still counts as a tap; wasScrolling lets
     * computeScroll sync checked once when an animation stops.
     */
    private boolean clickPending;
    private boolean wasScrolling;
    private FlingScroller scroller;

    private int switchState = OFF_SIDE;
    private int touchState = STATE_IDLE;

    private int downX;
    private int downY;

    // Child Views
    private View thumbButton;

    final TFSlideSwitchView switchView;

    private int minScrollX;

    public SlideSwitchLayout(TFSlideSwitchView switchView, Context context) {
        super(context);

        this.switchView = switchView;

        setBackgroundDrawable(null);

        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        // Integer division comes first: a touch slop of 16 gives 16 / 3 * 2 = 10 for snapping and
        // 16 / 3 = 5 for dragging.
        snapDistance = viewConfig.getScaledTouchSlop() / 3 * 2;
        minDragDistance = viewConfig.getScaledTouchSlop() / 3;

        touchState = STATE_IDLE;
        switchState = OFF_SIDE;

        thumbButton = new Button(context);
        addView(thumbButton);
        contentView = thumbButton;
        scroller = new FlingScroller(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After each layout the scroll is forced to the resting position of the current side, so a
        // partly dragged thumb snaps back.
        layoutPending = false;
        int scrollX = getScrollX();
        if (switchState == OFF_SIDE && scrollX != maxScrollX) {
            scrollTo(maxScrollX, 0);
        } else if (switchState == ON_SIDE && scrollX != minScrollX) {
            scrollTo(minScrollX, 0);
        }
    }

    @Override
    protected void measureChildWithMargins(View child, int widthMeasureSpec, int widthUsed,
            int heightMeasureSpec, int heightUsed) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (child == contentView) {
            if (thumbButton == contentView) {
                // The thumb fills half the width and the full height.
                child.measure(MeasureSpec.makeMeasureSpec(widthSize / 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
            } else {
                super.measureChildWithMargins(child, widthMeasureSpec, widthUsed, heightMeasureSpec,
                        heightUsed);
            }

            // Example: a width of 200 gives minScrollX = -100 and maxScrollX = 0, so the thumb
            // travels half the width.
            if (!initialized) {
                minScrollX = -widthSize / 2;
                maxScrollX = 0;
            }
        } else {
            super.measureChildWithMargins(child, widthMeasureSpec, widthUsed, heightMeasureSpec,
                    heightUsed);
        }
    }

    @Override
    public void requestLayout() {
        layoutPending = true;
        super.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Whenever a child exists every touch is taken from it, so the button never handles
        // touches and onTouchEvent runs the gesture.
        if (getChildCount() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (getChildCount() <= 0) {
            return false;
        }

        int action	= motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:	// 0
            if(touchState != 2) {
                downX = x;
                downY = y;
                touchState = STATE_CLICK;
                clickPending = true;
            } else {
                touchState = STATE_DRAG;
            }

            break;

        case MotionEvent.ACTION_MOVE:	// 2
            switch (touchState) {
            case STATE_CLICK:
                int dx = downX - x;
                int dy = downY - y;
                int clickSlop = minDragDistance;
                if (dx * dx + dy * dy > clickSlop * clickSlop) {
                    clickPending = false;
                }

                // Once dragBy moves the thumb, the reference point follows the finger so later
                // moves apply only the new delta.
                if (dragBy(dx)) {
                    downX = x;
                    clickPending = false;
                }
                break;

            case STATE_DRAG:
                scrollByClamped(downX - x);
                downX = x;
                break;
            }

            break;

        case MotionEvent.ACTION_UP:	// 1

            switch (touchState) {
            case STATE_DRAG: 
                settle();
                break;

            case STATE_CLICK: 
                // A tap that stayed within the slop toggles the switch; a move too small to drag
                // but too large for a tap does nothing.
                if (clickPending) {
                    settle();
                }

                touchState = STATE_IDLE;
                break;
            }

            break;

        case MotionEvent.ACTION_CANCEL:	// 3
            switch (touchState) {
            case STATE_DRAG: 
                settle();
                break;
            }

            touchState = STATE_IDLE;
            break;
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (getChildCount() <= 0) {
            return super.dispatchKeyEvent(keyEvent);
        }

        switch (keyEvent.getAction()) {
        case 0: // ACTION_DOWN
            // Enter and center always toggle; each arrow toggles only toward its own end, and the
            // key is consumed even when nothing happens.
            switch (keyEvent.getKeyCode()) {
            case 66: // KEYCODE_ENTER
            case 23: // KEYCODE_DPAD_CENTER
                settle();
                return true;

            case 21: // KEYCODE_DPAD_LEFT
                if (switchState == ON_SIDE) {
                    settle();
                }
                return true;

            case 22: // KEYCODE_DPAD_RIGHT
                if (switchState == OFF_SIDE) {
                    settle();
                }
                return true;
            }

            break;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls by a clamped step to the scroller's x and posts another invalidate so
        // computeScroll runs again.
        if (scroller.computeScrollOffset()) {
            int scrollX = getScrollX();
            int currX = scroller.getCurrX();
            scrollByClamped(currX - scrollX);
            postInvalidate();
            wasScrolling = true;
        } else {
            // When an animation ends, checked is synced to the side reached and the listener fires
            // only on a real change; the cast requires a TFAbsSwitch parent.
            if (wasScrolling) {
                if (switchState == OFF_SIDE) {
                    if (switchView.checked && switchView.listener != null) {
                        switchView.listener.onCheckedChanged((TFAbsSwitch)getParent(), false);
                    }
                    switchView.checked = false;
                } else if (switchState == ON_SIDE) {
                    if (!switchView.checked && switchView.listener != null) {
                        switchView.listener.onCheckedChanged((TFAbsSwitch)getParent(), true);
                    }
                    switchView.checked = true;
                }

            }

            wasScrolling = false;
        }
    }

    /**
     * Moves only when the step exceeds minDragDistance and the target stays strictly inside the
     * range, then enters drag state; the local maxScrollX is the target, compared with the field.
     */
    protected boolean dragBy(int dx) {
        int sx = getScrollX();
        int maxScrollX = sx + dx;
        boolean settle = true;
        if (Math.abs(dx) > minDragDistance && maxScrollX > minScrollX && maxScrollX < this.maxScrollX) {
            scrollBy(dx, 0);
            touchState = STATE_DRAG;
        } else {
            settle = false;
        }

        return settle;
    }

    /**
     * Steps past an end stop at it: with range -100..0, scroll -10 and dx 20, the target 10
     * becomes 0.
     */
    protected void scrollByClamped(int dx) {
        if (dx != 0) {
            int sx = getScrollX();
            int maxScrollX = sx + dx;
            if (maxScrollX <= minScrollX) {
                scrollTo(minScrollX, 0);
            } else if (maxScrollX >= this.maxScrollX) {
                scrollTo(this.maxScrollX, 0);
            } else {
                scrollBy(dx, 0);
            }
        }
    }

    protected void settle() {
        int sx = getScrollX();
        // Between the ends, being within snapDistance of one end picks the side so the code below
        // returns the thumb to that end; farther in, the thumb crosses over.
        if (sx > minScrollX && sx < maxScrollX) {
            if (sx > maxScrollX - snapDistance) {
                switchState = ON_SIDE;
            } else if (sx < minScrollX + snapDistance) {
                switchState = OFF_SIDE;
            }
        }

        // The animation heads to the end opposite switchState and the state flips at once; checked
        // follows later in computeScroll.
        if (switchState == OFF_SIDE) {
            scroller.startScroll(sx, 0, minScrollX - sx, 0);
            switchState = ON_SIDE;
        } else if (switchState == ON_SIDE) {
            scroller.startScroll(sx, 0, maxScrollX - sx, 0);
            switchState = OFF_SIDE;
        }

        invalidate();
        touchState = STATE_IDLE;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int state, boolean animate) {
        // Values outside -1..1 and a request for the current side are ignored; any other value,
        // INVALID included, flips the switch.
        if (state < INVALID || state >= 2 || (state != INVALID && switchState == state)) {
            return;
        }

        // Before layout or without animation the scroll jumps and checked and the listener update
        // at once; otherwise settle animates and computeScroll updates them.
        if (layoutPending || !animate) {
            if (switchState == OFF_SIDE) {
                switchState = ON_SIDE;
                scrollTo(minScrollX, 0);
                if (!switchView.checked && switchView.listener != null) {
                    switchView.listener.onCheckedChanged((TFAbsSwitch)getParent(), true);
                }
                switchView.checked = true;
            } else if (switchState == ON_SIDE) {
                switchState = OFF_SIDE;
                scrollTo(maxScrollX, 0);
                if (switchView.checked && switchView.listener != null) {
                    switchView.listener.onCheckedChanged((TFAbsSwitch)getParent(), false);
                }
                switchView.checked = false;
            }
        } else {
            settle();
        }
    }
}
