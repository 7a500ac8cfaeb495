/*
 * Builds the editable rows of a form for creating or editing a classroom diary entry from a loaded
 * DiaryEntryResponse, and turns the edited rows back into a CreateDiaryItemSchema that it posts to
 * the server. The framework takes the query from getQueries and the loader from createLoader, then
 * passes the loaded object to readDataFromLoaderObject. That method uses the URI's "addType"
 * parameter to pick the activity layout or the plain/reward layout, and stores the rows in mData.
 * Each row carries an id ("recipients", "title", "compose", "time", "activityInfo",
 * "reward_selector") that the save path later looks up. On a SAVE action, the edited list and an
 * argument bundle flow through postDataToServerImpl into defaultPostToServer.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.create_diary_entry;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Common.BasicObjectInfo;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Diary.CreateDiaryItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryActivitySchema;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryEntryResponse;
import com.ixrevik.konnect.c1.schemas.response.Diary.DiaryItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateSchema;
import com.ixrevik.konnect.c1.ui.widget.SelectionDialog;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditOptionListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.SelectionDialogItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.TimeSelectorItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the row list most recently built from a load, and that load's templates, so the view can
 * read them after the loader callback.
 */
public class CreateDiaryEntryModel extends ModelBase {
    /**
     * Replaced as a whole on every readDataFromLoaderObject call; null until the first load
     * completes.
     */
    private MixedDataListSchema mData;
    /**
     * Taken unchanged from the response; nothing else in this class reads it.
     */
    private List<TemplateSchema> mTemplateList;

    public CreateDiaryEntryModel(Context applicationContext) {
        super(applicationContext);
    }

    public MixedDataListSchema getData() {
        return mData;
    }

    public List<TemplateSchema> getTemplateList() {
        return mTemplateList;
    }

    /**
     * Casts the loader result to DiaryEntryResponse. An addType of "activity" selects the activity
     * layout, and every other value goes to getMixedDataFromLoaderData, which then separates
     * "reward" from plain entries. It always returns true.
     */
    public boolean readDataFromLoaderObject(Object object, QueryEnum queryEnum, Uri uri) {
        DiaryEntryResponse loaderObject;
        MixedDataListSchema mixedDataAdapter;
        String addType;

        loaderObject = (DiaryEntryResponse)object;
        addType = NavigationHelper.getParamValue(uri, "addType");
        mTemplateList = loaderObject.templateList;
        if (addType.equals("activity")) {
            mixedDataAdapter = getMixedDataForActivityScenario(loaderObject, uri);
        }
        else {
            mixedDataAdapter = getMixedDataFromLoaderData(loaderObject, uri);
        }
        mData = mixedDataAdapter;
        return true;
    }

    /**
     * Row order is recipients, divider, then either the reward grid (addType "reward") or title,
     * divider, description. When an entry is being edited, its title and message fill the text
     * rows; a new entry leaves them null.
     */
    private MixedDataListSchema getMixedDataFromLoaderData(DiaryEntryResponse response, Uri uri) {
        MixedDataListSchema content;
        List<ViewHolderBaseSchema> adapterData;
        EditTextListItemViewHolder.HolderSchema titleItem;
        EditTextListItemViewHolder.HolderSchema composeItem;
        DiaryItemSchema diaryItem;

        content = new MixedDataListSchema();
        adapterData = new ArrayList<>();
        content.dataList = adapterData;

        if (response != null) {
            diaryItem = response.entry;
        }
        else {
            diaryItem = null;
        }
        // The recipients row always comes first, so the save path can find it by type in every
        // layout.
        adapterData.add(getSelectionActionItem(response, uri));
        adapterData.add(DividerItemViewHolder.getDividerData());

        if (NavigationHelper.getParamValue(uri,"addType").equals("reward")) {
            adapterData.add(getRewardOptionsData());
        }
        else {
            titleItem = EditTextListItemViewHolder.getNameTemplate("Title");
            titleItem.id = "title";
            titleItem.value = diaryItem != null ? diaryItem.title : null;
            // The title and description both get minLength 4. Only the activity layout's note row
            // can drop this to 0.
            titleItem.minLength = 4;
            titleItem.backgroundColor = 0;
            adapterData.add(titleItem);

            adapterData.add(DividerItemViewHolder.getDividerData());

            composeItem = EditTextListItemViewHolder.getFlexiLineTextTemplate("Description", 4);
            composeItem.id = "compose";
            composeItem.value = diaryItem != null ? diaryItem.message : null;
            composeItem.minLength = 4;
            composeItem.backgroundColor = 0;
            adapterData.add(composeItem);
        }

        return content;
    }

