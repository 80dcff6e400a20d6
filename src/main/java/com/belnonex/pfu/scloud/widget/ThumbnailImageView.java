/*
 * Scales its drawable, keeping the aspect ratio, to fit a 72dp square. It then resizes its own
 * layout params to the scaled image plus a border of about half a dp, and shifts the image by half
 * of that border. setImageResource goes through setImageDrawable, so both paths resize the view
 * and rebuild the matrix. The fit scale is the only scaling state, and it is recomputed for each
 * new drawable.
 */
package com.belnonex.pfu.scloud.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.MyLog;

public class ThumbnailImageView extends ImageView {

    private static final String TAG = "ThumbnailImageView";

    /**
     * Display density used to turn the 72dp and border sizes into pixels.
     */
    private final float mDensity = getResources().getDisplayMetrics().density;

    private float mFitScale;

    private final Matrix mMatrix = new Matrix();

    private int mImageWidth;

    private int mImageHeight;

    public ThumbnailImageView(Context context) {
        this(context, null);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without the MATRIX scale type the ImageView would ignore the matrix set in updateMatrix.
        super.setScaleType(ScaleType.MATRIX);
        super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if (drawable == null) {
            mImageWidth = 0;
            mImageHeight = 0;
        } else {
            mImageWidth = drawable.getIntrinsicWidth();
            mImageHeight = drawable.getIntrinsicHeight();
        }
        // The ImageView constructor can call setImageDrawable before mMatrix has been initialized.
        if (mMatrix != null) {
            calculateFitScale();
            // Must follow calculateFitScale, because the new size is the intrinsic size times the
            // fit scale.
            updateLayoutWH();
            updateMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {

        Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(resId);
        // Calls this.setImageDrawable so the resize and the matrix update happen for resources
        // too.
        this.setImageDrawable(drawable);
    }


    private void calculateFitScale() {

        if (mImageWidth > 0 && mImageHeight > 0) {
            // Rounds 72dp to whole pixels. For example, at density 2 this is 144, and a 300×200
            // image gives min(0.48, 0.72) = 0.48 and shows as 144×96.
            float dp72 = (int) (72 * mDensity + 0.5f);
            mFitScale = Math.min((float) dp72 / mImageWidth, (float) dp72 / mImageHeight);
        } else {
            // Without a positive intrinsic size the drawable is left unscaled.
            mFitScale = 1f;
        }
        MyLog.d(TAG, "calculateFitScale:" + mFitScale);
    }

    private void updateLayoutWH() {

        if (getDrawable() != null) {
            // Border in pixels, rounded: 1 at density 1 or 2, and 2 at density 3. It is added once
            // to each side length.
            int dpSideLine = (int) (0.5f * mDensity + 0.5f);
            ViewGroup.LayoutParams param = getLayoutParams();
            // The scaled size is truncated before the border is added. The layout params must
            // already exist here.
            param.width = (int) (mImageWidth * mFitScale) + dpSideLine;
            param.height = (int) (mImageHeight * mFitScale) + dpSideLine;
            setLayoutParams(param);
        }
    }

    private void updateMatrix() {
        mMatrix.setScale(mFitScale, mFitScale);
        // 余白の分だけずらす
        int dpSideLine = (int) (0.5f * mDensity + 0.5f);
        // Half the border on the left and top, so the image is centered in the extra pixels. At
        // density 3 this is a 1 px shift inside a view 2 px larger.
        mMatrix.postTranslate(dpSideLine / 2f, dpSideLine / 2f);
        setImageMatrix(mMatrix);
    }

}
