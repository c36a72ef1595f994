/*
 * Animation that turns a view a quarter turn about its horizontal or vertical centre line over 300
 * ms, taking its start angle, end angle and direction from a type code 0 to 7. initialize must run
 * before applyTransformation, since it creates the Camera and records the centre. Each frame maps
 * progress to an angle, shifts the camera sideways and in depth, and builds the matrix around the
 * view centre; near the edge-on end the view is scaled to zero and moved away instead.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the X or Y axis between two specified angles. This animation also adds a translation on the Z axis (depth) to improve the effect.
 */
public class Rotate3dAnimation extends Animation {

	private final float toDegrees, fromDegrees;

	private final boolean reverse;
	private final int axis;

	private Camera camera;
	private float centerX;
	private float centerY;

	/**
	 * Types 0 to 3 use axis 0 (rotateY) and 4 to 7 use axis 1 (rotateX). Even types turn from plus
	 * or minus 90 degrees to 0, bringing the view face-on; odd types turn from 0 to plus or minus
	 * 90 with reverse set. Any other type throws.
	 */
	public Rotate3dAnimation(int type) {
		this.setDuration(300);

		switch (type) {

			case 0:
				axis = 0;
				fromDegrees = -90f;
				toDegrees = 0.0f;
				reverse = false;
				break;
			case 1:
				axis = 0;
				fromDegrees = 0f;
				toDegrees = 90f;
				reverse = true;
				break;
			case 2:
				axis = 0;
				fromDegrees = 90f;
				toDegrees = 0.0f;
				reverse = false;
				break;
			case 3:
				axis = 0;
				fromDegrees = 0.0f;
				toDegrees = -90f;
				reverse = true;
				break;

			case 4:
				axis = 1;
				fromDegrees = -90.0f;
				toDegrees = 0.0f;
				reverse = false;
				break;
			case 5:
				axis = 1;
				fromDegrees = 0.0f;
				toDegrees = 90.0f;
				reverse = true;
				break;
			case 6:
				axis = 1;
				fromDegrees = 90.0f;
				toDegrees = 0.0f;
				reverse = false;
				break;
			case 7:
				axis = 1;
				fromDegrees = 0.0f;
				toDegrees = -90.0f;
				reverse = true;
				break;
			default:
				throw new UnsupportedOperationException("Unsupported rotation type for TFRotate3dAnimation");
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
		this.centerX = width / 2f;
		this.centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float degreesT, Transformation transformation) {
		// The hidden phase is the first 15% of progress for face-on turns and the last 15% for
		// reverse ones, while the view is nearly edge-on; type 0 at progress 0.1 would be at -81
		// degrees.
		if (reverse && degreesT > .85f || !reverse && degreesT < .15f) {
			// near the hidden end of the rotation, shrink the view to nothing and move it far away
			Matrix matrix = transformation.getMatrix();
			matrix.setScale(0.0f, 0.0f);
			matrix.postTranslate(Float.MAX_VALUE, Float.MAX_VALUE);

		} else {
			// Linear in progress: type 1 at 0.5 gives 0 + 0.5 * 90 = 45 degrees.
			final float degrees = this.fromDegrees + degreesT * (this.toDegrees - this.fromDegrees);
			// Axis 1 shifts along y, so the half-height is used; otherwise the half-width.
			float translateDist = (axis == 1) ? centerY : centerX;

			final float rotationHalf = degrees / 2;
			// The offset is the chord 2 d sin(angle/2) for distance d and the current angle, split
			// by the half-angle into a sideways and a depth part: d = 100 at 60 degrees gives
			// offset 100, sideways about 86.6 and depth 50.
			float translateOffset = (float) (translateDist * Math.sin(Math.toRadians(rotationHalf))) * 2;
			float translateX = (float) (translateOffset * Math.cos(Math.toRadians(rotationHalf)));
			float translateZ = (float) (translateOffset * Math.sin(Math.toRadians(rotationHalf)));

			final float centerX = this.centerX;
			final float centerY = this.centerY;
			final Camera camera = this.camera;
			final Matrix matrix = transformation.getMatrix();

			// Save and restore keep each frame's translate and rotate from piling onto the camera
			// state of earlier frames.
			camera.save();

			if (axis == 1) {// X-Axis
				camera.translate(0, translateX, translateZ);
				camera.rotateX(degrees);
			} else {
				camera.translate(translateX, 0, translateZ);
				camera.rotateY(degrees);
			}
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the view centre to the origin before the camera transform and back after, so
			// the turn pivots on the centre and not on the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
