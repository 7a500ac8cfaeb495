/*
 * Loads a holiday dashboard response through a ResponseLoader, turns it into a one-item mixed list
 * for display, and posts image uploads back to the server. createLoader builds the loader only for
 * the PROFILE_ID query. readDataFromLoaderObject then converts the loaded response into mData,
 * which getData hands out. An UPLOAD action goes through requestModelUpdate to postDataToServer.
 * Its asynchronous callback sends a RELOAD action to every registered listener, so the view
 * reloads after each upload whether it succeeded or not.
 */
package com.ixrevik.konnect.c1.activities.holiday.dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Holiday.HolidayDashboardResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.HolidayItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewFeedViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;

/**
 * Holiday Model
 */
public class HolidaysDashboardModel extends ModelBase {

    private static final String TAG = LogUtils.makeLogTag(HolidaysDashboardModel.class);
    /**
     * Built list for the view. It stays null until a response with an image URI has been read, and
     * keeps its last value when a later response lacks one.
     */
    private MixedDataListSchema mData;

    public HolidaysDashboardModel(Context ctx) {
        super(ctx);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        // Adds to the base class's listener collection, which fireReloadEvent walks after each
        // upload.
        mListeners.add(listener);
    }


    @Override
    public boolean readDataFromLoaderObject(Object objectReadByLoader, QueryEnum queryEnum, Uri intentUri) {
        HolidayDashboardResponse data = (HolidayDashboardResponse) objectReadByLoader;
        // A response without an image URI is rejected with false and mData is left as it was. The
        // cast above and this access also require the loader object and its data field to be
        // non-null.
        if (null == data.data.imageUri) {
            return false;
        }
        mData = getMixedDataFromLoaderData(data, intentUri);
        return true;
    }

    /**
     * Builds a list with exactly one entry, the holiday image item.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(HolidayDashboardResponse data, Uri uri) {
        MixedDataListSchema holdingObj = new MixedDataListSchema();

        HolidayDashboardResponse dashboardResponse = data;
        boolean hasAdminAccess = dashboardResponse.hasAdminAccess;
        holdingObj.dataList = new ArrayList<>();
        holdingObj.dataList.add(getHolidayItemsViewHolder(data, hasAdminAccess, uri));
        return holdingObj;
    }

    /**
     * Generate New Holiday add view holder
     */
    private ViewHolderBaseSchema getNewHolidayItem(Uri curriculumListUri) {
        // Derives the create link from the context type and id held in the given list URI, passing
        // null for the two middle arguments and "create" as the last.
        Uri curriculumUri = NavigationHelper.getCurriculumCreateUri(
                NavigationHelper.getCtxType(curriculumListUri),
                NavigationHelper.getCtxId(curriculumListUri),
                null,
                null,
                "create");
        NewFeedViewHolder.HolderSchema nfvh = new NewFeedViewHolder.HolderSchema();
        nfvh.type = NewFeedViewHolder.class.getSimpleName();
        nfvh.title = "Create new curriculum";
        // The image field holds the drawable resource id written as a decimal string, not a URL.
        nfvh.image = String.valueOf(com.ixrevik.konnect.c1.R.drawable.add_icon_accent);
        nfvh.clickUri = curriculumUri;
        return nfvh;
    }

    /**
     * create Holiday item view holder
     */
    private ViewHolderBaseSchema getHolidayItemsViewHolder(HolidayDashboardResponse data, boolean hasAdminAccess, Uri intentUri) {
        // The id, title and type are fixed; only itemUri comes from the response, so the holder
        // shows the image the server returned.
        HolidayItemViewHolder.HolderSchema vhs = new HolidayItemViewHolder.HolderSchema();

        vhs.type = HolidayItemViewHolder.class.getSimpleName();
        vhs.id = "topicList";
        vhs.title = "Topics";
        vhs.itemUri = data.data.imageUri;
        return vhs;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri intentUri, @Nullable Bundle extras) {
        ResponseLoader loader = null;
        ResponseLoader.Query qSchema;
        // Only the PROFILE_ID query gets a loader; any other id makes this method return null.
        if (id == ModelQueryEnumBase.PROFILE_ID.getId()) {
            qSchema = new ResponseLoader.Query();
            qSchema.uri = intentUri;
            // The anonymous TypeToken subclass keeps the generic type at runtime, telling
            // ResponseLoader which class to parse the response into.
            qSchema.classType = new TypeToken<HolidayDashboardResponse>() {}.getType();

            loader = new ResponseLoader(this.mContext, qSchema);
        }
        return loader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum uae, @Nullable Object data, @Nullable Bundle extras) {
        // Only UPLOAD is handled and other actions are ignored; false is returned in every case.
        if (ModelUserActionEnum.UPLOAD == uae) {
            postDataToServer(uae, data, extras);
        }
        return false;
    }

    /**
     * Sends RELOAD with an empty Bundle and null data to each listener; it runs inside the post
     * callback, after the server has answered.
     */
    private void fireReloadEvent() {
        Bundle updateExtras = new Bundle();
        for (Model.ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, updateExtras, null);
        }
    }

    public void postDataToServer(UserActionEnum uae, @Nullable Object data, @Nullable Bundle extras) {
        if (uae == ModelUserActionEnum.UPLOAD) {
            ResponseLoader.Query qSchema = new ResponseLoader.Query();
            // extras must be non-null for an upload, since getString is called on it directly; a
            // missing key just gives a null parameter.
            String schoolId = extras.getString("schoolId");
            String contextToSet = extras.getString("ctxId");
            String typeToSet = extras.getString("ctxType");
            String itemUri = extras.getString("imageUri");
            // entityType and ctxType both receive the same ctxType value.
            qSchema.params.put("entityType", typeToSet);
            qSchema.params.put("ctxType", typeToSet);
            qSchema.params.put("ctxId", contextToSet);
            qSchema.params.put("schoolId", schoolId);

            qSchema.params.put("imageUri", itemUri);

            //Make the request to the server
            qSchema.uri = NavigationHelper.getHolidayUpadteUri(schoolId);

            // Runs asynchronously. A failure shows a toast first; either way the reload follows,
            // which also ends the upload's progress dialog. The returned string is not used.
            ResponseLoader.postResponse(qSchema, new FunctionCallback<String>() {
                @Override
                public void done(String all_topics, ParseException parseException) {
                    if (parseException != null) {
                        Toast.makeText(mContext, "Upload error try later", Toast.LENGTH_LONG).show();
                    }
                    fireReloadEvent();
                }
            });
        }
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The only query: id 1 and no projection.
         */
        LOAD(1, null);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] proj) {
            this.id = id;
            this.projection = proj;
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


    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(0), // this is for rebinding loader
        /**
         * Sent by callers of requestModelUpdate to start postDataToServer.
         */
        UPLOAD(1);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }
}
