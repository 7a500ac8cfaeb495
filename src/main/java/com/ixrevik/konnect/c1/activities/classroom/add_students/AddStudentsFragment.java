/*
 * Shows the students that can be added in a three-column grid with selection enabled, and turns
 * the chosen items into a submission. The activity calls setIntentUri first, which stores the URI
 * that getDataUri returns for LOAD_ALL and the values later copied into the payload. After each
 * load the presenter calls displayData, which rebuilds the adapter from the model's list. On save,
 * selected positions become student object ids, every item is disabled and RELOAD goes to the
 * listeners. onUserActionComplete shows the outcome and finishes the activity on success.
 */
package com.ixrevik.konnect.c1.activities.classroom.add_students;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that lets the user select students to add to a class.
 */
public class AddStudentsFragment extends FragmentBase<AddStudentsModel> {

    private static final String TAG = LogUtils.makeLogTag(AddStudentsFragment.class);

    /**
     * Filled by the presenter through addListener; each listener gets the RELOAD payload when save
     * is pressed.
     */
    private List<UpdatableView.UserActionListener> mListeners = new ArrayList<>();

    private RecyclerView mRecyclerView;
    /**
     * This is the same list the adapter shows, so an adapter position indexes it directly when
     * selections are read.
     */
    private List<Object> mObjects;
    private MixedListAdapter mAdapter;
    private GridLayoutManager mStaggeredLayoutManager;
    private String mProfileId;
    private String mProfileType;

    private String mCtxId;
    private String mCtxType;

    private Uri mIntentUri;
    /**
     * Counts adapter rebuilds so that each new adapter gets a distinct name, e.g.
     * MixedListAdapter_0, then MixedListAdapter_1.
     */
    private int refreshIndex;


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.school_class_student_add_frag, container, false);

        mRecyclerView = (RecyclerView) root.findViewById(R.id.class_student_edit_list);
        // Three spans per row; the span size lookup set in displayData widens placeholders to all
        // three.
        mStaggeredLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        refreshIndex = 0;

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void addListener(UpdatableView.UserActionListener userActionListener) {
        mListeners.add(userActionListener);
    }

    @Override
    public void displayData(AddStudentsModel data, QueryEnum query) {
        MixedDataListSchema mList = data.getData();
        mObjects = mList.dataList;
        /* Set up the recycler view */
        mAdapter = new MixedListAdapter(getContext(), mList);
        mAdapter.setAdapterName("MixedListAdapter_" + String.valueOf(refreshIndex));
        refreshIndex ++;
        mAdapter.enableSelection(true);
        mRecyclerView.swapAdapter(mAdapter, false);
        // The lookup reads mAdapter when it is called, so it keeps working after a later reload
        // replaces the adapter.
        mStaggeredLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ViewHolderBaseSchema vhs = (ViewHolderBaseSchema)mAdapter.getItemDataAtPos(position);
                // Only the placeholder, added when no students remain, is full width; each student
                // cell takes one of the three spans.
                if(vhs.type.equals(PlaceholderCardViewHolder.class.getSimpleName())) {
                    return 3; // PlaceholderCardViewHolder has to occupy the whole row
                }
                return 1;
            }
        });
    }

    @Override
    public void displayErrorMessage(QueryEnum query) {

    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Any other query gets Uri.EMPTY; only LOAD_ALL loads from the intent URI, which the
        // model's createLoader parses.
        Uri contentLoaderURI = Uri.EMPTY;
        if (query == AddStudentsModel.ModelQueryEnum.LOAD_ALL) {
            contentLoaderURI = mIntentUri;
        }
        return contentLoaderURI;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        super.setIntentUri(intentUri);
        this.mIntentUri = intentUri;
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle result) {
        // The result may be null; the bundles built by the model's fireStudentAddEvent carry
        // isSuccess and statusCode.
        if (action == AddStudentsModel.ModelUserActionEnum.RELOAD && result != null) {
            boolean success = result.getBoolean("isSuccess");
            String statusCode = result.getString("statusCode");
            // Starts as the success text and changes only for a failure reported as
            // studentsNotAdded.
            String msg = "Students added successfully";

            if(!success && statusCode.equals("studentsNotAdded")) {
                msg = "Students couldn't be added. Please try later";
            } else if(success && statusCode.equals("studentsAdded")) {
            }
            // The callback arrives after a background network call, so by then the fragment may no
            // longer be attached.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
            getActivity().setProgressBarIndeterminateVisibility(false);
            // On failure the screen stays open with the items that the save handler disabled.
            if(success) {
                getActivity().finish();
            }
        }
    }



    public void onSaveMenuButtonPressed(MenuItem item) {

        // Nothing is submitted when no adapter exists yet or when it has no items.
        if (mAdapter == null || mAdapter.getItemCount() < 1) return;
        AddStudentsModel.StudentListModelSchema payloadObject = new AddStudentsModel.StudentListModelSchema();

        payloadObject.mCtxId = mCtxId;
        payloadObject.mCtxType = mCtxType;
        payloadObject.mProfileId = mProfileId;
        payloadObject.mProfileType = mProfileType;
        payloadObject.studentIds = new ArrayList<>();

        List<Integer> mSelectedItems = mAdapter.getSelectedItems();
        Iterator<Integer> itr = mSelectedItems.iterator();
        while(itr.hasNext()) {
            Integer i = itr.next();
            // Expects each selected position to hold a student cell; the placeholder exists only
            // when the list has no students.
            DefaultSquareItemViewHolder.HolderSchema schema = (DefaultSquareItemViewHolder.HolderSchema) mObjects.get(i);
            KidProfileResponse response = (KidProfileResponse) schema.backingData;
            payloadObject.studentIds.add(response.objectId);
        }

        // Items are disabled before dispatch so the selection cannot change while the request
        // runs.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {

            mAdapter.disableItem(i);
        }
        fireOnConnectionStateChangeEvent(payloadObject);
    }


    private void fireOnConnectionStateChangeEvent(Object eventPayloadObject) {

        if (!isAdded()) {
            return;
        }

        UserActionEnum action = AddStudentsModel.ModelUserActionEnum.RELOAD;

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, eventPayloadObject, null);
        }
    }

}
