/*
 * Shows a school options list from `SchoolOptionsModel` in a RecyclerView. `onCreateView` inflates
 * the layout and attaches a linear layout manager, so it must run before `displayData`, which uses
 * the list view. `getDataUri` turns the intent URI's context and profile parts into the profile
 * URI for `PROFILE_ID`. `displayData` wraps the model's list in a new adapter, and
 * `onUserActionComplete` closes the activity on `FINISH`.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class SchoolOptionsFragment
	extends FragmentBase<SchoolOptionsModel> {

	private static final String TAG = LogUtils.makeLogTag(SchoolOptionsFragment.class);

	private String mCtxType;

	private String mCtxId;

	private String mProfileType;

	private String mProfileId;

	private RecyclerView mListView;

	private MixedDataListSchema mListData;

	private MixedListAdapter mListAdapter;

	private LinearLayoutManager mListLayoutManager;

	private SchoolProfileResponse mSchoolData;

	/**
	 * Returns the hosting activity, which is null while the fragment is detached.
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public View onCreateView
		(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.school_dashboard_frag, container, false);
		Activity activity = getActivity();
		this.mListView = (RecyclerView) rootView.findViewById(R.id.list);
		mListLayoutManager = new LinearLayoutManager(this.getContext());
		mListView.setLayoutManager(mListLayoutManager);
		return rootView;
	}

	@Override
	public void displayData(SchoolOptionsModel model, QueryEnum queryEnum) {
		// Each `PROFILE_ID` result builds a fresh adapter and swaps it in. The attached click
		// listener does nothing, so taps on rows have no effect here.
		if (queryEnum == SchoolOptionsModel.ModelQueryEnum.PROFILE_ID) {
			mListData = model.getListData();
			mListAdapter = new MixedListAdapter(this.getContext(), mListData);
			mListView.swapAdapter(mListAdapter, false);
			mListAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View clickedView, int position, Object withClickedData,
																ViewHolderBase.UserActions clickType) {

				}
			});
		}
	}


	@Override
	public Uri getDataUri(QueryEnum queryEnum) {
		// Non-`PROFILE_ID` queries get `Uri.EMPTY`. The four context and profile fields are
		// refreshed from `mIntentUri` on every call, whatever the query.
		Uri res = Uri.EMPTY;
		mCtxType = NavigationHelper.getCtxType(mIntentUri);
		mCtxId = NavigationHelper.getCtxId(mIntentUri);
		mProfileType = NavigationHelper.getType(mIntentUri);
		mProfileId = NavigationHelper.getId(mIntentUri);
		if (queryEnum == SchoolOptionsModel.ModelQueryEnum.PROFILE_ID) {
			res = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);
		}
		return res;
	}

	@Override
	public void onUserActionComplete(UserActionEnum action, Bundle data) {
		// Only `FINISH` is handled; any other action is ignored.
		if (action == SchoolOptionsModel.ModelUserActionEnum.FINISH) {
			getActivity().finish();
		}
	}

}
