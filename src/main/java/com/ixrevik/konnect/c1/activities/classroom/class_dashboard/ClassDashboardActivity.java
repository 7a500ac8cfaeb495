/*
 * Builds a tabbed class screen from the ids carried in the launching intent's data URI.
 * initializeViewPager turns those ids into five tab URIs and registers them with a
 * TabFragmentPageAdapter; the order of registration is the order of the tabs. createFragment and
 * onFragmentStarted both identify a tab by comparing its URI with the stored ones. createFragment
 * uses that match to choose the fragment class, and onFragmentStarted uses it to attach a model
 * and presenter under the key "presenter." plus the URI, which onFragmentStopped later removes.
 * The tab URIs are set in onCreate, before any fragment can be matched, and a toolbar menu opens
 * SearchActivity.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.diary.class_diary.ClassDiaryFragment;
import com.ixrevik.konnect.c1.activities.classroom.diary.class_diary.ClassDiaryModel;
import com.ixrevik.konnect.c1.activities.classroom.parents.ParentsFragment;
import com.ixrevik.konnect.c1.activities.classroom.parents.ParentsModel;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsModel;
import com.ixrevik.konnect.c1.activities.search.SearchActivity;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsFragment;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.TabFragmentPageAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.Date;

public class ClassDashboardActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    Context mContext;
    /**
     * The URI this activity was launched with; its id, type, context id and context type are read
     * once in onCreate and reused for every tab URI.
     */
    private Uri mInvokeUri;
    private Uri mOptionsUri;
    /**
     * The tab URIs below are kept because tabs are told apart only by Uri.equals against these
     * exact instances' values, so rebuilding one with other arguments would make its tab
     * unmatched.
     */
    private Uri mDashboardUri;
    private Uri mAnnouncementUri;
    private Uri mDiaryFragmentUri;
    private Uri mParentsFragmentUri;
    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;
    private Menu menu;
    ViewPager mViewPager = null;
    TabFragmentPageAdapter mViewPagerAdapter = null;
    TabLayout mTabLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.class_dashboard_activity);
        mInvokeUri = getIntent().getData();
        mProfileId = NavigationHelper.getId(mInvokeUri);
        mProfileType = NavigationHelper.getType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);
        mCtxType = NavigationHelper.getCtxType(mInvokeUri);

        initializeViewPager();
    }

    private void initializeViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPagerAdapter = new TabFragmentPageAdapter(this, getFragmentManager());

        // Added first, so the dashboard is tab index 0; each addFragment call appends the next
        // tab, giving HOME, ANNOUNCEMENTS, DIARY, PARENTS, OPTIONS.
        mDashboardUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);

        mViewPagerAdapter.addFragment(mDashboardUri, "HOME", R.drawable.ic_classroom_white_24dp);

        mAnnouncementUri = NavigationHelper.getAnnouncementUri(mCtxType, mCtxId, mProfileType, mProfileId);

        mViewPagerAdapter.addFragment(mAnnouncementUri, "ANNOUNCEMENTS", R.drawable.ic_feed_white_24dp);

        // Date's getters are used here: getYear counts years from 1900, so 1900 is added, while
        // getMonth stays zero-based (January is 0) when passed on and getDate is the day of the
        // month.
        Date now = new Date();
        int year = 1900 + now.getYear();
        int month = now.getMonth();
        int day = now.getDate();
        String day_string = "get";

        // Unlike the other tabs, the diary URI uses only the profile type and id, plus the date
        // read above, so the diary tab stays on the date of creation until the activity is
        // recreated.
        mDiaryFragmentUri = NavigationHelper.getDiaryUri(mProfileType, mProfileId, "diary", null, year, month, day, day_string);

        mViewPagerAdapter.addFragment(mDiaryFragmentUri, "DIARY", R.drawable.ic_book_white_24dp);

        mParentsFragmentUri = NavigationHelper.getClassParentsUri(mCtxType, mCtxId, mProfileType, mProfileId);

        mViewPagerAdapter.addFragment(mParentsFragmentUri, "PARENTS", R.drawable.ic_guardian_white_24dp);

        mOptionsUri = NavigationHelper.getOptionsUri(mCtxType, mCtxId, mProfileType, mProfileId);
        mViewPagerAdapter.addFragment(mOptionsUri, "OPTIONS", R.drawable.ic_menu_white_24dp);

        // The pager keeps one page on each side of the visible one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Must run before the loop below, because that loop asks the tab layout for one tab per
        // adapter page and calls setCustomView on each without a null check.
        mTabLayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
            // Replaces each tab's default view with the icon view the adapter built for that
            // index.
            mTabLayout.getTabAt(i).setCustomView(mViewPagerAdapter.getIconTabAtIndex(i));
        }

        // Tab selection is handled by a listener the adapter provides for this pager.
        mTabLayout.setOnTabSelectedListener(mViewPagerAdapter.getTabListener(mViewPager));

        mViewPagerAdapter.addListener(this);
    }

    /**
     * Options tab: a ClassOptionsModel answering the PROFILE_ID query and the RELOAD action,
     * registered under the given presenter id.
     */
    private void initializeOptionsMvp(FragmentBase fragmentBase, String id) {
        getFragmentManager();

        QueryEnum qes[] = { ClassOptionsModel.ModelQueryEnum.PROFILE_ID};
        UserActionEnum uaes[] = {ClassOptionsModel.ModelUserActionEnum.RELOAD};

        ClassOptionsModel model =
                new ClassOptionsModel(mContext);
        addPresenterFragment(id, fragmentBase, model, qes, uaes);
    }

    private void initializeDashboardMvp(FragmentBase fragmentBase, String id) {
        // Gives the dashboard fragment the support action bar before its presenter is added.
        fragmentBase.setActionBar(getSupportActionBar());
        QueryEnum qes[] = { ClassDashboardModel.ModelQueryEnum.PROFILE_ID};
        UserActionEnum uaes[] = {ClassDashboardModel.ModelUserActionEnum.RELOAD};

        ClassDashboardModel model =
                new ClassDashboardModel(mContext);
        addPresenterFragment(id, fragmentBase, model, qes, uaes);
    }

    private void initializeConnectionsMvp(FragmentBase fragmentBase, String id) {
        Uri uri = fragmentBase.getIntentUri();
        String type = NavigationHelper.getType(uri);

        QueryEnum qes[] = { ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID};
        UserActionEnum uaes[] = {ConnectionsModel.ModelUserActionEnum.RELOAD};

        ConnectionsModel model =
                new ConnectionsModel(mContext);
        addPresenterFragment(id, fragmentBase, model, qes, uaes);
    }


    /**
     * Announcements tab: a FeedsModel that loads FEEDS_ALL and accepts RELOAD, REMOVE and
     * SEND_SMS.
     */
    private void initializeFeedMvp(FragmentBase fragmentBase, String id) {
        QueryEnum qes[] = { FeedsModel.ModelQueryEnum.FEEDS_ALL};
        UserActionEnum uaes[] = { FeedsModel.ModelUserActionEnum.RELOAD, FeedsModel.ModelUserActionEnum.REMOVE, FeedsModel.ModelUserActionEnum.SEND_SMS  };

        FeedsModel model = new FeedsModel(mContext);
        addPresenterFragment(id, fragmentBase, model, qes, uaes);
    }

    /**
     * Diary tab: a ClassDiaryModel with the LOAD_ALL query and RELOAD action.
     */
    private void initializeDiaryMvp(FragmentBase fragmentBase, String id) {
        QueryEnum qes[] = { ClassDiaryModel.ModelQueryEnum.LOAD_ALL};
        UserActionEnum uaes[] = { ClassDiaryModel.ModelUserActionEnum.RELOAD};

        ClassDiaryModel model = new ClassDiaryModel(mContext);
        addPresenterFragment(id, fragmentBase, model, qes, uaes);
    }

    /**
     * Parents tab: a ParentsModel with the LOAD_ALL query and RELOAD action.
     */
    private void initializeParentsMvp(FragmentBase fragmentBase, String id) {
        QueryEnum qes[] = { ParentsModel.ModelQueryEnum.LOAD_ALL};
        UserActionEnum uaes[] = { ParentsModel.ModelUserActionEnum.RELOAD};

        ParentsModel model = new ParentsModel(mContext);
        addPresenterFragment(id, fragmentBase, model, qes, uaes);
    }


    @Override

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);

    }

    @Override
    public FragmentBase createFragment(Uri intentUri) {
        // Any URI matching none of the five tab URIs falls through to a ConnectionsFragment.
        if (intentUri.equals(mAnnouncementUri))
            return new FeedsFragment();
        else if(intentUri.equals(mDashboardUri))
            return new ClassDashboardFragment();
        else if (intentUri.equals(mDiaryFragmentUri))
            return new ClassDiaryFragment();
        else if (intentUri.equals(mParentsFragmentUri))
            return new ParentsFragment();
        else if(intentUri.equals(mOptionsUri))
            return new ClassOptionsFragment();
        else
            return new ConnectionsFragment();
    }

    @Override
    public void onFragmentStarted(FragmentBase fragmentBase) {
        Uri uri = fragmentBase.getIntentUri();
        // The key must match the one built in onFragmentStopped; both concatenate "presenter."
        // with the URI's string form. A URI matching no branch below gets no presenter.
        String id = "presenter." + fragmentBase.getIntentUri().toString();
        if (uri.equals(mAnnouncementUri))
            initializeFeedMvp(fragmentBase, id);
        else if(uri.equals(mDashboardUri))
            initializeDashboardMvp(fragmentBase, id);
        else if (uri.equals(mDiaryFragmentUri))
            initializeDiaryMvp(fragmentBase, id);
        else if (uri.equals(mParentsFragmentUri))
            initializeParentsMvp(fragmentBase, id);
        else if(uri.equals(mOptionsUri))
            initializeOptionsMvp(fragmentBase, id);
    }

    @Override
    public void onFragmentStopped(FragmentBase fragmentBase) {
        String id = "presenter." + fragmentBase.getIntentUri();
        // Removes the presenter registered for this fragment's URI, using the same key scheme as
        // onFragmentStarted.
        removePresenterFragment(id);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is kept in a field, and toolbar item clicks are routed to onMenuItemClick.
        getMenuInflater().inflate(R.menu.class_dashboard_menu, menu);
        this.menu = menu;

        getActionBarToolbar().setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        // Search opens SearchActivity and settings is consumed without action; any other item
        // returns false so it counts as unhandled.
        switch (id) {
            case R.id.menu_search:
               startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.menu_settings:
                return true;
        }
        return false;
    }
}
