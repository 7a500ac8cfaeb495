/*
 * Turns one website section loaded from the server into an editable list of view-holder entries,
 * and sends the edited value back as an update or delete request. readDataFromLoaderObject
 * receives the WebSectionResponseSchema from the loader made in createLoader, keeps its ids and
 * title, and picks a builder by the section's type string to fill mData. requestModelUpdate later
 * gets that edited MixedDataListSchema back, whose backingData is still the original response, and
 * reads the same type strings again to decide how to serialize the value. Image sections are
 * uploaded first and only posted from the upload callback. Every request path reads its context
 * (ctxType, ctxId, propertyId, propertyPath, franchiseId) from the options Bundle.
 */
package com.ixrevik.konnect.c1.activities.website.edit_web_section;

import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateFragment;
import com.ixrevik.konnect.c1.activities.feed.create.FeedsCreateModel;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerLoader;
import com.ixrevik.konnect.c1.framework.FileUploadParseOperation;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.OnFileUploadCompleted;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedCreateItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.PropertySchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebImageSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionPropertyMeta;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionResponseSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionSchema;
import com.ixrevik.konnect.c1.util.FileNameHelper;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.util.WebSectionUtils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditOptionListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditableImageWithCaptionViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.WebSectionImageItemViewHolder;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled only by readDataFromLoaderObject, so every getter returns null until a load
 * has succeeded.
 */
public class EditWebSectionModel extends ModelBase {

    /**
     * Replaced as a whole on each load; the same object is what the view layer edits and later
     * passes back to requestModelUpdate.
     */
    private MixedDataListSchema mData;
    private String mPageTitle;
    private List<PropertySchema> mWebPropertyList;
    /**
     * Copied from the response before any other check, so they are refreshed on every non-null
     * load even when the section has no meta.
     */
    private String mFranchiseId;
    private String mSchoolId;

    public EditWebSectionModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getData() {return mData;}
    public String getPageTitle() {return mPageTitle;}

    public String getFranchiseId() {
        return mFranchiseId;
    }

    public String getSchoolId() {
        return mSchoolId;
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        // Adds to the listener collection inherited from ModelBase, which is where the posting
        // helpers report to.
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri uri) {
        // Null data yields false so the caller knows nothing was read; otherwise the cast relies
        // on createLoader having asked ResponseLoader for a WebSectionResponseSchema.
        if (data == null) return false;
        WebSectionResponseSchema schema = (WebSectionResponseSchema)data;
        mFranchiseId = schema.franchiseId;
        mSchoolId = schema.schoolId;
        if (schema == null) return false;
        // The title is only taken when sectionMeta exists; otherwise mPageTitle keeps whatever the
        // previous load set.
        if (schema.sectionMeta != null) {
            mPageTitle = schema.sectionMeta.title;
        }
        // The list is rebuilt from scratch, so edits held in the previous mData are dropped on
        // reload.
        mData = getMixedDataFromLoaderData(schema, uri);
        return true;
    }

    /**
     * Returns an empty list when sectionMeta is null. backingData keeps the whole response so the
     * save path can later reread sectionMeta and sectionObject from the list alone.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(WebSectionResponseSchema backingData, Uri uriIsForFeed) {
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();
        mixedDataListSchema.dataList = new ArrayList<>();
        mixedDataListSchema.backingData = backingData;
        if (backingData.sectionMeta != null) {
            WebSectionPropertyMeta meta = backingData.sectionMeta;
            // Matching is exact and case-sensitive: "text", "image", "ImageGroup", and
            // "EntityInfo" only with optionType "SingleEntitySelect"; any other type, including
            // "EntityInfo" without that option type, is treated as an object of text properties.
            // meta.type must be non-null here.
            if (meta.type.equals("text")) {
                mixedDataListSchema.dataList.addAll(
                        getWebEditTextItem(meta, backingData.sectionValue)
                );
            }
            else if (meta.type.equals("image")) {
                mixedDataListSchema.dataList.addAll(
                        getWebEditImageItem(meta, backingData.sectionObject)
                );
            }
            else if (meta.type.equals("ImageGroup")) {
                mixedDataListSchema.dataList.addAll(
                        getWebImageGroupItem(meta, backingData.sectionObject)
                );

            } else if (meta.type.equals("EntityInfo") &&
                    meta.optionType != null && meta.optionType.equals("SingleEntitySelect")) {
                mixedDataListSchema.dataList.addAll(
                        getSingleEntitySelectViewHolder(meta, backingData.propertyMetaList, backingData.sectionObject)
                );
            } else {
                mixedDataListSchema.dataList.addAll(
                        getSimpleObjectEditItem(meta, backingData.propertyMetaList, backingData.sectionObject)
                );
            }
        }

        return mixedDataListSchema;
    }

    /**
     * Linear search by exact name; the first match wins when names repeat, and null comes back for
     * a null list, a null name or no match.
     */
    private static WebSectionPropertyMeta getPropertyMetaWithName(List<WebSectionPropertyMeta> metaList, String name) {
        if (metaList == null || name == null) return null;
        for (WebSectionPropertyMeta meta : metaList) {
            if (meta.name.equals(name)) return meta;
        }
        return null;
    }

