/*
 * A FrameLayout with a height cap: once setMaxHeight sets a limit, each measure pass turns the
 * parent's height spec into AT_MOST that limit.
 */
package com.mivaria.operate.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container that grows with its content up to a maximum height.
 */
public class CouponExpandedLayout extends FrameLayout {

    private int maxHeight;

    public CouponExpandedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a dimension resource id, not pixels, and the new cap applies on the layout it
     * requests.
     */
    public void setMaxHeight(int dimenRes) {
        maxHeight = getResources().getDimensionPixelSize(dimenRes);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no cap (0), FrameLayout measures as usual. With a cap of 500, EXACTLY 800 becomes
        // AT_MOST 500 and UNSPECIFIED becomes AT_MOST 500.
        if (maxHeight > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    mode == View.MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight), View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
