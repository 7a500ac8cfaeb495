/*
 * Lays out a frame whose height follows its width by a fixed ratio read from XML. The other two
 * constructors delegate to the three-argument one, which reads the ratio and rejects zero.
 * onMeasure then turns the offered width into exact width and height specs before FrameLayout
 * measures the children.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixrevik.konnect.c1.R;

/**
 * A container layout that will modify the view bound measurement to ensure
 * it is of a specific aspect ratio.
 */
public class AspectRatioView extends FrameLayout {

    /**
     * Width divided by height; it stays 0 only until the constructor reads the attribute.
     */
    private float mAspectRatio = 0;

    public AspectRatioView(final Context context) {
        this(context, null, 0);
    }

    public AspectRatioView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Obtain the aspect ratio from the XML attribute.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView, defStyle, 0);
        // Index 0 is the first attribute of the AspectRatioView styleable, and a missing attribute
        // yields the default 0.
        mAspectRatio = a.getFloat(0, 0);

        if (mAspectRatio == 0)
            throw new IllegalArgumentException("You must specify an aspect ratio when using the AspectRatioView.");

        a.recycle();

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Only the parent's offered width is used, and the incoming height spec is ignored in the
        // ratio branch.
        final int modifiedWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Height is the width divided by the ratio, truncated to an int: a width of 300 with ratio
        // 1.5 gives 200, and a width of 100 with ratio 3 gives 33.
        if (mAspectRatio != 0)
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(modifiedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (modifiedWidth / mAspectRatio), MeasureSpec.EXACTLY));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
