/*
 * Builds the topic screen's row list from a loaded curriculum topic response, and sends edit,
 * completion and removal requests back to the server. createLoader returns a ResponseLoader that
 * parses the LOAD query into a CurriculumTopicResponse. readDataFromLoaderObject then rebuilds
 * mData through getMixedDataFromLoaderData and records the class id and notes. The list builder
 * also sets hasAdminAccess and activityTitle, so those getters reflect the last load.
 * requestModelUpdate turns a user action into a topic URI and passes the serialized topic to the
 * base class's post routine.
 */
package com.ixrevik.konnect.c1.activities.curriculum.topic_view;

import android.content.Context;
import android.content.Loader;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumNoteSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicResponse;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumModuleViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumNotesEntryViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.LogEntryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class controls:
 * 1. The configuration information for viewing a curriculum topic (based on ctx)
 * 2. The display data for the topic view needed to be displayed to the user
 * 3. It can request an update to any of this data by posting to server
 */
public class CurriculumTopicViewModel extends ModelBase {

  /**
   * Source URI given at construction; readDataFromLoaderObject reads its ids from the queryUri
   * argument instead.
   */
  public Uri mDataUri;

  /**
   * Replaced with a freshly built list on every load and null before the first one.
   */
  private MixedDataListSchema mData;

  private String classId; // ctx id info extracted from uri

  private String activityTitle; // title to be displayed in toolbar

  /**
   * Written by getMixedDataFromLoaderData and false when the response is null, which makes every
   * field read-only.
   */
  private boolean hasAdminAccess;

  /**
   * Null when the response or its topic is missing.
   */
  private List<CurriculumNoteSchema> notes;

  public MixedDataListSchema getData() {
    return mData;
  }

  public String getClassId() {
    return classId;
  }

  public String getActivityTitle() {
    return activityTitle;
  }

  public boolean getHasAdminAccess() {
    return hasAdminAccess;
  }

  public List<CurriculumNoteSchema> getNotes() {
    return notes;
  }

  private static final String TAG = LogUtils.makeLogTag(CurriculumTopicViewModel.class);

  public CurriculumTopicViewModel(Context context, Uri dataSourceUri) {
    super(context);
    mDataUri = dataSourceUri;
  }

  @Override
  public void addListener(Model.ModelEventsListener listener) {
    mListeners.add(listener);
  }

  @Override
  public boolean readDataFromLoaderObject(Object data, QueryEnum queryId, Uri queryUri) {
    // A null response passes the cast and still yields the six fixed rows with empty values; any
    // other type throws ClassCastException.
    CurriculumTopicResponse response = (CurriculumTopicResponse)data;

    // Convert the response model to viewholder friendly format, to be understood by view
    mData = getMixedDataFromLoaderData(response, queryUri);

    // Config data for the comp - id of class from uri
    classId = NavigationHelper.getCtxId(queryUri);
    // Taken after mData is built, because that step is what sets hasAdminAccess and activityTitle.
    notes = (response != null && response.topic != null) ? response.topic.notes : null;
    return true;
  }

