package com.ixrevik.konnect.c1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws a soft shadow over its content just below a given top offset, so the
 * content looks as if it slides under the app bar that covers that offset.
 */
public class DrawShadowFrameLayout extends FrameLayout {
    private static final int SHADOW_HEIGHT_DP = 4;

    private final GradientDrawable mShadowDrawable;
    private final int mShadowHeight;
    private int mShadowTopOffset;

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
        mShadowHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                SHADOW_HEIGHT_DP, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    /**
     * @param offsetPx distance in pixels from the top of this layout to the top of the shadow
     */
    public void setShadowTopOffset(int offsetPx) {
        mShadowTopOffset = offsetPx;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mShadowDrawable.setBounds(0, mShadowTopOffset, getWidth(), mShadowTopOffset + mShadowHeight);
        mShadowDrawable.draw(canvas);
    }
}
