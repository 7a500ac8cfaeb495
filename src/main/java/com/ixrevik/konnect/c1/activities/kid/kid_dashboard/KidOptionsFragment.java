/*
 * A fragment that shows a kid's option list from KidOptionsModel in a RecyclerView. onCreateView
 * creates the list with a vertical linear layout. The loader framework asks getDataUri for a URI
 * per query, and it builds the profile URI from the context and profile parts of mIntentUri. When
 * the PROFILE_ID data arrives, displayData builds a MixedListAdapter over the model's list. A
 * FINISH user action closes the hosting activity.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_dashboard;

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
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class KidOptionsFragment extends FragmentBase<KidOptionsModel> {
  private static final String TAG = LogUtils.makeLogTag(KidOptionsFragment.class);

  private RecyclerView mListView;
  private LinearLayoutManager mListLayoutManager;

  private MixedListAdapter mListAdapter;
  private MixedDataListSchema mListData;

  private String mCtxType, mCtxId, mProfileType, mProfileId;



  /**
   * Returns the hosting activity, which is null while the fragment is detached.
   */
  @Override
  public Context getContext() {
    return getActivity();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragView = inflater.inflate(R.layout.simple_list_frag, container, false);

    getActivity();

    mListView = (RecyclerView)fragView.findViewById(R.id.list);
    mListLayoutManager = new LinearLayoutManager(getContext());
    mListView.setLayoutManager(mListLayoutManager);

    return fragView;
  }


  @Override
  public void displayData(KidOptionsModel model, QueryEnum dataId) {
    if (dataId == KidOptionsModel.ModelQueryEnum.PROFILE_ID) {
      mListData = model.getData();
      // A fresh adapter is built on every PROFILE_ID delivery. Passing false to swapAdapter keeps
      // the existing views for reuse. Item clicks are received but do nothing.
      mListAdapter = new MixedListAdapter(getContext(), mListData);
      mListView.swapAdapter(mListAdapter, false);
      mListAdapter.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object item, ViewHolderBase.UserActions action) {

        }

      });
    }
  }


  @Override
  public Uri getDataUri(QueryEnum loaderId) {
    // Every other loader id gets Uri.EMPTY. The id fields are re-read from mIntentUri on every
    // call, so they follow the current intent.
    Uri dataUri = Uri.EMPTY;
    mCtxType = NavigationHelper.getCtxType(mIntentUri);
    mCtxId = NavigationHelper.getCtxId(mIntentUri);
    mProfileType = NavigationHelper.getType(mIntentUri);
    mProfileId = NavigationHelper.getId(mIntentUri);

    if (loaderId == KidOptionsModel.ModelQueryEnum.PROFILE_ID) {
      dataUri = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);
    }

    return dataUri;
  }


  @Override
  public void onUserActionComplete(UserActionEnum action, Bundle updateInfo) {
    if (action == KidOptionsModel.ModelUserActionEnum.FINISH) {
      getActivity().finish();
    }
  }




}
