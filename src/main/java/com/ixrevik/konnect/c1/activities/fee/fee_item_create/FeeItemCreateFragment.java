/*
 * Shows the editable bill form and submits it. getDataUri picks between loading an existing bill
 * and loading create metadata. displayData fills the list once with the model's rows. The send
 * button validates the rows, requires at least one bill item, shows a summary dialog, and on
 * confirmation sends a CREATE action with context ids to the registered listeners.
 * onUserActionComplete then reports the status and closes the activity on success.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_create;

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
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Fee.CreateFeeItemSchema;
import com.ixrevik.konnect.c1.ui.widget.FeeCreateConfirmDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.BillItemsViewHolder;

public class FeeItemCreateFragment extends FragmentBase<FeeItemCreateModel> {
    private static final String TAG = LogUtils.makeLogTag(FeeItemCreateFragment.class);
    public static int FragmentLayoutId = R.layout.fee_entry_create_frag;

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private LinearLayoutManager mListLayoutManager;
    boolean mDataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = (RecyclerView)mRoot.findViewById(R.id.edit_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle();
    }
    /**
     * The title depends on the intent path segment at index 5: "update" gives "Edit bill",
     * anything else or a missing segment gives "Create bill". It runs in onResume so the title is
     * reapplied on each return.
     */
    private void setActivityTitle() {
        if (mIntentUri == null) {
            return;
        }
        String mode = NavigationHelper.getPathSegment(mIntentUri, 5);
        String activityTitle = "Create bill";
        if (mode != null && mode.equals("update")) {
            activityTitle = "Edit bill";
        }
        setActivityTitle(activityTitle);
    }

    @Override
    public void displayData(FeeItemCreateModel loaderObj, QueryEnum curQuery) {
        // Add items to adapter
        if (mDataLoaded) {
            return;
        }
        mDataLoaded = true;
        mListData = loaderObj.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
    }

    public Uri getDataUri(QueryEnum curQuery) {
        Uri uri = Uri.EMPTY;
        if (curQuery == ModelQueryEnumBase.LOAD) {
            String ctxType = NavigationHelper.getCtxType(mIntentUri);
            String ctxId = NavigationHelper.getCtxId(mIntentUri);
            String action = NavigationHelper.getId(mIntentUri);
            // The id is treated as absent when null or the literal string "null". An existing bill
            // is loaded by its id; otherwise the context's "createmeta" data is loaded for a new
            // bill.
            if (action != null && !action.equals("null")) {
                uri = NavigationHelper.getFeeEntryUri("bill", action, "get");
            } else {
                uri = NavigationHelper.getFeeEntryUri(ctxType, ctxId, "get");
                uri = NavigationHelper.addPath(uri, "createmeta");
            }
        }

        return uri;
    }

    /**
     * Does nothing until data has been shown, because validation and submit both need the adapter.
     */
    public void onSendMenuButtonPressed(MenuItem item) {
        if (this.mListAdapter == null) {
            return;
        }
        boolean isValid = this.mListAdapter.validateList();
        this.hideKeyboard();
        if (!isValid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        // Submission needs the row with holder id "bill_items" to list at least one item;
        // validation alone does not check this.
        BillItemsViewHolder.HolderSchema itemsHolderSchema = (BillItemsViewHolder.HolderSchema) mListData.getItemValueWithHolderId("bill_items");
        if (itemsHolderSchema.optionsData.dataList.size() < 1) {
            Toast.makeText(getActivity(), "Add at least one bill item", Toast.LENGTH_LONG).show();
            return;
        }

        // The adapter's current row data becomes the summary shown in the confirm dialog. Saving
        // starts only from the dialog's complete callback, which shows a progress dialog that
        // onUserActionComplete later hides.
        CreateFeeItemSchema createFeeItemSchema = FeeItemCreateModel.createFeeParams(this.mListAdapter.getData(), false);
        FeeCreateConfirmDialog confirmDialog = new FeeCreateConfirmDialog(getContext(), "Bill Summary", createFeeItemSchema);
        confirmDialog.setOnCompleteListener(
                new FeeCreateConfirmDialog.OnCompleteInterface() {
                    @Override
                    public void complete() {
                        showProgressDialog("Saving");
                        fireOnConnectionStateChangeEvent(mListAdapter.getData());
                    }
                }
        );
        confirmDialog.show();
    }

    /**
     * Skipped when the fragment is no longer attached, since the dialog callback can arrive after
     * it has been removed.
     */
    private void fireOnConnectionStateChangeEvent(Object data) {
        if (!isAdded()) {
            return;
        }
        UserActionEnum action = ModelUserActionEnumBase.CREATE;
        Bundle bundle = new Bundle();
        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId = NavigationHelper.getCtxId(mIntentUri);
        bundle.putString("ctxType", ctxType);
        bundle.putString("ctxId", ctxId);
        String billId = NavigationHelper.getId(mIntentUri);
        bundle.putString("billId", billId);
        String classId;
        // For a class context the context id is the class id; for example, ctxType "class" and
        // ctxId "c7" send classId "c7". Other contexts take the URI's classId parameter, which may
        // be null.
        if (ctxType != null && ctxType.equals("class")) {
            classId = ctxId;
        } else {
            classId = NavigationHelper.getParamValue(mIntentUri, "classId");
        }
        bundle.putString("classId", classId);
        // Every registered listener receives the same action, data and bundle.
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, data, bundle);
        }
    }

    /**
     * Reacts only to CREATE with a non-null bundle. The progress dialog is hidden and statusMsg is
     * shown either way, but the activity closes only when isSuccess is true, so a failed save
     * leaves the form open for retry.
     */
    public void onUserActionComplete(UserActionEnum action, Bundle bundle) {
        boolean shouldFinish;
        if (action != ModelUserActionEnumBase.CREATE || bundle == null) return;
        shouldFinish = bundle.getBoolean("isSuccess");
        String message = bundle.getString("statusMsg");
        hideProgressDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        if (shouldFinish) {
            getActivity().finish();
        }
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
