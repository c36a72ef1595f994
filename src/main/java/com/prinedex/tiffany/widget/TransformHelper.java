/*
 * Lazily creates a TransformState for one view and turns its scale, rotation, translation and
 * pivot into a Matrix that applyTransform concatenates onto a Canvas. Setters only store values
 * and mark the state dirty; updateMatrix rebuilds the matrix on the next draw or matrix query, and
 * getInverseTransformMatrix inverts it only after a rebuild. Until a setter runs there is no
 * state, so the matrix queries return null and drawing is left untouched.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class TransformHelper implements Transformable {

    private TransformState state;
    private View view;
    /**
     * Holds FLAG_PIVOT_CHANGES once a pivot is set explicitly, which stops automatic centering;
     * nothing in this class clears it.
     */
    private int dirtyFlags;
    private RectF bounds = new RectF();
	
	public TransformHelper(View view) {
		if (view == null) {
			throw new IllegalArgumentException("View should not be null.");
		}

		this.view = view;
	}

	public boolean applyTransform(Canvas canvas) {

	    if (state != null) {
	        updateMatrix();
	        canvas.concat(state.matrix);
	        return true;
	    } else {
	        return false;
	    }
	    
	}

	private static boolean isNonZero(float value) {
		// Values within 0.001 of zero count as zero, so tiny X or Y rotations still take the 2D
		// path.
		return value < -0.001f || value > 0.001f;
	}
    
    private void ensureState() {
        if (state == null) {
            state = new TransformState();
        }
    }

    private void updateMatrix() {
        TransformState s = state;
        if (s != null && s.dirty) {
            // Without an explicit pivot, the pivot follows the view's center whenever its size
            // changes; a 200 by 100 view gets a pivot of 100, 50.
            if ((dirtyFlags & FLAG_PIVOT_CHANGES) == 0) {
                View v = view;
                if (v.getRight() - v.getLeft() != s.viewWidth ||
                        v.getBottom() - v.getTop() != s.viewHeight) {
                    s.viewWidth = v.getRight() - v.getLeft();
                    s.viewHeight = v.getBottom() - v.getTop();
                    s.pivotX = (float) s.viewWidth / 2f;
                    s.pivotY = (float) s.viewHeight / 2f;
                }
            }
            s.matrix.reset();
            if (!isNonZero(s.rotationX) && !isNonZero(s.rotationY)) {
                // The pre calls apply in reverse: scale about the pivot first, then rotate about
                // it, then translate.
                s.matrix.setTranslate(s.translationX, s.translationY);
                s.matrix.preRotate(s.rotationZ, s.pivotX, s.pivotY);
                s.matrix.preScale(s.scaleX, s.scaleY, s.pivotX, s.pivotY);
            } else {
                if (s.camera == null) {
                    s.camera = new Camera();
                    s.cameraMatrix = new Matrix();
                }
                // save and restore keep the camera's rotations from adding up across rebuilds; the
                // camera matrix is shifted so it turns about the pivot, then moved by the
                // translation.
                s.camera.save();
                s.matrix.preScale(s.scaleX, s.scaleY, s.pivotX, s.pivotY);
                s.camera.rotateX(s.rotationX);
                s.camera.rotateY(s.rotationY);
                s.camera.rotateZ(-s.rotationZ);
                s.camera.getMatrix(s.cameraMatrix);
                s.cameraMatrix.preTranslate(-s.pivotX, -s.pivotY);
                s.cameraMatrix.postTranslate(s.pivotX + s.translationX,
                        s.pivotY + s.translationY);
                s.matrix.postConcat(s.cameraMatrix);
                s.camera.restore();
            }
            s.dirty = false;
            s.isIdentity = s.matrix.isIdentity();
            // The inverse is rebuilt lazily in getInverseTransformMatrix.
            s.inverseDirty = true;
        }
    }
	
	public float getTransformScaleX() {
		// Without state the view is unscaled, so 1 is returned; getTransformScale reports only the
		// X scale.
		return (state != null) ? state.scaleX : 1;
	}

	@Override
	public float getTransformScale() {
		return getTransformScaleX();
	}
	
	@Override
	public Matrix getTransformMatrix() {
        if (state != null) {
            updateMatrix();
            return state.matrix;
        }
        return null;
	}
	
	@Override
	public Matrix getInverseTransformMatrix() {
	    TransformState s = state;
        if (s != null) {
            updateMatrix();
            if (s.inverseDirty) {
                if (s.inverseMatrix == null) {
                    s.inverseMatrix = new Matrix();
                }
                s.matrix.invert(s.inverseMatrix);
                s.inverseDirty = false;
            }
            return s.inverseMatrix;
        }
        return null;
	}
	
	@Override
	public void setTransformScaleX(float f) {
        ensureState();
        TransformState s = state;
        // Marking the state dirty defers the rebuild to the next applyTransform or matrix query.
        s.scaleX = f;
        s.dirty = true;
	}
	
	@Override
	public void setTransformScaleY(float f) {
        ensureState();
        TransformState s = state;
        s.scaleY = f;
        s.dirty = true;
	}
	
	@Override
	public TransformState getTransformState() {
		return state;
	}

    public void setTransformPivotX(float f) {
        ensureState();
        dirtyFlags |= FLAG_PIVOT_CHANGES;
        TransformState s = state;
        s.pivotX = f;
        s.dirty = true;
    }

    public void setTransformPivotY(float f) {
        ensureState();
        dirtyFlags |= FLAG_PIVOT_CHANGES;
        TransformState s = state;
        s.pivotY = f;
        s.dirty = true;
    }

    private static final int FLAG_PIVOT_CHANGES = 0x20000000;
}
