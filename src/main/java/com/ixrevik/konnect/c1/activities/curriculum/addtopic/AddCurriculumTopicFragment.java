/*
 * Shows a topic as an editable list and returns the user's edits to the calling screen as an
 * activity result. The hosting activity passes in the data URI, topic JSON and admin flag, and
 * when the presenter delivers the model, displayData builds the rows once: title, learning skills
 * and description fields, a note-entry row for admins, and one row per existing note. Adding a
 * note updates both topicData and the list. The save, mark-complete and delete handlers read the
 * edited values back by field id, fill topicData, serialise it to JSON and finish the activity
 * with RESULT_OK and an action string.
 */
package com.ixrevik.konnect.c1.activities.curriculum.addtopic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.activities.fee.fee_item_create.FeeItemCreateFragment;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumNoteSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumNotesEntryViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.LogEntryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class AddCurriculumTopicFragment
        extends FragmentBase<AddCurriculumTopicModel> {
    private static final String TAG = LogUtils.makeLogTag(FeeItemCreateFragment.class);

    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private String activityTitle;
    /**
     * Set by the first displayData call so later deliveries from the loader do not append the rows
     * a second time.
     */
    private boolean mDataLoaded = false;
    /**
     * Working copy of the topic that note additions and the menu handlers write into; it is what
     * gets serialised back in the result.
     */
    private CurriculumTopicSchema topicData;
    public static int FragmentLayoutId = R.layout.fee_entry_create_frag;
    private boolean hasAdminPermission;

    public AddCurriculumTopicFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(FragmentLayoutId, container, false);

        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        topicData = new CurriculumTopicSchema();
        topicData.notes = new ArrayList<>();

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        setActivityTitle();
    }

    public void setTopicData(String topicData) {
        // Parses the JSON extra and takes the title from the parsed topic name; when parsing
        // yields null, an empty topic with an empty notes list is used so later code can write
        // into it.
        this.topicData = Utils.fromJson(topicData, CurriculumTopicSchema.class);
        activityTitle = this.topicData != null ? this.topicData.topic : null;

        if (this.topicData == null) {
            this.topicData = new CurriculumTopicSchema();
            this.topicData.notes = new ArrayList<>();
        }
    }

    public void setHasAdminPermission(boolean hasAdminPermission) {
        this.hasAdminPermission = hasAdminPermission;
    }

    private void setActivityTitle() {
        // A null or empty title means a new topic, shown as "Add Topic"; for example a topic named
        // "Fractions" shows "Fractions".
        if (activityTitle != null && !activityTitle.isEmpty()) {
            setActivityTitle(activityTitle);
        }
        else {
            setActivityTitle("Add Topic");
        }
    }

    @Override
    public void displayData(AddCurriculumTopicModel model, QueryEnum type) {
        if (mDataLoaded) {
            return;
        }
        mDataLoaded = true;
        // The model supplies the base list; every row below is appended to it in display order.
        mListData = model.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);

        String topic =  topicData != null ? topicData.topic : null;
        String learningSkill =  topicData != null ? topicData.learningSkill : null;
        String description =  topicData != null ? topicData.description : null;

        // Only the topic field is single-line and required; the ids "topic", "skills" and
        // "descriptions" are the keys the save handlers use to read the values back.
        mListAdapter.insertAtEnd(getEditTextBoxViewholderItem("Topic", "topic", topic, "Enter topic title here", true, true));
        mListAdapter.insertAtEnd(DividerItemViewHolder.getDividerData());
        mListAdapter.insertAtEnd(getEditTextBoxViewholderItem("Learning skills", "skills", learningSkill, "This topic help student to learn", false, false));
        mListAdapter.insertAtEnd(DividerItemViewHolder.getDividerData());
        mListAdapter.insertAtEnd(getEditTextBoxViewholderItem("Topic descriptions", "descriptions", description, "Enter topic description here", false, false));
        mListAdapter.insertAtEnd(DividerItemViewHolder.getDividerData());
        mListAdapter.insertAtEnd(ActionItemViewHolder.getBlankItem());

        // Admins get the note-entry row right after the form; its ADD_TOPIC_NOTE action is handled
        // by the click listener below.
        if (hasAdminPermission) {
            mListAdapter.insertAtEnd(getCurriculumNoteEntryItem());
        }

        if (topicData != null) {
            // The "Notes" header appears only for non-admins with at least one note; admins see
            // the entry row above the notes instead.
            if (topicData.notes != null && topicData.notes.size() > 0 && !hasAdminPermission) {
                mListAdapter.insertAtEnd(getTitleActionItem("Notes"));
            }
            if (topicData.notes != null) {
                // Each note row shows its text with its timestamp formatted as "MMM dd, yyyy".
                for (CurriculumNoteSchema curriculumNote : topicData.notes) {
                    mListAdapter.insertAtEnd(getNoteViewHolderItem(curriculumNote));
                }
            }
        }

        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item, ViewHolderBase.UserActions userAction) {
                if (userAction == ViewHolderBase.UserActions.ADD_TOPIC_NOTE) {
                    CurriculumNotesEntryViewHolder.HolderSchema schema = (CurriculumNotesEntryViewHolder.HolderSchema) item;
                    CurriculumNoteSchema curriculumNoteSchema = new CurriculumNoteSchema();
                    curriculumNoteSchema.note = schema.topicNotes;
                    curriculumNoteSchema.timestamp = schema.timestamp;
                    // The note id is derived from the entry time, for example timestamp 12345
                    // gives "note_12345".
                    curriculumNoteSchema.id = "note_" + schema.timestamp;

                    if (topicData.notes == null) {
                        topicData.notes = new ArrayList<>();
                    }
                    // Inserted at index 0 so the newest note comes first in topicData.notes,
                    // matching the list, where its row goes at position + 1, directly under the
                    // entry row.
                    topicData.notes.add(0, curriculumNoteSchema);

                    LogEntryItemViewHolder.HolderSchema holderSchema = LogEntryItemViewHolder.getDefaultSchema(schema.topicNotes, Utils.getDateInFormat(curriculumNoteSchema.timestamp, "MMM dd, yyyy"));
                    mListAdapter.insertAt(holderSchema, position + 1);
                }
            }
        });
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema headerSchema = ActionItemViewHolder.getHeaderSchema(title);
        headerSchema.titleColor = getContext().getResources().getColor(R.color.body_text_3);

        return headerSchema;
    }

    private ViewHolderBaseSchema getCurriculumNoteEntryItem() {
        CurriculumNotesEntryViewHolder.HolderSchema holderSchema = new CurriculumNotesEntryViewHolder.HolderSchema();
        holderSchema.type = CurriculumNotesEntryViewHolder.class.getSimpleName();

        return holderSchema;
    }

    private ViewHolderBaseSchema getNoteViewHolderItem(CurriculumNoteSchema curriculumNote) {
        LogEntryItemViewHolder.HolderSchema holderSchema = LogEntryItemViewHolder.getDefaultSchema(curriculumNote.note, Utils.getDateInFormat(curriculumNote.timestamp, "MMM dd, yyyy"));

        return holderSchema;
    }

    private ViewHolderBaseSchema getEditTextBoxViewholderItem(String title, String id, String value, String hint, boolean isSingleLine, boolean isRequired) {
        EditTextListItemViewHolder.HolderSchema title1 = EditTextListItemViewHolder.getNameTemplate(title);
        title1.id = id;
        title1.value = value;
        title1.isSingleLine = isSingleLine;
        title1.isRequired = isRequired;
        // Every field built here gets a minimum length of 3 and is read-only for users without
        // admin permission.
        title1.minLength = 3;
        title1.backgroundColor =  0;
        title1.hint = hint;
        title1.isDisabled = !hasAdminPermission;

        return title1;
    }

    @Override
    public Uri getDataUri(QueryEnum type) {
        Uri uri = Uri.EMPTY;

        // Loader queries use the URI given by the activity for every query type.
        return mIntentUri;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    public void onSendMenuButtonPressed(MenuItem menuItem) {
        if (mListAdapter == null) {
            return;
        }
        // Validation runs over all rows first; if it fails, a toast is shown and nothing is
        // returned to the caller.
        boolean validityStatus = mListAdapter.validateList();
        hideKeyboard();
        if (!validityStatus) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        MixedDataListSchema mData = mListAdapter.getData();
        String topic = EditObjectModel.getEditHolderValue(mData, "topic");
        String learningSkill = EditObjectModel.getEditHolderValue(mData, "skills");
        String description = EditObjectModel.getEditHolderValue(mData, "descriptions");

        this.topicData.topic = topic;
        this.topicData.learningSkill = learningSkill;
        this.topicData.description = description;
        // An existing timestamp and id are kept; a new topic gets the current time and an id built
        // from it, for example timestamp 12345 gives "topic_12345".
        this.topicData.timestamp = topicData.timestamp > 0 ? topicData.timestamp : Utils.getCurrentTimestamp();
        this.topicData.topicId = topicData.topicId != null && !topicData.topicId.isEmpty() ? topicData.topicId : "topic_" + topicData.timestamp;

        // The caller receives the whole topic as JSON under "topicData" with action "SAVE_EDIT".
        String serializedTopicData = Utils.toJson(topicData, CurriculumTopicSchema.class);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("topicData", serializedTopicData);
        returnIntent.putExtra("action", "SAVE_EDIT");
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Same steps as saving, plus status "completed", returned with action "MARK_COMPLETE".
     */
    public void onMarkCompleteMenuButtonPressed(MenuItem menuItem) {
        if (mListAdapter == null) {
            return;
        }
        boolean validityStatus = mListAdapter.validateList();
        hideKeyboard();
        if (!validityStatus) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        MixedDataListSchema mData = mListAdapter.getData();
        String topic = EditObjectModel.getEditHolderValue(mData, "topic");
        String learningSkill = EditObjectModel.getEditHolderValue(mData, "skills");
        String description = EditObjectModel.getEditHolderValue(mData, "descriptions");

        this.topicData.topic = topic;
        this.topicData.learningSkill = learningSkill;
        this.topicData.description = description;
        this.topicData.timestamp = topicData.timestamp > 0 ? topicData.timestamp : Utils.getCurrentTimestamp();
        this.topicData.topicId = topicData.topicId != null && !topicData.topicId.isEmpty() ? topicData.topicId : "topic_" + topicData.timestamp;
        this.topicData.status = "completed";

        String serializedTopicData = Utils.toJson(topicData, CurriculumTopicSchema.class);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("topicData", serializedTopicData);
        returnIntent.putExtra("action", "MARK_COMPLETE");
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    public void onDeleteMenuButtonPressed(MenuItem menuItem) {
        // Deletion skips validation and returns only the topic id under "topicId" with action
        // "DELETE"; for a topic parsed without an id this value is null.
        String topicIdToDelete = this.topicData.topicId;

        Intent returnIntent = new Intent();
        returnIntent.putExtra("topicId", topicIdToDelete);
        returnIntent.putExtra("action", "DELETE");
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    @Override
    public void onUserActionComplete(UserActionEnum actionId, Bundle data) {
        // Handles the result bundle of a CREATE action: hides the progress dialog, shows its
        // "statusMsg" and closes the screen only when "isSuccess" is true, a missing key reading
        // as false.
        if (actionId == ModelUserActionEnumBase.CREATE && data != null) {
            boolean isSuccess = data.getBoolean("isSuccess");
            String statusMsg = data.getString("statusMsg");

            hideProgressDialog();
            Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();

            if (isSuccess == true) {
                getActivity().finish();
            }
        }
    }

}
