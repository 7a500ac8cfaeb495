/*
 * Builds a navigation drawer in code inside an activity's DrawerLayout and sends taps on it to
 * other screens. After construction, setupNavDrawer adds a white panel on the start edge, ties an
 * ActionBarDrawerToggle to the toolbar and adds one row per NAVDRAWER_ITEMS entry, marking the
 * activity's own row as selected. setupAccountBox must run after setupNavDrawer, because it needs
 * the panel. Tapping a row closes the drawer and, for any other screen, starts it after a short
 * delay on the main thread. Open, close and drag changes go to the optional listener.
 */
package com.ixrevik.konnect.c1.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.about.AboutActivity;
import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.ui.widget.NavDrawerItemView;
import com.parse.ParseUser;

/**
 * Fills an activity's DrawerLayout with the navigation drawer: an account box for the signed-in
 * user and one {@link NavDrawerItemView} row per screen. The toolbar's navigation button opens
 * the drawer. Items are identified by the ints activities return from getSelfNavDrawerItem.
 */
public class NavDrawerWrapper {
    /**
     * This value is not in NAVDRAWER_ITEMS, so an activity that uses it gets no selected row.
     */
    public static final int NAVDRAWER_ITEM_INVALID = -1;
    public static final int NAVDRAWER_ITEM_HOME = 0;
    /**
     * The ids do not need to be consecutive, because lookups check only whether an id is in
     * NAVDRAWER_ITEMS.
     */
    public static final int NAVDRAWER_ITEM_ABOUT = 8;

    /**
     * The drawer's rows, top to bottom.
     */
    private static final int[] NAVDRAWER_ITEMS = {NAVDRAWER_ITEM_HOME, NAVDRAWER_ITEM_ABOUT};

    /**
     * The chosen screen starts once the drawer has had time to close.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    /**
     * Converted by dpToPx, so on a screen with density 2.0 the panel is 560 px wide.
     */
    private static final int NAVDRAWER_WIDTH_DP = 280;

