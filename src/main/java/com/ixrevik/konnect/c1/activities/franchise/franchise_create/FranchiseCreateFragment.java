/*
 * Shows the franchise form as a list of three editable rows: a logo image, the franchiser name and
 * the city. Tapping any row opens an image picker, and the picked image is stored on that row.
 * Save validates the list, disables the save item and sends the list data, together with ctxType
 * and ctxId, to the presenter listeners as a CREATE action. onUserActionComplete then either
 * disables the list and finishes the activity on success, or re-enables save on failure.
 * mSaveMenuItem is set by onSaveMenuButtonPressed before disableSaveButton or enableSaveButton is
 * used.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_create;

import android.app.Activity;
import android.content.Intent;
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
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

import java.util.ArrayList;

public class FranchiseCreateFragment extends FragmentBase<FranchiseCreateModel> {

    private static final String TAG = LogUtils.makeLogTag(FranchiseCreateFragment.class);

    /**
     * Layout inflated by onCreateView. It is static, so one value serves every instance.
     */
    public static int FragmentLayoutId = R.layout.default_create_frag;
    int PICK_IMAGE_REQUEST = 1;
    private RecyclerView mList;
    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    private MenuItem mSaveMenuItem;
    private LinearLayoutManager mListLayoutManager;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        getActivity();

        // create the list
        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        // Called after the layout manager is attached, so the adapter is swapped into a list that
        // is ready to lay out.
        setUpEditList();

        return mRoot;
    }

    /**
     * The row ids below are the keys that getEditTextValue and the model use to find values, and
     * the model sends them to the server as JSON keys. Renaming an id changes the data that gets
     * posted.
     */
    private void setUpEditList() {
        MixedDataListSchema createTypes = new MixedDataListSchema();
        createTypes.dataList = new ArrayList<>();


        EditTextListItemViewHolder.HolderSchema franchiseImageViewHolderSchema = EditTextListItemViewHolder.getLogoTemplate();
        // The model reads this row to find the image to upload, and the key is later overwritten
        // with the uploaded URL.
        franchiseImageViewHolderSchema.id = "smallImageUri";
        // The default image is a drawable resource id turned into a string, not a URI.
        franchiseImageViewHolderSchema.imageUri = String.valueOf(R.drawable.dummy_franchise_icon_solid_circle);
        createTypes.dataList.add(franchiseImageViewHolderSchema);

        EditTextListItemViewHolder.HolderSchema franchiseNameSchema = EditTextListItemViewHolder.getNameTemplate("Franchiser Name");
        franchiseNameSchema.id = "entityName";
        // A minimum length of 4 is set on the name row only; the city row has none.
        franchiseNameSchema.minLength = 4;
        createTypes.dataList.add(franchiseNameSchema);

        EditTextListItemViewHolder.HolderSchema cityNameSchema = EditTextListItemViewHolder.getNameTemplate("City");
        cityNameSchema.id = "cityName";
        createTypes.dataList.add(cityNameSchema);

        mListData = createTypes;
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        // Passing false keeps the existing item views in the recycled pool instead of removing
        // them.
        mList.swapAdapter(mListAdapter, false);
        // Any item click opens an image picker; the item position is used as request code
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object itemData, ViewHolderBase.UserActions action) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), position);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a data URI, leaves the row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri filePath = data.getData();
                // The cast holds because every row built in setUpEditList is an
                // EditTextListItemViewHolder schema.
                EditTextListItemViewHolder.HolderSchema holderSchema = (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemDataAtPos(requestCode);
                holderSchema.pickedImageUri = filePath;
                // Only the changed row is rebound, so that it shows the picked image.
                mListAdapter.changed(requestCode);
            }
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Nothing is queried, so no data URI is needed.
        return Uri.EMPTY;
    }

    @Override
    public void displayData(FranchiseCreateModel data, QueryEnum query) {

    }

    @Override
    public void displayErrorMessage(final QueryEnum query) {

    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    /**
     * Needs mSaveMenuItem, which only onSaveMenuButtonPressed sets. Calling this before the first
     * save press throws a NullPointerException.
     */
    public void disableSaveButton() {
        mSaveMenuItem.setEnabled(false);
        showProgressBar();
    }

    public void enableSaveButton() {
        mSaveMenuItem.setEnabled(true);
        hideProgressBar();
    }

    public String getEditTextValue(String id) {
        return EditTextListItemViewHolder.getValue(mListAdapter.getItemValueWithHolderId(id));
    }

    /**
     * Keeps the menu item so that a failed save can re-enable it later.
     */
    public void onSaveMenuButtonPressed(MenuItem item) {
        mSaveMenuItem = item;

        boolean isValid = mListAdapter.validateList();
        hideKeyboard();
        // When input is invalid, a toast is shown and save stays enabled; nothing is sent.
        if (!isValid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }
        disableSaveButton();
        // The adapter's data is the MixedDataListSchema that the model casts and reads rows from.
        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    private void fireOnConnectionStateChangeEvent(Object userActionData) {
        if (!isAdded()) {
            return;
        }
        ModelUserActionEnumBase userActionEnum = ModelUserActionEnumBase.CREATE;
        Bundle userActionExtras = new Bundle();
        // The intent URI's type and id are sent as ctxType and ctxId, and the model copies them
        // into the created record.
        userActionExtras.putString("ctxType", NavigationHelper.getType(mIntentUri));
        userActionExtras.putString("ctxId", NavigationHelper.getId(mIntentUri));
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userActionEnum, userActionData, userActionExtras);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle resultData) {
        // The result can arrive after the user has left the screen.
        if (getActivity() == null) {
            return;
        }
        // These bundle keys match the ones the model's fireCreationEvent writes.
        if (action == ModelUserActionEnumBase.CREATE) {
            if (resultData != null) {
                boolean isSuccess = resultData.getBoolean("isSuccess");
                String statusCode = resultData.getString("statusCode");
                String statusMsg = resultData.getString("statusMsg");
                if (isSuccess) {
                    // On success the list is locked before the activity finishes; on failure
                    // enableSaveButton restores the save item and hides the progress bar.
                    mListAdapter.disableList();
                } else {
                    enableSaveButton();
                }

                // This bar, inherited from FragmentBase, is hidden whatever the outcome.
                if (mProgresssBar != null) {
                    mProgresssBar.setVisibility(View.GONE);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
                Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
                if (isSuccess) {
                    // Finishing after the toast keeps the success message visible over the screen
                    // that comes back.
                    getActivity().finish();
                }
            }
        }
    }
}