    /**
     * Rows are the activity tile, recipients, divider, title, divider, time selector, divider,
     * notes. The tile is the first row, ahead of recipients, and the save path reads it back by
     * the id "activityInfo".
     */
    private MixedDataListSchema getMixedDataForActivityScenario(DiaryEntryResponse response, Uri uri) {
        MixedDataListSchema mixedData;
        List <ViewHolderBaseSchema> adapterData;
        DefaultSquareItemViewHolder.HolderSchema activityItem;
        DiaryActivitySchema backingActivityItem;
        DiaryItemSchema diaryItem;
        TimeSelectorItemViewHolder.HolderSchema timerItem;
        EditTextListItemViewHolder.HolderSchema noteItem;
        EditTextListItemViewHolder.HolderSchema titleItem;

        mixedData = new MixedDataListSchema();
        adapterData = new ArrayList<>();
        mixedData.dataList = adapterData;

        // A new entry uses the activity sent with the response. An edited entry uses the activity
        // stored on that entry, so editing shows the activity it was saved with.
        backingActivityItem = response.activityInfo;
        if (response.entry != null) {
            backingActivityItem = response.entry.activityInfo;
        }

        activityItem = new DefaultSquareItemViewHolder.HolderSchema();
        activityItem.id = "activityInfo";
        activityItem.type = DefaultSquareItemViewHolder.class.getSimpleName();
        activityItem.title = backingActivityItem.title;
        activityItem.imageUri = backingActivityItem.smallImageUri;
        activityItem.backingData = backingActivityItem;
        mixedData.dataList.add(activityItem);

        if (response != null) {
            diaryItem = response.entry;
        }
        else {
            diaryItem = null;
        }
        adapterData.add(getSelectionActionItem(response, uri));
        adapterData.add(DividerItemViewHolder.getDividerData());

        titleItem = EditTextListItemViewHolder.getNameTemplate("Title");
        titleItem.id = "title";
        // A new entry's title starts from the activity's defaultTitleText instead of staying
        // empty.
        titleItem.value = diaryItem != null ? diaryItem.title : backingActivityItem.defaultTitleText;
        titleItem.minLength = 4;
        titleItem.backgroundColor = 0;
        adapterData.add(titleItem);

        adapterData.add(DividerItemViewHolder.getDividerData());

        timerItem = new TimeSelectorItemViewHolder.HolderSchema();
        timerItem.type = TimeSelectorItemViewHolder.class.getSimpleName();
        timerItem.id = "time";

        // A new entry starts at the current time after Utils normalizes it to a half-hour
        // boundary.
        long currentTimeStamp = Utils.getHalfHourNormalizedTime(Utils.getCurrentTimestamp());
        timerItem.startTime = diaryItem != null
                ? diaryItem.startDate
                : currentTimeStamp;

        // The end time is the normalized current time plus 1000*60*30 = 1,800,000 ms (30 minutes),
        // both for new entries and for any entry whose activity has no end time. Only an edited
        // entry of an activity with an end time keeps its saved endDate.
        timerItem.endTime = diaryItem == null || !backingActivityItem.hasEndTime
                ? currentTimeStamp + 1000 * 60 * 30
                : diaryItem.endDate;

        timerItem.timeStartTitle = backingActivityItem.startTimeTitle;
        timerItem.timeEndTitle = backingActivityItem.endTimeTitle;
        timerItem.hasEndTime = backingActivityItem.hasEndTime;

        adapterData.add(timerItem);

        adapterData.add(DividerItemViewHolder.getDividerData());

        noteItem = EditTextListItemViewHolder.getFlexiLineTextTemplate("Add Notes", 4);
        noteItem.id = "compose";
        noteItem.value = diaryItem != null ? diaryItem.message : backingActivityItem.defaultNoteText;
        // Notes need 4 characters only when the activity marks its description mandatory;
        // otherwise minLength 0 lets the note stay empty.
        noteItem.minLength = backingActivityItem.isDescMandatory ? 4 : 0;
        noteItem.backgroundColor = 0;
        adapterData.add(noteItem);

        return mixedData;
    }

    /**
     * The id serves both as custom1 and as the image file name, so "smart" gives an image path
     * ending in "smart.png". The type is always "reward".
     */
    private static BasicObjectInfo createRewardObject(String id, String title, String desc) {
        BasicObjectInfo info;

        info = new BasicObjectInfo();
        info.title = title;
        info.type = "reward";
        info.description = desc;
        info.smallImageUri = "http://assets.example/Resources/rewards/" + id + ".png";
        info.custom1 = id;
        return info;
    }

