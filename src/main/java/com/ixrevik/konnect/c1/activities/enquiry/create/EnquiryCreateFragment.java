/*
 * Shows the enquiry form as a RecyclerView of mixed item types and turns the save menu item into a
 * CREATE user action. When the model finishes loading, displayData builds a new MixedListAdapter
 * over the model's item list. getDataUri decides what the LOAD query fetches, based on the intent
 * URI. On save, the adapter validates its items, a progress dialog appears, and the adapter's data
 * is fired as CREATE along with context and enquiry ids parsed from the intent URI.
 * onUserActionComplete hides the dialog, and it closes the activity only when CREATE reports
 * success.
 */
package com.ixrevik.konnect.c1.activities.enquiry.create;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeComponentSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.FeeLineItemViewHolder;

import java.util.List;

/**
 * This fragment is not the presenter
 * But receiver of callbacks, most of them.
 */

public class EnquiryCreateFragment
extends FragmentBase<EnquiryCreateModel>
{
    private static final String TAG = LogUtils.makeLogTag(EnquiryCreateFragment.class);

    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;

    /**
     * The item list most recently taken from the model; the current adapter is built over it.
     */
    private MixedDataListSchema mListData;
    public static int FragmentLayoutId = R.layout.enquiry_create_frag;

    private List<FeeComponentSchema> feeLineItems;
    private FeeLineItemViewHolder.HolderSchema totalValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated root is kept in mRoot and returned. The list uses a LinearLayoutManager,
        // which lays items out vertically by default.
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);

        mListLayoutManager= new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }

    @Override
    public void displayData(EnquiryCreateModel model, QueryEnum loaderQueryEnum) {
        // A fresh adapter is built for each load result. Passing false to swapAdapter keeps the
        // current item views instead of recycling all of them at once.
        mListData = model.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);

    }

    @Override
    public Uri getDataUri(QueryEnum loaderQueryEnum) {
        // Queries other than LOAD get Uri.EMPTY. For LOAD, if the intent URI carries an id, the
        // enquiry data URI for that id with "get" is loaded; otherwise the intent URI itself is
        // used unchanged.
        Uri uri = Uri.EMPTY;
        if(loaderQueryEnum == ModelQueryEnumBase.LOAD) {
            uri = mIntentUri;
            String id = NavigationHelper.getId(mIntentUri);
            if(id != null){
                uri = NavigationHelper.getEnquiryDataUri(id, "get");
            }
        }
        return uri;
    }

    @Override
    public void onTopRightMenuItemClicked(MenuItem menuItem) {
        // Only the create_menu item saves; other items are ignored.
        if(menuItem.getItemId() == R.id.create_menu){
            onSaveMenuButtonPressed(menuItem);
        }
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    public void onSaveMenuButtonPressed(MenuItem menuItem) {
        // The adapter exists only after the first displayData, so pressing save before data has
        // loaded does nothing.
        if(mListAdapter == null){
            return;
        }
        // The keyboard is hidden whether or not validation passes. Invalid input shows a toast and
        // fires nothing.
        boolean isOK = mListAdapter.validateList();
        hideKeyboard();
        if(!isOK){
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog stays up until onUserActionComplete hides it.
        showProgressDialog("Saving");
        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    private void fireOnConnectionStateChangeEvent(Object data){
        // postDataToServer reads these three keys. If the intent URI has no id, enquiryId is null,
        // and the model posts to the create URI instead of the update URI.
        Bundle params = new Bundle();
        params.putString("ctxType", NavigationHelper.getCtxType(mIntentUri));
        params.putString("ctxId", NavigationHelper.getCtxId(mIntentUri));
        params.putString("enquiryId", NavigationHelper.getId(mIntentUri));
        fireUserActionEvent(ModelUserActionEnumBase.CREATE, data, params);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle data) {
        // The dialog is hidden after any completed action. Bundle.getBoolean gives false when
        // isSuccess is absent, so a failed or incomplete result keeps the form open with its
        // entered values.
        super.onUserActionComplete(userAction, data);
        hideProgressDialog();
        boolean isSuccess = data.getBoolean("isSuccess");
        if(userAction == ModelUserActionEnumBase.CREATE && isSuccess){
            getActivity().finish();
        }
    }
}