    /**
     * Produces two entries in order: a text field for the property named "title", then the option
     * list whose holder id is the section property's name. getSingleEntitySelectPropertyValue
     * finds both again by those two ids.
     */
    public List<ViewHolderBaseSchema> getSingleEntitySelectViewHolder(
            WebSectionPropertyMeta propertyMeta,
            List<WebSectionPropertyMeta> propertyMetaList,
            Object backingData) {
        List<ViewHolderBaseSchema> viewHolderDataList = new ArrayList<>();
        EditOptionListItemViewHolder.HolderSchema holderSchema = new EditOptionListItemViewHolder.HolderSchema();
        holderSchema.type = EditOptionListItemViewHolder.class.getSimpleName();
        holderSchema.id = propertyMeta.name;
        holderSchema.title = "Choose Template";
        holderSchema.backingData = backingData;
        // The option list starts invalid and only becomes valid when the stored value matches one
        // of the offered options.
        holderSchema.isValid = false;

        holderSchema.optionsData = new MixedDataListSchema();
        holderSchema.optionsData.dataList = new ArrayList<>();

        String selectedTitle = null;
        BasicObjectInfo selectedOption = null;
        if (backingData != null) {
            // The stored section object is turned back into a BasicObjectInfo through its JSON
            // text, so only fields that BasicObjectInfo declares are kept.
            selectedOption = Utils.fromJson(backingData.toString(), BasicObjectInfo.class);
        }

        for (JsonObject optionObj : propertyMeta.optionList) {
            BasicObjectInfo optionInfo = Utils.fromJson(optionObj.toString(), BasicObjectInfo.class);

            DefaultSquareItemViewHolder.HolderSchema itemSchema = (DefaultSquareItemViewHolder.HolderSchema)
            DefaultSquareItemViewHolder.getSampleData();
            itemSchema.title = optionInfo.title;
            itemSchema.imageUri = optionInfo.smallImageUri;
            itemSchema.backingData = optionInfo;
            // Selection is matched on custom1 alone, so selectedOption.custom1 must be non-null.
            // Example: stored custom1 "t2" and options t1, t2, t3 mark the second option selected.
            // The title field is prefilled from the stored object's title, not the option's.
            if (selectedOption != null && selectedOption.custom1.equals(optionInfo.custom1)) {
                holderSchema.selectedItem = itemSchema;
                holderSchema.isValid = true;
                itemSchema.isSelected = true;
                selectedTitle = selectedOption.title;
            }
            holderSchema.optionsData.dataList.add(itemSchema);
        }
        // The title field goes first and the option list second; with no stored selection the
        // title field starts as an empty string.
        viewHolderDataList.addAll(getWebEditTextItem(getPropertyMetaWithName(propertyMetaList, "title"), selectedTitle));
        viewHolderDataList.add(holderSchema);
        return viewHolderDataList;
    }

