/*
 * Shows the enquiry list and turns user gestures into model actions. For the LOAD query the
 * presenter gets a URI from getDataUri, built from the intent URI's context type and id.
 * displayData then swaps a fresh MixedListAdapter into the RecyclerView and wires up item clicks.
 * Status changes and export go out as bundles to every registered UserActionListener.
 * onUserActionComplete calls reload after RELOAD and re-enables the export item after EXPORT. The
 * export MenuItem is kept from the menu click so it can be disabled while a download runs.
 */
package com.ixrevik.konnect.c1.activities.enquiry.dashboard;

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
import com.ixrevik.konnect.c1.activities.feed.dashboard.FeedsFragment;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Enquiry.EnquiryItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.EnquiryDashboardItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class EnquiryDashboardFragment extends FragmentBase<EnquiryDashboardModel>
        implements  View.OnClickListener {
    
    private static final String TAG = LogUtils.makeLogTag(FeedsFragment.class);
    
    
    // UI
    private RecyclerView mEnquiryListView;
    private LinearLayoutManager mListLayoutManager;
    
    private MixedDataListSchema mMixedListData;
    private MixedListAdapter mAdapter;
    
    private MenuItem mExportButtonView;
    
    /**
     * This returns the hosting activity, so it is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.enquiry_dashboard_frag, container, false);
    
        Context ctx = getActivity();
        
        mEnquiryListView = (RecyclerView) root.findViewById(R.id.notifications_list);
        // The layout is vertical, not reversed, and does not stack from the end, so the first
        // enquiry sits at the top.
        mListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListLayoutManager.setStackFromEnd(false);
        mEnquiryListView.setLayoutManager(mListLayoutManager);
    
        return root;
    }
    
    @Override
    public void onClick(View v) {
        int clickedviewId = v.getId();
    }
    
    @Override public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }
    
    @Override
    public void addListener(UpdatableView.UserActionListener usl) {
        mListeners.add(usl);
    }
    
    @Override
    public void displayData(EnquiryDashboardModel model, QueryEnum qe) {
        // Only the LOAD query is rendered; any other query leaves the list as it is.
        if (qe == EnquiryDashboardModel.ModelQueryEnum.LOAD){
            
            mMixedListData = model.getMixedDataList();
            // A new adapter is built for each load and swapped in without recycling the existing
            // views. The click listener is attached to this new adapter after the swap.
            mAdapter = new MixedListAdapter(getContext() , mMixedListData);
            mEnquiryListView.swapAdapter(mAdapter, false);
    
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos, Object data, ViewHolderBase.UserActions action) {
                    // Every row's data is cast to ViewHolderBaseSchema. Only rows whose type
                    // equals the simple name of EnquiryDashboardItemViewHolder reach the status
                    // handler; other row kinds are ignored.
                    ViewHolderBaseSchema viewHolderBaseSchema = (ViewHolderBaseSchema) data;
                    String schemaName = viewHolderBaseSchema.type;
                    if(schemaName.equals(EnquiryDashboardItemViewHolder.class.getSimpleName())){
                        onContentMenuItemSelected(action , data);
                    }
                }
            });
        }
    }
    
    /**
     * Maps a row action to UPDATE_STATUS and a status string; for example, MARK_REJECTED gives
     * "rejected". The data must be an EnquiryDashboardItemViewHolder.HolderSchema whose
     * backingData is an EnquiryItemSchema. An action outside the three cases leaves both values
     * null, and they are forwarded as null. The method always returns true.
     */
    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions action, Object data) {
        
        String connection_status = null;
        EnquiryDashboardModel.ModelUserActionEnum modelUserActionEnum = null;
        
        EnquiryItemSchema enquiryItemSchema = (EnquiryItemSchema) ((EnquiryDashboardItemViewHolder.HolderSchema) data).backingData;
        
        switch (action) {
            case MARK_CONVERTED:
                modelUserActionEnum = EnquiryDashboardModel.ModelUserActionEnum.UPDATE_STATUS;
                connection_status = "converted";
                break;
            case MARK_REJECTED:
                modelUserActionEnum = EnquiryDashboardModel.ModelUserActionEnum.UPDATE_STATUS;
                connection_status = "rejected";
                break;
                
            case MARK_INPROGRESS:
                modelUserActionEnum = EnquiryDashboardModel.ModelUserActionEnum.UPDATE_STATUS;
                connection_status = "inprogress";
                break;
        }
        fireOnConnectionStateChangeEvent(modelUserActionEnum, enquiryItemSchema, connection_status);
        return true;
    }
    
    private void fireOnConnectionStateChangeEvent(EnquiryDashboardModel.ModelUserActionEnum muae, Object data, String connection_status) {

        // The progress bar is shown before dispatch. The bundle carries the item's objectId as
        // enquiryId, plus the status string. The same item also goes to each listener as the
        // action's data object.
        showProgressBar();
        
        EnquiryItemSchema enquiryItemSchema = (EnquiryItemSchema) data;
        Bundle bundle = new Bundle();
        bundle.putString("enquiryId", enquiryItemSchema.objectId);
        bundle.putString("status", connection_status);
        
        for (UpdatableView.UserActionListener l : mListeners) {
            // single connection state change
            l.onUserAction(muae, data, bundle);
        }
    }
    
    @Override
    public void reload() {
        // RUN_QUERY_ID holds the LOAD query's id, which tells the listener which query to run
        // again. No data object is passed.
        EnquiryDashboardModel.ModelUserActionEnum muae = EnquiryDashboardModel.ModelUserActionEnum.RELOAD;
        Bundle bundle = new Bundle();
        bundle.putInt("RUN_QUERY_ID", EnquiryDashboardModel.ModelQueryEnum.LOAD.getId());
        for (UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(muae, null, bundle);
        }
    }
    
    @Override
    public void displayErrorMessage(QueryEnum qe) {
    }
    
    /**
     * The export item is null until the first export press. Disabling it here and showing the
     * "Downloading ..." dialog is undone by enableInteractiveButtons.
     */
    public void disableInteractiveButtons() {
        if (mExportButtonView != null) {
            mExportButtonView.setEnabled(false);
        }
        if (mExportButtonView != null) {
            mExportButtonView.setEnabled(false);
        }
        showProgressDialog("Downloading ...");
    }
    
    public void enableInteractiveButtons() {
    
        if (mExportButtonView != null) {
            mExportButtonView.setEnabled(true);
        }
        if (mExportButtonView != null) {
            mExportButtonView.setEnabled(true);
        }
        hideProgressDialog();
    }
    
    public void onExportMenuButtonPressed(MenuItem item) {
        // The item is stored first because disableInteractiveButtons now, and
        // enableInteractiveButtons after EXPORT completes, both act on mExportButtonView.
        mExportButtonView = item;
        hideKeyboard();
        disableInteractiveButtons();
        fireExportEvent();
    }
    
    private void fireExportEvent() {
        
        // If the fragment is not attached, no event is sent. The item disabled and the dialog
        // shown just before, in onExportMenuButtonPressed, stay as they are.
        if(!isAdded())
            return;
        
        Bundle bundle = new Bundle();
        
        EnquiryDashboardModel.ModelUserActionEnum muae = EnquiryDashboardModel.ModelUserActionEnum.EXPORT;
        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId = NavigationHelper.getCtxId(mIntentUri);
        // The request time is the current epoch milliseconds, written as a decimal string.
        String requstTime = String.valueOf(System.currentTimeMillis());
        
        bundle.putString("ctxType", ctxType);
        bundle.putString("ctxId", ctxId);
        bundle.putString("requestTime", requstTime);
        
        for (UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(muae, null, bundle);
        }
        
        // The dialog is shown again after the listeners have been called.
        showProgressDialog("Downloading ...");
    }
    
    @Override
    public Uri getDataUri(QueryEnum qe) {
        
        // Any query other than LOAD gets Uri.EMPTY. LOAD adds the current time in milliseconds, so
        // each call builds a different URI, with "get" as the last argument.
        Uri baseUri = Uri.EMPTY;
        if (qe == EnquiryDashboardModel.ModelQueryEnum.LOAD) {
            String ctxType = NavigationHelper.getCtxType(mIntentUri);
            String ctxId = NavigationHelper.getCtxId(mIntentUri);
            Long timestamp = System.currentTimeMillis();
            String ts = String.valueOf(timestamp);
            baseUri = NavigationHelper.getEnquiryDashboardUri(ctxType, ctxId, ts, "get");
        }
        return baseUri;
    }
    
    
    @Override
    public void onUserActionComplete(UserActionEnum uae, Bundle bundle) {
        // RELOAD completion runs reload, and EXPORT completion re-enables the export item and
        // hides the dialog. UPDATE_STATUS completion does nothing here.
        if(uae == EnquiryDashboardModel.ModelUserActionEnum.RELOAD){
            reload();
        }
    
        if(uae == EnquiryDashboardModel.ModelUserActionEnum.EXPORT){
            enableInteractiveButtons();
        }
    }
}
