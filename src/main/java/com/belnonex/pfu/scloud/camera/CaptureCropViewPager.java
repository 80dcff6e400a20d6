/*
 * Lets a page swipe start only once the current page's CaptureCropView has reached its left or
 * right edge. On ACTION_MOVE, both touch handlers ask isImageViewScrollEnd. While the image can
 * still move, the pager neither intercepts nor handles the drag, which leaves it to the image.
 * Other actions keep the stock ViewPager behavior.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.belnonex.pfu.scansnapcloud.R;

public class CaptureCropViewPager extends ViewPager {
    public CaptureCropViewPager(Context context) {
        super(context);
    }

    public CaptureCropViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isImageViewScrollEnd()) {
                    return super.onTouchEvent(ev);
                } else {
                    // Returning false without calling super means the pager does not consume this
                    // move, so it cannot begin a page change.
                    return false;
                }
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isImageViewScrollEnd()) {
                    return super.onInterceptTouchEvent(ev);
                } else {
                    return false;
                }
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * {@link CaptureCropView} の追従が終わったか判定
     *
     * @return true：終了している false：まだ終了していない
     */
    private boolean isImageViewScrollEnd() {
        CaptureCropView view = getImageView();
        if (view == null) {
            // If no page matches the current item, swiping is allowed as usual.
            return true;

        } else if (view.isLeftEnd() || view.isRightEnd()) {
            return true;
        }
        return false;
    }

    /**
     * 自身に含まれる{@link CaptureCropView}を取得する
     *
     * @return {@link CaptureCropView}を保有している場合cropImageViewを返却、保有していない場合はnullを返却する
     */
    private CaptureCropView getImageView() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child page is assumed to contain a CaptureCropView with id cropImageView. The
            // page whose getPosition equals the current item is the one returned.
            CaptureCropView cropImageView = (CaptureCropView) getChildAt(i).findViewById(R.id.cropImageView);
            if (cropImageView.getPosition() == getCurrentItem()) {
                return cropImageView;
            }
        }
        return null;
    }
}
