/*
 * The selected position anchors the layout: each layout pass discards every child, builds the
 * selected one, centres it, then fills to the right and to the left of it. Drags go through the
 * GestureDetector into trackMotionScroll, which shifts the children, drops those that left, adds
 * new ones and reselects whichever child is at the centre. Flings and settling scrolls are handed
 * to a FlingRunnable. While suppressSelectionChanged is set, nothing is reported to the listener,
 * and scrollIntoSlots reports the selection once the selected child sits at the centre.
 * firstPosition maps child indices to adapter positions and has to follow every add or removal at
 * the left end.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

/**
 * A horizontal gallery: the item at the centre is the selected one, children scroll and fling left
 * and right and always come to rest with an item centred. Selection changes are reported once the
 * movement has settled.
 */
public class TFGallery extends AdapterView<SpinnerAdapter> implements TFAdapterView,
		GestureDetector.OnGestureListener {

	/** Delay after the first scroll of a drag before selection changes are reported again. */
	private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;

	/**
	 * Kept so the data set observer can be unregistered when the adapter is replaced.
	 */
	private SpinnerAdapter adapter;
	/**
	 * Keeps the cached count and selection valid after the adapter's data changes, then asks for a
	 * layout.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemCount = adapter.getCount();
			// Clamps the selection into the new count: selected 7 with 5 items left gives 4, and
			// an empty adapter gives -1, which is INVALID_POSITION.
			if (selectedPosition >= itemCount) {
				selectedPosition = itemCount - 1;
			}
			// When there was no selection and items appear, the first item becomes selected.
			if (selectedPosition < 0 && itemCount > 0) {
				selectedPosition = 0;
			}
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidation is handled like a change.
			onChanged();
		}
	};

	/**
	 * Cached from the adapter by setAdapter and the observer; every position clamp in this class
	 * uses it.
	 */
	int itemCount;
	/**
	 * Adapter position of child 0, so child i shows position firstPosition + i.
	 */
	int firstPosition;
	/**
	 * Position under the finger at the last down, or INVALID_POSITION when the touch missed every
	 * child.
	 */
	int downTouchPosition = INVALID_POSITION;
	int animationDuration = 200;
	/**
	 * Set when a fill starts from an empty gallery or when a scroll amount is clamped at an end
	 * item.
	 */
	boolean shouldStopFling;
	/**
	 * While true, selectionChanged reports nothing; drags and flings set it, and scrollIntoSlots
	 * clears it once the selected child is centred.
	 */
	boolean suppressSelectionChanged;

	private int selectedPosition = INVALID_POSITION;
	/**
	 * Last position passed through checkSelectionChanged, so repeated layouts of the same
	 * selection report it once.
	 */
	private int oldSelectedPosition = INVALID_POSITION;
	private View downTouchView;
	/**
	 * True from onDown until the first onScroll of that drag.
	 */
	private boolean firstScroll;

	private final FlingRunnable flingRunnable = new FlingRunnable(this);
	private final GalleryStopFlingRunnable unlockRunnable = new GalleryStopFlingRunnable(this);
	private final GestureDetector gestureDetector;

	private com.prinedex.tiffany.widget.OnItemClickListener itemClickListener;
	private com.prinedex.tiffany.widget.OnItemSelectedListener itemSelectedListener;

	public TFGallery(Context context) {
		this(context, null);
	}

	public TFGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TFGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, this);
		// With long presses disabled, a held finger that then moves still arrives as scroll
		// events.
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Unregisters from the old adapter so its changes no longer reach this gallery.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		removeAllViewsInLayout();
		firstPosition = 0;
		// Reset so that the first layout with the new adapter reports its selection even when the
		// position number matches the old one.
		oldSelectedPosition = INVALID_POSITION;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
			itemCount = adapter.getCount();
			// A non-empty adapter starts with item 0 selected.
			selectedPosition = itemCount > 0 ? 0 : INVALID_POSITION;
		} else {
			itemCount = 0;
			selectedPosition = INVALID_POSITION;
		}
		requestLayout();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public long getSelectedItemId() {
		// Returns INVALID_ROW_ID when nothing is selected, so the adapter is never asked for a
		// negative position.
		return selectedPosition >= 0 ? adapter.getItemId(selectedPosition) : INVALID_ROW_ID;
	}

	@Override
	public View getSelectedView() {
		// Turns the adapter position into a child index; the result is null when the selected item
		// has no child, for example when nothing is selected.
		return getChildAt(selectedPosition - firstPosition);
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// For example, firstPosition 3 with 4 children gives 6.
		return firstPosition + getChildCount() - 1;
	}

	/**
	 * Selects the item at position and centres it.
	 */
	@Override
	public void setSelection(int position) {
		// High values are clamped to the last item; on an empty adapter that gives -1 and the
		// method returns.
		if (position >= itemCount) {
			position = itemCount - 1;
		}
		if (position < 0) {
			return;
		}
		selectedPosition = position;
		// The children are laid out again from a posted runnable, not inline.
		post(new GalleryRelayoutRunnable(this));
	}

	public void setGalleryAdapter(SpinnerAdapter adapter) {
		setAdapter(adapter);
	}

	public void setOnItemClickListener(com.prinedex.tiffany.widget.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemSelectedListener(com.prinedex.tiffany.widget.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	/**
	 * Reports selection changes to listener.
	 */
	public void setItemClickListener(ItemClickListener listener) {
		// Only the selection role of the listener is stored, so its onItemClick is not called
		// through this setter, and it replaces any listener given to setOnItemSelectedListener.
		itemSelectedListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each layout pass rebuilds the children from scratch around selectedPosition, so any
		// partial scroll offset is dropped.
		relayout();
	}

	/**
	 * Lays the children out again around the selected item, which is centred.
	 */
	void relayout() {
		// Before the first measure there is no width to centre in.
		if (getWidth() == 0) {
			return;
		}
		removeAllViewsInLayout();
		// An empty gallery, or one with nothing selected, keeps no children but still reports the
		// change.
		if (itemCount == 0 || selectedPosition < 0) {
			firstPosition = 0;
			checkSelectionChanged();
			return;
		}
		// The selected view is briefly the only child, so child 0 shows this position.
		firstPosition = selectedPosition;
		View selected = makeAndAddView(selectedPosition, 0, true);
		// For example, gallery centre 240, child width 100 and left 0 give offset 190, so the
		// child spans 190 to 290.
		int offset = getCenterOfGallery() - selected.getWidth() / 2 - selected.getLeft();
		selected.offsetLeftAndRight(offset);
		// The right fill appends after the selected child, and the left fill then inserts at index
		// 0 and lowers firstPosition.
		fillToGalleryRight();
		fillToGalleryLeft();
		updateSelectedState();
		checkSelectionChanged();
		invalidate();
	}

	private View makeAndAddView(int position, int edge, boolean fromLeft) {
		// No convert view is passed, so every child is a newly built view.
		View child = adapter.getView(position, null, this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		// Index -1 appends at the right end and 0 inserts at the left end; the true flag keeps
		// each add from requesting a layout.
		addViewInLayout(child, fromLeft ? -1 : 0, lp, true);
		// An exact height is kept, MATCH_PARENT becomes the inner height, and anything else is
		// measured without a limit.
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: lp.height == LayoutParams.MATCH_PARENT
						? MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Any width that is not an exact size, MATCH_PARENT included, is measured without a limit,
		// which gives the child its natural width.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		// Centres the child vertically in the padded area: height 200, padding 10 and 10, and
		// child 80 give a top of 10 + 50 = 60.
		int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
		// edge is the child's left side when filling to the right and its right side when filling
		// to the left.
		int left = fromLeft ? edge : edge - width;
		child.layout(left, top, left + width, top + height);
		return child;
	}

	private void fillToGalleryRight() {
		int galleryRight = getWidth() - getPaddingRight();
		int count = getChildCount();
		View last = getChildAt(count - 1);
		int position;
		int left;
		if (last != null) {
			// The position that comes after the last child.
			position = firstPosition + count;
			left = last.getRight();
		} else {
			// With no children, the fill starts at the last item from the left padding and marks
			// the fling to stop.
			position = firstPosition = itemCount - 1;
			left = getPaddingLeft();
			shouldStopFling = true;
		}
		// Stops at the right padding edge or after the last item; the child that crosses the edge
		// is still added.
		while (left < galleryRight && position < itemCount) {
			left = makeAndAddView(position, left, true).getRight();
			position++;
		}
	}

	private void fillToGalleryLeft() {
		int galleryLeft = getPaddingLeft();
		View first = getChildAt(0);
		int position;
		int right;
		if (first != null) {
			// The position just before the first child.
			position = firstPosition - 1;
			right = first.getLeft();
		} else {
			position = 0;
			right = getWidth() - getPaddingRight();
			shouldStopFling = true;
		}
		while (right > galleryLeft && position >= 0) {
			right = makeAndAddView(position, right, false).getLeft();
			// firstPosition follows each insert at index 0 so that child indices stay mapped to
			// positions.
			firstPosition = position;
			position--;
		}
	}

	private int getCenterOfGallery() {
		// Midpoint of the padded area: width 500 with paddings 20 and 40 gives 220 + 20 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * Moves the children by deltaX (positive: right), no further than the first or last item
	 * reaching the centre; drops the children that left the gallery, adds those that came in and
	 * selects the child at the centre.
	 */
	void trackMotionScroll(int deltaX) {
		if (getChildCount() == 0) {
			return;
		}
		// A negative delta moves the content left, which reveals later items on the right.
		boolean toLeft = deltaX < 0;
		int limited = getLimitedMotionScrollAmount(toLeft, deltaX);
		if (limited != deltaX) {
			// A clamped amount means an end item reached the centre, so the fling is marked to
			// stop.
			shouldStopFling = true;
		}
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(limited);
		}
		// A move to the left drops children past the left edge and fills on the right; a move to
		// the right does the opposite.
		detachOffScreenChildren(toLeft);
		if (toLeft) {
			fillToGalleryRight();
		} else {
			fillToGalleryLeft();
		}
		setSelectionToCenterChild();
		invalidate();
	}

	private int getLimitedMotionScrollAmount(boolean toLeft, int deltaX) {
		// Moving left, the last item must not pass the centre; moving right, the first item must
		// not.
		int extremePosition = toLeft ? itemCount - 1 : 0;
		View extremeChild = getChildAt(extremePosition - firstPosition);
		// When that item has no child it is off screen, so the whole delta is allowed.
		if (extremeChild == null) {
			return deltaX;
		}
		int extremeCenter = getCenterOfView(extremeChild);
		int galleryCenter = getCenterOfGallery();
		// An end item already at or past the centre allows no more movement in that direction.
		if (toLeft ? extremeCenter <= galleryCenter : extremeCenter >= galleryCenter) {
			return 0;
		}
		int difference = galleryCenter - extremeCenter;
		// For example, moving left with the last item's centre at 300, gallery centre 240 and
		// delta -100: the difference is -60, and max gives -60, which stops the item at the
		// centre.
		return toLeft ? Math.max(difference, deltaX) : Math.min(difference, deltaX);
	}

	private void detachOffScreenChildren(boolean toLeft) {
		int count = getChildCount();
		int start = 0;
		int n = 0;
		if (toLeft) {
			int galleryLeft = getPaddingLeft();
			for (int i = 0; i < count; i++) {
				// Children lying wholly left of the left padding edge are counted from index 0.
				if (getChildAt(i).getRight() >= galleryLeft) {
					break;
				}
				n++;
			}
		} else {
			int galleryRight = getWidth() - getPaddingRight();
			for (int i = count - 1; i >= 0; i--) {
				if (getChildAt(i).getLeft() <= galleryRight) {
					break;
				}
				// Counting from the end, start ends at the lowest index removed.
				start = i;
				n++;
			}
		}
		if (n > 0) {
			removeViewsInLayout(start, n);
			if (toLeft) {
				// Only removals at the left end shift the child indices, so only they move
				// firstPosition.
				firstPosition += n;
			}
		}
	}

	private void setSelectionToCenterChild() {
		int center = getCenterOfGallery();
		int closest = Integer.MAX_VALUE;
		int newIndex = 0;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// A child that spans the centre wins at once; otherwise the child whose nearer edge is
			// closest to the centre wins.
			if (child.getLeft() <= center && child.getRight() >= center) {
				newIndex = i;
				break;
			}
			int distance = Math.min(Math.abs(child.getLeft() - center), Math.abs(child.getRight() - center));
			if (distance < closest) {
				closest = distance;
				newIndex = i;
			}
		}
		int position = firstPosition + newIndex;
		// The listener path runs only when the centred position changes.
		if (position != selectedPosition) {
			selectedPosition = position;
			updateSelectedState();
			checkSelectionChanged();
		}
	}

	private void updateSelectedState() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).setSelected(firstPosition + i == selectedPosition);
		}
	}

	/**
	 * Moves the selected child to the centre, or reports the selection when it is there.
	 */
	void scrollIntoSlots() {
		View selected = getSelectedView();
		if (selected == null) {
			return;
		}
		// When the selected child is off centre, a scroll to the centre is started; otherwise a
		// drag or fling that muted reports ends here, the flag is cleared and the present
		// selection is reported.
		int scrollAmount = getCenterOfGallery() - getCenterOfView(selected);
		if (scrollAmount != 0) {
			flingRunnable.startScroll(scrollAmount);
		} else if (suppressSelectionChanged) {
			suppressSelectionChanged = false;
			selectionChanged();
		}
	}

	private void checkSelectionChanged() {
		if (selectedPosition != oldSelectedPosition) {
			selectionChanged();
			// Updated even when the report was muted, so a muted change is not reported again by
			// later layouts.
			oldSelectedPosition = selectedPosition;
		}
	}

	/**
	 * Tells the listener of the present selection, unless a fling is running.
	 */
	void selectionChanged() {
		if (suppressSelectionChanged || itemSelectedListener == null) {
			return;
		}
		if (selectedPosition >= 0) {
			itemSelectedListener.onItemSelected(this, getSelectedView(), selectedPosition,
					adapter.getItemId(selectedPosition));
		} else {
			itemSelectedListener.onNothingSelected(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, and its result becomes the return value.
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// If no fling is running when the finger lifts, the gallery settles the selected child
			// at the centre now.
			if (flingRunnable.scroller.isFinished()) {
				scrollIntoSlots();
			}
			if (downTouchView != null) {
				downTouchView.setPressed(false);
			}
			setPressed(false);
		}
		return handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Stops any running fling so that the finger takes over.
		flingRunnable.stop(false);
		downTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());
		if (downTouchPosition >= 0) {
			downTouchView = getChildAt(downTouchPosition - firstPosition);
			downTouchView.setPressed(true);
		}
		firstScroll = true;
		// Returning true on down lets the detector go on to report scrolls and flings.
		return true;
	}

	private int pointToPosition(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			// Hit test on horizontal bounds only, with the right edge excluded; the y coordinate
			// is ignored.
			if (x >= child.getLeft() && x < child.getRight()) {
				return firstPosition + i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (getParent() != null) {
			// Keeps parent views from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The first scroll of a drag mutes reports and schedules unlockRunnable after the timeout;
		// a fling inside that window cancels it.
		if (firstScroll) {
			suppressSelectionChanged = true;
			removeCallbacks(unlockRunnable);
			postDelayed(unlockRunnable, SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
		}
		// distanceX is old minus new finger x, so negating it moves the content with the finger.
		trackMotionScroll(-(int) distanceX);
		firstScroll = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		removeCallbacks(unlockRunnable);
		suppressSelectionChanged = true;
		// The velocity is negated to match the sign of distanceX in onScroll.
		flingRunnable.fling(-(int) velocityX);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (downTouchPosition >= 0) {
			// The tapped child is also scrolled to the centre.
			scrollToChild(downTouchPosition - firstPosition);
			if (itemClickListener != null) {
				itemClickListener.onItemClick(this, downTouchView, downTouchPosition,
						adapter.getItemId(downTouchPosition));
			} else {
				// With no toolkit listener, AdapterView's performItemClick handles the click.
				performItemClick(downTouchView, downTouchPosition, adapter.getItemId(downTouchPosition));
			}
			return true;
		}
		return false;
	}

	private void scrollToChild(int childIndex) {
		View child = getChildAt(childIndex);
		if (child != null) {
			// The distance between the child's centre and the gallery's centre.
			flingRunnable.startScroll(getCenterOfGallery() - getCenterOfView(child));
		}
	}

	/**
	 * Pressed feedback is set in onDown instead.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Never called, because long presses are disabled in the constructor.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}
}
