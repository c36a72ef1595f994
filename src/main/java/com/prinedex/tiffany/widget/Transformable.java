package com.prinedex.tiffany.widget;

import android.graphics.Matrix;

/**
 * Scale and matrix access for views drawn with their own transform.
 */
public interface Transformable {
    
    float getScaleX();

    Matrix getMatrix();
    
    Matrix getInverseMatrix();

    void setScaleX(float f);
    
    void setScaleY(float f);
    
    TransformState getTransformState();
}
