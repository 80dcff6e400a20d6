package com.belnonex.pfu.mobilemodule.gui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belnonex.pfu.camerascanner.R;

/**
 * The view of cropped area in preview.
 */
public class CroppingArea extends View {
    /**
     * The TAG of this class.
     */
    public static final String TAG = "CroppingArea";

    /**
     * A detection counter of 4 or more gives the maximum overlay alpha.
     */
    private static final int LIMIT_COUNTER = 4;
    private ValueAnimator              mAnimator;
    /**
     * Holds the points last drawn, which become the start of the next animation.
     */
    private float[]                    mPointCur = new float[8];
    private Paint                      mPaint;
    private Path mPath;
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mAnimator != null) {
                invalidate();
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public CroppingArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    public CroppingArea(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attrs   attrs
     */
    public CroppingArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clear cropped area in preview.
     */
    public void clearCroppingArea() {
        // end() jumps to the final value. The null animator then makes onDraw use the full-view
        // rectangle, so nothing is shaded.
        if (mAnimator != null) {
            mAnimator.end();
        }
        mAnimator = null;
        invalidate();
    }

    /**
     * Set cropped area in preview.
     * <p>
     *     The animation of if already exists will stop and create a new animation.
     * </p>
     * @param points cropper points order by leftUpX, leftUpY, rightUpX, rightUpY, rightDownX, rightDownY, leftDownX, leftDownY
     * @param counter detected counter of cropped area
     */
    public void setCroppingArea(float[] points, int counter) {
        // The new animation starts from mPointCur, the last drawn points. These can fall short of
        // the previous target if that animation ended before a draw.
        if (mAnimator != null) {
            mAnimator.end();
        }

        updatePaint(counter);

        // points must hold at least 8 values, because PointsEvaluator reads 8 from both arrays.
        mAnimator = ValueAnimator.ofObject(new PointsEvaluator(), mPointCur, points);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(mAnimatorUpdateListener);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();

    }

    private void initView() {
        setUpPaint();
        setUpPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if (mAnimator == null) {
            mPointCur = makeRectPoints(w, h);
        } else {
            // After the animator ends, getAnimatedValue() still holds its final value.
            if (mAnimator.getAnimatedValue() != null) {
                mPointCur = (float[]) mAnimator.getAnimatedValue();
            }
        }

        float[] pnts = mPointCur;
        RectF baseRect = new RectF(0, 0, w, h);
        mPath.reset();
        mPath.addRect(baseRect, Path.Direction.CW);
        // The quad is traced opposite to the clockwise outer rectangle, so under the nonzero
        // winding fill it becomes a hole. Only the area outside the cropping polygon is shaded.
        mPath.moveTo(pnts[0], pnts[1]);
        mPath.lineTo(pnts[6], pnts[7]);
        mPath.lineTo(pnts[4], pnts[5]);
        mPath.lineTo(pnts[2], pnts[3]);
        mPath.close();
        canvas.drawPath(mPath, mPaint);

    }

    private void setUpPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.cropOverlay));
    }

    private void updatePaint(int counter) {
        int detectCounter = counter > LIMIT_COUNTER ? LIMIT_COUNTER : counter;
        // Example: counter 2 gives 2/4*0.8*255 = 102; the maximum alpha is 204.
        double alpha = ((double) detectCounter / LIMIT_COUNTER) * 0.8d * 255;
        mPaint.setAlpha((int) (alpha));
    }

    private void setUpPath() {
        mPath = new Path();
    }

    private float[] makeRectPoints(int w, int h) {
        float[] rect = new float[8];
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = w;
        rect[3] = 0;
        rect[4] = w;
        rect[5] = h;
        rect[6] = 0;
        rect[7] = h;
        return rect;
    }

    /**
     * Animation of cropped area points changed.
     */
    public static class PointsEvaluator implements TypeEvaluator<float[]> {
        @Override
        public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
            // Linear per-coordinate blend; the ValueAnimator has already applied its interpolator
            // to fraction. A new array is returned each frame, so mPointCur never aliases the
            // start or end arrays.
            int c = 8;
            float[] parameter = new float[c];
            for (int i = 0; i < c; i++) {
                parameter[i] = startValue[i] + (endValue[i] - startValue[i]) * fraction;
            }
            return parameter;
        }
    }
}
