/*
 * Backs a screen that creates or edits one curriculum. A ResponseLoader built by createLoader
 * fetches a CurriculumItemResponse from the intent URI. readDataFromLoaderObject then turns it
 * into an ordered list of row schemas: a title field, a days field, dividers, a topics header and
 * a topic container. It also fills the title, subtitle, class id and admin flag that the getters
 * expose. On a user action, requestModelUpdate reads the edited rows back by their ids and
 * serializes them as JSON. It posts them to a create, update or remove URI chosen from the
 * action's bundle.
 */
package com.ixrevik.konnect.c1.activities.curriculum.create;

import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CreateCurriculumItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumItemResponse;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumTopicListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumTopicsViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;

import java.util.ArrayList;
import java.util.List;

public class CurriculumCreateModel extends ModelBase {
    /** Log TAG */
    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(CurriculumCreateModel.class);

    /**
     * Row list built on each load; null until readDataFromLoaderObject has run once.
     */
    private MixedDataListSchema mData;
    /**
     * Decides whether the title, days and topic rows are editable; it is true until a non-null
     * response sets it.
     */
    private boolean hasAdminAccess;
    private String title;
    private String subTitle;
    /**
     * Context id parsed from the loader URI by NavigationHelper.getCtxId, not from the response
     * body.
     */
    private String classId;

    /**
     * Intent URI given at construction, kept as a public field.
     */
    public Uri mDataUri;