  /**
   * Rows are three edit boxes, each followed by a divider, then either an admin note entry row or
   * a "Notes" header, then one row per note. For example, two notes give nine rows for both roles:
   * six fixed rows, then the entry row or header, then two notes.
   */
  private MixedDataListSchema getMixedDataFromLoaderData(
      CurriculumTopicResponse response, Uri queryUri) {
    MixedDataListSchema mDataTemp = new MixedDataListSchema();
    mDataTemp.dataList = new ArrayList<>();

    // Extract the important nodes
    String topic = null, learningSkill = null, description = null;
    CurriculumTopicSchema topicResponse = response != null ? response.topic : null;
    topic = topicResponse != null ? topicResponse.topic : null;
    learningSkill = topicResponse != null ? topicResponse.learningSkill : null;
    description = topicResponse != null ? topicResponse.description : null;
    // Admin access alone decides whether the three fields are editable and which notes row
    // appears.
    hasAdminAccess = response != null ? response.hasAdminAccess : false;
    this.activityTitle = topic;

    // Package all this into viewholder friendly display which can be shown directly by view
    mDataTemp.dataList.add(getEditTextBoxViewholderItem("Topic", "topic", topic, hasAdminAccess, true, true));
    mDataTemp.dataList.add(DividerItemViewHolder.getDividerData());
    mDataTemp.dataList.add(getEditTextBoxViewholderItem("Learning skills", "skills", learningSkill, hasAdminAccess, false, false));
    mDataTemp.dataList.add(DividerItemViewHolder.getDividerData());
    mDataTemp.dataList.add(getEditTextBoxViewholderItem("Topic descriptions", "descriptions", description, hasAdminAccess, false, false));
    mDataTemp.dataList.add(DividerItemViewHolder.getDividerData());

    // Admins get the note entry row in place of the "Notes" header.
    if (hasAdminAccess){
      mDataTemp.dataList.add(getCurriculumNoteEntryItem());
    }

    if (topicResponse != null) {
      // The header appears only for non-admins with at least one note, so an empty note list adds
      // nothing.
      if (topicResponse.notes != null && topicResponse.notes.size() > 0 && !hasAdminAccess) {
        mDataTemp.dataList.add(getTitleActionItem("Notes"));
      }
      if (topicResponse.notes != null) {
        for (CurriculumNoteSchema note : topicResponse.notes) {
          mDataTemp.dataList.add(getNoteViewHolderItem(note));
        }
      }
    }
    return mDataTemp;
  }

  private ViewHolderBaseSchema getTitleActionItem(String title) {
    ActionItemViewHolder.HolderSchema textHeaderViewholder =
        ActionItemViewHolder.getHeaderSchema(title);
    // The colour is resolved from the model's context on each call.
    textHeaderViewholder.titleColor = mContext.getResources().getColor(R.color.body_text_3);
    return textHeaderViewholder;
  }

  private ViewHolderBaseSchema getCurriculumNoteEntryItem() {
    CurriculumNotesEntryViewHolder.HolderSchema item =
        new CurriculumNotesEntryViewHolder.HolderSchema();
    // Its type is the view holder's simple class name, as for the module row below.
    item.type = CurriculumNotesEntryViewHolder.class.getSimpleName();
    return item;
  }

  private ViewHolderBaseSchema getNoteViewHolderItem(CurriculumNoteSchema note) {
    // The timestamp is rendered with a short month name, a two-digit day and a four-digit year.
    return LogEntryItemViewHolder.getDefaultSchema(
        note.note, Utils.getDateInFormat(note.timestamp, "MMM dd, yyyy"));
  }

  private ViewHolderBaseSchema getEditTextBoxViewholderItem(String title, String id, String value, boolean editable, boolean isSingleLine, boolean isRequired) {
    EditTextListItemViewHolder.HolderSchema item =
        EditTextListItemViewHolder.getNameTemplate(title);
    item.id = id;
    item.value = value;
    item.isSingleLine = isSingleLine;
    item.isRequired = isRequired;
    // The same three-character minimum applies to all three fields.
    item.minLength = 3;
    item.backgroundColor = Color.TRANSPARENT;
    // A field is disabled exactly when editing is not allowed.
    item.isDisabled = !editable;
    return item;
  }


