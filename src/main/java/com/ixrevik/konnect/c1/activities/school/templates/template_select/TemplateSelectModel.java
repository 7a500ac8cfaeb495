/*
 * Loads the template metadata a school supports and turns it into list rows. createLoader returns
 * a ResponseLoader for the LOAD query that parses the response into a SupportedTemplateResponse.
 * When the load finishes, readDataFromLoaderObject converts each TemplateMetaSchema into a default
 * list-item row and stores the result. The fragment then reads that result through
 * getMixedListData. LOAD is the only query this model handles; any other query gets no loader and
 * no data.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_select;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Templates.SupportedTemplateResponse;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateMetaSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class TemplateSelectModel extends ModelBase {
    /**
     * Null until the first LOAD result is read; each later load replaces it entirely.
     */
    private MixedDataListSchema mMixedListData;

    public TemplateSelectModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getMixedListData() {
        return mMixedListData;
    }

    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[]{ModelQueryEnumBase.LOAD};
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri queryUri) {
        // A null result returns false and keeps the previously built list.
        if (data == null) return false;
        if (queryEnum == ModelQueryEnumBase.LOAD) {
            // The cast depends on createLoader having asked for a SupportedTemplateResponse
            // through its TypeToken for this same query.
            mMixedListData = getMixedDataFromLoaderData((SupportedTemplateResponse) data, queryUri);
            return true;
        }
        return false;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(SupportedTemplateResponse backingData, Uri queryUri) {
        MixedDataListSchema mixedDataListData = new MixedDataListSchema();
        // The raw response is kept next to the rows it produced.
        mixedDataListData.backingData = backingData;
        mixedDataListData.dataList = new ArrayList<ViewHolderBaseSchema>();
        // A null response or a null template list still yields a non-null, empty dataList, so the
        // screen shows zero rows instead of failing.
        if (backingData != null && backingData.supportedTemplateMetaList != null) {
            for (com.ixrevik.konnect.c1.schemas.response.Templates.TemplateMetaSchema dto : backingData.supportedTemplateMetaList) {
                ViewHolderBaseSchema holderData = getActivityHolderData(dto, queryUri);
                if (holderData != null) {
                    mixedDataListData.dataList.add(holderData);
                }
            }
        }
        return mixedDataListData;
    }


    /**
     * Builds one divider-separated row per template category. It takes the school id from the
     * query URI's schoolId parameter and the category from the metadata's id, and combines them
     * into the click URI for that category's template list. For example, a count of 5 gives the
     * subtitle "5 templates".
     */
    public static ViewHolderBaseSchema getActivityHolderData(TemplateMetaSchema backingData, Uri queryUri) {
        DefaultListItemViewHolder.HolderSchema data = new DefaultListItemViewHolder.HolderSchema();
        data.type = DefaultListItemViewHolder.class.getSimpleName();
        String schoolId = NavigationHelper.getParamValue(queryUri, "schoolId");
        data.title = backingData.title;
        data.subTitle = String.valueOf(backingData.count) + " templates";
        data.backingData = backingData;
        data.imageUri = backingData.smallImageUri;
        data.dividerItem = true;
        data.clickUri = NavigationHelper.getTemplateListUri(schoolId, backingData.id);
        return data;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri uri, @Nullable Bundle args) {
        // Loader ids other than LOAD's id get null.
        Loader<Object> loader = null;
        if (loaderId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // The anonymous TypeToken subclass captures the generic response type at runtime, so
            // ResponseLoader knows which class to build from the response.
            query.classType = new TypeToken<SupportedTemplateResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }
}
