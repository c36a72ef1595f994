/*
 * Draws a horizontal row of page-indicator dots: a white active marker over gray inactive ones,
 * with dark-gray edge markers at the ends when positions lie outside the window of at most
 * maxVisible slots. onDraw decides which edges are needed, lazily builds default circles sized
 * markerSize, and then lets drawPositions lay out the row inside the padding by gravity. A
 * fractional target from setScrollPosition or setTargetPosition slides the inactive row and scales
 * the markers entering and leaving. Call setMaxVisible before setPositionCount, because
 * visibleCount is computed only there.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * This class draw marker to show position.
 * Default size of marker is 15x15. You can chage size by calling setMarkerSize() 
 * or setSpacing() method.
 * 
 *  Recommended sizes:<br/>
 *  <ul> 
 *  <li> markerSize = 2l; spacing = l </li>
 *  <li> markerSize = l; spacing = 2l </li>
 *  </ul>  
 */
public class TFPositionMarker extends View {
	
	public TFPositionMarker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	
	private void initDefaults() {
		setBackgroundDrawable(null);
		// Default sizes
		spacing = 15;
        markerSize = 15;		
	}
	
	/**
	 * Create active drawable.
	 */
	private void createActiveDrawable() {
		// drawPositions falls back to these bounds when a drawable reports no positive intrinsic
		// size. Because these circles are created once in onDraw, a later setMarkerSize does not
		// resize them.
		ShapeDrawable marker = new ShapeDrawable(new ArcShape(0, 360));
		marker.getPaint().setColor(Color.WHITE);
		marker.setBounds(0, 0, markerSize, markerSize);
		activeDrawable = marker;
	}

	/**
	 * Create inactive drawable.
	 */
	private void createInactiveDrawable() {
		ShapeDrawable marker = new ShapeDrawable(new ArcShape(0, 360));
		marker.getPaint().setColor(Color.GRAY);
		marker.setBounds(0, 0, markerSize, markerSize);
		inactiveDrawable = marker;
	}
	
	/**
	 * Create Edge Drawable.
	 */
	private void createEdgeDrawable() {
		ShapeDrawable marker = new ShapeDrawable(new ArcShape(0, 360));
		marker.getPaint().setColor(Color.DKGRAY);
		marker.setBounds(0, 0, markerSize, markerSize);
		edgeDrawable = marker;
	}
	
	/**
	 * Draw markers using style.
	 * @param canvas canvas that markers are drawn
	 * @param leadingEdge whether an edge marker is drawn at the start
	 * @param trailingEdge whether an edge marker is drawn at the end
	 */
	private void drawMarkers(Canvas canvas, boolean leadingEdge, boolean trailingEdge) {
		// Only style 0 draws anything; any other value leaves the view blank.
		switch (style) {
		case 0:
			drawPositions(canvas, leadingEdge, trailingEdge);
			break;
		}
	}

