/*
 * A horizontal navigation-drawer row that inflates its icon and title children into itself. It can
 * tint the icon with a color state list given as a styled attribute. setContent fills the row from
 * a drawable resource and either a string resource or a plain string.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixrevik.konnect.c1.R;

public class NavDrawerItemView extends ForegroundLinearLayout {
    /**
     * Read once in the constructor. It is null when the attribute is absent, and then icons keep
     * their own colors.
     */
    private ColorStateList mIconTints;

    public NavDrawerItemView(Context context) {
        this(context, null);
    }

    public NavDrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater li = LayoutInflater.from(context);
        // With attachToRoot set to true, the inflated children are added directly to this layout,
        // so findViewById on this view finds the icon and the title.
        li.inflate(R.layout.navdrawer_item_view, this, true);

        // index 0: the icon tint list attribute of NavDrawerItemView
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavDrawerItemView);
        if (a.hasValue(0)) {
            mIconTints = a.getColorStateList(0);
        }
        // recycle hands the TypedArray back to the framework, so it must come after the last read
        // from a.
        a.recycle();
    }

    public void setContent(@DrawableRes int iconId, @StringRes int titleResId) {
        // An iconId of 0 or less skips the icon and leaves whatever the ImageView already shows.
        // The title is always set.
        if (iconId > 0) {
            // Wrapping lets setTintList work through the compat layer on platform versions without
            // native drawable tinting.
            Drawable d = DrawableCompat.wrap(
                    ContextCompat.getDrawable(getContext(), iconId));
            if (mIconTints != null) {
                DrawableCompat.setTintList(d, mIconTints);
            }
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(d);
        }
        ((TextView) findViewById(R.id.title)).setText(titleResId);
    }

    /**
     * Same as the resource overload, except that the title is a literal string.
     */
    public void setContent(@DrawableRes int iconId, String title) {
        if (iconId > 0) {
            Drawable d = DrawableCompat.wrap(
                    ContextCompat.getDrawable(getContext(), iconId));
            if (mIconTints != null) {
                DrawableCompat.setTintList(d, mIconTints);
            }
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(d);
        }
        ((TextView) findViewById(R.id.title)).setText(title);
    }

}
