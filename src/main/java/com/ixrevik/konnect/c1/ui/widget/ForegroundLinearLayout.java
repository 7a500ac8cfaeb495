package com.ixrevik.konnect.c1.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes a foreground drawable (android:foreground, e.g. a ripple) drawn over
 * its children. The drawing, state and hotspot handling of the foreground come from
 * {@link android.view.View}.
 */
public class ForegroundLinearLayout extends LinearLayout {

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
