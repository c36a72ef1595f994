/*
 * Horizontal LinearLayout that accepts only TFChooserButtons. The checked button fills the spare
 * width while the others shrink to a natural width. After inflation it connects each button's
 * internal listener to a shared ChooserCheckedListener and picks the first checked button, or
 * button 0. It then assigns weights and widths. The checked index is saved in a Bundle and
 * restored through that listener. When layoutPending is set, onLayout snapshots child bounds
 * before and after layout. It then reports either onBoundsChanged or onBoundsUnchanged to
 * ChooserLayoutCallback.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.widget.LinearLayout;

/**
 *
 *  TFChooserButton 들을 가로 방향으로 배치하는 그룹.
 *  자식 뷰로는 TFChooserButton 만 허용한다.
 *
 */
public class TFChooserGroup extends LinearLayout {
	
	public TFChooserGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 선택된 버튼의 index 를 SavedState 에 담아 Bundle 에 저장한다. 선택된 버튼이 없으면 -1.
	private final void saveCheckedIndex(final Bundle saveOption) {
		SavedState ss = new SavedState();
		int relevantIndex = -1;
		// The first checked child wins; later checked children are ignored.
		for (int i = 0; i < getChildCount(); i++) {
			TFChooserButton childButton = (TFChooserButton) getChildAt(i);
			if (childButton.isChecked()) {
				relevantIndex = i;
				break;
			}
		}
		ss.choiceIndex = relevantIndex;
		// The key must match the one read in onRestoreInstanceState.
		saveOption.putParcelable("com.prinedex.tiffany.tfchoosergroup.savedstate", ss);
	}
	
	@Override
	public final Parcelable onSaveInstanceState() {
		// Force our ancestor class to save its state
		super.onSaveInstanceState();
		Bundle saveOption = new Bundle();
		saveCheckedIndex(saveOption);	
		return saveOption;
	}

	@Override
	public final void onRestoreInstanceState(final Parcelable state) {
		// The returned Bundle is not a View saved state, so EMPTY_STATE is passed up to satisfy
		// the base class's type check.
		super.onRestoreInstanceState(AbsSavedState.EMPTY_STATE);
		
		if (state instanceof Bundle) {
			
			Bundle b = (Bundle) state;
			// Without this class loader the Bundle could not unparcel SavedState.
			b.setClassLoader(SavedState.class.getClassLoader());
			
			SavedState sstate = b.getParcelable("com.prinedex.tiffany.tfchoosergroup.savedstate");
			int checkChoiceIndex = sstate.choiceIndex;
			// Index -1 and any index beyond the current child count are skipped.
			if (checkChoiceIndex >= 0 && checkChoiceIndex < getChildCount()) {
				TFChooserButton childButton = (TFChooserButton) getChildAt(checkChoiceIndex);
				if (!childButton.isChecked()) {
					// Goes through the group listener with the value true, because this button is
					// unchecked here.
					checkListener.onCheckedChanged(childButton, !childButton.isChecked());
				}
			}
			
			layoutPending = false;
			requestLayout();
		}
	}
	
	/*
	 *   Orientation을 Horizontal로 고정시킨다. 
	 */

	@Override
	public final void setOrientation(final int orientation) {
		// do nothing.
	}
	
	private ChooserLayoutCallback layoutCallback = new ChooserLayoutCallback(this);
	
	/**
	 * Package-visible flag. When true, the next onLayout compares child bounds; it is cleared
	 * after every layout and on restore.
	 */
	boolean layoutPending = false;
	
	/**
	 * Three parallel arrays, one Rect per child, reallocated by resizeBoundsArrays whenever the
	 * child count changes.
	 */
	Rect[] previousBounds = new Rect[0];
	Rect[] currentBounds = new Rect[0];
	Rect[] savedBounds = new Rect[0];
	
	private OnCheckedChangeListener checkListener = new ChooserCheckedListener(this);
	
	/**
	 * Returns true only when the arrays were reallocated, and then they hold empty Rects. Returns
	 * false when the sizes already match.
	 */
	private boolean resizeBoundsArrays() {
        int childViewsCount = getChildCount();
        if (childViewsCount != previousBounds.length) {
        	previousBounds = new Rect[childViewsCount];
        	currentBounds = new Rect[childViewsCount];
        	savedBounds = new Rect[childViewsCount];
        	
        	for (int i = 0; i < childViewsCount; i++) {
        		previousBounds[i] = new Rect();
        		currentBounds[i] = new Rect();
        		savedBounds[i] = new Rect();
        	}
        	return true;
        } else {
        	return false;
        }
	}
	