    /**
     * Builds a single required text field whose id is the property name;
     * getEditTextItemsJsonObject later uses that id as the JSON key.
     */
    private static List<ViewHolderBaseSchema> getWebEditTextItem(WebSectionPropertyMeta propertyMeta, Object backingData) {
        List<ViewHolderBaseSchema> viewHolderDataList = new ArrayList<>();
        // Null becomes an empty string, so value is never null and isValid is always true when the
        // field is built.
        String backingDataString = backingData != null?
                String.valueOf(backingData) : "";
        EditTextListItemViewHolder.HolderSchema holderSchema = EditTextListItemViewHolder.getNameTemplate(propertyMeta.title);
        holderSchema.id = propertyMeta.name;
        holderSchema.value = backingDataString != null?
                backingDataString : null;
        holderSchema.minLength = propertyMeta.minLength;
        holderSchema.isValid = backingDataString != null;
        holderSchema.isRequired = true;
        // maxLines of 0 or 1 gives a single-line field; 2 or more allows several lines.
        holderSchema.isSingleLine = propertyMeta.maxLines <= 1;
        holderSchema.inputType = Utils.parseInputTypeString(propertyMeta.input);
        // The holder carries its own property meta, which postImagePathDataToServer casts back
        // from backingData.
        holderSchema.backingData = propertyMeta;
        viewHolderDataList.add(holderSchema);
        return viewHolderDataList;
    }

    /**
     * Returns null for a null object or an absent key. Gson's getAsString throws on JSON objects,
     * arrays and explicit nulls, so the value is expected to be a primitive.
     */
    private static String getJsonStringPropValue (JsonObject data, String propName) {
        if (data == null) return null;
        JsonElement imageUriElem = data.get(propName);
        if (imageUriElem == null) return null;
        else return imageUriElem.getAsString();
    }

    /**
     * Produces a header, the image editor and a divider. The property name is passed as the item
     * id, and the save path looks the image up again by the Bundle's propertyId.
     */
    private static List<ViewHolderBaseSchema> getWebEditImageItem(WebSectionPropertyMeta propertyMeta, JsonObject sectionObject) {

        List<ViewHolderBaseSchema> viewHolderDataList = new ArrayList<>();
        viewHolderDataList.add(ActionItemViewHolder.getHeaderSchema(propertyMeta.title));

        String imageUri = getJsonStringPropValue(sectionObject, "imageUri");
        viewHolderDataList.add(WebSectionUtils.getEditImageItem(propertyMeta, propertyMeta.name, imageUri, propertyMeta.width, propertyMeta.height));
        viewHolderDataList.add(DividerItemViewHolder.getDividerData());

        return viewHolderDataList;
    }

    /**
     * The add-images action row always comes first, followed by one editable image per stored
     * image; a null or unparsable group still yields the action row.
     */
    private static List<ViewHolderBaseSchema> getWebImageGroupItem(WebSectionPropertyMeta propertyMeta, JsonObject sectionObject) {
        List<ViewHolderBaseSchema> viewHolderDataList = new ArrayList<>();
        WebSectionSchema.ImageGroup imageGroup = null;
        if (sectionObject != null) {
            imageGroup = Utils.fromJson(sectionObject.toString(), WebSectionSchema.ImageGroup.class);
        }

        ActionItemViewHolder.HolderSchema actionHolder = ActionItemViewHolder.getActionSchema(
                "Click to add images",
                String.valueOf(R.drawable.add_icon_accent));
        // This user action lets the view layer treat a click on the row as a request to add photos
        // rather than a plain selection.
        actionHolder.userAction = ViewHolderBase.UserActions.ADD_PHOTO_LIST;
        viewHolderDataList.add(actionHolder);

        if (imageGroup != null && imageGroup.imageList != null) {

            for (WebImageSchema item : imageGroup.imageList) {
                MediaPickerLoader.PickerImageMeta pickerImageMeta =
                        new MediaPickerLoader.PickerImageMeta();
                // Both absImageUri and imageUri get the stored server URI, since images already on
                // the server have no separate local path.
                pickerImageMeta.absImageUri = item.imageUri;
                pickerImageMeta.height = item.h;
                pickerImageMeta.width = item.w;
                pickerImageMeta.orientation = item.o;
                pickerImageMeta.thumbUri = item.thumbnailUri;
                pickerImageMeta.imageUri = item.imageUri;
                ViewHolderBaseSchema editableImageSchema = FeedsCreateFragment.getEditableImageHolderSchema(pickerImageMeta);
                viewHolderDataList.add(editableImageSchema);
            }
        }
        return viewHolderDataList;
    }

