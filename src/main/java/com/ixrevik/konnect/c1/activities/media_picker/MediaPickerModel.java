/*
 * Turns the loader's image list into grid data for the presenter framework. createLoader supplies
 * a MediaPickerLoader whatever query id is asked for. readDataFromLoaderObject wraps each
 * PickerImageMeta in a ThumbnailViewHolder schema inside one MixedDataListSchema, which getData
 * hands to the fragment. The model keeps the latest list between those calls and accepts no user
 * actions. The enums define query ids, user action ids and the single- or multi-select request
 * codes passed from caller to activity.
 */
package com.ixrevik.konnect.c1.activities.media_picker;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.viewholders.ThumbnailViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(MediaPickerModel.class);
    private MixedDataListSchema mData;
    private final Context mContext;
    /**
     * Created in the constructor, so addListener works as soon as the model exists.
     */
    private List<ModelEventsListener> mListeners;

    @Override
    public void addListener(ModelEventsListener listener){
        mListeners.add(listener);
    }

    public MediaPickerModel(Context context ){
        this.mContext = context;
        mListeners = new ArrayList<>();
    }

    /**
     * Null until readDataFromLoaderObject has run.
     */
    public MixedDataListSchema getData(){
        return mData;
    }

    @Override
    public QueryEnum[] getQueries() {
        // Both LOAD_NEW and LOAD are reported, though the activity registers only LOAD.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean readDataFromLoaderObject(Object loaderObject, QueryEnum queryEnum, Uri queryUri) {

        // Every query replaces the held list, and the method always reports success.
        mData = getMixedDataFromCursorLoaderData((List<MediaPickerLoader.PickerImageMeta>)loaderObject);
        return true;
    }

    private MixedDataListSchema getMixedDataFromCursorLoaderData(List<MediaPickerLoader.PickerImageMeta> dataItemsList) {

        MixedDataListSchema dataItemSchema = new MixedDataListSchema();
        // The wrapper's own fields are left empty; only dataList has content, one entry per image
        // in loader order.
        dataItemSchema.id = "";
        dataItemSchema.type = "";
        dataItemSchema.title = "";
        dataItemSchema.clickUri="";
        dataItemSchema.backingData = null;
        dataItemSchema.dataList = new ArrayList<Object>();

        for(MediaPickerLoader.PickerImageMeta pickerItem : dataItemsList){
            // add a thumbnail entry for each image
            ViewHolderBaseSchema viewHolderBaseSchema = getThumbnailHolderSchema(pickerItem);
            dataItemSchema.dataList.add(viewHolderBaseSchema);
        }
        return dataItemSchema;
    }

    private ViewHolderBaseSchema getThumbnailHolderSchema(MediaPickerLoader.PickerImageMeta pickerItem) {
        ThumbnailViewHolder.HolderSchema holderSchema = new ThumbnailViewHolder.HolderSchema();
        // The holder class's simple name is the type the fragment checks to recognise thumbnail
        // rows.
        holderSchema.type = ThumbnailViewHolder.class.getSimpleName();
        holderSchema.imageUri = pickerItem.imageUri;
        holderSchema.imageId = pickerItem.imageId;
        holderSchema.thumbUri = pickerItem.thumbUri;
        holderSchema.orientation = pickerItem.orientation;
        // Keeps the original metadata so the fragment can return it unchanged when picked.
        holderSchema.backingData = pickerItem;
        return holderSchema;
    }

    @Override
    public Loader<Object> createLoader(int queryId, Uri queryUri, Bundle args) {

        // queryId is ignored, so every query gets the same kind of loader.
        return new MediaPickerLoader(mContext, queryUri, args);
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object view, @Nullable Bundle args) {
        // No user action leads to a reload or change in this model.
        return false;
    }

    // These are the user actions that the model understands
    public static enum ModelUserActionEnum implements UserActionEnum {
        SAVE(2);
        private int id;
        ModelUserActionEnum(int id){
            this.id = id;
        }
        @Override
        public int getId() {return id;}
    }

    // This are the queries that the model understands and fulfills
    public static enum ModelQueryEnum implements QueryEnum {
        LOAD_NEW(1, AppContentContract.Profile.PROJECTION),
        LOAD(2,AppContentContract.Profile.PROJECTION);
        private int id;
        private String [] projection;
        ModelQueryEnum (int id, String[] projection){
            this.id = id;
            this.projection = projection;
        }
        @Override public int getId() {return id;}
        @Override public String[] getProjection() {return projection;}
    }

    public static enum ImageSelectionRequestEnum {
        /**
         * 201 and 202 are the values a caller puts in the imageSelectionType extra.
         */
        SINGLESELECT_IMAGE_REQUEST_GALLERY(201),
        MULTISELECT_IMAGE_REQUEST_GALLERY(202);
        private int id;

        ImageSelectionRequestEnum (int id) {
            this.id = id;
        }

        public int getId() {return id;}

        /**
         * Maps an id back to its constant; any other number yields null rather than an exception.
         */
        public static ImageSelectionRequestEnum getValue( int imageRequestId ){
            ImageSelectionRequestEnum responseId = null;
            if( imageRequestId == SINGLESELECT_IMAGE_REQUEST_GALLERY.getId()) {
                responseId = SINGLESELECT_IMAGE_REQUEST_GALLERY;
            }
            else if( imageRequestId == MULTISELECT_IMAGE_REQUEST_GALLERY.getId()){
                responseId = MULTISELECT_IMAGE_REQUEST_GALLERY;
            }
            return responseId;
        }
    }
}
