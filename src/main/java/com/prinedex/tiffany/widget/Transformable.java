package com.prinedex.tiffany.widget;

import android.graphics.Matrix;

/**
 * Scale and matrix access for views drawn with their own transform.
 */
public interface Transformable {
    
    float getTransformScale();

    Matrix getTransformMatrix();
    
    Matrix getInverseTransformMatrix();

    void setTransformScaleX(float f);
    
    void setTransformScaleY(float f);

    /** Scales both axes alike. */
    default void setTransformScale(float f) {
        setTransformScaleX(f);
        setTransformScaleY(f);
    }

    /** Sets the progress of a zoom, as the scale it has reached. */
    default void setTransformProgress(float f) {
        setTransformScale(f);
    }
    
    TransformState getTransformState();
}
