/*
 * Builds the group dashboard screen: a fixed header fragment shows the group profile, and a tabbed
 * ViewPager holds an announcements tab and an options tab. onCreate reads the profile type and id
 * from the launching intent's data Uri and derives one Uri per tab from it. It then wires the
 * header fragment's presenter. createFragment turns each tab Uri into a new fragment. When a tab
 * fragment starts, onFragmentStarted matches its Uri against the stored tab Uris to pick the
 * model, queries and user actions. onFragmentStopped removes that presenter again under the same
 * "presenter." plus Uri tag.
 */
package com.ixrevik.konnect.c1.activities.group.group_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.announcements.dashboard.AnnouncementsFragment;
import com.ixrevik.konnect.c1.activities.announcements.dashboard.AnnouncementsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.TabFragmentPageAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class GroupDashboardActivity extends BaseActivity {

    ViewPager mViewPager = null;
    TabFragmentPageAdapter mViewPagerAdapter = null;
    TabLayout mTabLayout = null;

    Context mContext;
    private Uri mInvokeUri;
    private String mProfileType;
    private String mProfileId;
    /**
     * The tab Uris are built in initializeViewPager; createFragment and onFragmentStarted compare
     * incoming Uris against them with equals, so a Uri that differs in any part matches neither
     * tab.
     */
    private Uri mAnnouncementUri;
    private Uri mOptionsUri;
    private GroupDashboardFragment mBodyFragment;
    private Menu menu;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.group_dashboard_activity);

        // Get details from Intent
        mInvokeUri = getIntent().getData();
        // mProfileType and mProfileId must be set before initializeViewPager runs, because both
        // tab Uris are built from them.
        mProfileType = NavigationHelper.getType(mInvokeUri);
        mProfileId = NavigationHelper.getId(mInvokeUri);

        // initialize the activity
        initializeViewPager();
        initializeProfileMvp(mInvokeUri);

    }

    @Override
    public FragmentBase createFragment(Uri dataUri) {
        // Any Uri other than the two tab Uris yields null. For example, the announcements Uri
        // yields a new AnnouncementsFragment and the options Uri a new GroupOptionsFragment.
        FragmentBase fragToReturn = null;
        if (dataUri.equals(mOptionsUri)) {
            fragToReturn = new GroupOptionsFragment();
        } else if (dataUri.equals(mAnnouncementUri)){
            fragToReturn = new AnnouncementsFragment();
        }
        return fragToReturn;
    }

    @Override
    public void onFragmentStarted(FragmentBase fragment) {
        Uri fragInvokeUri = fragment.getIntentUri();
        // Each tab gets its own presenter key, such as "presenter." followed by the options Uri.
        // onFragmentStopped rebuilds the same string, because string concatenation calls toString
        // on the Uri, so the two tags match.
        String presenterTag = "presenter." + fragment.getIntentUri().toString();

        if (fragInvokeUri.equals(mOptionsUri)) {
            initializeOptionsMvp(fragment, presenterTag);
        } else if (fragInvokeUri.equals(mAnnouncementUri)){
            initializeAnnouncementMvp(fragment, presenterTag);
        }

    }

    @Override
    public void onFragmentStopped(FragmentBase fragment) {
        String presenterTag = "presenter." + fragment.getIntentUri();
        removePresenterFragment(presenterTag);
    }

    private void initializeViewPager() {

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPagerAdapter = new TabFragmentPageAdapter(this, getFragmentManager());

        String ctxType = NavigationHelper.getCtxType(mInvokeUri);
        String ctxId = NavigationHelper.getCtxId(mInvokeUri);

        // Tabs are added in this order, so announcements is the first page and options the second.
        // The strings are the tab labels.
        mAnnouncementUri = NavigationHelper.getAnnouncementUri(ctxType, ctxId, mProfileType, mProfileId);
        mViewPagerAdapter.addFragment(mAnnouncementUri, "ANNOUNCEMENTS");

        mOptionsUri = NavigationHelper.getOptionsUri(ctxType, ctxId, mProfileType, mProfileId);
        mViewPagerAdapter.addFragment(mOptionsUri, "OPTIONS");

        // A limit of 1 keeps one page on each side alive, so with two tabs neither tab fragment is
        // torn down when the user swipes between them.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager fills the TabLayout from the pager's adapter and keeps the selected
        // tab in step with the visible page.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    private void initializeProfileMvp(Uri invokeUri) {
        // The cast assumes the layout set in onCreate holds a GroupDashboardFragment with this id,
        // so setContentView must run first.
        mBodyFragment = (GroupDashboardFragment) getFragmentManager().findFragmentById(R.id.group_dashboard_frag);
        // Gives the header fragment the launching Uri, from which it extracts the context and
        // profile parts that its getDataUri needs.
        mBodyFragment.setIntentUri(invokeUri);

        // The header has a single fixed tag, unlike the tab presenters, whose tags are derived
        // from each fragment's Uri.
        String presenterTag = "Presenter.Profile";

        // Model Queries implemented for this fragment
        QueryEnum[] queries = new QueryEnum[]{
                GroupDashboardModel.ModelQueryEnum.PROFILE_ID,
        };

        // Model userActions implemented for this fragment
        UserActionEnum[] userActions = new UserActionEnum[]{
                GroupDashboardModel.ModelUserActionEnum.RELOAD
        };

        GroupDashboardModel model = new GroupDashboardModel(mContext);

        addPresenterFragment(presenterTag, mBodyFragment, model, queries, userActions);
    }

    private void initializeAnnouncementMvp(FragmentBase fragment, String presenterTag) {

        // Model Queries implemented for this fragment
        QueryEnum[] queries = new QueryEnum[]{
                AnnouncementsModel.ModelQueryEnum.ANNOUNCEMENTS_ALL,
        };

        // Model userActions implemented for this fragment
        UserActionEnum[] userActions = new UserActionEnum[]{
                AnnouncementsModel.ModelUserActionEnum.RELOAD,
                AnnouncementsModel.ModelUserActionEnum.REMOVE,
        };

        AnnouncementsModel model = new AnnouncementsModel(mContext);

        addPresenterFragment(presenterTag, fragment, model, queries, userActions);

    }

    private void initializeOptionsMvp(FragmentBase fragment, String presenterTag) {

        getFragmentManager();
        // The options fragment receives the support action bar before its presenter is set up.
        fragment.setActionBar(getSupportActionBar());

        // Model Queries implemented for this fragment
        QueryEnum[] queries = new QueryEnum[]{
                GroupOptionsModel.ModelQueryEnum.PROFILE_ID,
        };

        // Model userActions implemented for this fragment
        UserActionEnum[] userActions = new UserActionEnum[]{
                GroupOptionsModel.ModelUserActionEnum.RELOAD,
                GroupOptionsModel.ModelUserActionEnum.FINISH
        };

        GroupOptionsModel model = new GroupOptionsModel(mContext);

        // FINISH is one of the actions here, and GroupOptionsFragment.onUserActionComplete reacts
        // to it by finishing this activity.
        addPresenterFragment(presenterTag, fragment, model, queries, userActions);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate, so the base class has finished its own post-create setup
        // before the back button is enabled.
        enableBackButton(this, true);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets Android display the menu that the base class populated.
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