    /**
     * Returns an empty list when there are no property metas. Otherwise each property becomes one
     * text field, valued from the sectionObject key of the same name, and a missing key shows as
     * an empty string.
     */
    private static List<ViewHolderBaseSchema> getSimpleObjectEditItem(WebSectionPropertyMeta propertyMeta, List<WebSectionPropertyMeta> propertyMetaList, JsonObject sectionObject) {

        List<ViewHolderBaseSchema> viewHolderDataList = new ArrayList<>();
        if (propertyMetaList == null || propertyMetaList.size() < 1) {
            return viewHolderDataList;
        }
        for (WebSectionPropertyMeta meta : propertyMetaList) {
            List<ViewHolderBaseSchema> itemData = getWebEditTextItem(meta, getJsonStringPropValue(sectionObject, meta.name));
            viewHolderDataList.addAll(itemData);
        }

        return viewHolderDataList;
    }

    /**
     * Only the PROFILE_ID query gets a loader; any other id returns null.
     */
    @Override
    public Loader<Object> createLoader(int queryId, Uri uri, @Nullable Bundle queryData) {

        ResponseLoader loader = null;
        if (queryId == ModelQueryEnumBase.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // The anonymous TypeToken keeps the generic type at run time, so ResponseLoader can
            // produce the WebSectionResponseSchema that readDataFromLoaderObject casts to.
            query.classType = new TypeToken<WebSectionResponseSchema>(){}.getType();
            loader = new ResponseLoader(mContext, query);
        }

        return loader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle options) {
        // Both branches call getString on options, so the Bundle must be non-null. The method
        // returns false in every case, and results are left to the posting helpers.
        if (userAction == ModelUserActionEnumBase.UPDATE) {
            options.getString("ctxId");
            postPropertyPathDataToServer(options.getString("webSectionId"), (MixedDataListSchema) data, options);
        } else if (ModelUserActionEnumBase.DELETE == userAction) {
            // A delete without a propertyPath is ignored, and nothing is posted.
            String propPath = options.getString("propertyPath");
            if (propPath != null) {
                postPropertyPathDeleteToServer(options.getString("webSectionId"), options);
            }
        }
        return false;
    }

    /***
     *  SAVE
     */
    private boolean postPropertyPathDataToServer(String webSectionId, MixedDataListSchema dataToSend, @Nullable Bundle paramsMeta) {

        // Only sections whose meta type is "image" need an upload first. Every other type, and a
        // missing backingData or sectionMeta, goes straight to postPropertyPathDataToServerImpl.
        // Always returns true.
        Object backingData = dataToSend.backingData;
        WebSectionResponseSchema responseSchema = backingData != null?
                (WebSectionResponseSchema)dataToSend.backingData : null;
        WebSectionPropertyMeta proprMeta = responseSchema != null?
                responseSchema.sectionMeta : null;
        boolean isImageMeta = proprMeta != null;
        if (isImageMeta && proprMeta.type.equals("image")) {
            postImagePathDataToServer(webSectionId, dataToSend, paramsMeta);
        }
        else {
            postPropertyPathDataToServerImpl(webSectionId, dataToSend, paramsMeta);
        }
        return true;
    }

