/*
 * A ViewPager that passes a horizontal drag on to normal paging only when the current page's
 * GestureImageView reports being at its left or right end, and never while renaming is set. Events
 * other than ACTION_MOVE always reach ViewPager, so it still sees every down and up. The current
 * page's image view is found by scanning the children for R.id.scan_detail_image whose position
 * matches the current item.
 */
package com.belnonex.pfu.scloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belnonex.pfu.scansnapcloud.R;

public class GestureImageViewPager extends ViewPager {

    private boolean mIsRenaming = false;

    public GestureImageViewPager(Context context) {
        super(context);
    }

    public GestureImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // タッチイベント発生時に使用されます
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        // Down, up and cancel events are never filtered, so the pager's drag tracking stays
        // consistent.
        if (action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }

        if (isImageViewScrollEnd() && mIsRenaming == false) {
            return super.onTouchEvent(event);
        } else {
            // Declines the move, so the pager does not page while the image is being panned.
            return false;
        }
    }

    // タッチインターセプト時に使用されます
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();

        if (action != MotionEvent.ACTION_MOVE) {
            return super.onInterceptTouchEvent(event);
        }

        if (isImageViewScrollEnd() && mIsRenaming == false) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    // 現在ページの画像が端までスクロールされているか判定
    private boolean isImageViewScrollEnd() {

        GestureImageView imageView = getImageView();
        if (imageView == null) {
            return true;
        }

        // Either end counts, whatever the drag direction. At fit scale both ends are true.
        if (imageView.isLeftEnd() || imageView.isRightEnd()) {
            return true;
        }

        return false;
    }

    private GestureImageView getImageView() {
        for (int i = 0; i < getChildCount(); i++) {
            View pagerItemLayout = getChildAt(i);
            GestureImageView imageView = (GestureImageView) pagerItemLayout
                    .findViewById(R.id.scan_detail_image);

            // This depends on each page's view having been given its page index through
            // setPosition.
            if (imageView.getPosition() == getCurrentItem()) {
                return imageView;
            }
        }

        // With no match, isImageViewScrollEnd treats the page as being at its end.
        return null;
    }

    public void setRename(boolean isRenaming) {
        mIsRenaming = isRenaming;
    }
}
