/*
 * Shows a drawable through one matrix made of a uniform scale and a translation, and lets the user
 * pan with one finger, pinch to zoom and double-tap to switch between two zoom levels. Each new
 * image or view size resets the scale to the one that fits the whole image, with an allowed range
 * from that fit scale up to four times it. The position is clamped so a larger image always covers
 * the view, and a smaller one is placed by FitType. Touches go to the scale detector first and
 * reach the tap and scroll detector only when no pinch is running. Pinch end and double tap hand a
 * target to an inner animator, which steps mCurrentScale, mCurrentX and mCurrentY on each onDraw,
 * and every change ends in updateMatrix.
 */
package com.belnonex.pfu.scloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.MyLog;

/**
 * ドラッグやピンチイン、ピンチアウトなどのジェスチャーを使用して、画像のパンやズームを行います。
 */
public class GestureImageView extends ImageView {

    private static final String TAG = "GestureImageView";

    /**
     * Has empty default bodies, so a caller overrides only the callbacks it needs. GestureListener
     * calls these only when a listener has been set.
     */
    public static class Listener {
        // シングルクリック時に呼び出されるリスナー
        public void onClick() {
        }

        // 長押しをしたときに呼び出されるリスナー
        public void onLongClick() {
        }

        // ダブルクリック時に呼び出されるリスナー
        public void onDoubleClick() {
        }
    }

    /**
     * 画像がビューより小さい場合の配置方法
     */
    public enum FitType {
        /**
         * Chosen per axis by getAdjustedPos, and only used when the scaled image is smaller than
         * the view on that axis.
         */
        START, CENTER, END
    }

    // ズームの制限の比率
    private final static float SCALE_RESTRICT_FACTOR = 0.3f;

    /**
     * Page index that GestureImageViewPager compares with its current item to find the visible
     * page's view.
     */
    private int position = 0;

    /**
     * Current uniform scale from image pixels to view pixels. Together with mCurrentX and
     * mCurrentY it is the whole state that updateMatrix turns into the image matrix.
     */
    float mCurrentScale;

    /**
     * Offset in view pixels of the image's left edge, so 0 or less once the image is wider than
     * the view and clamped.
     */
    float mCurrentX;

    float mCurrentY;

    /**
     * Scale at which the whole image fits inside the view. It doubles as mMinScale and is the
     * point below which the edge tests always report true.
     */
    private float mFitScale;

    private float mMaxScale;

    private float mMinScale;

    private final Matrix mMatrix = new Matrix();

    private int mImageWidth;

    private int mImageHeight;

    private FitType mHorizontalFitType = FitType.CENTER;

    private FitType mVerticalFitType = FitType.CENTER;

    /**
     * Holds its own start and target values but writes its results into the shared current scale
     * and offsets.
     */
    private final TransformAnimator mAnimator = new TransformAnimator();

    private final ScaleGestureDetector mScaleGestureDetector;

    private final GestureDetector mGestureDetector;

    // タッチされることが許されます
    private boolean mCanGesture = true;

    /*
     * 1本指でスクロール許可は
     */
    private boolean mScrollable = true;

    /**
     * Together with scrollableRunnable, sets mScrollable back to true 200 ms after a pinch ends,
     * so one-finger scrolls in that window are ignored.
     */
    private Handler scrollableHandler = new Handler();

    private Runnable scrollableRunnable = new Runnable() {
        @Override
        public void run() {
            mScrollable = true;
        }
    };

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so every instance gets the matrix scale type and both
     * detectors.
     */
    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without the MATRIX scale type the ImageView would ignore the matrix passed to
        // setImageMatrix.
        super.setScaleType(ScaleType.MATRIX);
        super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    @Override
    // 画像をセットするときに使用
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // ジェスチャー許可に戻す
        mCanGesture = true;

        if (drawable == null) {
            mImageWidth = 0;
            mImageHeight = 0;
        } else {
            // getIntrinsicWidth gives -1 for a drawable with no intrinsic size, and
            // calculateFitScale treats any non-positive size as "no image".
            mImageWidth = drawable.getIntrinsicWidth();
            mImageHeight = drawable.getIntrinsicHeight();
        }