    /**
     * Builds the fixed grid of nine rewards. Each reward becomes a DefaultSquareItemViewHolder row
     * whose backingData is the BasicObjectInfo, which getRewardListFromMixedListData reads back on
     * save. The row is marked valid from the start, whether or not a reward is picked.
     */
    public static EditOptionListItemViewHolder.HolderSchema getRewardOptionsData() {
        EditOptionListItemViewHolder.HolderSchema holderConfig;
        List<BasicObjectInfo> objectList;
        DefaultSquareItemViewHolder.HolderSchema valueSample;

        holderConfig = new EditOptionListItemViewHolder.HolderSchema();
        holderConfig.type = EditOptionListItemViewHolder.class.getSimpleName();
        holderConfig.id = "reward_selector";

        holderConfig.title = null;
        holderConfig.backingData = null;

        holderConfig.optionsData = new MixedDataListSchema();
        holderConfig.optionsData.dataList = new ArrayList<>();

        objectList = new ArrayList<>();

        objectList.add(createRewardObject("smart","Smart","I am Smart"));
        objectList.add(createRewardObject("awesome","Awesome","I am Awesome"));
        objectList.add(createRewardObject("punctual","Punctual","I am Punctual"));
        objectList.add(createRewardObject("hardworking","Hard Working","I am Hard Working"));
        objectList.add(createRewardObject("creative","Creative","I am Creative"));
        objectList.add(createRewardObject("teamplayer","Team Player","I am a Team Player"));
        objectList.add(createRewardObject("neatandclean","Neat & Clean","I am Neat & Clean"));
        objectList.add(createRewardObject("helping","Helping","I help my friends"));
        objectList.add(createRewardObject("loveschool","Love School","I Love School"));

        for(BasicObjectInfo reward : objectList) {
            // The cast assumes getSampleData returns a DefaultSquareItemViewHolder.HolderSchema;
            // title, image and backing object are then overwritten from the reward.
            valueSample = (DefaultSquareItemViewHolder.HolderSchema)DefaultSquareItemViewHolder.getSampleData();
            valueSample.title = reward.title;
            valueSample.imageUri = reward.smallImageUri;
            valueSample.backingData = reward;
            holderConfig.optionsData.dataList.add(valueSample);
        }
        holderConfig.isValid = true;
        return holderConfig;
    }

    // Channels have the form "<entityType>_<entityId>", so a substring match finds the entity.
    private static boolean isEntitySelectedInRecipients(String ord, List<String> cs) {
        boolean matchState;

        // A null channel list, as for a new entry, means nothing counts as selected.
        if (cs == null) {
            return false;
        }
        else {
            matchState = false;
            for (String c : cs) {
                // Any channel containing the id matches, wherever it appears. For example, id
                // "abc" matches both "student_abc" and "student_xabcx".
                if (c.indexOf(ord) != -1) {
                    matchState = true;
                    break;
                }
            }
        }
        return matchState;
    }

