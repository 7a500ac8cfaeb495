/*
 * Screen for a single feed. It reads profile, context and feed id values from the intent's data
 * URI, gives that URI to the FeedViewFragment declared in its layout, and attaches the fragment to
 * a new FeedViewModel through addPresenterFragment for the FEED query and the RELOAD, DOWNLOAD and
 * LIKE actions. On resume it offsets the shadow and the fragment's padding by the action bar
 * height. A granted write-storage permission sends control back to the fragment to save its
 * pending image.
 */
package com.ixrevik.konnect.c1.activities.feed.feedview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;

/*
Activity showing a single feed with its items.
 */

public class FeedViewActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    Context currentContext;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;
    private String mFeedId;
    // Feed View fragment
    private FeedViewFragment mBodyFragment;
    private Uri mIntentUri;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both the platform and
        // support versions run before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        currentContext=this;
        setContentView(R.layout.activity_feed_complete_view);

        // Every navigation value on this screen comes from the intent's data URI.
        mIntentUri = getIntent().getData();
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);

        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);

        //get feedId from Uri
        mFeedId = NavigationHelper.getCustomPath1(mIntentUri);

        // The fragment comes from the layout set by setContentView, so this lookup has to follow
        // it. The fragment's getDataUri answers the FEED query with the URI given here.
        mBodyFragment = (FeedViewFragment)getFragmentManager().findFragmentById(R.id.feed_view_frag);
        mBodyFragment.setIntentUri(mIntentUri);

        // Only this query and these three actions are registered with the presenter for the model.
        QueryEnum[] queries = {FeedViewModel.ModelQueryEnum.FEED};
        UserActionEnum[] actions = {
                FeedViewModel.ModelUserActionEnum.RELOAD,
                FeedViewModel.ModelUserActionEnum.DOWNLOAD,
                FeedViewModel.ModelUserActionEnum.LIKE
        };

        FeedViewModel model = new FeedViewModel(currentContext);
        addPresenterFragment("Presenter.default", mBodyFragment, model, queries, actions);
        //set previous icon
        enableBackButton(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
       // Returning false leaves the menu click unhandled.
       return  false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // calculate ActionBar height, and pass it to header view controller, this is needed
        // because DrawShadowFrameLayout draws a shadow below the action bar.
        int actionBarSize = UIUtils.calculateActionBarSize(this);
        DrawShadowFrameLayout drawShadowFrameLayout =
                (DrawShadowFrameLayout) findViewById(R.id.main_content);
        if (drawShadowFrameLayout != null) {
            drawShadowFrameLayout.setShadowTopOffset(actionBarSize);
        }

        // The same action bar height becomes the fragment's top padding, so the list starts below
        // the bar.
        mBodyFragment.setTopPadding(actionBarSize);
    }

    /**
     * Must equal the request code used by FeedViewFragment.saveImageToLocal; both are 101.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The fragment requests the permission through its activity, so the result arrives here.
        // On a grant, saveImageToLocal runs again and writes the bitmap it is still holding.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save the pending image now that storage permission is granted
                    mBodyFragment.saveImageToLocal();
                }
            }
        }
    }

}
