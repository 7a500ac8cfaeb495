/*
 * Shows the fee dashboard as a RecyclerView list and triggers its export. For the LOAD query,
 * getDataUri builds a fee URI from the context type and id in the intent URI. When LOAD data
 * arrives, displayData sets the title and swaps in a new MixedListAdapter over the model's list
 * data. An export press disables the menu item, shows a progress dialog and sends EXPORT to every
 * registered listener. onUserActionComplete for EXPORT re-enables the item and hides the dialog.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_school_dashboard;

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
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Fee.SchoolFeeItemResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FeeSchoolDashboardFragment extends FragmentBase<FeeSchoolDashboardModel>
        implements  View.OnClickListener {

    //////////////////////////////////////////////////////////////
    /////////////////// Members   ///////////////////////
    //////////////////////////////////////////////////////////////
    private static final String TAG = LogUtils.makeLogTag(FeeSchoolDashboardFragment.class);

    private String mCtxType;
    private String mCtxId;

    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;

    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    private SchoolFeeItemResponse mSchoolData;
    private MenuItem mExportButtonView;




    //////////////////////////////////////////////////////////////
    /////////////////// Overrides   ///////////////////////
    //////////////////////////////////////////////////////////////

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fee_school_dashboard_frag, container, false);

        mListView = (RecyclerView) root.findViewById(R.id.list);
        // A LinearLayoutManager with default settings lays the rows out vertically.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);

        return root;
    }

    @Override
    public void displayData(FeeSchoolDashboardModel vm, QueryEnum query) {
        // Results of any other query are ignored.
        if(query == ModelQueryEnumBase.LOAD) {
            setActivityTitle(vm.getPageTitle());
            mListData = vm.getData();

            mListAdapter = new MixedListAdapter(getContext(), mListData);
            // A fresh adapter is built for each load. Passing false to swapAdapter keeps the
            // existing item views instead of recycling all of them at once.
            mListView.swapAdapter(mListAdapter, false);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Any query other than LOAD gets Uri.EMPTY.
        Uri ret = Uri.EMPTY;
        // The context fields are refreshed from mIntentUri on every call, so setIntentUri must
        // have run before the presenter asks for a URI.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        if(query == ModelQueryEnumBase.LOAD) {

            ret = NavigationHelper.getFeeUri(mCtxType, mCtxId, "get");

        }
        return ret;
    }

    @Override
    public int getMainContentId() {
        return com.ixrevik.konnect.c1.R.id.main_content;
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click is ignored.
        switch (v.getId()) {

            default:
                break;
        }
    }


    ///////////////////////////////////////////////////
    ////////////// UI Handlers   ///////////////////////
    ///////////////////////////////////////////////////


    public void onExportMenuButtonPressed(MenuItem exportButtonView) {
        mExportButtonView = exportButtonView;

        // The item is disabled and the dialog shown before the event fires, so the export cannot
        // be started twice while one is running.
        hideKeyboard();
        disableInteractiveButtons();
        fireExportEvent();

    }
    //---------------- Internal ------//

    private void fireExportEvent() {
        if (!isAdded()) {
            // do nothing if fragment is not attached to a host.
            return;
        }

        FeeSchoolDashboardModel.ModelUserActionEnum modelAction = FeeSchoolDashboardModel.ModelUserActionEnum.EXPORT;
        Bundle data = new Bundle();

        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId =  NavigationHelper.getCtxId(mIntentUri);
        // The request time is the current time in milliseconds since the epoch, as a decimal
        // string.
        String requestTime = String.valueOf(System.currentTimeMillis());

        data.putString("ctxType", ctxType);
        data.putString("ctxId", ctxId);
        data.putString("requestTime", requestTime);


        for (UpdatableView.UserActionListener listener : mListeners) {
            // No loader object is passed. The model works from the bundle of context type, context
            // id and request time.
            listener.onUserAction(modelAction, null, data);
        }
    }

    public void disableInteractiveButtons() {

        if (mExportButtonView != null) {
            mExportButtonView.setEnabled(false);
        }
        if (mExportButtonView != null) {
            mExportButtonView.setEnabled(false);
        }

        // The dialog stays up until onUserActionComplete reports EXPORT.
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



    ///////////////////////////////////////////////////
    ///////////// Callback for export ///////////////
    ///////////////////////////////////////////////////

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle args) {

        // Only EXPORT completions restore the menu item and close the dialog. Any other action
        // leaves them as they are.
        if(action == FeeSchoolDashboardModel.ModelUserActionEnum.EXPORT) {

            enableInteractiveButtons();
        }
    }

}