    /**
     * Builds the recipients picker. Saved channels come from the entry being edited and are null
     * for a new entry. The class option is preselected when there are no channels, and otherwise
     * only if the class id appears in a channel. Students are preselected only when their id
     * appears in a channel, so on a new entry none are.
     */
    private ViewHolderBaseSchema getSelectionActionItem(DiaryEntryResponse response, Uri uri) {
        SelectionDialogItemViewHolder.HolderSchema valueSample;
        SelectionDialog.SelectionEntitySchema e;

        DiaryItemSchema entry;
        String addType;
        boolean collectionRepresentorSelected;
        boolean singleSelectionMode;

        addType = NavigationHelper.getParamValue(uri,"addType");
        singleSelectionMode = addType != null && addType.equals("activity");

        List<SelectionDialog.SelectionEntitySchema> selectionSet = new ArrayList<>();
        List<SelectionDialog.SelectionEntitySchema> selectedSet = new ArrayList<>();

        List<String> channels;

        // A missing response or entry leaves channels null, which drives the preselection rules
        // below.
        if (response == null || response.entry == null) {
            channels = null;
        }
        else {
            entry = response.entry;
            channels = entry.channels;
        }

        valueSample = new SelectionDialogItemViewHolder.HolderSchema();
        // Without a student list the selection set stays empty. The title then shows no selection
        // and the row is invalid.
        if (response != null && response.studentList != null) {

            e = new SelectionDialog.SelectionEntitySchema();
            e.entityType = "class";
            e.entityId = NavigationHelper.getCtxId(uri);
            e.entityName = "Class";
            e.smallImageUri = Utils.getEntityIcon("class", null);
            e.representsCollection = true;
            e.isSelected = channels != null ? isEntitySelectedInRecipients(e.entityId, channels) : true;

            // In activity mode the class option is left out entirely, so only individual students
            // can be picked there.
            if (!singleSelectionMode) {
                selectionSet.add(e);
                if (e.isSelected) {
                    // This flag tells the save path to send to every entity in the selection set,
                    // not just the ticked ones.
                    collectionRepresentorSelected = true;
                    valueSample.isCollectionRepresentorSelected = collectionRepresentorSelected;
                    selectedSet.add(e);
                }
            }


            for (KidProfileResponse kr : response.studentList) {
                e = new SelectionDialog.SelectionEntitySchema();
                e.entityType = kr.entityType;
                e.entityId = kr.objectId;
                e.entityName = kr.entityName;
                // channels may be null here; isEntitySelectedInRecipients returns false in that
                // case.
                e.isSelected = isEntitySelectedInRecipients(kr.objectId, channels);
                e.smallImageUri = Utils.getEntityIcon(kr.entityType, kr.smallImageUri);
                selectionSet.add(e);
                if (e.isSelected) {
                    selectedSet.add(e);
                }
            }
        }

        valueSample.type = SelectionDialogItemViewHolder.class.getSimpleName();
        valueSample.prefixText = "Recipients";
        valueSample.id = "recipients";
        valueSample.title = SelectionDialogItemViewHolder.getSelectedItemString(selectedSet);

        valueSample.selectionSet = selectionSet;
        valueSample.selectedSet = selectedSet;
        valueSample.backingData = selectionSet;

        // The row is valid only when at least one entity is selected. A new activity entry
        // therefore starts invalid, because the class is excluded and no student is preselected.
        valueSample.isValid = !selectedSet.isEmpty();

        valueSample.defaultText = "Click to select";
        return valueSample;
    }

    /**
     * Only the LOAD id yields a loader. The anonymous TypeToken subclass keeps the generic
     * DiaryEntryResponse type for ResponseLoader to parse into, and any other id returns null.
     */
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        Loader<Object> loader;
        ResponseLoader.Query query;

