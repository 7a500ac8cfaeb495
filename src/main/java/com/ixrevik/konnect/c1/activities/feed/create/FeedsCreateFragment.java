/*
 * Builds the screen for composing a feed post: a list holding a selection item, a divider, a text
 * body and an action row, plus buttons that add images, a video or a PDF. When the model delivers
 * its LOAD data, displayData builds the adapter once and wires up the add buttons. Each button
 * checks storage read permission and opens a picker, passing along what the list already holds as
 * JSON. onActivityResult merges the picker's JSON reply into the list, hides the other attachment
 * kinds and applies crops of edited images. Save validates the list, marks attachments as
 * uploading and sends the data to each listener as a CREATED action; onUserActionComplete then
 * reports the outcome, and IMAGE_SAVED events clear the per-image spinners.
 */
package com.ixrevik.konnect.c1.activities.feed.create;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerLoader;
import com.ixrevik.konnect.c1.activities.pdf_picker.PDFPickerActivity;
import com.ixrevik.konnect.c1.activities.pdf_picker.PDFPickerLoader;
import com.ixrevik.konnect.c1.activities.video_picker.VideoPickerActivity;
import com.ixrevik.konnect.c1.activities.video_picker.VideoPickerLoader;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.ConfigManager;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionListViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditableImageWithCaptionViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class FeedsCreateFragment extends FragmentBase<FeedsCreateModel> implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(FeedsCreateFragment.class);
    /**
     * Request code for the storage permission prompt; it is shared by all three attachment kinds.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;
    /**
     * The three picker request codes must differ from each other and from the crop library's code,
     * because onActivityResult routes replies on the code alone.
     */
    private static final int MULTISELECT_IMAGE_REQUEST_GALLERY = 2;
    private static final int SINGLESELECT_VIDEO_REQUEST_GALLERY = 3;
    private static final int SINGLESELECT_PDF_REQUEST_GALLERY = 4;
    /**
     * URI of the item last sent to the cropper; updateViewHolderWithCroppedImage matches list
     * items against it and resets it to null once the matching item is updated.
     */
    private String selectedImageUriStr;
    /**
     * Set to "images", "video" or "pdf" by the add buttons and sent in the save bundle; it stays
     * null if no add button was tapped before saving.
     */
    private String feedType;

    // Views
    private RecyclerView mListView;
    /**
     * Built in displayData on the first LOAD; it is null until then, which is why
     * onSaveMenuButtonPressed checks it before use.
     */
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mStaggeredLayoutManager;

    /**
     * Supplied by onSaveMenuButtonPressed; disableSaveButton and enableSaveButton act on it, so it
     * must be stored before either is called.
     */
    private MenuItem mSaveMenuItem;
    /**
     * Counts how many LOAD results have built the adapter (0 or 1), so a later reload cannot
     * replace a list the user is editing.
     */
    private int fragmentCreateCount;
    private ImageView mAddImage;
    private ImageView mAddVideo;
    private ImageView mAddDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.feeds_create_frag, container, false);

        final Activity parent = getActivity();
        // Resetting these here means a recreated view starts with no pending crop and lets the
        // next LOAD rebuild the list.
        selectedImageUriStr = null;
        fragmentCreateCount = 0;

        mListView = rootView.findViewById(R.id.edit_list);
        mAddImage = rootView.findViewById(R.id.addImage);
        mAddDocument = rootView.findViewById(R.id.addDocument);
        mAddVideo = rootView.findViewById(R.id.addVideo);

        mStaggeredLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mStaggeredLayoutManager);

        String currentUserId = ParseUser.getCurrentUser().getObjectId();
        // Video and document buttons are made INVISIBLE rather than GONE, so they keep their
        // layout space.
        boolean showVideoAndDoc = ConfigManager.getInstance().isVideoFeedSupported(currentUserId);
        if (!showVideoAndDoc) {
            mAddVideo.setVisibility(View.INVISIBLE);
            mAddDocument.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Tells every registered listener that the user wants to create the post, always as the
     * CREATED action; nothing is sent once the fragment is detached.
     */
    private void fireOnConnectionStateChangeEvent(Object data, Bundle bundle) {
        if (!isAdded()) {
            return;
        }

        FeedsCreateModel.ModelUserActionEnum userAction = FeedsCreateModel.ModelUserActionEnum.CREATED;

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, data, bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void displayErrorMessage(QueryEnum loadEnum) {
    }

    @Override
    public void displayData(FeedsCreateModel model, QueryEnum queryEnum) {
        // Only LOAD builds the list; other query kinds are ignored here.
        if (queryEnum == ModelQueryEnumBase.LOAD) {
            // The first LOAD raises the count to 1 and goes on, and every later LOAD returns
            // early, so the adapter and click listeners are set up once per created view.
            if (fragmentCreateCount < 1) {
                fragmentCreateCount++;
            }
            else {
                return;
            }

            ViewHolderBaseSchema schema = model.getSelectionActionItem();

            MixedDataListSchema data = getMixedDataFromLoaderData(schema);

            mListAdapter = new MixedListAdapter(getContext(), data);
            // Passing false keeps the existing item views for recycling instead of removing them
            // first.
            mListView.swapAdapter(mListAdapter, false);

            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object item, ViewHolderBase.UserActions userAction) {
                    // REMOVE drops the tapped row, while EDIT sends the tapped image to the crop
                    // screen and remembers its URI, so the cropped result can be written back to
                    // the same row.
                    if (userAction == ViewHolderBase.UserActions.REMOVE) {
                        mListAdapter.delete(position);
                    }
                    else if (userAction == ViewHolderBase.UserActions.EDIT) {
                        // The EDIT action is cast to an image holder schema, so it relies on only
                        // image rows emitting EDIT.
                        EditableImageWithCaptionViewHolder.HolderSchema schema = (EditableImageWithCaptionViewHolder.HolderSchema)item;
                        selectedImageUriStr = schema.itemUri;

                        Intent intent = CropImage.activity(Uri.parse(schema.itemUri))
                                .getIntent(getContext());
                        startActivityForResult(intent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                }
            });

            mAddImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    feedType = "images";
                    grantFileReadWriteAccessForImages();
                }
            });

            mAddVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    feedType = "video";
                    grantFileReadWriteAccessForVideo();
                }
            });

            mAddDocument.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    feedType = "pdf";
                    grantFileReadWriteAccessForPDFs();
                }
            });
        }
    }

    /**
     * Collects the picker metadata kept in each image row's backingData, so the picker can reopen
     * with those items already selected, and then opens the image picker if permission allows.
     */
    public boolean grantFileReadWriteAccessForImages() {
        final List<Object> selectedImages = mListAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        MediaPickerActivity.PickerDataPacket previouslySelectedImageMetaList = new MediaPickerActivity.PickerDataPacket();
        previouslySelectedImageMetaList.imageMetaList = new ArrayList<>();

        // The double cast turns the untyped list into a list of image holder schemas; a row whose
        // backingData is not a MediaPickerLoader meta would fail with a ClassCastException.
        for(EditableImageWithCaptionViewHolder.HolderSchema holderSchema : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>)selectedImages) {
            MediaPickerLoader.PickerImageMeta imageMeta = (MediaPickerLoader.PickerImageMeta)holderSchema.backingData;
            previouslySelectedImageMetaList.imageMetaList.add(imageMeta);
        }

        return grantFileReadWriteAccessImpl(getActivity(), previouslySelectedImageMetaList);
    }

    /**
     * Same as the image variant, but reads each row's backingData as video picker metadata and
     * opens the video picker.
     */
    public boolean grantFileReadWriteAccessForVideo() {
        final List<Object> selectedImages = mListAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        VideoPickerActivity.PickerDataPacket previouslySelectedImageMetaList = new VideoPickerActivity.PickerDataPacket();
        previouslySelectedImageMetaList.imageMetaList = new ArrayList<>();

        for(EditableImageWithCaptionViewHolder.HolderSchema holderSchema : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>)selectedImages) {
            VideoPickerLoader.PickerImageMeta imageMeta = (VideoPickerLoader.PickerImageMeta)holderSchema.backingData;
            previouslySelectedImageMetaList.imageMetaList.add(imageMeta);
        }

        return grantVideoReadWriteAccessImpl(getActivity(), previouslySelectedImageMetaList);
    }

    /**
     * Same as the image variant, but reads each row's backingData as PDF picker metadata and opens
     * the PDF picker.
     */
    public boolean grantFileReadWriteAccessForPDFs() {
        final List<Object> selectedImages = mListAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        PDFPickerActivity.PickerDataPacket previouslySelectedImageMetaList = new PDFPickerActivity.PickerDataPacket();
        previouslySelectedImageMetaList.imageMetaList = new ArrayList<>();

        for(EditableImageWithCaptionViewHolder.HolderSchema holderSchema : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>)selectedImages) {
            PDFPickerLoader.PickerImageMeta imageMeta = (PDFPickerLoader.PickerImageMeta)holderSchema.backingData;
            previouslySelectedImageMetaList.imageMetaList.add(imageMeta);
        }

        return grantDocsReadWriteAccessImpl(getActivity(), previouslySelectedImageMetaList);
    }

    /**
     * Returns false and only shows the permission prompt when READ_EXTERNAL_STORAGE is not yet
     * granted, so the picker opens only on a later call made after permission is held. Otherwise
     * it starts the picker and returns true.
     */
    public boolean grantFileReadWriteAccessImpl(Activity source, MediaPickerActivity.PickerDataPacket previouslySelectedImageMetaList) {
        if (ContextCompat.checkSelfPermission(source,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The prompt is requested through the Activity, so its result goes to the Activity's
            // permission callback, not to this fragment.
            ActivityCompat.requestPermissions(source,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

            // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.

            return false;
        }

        Intent intent = new Intent(source, MediaPickerActivity.class);
        // The earlier selection is sent only when the list is non-empty; with nothing selected the
        // picker gets no "selectedImageMeta" extra at all.
        if (previouslySelectedImageMetaList  != null && previouslySelectedImageMetaList.imageMetaList.size() > 0) {
            intent.putExtra("selectedImageMeta", Utils.toJson(previouslySelectedImageMetaList, MediaPickerActivity.PickerDataPacket.class));
        }

        // Started from the fragment, so the reply comes back to this fragment's onActivityResult
        // under MULTISELECT_IMAGE_REQUEST_GALLERY.
        startActivityForResult(intent, MULTISELECT_IMAGE_REQUEST_GALLERY);

        return true;
    }

    /**
     * Video counterpart of grantFileReadWriteAccessImpl: same permission gate and false return,
     * but it opens the video picker with SINGLESELECT_VIDEO_REQUEST_GALLERY.
     */
    public boolean grantVideoReadWriteAccessImpl(Activity source, VideoPickerActivity.PickerDataPacket previouslySelectedImageMetaList) {
        if (ContextCompat.checkSelfPermission(source,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(source,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

            // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.

            return false;
        }

        Intent intent = new Intent(source, VideoPickerActivity.class);
        if (previouslySelectedImageMetaList  != null && previouslySelectedImageMetaList.imageMetaList.size() > 0) {
            intent.putExtra("selectedImageMeta", Utils.toJson(previouslySelectedImageMetaList, VideoPickerActivity.PickerDataPacket.class));
        }

        startActivityForResult(intent, SINGLESELECT_VIDEO_REQUEST_GALLERY);

        return true;
    }

    /**
     * PDF counterpart of grantFileReadWriteAccessImpl: same permission gate and false return, but
     * it opens the PDF picker with SINGLESELECT_PDF_REQUEST_GALLERY.
     */
    public boolean grantDocsReadWriteAccessImpl(Activity source, PDFPickerActivity.PickerDataPacket previouslySelectedImageMetaList) {
        if (ContextCompat.checkSelfPermission(source,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(source,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

            // MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is an
            // app-defined int constant. The callback method gets the
            // result of the request.

            return false;
        }

        Intent intent = new Intent(source, PDFPickerActivity.class);
        if (previouslySelectedImageMetaList  != null && previouslySelectedImageMetaList.imageMetaList.size() > 0) {
            intent.putExtra("selectedImageMeta", Utils.toJson(previouslySelectedImageMetaList, PDFPickerActivity.PickerDataPacket.class));
        }

        startActivityForResult(intent, SINGLESELECT_PDF_REQUEST_GALLERY);

        return true;
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Every query kind other than LOAD gets Uri.EMPTY.
        Uri uriToLoad = Uri.EMPTY;

        // Load data model.
        if (queryEnum == ModelQueryEnumBase.LOAD) {
            // The feed type and id are taken from the fragment's intent URI, with the "get"
            // action.
            uriToLoad = NavigationHelper.getFeedCreateUri(NavigationHelper.getType(mIntentUri), NavigationHelper.getId(mIntentUri), "get");
        }

        return uriToLoad;
    }

    /**
     * Lays out the starting list in a fixed order: the model's selection item, a divider, the body
     * text field, and an empty action list. Picked attachments are added later with insertAtEnd,
     * so they appear below the action list.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(ViewHolderBaseSchema schema) {
        MixedDataListSchema mixedData = new MixedDataListSchema();

        // For example, an intent type of "group" gives the hint "What is going on in the
        // group...".
        String hint = "What is going on in the " + NavigationHelper.getType(mIntentUri) + "...";
        mixedData.dataList = new ArrayList<Object>();
        mixedData.dataList.add(schema);
        mixedData.dataList.add(DividerItemViewHolder.getDividerData());

        EditTextListItemViewHolder.HolderSchema body = EditTextListItemViewHolder.getFlexiLineTextTemplateWithInlineHint(hint, android.text.InputType.TYPE_CLASS_TEXT);
        // The id "body" names this field in the data handed to listeners on save; minLength 5 goes
        // to the text holder for validateList.
        body.id = "body";
        body.minLength = 5;
        body.backgroundColor = 0;
        mixedData.dataList.add(body);

        ActionListViewHolder.HolderSchema actionListSchema = new ActionListViewHolder.HolderSchema();
        actionListSchema.type = ActionListViewHolder.class.getSimpleName();
        actionListSchema.itemList = new ArrayList<>();
        mixedData.dataList.add(actionListSchema);

        return mixedData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String currentUserId = ParseUser.getCurrentUser().getObjectId();
        ConfigManager.getInstance();
        // Image picker
        if (resultCode == Activity.RESULT_OK && requestCode == MULTISELECT_IMAGE_REQUEST_GALLERY) {
            onImageSelectResultReceived(data);

            //If image was selected disable video and document upload options
            mAddVideo.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            mAddVideo.setVisibility(View.INVISIBLE);
            mAddDocument.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            mAddDocument.setVisibility(View.INVISIBLE);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == SINGLESELECT_VIDEO_REQUEST_GALLERY) {
            onVideoSelectResultReceived(data);
            //If video was selected disable other kinds of upload options
            mAddImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            mAddImage.setVisibility(View.INVISIBLE);
            mAddDocument.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            mAddDocument.setVisibility(View.INVISIBLE);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == SINGLESELECT_PDF_REQUEST_GALLERY) {
            onPDFSelectResultReceived(data);
            //If doc was selected disable other kinds of upload options
            mAddImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            mAddImage.setVisibility(View.INVISIBLE);
            mAddVideo.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            mAddVideo.setVisibility(View.INVISIBLE);
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                updateViewHolderWithCroppedImage(result);
                //If an image was cropped disable video and document upload options
                mAddVideo.setVisibility(View.INVISIBLE);
                mAddDocument.setVisibility(View.INVISIBLE);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getActivity(), "Could not crop image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true as soon as a list row already holds an item with the same imageUri, which keeps
     * inserts from adding duplicates. An empty list returns false.
     */
    public static boolean shouldSkipSelectedImage(MixedListAdapter listAdapter, MediaPickerLoader.PickerImageMeta newImageMeta) {
        final List<Object> selectedImages = listAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());

        for(EditableImageWithCaptionViewHolder.HolderSchema holderSchema : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>)selectedImages) {
            MediaPickerLoader.PickerImageMeta imageMeta = (MediaPickerLoader.PickerImageMeta)holderSchema.backingData;

            if (imageMeta.imageUri.equals(newImageMeta.imageUri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Video version of the duplicate check; it compares the imageUri of each row's
     * VideoPickerLoader metadata.
     */
    public static boolean shouldSkipSelectedVideo(MixedListAdapter listAdapter, VideoPickerLoader.PickerImageMeta newImageMeta) {
        final List<Object> selectedImages = listAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());

        for(EditableImageWithCaptionViewHolder.HolderSchema holderSchema : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>)selectedImages) {
            VideoPickerLoader.PickerImageMeta imageMeta = (VideoPickerLoader.PickerImageMeta)holderSchema.backingData;

            if (imageMeta.imageUri.equals(newImageMeta.imageUri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * PDF version of the duplicate check; it compares the imageUri of each row's PDFPickerLoader
     * metadata.
     */
    public static boolean shouldSkipSelectedPDF(MixedListAdapter listAdapter, PDFPickerLoader.PickerImageMeta newImageMeta) {
        final List<Object> selectedImages = listAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());

        for(EditableImageWithCaptionViewHolder.HolderSchema holderSchema : (List<EditableImageWithCaptionViewHolder.HolderSchema>)(List<?>)selectedImages) {
            PDFPickerLoader.PickerImageMeta imageMeta = (PDFPickerLoader.PickerImageMeta)holderSchema.backingData;

            if (imageMeta.imageUri.equals(newImageMeta.imageUri)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merges the picker reply into the adapter and scrolls to the last row, where new items are
     * appended.
     */
    public boolean onImageSelectResultReceived(Intent data) {
        onImageSelectResultReceivedImpl(data, mListAdapter);
        mStaggeredLayoutManager.scrollToPosition(mListAdapter.getItemCount() - 1);

        return true;
    }

    /**
     * Makes the list match the picker's reply in two passes. Rows missing from the reply are
     * deleted, and reply items not yet present are appended. For example, rows a and b with a
     * reply of b and c leave b, delete a and append c.
     */
    public static boolean onImageSelectResultReceivedImpl(Intent data, MixedListAdapter listAdapter) {
        MediaPickerActivity.PickerDataPacket imageMetaList =
                Utils.fromJson(data.getStringExtra(Intent.EXTRA_TEXT), MediaPickerActivity.PickerDataPacket.class);

        // A reply that fails to parse, or a missing adapter, leaves the list unchanged.
        if (imageMetaList == null || listAdapter == null) {
            return true;
        }

        // First remove the data that is no longer in the new list.
        final List<Object> selectedImages = listAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        for(Object s : selectedImages) {
            EditableImageWithCaptionViewHolder.HolderSchema holderSchema = (EditableImageWithCaptionViewHolder.HolderSchema)s;
            MediaPickerLoader.PickerImageMeta imageMeta = (MediaPickerLoader.PickerImageMeta)holderSchema.backingData;
            boolean remove = true;

            for(MediaPickerLoader.PickerImageMeta meta : imageMetaList.imageMetaList) {
                // A row is kept if the reply names its URI or if its URI is remote (http or
                // https). The inner loop only runs when the reply has items, so an empty reply
                // list deletes every image row, remote ones included.
                if (meta.imageUri.equals(imageMeta.imageUri) ||
                        imageMeta.imageUri.startsWith("http://") ||
                        imageMeta.imageUri.startsWith("https://")) {
                    remove = false;
                    break;
                }
            }

            if (remove) {
                // Rows are deleted by their current adapter position, which is looked up again for
                // each row, since earlier deletes shift positions.
                listAdapter.delete(listAdapter.getItemPosition(s));
            }
        }

        // Next insert the new data that was not already there.
        for(MediaPickerLoader.PickerImageMeta imageMeta : imageMetaList.imageMetaList) {
            // Each check reads the adapter as it is now, so an item appended earlier in this loop
            // is also seen, and a reply listing one URI twice adds it once.
            if (shouldSkipSelectedImage(listAdapter, imageMeta)) {
                continue;
            }

            ViewHolderBaseSchema viewHolderBaseSchema = getEditableImageHolderSchema(imageMeta);
            listAdapter.insertAtEnd(viewHolderBaseSchema);
        }

        return true;
    }

    /**
     * Merges the video picker reply into the adapter and scrolls to the last row.
     */
    public boolean onVideoSelectResultReceived(Intent data) {
        onVideoSelectResultReceivedImpl(data, mListAdapter);
        mStaggeredLayoutManager.scrollToPosition(mListAdapter.getItemCount() - 1);

        return true;
    }

    /**
     * Video version of the two-pass sync, with the same rules for keeping rows: a row stays if its
     * URI is in the reply or is remote, and new items are built with getEditableVideoHolderSchema.
     */
    public static boolean onVideoSelectResultReceivedImpl(Intent data, MixedListAdapter listAdapter) {
        VideoPickerActivity.PickerDataPacket imageMetaList =
                Utils.fromJson(data.getStringExtra(Intent.EXTRA_TEXT), VideoPickerActivity.PickerDataPacket.class);

        if (imageMetaList == null || listAdapter == null) {
            return true;
        }

        // First remove the data that is no longer in the new list.
        final List<Object> selectedImages = listAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        for(Object s : selectedImages) {
            EditableImageWithCaptionViewHolder.HolderSchema holderSchema = (EditableImageWithCaptionViewHolder.HolderSchema)s;
            VideoPickerLoader.PickerImageMeta imageMeta = (VideoPickerLoader.PickerImageMeta)holderSchema.backingData;
            boolean remove = true;

            for(VideoPickerLoader.PickerImageMeta meta : imageMetaList.imageMetaList) {
                if (meta.imageUri.equals(imageMeta.imageUri) ||
                        imageMeta.imageUri.startsWith("http://") ||
                        imageMeta.imageUri.startsWith("https://")) {
                    remove = false;
                    break;
                }
            }

            if (remove) {
                listAdapter.delete(listAdapter.getItemPosition(s));
            }
        }

        // Next insert the new data that was not already there.
        for(VideoPickerLoader.PickerImageMeta imageMeta : imageMetaList.imageMetaList) {
            if (shouldSkipSelectedVideo(listAdapter, imageMeta)) {
                continue;
            }

            ViewHolderBaseSchema viewHolderBaseSchema = getEditableVideoHolderSchema(imageMeta);
            listAdapter.insertAtEnd(viewHolderBaseSchema);
        }

        return true;
    }

    /**
     * Merges the PDF picker reply into the adapter and scrolls to the last row.
     */
    public boolean onPDFSelectResultReceived(Intent data) {
        onPDFSelectResultReceivedImpl(data, mListAdapter);
        mStaggeredLayoutManager.scrollToPosition(mListAdapter.getItemCount() - 1);

        return true;
    }

    /**
     * PDF version of the two-pass sync, with the same rules for keeping rows; new items are built
     * with getEditablePDFHolderSchema.
     */
    public static boolean onPDFSelectResultReceivedImpl(Intent data, MixedListAdapter listAdapter) {
        PDFPickerActivity.PickerDataPacket imageMetaList =
                Utils.fromJson(data.getStringExtra(Intent.EXTRA_TEXT), PDFPickerActivity.PickerDataPacket.class);

        if (imageMetaList == null || listAdapter == null) {
            return true;
        }

        // First remove the data that is no longer in the new list.
        final List<Object> selectedImages = listAdapter.getItemsFromHolderType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        for(Object s : selectedImages) {
            EditableImageWithCaptionViewHolder.HolderSchema holderSchema = (EditableImageWithCaptionViewHolder.HolderSchema)s;
            PDFPickerLoader.PickerImageMeta imageMeta = (PDFPickerLoader.PickerImageMeta)holderSchema.backingData;
            boolean remove = true;

            for(PDFPickerLoader.PickerImageMeta meta : imageMetaList.imageMetaList) {
                if (meta.imageUri.equals(imageMeta.imageUri) ||
                        imageMeta.imageUri.startsWith("http://") ||
                        imageMeta.imageUri.startsWith("https://")) {
                    remove = false;
                    break;
                }
            }

            if (remove) {
                listAdapter.delete(listAdapter.getItemPosition(s));
            }
        }

        // Next insert the new data that was not already there.
        for(PDFPickerLoader.PickerImageMeta imageMeta : imageMetaList.imageMetaList) {
            if (shouldSkipSelectedPDF(listAdapter, imageMeta)) {
                continue;
            }

            ViewHolderBaseSchema viewHolderBaseSchema = getEditablePDFHolderSchema(imageMeta);
            listAdapter.insertAtEnd(viewHolderBaseSchema);
        }

        return true;
    }

    /**
     * Turns picker metadata into an image row that starts with its cross button shown and no
     * upload spinner. The metadata is kept in backingData, because the grant and duplicate-check
     * methods read it back from there.
     */
    public static ViewHolderBaseSchema getEditableImageHolderSchema(MediaPickerLoader.PickerImageMeta imageMeta) {
        EditableImageWithCaptionViewHolder.HolderSchema schema = new EditableImageWithCaptionViewHolder.HolderSchema();
        schema.type = EditableImageWithCaptionViewHolder.class.getSimpleName();
        schema.itemUri = imageMeta.imageUri;
        schema.thumbUri = imageMeta.thumbUri;
        schema.absImageUri = imageMeta.absImageUri;
        schema.imageHeight = imageMeta.height;
        schema.imageWidth = imageMeta.width;
        schema.imageOrientation = imageMeta.orientation;
        schema.format = Bitmap.CompressFormat.JPEG;
        schema.isUploading = false;
        schema.hasCrossButton = true;
        schema.backingData = imageMeta;

        return schema;
    }

    /**
     * Builds the same image-with-caption row for a video item, with the same fields, the JPEG
     * format and the metadata in backingData.
     */
    public static ViewHolderBaseSchema getEditableVideoHolderSchema(VideoPickerLoader.PickerImageMeta imageMeta) {
        EditableImageWithCaptionViewHolder.HolderSchema schema = new EditableImageWithCaptionViewHolder.HolderSchema();
        schema.type = EditableImageWithCaptionViewHolder.class.getSimpleName();
        schema.itemUri = imageMeta.imageUri;
        schema.thumbUri = imageMeta.thumbUri;
        schema.absImageUri = imageMeta.absImageUri;
        schema.imageHeight = imageMeta.height;
        schema.imageWidth = imageMeta.width;
        schema.imageOrientation = imageMeta.orientation;
        schema.format = Bitmap.CompressFormat.JPEG;
        schema.isUploading = false;
        schema.hasCrossButton = true;
        schema.backingData = imageMeta;

        return schema;
    }

    /**
     * Builds the same image-with-caption row for a PDF item, with the same fields, the JPEG format
     * and the metadata in backingData.
     */
    public static ViewHolderBaseSchema getEditablePDFHolderSchema(PDFPickerLoader.PickerImageMeta imageMeta) {
        EditableImageWithCaptionViewHolder.HolderSchema schema = new EditableImageWithCaptionViewHolder.HolderSchema();
        schema.type = EditableImageWithCaptionViewHolder.class.getSimpleName();
        schema.itemUri = imageMeta.imageUri;
        schema.thumbUri = imageMeta.thumbUri;
        schema.absImageUri = imageMeta.absImageUri;
        schema.imageHeight = imageMeta.height;
        schema.imageWidth = imageMeta.width;
        schema.imageOrientation = imageMeta.orientation;
        schema.format = Bitmap.CompressFormat.JPEG;
        schema.isUploading = false;
        schema.hasCrossButton = true;
        schema.backingData = imageMeta;

        return schema;
    }

    public static EditTextListItemViewHolder.HolderSchema getEditItemHolderSchemaFromConnection() {
        return EditTextListItemViewHolder.getDefaultTemplate();
    }

    /**
     * Disables the save item and shows progress together; enableSaveButton undoes both.
     */
    public void disableSaveButton() {
        mSaveMenuItem.setEnabled(false);

        showProgressBar();
    }

    public void enableSaveButton() {
        mSaveMenuItem.setEnabled(true);

        hideProgressBar();
    }

    public ArrayList<String> getChannels() {
        String type = NavigationHelper.getType(mIntentUri);
        String id = NavigationHelper.getId(mIntentUri);

        // For example, a type of "group" with id "42" gives "admins_group_42" and
        // "members_group_42".
        String channel1 = "admins" + "_" + type + "_" + id;
        String channel2 = "members" + "_" + type + "_" + id;

        ArrayList<String> channels = new ArrayList<>();
        channels.add(channel1);
        channels.add(channel2);

        return channels;
    }

    /**
     * Order matters here: the menu item is stored first so the enable and disable calls can reach
     * it, and nothing happens before the adapter exists. The button is disabled before validation,
     * so a second tap cannot send twice, and it is re-enabled only when validation fails.
     */
    public void onSaveMenuButtonPressed(MenuItem item) {
        mSaveMenuItem = item;
        if (mListAdapter == null) {
            return;
        }
        disableSaveButton();

        boolean isValid = mListAdapter.validateList();
        hideKeyboard();

        if (!isValid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();

            enableSaveButton();
            return;
        }

        // Every attachment shows a spinner and loses its cross button, so rows cannot be removed
        // while sending.
        showImageUploadingProgressBar();

        // Notify user that progress has begun.
        Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_LONG).show();

        MixedDataListSchema data = mListAdapter.getData();
        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId = NavigationHelper.getCtxId(mIntentUri);
        String type = NavigationHelper.getType(mIntentUri);
        String id = NavigationHelper.getId(mIntentUri);
        // The bundle carries the context, the target, the attachment kind and both channel names
        // for the listeners that perform the create.
        Bundle bundle = new Bundle();
        bundle.putString("ctxType", ctxType);
        bundle.putString("ctxId", ctxId);
        bundle.putString("type", type);
        bundle.putString("id", id);
        bundle.putString("feedType", feedType);
        bundle.putStringArrayList("channels", getChannels());

        fireOnConnectionStateChangeEvent(data, bundle);
    }

    /**
     * Marks every image row as uploading and removes its cross button, then tells the adapter to
     * redraw each row.
     */
    private void showImageUploadingProgressBar() {
        List<Object> imageSchemaList = mListAdapter.getItemsFromHolderType(
                EditableImageWithCaptionViewHolder.class.getSimpleName());

        for(int i = 0; i< imageSchemaList.size(); i++) {
            EditableImageWithCaptionViewHolder.HolderSchema imageSchema =
                    (EditableImageWithCaptionViewHolder.HolderSchema)imageSchemaList.get(i);

            imageSchema.isUploading = true;
            imageSchema.hasCrossButton = false;

            mListAdapter.changed(imageSchema);
        }
    }

    /**
     * The index counts only image rows, in adapter order, not adapter positions; an index outside
     * that range throws.
     */
    private void hideImageUploadingProgressBar(int index) {
        List<Object> imageSchemaList = mListAdapter.getItemsFromHolderType(
                EditableImageWithCaptionViewHolder.class.getSimpleName());
        EditableImageWithCaptionViewHolder.HolderSchema imageSchema =
                (EditableImageWithCaptionViewHolder.HolderSchema)imageSchemaList.get(index);

        imageSchema.isUploading = false;

        mListAdapter.changed(imageSchema);
    }

    /**
     * Finds the row whose itemUri equals the URI sent to the cropper and points it at the cropped
     * file, with the crop rectangle's size. For example, a 400x300 crop sets width 400 and height
     * 300. It stops at the first match, and no row changes when nothing matches.
     */
    private void updateViewHolderWithCroppedImage(CropImage.ActivityResult result) {
        List<Object> imageSchemaList = mListAdapter.getItemsFromHolderType(
                EditableImageWithCaptionViewHolder.class.getSimpleName());
        EditableImageWithCaptionViewHolder.HolderSchema imageSchema = null;

        for(int i = 0; i< imageSchemaList.size(); i++) {
            imageSchema = (EditableImageWithCaptionViewHolder.HolderSchema)imageSchemaList.get(i);

            if (!imageSchema.itemUri.equals(selectedImageUriStr)) {
                continue;
            }

            Rect boundingRect = result.getCropRect();

            imageSchema.itemUri = result.getUri().toString();
            imageSchema.imageHeight = boundingRect.height();
            imageSchema.imageWidth = boundingRect.width();
            mListAdapter.changed(imageSchema);

            selectedImageUriStr = null;
            break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle data) {
        // The result can arrive after the user has left the screen.
        if (getActivity() == null) {
            return;
        }
        // CREATED reports the whole post, and IMAGE_SAVED reports one attachment by its index; a
        // null bundle is ignored for both.
        if (action == FeedsCreateModel.ModelUserActionEnum.CREATED && data != null) {
            boolean success  = data.getBoolean("isSuccess");
            String  code     = data.getString("statusCode");
            String  message  = data.getString("statusMsg");

            // On success the list is locked against edits, and the activity is closed after the
            // toast; on failure saving is enabled again so the user can retry.
            if (success) {
                mListAdapter.disableList();
            }
            else {
                enableSaveButton();
            }

            if (mProgresssBar != null) {
                mProgresssBar.setVisibility(View.GONE);
                getActivity().setProgressBarIndeterminateVisibility(false);
            }

            // Notify user that the action has completed.
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

            if (success) {
                getActivity().finish();
            }
        }
        else if (action == FeedsCreateModel.ModelUserActionEnum.IMAGE_SAVED && data != null) {
            boolean success  = data.getBoolean("isSuccess");
            int index  = data.getInt("index");

            // The index from the bundle selects an image row as counted by
            // hideImageUploadingProgressBar; only the spinner is cleared and the cross button
            // stays hidden.
            hideImageUploadingProgressBar(index);
        }
    }
}