    private final Activity mActivity;
    /**
     * This field is not final, so setNavDrawerListener can replace it; when it is null,
     * notifyStateChanged reports nothing.
     */
    private NavDrawerListener mListener;
    private final int mSelfItem;
    private final Toolbar mToolbar;
    /**
     * Set by setupNavDrawer; the rows that lead to onNavDrawerItemClicked exist only after that
     * call.
     */
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerPanel;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface NavDrawerListener {
        void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating);
    }

    public NavDrawerWrapper(Activity activity, NavDrawerListener listener, int selfItem, Toolbar toolbar) {
        mActivity = activity;
        mListener = listener;
        mSelfItem = selfItem;
        mToolbar = toolbar;
    }

    public static int getInvalidItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    /**
     * Any value that is not one of the drawer's rows is invalid.
     */
    public static boolean isInvalidItem(int item) {
        // For example, 8 returns false, while -1 or 3 returns true.
        for (int navItem : NAVDRAWER_ITEMS) {
            if (navItem == item) {
                return false;
            }
        }
        return true;
    }

    public void setNavDrawerListener(NavDrawerListener listener) {
        mListener = listener;
    }

    public void setupNavDrawer(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;

        mDrawerPanel = new LinearLayout(mActivity);
        mDrawerPanel.setOrientation(LinearLayout.VERTICAL);
        mDrawerPanel.setBackgroundColor(Color.WHITE);
        // Touches on empty parts of the drawer must not reach the content below it.
        mDrawerPanel.setClickable(true);
        // A DrawerLayout child with gravity START is the drawer that slides in from the start
        // edge, which is the left in left-to-right layouts.
        mDrawerLayout.addView(mDrawerPanel, new DrawerLayout.LayoutParams(
                dpToPx(NAVDRAWER_WIDTH_DP), ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));

        // The toggle drives the toolbar's navigation icon and opens the drawer from it. The same
        // string serves as both the open and the close description.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, mToolbar,
                R.string.navdrawer_description_a11y, R.string.navdrawer_description_a11y) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                notifyStateChanged(true, false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                notifyStateChanged(false, false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Any state other than idle (dragging or settling) is reported as animating,
                // together with whether the drawer currently counts as open.
                notifyStateChanged(mDrawerLayout.isDrawerOpen(GravityCompat.START),
                        newState != DrawerLayout.STATE_IDLE);
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's state at setup time.
        toggle.syncState();

        for (final int item : NAVDRAWER_ITEMS) {
            NavDrawerItemView itemView = new NavDrawerItemView(mActivity);
            itemView.setContent(getItemIcon(item), getItemTitle(item));
            // Only the row equal to mSelfItem is highlighted, so with NAVDRAWER_ITEM_INVALID no
            // row is.
            itemView.setSelected(item == mSelfItem);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavDrawerItemClicked(item);
                }
            });
            // Each row is appended at full panel width and 48 dp high, in the order of
            // NAVDRAWER_ITEMS.
            mDrawerPanel.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48)));
        }
    }

    /**
     * Puts the signed-in user's picture and name at the top of the drawer. Without a user there
     * is no account box.
     */
    public void setupAccountBox() {
        ParseUser user = ParseUser.getCurrentUser();
        // This also returns when setupNavDrawer has not run yet, so calling this method first adds
        // nothing.
        if (user == null || mDrawerPanel == null) {
            return;
        }

        LinearLayout accountBox = new LinearLayout(mActivity);
        accountBox.setOrientation(LinearLayout.HORIZONTAL);
        accountBox.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dpToPx(16);
        accountBox.setPadding(padding, padding, padding, padding);

        ImageView photo = new ImageView(mActivity);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        accountBox.addView(photo, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(48)));
        Utils.loadImage(Utils.getEntityIcon("user", user.getString("smallImageUri")), photo,
                new ImageLoader(mActivity));

        TextView name = new TextView(mActivity);
        name.setText(user.getString("entityName"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setTextColor(Color.BLACK);
        name.setPadding(padding, 0, 0, 0);
        accountBox.addView(name);

        // Index 0 puts the box above the rows. Each call adds another box.
        mDrawerPanel.addView(accountBox, 0);
    }

    private void notifyStateChanged(boolean isOpen, boolean isAnimating) {
        if (mListener != null) {
            mListener.onNavDrawerStateChanged(isOpen, isAnimating);
        }
    }

    private void onNavDrawerItemClicked(final int item) {
        // The drawer closes even when the activity's own row is tapped; in that case no screen
        // starts.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        if (item == mSelfItem) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread through mHandler, after NAVDRAWER_LAUNCH_DELAY
                // milliseconds.
                goToNavDrawerItem(item);
            }
        }, NAVDRAWER_LAUNCH_DELAY);
    }

    private void goToNavDrawerItem(int item) {
        Intent intent;
        switch (item) {
            case NAVDRAWER_ITEM_HOME:
                intent = new Intent(mActivity, UserDashboardActivity.class);
                // Returns to the dashboard already in the task instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case NAVDRAWER_ITEM_ABOUT:
                // Unlike Home, About has no flags, so each visit starts a new activity.
                intent = new Intent(mActivity, AboutActivity.class);
                break;
            default:
                // An id with no case starts nothing.
                return;
        }
        mActivity.startActivity(intent);
    }

    private static String getItemTitle(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_HOME:
                return "Home";
            case NAVDRAWER_ITEM_ABOUT:
                return "About";
        }
        // An unknown id gets an empty title here and icon 0 below, but only NAVDRAWER_ITEMS values
        // reach these methods.
        return "";
    }

    private static int getItemIcon(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_HOME:
                return R.drawable.dummy_profile_icon_solid_circle;
            case NAVDRAWER_ITEM_ABOUT:
                return R.drawable.description_icon_solid_circle;
        }
        return 0;
    }

    private int dpToPx(int dp) {
        // The result is rounded to the nearest pixel, so 48 dp at density 1.5 becomes 72 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mActivity.getResources().getDisplayMetrics()));
    }
}