  /**
   * Builds one module row carrying topic, skill and description, with each note nested as a dated
   * log row in optionsData.
   */
  private ViewHolderBaseSchema getCurriculumModuleViewHolder(
      CurriculumTopicSchema topicSchema, Uri dataUri) {
    CurriculumModuleViewHolder.HolderSchema holderSchema =
        new CurriculumModuleViewHolder.HolderSchema();
    holderSchema.type = CurriculumModuleViewHolder.class.getSimpleName();
    holderSchema.topic = topicSchema.topic; // bind vh with data
    holderSchema.skill = topicSchema.learningSkill;
    holderSchema.description = topicSchema.description;
    holderSchema.optionsData = new MixedDataListSchema(); // bind vh with data
    holderSchema.optionsData.dataList = new ArrayList<>();
    if (topicSchema != null && topicSchema.notes != null) {
      for (CurriculumNoteSchema note : topicSchema.notes) {
        LogEntryItemViewHolder.HolderSchema logEntryItem =
            LogEntryItemViewHolder.getDefaultSchema(
                note.note, Utils.getDateInFormat(note.timestamp, "MMM dd, yyyy"));
        holderSchema.optionsData.dataList.add(logEntryItem);
      }
    }
    return holderSchema;
  }

  @Override
  public Loader<Object> createLoader(
      int loaderId, Uri queryDataUri, @Nullable Bundle queryParams) {
    Loader loader = null;

    // Only the LOAD id creates a loader; any other id returns null.
    if (loaderId == ModelQueryEnumBase.LOAD.getId()) {
      ResponseLoader.Query query = new ResponseLoader.Query();
      query.uri = queryDataUri;
      // An anonymous TypeToken subclass keeps the generic response type available at runtime for
      // parsing.
      query.classType = new TypeToken<CurriculumTopicResponse>() {}.getType();
      loader = new ResponseLoader(mContext, query);
    }
    return loader;
  }

  @Override
  public boolean requestModelUpdate(
      UserActionEnum action, @Nullable Object data, @Nullable Bundle configParams) {
    // These four strings are read from configParams to build the topic URI.
    String ctxType = configParams.getString("ctxType");
    String ctxId = configParams.getString("ctxId");
    String curriculumId = configParams.getString("curriculumId");
    String topicId = configParams.getString("topicId");
    // UPDATE and MARK_COMPLETED both post the data to the "update" endpoint, and DELETE posts no
    // body to "remove". Any other action posts nothing, and every path returns false.
    if (ModelUserActionEnumBase.UPDATE == action) {
      // update model on server
      Uri curriculumUri = NavigationHelper.getCurriculumTopicDataUri(
          ctxType, ctxId, curriculumId, topicId, "update");
      postDataToServer(data, configParams, curriculumUri, ModelUserActionEnumBase.UPDATE);
    } else if (ModelUserActionEnumBase.MARK_COMPLETED == action) {
      Uri curriculumUri = NavigationHelper.getCurriculumTopicDataUri(
          ctxType, ctxId, curriculumId, topicId, "update");
      postDataToServer(data, configParams, curriculumUri, ModelUserActionEnumBase.MARK_COMPLETED);
    } else if (ModelUserActionEnumBase.DELETE == action) {
      Uri curriculumUri = NavigationHelper.getCurriculumTopicDataUri(
          ctxType, ctxId, curriculumId, topicId, "remove");
      postDataToServer(null, configParams, curriculumUri, ModelUserActionEnumBase.DELETE);
    }
    return false;
  }

  private boolean postDataToServer(
      @Nullable Object data, @Nullable Bundle configParams, Uri uri,
      ModelUserActionEnumBase action) {
    ResponseLoader.Query query = new ResponseLoader.Query();
    query.uri = uri;
    // The data must be a CurriculumTopicSchema; it is sent as JSON under "updateParamsJson", and a
    // null payload sends only the URI.
    if (data != null) {
      String params =
          Utils.toJson((CurriculumTopicSchema)data, CurriculumTopicSchema.class);
      query.params.put("updateParamsJson", params);
    }
    // The base class performs the post and reports the outcome with the action and the SUCCESS or
    // FAILED code; this method returns true without waiting for that result.
    defaultPostToServer(query,
                        action,
                        ModelBase.ServerPostCodes.SUCCESS,
                        ModelBase.ServerPostCodes.FAILED);
    return true;
  }
}