        loader = null;
        if (id == ModelQueryEnumBase.LOAD.getId()) {
            query = new ResponseLoader.Query();
            query.uri = uri;
            query.classType = new TypeToken<DiaryEntryResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, query);
        }
        return loader;
    }

    public QueryEnum[] getQueries() {
        return new QueryEnum[]{ModelQueryEnumBase.LOAD};
    }

    /**
     * Only SAVE posts anything, and the method returns false for every action, SAVE included.
     */
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object actionData, @Nullable Bundle args) {
        if (ModelUserActionEnumBase.SAVE == action) {
            postDataToServer(actionData, args);
        }
        return false;
    }

    /**
     * Looks the row up by its holder id and lets EditTextListItemViewHolder pull the text out of
     * it.
     */
    private String getEditTextValue(MixedDataListSchema adapterData, String qAttr) {
        return EditTextListItemViewHolder.getValue(adapterData.getItemValueWithHolderId(qAttr));
    }

    private boolean postDataToServer(Object actionData, Bundle args) {
        postDataToServerImpl(actionData, args);
        return true;
    }

    /**
     * Expects actionData to be the form's MixedDataListSchema. It also expects args to hold
     * ctxType, ctxId, type, id, addType, year, month and day. The recipients row is found by type,
     * so the list must contain one.
     */
    private boolean postDataToServerImpl(@Nullable Object actionData, @Nullable Bundle args) {
        MixedDataListSchema adapterData = (MixedDataListSchema) actionData;

        SelectionDialogItemViewHolder.HolderSchema recipientsItem = (SelectionDialogItemViewHolder.HolderSchema) adapterData.getItemOfType(SelectionDialogItemViewHolder.class.getSimpleName());

        List<String> channels = new ArrayList<>();
        // Each selected entity becomes a "<entityType>_<entityId>" channel. For example, the class
        // becomes "class_" plus the context id, the form that isEntitySelectedInRecipients matches
        // on a later edit.
        for (SelectionDialog.SelectionEntitySchema e : recipientsItem.selectedSet) {
            channels.add(e.entityType + "_" + e.entityId);
        }

        List<SelectionDialog.SelectionEntitySchema> effectiveRecipients;
        // When the class is selected, every entity in the selection set counts, so studentMetaList
        // then lists every student and not only the ticked ones.
        effectiveRecipients = recipientsItem.isCollectionRepresentorSelected ? recipientsItem.selectionSet : recipientsItem.selectedSet;

        CreateDiaryItemSchema entrySchema;
        entrySchema = new CreateDiaryItemSchema();
        entrySchema.studentMetaList = new ArrayList<>();
        for (SelectionDialog.SelectionEntitySchema e : effectiveRecipients) {

            // Only entities of type "student" are kept; the class option and any other type are
            // skipped.
            if (!e.entityType.equals("student")) {
                continue;
            }
            ParseRelationMeta mr = new ParseRelationMeta();
            mr.objectId = e.entityId;
            mr.entityType = e.entityType;
            mr.entityName = e.entityName;
            mr.icon = e.smallImageUri;
            entrySchema.studentMetaList.add(mr);
        }

        String ctxType = args.getString("ctxType");
        String ctxId = args.getString("ctxId");
        String queryScenario = args.getString("type");
        String entryId = args.getString("id");
        String addType = args.getString("addType");

        // Only activity entries set entryType and attach the activity taken from the tile row's
        // backingData; other entries leave both unset.
        if (addType != null && addType.equals("activity")) {
            entrySchema.entryType = addType;
            entrySchema.activityInfo = (DiaryActivitySchema) adapterData.getItemValueWithHolderId("activityInfo").backingData;
        }
        TimeSelectorItemViewHolder.HolderSchema ts = (TimeSelectorItemViewHolder.HolderSchema) adapterData.getItemValueWithHolderId("time");

        // The time row exists only in the activity layout, so other entries keep the schema's
        // default start and end dates.
        if (ts != null) {
            entrySchema.startDate = ts.startTime;
            entrySchema.endDate = ts.endTime;
        }

        // The sender's id, icon and name come from the current Parse user, which is cast to
        // UserObject.
        UserObject currentUser = (UserObject) ParseUser.getCurrentUser();
        entrySchema.imageList = new ArrayList<>();
        entrySchema.channels = channels;
        entrySchema.senderId = currentUser.getObjectId();
        entrySchema.senderIcon = currentUser.getSmallImageUri();
        entrySchema.senderName = currentUser.getEntityName();

        entrySchema.ctxType = ctxType;
        entrySchema.ctxId = ctxId;

        entrySchema.title = getEditTextValue(adapterData, "title");
        entrySchema.message = getEditTextValue(adapterData, "compose");
        // This stays null unless the reward grid is present and has a selection.
        entrySchema.rewardMetaList = getRewardListFromMixedListData(adapterData);

        // Integer.parseInt throws NumberFormatException when year, month or day is missing or not
        // numeric.
        entrySchema.year = Integer.parseInt(args.getString("year"));
        entrySchema.month = Integer.parseInt(args.getString("month"));
        entrySchema.day = Integer.parseInt(args.getString("day"));
        entrySchema.timezoneOffset = Utils.getTimezoneOffset();

        ResponseLoader.Query query = new ResponseLoader.Query();
        // An id that is absent, empty or the literal string "null" means create; anything else
        // updates that entry. For example, id "null" gives "create".
        String actionString = entryId == null || entryId.isEmpty() || entryId.equals("null")
                ? "create"
                : "update";

        query.uri = NavigationHelper.getDiaryEntryUri(ctxType, ctxId, queryScenario, entryId, entrySchema.year, entrySchema.month, entrySchema.day, actionString);

        // The whole schema travels as one JSON string under the "createParamsJson" parameter, and
        // defaultPostToServer sends it tagged with the SAVE action.
        String createParamsJson = Utils.toJson(entrySchema, CreateDiaryItemSchema.class);
        query.params.put("createParamsJson", createParamsJson);

        defaultPostToServer(query, ModelUserActionEnumBase.SAVE);
        return true;
    }

    /**
     * Returns null, not an empty list, when there is no reward row or nothing is selected.
     * Otherwise it returns a one-element list holding the BasicObjectInfo that
     * getRewardOptionsData attached as backingData.
     */
    private List<BasicObjectInfo> getRewardListFromMixedListData(MixedDataListSchema adapterData) {
        EditOptionListItemViewHolder.HolderSchema rewardSelector;
        BasicObjectInfo reward;
        DefaultSquareItemViewHolder.HolderSchema selectedItem;
        List<BasicObjectInfo> rewards;

        rewards = null;
        rewardSelector = (EditOptionListItemViewHolder.HolderSchema) adapterData.getItemValueWithHolderId("reward_selector");
        if (rewardSelector != null && rewardSelector.selectedItem != null) {
            selectedItem = (DefaultSquareItemViewHolder.HolderSchema) rewardSelector.selectedItem;
            reward = (BasicObjectInfo) selectedItem.backingData;
            rewards = new ArrayList<>();
            rewards.add(reward);
        }
        return rewards;
    }

}