	/**
	 * 왼쪽 compound drawable 의 너비 또는 버튼의 최소 너비로 차일드의 폭을 구한다.
	 * 둘 다 없으면 70 을 사용한다.
	 */
	static int measureChildWidth(final View child) {
		// Example: a left drawable 32 px wide with 10 px padding on each side gives 52.
		int natural_width = 70;
		if (child instanceof TFChooserButton) {
			TFChooserButton childButton = (TFChooserButton) child;
			Drawable[] d = childButton.getCompoundDrawables();
			// Index 0 of getCompoundDrawables is the left drawable.
			if (d != null && d[0] != null) {
				natural_width = d[0].getIntrinsicWidth() + child.getPaddingLeft() + child.getPaddingRight();
			} else if (childButton.getMinWidth() > 0) {
				natural_width = childButton.getMinWidth();
			}
		}
        return natural_width;  
	}
	
	/**
	 * 모든 Button들이 Group 의 framework에 등록이 완료된 후, 최초의 버튼을 초기화 해주는 역할을 수행한다.
	 * initial weight : 선택된 버튼은 1.0, 나머지는 버튼이 3개 이상이면 0.0 / 2개 이하면 1.0
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The setOrientation override does nothing, so the superclass call is the only way the
		// orientation gets set.
		super.setOrientation(HORIZONTAL);
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			// Every child is checked before the later loops cast children to TFChooserButton.
			if (!(v instanceof TFChooserButton)) {
				throw new IllegalStateException(
						"TFChooserGroup accepts only TFChooserButtons as child view");
			}
		}

		int checkedIndex = -1;
		for (int i = 0; i < childCount; i++) {
			TFChooserButton childButton = (TFChooserButton) getChildAt(i);
			childButton.setSingleLine(true);
			childButton.setEllipsize(TextUtils.TruncateAt.END);
			// The listener is set before the weight loop below, so the setChecked calls there
			// notify the group.
			childButton.setInternalListener(checkListener);
			checkedIndex = (childButton.isChecked() && checkedIndex == -1) ? i : checkedIndex;
		}
		
		// A group with no checked button defaults to the first one.
		if (checkedIndex == -1 && getChildCount() > 0) {
			checkedIndex = 0;
		}
		
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			
			if (i == checkedIndex) {
				layoutParams.weight = 1.0f;
				layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
				v.setSelected(true);
				((TFChooserButton)v).setChecked(true);
			} else {
				// With 3 buttons and index 1 checked, button 1 gets weight 1 and fill width, while
				// buttons 0 and 2 get weight 0 and their natural width. With 2 buttons, both fill
				// and share the width equally.
				layoutParams.weight = getChildCount() <= 2 ? 1.0f : 0.0f;
				layoutParams.width = getChildCount() <= 2 ? LinearLayout.LayoutParams.FILL_PARENT : measureChildWidth(getChildAt(i));
				v.setSelected(false);
				((TFChooserButton)v).setChecked(false);
			}
		}
		
		// Sizes the bounds arrays to the final child count.
		resizeBoundsArrays();
	}

	/**
	 * 차일드의 bounds 가 하나라도 변경되면 ChooserLayoutCallback 에 알린다.
	 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childViewCount = getChildCount();

        // 레이아웃 요청이 대기 중이고 배열 크기가 그대로일 때만 bounds 를 비교한다.
        boolean compareBounds = !changed && layoutPending;
        
        // Resizing here also guarantees that the loops below never index past the arrays after a
        // child count change.
        if (compareBounds && resizeBoundsArrays()) {
        	compareBounds = false;
        }
        
        if (compareBounds) {
            // 레이아웃 전의 차일드 bounds 를 저장한다.
            for (int i = 0; i < childViewCount; i++) {
                View child = getChildAt(i);
                previousBounds[i].set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // A second copy of the pre-layout bounds is kept in a package-visible field.
                savedBounds[i].set(previousBounds[i]);
            }
        }

        // The superclass positions the children between the two snapshots.
        super.onLayout(changed, l, t, r, b);
        
        if (compareBounds) {
            for (int i = 0; i < childViewCount; i++) {
                View child = getChildAt(i);
                currentBounds[i].set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }

        // When compareBounds is false this loop never runs, the count stays 0, and
        // onBoundsUnchanged is called.
        int changedChildCount = 0;
        for (int i = 0; i < childViewCount && compareBounds; i++) {
            if (!currentBounds[i].equals(previousBounds[i])) {
            	changedChildCount++;
            }
        }
        
        if (changedChildCount > 0) {
    		layoutCallback.onBoundsChanged();
        } else {
        	layoutCallback.onBoundsUnchanged();
        }
        
        // Cleared on every pass, so one pending request yields at most one comparison.
        layoutPending = false;
    }
}
