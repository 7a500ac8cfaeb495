/*
 * Turns the website dashboard response into rows for a mixed list. createLoader gives the
 * presenter a ResponseLoader that deserialises the response. readDataFromLoaderObject then
 * converts each web section entry into an ActionWithDescViewHolder schema and stores the result.
 * The fragment reads it through getData. The click URI of each row is derived from the context
 * type and id of the URI the data was loaded from.
 */
package com.ixrevik.konnect.c1.activities.website.dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.WebSectionPropertyMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ActionWithDescViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebsiteDashboardModel extends ModelBase {
    private static final String TAG = LogUtils.makeLogTag(WebsiteDashboardModel.class);
    /**
     * Stays null until a load delivers a response with a section list, and stays null if that list
     * is missing.
     */
    private MixedDataListSchema mData;

    public MixedDataListSchema getData() {return mData;}

    public WebsiteDashboardModel(Context context) {
        super(context);
    }

    @Override
    public void addListener(Model.ModelEventsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryC, Uri dataUri) {
        // A null result returns false and leaves any earlier mData in place. Any non-null object
        // is cast to WebDashboardResponse, so a different type throws ClassCastException.
        boolean ret = false;
        if(data == null)
            return ret;

        WebDashboardResponse response = (WebDashboardResponse) data;
        mData = getMixedDataFromLoaderData(response, dataUri);
        ret = true;
        return ret;
    }

    /**
     * Produces one row per non-null section entry, in response order; for example, three entries
     * with one null yield two rows. A null response or a null section list returns null rather
     * than an empty list.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(WebDashboardResponse response, Uri dataUri) {
        if (response == null) {
            return null;
        }
        if (response.webSectionMetaList == null) {
            return null;
        }

        MixedDataListSchema mixedDataList = new MixedDataListSchema();
        mixedDataList.dataList = new ArrayList<>();

        for (WebSectionPropertyMeta prop : response.webSectionMetaList) {
            ViewHolderBaseSchema vh = getWebSectionItemViewHolder(prop, dataUri);
            if (vh != null) {
                mixedDataList.dataList.add(vh);
            }
        }
        return mixedDataList;
    }

    private ViewHolderBaseSchema getWebSectionItemViewHolder(WebSectionPropertyMeta prop, Uri dataUri) {
        if(prop == null){
            return null;
        }
        // Each row opens its section: the context type and id come from the load URI, the section
        // name comes from the entry, and the last two arguments are passed as null.
        Uri clickUri = NavigationHelper.getWebSectionViewUri(NavigationHelper.getCtxType(dataUri),
                NavigationHelper.getCtxId(dataUri),
                prop.name,
                null,
                null);

        ActionWithDescViewHolder.HolderSchema holderSchema = new ActionWithDescViewHolder.HolderSchema();
        // The row type is recorded as the holder class's simple name, alongside the title, icon,
        // click URI and description copied from the entry.
        holderSchema.type = ActionWithDescViewHolder.class.getSimpleName();

        holderSchema.title = prop.title;
        holderSchema.iconUri = prop.imageUri;
        holderSchema.clickUri = clickUri;
        holderSchema.description = prop.description;
        return holderSchema;

    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        Loader<Object> loader = null;

        // A loader is created only for the PROFILE_ID query id; any other id returns null. The
        // TypeToken supplies the full Type that ResponseLoader deserialises into.
        if (id == ModelQueryEnumBase.PROFILE_ID.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            Type type = new TypeToken<WebDashboardResponse>(){}.getType();
            query.classType = type;
            loader = new ResponseLoader(mContext, query);
        }

        return loader;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle b) {
        return false;
    }
}
