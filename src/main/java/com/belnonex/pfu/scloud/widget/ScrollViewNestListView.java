/*
 * A ListView whose height, when its parent does not impose an exact height, becomes the total
 * height of its rows. It builds each row afresh from the adapter, measures up to MAX_SIZE rows and
 * adds the dividers between them. Under AT_MOST the total is capped at the given size. With an
 * exact height, an empty adapter or a single item, the height comes from the base measurement or
 * is 0.
 */
package com.belnonex.pfu.scloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ScrollViewNestListView extends ListView {
    /**
     * Cap on the number of rows measured. Rows after the 99th add no height.
     */
    private static final int MAX_SIZE = 99;
    /**
     * Shared by every instance. They are assigned to each freshly built row before that row is
     * measured.
     */
    private static final ViewGroup.LayoutParams mLayoutParamsVG = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private static final AbsListView.LayoutParams mLayoutParamsAbs = new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public ScrollViewNestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;

        // With EXACTLY, the height measured by ListView is kept unchanged.
        if (heightMeasureMode != MeasureSpec.EXACTLY) {
            height = 0;
            final ListAdapter adapter = getAdapter();

            if (adapter == null || adapter.isEmpty()) {
                // 項目がない場合、高さは0のまま
            } else if (1 == adapter.getCount()) {
                // A single row keeps the height the ListView already measured.
                height = getMeasuredHeight();
            } else {
                int headerViewCount = getHeaderViewsCount();
                int footerViewCount = getFooterViewsCount();
                int adapterCount = adapter.getCount();

                int i;
                for (i = 0; i < adapterCount; i++) {
                    if (i >= MAX_SIZE) {
                        break;
                    }
                    // Passes no convertView, so each row is built anew just for measuring.
                    final View v = adapter.getView(i, null, this);
                    if (i >= headerViewCount && i < adapterCount - footerViewCount) {
                        if (v instanceof ViewGroup) {
                            v.setLayoutParams(mLayoutParamsVG);
                        }
                    } else {
                        v.setLayoutParams(mLayoutParamsAbs);
                    }
                    // Rows are measured with the list's own specs, so under AT_MOST a single row
                    // can be no taller than that size.
                    v.measure(widthMeasureSpec, heightMeasureSpec);
                    height += v.getMeasuredHeight();
                }

                // i is the number of rows measured, and dividers sit only between rows. For
                // example, 3 rows of 100 px with 2 px dividers give 304.
                height += getDividerHeight() * (i - 1);
            }

            // UNSPECIFIED leaves the summed height uncapped.
            if (heightMeasureMode == MeasureSpec.AT_MOST) {
                if (height > heightSpecSize) {
                    height = heightSpecSize;
                }
            }
        } else {
            height = getMeasuredHeight();
        }

        setMeasuredDimension(getMeasuredWidth(), height);
    }

}