    /**
     * Uploads the edited image, then in the upload callback copies the server's URI, thumbnail and
     * size into the image holder before posting. That order matters, because
     * getPropertyValueFromViewData serializes whatever the holder holds at post time.
     */
    private boolean postImagePathDataToServer(String webSectionId, final MixedDataListSchema dataToSend, @Nullable final Bundle paramsMeta) {

        final String propertId = paramsMeta.getString("propertyId");
        final String franchiseId = paramsMeta.getString("franchiseId");
        final String ctxType = paramsMeta.getString("ctxType");
        final String ctxId = paramsMeta.getString("ctxId");
        // The holder is found by the Bundle's propertyId, which has to equal the property name
        // used as the holder id when the list was built.
        final Object itemObj = dataToSend.getItemValueWithHolderId(propertId);
        final ViewHolderBaseSchema itemMeta = itemObj != null? (ViewHolderBaseSchema)itemObj : null;
        final WebSectionPropertyMeta webMeta = (WebSectionPropertyMeta)itemMeta.backingData;
        final WebSectionImageItemViewHolder.HolderSchema imageViewData = (WebSectionImageItemViewHolder.HolderSchema)itemMeta;


        final String imageUri = imageViewData.imageUri;
        FileUploadParseOperation.UploadImageMeta imageToUpload = new FileUploadParseOperation.UploadImageMeta();
        imageToUpload.imageUri = imageUri;
        imageToUpload.width = imageViewData.width;
        imageToUpload.height = imageViewData.height;
        // Width decides the format: a 400-pixel image is sent as PNG with extension "png", and a
        // 1024-pixel image as JPEG with "jpg".
        imageToUpload.format = imageToUpload.width < 520? Bitmap.CompressFormat.PNG :
                Bitmap.CompressFormat.JPEG;
        String imageExt = imageToUpload.format == Bitmap.CompressFormat.PNG? "png" : "jpg";
        // For "school" the context id is part of the server file name, for "franchise" it is left
        // out, and any other ctxType leaves serverImageUri unset.
        if (ctxType.equals("school")) {
            imageToUpload.serverImageUri = FileNameHelper.getWebSectionImageFileName(
                    franchiseId, ctxId,
                    webSectionId, propertId, imageExt);
        } else if (ctxType.equals("franchise")) {
            imageToUpload.serverImageUri = FileNameHelper.getWebSectionImageFileName(
                    franchiseId, webSectionId, propertId, imageExt);
        }

        List<FileUploadParseOperation.UploadImageMeta> imageList = new ArrayList<>();
        imageList.add(imageToUpload);

        FileUploadParseOperation fileUploadOp = new FileUploadParseOperation(mContext, new OnFileUploadCompleted() {
            @Override
            public void onFileUploadCompleted(List<FileUploadParseOperation.UploadedImageMeta> list) {
                // Only the first uploaded entry is used, matching the single image queued below. A
                // null entry leaves the local values in place, but the update is still posted.
                FileUploadParseOperation.UploadedImageMeta portraitIconUri = list.get(0);
                if (portraitIconUri != null) {
                    imageViewData.imageUri =   portraitIconUri.imageUri;
                    imageViewData.thumbnailUri =   portraitIconUri.thumnailUri;
                    imageViewData.width = portraitIconUri.width;
                    imageViewData.height = portraitIconUri.height;
                }
                postPropertyPathDataToServerImpl(webSectionId, dataToSend, paramsMeta);
            }
            @Override
            public void onFileUploadProgressUpdate(int i) {

            }
        });
        // The upload runs asynchronously, so this method returns true before the update request
        // has been sent.
        fileUploadOp.execute(imageList);

        return true;
    }

    /**
     * Builds a "delete" server URI from the context, section, path and property, repeats property
     * id and path as parameters, and posts tagged DELETE with the shared success and failure
     * codes.
     */
    private boolean postPropertyPathDeleteToServer(String webSectionId, @Nullable Bundle paramsMeta) {

        final String ctxType = paramsMeta.getString("ctxType");
        final String ctxId = paramsMeta.getString("ctxId");
        final String propertId = paramsMeta.getString("propertyId");
        final String propPath = paramsMeta.getString("propertyPath");
        Uri requestUri = NavigationHelper.getWebSectionServerPathUri(ctxType, ctxId, webSectionId, "delete", propPath, propertId);
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = requestUri;
        query.params.put("propertyId", propertId);
        query.params.put("propertyPath", propPath);
        defaultPostToServer(query, ModelUserActionEnumBase.DELETE, ServerPostCodes.SUCCESS, ServerPostCodes.FAILED);
        return true;
    }

