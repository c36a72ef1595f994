/*
 * Lays out a dock of five slots, each a frame whose bottom view is a hidden empty placeholder and
 * whose later views stack on top. onMeasure gives every slot an equal fifth of the width or
 * height, and onLayout puts the last slot in the middle cell. addToSlot, removeFromSlot and
 * collapseSlot keep each slot's tag equal to its top view's tag, which package removal inspects.
 * Drop-target views are registered with the drag controller, so setDragController must be called
 * before such views are added.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

public class DockScreen extends LinearLayout {
    private LayoutInflater inflater;
    /**
     * Set by onMeasure in the vertical case and used by onLayout to place the last slot.
     */
    private int cellHeight;
    private int cellWidth;
    private DragController dragController;
    private int iconSize;
    private Drawable emptyIcon;

    public DockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        setClickable(true);

        // The empty-slot icon is sized to the platform app icon size.
        iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        emptyIcon = getResources().getDrawable(R.drawable.dock_no_icon_light);
        emptyIcon.setBounds(0, 0, iconSize, iconSize);

        // create slots.
        Context context = getContext();
        // Five slots, matching the divisor in onMeasure and the middle-cell rule in onLayout.
        int len = 5;
        for (int i = 0; i < len; i++) {
            DockScreen$DockSlot frame = new DockScreen$DockSlot(context);
            // Inflated against this view to get layout params but not attached; the slot frame
            // adds it.
            TextView iconView = (TextView) inflater.inflate(R.layout.dock_application, this, false);

            // empty slot for dnd
            iconView.setCompoundDrawables(null, emptyIcon, null, null);
            iconView.setText("");
            // The placeholder tag marks an empty slot, and collapseSlot leaves slots tagged this
            // way alone.
            iconView.setTag(DockBar.placeholderTag);
            // Placeholders stay hidden until setSlotsVisible shows them.
            iconView.setVisibility(INVISIBLE);

            frame.setTag(DockBar.placeholderTag);
            frame.addView(iconView, createSlotLayoutParams(iconView.getLayoutParams()));
            addView(frame);
        }
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int wspec, int hspec) {
        // super measures this view and sets its size; the children are then measured again with
        // the exact cell size.
        super.onMeasure(wspec, hspec);
        int wlen = MeasureSpec.getSize(wspec);
        int hlen = MeasureSpec.getSize(hspec);
        int count = getChildCount();
        if (isHorizontal()) {
            // Example: width 500 with 10 px padding on each side gives cellWidth (500 - 20) / 5 =
            // 96, while the other dimension keeps the parent's spec.
            cellWidth = (wlen - mPaddingLeft - mPaddingRight) / 5;
            int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                View c = getChildAt(i);
                c.measure(cellSpec, hspec);
            }
        } else {
            cellHeight = (hlen - mPaddingTop - mPaddingBottom) / 5;
            int cellSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                View c = getChildAt(i);
                c.measure(wspec, cellSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (isHorizontal()) {
            int left = mPaddingLeft;
            // calculate left position...
            for (int i = 0; i < count; i++) {
                View c = getChildAt(i);
                int cw = c.getMeasuredWidth();
                int ch = c.getMeasuredHeight();

                // With five slots, cw 96 and padding 10, slots 0 and 1 go to 10 and 106 and slot 2
                // (count/2) skips a cell to 298. Slot 3 goes to 394, and slot 4 jumps back to 10 +
                // 2*96 = 202, the middle cell. Children are placed at y 0.
                if (i == count / 2) {
                    left += cw;
                } else if (i == count - 1) {
                    left = mPaddingLeft + cw * 2;
                }

                c.layout(left, 0, left + cw, 0 + ch);
                left += cw;
            }
        } else {
            int top = mPaddingTop;
            // the last slot goes to the third cell
            View c = getChildAt(count - 1);
            int cw = c.getMeasuredWidth();
            int ch = c.getMeasuredHeight();
            int lastHeight = ch;
            // cellHeight comes from the last onMeasure, so a vertical measure must precede this.
            int cellTop = mPaddingTop + cellHeight * 2;
            c.layout(0, cellTop, 0 + cw, cellTop + ch);

            // Walks from slot count-2 down to 0, placing top to bottom: with five slots the order
            // is 3, 2, the gap for slot 4, then 1 and 0.
            for (int i = count - 2; i >= 0; i--) {
                c = getChildAt(i);
                cw = c.getMeasuredWidth();
                ch = c.getMeasuredHeight();

                // leave room for the last slot
                if (i == count / 2 - 1) {
                    top += lastHeight;
                }

                c.layout(0, top, 0 + cw, top + ch);
                top += ch;
            }
        }
    }

    public boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }
    
    public void removePackages(ArrayList appInfos)
    {   	
    	final HashSet packages = new HashSet();
    	int N = appInfos.size();
    	for (int i = 0; i < N; i++) {
    		// Only package names are kept, and duplicates merge in the set.
    		packages.add(((ApplicationInfo) appInfos.get(i)).componentName.getPackageName());
    	}
    	
    	// The removal runs later on the UI thread through the view's post.
    	post(new RemovePackagesRunnable(this, packages));	
    }

    DockScreen$DockSlot$LayoutParams createSlotLayoutParams(ViewGroup.LayoutParams lp) {
    	DockScreen$DockSlot$LayoutParams frameParams = null;
    	// Falls back to wrap_content when the view has no params; either way the view is centered
    	// in the slot.
    	if (lp != null)
    		frameParams = new DockScreen$DockSlot$LayoutParams(lp);
        else
        	frameParams = new DockScreen$DockSlot$LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        frameParams.gravity = Gravity.CENTER;
        return frameParams;
    }

    void addToSlot(View v, int index) {
        addToSlot(v, index, true);
    }
    
    void addToSlot(View v, int index, boolean addTarget) {
    	DockScreen$DockSlot frame = (DockScreen$DockSlot) getChildAt(index);
    	
    	// Everything already in the slot, placeholder included, is hidden so only the new view
    	// shows.
    	for (int i = 0, n = frame.getChildCount(); i < n; ++i)
    	{
    		frame.getChildAt(i).setVisibility(INVISIBLE);
    	}
    	
        frame.addView(v, createSlotLayoutParams(v.getLayoutParams()));
        // The slot takes the new top view's tag, which RemovePackagesRunnable reads.
        frame.setTag(v.getTag());
        if (addTarget && v instanceof DropTarget) {
            dragController.addDropTarget(0, (DropTarget) v);
        }
    }

    void removeFromSlot(View view, int index) {
    	DockScreen$DockSlot slot = (DockScreen$DockSlot) getChildAt(index);
        slot.removeView(view);

        int childCount = slot.getChildCount();
        // After removal, the tag follows the new top view, or becomes null if the slot is empty.
        if(childCount == 0)
        	slot.setTag(null);
        else
        	slot.setTag(slot.getChildAt(childCount-1).getTag());
        
        if (view instanceof DropTarget) {
            dragController.removeDropTarget((DropTarget) view);
        }
    }

    void collapseSlot(int index) {
    	DockScreen$DockSlot slot = (DockScreen$DockSlot) getChildAt(index);
        int childCount = slot.getChildCount();
        // Only slots whose top view carries a real item tag are collapsed, and the bottom view at
        // index 0 is always kept.
        if(childCount > 1 && slot.getTag() != null && slot.getTag() != DockBar.placeholderTag)
        {
        	for(int index2 = childCount - 1; index2 >= 1; index2--)
        	{
        		View child = slot.getChildAt(index2);
        		
        		// removeViewInLayout does not request a layout, so callers such as
        		// RemovePackagesRunnable request one afterwards.
        		slot.removeViewInLayout(child);
        		if(child instanceof DropTarget)
        			dragController.removeDropTarget((DropTarget)child);
        	}
        	
        	childCount = slot.getChildCount();
        	if(childCount == 0)
        		slot.setTag(null);
        	else
        		slot.setTag(slot.getChildAt(childCount-1).getTag());
        }
    }
    
    public View getTopChildAt(int slot){
    	FrameLayout frame = (FrameLayout)getChildAt(slot);
    	int childCount = frame.getChildCount();
    	// The last child is the top of the stack; an empty slot gives null.
    	View child = childCount > 0 ? frame.getChildAt(childCount-1) : null;
    	return child;
    }

    void collapseAll() {
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            collapseSlot(i);
        }
    }

    public void setSlotsVisible(boolean visible) {
        int N = getChildCount();
        // Stops at N - 1, so the last slot, drawn in the middle cell, is never touched here.
        for (int i = 0; i < N - 1; i++) {
        	ViewGroup slot = (ViewGroup) getChildAt(i);
        	
        	int slotChildCount = slot.getChildCount();
        	// With only the placeholder, or when hiding, the placeholder's visibility is set
        	// directly.
        	if(slotChildCount == 1 || visible == false) {
        		slot.getChildAt(0).setVisibility(visible ? VISIBLE : INVISIBLE);
        	} else {
        		int childVisibility = visible ? VISIBLE : INVISIBLE;
        		
        		// When showing, the placeholder stays hidden if any view stacked above it is
        		// already visible.
        		if(visible) {
        			for(int index = 1; index < slotChildCount; index++) {
        				if(slot.getChildAt(index).getVisibility() == View.VISIBLE) {
        					childVisibility = View.INVISIBLE;
        					break;
        				}
        			}
        		}
        		
        		slot.getChildAt(0).setVisibility(childVisibility);
        	}
        }
	}

	public void onDragStart() {
    }

    public void invalidateSlots() {
        int N = getChildCount();
        for (int i = 0; i < N; i++) {
            // DockSlot.invalidate forwards this to each view in the slot.
            getChildAt(i).invalidate();
        }
    }

    @SuppressWarnings("synthetic-access")
    static class RemovePackagesRunnable implements Runnable {
    	final DockScreen screen;
    	private final HashSet packages;

    	RemovePackagesRunnable(DockScreen dockscreen, HashSet hashset) {
    		super();
    		screen = dockscreen;
    		packages = hashset;
    	}

    	public void run() {
    		ArrayList ids = new ArrayList();
            ids.clear();
            int N = screen.getChildCount();
            for (int i = 0; i < N; i++) {
            	View child = screen.getChildAt(i);
                // The children here are the slot frames, whose tag is the top view's tag set by
                // addToSlot.
                Object tag = child.getTag();
                if (tag != null && tag instanceof ShortcutInfo) {
                    ShortcutInfo info = (ShortcutInfo) tag;
                    final Intent intent = info.intent;
                    final ComponentName name = intent.getComponent();
                    // Only ACTION_MAIN intents with an explicit component are matched against the
                    // package set.
                    if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                        final String packageName = name.getPackageName();
                        for (String pkg : (HashSet<String>) packages) {
                            if (pkg.equals(packageName)) {
                                // The item is deleted from the database as well as from the dock.
                                LauncherModel.deleteItem((Launcher) screen.getContext(), info);
                                ids.add(child);
                                break;
                            }
                        }
                    }
                }
            }

            // Slots are collapsed after the scan; collapsing keeps the slot frames in place, so
            // indexOfChild still finds them.
            int size = ids.size();
            for (int i=0; i<size; i++) {
                View v = (View)ids.get(i);
                screen.collapseSlot(screen.indexOfChild(v));
            }

            // A layout and redraw are requested only when something was removed, since
            // collapseSlot removes views without a layout pass.
            if(size > 0) {
            	screen.requestLayout();
            	screen.invalidate();
            }
    	}
    }
}
