/*
 * Shows a web section's editable fields as a RecyclerView of mixed view holders, and saves or
 * deletes them through the listeners that the loader/presenter framework attaches. The data URI
 * for LOAD is built from the intent URI's context type, context id, id and property parameters.
 * displayData builds the adapter from the model on the first load only, then routes item actions
 * to the image picker, the crop activity or in-place edits. Picker and crop results come back
 * through onActivityResult, keyed by the request codes used at launch. Saving validates the list
 * and fires UPDATE, and onUserActionComplete reports the outcome and closes the activity on
 * success.
 */
package com.ixrevik.konnect.c1.activities.website.edit_web_section;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateFragment;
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
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.util.FeedSyncUtils;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditableImageWithCaptionViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.WebSectionImageItemViewHolder;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class EditWebSectionFragment extends FragmentBase<EditWebSectionModel> {

    private static final String TAG = LogUtils.makeLogTag(EditWebSectionFragment.class);
    private RecyclerView mList;

    private LinearLayoutManager mListLayoutManager;

    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    /**
     * Reset to 0 in onCreateView; displayData uses it to accept only the first LOAD per created
     * view.
     */
    private int fragmentCreateCount;
    /**
     * URI of the image sent to the crop activity, used to find the same holder when the crop
     * result arrives.
     */
    private String selectedImageForCropUrl;
    /**
     * Taken from the loaded model and sent back as "franchiseId" with every update or delete.
     */
    private String mFranchiserId;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);

        mList = (RecyclerView) mRoot.findViewById(R.id.listView);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        fragmentCreateCount = 0;
        return mRoot;
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any other query, or a URI without a propertyPath parameter, gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;
        if (queryEnum == ModelQueryEnumBase.LOAD) {
            String ctxType = NavigationHelper.getCtxType(mIntentUri);
            String ctxId = NavigationHelper.getCtxId(mIntentUri);
            String webSectionName = NavigationHelper.getId(mIntentUri);
            // The URI's id and its propertyId parameter go into the server path together with the
            // propertyPath list type and the fixed action "get".
            String webSectionId = NavigationHelper.getParamValue(mIntentUri, "propertyId");
            String listType = NavigationHelper.getParamValue(mIntentUri, "propertyPath");
            if(listType != null) {
                uri = NavigationHelper.getWebSectionServerPathUri(ctxType, ctxId, webSectionName, "get", listType, webSectionId);
            }
        }

        return uri;
    }

    @Override
    public void displayData(EditWebSectionModel dataModel, QueryEnum queryEnum) {
        hideProgressDialog();

        if (queryEnum == ModelQueryEnumBase.LOAD) {
            // Only the first load sets up the list
            if(fragmentCreateCount < 1) {
                // Example: on the first LOAD the count goes from 0 to 1 and the list is built; a
                // second LOAD sees 1 and returns, so edits in the adapter are not replaced by
                // reloaded data.
                fragmentCreateCount++;
            } else {
                return;
            }

            mListData = dataModel.getData();
            mFranchiserId = dataModel.getFranchiseId();
            setActivityTitle(dataModel.getPageTitle());

            mListAdapter = new MixedListAdapter(getContext(), mListData);
            // swapAdapter with false drops the old adapter's recycled views instead of reusing
            // them with the new one.
            mList.swapAdapter(mListAdapter, false);

            mListAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions actionType) {

                    ViewHolderBaseSchema item = (ViewHolderBaseSchema) data;

                    if(actionType == ViewHolderBase.UserActions.PICK_PHOTO) {
                        // The holder id is stored so handleSingleImageSectionResult knows which
                        // item gets the picked image.
                        setSelectedViewHolderIdForActivityResult(item.id);
                        prepareAndStartMediaPickerActivity(MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY);

                    } else if (actionType == ViewHolderBase.UserActions.REMOVE_PHOTO) {
                        WebSectionImageItemViewHolder.HolderSchema imageHolder = (WebSectionImageItemViewHolder.HolderSchema)mListAdapter.getItemDataAtPos(position);
                        // Clearing the URI and refreshing that row removes the picture from this
                        // item; the holder stays in the list.
                        imageHolder.imageUri = null;
                        mListAdapter.changed(position);
                    } else if (actionType == ViewHolderBase.UserActions.ADD_PHOTO_LIST) {
                        prepareAndStartMediaPickerActivity(MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY);
                    } else if (actionType == ViewHolderBase.UserActions.REMOVE) {
                        mListAdapter.delete(position);
                    } else if (actionType  == ViewHolderBase.UserActions.EDIT) {
                        EditableImageWithCaptionViewHolder.HolderSchema item2 = (EditableImageWithCaptionViewHolder.HolderSchema) data;
                        // The original URI is the key handleImageCropResult uses to find this
                        // holder again.
                        selectedImageForCropUrl = item2.itemUri;
                        Intent cropImageIntent = CropImage.activity(Uri.parse(item2.itemUri)).getIntent(getContext());
                         startActivityForResult(cropImageIntent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    } else if (actionType == ViewHolderBase.UserActions.CHECK) {
                        DefaultSquareItemViewHolder.HolderSchema h = (DefaultSquareItemViewHolder.HolderSchema) item;

                        BasicObjectInfo d = (BasicObjectInfo)h.backingData;

                        // Find the title holder and set the value
                        EditTextListItemViewHolder.HolderSchema titleHolder = (EditTextListItemViewHolder.HolderSchema)mListAdapter.getItemValueWithHolderId("title");

                        if(titleHolder != null) {
                            titleHolder.value = d.title;
                            mListAdapter.changed(titleHolder);
                        }
                    }

                }

            });

        }
    }

    /**
     * Collects the backing picker metadata of every image-with-caption holder currently in the
     * list. The multi-select picker receives it so it can show those images as already chosen. An
     * empty list yields a packet with an empty metadata list.
     */
    public MediaPickerActivity.PickerDataPacket getAlreadyPickedImageData() {
        List<Object> imageList = mListAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());

        MediaPickerActivity.PickerDataPacket imageCache = new MediaPickerActivity.PickerDataPacket();
        imageCache.imageMetaList = new ArrayList<>();
        for(EditableImageWithCaptionViewHolder.HolderSchema i : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>) imageList) {
            MediaPickerLoader.PickerImageMeta img  = (MediaPickerLoader.PickerImageMeta)i.backingData;
            imageCache.imageMetaList.add(img);
        }

        return imageCache;
    }

    public boolean prepareAndStartMediaPickerActivity(MediaPickerModel.ImageSelectionRequestEnum requestType) {
        MediaPickerActivity.PickerDataPacket imageCache = getAlreadyPickedImageData();
        return prepareAndStartMediaPickerActivityImpl(getActivity(), requestType, imageCache);

    }

    /**
     * Returns false when a storage permission request had to be issued instead. The activity's
     * onRequestPermissionsResult then calls prepareAndStartMediaPickerActivity again. The type's
     * id is used as the request code, which is how onActivityResult tells the multi-select and
     * single-select results apart.
     */
    public boolean prepareAndStartMediaPickerActivityImpl(Activity activity, MediaPickerModel.ImageSelectionRequestEnum requestType, MediaPickerActivity.PickerDataPacket cache) {
        if(requestStorageAccessPermissions(activity, requestType)) {
            return false;
        }

        Intent intent = new Intent(activity, MediaPickerActivity.class);

        if(requestType == MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY) {
            if(cache != null) {
                // The already-picked images are serialized to JSON only when there is at least
                // one.
                if(cache.imageMetaList.size() > 0) {
                    intent.putExtra("selectedImageMeta", Utils.toJson(cache, MediaPickerActivity.PickerDataPacket.class));
                }
            }

            intent.putExtra("imageSelectionType", MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY.getId());
            startActivityForResult(intent, requestType.getId());
        } else if (requestType == MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY) {
            intent.putExtra("imageSelectionType", MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY.getId());
            startActivityForResult(intent, requestType.getId());
        }

        return true;
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is not yet held and a request was issued with the
     * type's id as the request code, and false when the permission is already granted.
     */
    public boolean requestStorageAccessPermissions(Activity activity, MediaPickerModel.ImageSelectionRequestEnum requestType) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestType.getId());

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (data != null && resultCode == Activity.RESULT_OK) {

            int imageGalleryRequestType = MediaPickerModel.ImageSelectionRequestEnum.MULTISELECT_IMAGE_REQUEST_GALLERY.getId();
            int imageGallerySingleSelectionRequestType = MediaPickerModel.ImageSelectionRequestEnum.SINGLESELECT_IMAGE_REQUEST_GALLERY.getId();
            if (requestCode == imageGalleryRequestType) {

                handleMultiImageSelectionResult(data);
                return;

            } else if (requestCode == imageGallerySingleSelectionRequestType) {
                handleSingleImageSectionResult(data);
                return;

            } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                handleImageCropResult(data);
                return;
            }

        }

    }

    /**
     * Finds the first image holder whose URI matches the one sent to the crop activity. It gives
     * that holder the cropped image's URI and takes its size from the crop rectangle. For example,
     * a rectangle from (50,100) to (350,300) gives width 300 and height 200. The stored URI is
     * then cleared. If no holder matches, the list is left unchanged.
     */
    public boolean handleImageCropResult(Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);

        List<Object> imageList = mListAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());

        int len = imageList.size();
        for(int i = 0; i < len; i++) {
            EditableImageWithCaptionViewHolder.HolderSchema holder = (EditableImageWithCaptionViewHolder.HolderSchema)imageList.get(i);

            if(holder.itemUri.equals(selectedImageForCropUrl)) {
                Rect croppedBounds = result.getCropRect();
                holder.itemUri = result.getUri().toString();
                holder.imageHeight=croppedBounds.height();
                holder.imageWidth =croppedBounds.width();

                mListAdapter.changed(holder);
                selectedImageForCropUrl = null;
                break;
            }
        }

        return true;
    }

    public boolean handleMultiImageSelectionResult(Intent dataExtra) {
        FeedsCreateFragment.onImageSelectResultReceivedImpl(dataExtra, mListAdapter);
        // Scrolls to the last row, since new picks appear at the end of the list.
        mListLayoutManager.scrollToPosition(mListAdapter.getItemCount() - 1);

        return true;
    }

    public boolean handleSingleImageSectionResult(Intent dataExtra) {
        String viewHolderId = getSelectedViewHolderIdForActivityResult();
        // Without a stored holder id from PICK_PHOTO, or with JSON that does not parse, the result
        // is dropped and false is returned.
        if(viewHolderId == null) {
            return false;
        }
        String dataStr = dataExtra.getStringExtra(Intent.EXTRA_TEXT);
        MediaPickerActivity.PickerDataPacket picks = Utils.fromJson(dataStr, MediaPickerActivity.PickerDataPacket.class);
        if(picks == null) {
            return false;
        }

        // Only the first picked image is used.
        MediaPickerLoader.PickerImageMeta selectedImageData = picks.imageMetaList.get(0);
        WebSectionImageItemViewHolder.HolderSchema existingImageHolder= (WebSectionImageItemViewHolder.HolderSchema)mListAdapter.getItemValueWithHolderId(viewHolderId);
        int imageHolderPos = mListAdapter.getItemPosition(existingImageHolder);

        existingImageHolder.imageUri=selectedImageData.imageUri;
        // A 90 or 270 degree orientation swaps the stored dimensions. For example, 4000 wide by
        // 3000 high at orientation 90 is stored as width 3000 and height 4000.
        boolean imageOrientationChanged = selectedImageData.orientation == 90 || selectedImageData.orientation == 270;
        existingImageHolder.height= imageOrientationChanged ? selectedImageData.width : selectedImageData.height;
        existingImageHolder.width= imageOrientationChanged ? selectedImageData.height : selectedImageData.width;

        mListAdapter.changed(imageHolderPos);

        // The id is cleared so a later single-select result cannot be applied to this holder
        // again.
        setSelectedViewHolderIdForActivityResult(null);

        return true;
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle dataPacket) {
        super.onUserActionComplete(action, dataPacket);

        String statusMsg = dataPacket.getString("statusMsg");
        boolean isSuccess = dataPacket.getBoolean("isSuccess");

        // Closes the progress dialog opened by onSendMenuButtonPressed and shows the model's
        // status message whatever the outcome.
        hideProgressDialog();
        Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
        if(action.getId() == ModelUserActionEnumBase.UPDATE_IMAGE_GROUP.getId()) {
            // Sync with server to get new data
            FeedSyncUtils.startFeedImageSyncAdapter(getContext());
        }

        if(isSuccess) {
            // Only a successful update or delete closes the screen; after a failure the user stays
            // on it to retry.
            this.getActivity().finish();
        }
    }

    public void onSendMenuButtonPressed(MenuItem menuItem) {
        if (mListAdapter == null) {
            return;
        }
        // The adapter validates its own entries; when any fail, the keyboard is still hidden and
        // nothing is sent.
        boolean validationResult = mListAdapter.validateList();
        hideKeyboard();
        if(!validationResult) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        showProgressDialog("Saving");
        ModelUserActionEnumBase  action= ModelUserActionEnumBase.UPDATE;
        // The adapter's current data is the payload for the UPDATE action.
        fireOnConnectionStateChangeEvent(mListAdapter.getData(), action);

    }

    public void fireOnConnectionStateChangeEvent(Object data, UserActionEnum action) {
        // Once the fragment is detached, no action is sent to any listener.
        if(!isAdded()) {
            return;
        }

        Bundle namedParams = new Bundle();

        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId = NavigationHelper.getCtxId(mIntentUri);

        namedParams.putString("ctxType", ctxType);
        namedParams.putString("ctxId", ctxId);
        namedParams.putString("franchiseId", mFranchiserId);
        namedParams.putString("webSectionId", NavigationHelper.getId(mIntentUri));

        // The list-specific keys are added only when the URI has a propertyPath parameter.
        // propertyType gets the same value as webSectionId, the URI's id.
        String listTypeId = NavigationHelper.getParamValue(mIntentUri, "propertyId");
        String listType = NavigationHelper.getParamValue(mIntentUri, "propertyPath");
        if(listType != null) {
            String listObjectType = NavigationHelper.getParamValue(mIntentUri, "listObjectType");

            String webSectionId = NavigationHelper.getId(mIntentUri);
            namedParams.putString("propertyPath", listType);
            namedParams.putString("propertyId", listTypeId);
            namedParams.putString("propertyType", webSectionId);


            namedParams.putString("listObjectType", listObjectType);
        }

        // Each registered listener receives the same action, data and parameter bundle.
        for(UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(action, data, namedParams);
        }

    }

    /**
     * Used by onCreateView; the inflated layout must contain a RecyclerView with id listView.
     */
    public int getFragmentLayoutId() {
        return R.layout.default_list_frag;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

}