    /***
     *  SAVE
     */
    private boolean postPropertyPathDataToServerImpl(String webSectionId, MixedDataListSchema dataToSend, @Nullable Bundle paramsMeta) {

        // This is the common last step of every save, reached either directly or from the image
        // upload callback.
        Object backingData = dataToSend.backingData;
        WebSectionResponseSchema responseSchema = backingData != null?
                (WebSectionResponseSchema)dataToSend.backingData : null;
        WebSectionPropertyMeta proprMeta = responseSchema != null?
                responseSchema.sectionMeta : null;
        final String ctxType = paramsMeta.getString("ctxType");
        final String ctxId = paramsMeta.getString("ctxId");
        final String propertId = paramsMeta.getString("propertyId");
        final String propPath = paramsMeta.getString("propertyPath");
        String propertyType = proprMeta != null?
                proprMeta.type : null;

        // The same URI helper is used as for deletes, with the "update" action in place of
        // "delete".
        Uri requestUri = NavigationHelper.getWebSectionServerPathUri(ctxType, ctxId, webSectionId, "update", propPath, propertId);
        // The value is a string whose form depends on the section type; see
        // getPropertyValueFromViewData.
        Object propertyValueObj = getPropertyValueFromViewData(dataToSend, paramsMeta);
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = requestUri;
        query.params.put("propertyId", propertId);
        query.params.put("propertyValue", propertyValueObj);
        query.params.put("propertyPath", propPath);
        // ImageGroup saves are tagged UPDATE_IMAGE_GROUP and every other type UPDATE, so results
        // for the two can be told apart.
        ModelUserActionEnumBase requestCode = propertyType.equals("ImageGroup")?
                ModelUserActionEnumBase.UPDATE_IMAGE_GROUP : ModelUserActionEnumBase.UPDATE;
        defaultPostToServer(query, requestCode, ServerPostCodes.SUCCESS, ServerPostCodes.FAILED);
        return true;
    }

    /**
     * Follows the same type dispatch as getMixedDataFromLoaderData, so each builder's holders are
     * read back in the shape they were made. Returns null when there is no sectionMeta.
     */
    private Object getPropertyValueFromViewData(MixedDataListSchema dataToSend, @Nullable Bundle paramsMeta) {

        final String propertId = paramsMeta.getString("propertyId");
        Object backingData = dataToSend.backingData;
        WebSectionResponseSchema responseSchema = backingData != null?
                (WebSectionResponseSchema)dataToSend.backingData : null;
        WebSectionPropertyMeta proprMeta = responseSchema != null?
                responseSchema.sectionMeta : null;
        if (proprMeta == null) return null;

        String retVal = null;
        // Image: the holder's URI, thumbnail and size are serialized as WebImageSchema JSON, and
        // after an upload these are the server values.
        if (proprMeta.type.equals("image")) {
            ViewHolderBaseSchema imageItemHolder =
                    dataToSend.getViewHolderDataWithHolderId(propertId);
            WebSectionImageItemViewHolder.HolderSchema imageItemData =(WebSectionImageItemViewHolder.HolderSchema)imageItemHolder;
            WebImageSchema newImageSchema = new WebImageSchema();
            newImageSchema.imageUri = imageItemData.imageUri;
            newImageSchema.thumbnailUri = imageItemData.thumbnailUri;
            newImageSchema.w = imageItemData.width;
            newImageSchema.h = imageItemData.height;
            retVal = Utils.toJson(newImageSchema, WebImageSchema.class);
        }
        else if (proprMeta.type.equals("ImageGroup")) {
            // ImageGroup: the feedId from the stored object is carried over so the server can tie
            // the new feed JSON to the existing feed; with no stored group, feedId is null.
            JsonObject sectionObject = dataToSend.backingData != null?
                    responseSchema.sectionObject : null;
            WebSectionSchema.ImageGroup imageGroup = sectionObject != null?
                    Utils.fromJson(sectionObject.toString(), WebSectionSchema.ImageGroup.class) :
                    null;
            WebSectionSchema.ImageGroup newImageGroup = new WebSectionSchema.ImageGroup();
            newImageGroup.feedJson = prepareFeedParamJsonData(dataToSend, paramsMeta);
            newImageGroup.feedId = imageGroup != null? imageGroup.feedId : null;
            retVal = Utils.toJson(newImageGroup, WebSectionSchema.ImageGroup.class);

        } else if (proprMeta.type.equals("text")) {
            // Text: the raw value of the holder whose id equals propertyId is sent without JSON
            // wrapping.
            ViewHolderBaseSchema textItemHolder =
                    dataToSend.getViewHolderDataWithHolderId(propertId);
            retVal = textItemHolder.value;
        }  else if (proprMeta.type.equals("EntityInfo") &&
                proprMeta.optionType != null && proprMeta.optionType.equals("SingleEntitySelect")) {
            // Single select: the chosen option's BasicObjectInfo with the edited title, as JSON,
            // or null when nothing is selected.
            BasicObjectInfo selectedItem = getSingleEntitySelectPropertyValue(proprMeta, dataToSend, paramsMeta);
            retVal = selectedItem != null? Utils.toJson(selectedItem, BasicObjectInfo.class) : null;
        }  else {
            // Default: a JSON object mapping every text field's id to its value.
            JSONObject textItemsObj = getEditTextItemsJsonObject(dataToSend, paramsMeta);
            retVal = textItemsObj != null? textItemsObj.toString() : null;
        }
        return retVal;
    }

