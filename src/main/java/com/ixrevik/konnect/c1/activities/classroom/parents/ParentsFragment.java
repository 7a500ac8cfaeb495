/*
 * Shows a classroom's guardian summary as a vertical list. setIntentUri reads the context type and
 * id and the profile type and id from the incoming URI. getDataUri turns those four values into
 * the load path for the model's single query. displayData wraps the model's list in a fresh
 * MixedListAdapter. onCreateView must run before displayData, because it sets mRecyclerView.
 * setIntentUri must run before getDataUri, or the four path fields are still null.
 */
package com.ixrevik.konnect.c1.activities.classroom.parents;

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
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class ParentsFragment extends FragmentBase<ParentsModel> {
    private static final String TAG = LogUtils.makeLogTag(ParentsFragment.class);
    private MixedListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Uri mIntentUri;

    private String mProfileId;
    private String mProfileType;
    private String mCtxId;
    private String mCtxType;

    public ParentsFragment() {
    }

    /**
     * Returns the host activity as the context, so it is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is laid out as one item per row, using the shared default_list_frag layout.
        View view = inflater.inflate(
                R.layout.default_list_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);

        //TODO: make assumption that only 1 item per row
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerForHorizontal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManagerForHorizontal.setStackFromEnd(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        // mListeners is inherited from FragmentBase. Adding here is how user-action listeners
        // reach the fragment.
        this.mListeners.add(listener);
    }

    @Override
    public void displayData(ParentsModel model, QueryEnum qe) {
        // A new adapter is built on every load. Passing false to swapAdapter keeps the existing
        // item views so they can be reused rather than removed and recycled.
        mAdapter = new MixedListAdapter(getContext(), model.getData());
        mRecyclerView.swapAdapter(mAdapter, false);
    }

    @Override
    public Uri getDataUri(QueryEnum qe) {
        Uri uri = Uri.EMPTY;
        // Only LOAD_ALL has a path. Any other query gets Uri.EMPTY.
        if (qe == ParentsModel.ModelQueryEnum.LOAD_ALL) {
            // The segments are appended in a fixed order:
            // parents/ctxType/ctxId/profileType/profileId/get, under BASE_PATH. Each
            // build().buildUpon() pair reopens the URI just built, so the result is the same as
            // one builder chain.
            uri = NavigationHelper.BASE_PATH.buildUpon()
                    .appendPath("parents").build()
                    .buildUpon()
                    .appendPath(mCtxType).build()
                    .buildUpon()
                    .appendPath(mCtxId).build()
                    .buildUpon()
                    .appendPath(mProfileType).build()
                    .buildUpon()
                    .appendPath(mProfileId).build()
                    .buildUpon()
                    .appendPath("get").build();
        }
        return uri;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        // The base class keeps its own copy of the URI. The fields below cache the parsed parts
        // that getDataUri needs.
        super.setIntentUri(intentUri);
        mIntentUri = intentUri;

        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
    }
}
