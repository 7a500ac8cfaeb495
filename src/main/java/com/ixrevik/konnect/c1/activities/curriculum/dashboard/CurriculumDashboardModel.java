/*
 * Turns a curriculum dashboard response into the flat list of item schemas that the dashboard
 * fragment renders. createLoader supplies a ResponseLoader that deserialises the response into
 * CurriculumDashboardResponse, and readDataFromLoaderObject builds the list from it into mData,
 * which getData hands to the fragment. Admin access adds a create entry at the top and gives each
 * curriculum and topic update or edit links; without it, the links use view. A response with no
 * curricula and no admin access becomes a single "No record found" item.
 */
package com.ixrevik.konnect.c1.activities.curriculum.dashboard;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumTopicListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeItemCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewFeedViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class CurriculumDashboardModel extends ModelBase {
    private static final String       TAG  = LogUtils.makeLogTag(CurriculumDashboardModel.class);
    /**
     * The whole list is replaced on each load, and it is null until the first response has been
     * read.
     */
    private MixedDataListSchema mData;

    public CurriculumDashboardModel(Context context) {
        super(context);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    @Override
    public void addListener(Model.ModelEventsListener modelEventsListener) {
        mListeners.add(modelEventsListener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object loadedDataObject, QueryEnum queryId, Uri uri) {
        CurriculumDashboardResponse response = (CurriculumDashboardResponse) loadedDataObject;
        // The built list is used when there is at least one curriculum or the user is an admin, so
        // an admin with no curricula still sees the create entry. For example, an empty curriculum
        // list with hasAdminAccess true yields one item; with hasAdminAccess false it yields only
        // the empty-layout item below.
        if ((response.curriculumList != null && response.curriculumList.size() > 0) ||
                response.hasAdminAccess) {
            this.mData = getMixedDataFromLoaderData(response, uri);
            return true;
        }

        // Both branches return true, so a response without records still counts as successfully
        // read.
        final String message = "No record found";
        MixedDataListSchema emptyData = new MixedDataListSchema();
        emptyData.dataList = new ArrayList<ViewHolderBaseSchema>();
        emptyData.dataList.add(FeeItemCardViewHolder.getEmptyLayout(message));

        mData = emptyData;
        return true;
    }
    
    /**
     * Items are ordered as the optional create item, then, for each curriculum, its card followed
     * by a blank spacer. So n curricula give 2n items, plus one for admins; for example, 3
     * curricula viewed by an admin give 7 items.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(CurriculumDashboardResponse response, Uri dataUri) {
        MixedDataListSchema data = new MixedDataListSchema();
        boolean hasAdminAccess   = response.hasAdminAccess;

        data.dataList = new ArrayList<ViewHolderBaseSchema>();
        if (hasAdminAccess) {
            data.dataList.add(getNewCurriculumItem(dataUri));
        }
        // Admins reach here even without any curriculum in the response
        if (response.curriculumList != null) {
            for (CurriculumItemSchema curriculum : response.curriculumList) {
                data.dataList.add(getCurriculumModuleItemsViewHolder(curriculum, hasAdminAccess, dataUri));
                data.dataList.add(ActionItemViewHolder.getBlankItem()); //NOTE: This is used to create blank space between the two items
            }
        }
        return data;
    }

    private ViewHolderBaseSchema getNewCurriculumItem(Uri dataUri) {
        // The context type and id are read from the URI the data was loaded from, which the
        // fragment built from the intent URI.
        String userType     = NavigationHelper.getCtxType(dataUri);
        String studentId    = NavigationHelper.getCtxId(dataUri);
        // The create link carries no entity name or id, only the context type, the context id and
        // the "create" action.
        Uri clickUri        = NavigationHelper.getCurriculumCreateUri(userType, studentId, null, null, "create");

        NewFeedViewHolder.HolderSchema defaultHolderSchema = new NewFeedViewHolder.HolderSchema();
        defaultHolderSchema.type        = NewFeedViewHolder.class.getSimpleName();
        defaultHolderSchema.title       = "Create new curriculum";
        // The drawable resource id is stored as its decimal string because the schema's image
        // field is a String.
        defaultHolderSchema.image       = String.valueOf(R.drawable.add_icon_accent);
        defaultHolderSchema.clickUri    = clickUri;
        return defaultHolderSchema;
    }

    /**
     * Builds one curriculum card. The card links to the curriculum itself with "update" for admins
     * or "view" otherwise, and carries a nested list of its topics, each linked with "edit" or
     * "view".
     */
    private ViewHolderBaseSchema getCurriculumModuleItemsViewHolder(CurriculumItemSchema curriculum, boolean hasAdminAccess, Uri dataUri) {
        CurriculumItemViewHolder.HolderSchema schema = new CurriculumItemViewHolder.HolderSchema();
        Uri clickUri;

        String userType     = NavigationHelper.getCtxType(dataUri);
        String studentId    = NavigationHelper.getCtxId(dataUri);
        String curiculumAction = hasAdminAccess ? "update" : "view";
        clickUri = NavigationHelper.getCurriculumCreateUri(userType, studentId, "curriculum", curriculum.curriculumId, curiculumAction);

        schema.type             = CurriculumItemViewHolder.class.getSimpleName();
        schema.id               = "topicList";
        schema.title            = "Topics";
        schema.moduleTitle      = curriculum.title;
        // completionTime is stored as text through String.valueOf.
        schema.duration         = String.valueOf(curriculum.completionTime);
        schema.mIntentUri       = dataUri;
        schema.hasAdminAccess   = hasAdminAccess;
        // Only the exact status "completed" marks the card as done; a null or any other status
        // counts as not completed.
        schema.isCompleted      = curriculum.status != null && curriculum.status.equals("completed");
        schema.optionsData      = new MixedDataListSchema();
        schema.clickUri         = clickUri;

        // The nested list is always created, so a curriculum without topics gets an empty list
        // rather than null.
        schema.optionsData.dataList = new ArrayList<ViewHolderBaseSchema>();
        if (curriculum != null && curriculum.topics != null) {
            String actionType = hasAdminAccess ? "edit" : "view";
            for (CurriculumTopicSchema topic : curriculum.topics) {
                // Each topic starts from the view holder's default template and then gets its own
                // id, topic data, admin flag and link.
                CurriculumTopicListItemViewHolder.HolderSchema itemSchema = CurriculumTopicListItemViewHolder.getDefaultTemplate();
                itemSchema.id               = "TopicItem";
                itemSchema.topicSchema      = topic;
                itemSchema.hasAdminAccess   = hasAdminAccess;
                itemSchema.clickUri         = NavigationHelper.getCurriculumTopicUri(userType, studentId, curriculum.curriculumId, topic.topicId, actionType);
                schema.optionsData.dataList.add(itemSchema);
            }
        }
        return schema;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum requestId, @Nullable Object obj, @Nullable Bundle options) {
        // No user actions are handled here; returning false reports that the request was not
        // taken.
        return false;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri dataUri, @Nullable Bundle bundle) {
        ResponseLoader loader = null;
        // A ResponseLoader is created only for the PROFILE_ID query id; any other id returns null.
        if (loaderId == ModelQueryEnumBase.PROFILE_ID.getId()) {
            ResponseLoader.Query params = new ResponseLoader.Query();
            params.uri = dataUri;
            // The anonymous TypeToken subclass keeps the generic type available at run time, so
            // the loader can deserialise into CurriculumDashboardResponse.
            params.classType = new TypeToken<CurriculumDashboardResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, params);
        }
        return loader;
    }
}
