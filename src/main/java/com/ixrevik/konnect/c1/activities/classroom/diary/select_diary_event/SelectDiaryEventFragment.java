/*
 * Shows diary activities as a one-column list and turns a tap on a row into navigation. The LOAD
 * result reaches displayData, which builds a new adapter over the model's rows. Tapping a row adds
 * that row's activity id as "addId" to the screen's intent URI and opens the result. The URI used
 * to load data is a fixed path that does not depend on the intent URI.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.select_diary_event;

import android.app.Activity;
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
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryActivitySchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class SelectDiaryEventFragment extends FragmentBase<SelectDiaryEventModel> {

    private MixedListAdapter mAdapter;
    private MixedDataListSchema mMixedDataList;
    private RecyclerView mMixedDataListView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.default_list_frag, container, false);


        mMixedDataListView = (RecyclerView) view.findViewById(R.id.listView);
        // A single vertical span makes the staggered grid act as a plain vertical list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mMixedDataListView.setLayoutManager(mStaggeredLayoutManager);

        mRoot = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void displayData(SelectDiaryEventModel data, QueryEnum queryEnum) {
        // Other query kinds are ignored. Each LOAD result replaces the adapter, so a reload
        // rebuilds the whole list instead of patching rows; passing false to swapAdapter keeps the
        // existing item views rather than recycling them all at once.
        if (queryEnum == ModelQueryEnumBase.LOAD) {
            mMixedDataList = data.getMixedListData();
            mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
            mMixedDataListView.swapAdapter(mAdapter, false);

            mAdapter.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions actions) {

                    // data is the ViewHolderBaseSchema
                    DiaryActivitySchema activitySchema = (DiaryActivitySchema)((ViewHolderBaseSchema) data).backingData;
                    // The cast relies on the model storing a DiaryActivitySchema as each row's
                    // backingData. The chosen activity's id is then added under the key "addId" to
                    // the URI this screen was opened with.
                    Uri addUri = NavigationHelper.addParam(mIntentUri, "addId", activitySchema.id);
                    NavigationHelper.navigateToUri(getContext(), addUri);
                }
            });
        }
    }

    @Override
    public void setIntentUri(Uri uri) {
        mIntentUri = uri;
    }

    @Override
    public Uri getDataUri(QueryEnum id) {
        // Any query other than LOAD gets Uri.EMPTY.
        Uri retUri = Uri.EMPTY;
            if (id == ModelQueryEnumBase.LOAD) {
              retUri = NavigationHelper.getUriFromPath("/diary/class/null/activities");
            }
        return retUri;
    }

    /**
     * Uses the platform fragment manager and the main_frag id from the layout, so it returns null
     * if no fragment has that id.
     */
    public static SelectDiaryEventFragment findInstance(Activity activity) {
        return (SelectDiaryEventFragment) activity.getFragmentManager()
                        .findFragmentById(R.id.main_frag);
    }


}
