/*
 * Turns the loader's list of PickerImageMeta into the MixedDataListSchema that the fragment's
 * adapter displays. createLoader builds a PDFPickerLoader. readDataFromLoaderObject converts its
 * result into one thumbnail HolderSchema per PDF and stores it in mData, which the fragment reads
 * through getData in displayData. requestModelUpdate acts on no user action and returns false. The
 * selection-mode enum read by the activity is defined here too.
 */
package com.ixrevik.konnect.c1.activities.pdf_picker;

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
import com.ixrevik.konnect.c1.viewholders.PDFThumbnailViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class PDFPickerModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(PDFPickerModel.class);
    private final Context mContext;


    private List<ModelEventsListener> mListeners ;
    private MixedDataListSchema mData;

    /**
     * Null until the first loader result has been read.
     */
    public MixedDataListSchema getData(){
        return  mData;
    }
    /**
     * Both queries carry the same Profile projection, and getQueries returns both, although the
     * activity registers only LOAD.
     */
    public enum ModelQueryEnum implements QueryEnum {
        LOAD_NEW(1, AppContentContract.Profile.PROJECTION),
        LOAD(2, AppContentContract.Profile.PROJECTION);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        public int getId() {
            return id;
        }

        public String[] getProjection() {
            return projection;
        }

    }
    public enum ModelUserActionEnum implements UserActionEnum {SAVE(2);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

    }
    public PDFPickerModel(Context context) {
        this.mContext = context;
        mListeners = new ArrayList<ModelEventsListener>();
    }
    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);

    }
    @Override
    public QueryEnum[] getQueries() {
        return PDFPickerModel.ModelQueryEnum.values();
    }
    @Override
    public boolean readDataFromLoaderObject(Object o, QueryEnum query, Uri uri){
        // Each delivery replaces the previous data, and the result is always reported as handled.
        mData = getMixedDataFromCursorLoaderData((List<PDFPickerLoader.PickerImageMeta>) o);
        return true;
    }

    /**
     * The top-level schema gets empty strings and no backing data. Its list keeps the loader's
     * newest-first order.
     */
    private MixedDataListSchema getMixedDataFromCursorLoaderData(List<PDFPickerLoader.PickerImageMeta> dataList) {

        MixedDataListSchema dataSchema = new MixedDataListSchema();

        dataSchema.id = "";
        dataSchema.type = "";
        dataSchema.title = "";
        dataSchema.clickUri= "";
        dataSchema.backingData = null;
        dataSchema.dataList = new ArrayList<>();

        for (PDFPickerLoader.PickerImageMeta d: dataList) {
            ViewHolderBaseSchema item = getThumbnailHolderSchema(d);
            dataSchema.dataList.add((item));
        }

        return dataSchema;

    }

    private ViewHolderBaseSchema getThumbnailHolderSchema(PDFPickerLoader.PickerImageMeta item){
        PDFThumbnailViewHolder.HolderSchema data = new PDFThumbnailViewHolder.HolderSchema();
        // The fragment matches on this simple class name when restoring a selection.
        data.type = PDFThumbnailViewHolder.class.getSimpleName();
        data.imageUri = item.imageUri;
        data.imageId = item.imageId;
        data.thumbUri = item.thumbUri;
        data.orientation = item.orientation;
        // Keeps the original meta object so getSelectedImageMeta can return it as it is.
        data.backingData = item;
        return data;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, Bundle args) {
        // The uri and args go straight to the loader, and the id is not used.
        return new PDFPickerLoader(mContext,uri,args);
    }
    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object o, @Nullable Bundle args){
        return false;
    }

    public enum ImageSelectionRequestEnum {
        SINGLESELECT_PDF_REQUEST_GALLERY(205),
        MULTISELECT_PDF_REQUEST_GALLERY(206) ;

        private int id;
        ImageSelectionRequestEnum(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
        /**
         * 205 maps to single-select and 206 to multi-select. Any other id gives null.
         */
        public static ImageSelectionRequestEnum getValue(int id) {
            if (id == ImageSelectionRequestEnum.SINGLESELECT_PDF_REQUEST_GALLERY.getId()) {
                return ImageSelectionRequestEnum.SINGLESELECT_PDF_REQUEST_GALLERY;
            }
            if (id == ImageSelectionRequestEnum.MULTISELECT_PDF_REQUEST_GALLERY.getId()) {
                return ImageSelectionRequestEnum.MULTISELECT_PDF_REQUEST_GALLERY;
            }
            return null;
        }

    }

}