	/**
	 * Draw position markers.
	 * @param canvas canvas
	 */
	private void drawPositions(Canvas canvas, boolean leadingEdge, boolean trailingEdge) {
		final int top = mPaddingTop;
		final int bottom = mPaddingBottom;
		final int left = mPaddingLeft;
		final int right = mPaddingRight;
		// With the default gravity CENTER | TOP, the vertical part is TOP and the horizontal part
		// is CENTER_HORIZONTAL, so the row sits at the top padding and is centred across the
		// width.
		final int gravity = this.gravity & Gravity.VERTICAL_GRAVITY_MASK;
		final int gravity2 = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		
		
		// Check sizes
		int inactiveW = (
			(inactiveDrawable.getIntrinsicWidth() > 0) ? 
				inactiveDrawable.getIntrinsicWidth() : inactiveDrawable.getBounds().width());
		int inactiveH = (
			(inactiveDrawable.getIntrinsicHeight() > 0) ? 
			inactiveDrawable.getIntrinsicHeight() : inactiveDrawable.getBounds().height());
		int activeW = (
			(activeDrawable.getIntrinsicWidth() > 0) ? 
				activeDrawable.getIntrinsicWidth() : activeDrawable.getBounds().width());
		int activeH = (
			(activeDrawable.getIntrinsicHeight() > 0) ? 
				activeDrawable.getIntrinsicHeight() : activeDrawable.getBounds().height());
		int edgeW = (
			(edgeDrawable.getIntrinsicWidth() > 0) ? 
				edgeDrawable.getIntrinsicWidth() : edgeDrawable.getBounds().width());
		int edgeH = (
				(edgeDrawable.getIntrinsicHeight() > 0) ? 
					edgeDrawable.getIntrinsicHeight() : edgeDrawable.getBounds().height());
		
		// A block is the larger of the active and inactive sizes; edge markers are centred in a
		// block but do not widen it.
		int blockWidth = (inactiveW >= activeW) ? inactiveW : activeW;
		int blockHeight = (inactiveH >= activeH) ? inactiveH : activeH;
		
		// Clip to the padded area and restore afterwards, so the clip does not affect later
		// drawing on this canvas.
		int saveCount = canvas.save();
        canvas.clipRect( left, top, getWidth() - right, getHeight() - bottom );

        int x = left;
        int y = top;
        
        // Check gravity and set position
        switch (gravity) {
            case Gravity.TOP:
                y = top;
                break;
            case Gravity.CENTER_VERTICAL:
                y += ((getHeight() - top - bottom) - blockHeight) / 2;
                break;
            case Gravity.BOTTOM:
            	y += (getHeight() - bottom) - blockHeight;
                break;
        }        
		// Horizontal gravity
		switch (gravity2) {
        	case Gravity.LEFT:
        		x = left;
        		break;
            case Gravity.CENTER_HORIZONTAL:
                // Example: a width of 300, no padding, and 5 visible blocks of 15 px with spacing
                // 15 give a 135 px row, so x = (300 - 135) / 2 = 82.
                x += (((getWidth() - left - right) - ((visibleCount * blockWidth) + ((visibleCount-1) * spacing))) / 2);
                break;
            case Gravity.RIGHT:
                x += ((getWidth() - left - right) - ((visibleCount * blockWidth) + ((visibleCount-1) * spacing)));        
                break;

        }
        
        
        int p = maxVisible / 2;
        
        
        // Target between two positions while both edges are shown
        boolean hasEdges = (((float)((int)targetPosition)) != targetPosition) && leadingEdge && trailingEdge;
        
       
        // Sliding toward lower positions (direction 0) fills the leading-edge slot with an
        // inactive marker; sliding toward higher positions (direction 1) fills the trailing slot
        // instead.
        boolean overscrollLeft = ((hasEdges && leadingEdge && trailingEdge) && (direction==0));
        boolean overscrollRight = ((hasEdges && leadingEdge && trailingEdge) && (direction==1));        
        
        // Normally slot 0 is left to the leading edge marker and the last slot to the trailing
        // one, so inactive markers cover only the slots between them.
        int start = ((leadingEdge == true) || (overscrollLeft == true)) ? 1 : 0;
        start = (overscrollLeft) ? 0 : start;
        
        int end = ((trailingEdge == true) || (overscrollRight == true)) ? (visibleCount-1) : visibleCount;
        end = (overscrollRight) ? (visibleCount) : end;
        
        
        float usePosition = position;
        
        // Maps the position to a slot. With 20 positions and maxVisible 9 (p = 4), position 2
        // stays at slot 2, position 10 is held at the centre slot 4, and position 17 becomes 17 -
        // (20 - 9) = slot 6.
        if (totalCount > maxVisible) {
	        if ((position > p) && (position < (totalCount-p-1))) {
	        	usePosition = p;
	        } else if (position >= (totalCount-p-1)) {
	        	usePosition = position - (totalCount-visibleCount);
	        }
        } 
        
        int editedPosition = visibleCount-1;
                
		if (leadingEdge) {
			int leftX = (blockWidth - edgeW)/2;
			int leftY = (blockHeight - edgeH)/2;

			for (int i=0; i<1; i++) {
				int finalX = x + leftX + ((blockWidth+spacing)*i);
				int finalY = y + leftY;
				edgeDrawable.setBounds(finalX, finalY, finalX + edgeW, finalY + edgeH);	
				edgeDrawable.draw(canvas);
			}
		}
		
		
		// Draw the appropriate markers
		int xInactive = (blockWidth - inactiveW) / 2;
		int yInactive = (blockHeight - inactiveH) / 2;
		
		float rpos = ((float)targetPosition - (float)Math.round(targetPosition));
		float rowOffset = 0;
		float rpos2 = 0;
		
		// rpos starts as the distance from the nearest integer, in [-0.5, 0.5]. In direction 0, a
		// target of 5.3 gives rpos 0.7, so with 15 px blocks and 15 px spacing the row shifts 21
		// px right; a target of 5.7 gives 0.3. Direction 1 keeps 0.3 for 5.3 and shifts the row
		// left instead.
		if (direction == 0) {
			// left to right
			rpos = (rpos > 0) ? 1-rpos : -rpos;
			rowOffset = (hasEdges) ? (float)((blockWidth+spacing) * rpos) : 0;
			
			rpos2 = 1-rpos;
		} else {
			// right to left
			rpos = (rpos > 0) ? rpos : 1+rpos;
			rowOffset = -((hasEdges) ? (float)((blockWidth+spacing) * rpos) : 0);
			
			rpos2 = 1-rpos;			
		}
		
		for (int i=start;i<end;i++) {						
			
			int ix = x + xInactive + ((blockWidth+spacing)*i) + (int)rowOffset;
			int iy = y + yInactive;
			
			int subX = inactiveW;
			int subY = inactiveH;
			
			// While sliding, the marker at the start slot and the markers next to the active slot
			// scale by rpos or rpos2. The offset below keeps each scaled marker centred in its
			// block.
			if (hasEdges) {
				// scale the drawable, depending on direction
				
				int tw = 0;
				int th = 0;
				
				if (direction == 0) {

					tw = (i==start || i==(usePosition)) ? (int)(inactiveW*rpos) : inactiveW;
					th = (i==start || i==(usePosition)) ? (int)(inactiveH*rpos) : inactiveH;
	
					tw = (i==(end-1) || (i==(usePosition-1))) ? (int)((float)tw * rpos2) : tw;
					th = (i==(end-1) || (i==(usePosition-1))) ? (int)((float)th * rpos2) : th;
				} else {

					tw = (i==start || i==(usePosition+1)) ? (int)(inactiveW*rpos2) : inactiveW;
					th = (i==start || i==(usePosition+1)) ? (int)(inactiveH*rpos2) : inactiveH;
	
					tw = (i==(end-1) || (i==(usePosition))) ? (int)((float)tw * rpos) : tw;
					th = (i==(end-1) || (i==(usePosition))) ? (int)((float)th * rpos) : th;
				}
				
				
				ix += (subX-tw)/2;
				iy += (subY-th)/2;
				
				subX = tw;
				subY = th;
			} else {
				// Without a slide, the active slot gets no inactive marker beneath it. A
				// fractional usePosition never equals i, so in that case nothing is skipped.
				if (i==usePosition) continue;
				subX = inactiveW;
				subY = inactiveH;
			}
			
			
			inactiveDrawable.setBounds(ix, iy, ix + subX, iy + subY);
			inactiveDrawable.draw(canvas);
			
		}
		// Restore the unscaled bounds, because the next draw may read the size back from
		// getBounds() and would otherwise see the last scaled marker.
		inactiveDrawable.setBounds(0, 0, inactiveW, inactiveH);
		
		
		if (trailingEdge) {
			int leftX = (blockWidth - edgeW)/2;
			int leftY = (blockHeight - edgeH)/2;

			for (int i=0; i<1; i++) {
				// editedPosition is the last slot, so the trailing edge marker sits at the right
				// end of the row.
				int finalX = x + leftX + ((blockWidth+spacing)*editedPosition) + ((blockWidth+spacing)*i);
				int finalY = y + leftY;
				edgeDrawable.setBounds(finalX, finalY, finalX + edgeW, finalY + edgeH);	
				edgeDrawable.draw(canvas);
			}
		}
		
		
		int xActive = (blockWidth - activeW) / 2;
		int yActive = (blockHeight - activeH) / 2;
		
		// The active marker is drawn last, so it lies on top. It is placed at the whole slot of
		// usePosition and ignores rowOffset, so it stays put while the inactive row slides.
		int ix = xActive + x + ((int)usePosition * (blockWidth + spacing));
		int iy = yActive + y;
				
		// Paint the center marker
		activeDrawable.setBounds(ix, iy, ix + activeW, iy + activeH);
		activeDrawable.draw(canvas);		
        
        canvas.restoreToCount(saveCount);
		
	}
	
