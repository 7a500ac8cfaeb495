/*
 * Adapts the video loader to the loader-based MVP framework and shapes its output for the grid.
 * createLoader always hands back a VideoPickerLoader. readDataFromLoaderObject turns the loaded
 * list into a MixedDataListSchema of thumbnail schemas, and the fragment reads that list through
 * getData. The model handles no user actions, and the enums carry the query ids and the
 * single/multi-select request codes.
 */
package com.ixrevik.konnect.c1.activities.video_picker;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.activities.video_picker.VideoPickerLoader.PickerImageMeta;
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

public class VideoPickerModel implements Model<Object> {

  private static final String TAG = LogUtils.makeLogTag(VideoPickerModel.class);

  private final Context mContext;
  private MixedDataListSchema mData;
  private List<ModelEventsListener> mListeners;


  @Override
  public void addListener(ModelEventsListener mListener) {
    mListeners.add(mListener);
  }

  public VideoPickerModel(Context context) {
    mContext = context;
    mListeners = new ArrayList<>();
  }

  public MixedDataListSchema getData() {
    // Holds null until the loader has delivered data.
    return mData;
  }

  @Override
  public QueryEnum[] getQueries() {
    // Reports both LOAD_NEW and LOAD, though the activity registers only LOAD.
    return ModelQueryEnum.values();
  }

  @Override
  public boolean requestModelUpdate(UserActionEnum uae, @Nullable Object oldData,
                                    @Nullable Bundle payload) {

    // Always returns false, since this model handles no user actions.
    return false;
  }

  @Override
  public boolean readDataFromLoaderObject(Object loaderObject, QueryEnum queryId, Uri queryUri) {

    // The cast matches what VideoPickerLoader.loadInBackground returns. The result replaces mData
    // completely.
    mData = getMixedDataFromCursorLoaderData((List<PickerImageMeta>) loaderObject);
    return true;
  }

  /**
   * Builds one thumbnail entry per video, keeping the loader's order. The container's own header
   * fields are left empty.
   */
  private MixedDataListSchema getMixedDataFromCursorLoaderData(List<PickerImageMeta> imageMetaList) {
    MixedDataListSchema mixedData = new MixedDataListSchema();
    mixedData.id = "";
    mixedData.type = "";
    mixedData.title = "";
    mixedData.clickUri = "";
    mixedData.backingData = null;

    mixedData.dataList = new ArrayList<>();

    for (PickerImageMeta meta : imageMetaList) {
      ViewHolderBaseSchema imageM = getThumbnailHolderSchema(meta);
      mixedData.dataList.add(imageM);
    }
    return mixedData;
  }

  private ViewHolderBaseSchema getThumbnailHolderSchema(PickerImageMeta imageMeta) {
    ThumbnailViewHolder.HolderSchema imageMenuSchema = new
        ThumbnailViewHolder.HolderSchema();
    // The fragment checks this type string to pick out thumbnail entries.
    imageMenuSchema.type = ThumbnailViewHolder.class.getSimpleName();
    imageMenuSchema.imageUri = imageMeta.imageUri;
    imageMenuSchema.imageId = imageMeta.imageId;
    imageMenuSchema.thumbUri = imageMeta.thumbUri;
    imageMenuSchema.orientation = imageMeta.orientation;
    // The fragment casts backingData back to PickerImageMeta when it builds the result, so this
    // has to stay the original record.
    imageMenuSchema.backingData = imageMeta;
    return imageMenuSchema;

  }

  @Override
  public Loader<Object> createLoader(int queryId, Uri queryUri, Bundle queryArgs) {
    // queryId is ignored, so every query gets a VideoPickerLoader.
    return new VideoPickerLoader(mContext, queryUri, queryArgs);
  }

  public enum ModelUserActionEnum implements UserActionEnum {
    SAVE(2);
    private int id;

    ModelUserActionEnum(int id) {
      this.id = id;
    }

    @Override
    public int getId() {
      return this.id;
    }
  }


  public enum ModelQueryEnum implements QueryEnum {
    LOAD_NEW(1, AppContentContract.Profile.PROJECTION),
    LOAD(2, AppContentContract.Profile.PROJECTION);
    private int id;
    private String[] projection;

    ModelQueryEnum(int id, String[] projection) {
      this.id = id;
      this.projection = projection;
    }

    @Override
    public int getId() {
      return this.id;
    }

    @Override
    public String[] getProjection() {
      return this.projection;
    }
  }

  /**
   * Request codes that travel as the "imageSelectionType" int extra and decide single-select (203)
   * or multi-select (204).
   */
  public enum ImageSelectionRequestEnum {
    SINGLESELECT_VIDEO_REQUEST_GALLERY(203),
    MULTISELECT_VIDEO_REQUEST_GALLERY(204);

    private int id;

    ImageSelectionRequestEnum(int id){
      this.id = id;
    }
    public int getId() {
      return id;
    }

    /**
     * Returns null for any id other than 203 or 204.
     */
    public static ImageSelectionRequestEnum getValue(int id){
      if (id == SINGLESELECT_VIDEO_REQUEST_GALLERY.getId()){
        return SINGLESELECT_VIDEO_REQUEST_GALLERY;
      } else if (id == MULTISELECT_VIDEO_REQUEST_GALLERY.getId()){
        return MULTISELECT_VIDEO_REQUEST_GALLERY;
      } else {
        return null;
      }
    }
  }
}
