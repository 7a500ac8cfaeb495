package com.ixrevik.konnect.c1.activities.classroom.chat_dashboard;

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
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

/**
 * Shows the chat dashboard as one preview row per student, rebuilt whenever the PROFILE_ID query
 * delivers data.
 */
public class ChatDashboardFragment extends FragmentBase<ChatDashboardModel> {
    private static final String TAG = LogUtils.makeLogTag(ChatDashboardFragment.class);
    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;

    // Fragment Overrides
    @Override
    public Context getContext() {
        // The host activity serves as the context, so this is null while the fragment is detached.
        return (Context) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_dashboard_frag, container, false);
        //
        mListView = rootView.findViewById(R.id.class_student_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        //
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup App Bar overlap
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    // Model Data
    private MixedDataListSchema mListData;

    // FragmentBase
    @Override
    public void displayData(ChatDashboardModel model, QueryEnum qe) {
        // Only PROFILE_ID results are shown; other queries leave the list as it is.
        if (qe == ChatDashboardModel.ModelQueryEnum.PROFILE_ID) {
            mListData = model.getData();
            //
            setActivitySubtitle(model.getClassTitle());
            //
            mListAdapter = new MixedListAdapter(this.getContext(), mListData);
            // A fresh adapter is built for each load. Passing false lets RecyclerView keep the
            // current row views for reuse by the new adapter.
            mListView.swapAdapter(mListAdapter, false);
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                }
            });
        }
    }

    @Override
    public Uri getDataUri(QueryEnum qe) {
        // Every query reads the same URI.
        return mIntentUri;
    }

}
