/*
 * Animation whose every frame sets the view transform to one stored matrix, ignoring interpolated
 * time; the Matrix is kept by reference, so changes the caller makes to it show on later frames.
 */
package com.belnonex.pfu.mobilemodule.gui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class TransformAnimation extends Animation {

    protected Matrix mTranformsMatrix;

    public TransformAnimation(Matrix transformsMatrix) {
        mTranformsMatrix = transformsMatrix;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().set(mTranformsMatrix);
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
