/*
 * Holds the transform inputs and the cached matrices, with dirty flags that TransformHelper checks
 * before rebuilding.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Camera;
import android.graphics.Matrix;

public class TransformState {
	
	final Matrix matrix = new Matrix();
    boolean dirty = false;
    boolean inverseDirty = true;
    boolean isIdentity = true;
    Matrix inverseMatrix;
    Camera camera = null;
    Matrix cameraMatrix = null;
    /**
     * Starting at -1 makes the first rebuild detect a size change and center the pivot.
     */
    int viewWidth = -1, viewHeight = -1;
    
    float rotationY = 0;
    float rotationX = 0;
    float rotationZ = 0;
    float translationX = 0;
    float translationY = 0;
    float scaleX = 1;
    float scaleY = 1;
    float pivotX = 0;
    float pivotY = 0;
    float alpha = 1;
}
