/*
 * Shows a class's students as a two-column grid. setIntentUri parses the context, the profile and
 * a connection type from the incoming URI. getDataUri combines them into a connection URI with a
 * hasAdd flag. displayData installs a new adapter over the model's list, then a span lookup. The
 * lookup stretches any placeholder card across both columns and points it at the add-students
 * screen. onCreateView must run first, since displayData uses mRecyclerView and
 * mListLayoutManager.
 */
package com.ixrevik.konnect.c1.activities.classroom.students;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class StudentsFragment extends FragmentBase<StudentsModel> {
    private static final String TAG = LogUtils.makeLogTag(StudentsFragment.class);
    private MixedListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Kept as a field because displayData replaces its span lookup on each load.
     */
    private GridLayoutManager mListLayoutManager;

    private String mProfileId;
    private String mProfileType;
    private String mCtxId;
    private String mCtxType;
    /**
     * Taken from the URI's first custom path segment. It selects which connections the data URI
     * asks for.
     */
    private String mConnectionType;

    public StudentsFragment() {
    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.school_class_student_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.class_student_list);

        //TODO: make assumption that only 2 items per row for this case
        int numColumns = 2;
        // The grid has two columns. Ordinary items take one column, so two fit per row.
        mListLayoutManager = new GridLayoutManager(getContext(), numColumns, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mListLayoutManager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void displayData(StudentsModel model, QueryEnum query) {
        MixedDataListSchema data = model.getData();
        mAdapter = new MixedListAdapter(getContext(), data);
        mRecyclerView.swapAdapter(mAdapter, false);
        // The lookup reads mAdapter when it is called, so it always sees the adapter installed
        // just above. For example, two students plus a placeholder lay out as two cells on row one
        // and the placeholder alone on row two.
        mListLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int columnSpan = 1;
                // Assumes every item schema has a non-null type; a null type throws here.
                ViewHolderBaseSchema data = (ViewHolderBaseSchema) mAdapter.getItemDataAtPos(position);
                if (data.type.equals(PlaceholderCardViewHolder.class.getSimpleName())) {
                    // The placeholder card spans the full row.
                    columnSpan = 2;
                    // The placeholder's click target is set while spans are measured. Repeated
                    // lookups for the same position write the same value.
                    data.clickUri = NavigationHelper.getAddUri(mCtxType, mCtxId, mProfileType, mProfileId,
                            "students");
                }
                return columnSpan;
            }
        });
    }

    @Override
    public Uri getDataUri(QueryEnum qe) {
        Uri queryUri = Uri.EMPTY;

        if (qe == StudentsModel.ModelQueryEnum.LOAD_ALL) {
            // hasAdd defaults to false when the intent URI lacks it. It is then copied onto the
            // data URI as the string "true" or "false".
            boolean hasAdd = NavigationHelper.getBooleanParamValue(mIntentUri, "hasAdd", false);
            queryUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, mConnectionType);
            queryUri = NavigationHelper.addParam(queryUri, "hasAdd", String.valueOf(hasAdd));
        }
        return queryUri;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        // mIntentUri is the inherited field. getDataUri later reads hasAdd from it.
        mIntentUri = intentUri;

        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mConnectionType = NavigationHelper.getCustomPath1(mIntentUri);
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle params) {
        // Do nothing for now.
    }

    /**
     * Load errors produce no message. The grid keeps whatever adapter it already had.
     */
    @Override
    public void displayErrorMessage(QueryEnum qe) {

    }
}
