/*
 * Shows a class diary for one profile and day as a three-column grid of entries, with a horizontal
 * strip of dates above it. setIntentUri reads the profile, the context and the year, month and day
 * from the incoming URI. getDataUri builds the LOAD_ALL query URI from those fields, and
 * displayData binds the model's entries and dates to two new adapters. Tapping an enabled date
 * moves the highlight, replaces the stored year, month and day, and asks every registered listener
 * to rerun LOAD_ALL, whose URI is then built from the new date.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.class_diary;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.DateSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.Calendar;
import java.util.TimeZone;

public class ClassDiaryFragment extends FragmentBase<ClassDiaryModel> {
    private static final String TAG = LogUtils.makeLogTag(ClassDiaryFragment.class);


    private Uri mIntentUri;
    private MixedListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mDateListView;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;
    /**
     * These three fields hold the diary day to load. setIntentUri fills them from the URI path,
     * reload(HolderSchema) replaces them with the tapped date, and getDataUri reads them.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private MixedListAdapter mDateListAdapter;

    /**
     * Returns the hosting activity, so this is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater,
                      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.class_diary_frag, container, false);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        // With three columns, the span sizes in the lookup below mean a span of 3 always fills a
        // whole row.
        GridLayoutManager manager =new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // Square items take one column; everything else spans the full row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is assigned in displayData just before it is attached, so this reads
                // the adapter being laid out. For example, three square items followed by a header
                // share one row, and the header starts a new one.
                if(((ViewHolderBaseSchema)(mAdapter.getItemDataAtPos(position))).type.equals(DefaultSquareItemViewHolder.class.getSimpleName())){
                    return 1;
                }else{
                    return 3;
                }
            }
        });


        mDateListView = (RecyclerView) view.findViewById(R.id.dateListView);
        LinearLayoutManager dateLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mDateListView.setLayoutManager(dateLayoutManager);
        // The strip is laid out from its end, so its last dates are shown first.
        dateLayoutManager.setStackFromEnd(true);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        // mListeners comes from the base class, and reload sends its actions to these listeners.
        mListeners.add(listener);
    }

    @Override
    public void displayData(ClassDiaryModel model, QueryEnum mQueryEnum) {

        // Both adapters are rebuilt on every displayData. Passing false to swapAdapter lets
        // RecyclerView keep its current views instead of removing and recycling them.
        mAdapter = new MixedListAdapter(getContext(), model.getData());
        mRecyclerView.swapAdapter(mAdapter, false);


        mDateListAdapter = new MixedListAdapter(getContext(), model.getDateData());
        mDateListAdapter.enableSelection(true);
        mDateListView.swapAdapter(mDateListAdapter, false);
        // The date to highlight is found through the holder id "selected" and then located by its
        // position in the strip.
        Object selected = mDateListAdapter.getItemValueWithHolderId("selected");
        int pos = mDateListAdapter.getItemPosition(selected);
        // No date matches when the requested day is not in the strip (e.g. the day has changed
        // since the tab was opened); nothing is highlighted then.
        if (pos != -1) mDateListAdapter.markSelected(pos);
        mDateListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item, ViewHolderBase.UserActions action) {
                DateSquareItemViewHolder.HolderSchema model = (DateSquareItemViewHolder.HolderSchema) item;
                // A tap on a disabled date does nothing, so the selection and the loaded day stay
                // as they are.
                if(model.isDisabled) return;

                int totalCards = mDateListAdapter.getItemCount();
                // markSelected is passed true only for the tapped position and false for all the
                // others, and reload runs once for the tapped position.
                for(int i =0;i < totalCards; ++i){
                    if(position == i){
                        mDateListAdapter.markSelected(i, true);
                        reload(model);
                    }else{
                        mDateListAdapter.markSelected(i, false);
                    }
                }
            }
        });
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than LOAD_ALL gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;
        if (queryEnum == ClassDiaryModel.ModelQueryEnum.LOAD_ALL) {
            uri = NavigationHelper.getDiaryUri(mCtxType, mCtxId, mProfileType, mProfileId, mYear, mMonth, mDay, "get");
        }
        return uri;
    }


    @Override
    public void setIntentUri(Uri uri) {
        super.setIntentUri(uri);
        mIntentUri = uri;
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        // Integer.parseInt throws NumberFormatException when a path segment is missing or is not a
        // number.
        mYear = Integer.parseInt(NavigationHelper.getCustomPath1(mIntentUri));
        mMonth= Integer.parseInt(NavigationHelper.getCustomPath2(mIntentUri));
        mDay= Integer.parseInt(NavigationHelper.getCustomPath3(mIntentUri));

    }

    /**
     * Asks the listeners to rerun the LOAD_ALL query with the given bundle.
     */
    public void reload(Bundle bundle) {
        // A fragment that is not attached does not notify its listeners.
        if (!isAdded()) return;
        ClassDiaryModel.ModelUserActionEnum modelUserActionEnum = ClassDiaryModel.ModelUserActionEnum.RELOAD;
        // RUN_QUERY_ID names the query to rerun. The bundle passed in is changed by this call.
        bundle.putInt("RUN_QUERY_ID", ClassDiaryModel.ModelQueryEnum.LOAD_ALL.getId());
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(modelUserActionEnum, null, bundle);
        }

    }

    public void reload(DateSquareItemViewHolder.HolderSchema schema) {
        // backingData must be a Long. A null value would throw when it is unboxed in
        // setTimeInMillis. For example, a stamp of 0 gives year 1970, month 0 and day 1 in UTC.
        Long date = (Long) schema.backingData;
        // The stamp is already shifted by the server offset (ClassDiaryModel.getDateData), so it
        // is read in UTC, as the strip rendered it; the default zone would give the previous day
        // west of UTC.
        Calendar dateobj = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dateobj.setTimeInMillis(date);
        // Calendar.MONTH is zero-based and is stored unchanged.
        mYear = dateobj.get(Calendar.YEAR);
        mMonth = dateobj.get(Calendar.MONTH);
        mDay = dateobj.get(Calendar.DAY_OF_MONTH);
        // An empty bundle is enough here, because reload(Bundle) adds the query id itself.
        Bundle bundle = new Bundle();
        reload(bundle);
    }


}