	/**
	 * Set position count
	 * @param newTotal
	 */
	public void setPositionCount(int newTotal) {
		// Counts above maxVisible show only maxVisible slots. Of the setters below, only
		// setPosition and setTargetPosition call invalidate.
		if (newTotal <= 0) {
			throw new RuntimeException("[TFPositionMarker] Position count must be bigger" +
					" than 0. called as " + newTotal);
		}
		
		if (newTotal > maxVisible) {
			visibleCount = maxVisible;
		} else {
			visibleCount = newTotal;
		}
		totalCount = newTotal;
	}

	/**
	 * This does not recompute visibleCount, so call it before setPositionCount.
	 */
	public void setMaxVisible(int newMax) {
		maxVisible = newMax;
	}
	
	public void setDrawables(Drawable active, Drawable inactive) {
		// Bounds are set to the intrinsic size so drawPositions can fall back to them. Supplying
		// drawables replaces the default circles, so setMarkerSize no longer affects them.
		active.setBounds(0, 0, active.getIntrinsicWidth(), active.getIntrinsicHeight());
		inactive.setBounds(0, 0, inactive.getIntrinsicWidth(), inactive.getIntrinsicHeight());
		
		activeDrawable = active; inactiveDrawable = inactive;
	}
	
	public void setEdgeDrawable(Drawable active) {
		active.setBounds(0, 0, active.getIntrinsicWidth(), active.getIntrinsicHeight());		
		edgeDrawable = active;
	}
	
