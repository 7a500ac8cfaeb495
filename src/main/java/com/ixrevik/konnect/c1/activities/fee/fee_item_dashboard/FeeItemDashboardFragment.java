/*
 * Shows one fee bill as a RecyclerView of mixed rows built by the model, and handles the bill's
 * top-right menu. getDataUri turns the intent URI into the load request, and displayData replaces
 * the adapter and keeps the loaded fee item. Each menu action checks that item, asks for
 * confirmation in a dialog, then sends a user action whose bundle carries the bill id.
 * onUserActionComplete then hides the progress dialog and either reloads or closes the screen.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_dashboard;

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
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.ui.widget.ConfirmationDialog;
import com.ixrevik.konnect.c1.ui.widget.FeeMarkPaidConfirmDialog;
import com.ixrevik.konnect.c1.ui.widget.TextConfirmationDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class FeeItemDashboardFragment extends FragmentBase<FeeItemDashboardModel> {

    private static final String TAG = LogUtils.makeLogTag(FeeItemDashboardFragment.class);

    //UI Elements
    private MixedListAdapter mListAdapter;
    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    /**
     * Copied from the model on each displayData; it stays null until a load returns a fee item,
     * and the menu handlers refuse to act while it is null.
     */
    private FeeItemSchema mCurrentFeeItem;

    //Data
    private MixedDataListSchema mListData;

    public FeeItemDashboardFragment() {
        super();
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);

        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }


    public int getFragmentLayoutId() {
        return R.layout.fee_item_dashboard_frag;
    }

    @Override
    public Uri getDataUri(QueryEnum queryId) {

        // Any query other than LOAD gets Uri.EMPTY; LOAD asks for the entry named by the type and
        // id in the intent URI, with the "get" action.
        Uri uri = Uri.EMPTY;
        if (queryId == ModelQueryEnumBase.LOAD) {
            uri = NavigationHelper.getFeeEntryUri(NavigationHelper.getType(mIntentUri), NavigationHelper.getId(mIntentUri), "get");
        }
        return uri;
    }

    @Override
    public void displayData(FeeItemDashboardModel model, QueryEnum queryEnum) {
        setPageTitle(model);
        mCurrentFeeItem = model.getCurrentFeeItem();
        mListData = model.getData();
        // A new adapter is built on every load, including reloads after mark paid or reminder;
        // passing false to swapAdapter means existing views are not all removed and recycled up
        // front.
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object data, ViewHolderBase.UserActions userActions) {
            }
        });
    }

    void setPageTitle(FeeItemDashboardModel model) {
        // Title and subtitle are set only when the model has a title, which happens only after a
        // response with a fee item; the subtitle may still be null then.
        if (model.getPageTitle() != null) {
            setActivityTitle(model.getPageTitle());
            setActivitySubtitle(model.getPageSubTitle());
        }
    }

    //////////////////////////////////////////////////////////////////
    ////////////MENU

    @Override
    public void onTopRightMenuItemClicked(MenuItem item) {

        // Every menu action needs the loaded bill, so until a load has produced one, a toast is
        // shown and nothing else runs.
        if (mCurrentFeeItem == null) {
            Toast.makeText(getContext(), "Bill not found", Toast.LENGTH_LONG).show();
            return;
        }

        switch (item.getItemId()) {
            case R.id.menu_edit:
                onEditMenuButtonPressed();
                break;
            case R.id.menu_mark_paid:
                onMarkPaidMenuButtonPressed();
                break;
            case R.id.menu_reminder:
                onRemindMenuPressed();
                break;
            case R.id.menu_delete:
                onDeleteMenuPressed();
                break;
            default:
                break;
        }
    }

    public void onMarkPaidMenuButtonPressed() {
        // The dialog receives the current item, and its listener passes the payer, paid timestamp
        // and notes into the MARK_PAID event.
        FeeMarkPaidConfirmDialog confirDialog = new FeeMarkPaidConfirmDialog(getContext(), mCurrentFeeItem);
        confirDialog.setOnCompleteListener(new FeeMarkPaidConfirmDialog.OnCompleteInterface() {
            @Override
            public void complete(String paidBy, long paidDate, String paymentNotes) {
                fireMarkPaidChangeEvent(paidBy, paidDate, paymentNotes);
            }
        });
        confirDialog.show();
    }

    public void onEditMenuButtonPressed() {
        
        // Paid bills can't be edited; isFeePaid treats a null isPaid flag as unpaid, so such bills
        // stay editable.
        if (FeeItemDashboardModel.isFeePaid(mCurrentFeeItem)) {
            Toast.makeText(getContext(), "Can't edit paid bill", Toast.LENGTH_LONG).show();
            return;
        }

        // Editing happens on another screen, reached through a fee-entry URI for the same id with
        // the "update" action.
        Uri uri = NavigationHelper.getFeeEntryUri(null, null, "fee",
                NavigationHelper.getId(mIntentUri), "update");

        NavigationHelper.navigateToUri(getContext(), uri);
    }

    public void onRemindMenuPressed() {

        if (FeeItemDashboardModel.isFeePaid(mCurrentFeeItem)) {
            Toast.makeText(getContext(), "Can't send reminder for paid bill", Toast.LENGTH_LONG).show();
            return;
        }
        ConfirmationDialog confirDialog = new ConfirmationDialog();
        confirDialog.setTitle("Send payment reminder to the parent ?");
        confirDialog.show(getFragmentManager());
        // The reminder is sent only if the dialog completes, and the REMINDER event carries just
        // the bill id.
        confirDialog.setOnCompleteListener(new ConfirmationDialog.OnCompleteInterface() {
            @Override
            public void complete() {
                fireChangeEvent(ModelUserActionEnumBase.REMINDER);
            }
        });
    }

    public void onDeleteMenuPressed() {
        // Deletion needs a typed confirmation; only completing this dialog fires DELETE.
        TextConfirmationDialog confirDialog = new TextConfirmationDialog(getContext(),
                                                            "YES",
                                                            "Type YES to confirm",
                                                            "DELETE",
                                                            "This action can't be undone"
                                                    );

        confirDialog.setOnCompleteListener(new TextConfirmationDialog.OnCompleteInterface() {
            @Override
            public void complete() {
                fireChangeEvent(ModelUserActionEnumBase.DELETE);
            }
        });
        confirDialog.show();
    }

    /**
     * Both DELETE and REMINDER send "billId" taken from the intent URI, the key the model reads
     * back; any other action gets no progress dialog from here.
     */
    private void fireChangeEvent(UserActionEnum userActionEnum) {
        Bundle bundle = new Bundle();
        bundle.putString("billId", NavigationHelper.getId(mIntentUri));
        if (userActionEnum == ModelUserActionEnumBase.DELETE) {
            showProgressDialog("Deleting");
        }
        else if (userActionEnum == ModelUserActionEnumBase.REMINDER) {
            showProgressDialog("Sending");
        }
        fireUserActionEvent(userActionEnum, null, bundle);
    }

    /**
     * These bundle keys must match the ones read by the model's mark-paid post; paidDate travels
     * as a long.
     */
    private void fireMarkPaidChangeEvent(String paidBy, long paidDate, String note) {
        Bundle bundle = new Bundle();
        bundle.putString("billId", NavigationHelper.getId(mIntentUri));
        bundle.putString("paidBy", paidBy);
        bundle.putString("paymentNotes", note);
        bundle.putLong("paidDate", paidDate);
        showProgressDialog("Saving");
        fireUserActionEvent(ModelUserActionEnumBase.MARK_PAID, null, bundle);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle bundle) {
        super.onUserActionComplete(userAction, bundle);
        // A missing "isSuccess" reads as false, so no reload follows. The progress dialog is
        // hidden for every completed action.
        boolean isSuccess = bundle.getBoolean("isSuccess");
        hideProgressDialog();

        if (userAction == ModelUserActionEnumBase.MARK_PAID && isSuccess) {
            reload();
        }
        if (userAction == ModelUserActionEnumBase.REMINDER && isSuccess) {
            reload();
        }

        // DELETE closes the activity whatever isSuccess says, while MARK_PAID and REMINDER reload
        // only on success so the rows show the new state.
        if (userAction == ModelUserActionEnumBase.DELETE) {
            getActivity().finish();
        }
    }
}
