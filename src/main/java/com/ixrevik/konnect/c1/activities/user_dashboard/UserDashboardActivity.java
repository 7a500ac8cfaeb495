/*
 * Hosts the signed-in user's dashboard as three swipeable tabs: home, notifications and options.
 * Each tab is identified by a URI that NavigationHelper builds from the current user's ID.
 * initializeViewPager registers those URIs with the tab adapter. createFragment later maps a URI
 * back to a fragment class, and onFragmentStarted and onFragmentStopped attach and detach a
 * model-backed presenter under a tag made from the same URI. The URI fields are the state that
 * ties these steps together, so a page's URI must be built before its fragment is created or
 * started. The activity also keeps a notification count badge in step with shared preferences,
 * opens search from the menu and exits on a double back press.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.announcements.dashboard.AnnouncementsFragment;
import com.ixrevik.konnect.c1.activities.announcements.dashboard.AnnouncementsModel;
import com.ixrevik.konnect.c1.activities.notifications.NotificationsFragment;
import com.ixrevik.konnect.c1.activities.notifications.NotificationsModel;
import com.ixrevik.konnect.c1.activities.search.SearchActivity;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsFragment;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.TabFragmentPageAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.ConfigManager;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

public class UserDashboardActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    Context mContext;
    ViewPager mViewPager = null;
    TabFragmentPageAdapter mViewPagerAdapter = null;
    TabLayout mTabLayout = null;

    private Uri mHomeFragmentUri;
    private Uri mOptionsFragmentUri;
    private Uri mInvokeUri;

    private Uri mAnnouncementUri;
    private Uri mConnectionFragmentUri;
    private Uri mGroupsFragmentUri;
    private Uri mNotificationsFragmentUri;

    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    /**
     * Holds the menu inflated in onCreateOptionsMenu.
     */
    private Menu menu;

    // Notification badge
    private TextView mNotificationTextView;

    /**
     * Index of the tab to open first; it stays 0 unless the launching intent carries
     * ACTIVITY_TAB_NUMBER.
     */
    private int mTabNumber;

    /**
     * Set by the first back press and cleared by a delayed handler three seconds later; a second
     * press while it is true leaves the activity.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mTabNumber = 0;

        setContentView(R.layout.user_dashboard_activity);

        mInvokeUri = getIntent().getData();
        // Both the context and the profile are the signed-in Parse user, so every tab URI built
        // below describes that user viewing their own data.
        mCtxType = "user";
        mCtxId = ParseUser.getCurrentUser().getObjectId();

        mProfileType = "user";
        mProfileId = ParseUser.getCurrentUser().getObjectId();

        //If there is any specific extras attached to Intent we get it here!!
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // getInt returns 0 when the key is absent, so extras without a tab number still open
            // the first tab.
            mTabNumber = extra.getInt("ACTIVITY_TAB_NUMBER");
        }

        // Request storage permissions if they are not granted yet
        if (ContextCompat.checkSelfPermission(UserDashboardActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Only the read permission is checked, but read and write are requested together; the
            // hex value is the request code handed back with the user's answer.
            ActivityCompat.requestPermissions(UserDashboardActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0x66);
        }
        // Runs after the intent has been read, because the pager needs the tab index and the user
        // IDs to be set first.
        initializeViewPager();
    }


    private void initializeViewPager() {

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPagerAdapter = new TabFragmentPageAdapter(this,getFragmentManager());
        // These URIs are kept in fields because createFragment and onFragmentStarted compare
        // against them later to decide which fragment and presenter each page gets.
        mHomeFragmentUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "user");
        mViewPagerAdapter.addFragment(mHomeFragmentUri, "HOME", R.drawable.ic_home_white_24dp);


        mNotificationsFragmentUri = NavigationHelper.getNotificationsUri(mProfileType,mProfileId);

        // The notifications tab gets the notification badge layout as a custom tab view rather
        // than a drawable icon; onSharedPreferenceChanged updates the count view inside it.
        mViewPagerAdapter.addFragmentWithCustomTabLayout(mNotificationsFragmentUri,"NOTIFICATIONS",
                R.layout.notification_badge, 0);

        mOptionsFragmentUri  = NavigationHelper.getDashboardUri(mCtxType,mCtxId,mProfileType,mProfileId);
        mViewPagerAdapter.addFragment(mOptionsFragmentUri, "OPTIONS", R.drawable.ic_menu_white_24dp);

        // With three pages and a limit of 3, every page stays alive while swiping, so no page is
        // destroyed and rebuilt on tab changes.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mViewPager);

        // Custom tab views must be set after setupWithViewPager, because that call rebuilds the
        // tabs from the adapter and would discard views set earlier; the loop bound is the same
        // count the tabs were just created from.
        for(int i = 0; i < mViewPagerAdapter.getCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(mViewPagerAdapter.getIconTabAtIndex(i));
        }
        mTabLayout.setOnTabSelectedListener(mViewPagerAdapter.getTabListener(mViewPager));
        mViewPagerAdapter.addListener(this);

        // Runs only after the adapter is attached; ViewPager clamps an index past the last page,
        // so an out-of-range ACTIVITY_TAB_NUMBER opens the last tab.
        mViewPager.setCurrentItem(mTabNumber);
        ConfigManager.getInstance();


    }


    /**
     * Registers a connections presenter whose model runs the owner-ID query and accepts RELOAD; it
     * is reached for any fragment URI that matches none of the dashboard tab URIs.
     */
    private void initializeConnectionsMvp(FragmentBase fragmentBase, String presenterTag) {
        fragmentBase.getIntentUri();

        QueryEnum[] paramsForQueries = new QueryEnum[1];
        paramsForQueries[0] = ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID;

        UserActionEnum[] userActionEnums = new UserActionEnum[1];
        userActionEnums[0] = ConnectionsModel.ModelUserActionEnum.RELOAD;
        addPresenterFragment(presenterTag, fragmentBase,
                new ConnectionsModel(mContext), paramsForQueries, userActionEnums);

    }

    /**
     * The notifications presenter accepts two actions, updating the notifications timestamp and
     * reloading, over the query for all notifications.
     */
    private void initializeNotificationsMvp(FragmentBase fragmentBase, String presenterTag) {

        QueryEnum[] paramsForQueries = new QueryEnum[1];
        paramsForQueries[0] = NotificationsModel.ModelQueryEnum.NOTIFICATIONS_ALL;

        UserActionEnum[] userActionEnums = new UserActionEnum[2];
        userActionEnums[0] = NotificationsModel.ModelUserActionEnum.UPDATE_NOTIFICATIONS_TIMESTAMP;
        userActionEnums[1] = NotificationsModel.ModelUserActionEnum.RELOAD;
        addPresenterFragment(presenterTag, fragmentBase,
                new NotificationsModel(mContext), paramsForQueries, userActionEnums);
    }

    /**
     * The home presenter runs LOAD_ALL of UserDashboardModel, the query that UserDashboardFragment
     * turns into a data URI in getDataUri and reruns in reload.
     */
    private FragmentBase initializeHomeMvp(FragmentBase fragmentBase, String presenterTag) {
        QueryEnum[] paramsForQueries = new QueryEnum[1];
        paramsForQueries[0] = UserDashboardModel.ModelQueryEnum.LOAD_ALL;

        UserActionEnum[] userActionEnums = new UserActionEnum[1];
        userActionEnums[0] = UserDashboardModel.ModelUserActionEnum.RELOAD;
        addPresenterFragment(presenterTag, fragmentBase,
                new UserDashboardModel(mContext), paramsForQueries, userActionEnums);
        return fragmentBase;
    }

    private void initializeOptionsMvp(FragmentBase fragmentBase, String presenterTag) {
        getFragmentManager();
        // The options fragment receives the activity's support action bar before its presenter is
        // registered.
        fragmentBase.setActionBar(getSupportActionBar());
        QueryEnum[] paramsForQueries = new QueryEnum[1];
        paramsForQueries[0] = UserOptionsModel.ModelQueryEnum.PROFILE_ID;

        UserActionEnum[] userActionEnums = new UserActionEnum[1];
        userActionEnums[0] = UserOptionsModel.ModelUserActionEnum.RELOAD;
        addPresenterFragment(presenterTag, fragmentBase,
                new UserOptionsModel(mContext), paramsForQueries, userActionEnums);
    }

    private void initializeAnnouncementMvp(FragmentBase fragmentBase, String presenterTag) {
        QueryEnum[] paramsForQueries = new QueryEnum[1];
        paramsForQueries[0] = AnnouncementsModel.ModelQueryEnum.ANNOUNCEMENTS_ALL;

        UserActionEnum[] userActionEnums = new UserActionEnum[1];
        userActionEnums[0] = AnnouncementsModel.ModelUserActionEnum.RELOAD;
        addPresenterFragment(presenterTag, fragmentBase,
                new AnnouncementsModel(mContext), paramsForQueries, userActionEnums);
    }


    @Override
    public FragmentBase createFragment(Uri intentUri) {
        FragmentBase fragmentBase;

        if (intentUri.equals(mAnnouncementUri)) {
            fragmentBase = new AnnouncementsFragment();
        } else if (intentUri.equals(mOptionsFragmentUri)) {
            fragmentBase = new UserOptionsFragment();
        } else if (intentUri.equals(mHomeFragmentUri)) {
            fragmentBase = new UserDashboardFragment();
        }else if(intentUri.equals(mNotificationsFragmentUri)){
            fragmentBase = new NotificationsFragment();
        }else {
            fragmentBase = new ConnectionsFragment();
        }
        return fragmentBase;
    }

    @Override
    public void onFragmentStarted(FragmentBase fragmentBase) {

        Uri intentUri = fragmentBase.getIntentUri();
        // The tag is the URI prefixed with "presenter.". onFragmentStopped rebuilds the identical
        // string, because string concatenation calls toString on the Uri, so the presenter removed
        // there is the one added here.
        String presenterTag = "presenter." + fragmentBase.getIntentUri().toString();

        if (intentUri.equals(mAnnouncementUri)) {
            initializeAnnouncementMvp(fragmentBase, presenterTag);
        } else if (intentUri.equals(mOptionsFragmentUri)) {
            initializeOptionsMvp(fragmentBase, presenterTag);
        }else if (intentUri.equals(mHomeFragmentUri)) {
            initializeHomeMvp(fragmentBase, presenterTag);
        }else if (intentUri.equals(mNotificationsFragmentUri)){
            initializeNotificationsMvp(fragmentBase,presenterTag);
        }else{
            initializeConnectionsMvp(fragmentBase, presenterTag);
        }
    }

    @Override
    public void onFragmentStopped(FragmentBase fragmentBase) {
        String presenterTag = "presenter." + fragmentBase.getIntentUri();
        removePresenterFragment(presenterTag);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Menu clicks are routed through the toolbar listener to onMenuItemClick; returning true
        // makes the menu show.
        getMenuInflater().inflate(R.menu.user_dashboard_menu, menu);
        this.menu = menu;
        getActionBarToolbar().setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item){
        switch (item.getItemId()) {
            // Only the search item is consumed; any other item returns false so it is left to
            // other handlers.
            case R.id.menu_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                return true;
            default:
                break;
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast and sets exit. A press at 2 s then finishes the
        // activity, while a press at 4 s finds exit already reset by the handler and shows the
        // toast again.
        if (exit) {
            super.onBackPressed(); // finish activity
            finish();
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is bound to the thread running onBackPressed, so the reset runs on that
            // same thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the notification count key matters; every other preference change is ignored.
        if(key.equals("com.ixrevik.konnect.c1.NotificationsCount")){
            // A missing count reads as 0, which hides the badge.
            int mNotificationCount = sharedPreferences.getInt("com.ixrevik.konnect.c1.NotificationsCount",0);

            // The badge view is looked up again on each change; if it is not in the view
            // hierarchy, the update is skipped.
            mNotificationTextView = (TextView) findViewById(R.id.actionbar_notification_textview);
            if(mNotificationTextView == null){
                return;
            }
            // A count of 5 shows "5"; a count of 0 or less hides the badge with GONE so it takes
            // no space.
            if(mNotificationCount > 0){
                mNotificationTextView.setVisibility(View.VISIBLE);
                mNotificationTextView.setText(String.valueOf(mNotificationCount));
            }else{
                mNotificationTextView.setVisibility(View.GONE);
            }


        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable  Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

}