	/**
	 * Set position.
	 * @param newPos current position
	 */
	public void setPosition(float newPos) {
		position = newPos;
		// The position is clamped to 0..totalCount-1 unless overscroll is allowed: with 5
		// positions, 7 becomes 4 and -1 becomes 0.
		if (allowOverscroll == false) {
			if (position < 0) {
				position = 0;
			}
			else if (position > (totalCount - 1)) {
				position = totalCount - 1;
			}
		}
		invalidate();
	}
	
	/**
	 * Set spacing between markers.
	 * @param newSpacing space between markers
	 */
	public void setSpacing(int newSpacing) {
		spacing = newSpacing;
	}
	
	/**
	 * Set size of marker.<br/>
	 * If you want to use custom sized drawable for marker, 
	 * set custom drawable by calling setDrawables() method 
	 * after call of this method.
	 * @param newSize
	 */
	public void setMarkerSize(int newSize) {
		// Zero or negative sizes are ignored. The size is used only when the default circles are
		// first created in onDraw.
		if (newSize > 0) {
			markerSize = newSize;
		}
	}

	/**
	 * Draw the markers.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn before setPositionCount, and by default a single position hides the
		// indicator.
		if ((totalCount <= 0) || ((hideWhenSingle) && (totalCount == 1))) {
			return;
		}
		
		boolean leadingEdge = false;
		boolean trailingEdge = false;
        
        // Edges appear only when the positions outnumber the visible slots. With 20 positions and
        // p = 4, a target of 3 gives only a trailing edge, 10 gives both edges, and 16 gives only
        // a leading edge.
        if (totalCount > maxVisible) {
	        int p = maxVisible / 2;
	        int cpos = Math.round(position);
	        if (useTarget) {
		        leadingEdge = (p < targetPosition) ? true : false;
		        trailingEdge = (targetPosition < (totalCount-p-1)) ? true : false;
	        } else {
	        	leadingEdge = (cpos > p) ? true : false;
		        trailingEdge = (cpos < (totalCount-p-1)) ? true : false;	        	
	        }
        }
		
		
		if (activeDrawable == null) {
			createActiveDrawable();
		}
		if (inactiveDrawable == null) {
			createInactiveDrawable();
		}
		if (edgeDrawable == null) {
			createEdgeDrawable();
		}
		
		drawMarkers(canvas, leadingEdge, trailingEdge);
	}

	/**
	 * Get the position.
	 * @return position
	 */
	public float getPosition() {
		return position;
	}
	
	/**
	 * Get the page the position rounds to.
	 */
	public int getCurrentPage() {
		// Math.round rounds halves up, so 2.5 gives page 3.
		return Math.round(position);
	}

	/**
	 * Follow a continuous scroll position (in pages).
	 */
	public void setScrollPosition(float pos) {
		setTargetPosition(pos);
	}

	public void setTargetPosition(float pos) {
		previousPosition = targetPosition;
		targetPosition = pos;
		
		// Direction 1 means the target increased; an equal or decreasing target gives 0.
		direction = (((float)previousPosition-(float)targetPosition) < 0) ? 1 : 0;
		invalidate();
	}
	
	// positions
	private int visibleCount;
	private int totalCount;
	/**
	 * The upper bound on drawn slots; p = maxVisible / 2 is the centre slot, which is 4 for the
	 * default of 9.
	 */
	private int maxVisible = 9;
	private float position;
	private boolean allowOverscroll;
	/**
	 * When true, the edge markers follow targetPosition rather than the rounded position.
	 */
	private boolean useTarget = true;
	private float previousPosition;
	private float targetPosition;
	private int direction;
	
	
	// style
	private int style;
	private int spacing;
	private int markerSize;
	private boolean hideWhenSingle = true;
	
	// gravity
	private int gravity = Gravity.CENTER | Gravity.TOP;
		
	private Drawable activeDrawable;
	private Drawable inactiveDrawable;
	private Drawable edgeDrawable;
	
}