    /**
     * Builds the feed-creation JSON embedded in an ImageGroup save. The sender comes from the
     * current Parse user, the section context serves as both ctx and owner, message and channels
     * are empty, and the images are listed with their states.
     */
    public String prepareFeedParamJsonData(MixedDataListSchema dataToSend, @Nullable Bundle paramsMeta) {

        FeedCreateItemSchema itemSchema = new FeedCreateItemSchema();
        // createParamsJson holds a default FeedCreateItemSchema serialized to a string, nested as
        // text inside the outer JSON.
        String feedParamJson = Utils.toJson(itemSchema, FeedCreateItemSchema.class);

        final String ctxType = paramsMeta.getString("ctxType");
        final String ctxId = paramsMeta.getString("ctxId");
        final String propertId = paramsMeta.getString("propertyId");

        // The current Parse user is cast to UserObject, so a logged-in user is expected here.
        final UserObject currentUser = (UserObject) ParseUser.getCurrentUser();
        List<String> feedImagesJsonList = getImagesToUploadJson(dataToSend);
        JSONArray imageListParam = new JSONArray(feedImagesJsonList);
        List<String> channelsSchema = new ArrayList<>();
        JSONArray channelsParam = new JSONArray(channelsSchema);

        JSONObject feedParamJsonObject = new JSONObject();
        // Example: two images, one with an "http" URI and one with a local content URI, give
        // "pending"; all-http or no images give "final".
        String feedState = hasPendingFeedImages(feedImagesJsonList) ?
                "pending" : "final";
        try {
            feedParamJsonObject.put("senderId",  currentUser.getObjectId());
            String senderIcon = currentUser.getSmallImageUri();
            if (senderIcon != null) {
                feedParamJsonObject.put("senderIconId", senderIcon);
            }
            feedParamJsonObject.put("senderName",  currentUser.getEntityName());
            feedParamJsonObject.put("ctxType",  ctxType);
            feedParamJsonObject.put("ctxId",  ctxId);
            feedParamJsonObject.put("entityType",  "feed");
            feedParamJsonObject.put("entityId",  propertId);
            feedParamJsonObject.put("ownerType",  ctxType);
            feedParamJsonObject.put("ownerId", ctxId);
            feedParamJsonObject.put("message", "");
            feedParamJsonObject.put("state", feedState);
            feedParamJsonObject.put("installationId", Utils.getInstallationId());
            feedParamJsonObject.put("channels", channelsParam);
            feedParamJsonObject.put("imageList", imageListParam);
            feedParamJsonObject.put("createParamsJson", feedParamJson);
        } catch (JSONException jsonError) {
            return null;
        }

        return feedParamJsonObject.toString();
    }