    public CurriculumCreateModel(Context ctx, Uri intentUri) {
        super(ctx);
        mDataUri = intentUri;
        // Until data loads, getHasAdminAccess reports true.
        hasAdminAccess = true;
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public String getClassId(){
        return classId;
    }

    public boolean getHasAdminAccess() {
        return hasAdminAccess;
    }

    public String getTitle(){
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public void addListener(Model.ModelEventsListener listener){
        // Listeners go into the mListeners collection inherited from ModelBase.
        mListeners.add(listener);
    }

    @Override
    public boolean readDataFromLoaderObject(Object dataObject, QueryEnum queryType, Uri loaderUri) {
        // dataObject must be a CurriculumItemResponse or null; any other type throws
        // ClassCastException here.
        CurriculumItemResponse dataResponse = (CurriculumItemResponse) dataObject;
        mData = getMixedDataFromLoaderData(dataResponse, loaderUri);
        classId = NavigationHelper.getCtxId(loaderUri);
        // A null response keeps admin access true, so the form stays editable when nothing was
        // loaded.
        hasAdminAccess = dataResponse != null ? dataResponse.hasAdminAccess : true;
        title = (dataResponse != null && dataResponse.curriculum != null) ? dataResponse.curriculum.title : null;
        // A completionTime of 14 gives "14 days"; unlike the days row, a value of 0 still gives "0
        // days" rather than null.
        subTitle = (dataResponse != null && dataResponse.curriculum != null) ?dataResponse.curriculum.completionTime + " days" : null;
        // Returns true in every case, including a null response.
        return true;
    }

    /**
     * Rows are built in a fixed order: title, divider, days, divider, an optional blank row plus
     * "Topics" header, then the topic container. That gives six or eight items.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(CurriculumItemResponse dataResponse, Uri dataUri){
        MixedDataListSchema retVal = new MixedDataListSchema();

        CurriculumItemSchema curriculumData = dataResponse != null ? dataResponse.curriculum : null;

        String title = ((curriculumData != null && curriculumData.title != null)?
                curriculumData.title
                : null);

        // Zero or negative completion times become 0, which the days row later shows as an empty
        // field.
        int completitionDays = ((curriculumData != null && curriculumData.completionTime > 0) ?
                curriculumData.completionTime
                : 0);

        // Uses the same null rule as readDataFromLoaderObject, so the rows and the admin field
        // agree.
        boolean hasAdminAccess = dataResponse != null ? dataResponse.hasAdminAccess : true;

        retVal.dataList = new ArrayList<>();
        retVal.dataList.add(getTitleItem(title,hasAdminAccess));
        retVal.dataList.add(DividerItemViewHolder.getDividerData());
        retVal.dataList.add(getDaysForCompletitionItem(completitionDays,hasAdminAccess));
        retVal.dataList.add(DividerItemViewHolder.getDividerData());
        // Admins always see the header, while others see it only when at least one topic exists.
        // For example, a non-admin with an empty topic list gets six rows and no header.
        if (hasAdminAccess || (curriculumData != null && curriculumData.topics != null && curriculumData.topics.size() > 0)) {
            retVal.dataList.add(ActionItemViewHolder.getBlankItem());
            retVal.dataList.add(getTitleActionItem("Topics"));
        }
        // The topic container is appended even when there are no topics, so getTopicComponents can
        // always find it.
        retVal.dataList.add(getTopicItemsViewHolder(curriculumData, hasAdminAccess, dataUri));

        return retVal;
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        // Assumes getHeaderSchema returns an ActionItemViewHolder.HolderSchema; the cast on the
        // next line fails otherwise.
        ViewHolderBaseSchema baseSchema = ActionItemViewHolder.getHeaderSchema(title);
        ((ActionItemViewHolder.HolderSchema)baseSchema).titleColor =
                mContext.getResources().getColor(com.ixrevik.konnect.c1.R.color.body_text_3);
        return baseSchema;
    }

    private ViewHolderBaseSchema getTitleItem(String title, boolean hasAdminAccess){
        ViewHolderBaseSchema titleTextViewHolderSchema =
                EditTextListItemViewHolder.getNameTemplate("Title");

        // The id "title" is the key createCurriculumParams reads back through getEditHolderValue,
        // so renaming it on one side only drops the title from posts.
        titleTextViewHolderSchema.id = "title";
        titleTextViewHolderSchema.value = title == null ? null : title;
        ((EditTextListItemViewHolder.HolderSchema)titleTextViewHolderSchema).minLength = 3;
        titleTextViewHolderSchema.backgroundColor = Color.TRANSPARENT;
        ((EditTextListItemViewHolder.HolderSchema)titleTextViewHolderSchema).hint = "Enter title here";
        ((EditTextListItemViewHolder.HolderSchema)titleTextViewHolderSchema).isDisabled = !hasAdminAccess;
        return titleTextViewHolderSchema;
    }

    private ViewHolderBaseSchema getDaysForCompletitionItem(int completionDays,
                                                                       boolean hasAdminAccess){
        ViewHolderBaseSchema numberHolderSchema = EditTextListItemViewHolder.getNumberTemplate("Days for completition");
        // Must match the "completitionDays" key read in createCurriculumParams.
        numberHolderSchema.id = "completitionDays";
        // A value of 30 shows as "30", while 0 shows as an empty field.
        numberHolderSchema.value = completionDays > 0 ? Integer.toString(completionDays) : null;
        numberHolderSchema.backgroundColor = Color.TRANSPARENT;
        ((EditTextListItemViewHolder.HolderSchema)numberHolderSchema).isDisabled = !hasAdminAccess;
        return numberHolderSchema;
    }

    private ViewHolderBaseSchema getTopicItemsViewHolder(CurriculumItemSchema curriculumData,
                                                                      boolean hasAdminAccess,
                                                                      Uri intentUri){
        // The container nests its own MixedDataListSchema with one row per topic;
        // getTopicComponents looks it up by the id "topicList".
        CurriculumTopicsViewHolder.HolderSchema topicItem = new CurriculumTopicsViewHolder.HolderSchema();
        topicItem.type = CurriculumTopicsViewHolder.class.getSimpleName();
        topicItem.id = "topicList";
        topicItem.title = "Topics";
        topicItem.mIntentUri = intentUri;
        topicItem.hasAdminAccess = hasAdminAccess;
        topicItem.optionsData = new MixedDataListSchema();
        topicItem.optionsData.dataList = new ArrayList<>();
        if (curriculumData != null && curriculumData.topics != null) {
            // Each topic becomes an editable row with two menu entries, one for MARK_DONE and one
            // for REMOVE.
            for (CurriculumTopicSchema curriculum : curriculumData.topics) {
                CurriculumTopicListItemViewHolder.HolderSchema topicsItem =
                        CurriculumTopicListItemViewHolder.getDefaultTemplate();
                topicsItem.id = "TopicItem";
                topicsItem.userAction = ViewHolderBase.UserActions.EDIT;
                // The row holds a reference to the loaded topic object, and getTopicComponents
                // returns that reference when posting.
                topicsItem.topicSchema = curriculum;
                topicsItem.hasAdminAccess = hasAdminAccess;
                topicsItem.menuItems = new ArrayList<>();
                ViewHolderMenuSchema markCompletionMenuItem = new ViewHolderMenuSchema();
                markCompletionMenuItem.id = com.ixrevik.konnect.c1.R.id.curriculum_mark_done;
                markCompletionMenuItem.action = ViewHolderBase.UserActions.MARK_DONE;
                markCompletionMenuItem.title = "Mark as done";
                topicsItem.menuItems.add(markCompletionMenuItem);
                ViewHolderMenuSchema deleteMenuItem = new ViewHolderMenuSchema();
                deleteMenuItem.id = com.ixrevik.konnect.c1.R.id.curriculum_remove;
                deleteMenuItem.action = ViewHolderBase.UserActions.REMOVE;
                deleteMenuItem.title = "Delete";
                topicsItem.menuItems.add(deleteMenuItem);
                topicItem.optionsData.dataList.add(topicsItem);
            }
        }
        return topicItem;
    }

    @Override
    public Loader<Object> createLoader(int loaderId, Uri intentUri, @Nullable Bundle args) {
        Loader<Object> loader = null;
        // Only the LOAD query id yields a loader; any other id returns null.
        if (loaderId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = intentUri;
            // The TypeToken subclass captures the full generic type, so ResponseLoader can parse
            // the body into CurriculumItemResponse.
            query.classType = new TypeToken<CurriculumItemResponse>(){}.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }


    @Override
    public boolean requestModelUpdate(UserActionEnum actionEnum,
                                      @Nullable Object actionData,
                                      @Nullable Bundle actionParams) {
        // CREATE goes to the update URI when a usable curriculumId is present, and to the create
        // URI otherwise.
        if (ModelUserActionEnumBase.CREATE == actionEnum) {
            postDataToServer(actionData, actionParams, getCurriculumPostUri(actionParams));
        } else if (ModelUserActionEnumBase.MARK_COMPLETED == actionEnum) {
            // MARK_COMPLETED and DELETE need a non-null actionParams holding ctxType, ctxId and
            // curriculumId; a null bundle throws NullPointerException here.
            postDataToServer(actionData, actionParams,
                    NavigationHelper.getCurriculumUpdateDataUri(actionParams.getString
                                    ("ctxType"),
                            actionParams.getString("ctxId"),
                            actionParams.getString("curriculumId"),"update"));
        } else if (ModelUserActionEnumBase.DELETE == actionEnum) {
            // Passing null data skips building the JSON body in postDataToServer, so a delete
            // sends only the URI.
            postDataToServer(null, actionParams,
                    NavigationHelper.getCurriculumUpdateDataUri(actionParams.getString
                                    ("ctxType"),
                            actionParams.getString("ctxId"),
                            actionParams.getString("curriculumId"),"remove"));
        }
        // Returns false from every branch, so the return value never reflects whether a post was
        // made.
        return false;
    }

    private boolean postDataToServer(@Nullable Object actionData,
                                     @Nullable Bundle actionParams, Uri methodUri) {
        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = methodUri;

        // With data present, actionData must be a MixedDataListSchema, and actionParams is read by
        // createCurriculumParams, so it must not be null.
        if (actionData != null) {
            MixedDataListSchema data = (MixedDataListSchema)actionData;
            CreateCurriculumItemSchema curriculumData = createCurriculumParams(data, actionParams);

            String curriculumParams = Utils.toJson(curriculumData, CreateCurriculumItemSchema.class);
            query.params.put("createParamsJson", curriculumParams);
        }
        // Every post is reported with ModelUserActionEnumBase.CREATE and the SUCCESS/FAILED codes,
        // whichever action started it.
        defaultPostToServer(query, ModelUserActionEnumBase.CREATE,
                ServerPostCodes.SUCCESS, ServerPostCodes.FAILED);
        return true;
    }

    private CreateCurriculumItemSchema createCurriculumParams(MixedDataListSchema data,
                                                              Bundle params) {
        // Bundle.getString returns null for a missing key, so absent params become null fields in
        // the posted schema.
        String contextType = params.getString("ctxType");
        String contextId = params.getString("ctxId");
        String status = params.getString("status");
        String curriculumId = params.getString("curriculumId");

        CreateCurriculumItemSchema retVal = new CreateCurriculumItemSchema();
        retVal.ctxType = contextType;
        retVal.ctxId = contextId;
        retVal.status = status;
        retVal.curriculumId = curriculumId;
        // The timestamp is taken when the body is built, not when the form was loaded.
        long timeStamp = (Utils.getCurrentTimestamp());
        retVal.timestamp = timeStamp;
        retVal.title = EditObjectModel.getEditHolderValue(data, "title");
        // An empty days field is sent as 0, the value that loads back as an empty field. Other
        // text must be a decimal integer or Integer.valueOf throws NumberFormatException.
        String completionDays = EditObjectModel.getEditHolderValue(data,
                "completitionDays");
        retVal.completionTime = (completionDays == null || completionDays.trim().isEmpty()) ?
                0 : Integer.valueOf(completionDays);
        // Topics come from the container rows rather than from the loaded response, so edits made
        // to those rows are included.
        retVal.topics = getTopicComponents(data);
        EditObjectModel.getEditHolderValue(data, "name");
        return retVal;
    }

    private static List<CurriculumTopicSchema> getTopicComponents(MixedDataListSchema data) {
        List<CurriculumTopicSchema> retVal = new ArrayList<CurriculumTopicSchema>();
        // If no row has the id "topicList", topics is null and an empty list is posted.
        CurriculumTopicsViewHolder.HolderSchema topics =
                (CurriculumTopicsViewHolder.HolderSchema)data.getItemValueWithHolderId("topicList");
        if (topics != null && topics.optionsData != null) {
            // Every row in the container must be a CurriculumTopicListItemViewHolder.HolderSchema.
            // Rows whose topicSchema is null are left out.
            for (Object baseSchema: topics.optionsData.dataList) {
                CurriculumTopicListItemViewHolder.HolderSchema topic =
                        (CurriculumTopicListItemViewHolder.HolderSchema) baseSchema;
                CurriculumTopicSchema component = topic.topicSchema;
                if (component != null) {
                    retVal.add(component);
                }
            }
        }
        return retVal;
    }

    private Uri getCurriculumPostUri(Bundle params) {
        String contextObjectType = params.getString("ctxType");
        String contextObjectId = params.getString("ctxId");
        String curriculumId = params.getString("curriculumId");
        // Both a missing id and the literal text "null" select the create URI. For example,
        // curriculumId "abc" posts to update, while "null" posts to create.
        if (curriculumId != null && !curriculumId.equals("null")) {
            return NavigationHelper.getCurriculumUpdateDataUri(contextObjectType,
                    contextObjectId, curriculumId,"update");
        } else {
            return NavigationHelper.getCurriculumCreateDataUri(contextObjectType, contextObjectId, "create");
        }
    }
}
