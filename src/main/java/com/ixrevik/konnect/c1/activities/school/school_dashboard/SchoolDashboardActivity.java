/*
 * Hosts a school's four tabs: HOME dashboard, ANNOUNCEMENTS feed, STUDENTS connections and
 * OPTIONS. Each tab is keyed by a URI built from the context and profile ids parsed from the
 * launching intent's data URI. When a tab fragment starts, its URI picks the model and the query
 * and action set wired to it through a presenter fragment tagged "presenter." plus the URI.
 * Stopping the fragment removes that presenter. onCreate must parse the intent before
 * initializeViewPager builds the tab URIs, since createFragment and onFragmentStarted compare
 * against those fields.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsModel;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsFragment;
import com.ixrevik.konnect.c1.fragments.connection.ConnectionsModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.TabFragmentPageAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class SchoolDashboardActivity extends BaseActivity {

	Context mContext;
	private Menu menu;

	ViewPager mViewPager = null;
	TabFragmentPageAdapter mViewPagerAdapter = null;
	TabLayout mTabLayout = null;
	/**
	 * The HOME, ANNOUNCEMENTS and OPTIONS URIs are kept for matching; the STUDENTS URI is not
	 * stored, so any URI matching none of these three is treated as the connections tab.
	 */
	private Uri mFeedUri;
	private Uri mDashboardUri;
	private Uri mOptionsUri;
	private String mCtxType;
	private String mCtxId;
	private Uri mInvokeUri;
	private String mProfileType;
	private String mProfileId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.school_dashboard_activity);

		// These four ids feed every tab URI built in initializeViewPager, which is why they are
		// read first.
		mInvokeUri = getIntent().getData();
		mCtxType = NavigationHelper.getCtxType(mInvokeUri);
		mCtxId = NavigationHelper.getCtxId(mInvokeUri);
		mProfileType = NavigationHelper.getType(mInvokeUri);
		mProfileId = NavigationHelper.getId(mInvokeUri);

		initializeViewPager();
	}

	@Override
	public FragmentBase createFragment(Uri uri) {
		// Matching is by URI equality; the final fallback is how the STUDENTS tab gets a
		// ConnectionsFragment.
		return uri.equals(mFeedUri) ? new FeedsFragment()
				: uri.equals(mDashboardUri) ? new SchoolDashboardFragment()
						: uri.equals(mOptionsUri) ? new SchoolOptionsFragment() : new ConnectionsFragment();
	}

	@Override
	public void onFragmentStarted(FragmentBase fragment) {
		Uri uri = fragment.getIntentUri();
		// The tag must equal the one built in onFragmentStopped; both give "presenter." +
		// uri.toString(), since string concatenation calls toString on the Uri, so stopping
		// removes the same presenter that starting added.
		String presenterFragTag = "presenter." + fragment.getIntentUri().toString();
		if (uri.equals(mFeedUri)) {
			initializeFeedMvp(fragment, presenterFragTag);
		} else if (uri.equals(mDashboardUri)) {
			initializeDashboardMvp(fragment, presenterFragTag);
		} else if (uri.equals(mOptionsUri)) {
			initializeProfileMvp(fragment, presenterFragTag);
		} else {
			initializeConnectionsMvp(fragment, presenterFragTag);
		}
	}

	@Override
	public void onFragmentStopped(FragmentBase fragment) {
		String presenterFragTag = "presenter." + fragment.getIntentUri();
		removePresenterFragment(presenterFragTag);
	}

	private void initializeViewPager() {
		mViewPager = findViewById(R.id.view_pager);
		BaseActivity context = this;

		// The order of the addFragment calls sets tab positions: HOME 0, ANNOUNCEMENTS 1, STUDENTS
		// 2, OPTIONS 3.
		mViewPagerAdapter = new TabFragmentPageAdapter(context, getFragmentManager());
		mDashboardUri = NavigationHelper.getDashboardUriV2(mCtxType, mCtxId, mProfileType, mProfileId);
		mViewPagerAdapter.addFragment(mDashboardUri, "HOME", R.drawable.ic_school_white_24dp);

		mFeedUri = NavigationHelper.getAnnouncementUri(mCtxType, mCtxId, mProfileType, mProfileId);
		mViewPagerAdapter.addFragment(mFeedUri, "ANNOUNCEMENTS", R.drawable.ic_feed_white_24dp);

		Uri iUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "students");
		// Only the STUDENTS tab URI carries hasAdd=true; it is otherwise built like the other
		// connection URIs.
		iUri = NavigationHelper.addParam(iUri, "hasAdd", "true");
		mViewPagerAdapter.addFragment(iUri, "STUDENTS", R.drawable.ic_face_white_24dp);

		mOptionsUri = NavigationHelper.getOptionsUri(mCtxType, mCtxId, mProfileType, mProfileId);
		mViewPagerAdapter.addFragment(mOptionsUri, "OPTIONS", R.drawable.ic_menu_white_24dp);

		// Keeps two pages on each side alive; from HOME, tabs 1 and 2 stay loaded while OPTIONS
		// may be destroyed and its presenter removed.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mViewPagerAdapter);

		mTabLayout = findViewById(R.id.sliding_tabs);
		mTabLayout.setupWithViewPager(mViewPager);
		// Custom icon views are set after setupWithViewPager, because that call creates the tabs
		// from the adapter and getTabAt would otherwise find none.
		for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
			mTabLayout.getTabAt(i).setCustomView(mViewPagerAdapter.getIconTabAtIndex(i));
		}
		// Replaces TabLayout's default selection handling with the adapter's listener, which is
		// bound to this ViewPager.
		TabLayout.OnTabSelectedListener tabSelectListener = mViewPagerAdapter.getTabListener(mViewPager);
		mTabLayout.setOnTabSelectedListener(tabSelectListener);

		mViewPagerAdapter.addListener(this);
	}

	/**
	 * The options tab, like HOME, is given the action bar. Its presenter handles the PROFILE_ID query and
	 * the RELOAD and FINISH actions.
	 */
	private void initializeProfileMvp(FragmentBase fragment, String presenterFragTag) {
		getFragmentManager();
		fragment.setActionBar(getSupportActionBar());
		QueryEnum[] queryEnums = { SchoolOptionsModel.ModelQueryEnum.PROFILE_ID };
		UserActionEnum[] userActionEnums = { SchoolOptionsModel.ModelUserActionEnum.RELOAD,
				SchoolOptionsModel.ModelUserActionEnum.FINISH };
		addPresenterFragment(presenterFragTag, fragment, new SchoolOptionsModel(mContext), queryEnums, userActionEnums);
	}

	/**
	 * The HOME tab gets the action bar, so its fragment can set the title; its presenter runs the
	 * PROFILE_ID query and handles RELOAD and REMOVE.
	 */
	private void initializeDashboardMvp(FragmentBase fragment, String presenterFragTag) {
		fragment.setActionBar(getSupportActionBar());
		QueryEnum[] queryEnums = { SchoolDashboardModel.ModelQueryEnum.PROFILE_ID };
		UserActionEnum[] userActionEnums = { SchoolDashboardModel.ModelUserActionEnum.RELOAD,
				SchoolDashboardModel.ModelUserActionEnum.REMOVE };
		addPresenterFragment(presenterFragTag, fragment, new SchoolDashboardModel(mContext), queryEnums,
				userActionEnums);
	}

	/**
	 * The STUDENTS tab gets no action bar; its presenter runs CONNECTION_OWNER_ID and handles only
	 * RELOAD.
	 */
	private void initializeConnectionsMvp(FragmentBase fragment, String presenterFragTag) {
		QueryEnum[] queryEnums = { ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID };
		UserActionEnum[] userActionEnums = { com.ixrevik.konnect.c1.fragments.connection.ConnectionsModel.ModelUserActionEnum.RELOAD };
		addPresenterFragment(presenterFragTag, fragment, new ConnectionsModel(mContext), queryEnums, userActionEnums);
	}

	/**
	 * The ANNOUNCEMENTS presenter loads all feeds and handles reload, removal and sending an SMS.
	 */
	private void initializeFeedMvp(FragmentBase fragment, String presenterFragTag) {
		QueryEnum[] queryEnums = { FeedsModel.ModelQueryEnum.FEEDS_ALL };
		UserActionEnum[] userActionEnums = { FeedsModel.ModelUserActionEnum.RELOAD,
				com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsModel.ModelUserActionEnum.REMOVE, com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsModel.ModelUserActionEnum.SEND_SMS };
		addPresenterFragment(presenterFragTag, fragment, new FeedsModel(mContext), queryEnums, userActionEnums);
	}

	@Override
	protected int getSelfNavDrawerItem() {
        return -1;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		enableBackButton(this);
	}


}
