/*
 * Shows the About tab of a child's dashboard as a single-column list, and saves self-reviews made
 * in that list. getDataUri answers the LOAD query with a dashboard Uri built from the intent Uri's
 * context and profile values. displayData rebuilds the list adapter from the KidDashboardModel
 * each time it is called. When a review is saved in a row, a progress dialog is shown and REVIEW
 * is sent to the model with the student id. onUserActionComplete hides the dialog and reloads
 * after a successful review.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_dashboard;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Review.ReviewItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.SelfReviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class KidDashboardFragment extends FragmentBase<KidDashboardModel>{
	private final static String TAG = LogUtils.makeLogTag(KidDashboardFragment.class);
	private StaggeredGridLayoutManager mStaggeredLayoutManager ;
	private MixedListAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private String mCtxId;
	private String mCtxType;
	private String mProfileType;
	private String mProfileId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.kid_dashboard_frag, container, false);
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.main_list);
		// One span with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, gives a plain
		// vertical list.
		mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, 1);
		mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
		return rootView;
	}
	
	@Override
	public void displayData(KidDashboardModel model, QueryEnum queryEnum) {
		MixedDataListSchema dataList = model.getData();
		// A new adapter is built on every call, so each load or reload fully replaces the list
		// contents.
		mAdapter = new MixedListAdapter(getContext(), dataList);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int index, Object item, ViewHolderBase.UserActions actionId) {
				// Only REVIEW_SAVED is handled, and the clicked item must then be a
				// SelfReviewItemViewHolder.HolderSchema.
				if(actionId == ViewHolderBase.UserActions.REVIEW_SAVED) {
					SelfReviewItemViewHolder.HolderSchema selfReview = (SelfReviewItemViewHolder.HolderSchema) item;
					ReviewItemSchema reviewItem = selfReview.reviewItem;
					fireReviewChangeEvent(reviewItem);
				} 
			}
		});
		
		String name = model.getStudentName();
		// When the model has no student name, the current title is left unchanged.
		if( name != null ) {
			setActivityTitle(name );
		}
		// Passing false keeps the existing row views for reuse by the new adapter.
		mRecyclerView.swapAdapter(mAdapter, false);
	}


	private void fireReviewChangeEvent(ReviewItemSchema selfReview) {
		Bundle b = new Bundle();
		// The student id is the profile id taken from this fragment's intent Uri.
		b.putString("studentId", NavigationHelper.getId(getIntentUri()));
		// The dialog stays up until onUserActionComplete hides it.
		showProgressDialog("Saving");
		fireUserActionEvent(ModelUserActionEnumBase.REVIEW, selfReview, b);
	}


	@Override
	public void setIntentUri(Uri intentUri) {
		super.setIntentUri(intentUri);
		// Caches the context and profile values as soon as the Uri is set.
		mCtxType = NavigationHelper.getCtxType(intentUri);
		mCtxId = NavigationHelper.getCtxId(intentUri);
		mProfileType = NavigationHelper.getType(intentUri);
		mProfileId = NavigationHelper.getId(intentUri);
	}
	
	/**
	 * get uri for the value of the enum in this fragment
	 */
	@Override
	public Uri getDataUri(QueryEnum queryID) {
		Uri dataUri = Uri.EMPTY;
		// Only LOAD gets a real Uri; every other query gets Uri.EMPTY.
		if( queryID == ModelQueryEnumBase.LOAD ) {
			mCtxType = NavigationHelper.getCtxType(mIntentUri);
			mCtxId = NavigationHelper.getCtxId(mIntentUri);
			mProfileType = NavigationHelper.getType(mIntentUri);
			mProfileId = NavigationHelper.getId(mIntentUri);
			dataUri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
		} 
		return dataUri;
	}
	
	
	@Override
	public void onUserActionComplete(UserActionEnum userAction, Bundle b) {
		super.onUserActionComplete(userAction, b);
		// The bundle must be non-null; a missing "isSuccess" key reads as false, so no reload
		// happens.
		boolean isSuccess = b.getBoolean("isSuccess");
		// The dialog is hidden for every completed action, not only REVIEW.
		hideProgressDialog();
		if( userAction == ModelUserActionEnumBase.REVIEW) {
			if( isSuccess) {
				reload();
			}
		}
	}
	
	
}
