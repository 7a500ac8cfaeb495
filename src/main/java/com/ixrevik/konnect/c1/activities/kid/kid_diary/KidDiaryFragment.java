/*
 * Shows a kid's diary as a two-column grid of entry cards above a horizontal strip of date
 * squares. setIntentUri reads the context, profile and year/month/day from the intent URI, and
 * getDataUri builds the LOAD_ALL diary URI from those fields, so setIntentUri has to run first or
 * the date fields stay zero. Each displayData call rebuilds both adapters from the model and marks
 * the date item tagged "selected". Tapping an enabled date stores that date in the fields and asks
 * every listener to rerun LOAD_ALL.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_diary;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DateSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.Date;

/**
 * Kid diary view
 */
public class KidDiaryFragment extends FragmentBase<KidDiaryModel> {
    private static final String TAG = LogUtils.makeLogTag(KidDiaryFragment.class);

    private RecyclerView mRecyclerView;
    /**
     * The span lookup built in onCreateView reads this field, so cell widths always follow the
     * adapter most recently swapped in by displayData.
     */
    private MixedListAdapter mAdapter;
    private RecyclerView mDateListView;
    private MixedListAdapter mDateListAdapter;

    /**
     * Filled from the intent URI by setIntentUri and read by getDataUri.
     */
    private Uri mIntentUri;
    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_diary_frag, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
        // Two columns, so one-span cells sit in pairs and two-span cells fill a whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //action items take 1 span, everything else takes the full width
                ViewHolderBaseSchema viewHolderBaseSchema = (ViewHolderBaseSchema) mAdapter.getItemDataAtPos(position);
                // The match compares the schema's type string with the holder class's simple name,
                // so any other type string gets the full two spans.
                if (viewHolderBaseSchema.type.equals(ActionItemViewHolder.class.getSimpleName())) {
                    return 1;
                }
                return 2;
            }
        });
        mDateListView = (RecyclerView) view.findViewById(R.id.dateListView);
        LinearLayoutManager dateListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mDateListView.setLayoutManager(dateListLayoutManager);
        // Lays items out from the end, so when the strip is wider than the screen its last dates
        // are in view at first.
        dateListLayoutManager.setStackFromEnd(true);
        return view;
    }


    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public KidDiaryFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void displayData(KidDiaryModel model, QueryEnum query) {
        // A fresh adapter is made on every load; swapAdapter with false keeps the current item
        // views, and the new adapter can reuse them when the view types match.
        mAdapter = new MixedListAdapter(getContext(), model.getData());
        mRecyclerView.swapAdapter(mAdapter, false);
        mDateListAdapter = new MixedListAdapter(getContext(), model.getDateData());
        mDateListAdapter.enableSelection(true);
        mDateListView.swapAdapter(mDateListAdapter,false);
        //Mark the selected date
        Object selectedItem = mDateListAdapter.getItemValueWithHolderId("selected");
        int position = mDateListAdapter.getItemPosition(selectedItem);
        mDateListAdapter.markSelected(position);

        mDateListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position, Object item, ViewHolderBase.UserActions action) {
                DateSquareItemViewHolder.HolderSchema holderSchema = (DateSquareItemViewHolder.HolderSchema) item;
                // Disabled dates ignore taps and leave the selection and the loaded diary as they
                // are.
                if (holderSchema.isDisabled)
                    return;

                int itemCount = mDateListAdapter.getItemCount();
                // Walks every date so only the tapped one stays selected, and reload runs once.
                // With seven dates and a tap on index 3, indexes 0–2 and 4–6 are cleared and index
                // 3 is set.
                for (int i = 0; i < itemCount; i++) {
                    if (i == position) {
                        mDateListAdapter.markSelected(i, true);
                        reload(holderSchema);
                    } else {
                        mDateListAdapter.markSelected(i, false);
                    }
                }
            }
        });
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than LOAD_ALL gets an empty URI.
        Uri uri = Uri.EMPTY;
        if (queryEnum == KidDiaryModel.ModelQueryEnum.LOAD_ALL) {
            // Uses the current date fields, so after a date tap the next load fetches that day.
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
        // Custom path segments one to three carry year, month and day; a non-numeric segment makes
        // parseInt throw NumberFormatException.
        mYear = Integer.parseInt(NavigationHelper.getCustomPath1(mIntentUri));
        mMonth = Integer.parseInt(NavigationHelper.getCustomPath2(mIntentUri));
        mDay = Integer.parseInt(NavigationHelper.getCustomPath3(mIntentUri));
    }


    /**
     * Set by setIntentUri and by reload(HolderSchema), and read by getDataUri.
     */
    private int mYear;
    private int mMonth;

    private int mDay;

    public void reload(Bundle args) {
        // Does nothing while the fragment is detached from its activity.
        if (!isAdded())
            return;
        final KidDiaryModel.ModelUserActionEnum action = KidDiaryModel.ModelUserActionEnum.RELOAD;
        // RUN_QUERY_ID tells the listener which query to rerun, here LOAD_ALL.
        args.putInt("RUN_QUERY_ID", KidDiaryModel.ModelQueryEnum.LOAD_ALL.getId());
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, null, args);
        }
    }

    public void reload(DateSquareItemViewHolder.HolderSchema holderSchema) {
        // The date item's backing data is a Long of epoch milliseconds.
        Long millisecond = (Long) holderSchema.backingData;
        Date date = new Date(millisecond);
        // Date counts years from 1900, so 1900 is added to get the full year. getMonth is
        // zero-based, with 0 for January, and is stored as it comes. getDate gives the day of the
        // month. All three use the default time zone.
        mYear = 1900 + date.getYear();
        mMonth = date.getMonth();
        mDay = date.getDate();
        Bundle args = new Bundle();
        reload(args);
    }
}
