/*
 * Shows one enquiry as a vertical mixed-type list and turns taps and menu choices into user
 * actions for EnquiryViewModel. getDataUri builds the LOAD URI from the id carried in the intent
 * URI. displayData then takes the model's converted list, puts it in a fresh adapter, and listens
 * for the interest-level and follow-up editor rows. Each click or menu choice packs the enquiry
 * id, plus any row data, into a Bundle under string keys that the model's requestModelUpdate reads
 * back. onUserActionComplete closes the loop: RELOAD refetches and DELETE closes the screen.
 */
package com.ixrevik.konnect.c1.activities.enquiry.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryFollowUpNoteSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EnquiryFollowupEditorItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EnquiryInterestLevelItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class EnquiryViewFragment extends FragmentBase<EnquiryViewModel> {
    private static final String TAG = LogUtils.makeLogTag(EnquiryViewFragment.class);

    private RecyclerView enquiryItemListView;
    private MixedDataListSchema mMixedDataList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mAdapter;

    @Override
    public Context getContext() {
        // Returns the hosting activity, so this is null while the fragment is detached; the layout
        // manager and adapters below are built from it.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.enquiry_view_frag, container, false);

        // Set up the RecyclerView
        enquiryItemListView = returnView.findViewById(R.id.image_list);

        // Set up list layout manager
        mListLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        // With stackFromEnd off, the list fills from the top, so the parent info header appears
        // first.
        mListLayoutManager.setStackFromEnd(false);
        enquiryItemListView.setLayoutManager(mListLayoutManager);

        return returnView;
    }

    @Override
    public void addListener(UpdatableView.UserActionListener mEventsListener) {
        mListeners.add(mEventsListener);
    }


    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        Uri returnUri = Uri.EMPTY;
        // Only LOAD has a data source. Any other query gets Uri.EMPTY. The id is the same
        // NavigationHelper.getType value that the click and menu handlers send as "enquiryId".
        if (queryEnum == EnquiryViewModel.ModelQueryEnum.LOAD) {
            returnUri = NavigationHelper.getEnquiryDataUri(NavigationHelper.getType(mIntentUri), "get");
        }
        return returnUri;
    }


    @Override
    public void displayData(EnquiryViewModel model, QueryEnum queryEnum) {
        if (queryEnum == EnquiryViewModel.ModelQueryEnum.LOAD) {
            // Each LOAD result replaces the list and the adapter outright rather than patching the
            // old ones. The click listener is therefore reattached on every load.
            mMixedDataList = model.getEnquiryData();
            mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
            // Passing false keeps the current item views instead of removing and recycling all of
            // them before the new adapter binds.
            enquiryItemListView.swapAdapter(mAdapter, false);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object item, ViewHolderBase.UserActions action) {
                    Bundle userActionData = new Bundle();
                    String enquiryId = NavigationHelper.getType(mIntentUri);
                    userActionData.putString("enquiryId", enquiryId);
                    // The casts below rely on the action matching the row type.
                    // UPDATE_ENQUIRY_INTEREST must come from an interest-level row and
                    // ADD_ENQUIRY_FOLLOWUP from a follow-up editor row, or the cast throws. Other
                    // actions fire nothing.
                    if (action == ViewHolderBase.UserActions.UPDATE_ENQUIRY_INTEREST) {

                        EnquiryInterestLevelItemViewHolder.HolderSchema viewSchema = (EnquiryInterestLevelItemViewHolder.HolderSchema) item;
                        // The level travels as a string because the model reads every extra with
                        // getString. A level of 3 is sent as "3".
                        userActionData.putString("interestLevel", Integer.toString(viewSchema.interestLevel));
                        fireUserActionEvent(EnquiryViewModel.ModelUserActionEnum.UPDATE_INTEREST_LEVEL, null, userActionData);
                    } else if (action == ViewHolderBase.UserActions.ADD_ENQUIRY_FOLLOWUP) {

                        EnquiryFollowupEditorItemViewHolder.HolderSchema viewSchema = (EnquiryFollowupEditorItemViewHolder.HolderSchema) item;
                        String followUp = viewSchema.followupNote;
                        long nextFollowUpTimestamp = viewSchema.nextFollowupTimestamp;
                        // The note is wrapped with the client's current time as its creation
                        // timestamp and sent as JSON. The next follow-up time is also sent
                        // separately as a plain string.
                        EnquiryFollowUpNoteSchema followUpNoteSchema = new EnquiryFollowUpNoteSchema();
                        followUpNoteSchema.followUpNote = followUp;
                        followUpNoteSchema.nextFollowUpTimestamp = nextFollowUpTimestamp;
                        followUpNoteSchema.timestamp = Utils.getCurrentTimestamp();
                        userActionData.putString("followupNote", Utils.toJson(followUpNoteSchema, EnquiryFollowUpNoteSchema.class));
                        userActionData.putString("nextFollowupTimestamp", Long.toString(nextFollowUpTimestamp));
                        fireUserActionEvent(EnquiryViewModel.ModelUserActionEnum.ADD_FOLLOWUP_NOTE, null, userActionData);
                    }
                }
            });
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum userActionEnum, Bundle bundle) {
        // The base class sees every completion first. Only RELOAD and DELETE get extra handling
        // here.
        super.onUserActionComplete(userActionEnum, bundle);
        if (userActionEnum == EnquiryViewModel.ModelUserActionEnum.RELOAD) {
            reload();
        } else if (userActionEnum == EnquiryViewModel.ModelUserActionEnum.DELETE) {
            // After a delete the enquiry no longer exists, so the screen closes instead of
            // reloading.
            getActivity().finish();
        }
    }

    @Override
    public void onTopRightMenuItemClicked(MenuItem item) {
        // Every menu action carries the enquiry id. Edit is the only one that does not go through
        // the model.
        Bundle actionBundle = new Bundle();
        String enquiryId = NavigationHelper.getType(mIntentUri);
        actionBundle.putString("enquiryId", enquiryId);
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Edit opens the create screen with the same context type and id plus this
                // enquiry's id, so that screen can act on the existing enquiry.
                String ctxType = NavigationHelper.getCtxType(mIntentUri);
                String ctxId = NavigationHelper.getCtxId(mIntentUri);
                Uri targetUri = NavigationHelper.getEnquiryCreateUri(ctxType, ctxId, "enquiry", enquiryId);
                NavigationHelper.navigateToUri(getContext(), targetUri);
                break;
            case R.id.menu_delete:
                fireUserActionEvent(EnquiryViewModel.ModelUserActionEnum.DELETE, null, actionBundle);
                break;
            case R.id.menu_mark_inprogress:
                // The three status items differ only in the status string, which the model
                // forwards as the "status" parameter. Unknown item ids fall through and do
                // nothing.
                actionBundle.putString("status", "inprogress");
                fireUserActionEvent(EnquiryViewModel.ModelUserActionEnum.UPDATE_STATUS, null, actionBundle);
                break;
            case R.id.menu_mark_converted:
                actionBundle.putString("status", "converted");
                fireUserActionEvent(EnquiryViewModel.ModelUserActionEnum.UPDATE_STATUS, null, actionBundle);
                break;
            case R.id.menu_mark_rejected:
                actionBundle.putString("status", "rejected");
                fireUserActionEvent(EnquiryViewModel.ModelUserActionEnum.UPDATE_STATUS, null, actionBundle);
                break;
        }
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

}