    /**
     * Parses each image JSON back and stops at the first "pending" state; an empty list gives
     * false.
     */
    private boolean hasPendingFeedImages(List<String> feedImagesJson) {
        boolean retVal = false;
        for (String jsonStr : feedImagesJson) {
            FeedsCreateModel.FeedSocialItem item = FeedsCreateModel.FeedSocialItem.fromJson(jsonStr);
            if (item.state.equals("pending")) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Collects only editable-image holders with a non-null itemUri, in list order, serialized as
     * FeedSocialImage JSON strings.
     */
    public List<String> getImagesToUploadJson(MixedDataListSchema dataToSend) {
        List<ViewHolderBaseSchema> imageDataList =
                dataToSend.getItemsOfType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        List<String> retImageList = new ArrayList<>();
        for (ViewHolderBaseSchema item : imageDataList) {
            EditableImageWithCaptionViewHolder.HolderSchema imageData =
                    (EditableImageWithCaptionViewHolder.HolderSchema)item;
            if (imageData.itemUri != null) {
                FeedsCreateModel.FeedSocialImage feedImage = new FeedsCreateModel.FeedSocialImage();
                feedImage.imageUri = imageData.itemUri;
                feedImage.caption = imageData.captionData;
                feedImage.h = imageData.imageHeight;
                feedImage.w = imageData.imageWidth;
                feedImage.o = imageData.imageOrientation;
                // The "http" prefix also matches "https", so any web URI counts as uploaded and
                // anything else is still pending.
                feedImage.state = imageData.itemUri.startsWith("http") ?
                        "final" : "pending";
                retImageList.add(feedImage.toJson());
            }
        }
        return retImageList;
    }

    /**
     * Returns null for null data. Otherwise every text-field holder adds its id and value, and a
     * later holder with the same id replaces an earlier one. Any exception ends the loop, and
     * whatever was put so far is returned.
     */
    public JSONObject getEditTextItemsJsonObject(MixedDataListSchema dataToSend, @Nullable Bundle paramsMeta) {

        if (dataToSend == null) {
            return null;
        }

        List<ViewHolderBaseSchema> textDataList =
                dataToSend.getItemsOfType(EditTextListItemViewHolder.class.getSimpleName());
        JSONObject retObj = new JSONObject();
        try {
            for (ViewHolderBaseSchema item : textDataList) {
                EditTextListItemViewHolder.HolderSchema textHolder =
                        (EditTextListItemViewHolder.HolderSchema)item;
                // Only the field with id "phone" is normalized through Utils.getNormalizedPhone;
                // every other value is sent as typed.
                if (textHolder.id.equals("phone")) {
                    retObj.put(textHolder.id, Utils.getNormalizedPhone(textHolder.value));
                }
                else retObj.put(textHolder.id, textHolder.value);

            }
        } catch (Exception e) {
        }
        return retObj;
    }
    /**
     * Looks up the title field by id "title" and the option list by the property name, mirroring
     * getSingleEntitySelectViewHolder. Returns null if either is missing or nothing is selected.
     */
    public BasicObjectInfo getSingleEntitySelectPropertyValue(WebSectionPropertyMeta propertyMeta, MixedDataListSchema dataToSend, @Nullable Bundle paramsMeta) {
        if (dataToSend == null || propertyMeta == null) return null;

        ViewHolderBaseSchema titleItem = dataToSend.getViewHolderDataWithHolderId("title");
        ViewHolderBaseSchema currentItem = dataToSend.getViewHolderDataWithHolderId(propertyMeta.name);
        if (titleItem == null || currentItem == null) return null;

        EditOptionListItemViewHolder.HolderSchema holderSchema = (EditOptionListItemViewHolder.HolderSchema)currentItem;
        if (holderSchema.selectedItem == null) return null;
        ViewHolderBaseSchema selectedItem = (ViewHolderBaseSchema)holderSchema.selectedItem;
        if (selectedItem.backingData == null) return null;

        // The selected option's own BasicObjectInfo is returned with its title overwritten, so the
        // option shown in the list also carries the typed title afterwards.
        BasicObjectInfo retSelectedData = ((BasicObjectInfo)selectedItem.backingData);
        retSelectedData.title = titleItem.value;
        return retSelectedData;
    }
}