        // The ImageView constructor can call setImageDrawable before this class's field
        // initializers run, and mMatrix is still null at that point.
        if (mMatrix != null) {
            // The order matters: the fit scale resets mCurrentScale, adjustPos then clamps the
            // offsets for that scale, and only then is the matrix built.
            calculateFitScale();
            adjustPos();
            updateMatrix();
        }
    }

    @Override
    // 画像をセットするときに使用
    public void setImageResource(int resId) {

        if (resId == R.drawable.no_image) {
            // NO IMAGE 画面の時は、ジェスチャーさせない
            mCanGesture = false;
        } else {
            // ジェスチャー許可に戻す
            mCanGesture = true;
        }

        // Calls super.setImageDrawable rather than this.setImageDrawable, so the mCanGesture value
        // chosen above is not reset to true.
        Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(resId);
        super.setImageDrawable(drawable);

        if (drawable == null) {
            mImageWidth = 0;
            mImageHeight = 0;
        } else {
            mImageWidth = drawable.getIntrinsicWidth();
            mImageHeight = drawable.getIntrinsicHeight();
        }

        if (mMatrix != null) {
            calculateFitScale();
            adjustPos();
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A size change discards any zoom and returns the image to the fit scale.
        calculateFitScale();
        adjustPos();
        updateMatrix();
    }

    @Override
    //描画イベント
    protected void onDraw(Canvas canvas) {
        // Advances the animation before drawing, so this frame shows the values just computed.
        // animate() invalidates again to request the next frame.
        mAnimator.animate();
        super.onDraw(canvas);
    }

    // コールバックには、リスナーを設定します
    private Listener mListener;

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    // タッチイベント発生時に使用されます
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The scale detector is skipped, so pinch zoom cannot start. Taps and drags still reach
        // the gesture detector.
        if (mCanGesture == false) {
            // 画像なしの場合、ズームは使えない。
            return mGestureDetector.onTouchEvent(event);
        }

        // Checks whether a pinch is in progress both before and after feeding the event. This
        // keeps the event that starts or ends a pinch away from the tap and scroll detector.
        boolean isScaleInProgress = mScaleGestureDetector.isInProgress();
        mScaleGestureDetector.onTouchEvent(event);
        if (!isScaleInProgress && !mScaleGestureDetector.isInProgress()) {
            return mGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    // マトリックスを更新
    private void updateMatrix() {
        // Maps an image point p to view point p·scale + offset. For example, with scale 0.5 and
        // mCurrentX 20, image x 100 lands at view x 70.
        mMatrix.setScale(mCurrentScale, mCurrentScale);
        mMatrix.postTranslate(mCurrentX, mCurrentY);
        setImageMatrix(mMatrix);
    }

    // ズームと位置調整値を計算
    private void calculateFitScale() {

        if (mImageWidth > 0 && mImageHeight > 0) {
            // Takes the smaller of the two ratios so both sides fit. For example, a 1080×1920 view
            // and a 2000×1000 image give min(0.54, 1.92) = 0.54, so the image shows as 1080×540
            // and mMaxScale is 2.16.
            mFitScale = Math.min((float) getWidth() / mImageWidth, (float) getHeight()
                    / mImageHeight);
        } else {
            mFitScale = 1f;
        }
        MyLog.d(TAG, "calculateFitScale:" + mFitScale);

        mMaxScale = mFitScale * 4f;
        mMinScale = mFitScale;
        // Resets the current zoom too, which is why a new image or a resize always starts
        // unzoomed.
        mCurrentScale = mFitScale;
    }

    // 位置の調整
    private void adjustPos() {

        mCurrentX = getAdjustedPos(mCurrentX, mCurrentScale, mImageWidth, getWidth(),
                mHorizontalFitType);
        mCurrentY = getAdjustedPos(mCurrentY, mCurrentScale, mImageHeight, getHeight(),
                mVerticalFitType);
    }

    /**
     * space is the view size minus the scaled image size. When it is zero or more, the image is
     * placed by fitType. When it is negative, pos is clamped into [space, 0] so no gap shows at
     * either edge. For example, with view 1080 and image 2000 at scale 1.08 (2160), space is
     * -1080: pos -1500 becomes -1080 and pos 50 becomes 0.
     */
    private static float getAdjustedPos(float pos, float scale, int imageSize, int viewSize,
            FitType fitType) {
        final float space = viewSize - imageSize * scale;
        if (space >= 0) {
            switch (fitType) {
                case START:
                    return 0;
                case CENTER:
                    return space * 0.5f;
                case END:
                    return space;
                default:
                    throw new IllegalArgumentException();
            }
        }
        return ensureRange(pos, space, 0);
    }

    /**
     * The min test runs first, so if min were above max, min would win. The callers here pass min
     * ≤ max.
     */
    private static float ensureRange(float value, float min, float max) {
        if (value <= min) {
            return min;
        }
        if (value >= max) {
            return max;
        }
        return value;
    }

    // ページインデックスを設定します。
    public void setPosition(int position) {
        this.position = position;
    }

    // ページインデックスを取得
    public int getPosition() {
        return this.position;
    }

    // ページ左端判定
    public boolean isLeftEnd() {

        // At or below the fit scale, the view reports both ends, so the pager is free to switch
        // pages in either direction.
        if (mCurrentScale <= mFitScale) {
            // 縮小の場合、左端とみなす
            return true;
        }
        // Clamped offsets never exceed 0, so this is true exactly when the image's left edge
        // touches the view's left edge.
        if (mCurrentX >= 0f) {
            return true;
        } else {
            return false;
        }
    }

    // ページ右端判定
    public boolean isRightEnd() {

        if (mCurrentScale <= mFitScale) {
            // 縮小の場合、右端とみなす
            return true;
        }

        // Lowest allowed offset. For example, in a 1080 view with a 2000-pixel image at scale
        // 1.08, fitMinX is -1080.
        float fitMinX = getWidth() - (mImageWidth * mCurrentScale);
        if (mCurrentX <= fitMinX) {
            return true;
        } else {
            return false;
        }
    }

    public void setCanGesture(boolean canGesture) {
        mCanGesture = canGesture;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true lets onTouchEvent claim ACTION_DOWN, so this view goes on receiving the
         * rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // ドラッグイベント発生時
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MyLog.d(TAG, "--Scroll");
            // Drops scrolls during the 200 ms after a pinch ends. See onScaleEnd.
            if (!mScrollable) {
                return true;
            }

            // distanceX is the old position minus the new one, so it is subtracted to make the
            // image follow the finger. The result is then clamped like any other position.
            mCurrentX = getAdjustedPos(mCurrentX - distanceX, mCurrentScale, mImageWidth,
                    getWidth(), mHorizontalFitType);
            mCurrentY = getAdjustedPos(mCurrentY - distanceY, mCurrentScale, mImageHeight,
                    getHeight(), mVerticalFitType);
            updateMatrix();

            return true;
        }

        // シングルクリック時の処理
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            MyLog.d(TAG, "--SingleTapConfirmed");
            if (mListener != null) {
                mListener.onClick();
            }
            return true;
        }

        // 長押し処理
        @Override
        public void onLongPress(MotionEvent e) {
            MyLog.d(TAG, "--LongPress");
            if (mListener != null) {
                mListener.onLongClick();
            }
        }

        // ダブルクリック時の処理
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            MyLog.d(TAG, "--DoubleTap");
            if (mCanGesture == false) {
                MyLog.d(TAG, "forbit double tap return");
                return true;
            }

            float targetScale;
            // This is an exact float comparison. Only a scale sitting exactly at the minimum zooms
            // in; any other scale, including one left between the limits by a pinch, zooms back
            // out. The animator snaps to its target exactly, which keeps this test working after a
            // double tap.
            if (mCurrentScale == mMinScale) {
                targetScale = mMaxScale;
            } else {
                targetScale = mMinScale;
            }
            // Zooms about the tapped point, so that point stays under the finger, within the
            // limits of the position clamp.
            mAnimator.startScaleAnimation(targetScale, e.getX(), e.getY());
            if (mListener != null) {
                mListener.onDoubleClick();
            }
            return true;
        }
    }

    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Focus point of the previous onScale call. It is used to move the image with the fingers
         * as well as scale it.
         */
        private float mPreviousFocusX;

        private float mPreviousFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mPreviousFocusX = detector.getFocusX();
            mPreviousFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float scaleDiff = detector.getScaleFactor();
            // Outside the allowed range, only part of the pinch is applied. The excess factor is
            // scaled down by the overshoot ratio and by SCALE_RESTRICT_FACTOR. For example, with
            // max 4, current 4.4 and factor 1.1: (0.1·4/4.4)·0.3 + 1 ≈ 1.027.
            if (mCurrentScale >= mMaxScale) {
                scaleDiff = ((scaleDiff - 1f) * mMaxScale / mCurrentScale) * SCALE_RESTRICT_FACTOR
                        + 1f;
            } else if (mCurrentScale <= mMinScale) {
                scaleDiff = ((scaleDiff - 1f) * mCurrentScale / mMinScale) * SCALE_RESTRICT_FACTOR
                        + 1f;
            }
            // Neither the scale nor the position is clamped during the pinch. onScaleEnd animates
            // both back into range.
            mCurrentScale = mCurrentScale * scaleDiff;

            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            // The image point under the old focus ends up under the new focus, so the image scales
            // and pans with the fingers. For example, x 0, old focus 100, new focus 120 and diff 2
            // give x = -200 + 120 = -80.
            mCurrentX = (mCurrentX - mPreviousFocusX) * scaleDiff + focusX;
            mCurrentY = (mCurrentY - mPreviousFocusY) * scaleDiff + focusY;

            updateMatrix();

            mPreviousFocusX = focusX;
            mPreviousFocusY = focusY;
            return true;
        }

        // ズーム終了イベント
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScrollable = false;
            scrollableHandler.postDelayed(scrollableRunnable, 200);

            // Snaps the scale back into range around the last focus. startScaleAnimation also
            // clamps the position, so a pinch that ends in range but off an edge still slides
            // back.
            float targetScale = ensureRange(mCurrentScale, mMinScale, mMaxScale);
            mAnimator.startScaleAnimation(targetScale, mPreviousFocusX, mPreviousFocusY);
        }
    }

    /**
     * Moves scale and offsets linearly from their current values to a target over mDuration ms. It
     * is driven by onDraw, which calls animate(), which in turn invalidates the view.
     */
    private class TransformAnimator {

        private long mDuration = 150;

        private boolean mIsAnimating;

        private long mStartTime;

        private float mDiffScale;

        private float mDiffX;

        private float mDiffY;

        private float mStartScale;

        private float mStartX;

        private float mStartY;

        private float mTargetScale;

        private float mTargetX;

        private float mTargetY;

        void startScaleAnimation(float targetScale, float targetScaleCenterX,
                float targetScaleCenterY) {
            // Chooses offsets that keep the image point under the given center fixed. For example,
            // with current scale 1, target 4, mCurrentX 0 and center 100: coeff is 3 and targetX
            // is -300, and image x 100 then lands at 400 - 300 = 100. The target is then clamped
            // by getAdjustedPos.
            final float targetCoeff = targetScale / mCurrentScale - 1f;
            final float targetX = mCurrentX + (mCurrentX - targetScaleCenterX) * targetCoeff;
            final float targetY = mCurrentY + (mCurrentY - targetScaleCenterY) * targetCoeff;
            startAnimation(
                    targetScale,
                    getAdjustedPos(targetX, targetScale, mImageWidth, getWidth(),
                            mHorizontalFitType),
                    getAdjustedPos(targetY, targetScale, mImageHeight, getHeight(),
                            mVerticalFitType));
        }

        // 変換アニメーションの開始
        void startAnimation(float targetScale, float targetX, float targetY) {
            // A request made while an animation is running is dropped, not queued.
            if (mIsAnimating) {
                return;
            }

            // The values already match exactly, so there is nothing to animate.
            if (targetScale == mCurrentScale && targetX == mCurrentX && targetY == mCurrentY) {
                return;
            }

            mStartScale = mCurrentScale;
            mStartX = mCurrentX;
            mStartY = mCurrentY;
            mTargetScale = targetScale;
            mTargetX = targetX;
            mTargetY = targetY;

            mDiffScale = mTargetScale - mStartScale;
            mDiffX = mTargetX - mStartX;
            mDiffY = mTargetY - mStartY;

            mStartTime = System.currentTimeMillis();
            mIsAnimating = true;

            // Triggers onDraw, which starts calling animate().
            invalidate();
        }

        // アニメーション中の処理
        void animate() {

            if (mIsAnimating == false) {
                return;
            }

            final long currentTime = System.currentTimeMillis();

            final long localTime = currentTime - mStartTime;
            final float progress;

            // The last frame sets the exact target values, so later exact comparisons, such as the
            // double-tap test against mMinScale, hold.
            if (localTime >= mDuration) {
                mIsAnimating = false;
                mCurrentScale = mTargetScale;
                mCurrentX = mTargetX;
                mCurrentY = mTargetY;
            } else {
                // Linear progress from 0 to just under 1. For example, at 75 ms of 150, the values
                // are halfway.
                progress = (float) localTime / mDuration;
                mCurrentScale = mStartScale + mDiffScale * progress;
                mCurrentX = mStartX + mDiffX * progress;
                mCurrentY = mStartY + mDiffY * progress;
            }
            updateMatrix();
            // Keeps frames coming. After the final frame, one more onDraw runs, and animate
            // returns at once because mIsAnimating is false.
            invalidate();
        }
    }
}
