/*
 * Shows one child's dashboard as four swipeable tabs: About, Feed, Diary and Options. Each tab is
 * identified by a Uri built from the context and profile values in the launching intent.
 * createFragment maps a Uri back to its fragment class. onFragmentStarted matches a started
 * fragment's Uri against the same stored fields and attaches a presenter that pairs it with its
 * model. The presenter is registered under "presenter." plus the Uri, and onFragmentStopped
 * removes it under that same tag. Because matching is by Uri equality, the stored Uri fields must
 * be set before any fragment is created or started.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment;
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsModel;
import com.ixrevik.konnect.c1.activities.kid.kid_diary.KidDiaryFragment;
import com.ixrevik.konnect.c1.activities.kid.kid_diary.KidDiaryModel;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.TabFragmentPageAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KidDashboardActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
	ViewPager mViewPager = null;
	TabFragmentPageAdapter mViewPagerAdapter = null;
	TabLayout mTabLayout = null;
	Context mContext;
	private Menu menu;
	private Uri mInvokeUri;
	private Uri mAnnouncementUri;
	private Uri mHomeFragmentUri;
	private String mCtxId;
	private String mCtxType;
	private String mProfileType;
	private String mProfileId;
	private Uri mOptionsFragmentUri;
	private Uri mDiaryFragmentUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.kid_dashboard_activity);
		// The intent's data Uri carries the context type and id and the profile type and id that
		// every tab Uri is built from.
		mInvokeUri = getIntent().getData();
		mCtxType = NavigationHelper.getCtxType(mInvokeUri);
		mCtxId = NavigationHelper.getCtxId(mInvokeUri);
		mProfileType = NavigationHelper.getType(mInvokeUri);
		mProfileId = NavigationHelper.getId(mInvokeUri);
		// Must run after the four fields above are parsed, because every tab Uri is derived from
		// them.
		initializeViewPager();
	}

	
	private void initializeViewPager() {
		// Look up the ViewPager layout in this activity
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPagerAdapter = new TabFragmentPageAdapter(this, getFragmentManager());
		
		mHomeFragmentUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
		// Tabs are added in this order, and the icon loop and getFragmentIndex below both work by
		// index into this adapter.
		mViewPagerAdapter.addFragment(mHomeFragmentUri, "About", R.drawable.ic_child_care_white_24dp);

		mAnnouncementUri = NavigationHelper.getAnnouncementUri(mProfileType, mProfileId);
		// The stored field is the Uri with hasAdd=false added, so createFragment and
		// onFragmentStarted compare against this form, not the bare announcement Uri.
		mAnnouncementUri = NavigationHelper.addParam(mAnnouncementUri, "hasAdd", "false");
		mViewPagerAdapter.addFragment(mAnnouncementUri, "Feed", R.drawable.ic_feed_white_24dp);
		
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed to getDiaryUri unchanged; the
		// date is fixed to the day the activity was created, in the device's time zone.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		mDiaryFragmentUri = NavigationHelper.getDiaryUri(mProfileType, mProfileId, "diary", null, year, month, day, "get");
		mViewPagerAdapter.addFragment(mDiaryFragmentUri, "DIARY", R.drawable.ic_book_white_24dp);
		
		mOptionsFragmentUri = NavigationHelper.getOptionsUri(mCtxType, mCtxId, mProfileType, mProfileId);
		mViewPagerAdapter.addFragment(mOptionsFragmentUri, "OPTIONS", R.drawable.ic_menu_white_24dp);
		
		mViewPager.setAdapter(mViewPagerAdapter);
		// Keeps one page on each side of the visible one alive.
		mViewPager.setOffscreenPageLimit(1);

		mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		mTabLayout.setupWithViewPager(mViewPager);	
		
		// Runs after setupWithViewPager, which creates the tabs, so getTabAt finds one tab per
		// adapter page to receive its icon view.
		for (int index = 0; index < mViewPagerAdapter.getCount(); index++) {
			mTabLayout.getTabAt(index).setCustomView(mViewPagerAdapter.getIconTabAtIndex(index));
		}
		
		// An optional "tabName" query parameter on the launching Uri selects the first page shown,
		// through getFragmentIndex.
		String paramValue = NavigationHelper.getParamValue(mInvokeUri, "tabName");
		mTabLayout.setOnTabSelectedListener(mViewPagerAdapter.getTabListener(mViewPager));
		mViewPagerAdapter.addListener(this);
		mViewPager.setCurrentItem(mViewPagerAdapter.getFragmentIndex(paramValue));
	}
	
	
    /**
     * Wires the Feed tab to a FeedsModel that loads FEEDS_ALL and accepts RELOAD.
     */
    private void initializeAnnouncementMvp(FragmentBase fragment, String uniquefragTag) {
		//create a presenter
		QueryEnum queriesList[] = new QueryEnum[] { FeedsModel.ModelQueryEnum.FEEDS_ALL } ;
		UserActionEnum userActionList[] = new UserActionEnum[] { FeedsModel.ModelUserActionEnum.RELOAD };
	    addPresenterFragment(uniquefragTag, fragment, new FeedsModel(mContext), queriesList, userActionList);
	}
	
    
	/**
	 * The About tab uses the queries KidDashboardModel declares itself, and accepts REVIEW and
	 * RELOAD; the fragment gets the support action bar so it can set the title.
	 */
	private FragmentBase initializeMvp(FragmentBase fragment, String uniquefragTag) {
		UserActionEnum userActionList[] = new UserActionEnum[] { ModelUserActionEnumBase.REVIEW, ModelUserActionEnumBase.RELOAD };
		Model<Object> dashboardModel = new KidDashboardModel(mContext);
		fragment.setActionBar(getSupportActionBar());
		addPresenterFragment(uniquefragTag, fragment, dashboardModel, dashboardModel.getQueries(), userActionList);
		return fragment;
	}
	
    
	private void initializeOptionsMvp(FragmentBase fragment, String uniquefragTag) {
		getFragmentManager();
		//create a presenter
		fragment.setActionBar(getSupportActionBar());
		// Options loads the profile id and accepts RELOAD and FINISH from the fragment.
		QueryEnum queriesList[] = new QueryEnum[] { KidOptionsModel.ModelQueryEnum.PROFILE_ID} ;
		UserActionEnum userActionList[] = new UserActionEnum[] { KidOptionsModel.ModelUserActionEnum.RELOAD, KidOptionsModel.ModelUserActionEnum.FINISH };
	    addPresenterFragment(uniquefragTag, fragment, new KidOptionsModel(mContext), queriesList, userActionList);
	}
	
	
	@Override
	public FragmentBase createFragment(Uri uri) {
		if(uri.equals(mOptionsFragmentUri)) {
			return new KidOptionsFragment();
		} else if(uri.equals(mAnnouncementUri)) {
			return new FeedsFragment();
		} else if(uri.equals(mHomeFragmentUri)) {
			return new KidDashboardFragment();
		} else if(uri.equals(mDiaryFragmentUri)) {
			return new KidDiaryFragment();
		} 
		// A Uri that matches none of the four stored tab Uris gets no fragment.
		return null;
	}
	

    private void initializeDiaryMvp(FragmentBase fragment, String uniquefragTag) {
		//create a presenter
		QueryEnum queriesList[] = new QueryEnum[] { KidDiaryModel.ModelQueryEnum.LOAD_ALL} ;
		UserActionEnum userActionList[] = new UserActionEnum[] { KidDiaryModel.ModelUserActionEnum.RELOAD };
	    // Diary loads all entries for the Uri built in initializeViewPager and accepts RELOAD.
	    addPresenterFragment(uniquefragTag, fragment, new KidDiaryModel(mContext), queriesList, userActionList);
	}
	

	@Override
	public void onFragmentStarted(FragmentBase fragement) {
		final Uri fragIntentUri = fragement.getIntentUri();
		// The tag must match the one built in onFragmentStopped so the presenter can be removed
		// later.
		final String uniquechatPresentFragTag= "presenter." + fragement.getIntentUri().toString();
        // A fragment whose Uri matches no tab gets no presenter.
        if(fragIntentUri.equals(mAnnouncementUri)) {
			initializeAnnouncementMvp(fragement, uniquechatPresentFragTag);
		} else if(fragIntentUri.equals(mOptionsFragmentUri)) {
			initializeOptionsMvp(fragement, uniquechatPresentFragTag);
		} else if(fragIntentUri.equals(mHomeFragmentUri)) {
			initializeMvp(fragement, uniquechatPresentFragTag);
		} else if(fragIntentUri.equals(mDiaryFragmentUri)) {
			initializeDiaryMvp(fragement, uniquechatPresentFragTag);
		}
	}

	
	@Override
	public void onFragmentStopped(FragmentBase fragment) {
		// String concatenation calls toString on the Uri, so this equals the tag built in
		// onFragmentStarted.
		String uniqueTag = "presenter." + fragment.getIntentUri();
		removePresenterFragment(uniqueTag);
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Enables the back button once creation has finished.
		enableBackButton(this);
	}
}
