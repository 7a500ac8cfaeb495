/*
 * Shows an editable list of fields for one profile or list item and sends save and delete requests
 * for it. setIntentUri parses the intent URI into profile, item and property fields, getDataUri
 * turns them back into the query URI, and displayData builds the RecyclerView adapter from the
 * model. Photo picks pass a storage-permission check before MediaPickerActivity starts, and its
 * result updates the row recorded when the pick began. Save and delete disable the buttons and
 * notify every listener, and onUserActionComplete either finishes the activity after a successful
 * save or re-enables the buttons.
 */
package com.ixrevik.konnect.c1.activities.edit_object;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerLoader;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerModel;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditableImageWithCaptionViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditObjectFragment extends FragmentBase<EditObjectModel> {
    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(EditObjectFragment.class);

    private RecyclerView mList;
    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    public static int FragmentLayoutId = R.layout.edit_object_frag;

    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    private String mPropName;
    private String mPropListStr;
    private List<String> mPropList;
    private String mItemType;
    private String mItemId;
    private boolean mIsListItem;
    private boolean mHasImage;

    private MenuItem mDeleteButtonView;
    private Button mSaveButton;
    private View mSaveButtonView;

    /**
     * Counts adapter builds for the current view. It is reset in onCreateView, so a recreated view
     * builds its list again.
     */
    private int fragmentCreateCount;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        getActivity();
        mList= (RecyclerView) mRoot.findViewById(R.id.edit_list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        fragmentCreateCount = 0;

        mSaveButton = (Button) mRoot.findViewById(R.id.save_button);
        // The clicked view is stored as mSaveButtonView so that it can later be disabled and
        // re-enabled.
        mSaveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveMenuButtonPressed(view);
            }
        });

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void displayData(EditObjectModel model, QueryEnum qe) {
        // This closes the dialog that getDataUri opened for the profile query.
        hideProgressDialog();
        if (qe == ModelQueryEnumBase.PROFILE_ID) {
            // the list is built only on the first load
            if (fragmentCreateCount < 1) {
                // A repeat PROFILE_ID load does not replace the adapter, so values the user has
                // typed stay in place.
                fragmentCreateCount++;
                mListData = model.getData();
                mListAdapter = new MixedListAdapter(getContext(), mListData);
                // Passing false keeps the existing views for recycling instead of removing them.
                mList.swapAdapter(mListAdapter, false);
                mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos, Object data, ViewHolderBase.UserActions action) {
                        if (action == ViewHolderBase.UserActions.PICK_PHOTO) {
                            ViewHolderBaseSchema vhSchema = (ViewHolderBaseSchema) data;
                            // The row id is remembered so that handleSingleImageSectionResult can
                            // find the row when the picker returns.
                            setSelectedViewHolderIdForActivityResult(vhSchema.id);
                            prepareAndStartMediaPickerActivity(MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY);
                        }
                        else if (action == ViewHolderBase.UserActions.REMOVE_PHOTO) {
                            EditTextListItemViewHolder.HolderSchema rowData = (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemDataAtPos(pos);
                            rowData.pickedImageUri = null;
                            // The row goes back to the default icon. Rows of "class" profiles get
                            // the icon for their own classType, and other profiles get the entity
                            // icon for mProfileType. changed(pos) then redraws only that row.
                            rowData.imageUri = (mProfileType.equals("class")?
                                    Utils.getClassIcon(rowData.classType, "") : Utils.getEntityIcon(mProfileType, ""));
                            rowData.isImageDefault = true;
                            mListAdapter.changed(pos);
                        }
                    }
                });
            }
        }
    }

    public MediaPickerActivity.PickerDataPacket getAlreadyPickedImageData() {
        // Collects the backingData of every EditableImageWithCaption row as picker metadata; with
        // no such rows the list is empty.
        List<Object> imageList = mListAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        MediaPickerActivity.PickerDataPacket dataPacket = new MediaPickerActivity.PickerDataPacket();
        dataPacket.imageMetaList = new ArrayList<>();
        for (Object data : imageList) {
            EditableImageWithCaptionViewHolder.HolderSchema imageInfo = (EditableImageWithCaptionViewHolder.HolderSchema) data;
            MediaPickerLoader.PickerImageMeta imageMeta = (MediaPickerLoader.PickerImageMeta) imageInfo.backingData;
            dataPacket.imageMetaList.add(imageMeta);
        }
        return dataPacket;
    }

    public boolean prepareAndStartMediaPickerActivity(MediaPickerModel.ImageSelectionRequestEnum imageSelection) {
        // The packet is always built, but prepareAndStartMediaPickerActivityImpl sends it only for
        // multi-select.
        MediaPickerActivity.PickerDataPacket dataPacket = getAlreadyPickedImageData();

        return prepareAndStartMediaPickerActivityImpl(getActivity(), imageSelection, dataPacket);
    }

    public boolean prepareAndStartMediaPickerActivityImpl(Activity activity,
                                                          MediaPickerModel.ImageSelectionRequestEnum imageSelection,
                                                          MediaPickerActivity.PickerDataPacket selectedImageMeta) {

        // If access is missing, a permission request is made and false is returned without
        // starting the picker. The activity's onRequestPermissionsResult starts the pick again
        // once access is granted.
        if (requestStorageAccessPermissions(activity, imageSelection)) {
            return false;
        }

        // start MediaPickerActivity
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        // Only the two gallery selection types start the picker. Their enum id is the request
        // code, and onActivityResult matches on it. Earlier selections are sent as JSON only when
        // at least one exists.
        if (imageSelection == MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY) {
            if (selectedImageMeta != null && selectedImageMeta.imageMetaList.size() > 0) {
                intent.putExtra("selectedImageMeta", Utils.toJson(selectedImageMeta, MediaPickerActivity.PickerDataPacket.class));
            }
            intent.putExtra("imageSelectionType", MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY.getId());
            startActivityForResult(intent, imageSelection.getId());
        }
        else if (imageSelection == MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY) {
            intent.putExtra("imageSelectionType", MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY.getId());
            startActivityForResult(intent, imageSelection.getId());
        }
        return true;
    }

    public boolean requestStorageAccessPermissions(Activity activity,
                                                   MediaPickerModel.ImageSelectionRequestEnum imageSelection) {
        // verify whether app has permission to access external data
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The selection id doubles as the permission request code so the result can be mapped
            // back to the same selection type.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    imageSelection.getId());
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);

        // Cancelled picks and results without data are ignored.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only single-select results are handled here.
        if (request == MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY.getId()) {
            handleSingleImageSectionResult(data);
        }
    }

    public boolean handleSingleImageSectionResult(Intent data) {
        // Without a recorded row id there is no row to update, so the result is dropped.
        String selectedViewId = getSelectedViewHolderIdForActivityResult();
        if (selectedViewId == null) {
            return false;
        }

        // The picker returns its selection as a JSON PickerDataPacket in EXTRA_TEXT.
        String selectedImageMetaJson = data.getStringExtra(Intent.EXTRA_TEXT);

        MediaPickerActivity.PickerDataPacket dataPacket =
                Utils.fromJson(selectedImageMetaJson, MediaPickerActivity.PickerDataPacket.class);

        if (dataPacket == null) {
            return false;
        }

        // Single select needs only the first image in the packet.
        MediaPickerLoader.PickerImageMeta imageMeta = dataPacket.imageMetaList.get(0);

        EditTextListItemViewHolder.HolderSchema info = (EditTextListItemViewHolder.HolderSchema)
                mListAdapter.getItemValueWithHolderId(selectedViewId);

        // The row's position is looked up so that only that row is redrawn.
        int position = mListAdapter.getItemPosition(info);

        // Only pickedImageUri is set; imageUri keeps its value, which is what REMOVE_PHOTO resets.
        info.pickedImageUri = Uri.parse(imageMeta.imageUri);
        mListAdapter.changed(position);

        // The id is cleared so a later result cannot update the same row again.
        setSelectedViewHolderIdForActivityResult(null);
        return true;
    }

    @Override
    public Uri getDataUri(QueryEnum qe)
    {
        // Queries other than PROFILE_ID get Uri.EMPTY and no progress dialog.
        Uri uri = Uri.EMPTY;
        if(qe == ModelQueryEnumBase.PROFILE_ID) {
            showProgressDialog();

            // Context type and id are always null here because setIntentUri clears them. The
            // intent's own context becomes the profile, and the four item and property parameters
            // are copied from the intent onto the new URI.
            uri = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);
            uri = NavigationHelper.addParam(uri, "itemId", mItemId);
            uri = NavigationHelper.addParam(uri, "itemType", mItemType);
            uri = NavigationHelper.addParam(uri, "propName", mPropName);
            uri = NavigationHelper.addParam(uri, "propList", mPropListStr);
        }
        return uri;
    }

    public void setIntentUri(Uri uri)
    {
        super.setIntentUri(uri);

        // The incoming URI's context type and id describe the profile being edited, so they are
        // moved into the profile fields.
        mCtxType = null;
        mCtxId = null;
        mProfileType = NavigationHelper.getCtxType(uri);
        mProfileId= NavigationHelper.getCtxId(uri);

        mPropName = NavigationHelper.getParamValue(mIntentUri, "propName");
        mItemId = NavigationHelper.getParamValue(mIntentUri, "itemId");
        mItemType = NavigationHelper.getParamValue(mIntentUri, "itemType");

        if (mPropName != null) {
            // A propName parameter marks the edit as one item of a list property; the flag is sent
            // with save and delete.
            mIsListItem = true;
        }

        mPropListStr = NavigationHelper.getParamValue(mIntentUri, "propList");
        if (mPropListStr != null) {
            // The pattern also removes spaces around commas, so "name , smallImageUri" gives
            // ["name", "smallImageUri"].
            mPropList = Arrays.asList(mPropListStr.split("\\s*,\\s*"));
        }

        // This is a substring test on the raw string, so any entry containing smallImageUri sets
        // the flag.
        if (mPropListStr != null && mPropListStr.contains("smallImageUri")) {
            mHasImage = true;
        }
    }

    public void disableInteractiveButtons() {
        // Both views are recorded only when their button is first pressed, so each may still be
        // null.
        if (mDeleteButtonView != null) {
            mDeleteButtonView.setEnabled(false);
        }
        if (mSaveButtonView != null) {
            mSaveButtonView.setEnabled(false);
        }
        showProgressBar();
    }

    public void enableInteractiveButtons() {
        if (mDeleteButtonView != null) {
            mDeleteButtonView.setEnabled(true);
        }
        if (mSaveButtonView != null) {
            mSaveButtonView.setEnabled(true);
        }
        hideProgressBar();
    }

    public String getEditTextValue(String id)
    {
        return EditTextListItemViewHolder.getValue(mListAdapter.getItemValueWithHolderId(id));
    }

    public void onSaveMenuButtonPressed(View view) {
        mSaveButtonView = view;
        // Validation comes first. On invalid input the user gets a toast and the buttons stay
        // enabled, because disableInteractiveButtons has not run.
        boolean valid = mListAdapter.validateList();
        hideKeyboard();
        if (!valid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }
        disableInteractiveButtons();
        // Sends SAVE with the adapter's current data; the result arrives in onUserActionComplete.
        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    public void onDeleteMenuButtonPressed(MenuItem item) {
        mDeleteButtonView = item;
        hideKeyboard();
        disableInteractiveButtons();
        fireDeleteEvent();
    }

    private void fireDeleteEvent() {
        // Nothing is sent while the fragment is detached, and the buttons stay disabled.
        if(!isAdded()) { return; }

        Bundle extra = new Bundle();

        NavigationHelper.getParamValue(mIntentUri, "propName");
        extra.putBoolean("isListItem", mIsListItem);
        extra.putBoolean("hasImage", mHasImage);
        extra.putString("profileType", mProfileType);
        extra.putString("profileId", mProfileId);
        extra.putString("propName", mPropName);
        extra.putString("propList", mPropListStr);
        extra.putString("itemType", mItemType);
        extra.putString("itemId", mItemId);

        ModelUserActionEnumBase userAction = ModelUserActionEnumBase.DELETE;
        // Every listener gets DELETE with null data and the same bundle describing the profile,
        // item and properties.
        for (UpdatableView.UserActionListener listner : mListeners) {
            listner.onUserAction(userAction, null, extra);
        }
    }

    private void fireOnConnectionStateChangeEvent(Object data) {
        if(!isAdded()) { return; }

        Bundle extra = new Bundle();

        NavigationHelper.getParamValue(mIntentUri, "propName");
        extra.putBoolean("isListItem", mIsListItem);
        extra.putBoolean("hasImage", mHasImage);
        extra.putString("profileType", mProfileType);
        extra.putString("profileId", mProfileId);
        extra.putString("propName", mPropName);
        extra.putString("propList", mPropListStr);
        extra.putString("itemType", mItemType);
        extra.putString("itemId", mItemId);

        // The extras are the same as for delete, with the edited list data added as the payload.
        ModelUserActionEnumBase userAction = ModelUserActionEnumBase.SAVE;
        for (UpdatableView.UserActionListener listner : mListeners) {
            listner.onUserAction(userAction, data, extra);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle extra)
    {
        if (userAction == ModelUserActionEnumBase.SAVE) {
            if (extra != null) {
                // A missing isSuccess key reads as false, so the save is treated as failed.
                boolean isSuccess = extra.getBoolean("isSuccess");
                extra.getString("statusCode");
                String message = extra.getString("statusMsg");
                if (isSuccess) {
                    // After a successful save the list is locked, so no further edits are possible
                    // before the activity closes.
                    mListAdapter.disableList();
                    Handler handler = new Handler();
                    // keep the screen up briefly so the result message can be seen
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            // The fragment may be detached by the time the delay ends, so
                            // getActivity can return null.
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }, 2000L);
                }
                else {
                    // On failure, save and delete become usable again so the user can retry.
                    enableInteractiveButtons();
                }
                // The progress indicator is hidden whether the save succeeded or failed.
                if (mProgresssBar != null) {
                    mProgresssBar.setVisibility(View.GONE);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }

                // The status message from the model is shown in both cases.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
