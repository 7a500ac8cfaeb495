/*
 * Hosts a four-tab franchise screen. The intent's data URI is parsed for context and profile type
 * and id, and those values build one URI per tab (home, schools, members, options), which the
 * pager adapter registers. createFragment maps each tab URI to a new fragment. When a fragment
 * starts, onFragmentStarted matches its URI again and attaches a presenter fragment that pairs it
 * with a model, its query and its user actions. Stopping a fragment removes that presenter under
 * the same tag. The four URI fields are set in initializeViewPager, and both dispatch methods
 * compare against them.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsFragment;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.TabFragmentPageAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FranchiseDashboardActivity extends BaseActivity {

    Context mContext = null;
    ViewPager mViewPager = null;
    TabFragmentPageAdapter mViewPagerAdapter = null;
    TabLayout mTabLayout = null;

    /**
     * One URI per tab. It also identifies the tab: createFragment and onFragmentStarted test the
     * URIs in order and act on the first one that is equal.
     */
    private Uri mHomeFragmentUri;
    private Uri mSchoolsFragmentUri;
    private Uri mMembersFragmentUri;
    private Uri mOptionsFragmentUri;
    private FranchiseDashboardFragment mBodyFragment;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;

    private Menu menu;
    private Uri mInvokeUri;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.franchise_dashboard_activity);

        // The tab URIs built in initializeViewPager come from the context type/id and profile
        // type/id read from this data URI.
        mInvokeUri = getIntent().getData();
        mCtxType = NavigationHelper.getCtxType(mInvokeUri);
        mCtxId = NavigationHelper.getCtxId(mInvokeUri);
        mProfileType = NavigationHelper.getType(mInvokeUri);
        mProfileId = NavigationHelper.getId(mInvokeUri);

        // Runs after the four ids are parsed, because the tab URIs are built from them.
        initializeViewPager();
    }
    
    @Override
    public FragmentBase createFragment(Uri uri){
        // Returns a new fragment for a tab URI. Schools and members both get a ConnectionsFragment
        // and differ only by their URIs. A URI that matches no tab yields null.
        if(uri.equals(mOptionsFragmentUri))
            return new FranchiseOptionsFragment();
        else if(uri.equals(mMembersFragmentUri))
            return new ConnectionsFragment();
        else if(uri.equals(mSchoolsFragmentUri))
            return new ConnectionsFragment();
        else if(uri.equals(mHomeFragmentUri))
            return new FranchiseDashboardFragment();
        return null;
    }

    @Override
    public void onFragmentStarted(FragmentBase fragment){

        Uri fragmentUri = fragment.getIntentUri();
        // The tag is the fragment's URI prefixed with "presenter.". onFragmentStopped builds the
        // same string through concatenation, which calls toString, so start and stop refer to the
        // same presenter fragment.
        String presenterTag = "presenter." + fragment.getIntentUri().toString();

        if(fragmentUri.equals(mOptionsFragmentUri))
            initializeOptionsMvp(fragment, presenterTag);
        else if(fragmentUri.equals(mMembersFragmentUri))
            initializeConnectionsMvp(fragment, presenterTag);
        else if(fragmentUri.equals(mSchoolsFragmentUri))
            initializeConnectionsMvp(fragment, presenterTag);
        else if(fragmentUri.equals(mHomeFragmentUri))
            initializeDashboardMvp(fragment, presenterTag);
    }

    @Override
    public void onFragmentStopped(FragmentBase fragment){
        String presenterTag = "presenter." + fragment.getIntentUri();
        removePresenterFragment(presenterTag);
    }

    private void initializeViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mViewPagerAdapter = new TabFragmentPageAdapter(this, getFragmentManager());

        //Home tab
        mHomeFragmentUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
        mViewPagerAdapter.addFragment(mHomeFragmentUri, "HOME", R.drawable.ic_franchise_white_24dp);

        //Schools tab
        mSchoolsFragmentUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "schools");
        // The added hasAdd=true parameter is part of the stored URI, so the later equality checks
        // compare against this final value rather than the plain connection URI.
        mSchoolsFragmentUri = NavigationHelper.addParam(mSchoolsFragmentUri,"hasAdd","true");
        mViewPagerAdapter.addFragment(mSchoolsFragmentUri, "SCHOOLS", R.drawable.ic_school_white_24dp);
        
        //Members tab
        mMembersFragmentUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "members");
        mMembersFragmentUri = NavigationHelper.addParam(mMembersFragmentUri,"hasAdd","true");
        mViewPagerAdapter.addFragment(mMembersFragmentUri, "MEMBERS", R.drawable.ic_person_white_24dp);
        
        //Options
        mOptionsFragmentUri = NavigationHelper.getDashboardUri("none","none",mProfileType, mProfileId);
        // Options uses a dashboard URI whose context is the literal "none"/"none" instead of the
        // parsed context values.
        mViewPagerAdapter.addFragment(mOptionsFragmentUri, "OPTIONS", R.drawable.ic_menu_white_24dp);

        // Keeps one page on each side of the current tab alive, so a one-step swipe does not
        // destroy the neighbouring fragment.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mViewPager);

        // Replaces each tab's view with the adapter's icon view. This must come after
        // setupWithViewPager, which creates one tab per adapter page.
        for(int i=0; i<mViewPagerAdapter.getCount(); i++){
            mTabLayout.getTabAt(i).setCustomView(mViewPagerAdapter.getIconTabAtIndex(i));
        }

        // Tab selection goes through a listener that the adapter builds around this pager.
        mTabLayout.setOnTabSelectedListener(mViewPagerAdapter.getTabListener(mViewPager));
        mViewPagerAdapter.addListener(this);
    }

    private void initializeOptionsMvp(FragmentBase fragment, String presenterTag){

        getFragmentManager();

        // Options and dashboard fragments receive the support action bar. Connection fragments are
        // not given one.
        fragment.setActionBar(getSupportActionBar());
        QueryEnum[] qe = new QueryEnum[1];
        qe[0] = FranchiseOptionsModel.ModelQueryEnum.PROFILE_ID;
        UserActionEnum[] uae = new UserActionEnum[2];
        uae[0] = FranchiseOptionsModel.ModelUserActionEnum.RELOAD;
        uae[1] = FranchiseOptionsModel.ModelUserActionEnum.FINISH;

        // Registers the presenter under presenterTag. It joins the fragment with a new options
        // model, the single PROFILE_ID query, and the RELOAD and FINISH actions.
        addPresenterFragment(presenterTag, fragment , new FranchiseOptionsModel(mContext), qe, uae);
    }

    private void initializeDashboardMvp(FragmentBase fragment, String presenterTag) {
        fragment.setActionBar(getSupportActionBar());
        QueryEnum[] qe = new QueryEnum[1];
        qe[0] = FranchiseDashboardModel.ModelQueryEnum.PROFILE_ID;
        UserActionEnum[] uae = new UserActionEnum[1];
        uae[0] = FranchiseDashboardModel.ModelUserActionEnum.RELOAD;

        addPresenterFragment(presenterTag, fragment , new FranchiseDashboardModel(mContext), qe, uae);
    }

    /**
     * Serves both the schools and members tabs with the same query and action. The only difference
     * between them is the fragment's URI.
     */
    private void initializeConnectionsMvp(FragmentBase fragment, String presenterTag) {
        QueryEnum[] qe = new QueryEnum[1];
        qe[0] = ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID;
        UserActionEnum[] uae = new UserActionEnum[1];
        uae[0] = ConnectionsModel.ModelUserActionEnum.RELOAD;

        addPresenterFragment(presenterTag, fragment , new ConnectionsModel(mContext), qe, uae);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableBackButton(this);

    }

    @Override
    protected int getSelfNavDrawerItem() {
        return -1;
    }


}
