/*
 * Rotates four preview-frame corner points by a multiple of 90 degrees into the coordinate frame
 * of the rotated preview. A Matrix rotation about the origin is followed by a translation that
 * moves the rotated frame back to non-negative coordinates. The corners are then shifted in the
 * array so the list starts at the corner that ends up first. Rotations other than ±90, ±180 and
 * ±270 get no translation and no reordering.
 */
package com.belnonex.pfu.mobilemodule.camera;

import android.graphics.Matrix;

public class CameraUtils {

    public static float[] rotatePoints(int rotation, int previewWidth, int previewHeight, float[] srcPoints) {

        Matrix matrix = new Matrix();

        // setRotate turns about the origin: with width 640, height 480 and rotation 90, (x,y)
        // becomes (-y,x), and the shift below gives (480-y,x), so (0,0) lands at (480,0) inside a
        // 480x640 frame.
        matrix.setRotate(rotation);

        switch (rotation) {
            case -270:
                matrix.postTranslate(previewHeight, 0);
                break;
            case -180:
                matrix.postTranslate(previewWidth, previewHeight);
                break;
            case -90:
                matrix.postTranslate(0, previewWidth);
                break;
            case 90:
                matrix.postTranslate(previewHeight, 0);
                break;
            case 180:
                matrix.postTranslate(previewWidth, previewHeight);
                break;
            case 270:
                matrix.postTranslate(0, previewWidth);
                break;
        }

        // srcPoints must hold at least eight floats; mapPoints writes four mapped pairs into a new
        // array and leaves srcPoints unchanged.
        float[] tmp = new float[8];
        matrix.mapPoints(tmp, srcPoints);
        float[] polyPoints = tmp;
        tmp = new float[8];

        // For corners listed clockwise from top-left, 90 and -270 move the old last corner to the
        // front, ±180 swap the pairs, and 270 and -90 move the old second corner to the front, so
        // the result again starts at its top-left.
        switch (rotation) {
            case -270:
                tmp[0] = polyPoints[6];
                tmp[1] = polyPoints[7];
                tmp[2] = polyPoints[0];
                tmp[3] = polyPoints[1];
                tmp[4] = polyPoints[2];
                tmp[5] = polyPoints[3];
                tmp[6] = polyPoints[4];
                tmp[7] = polyPoints[5];
                polyPoints = tmp;
                break;
            case -180:
                tmp[0] = polyPoints[4];
                tmp[1] = polyPoints[5];
                tmp[2] = polyPoints[6];
                tmp[3] = polyPoints[7];
                tmp[4] = polyPoints[0];
                tmp[5] = polyPoints[1];
                tmp[6] = polyPoints[2];
                tmp[7] = polyPoints[3];
                polyPoints = tmp;
                break;
            case -90:
                tmp[0] = polyPoints[2];
                tmp[1] = polyPoints[3];
                tmp[2] = polyPoints[4];
                tmp[3] = polyPoints[5];
                tmp[4] = polyPoints[6];
                tmp[5] = polyPoints[7];
                tmp[6] = polyPoints[0];
                tmp[7] = polyPoints[1];
                polyPoints = tmp;
                break;
            case 90:
                tmp[0] = polyPoints[6];
                tmp[1] = polyPoints[7];
                tmp[2] = polyPoints[0];
                tmp[3] = polyPoints[1];
                tmp[4] = polyPoints[2];
                tmp[5] = polyPoints[3];
                tmp[6] = polyPoints[4];
                tmp[7] = polyPoints[5];
                polyPoints = tmp;
                break;
            case 180:
                tmp[0] = polyPoints[4];
                tmp[1] = polyPoints[5];
                tmp[2] = polyPoints[6];
                tmp[3] = polyPoints[7];
                tmp[4] = polyPoints[0];
                tmp[5] = polyPoints[1];
                tmp[6] = polyPoints[2];
                tmp[7] = polyPoints[3];
                polyPoints = tmp;
                break;
            case 270:
                tmp[0] = polyPoints[2];
                tmp[1] = polyPoints[3];
                tmp[2] = polyPoints[4];
                tmp[3] = polyPoints[5];
                tmp[4] = polyPoints[6];
                tmp[5] = polyPoints[7];
                tmp[6] = polyPoints[0];
                tmp[7] = polyPoints[1];
                polyPoints = tmp;
                break;
        }
        return polyPoints;
    }
}
