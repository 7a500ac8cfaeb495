/*
 * Shows a curriculum topic as a mixed list of rows and turns the user's edits into update,
 * mark-completed and delete requests. The presenter calls getDataUri for the LOAD URI, then calls
 * displayData with the model's rows, title, notes and admin flag. The host activity then calls the
 * three menu methods, which gather the edit rows into topicData and pass it, with ids taken from
 * the intent URI, to every registered listener. Results come back through onUserActionComplete,
 * which shows the status message and closes the activity on success.
 */
package com.ixrevik.konnect.c1.activities.curriculum.topic_view;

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
import com.ixrevik.konnect.c1.activities.curriculum.module_view.CurriculumModuleViewFragment;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumNoteSchema;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.CurriculumNotesEntryViewHolder;
import com.ixrevik.konnect.c1.viewholders.LogEntryItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

import java.util.ArrayList;

public
class CurriculumTopicViewFragment extends FragmentBase<CurriculumTopicViewModel> {
    private static final String TAG = LogUtils.makeLogTag(CurriculumModuleViewFragment.class);

    public static int FragmentLayoutId = R.layout.curriculum_module_view_frag;

    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    /**
     * Set by the first displayData call. Later calls return early, so a reload does not rebuild
     * the list or replace topicData.notes.
     */
    boolean mDataLoaded = false;
    private String mActivityTitle;
    /**
     * Request body built in this fragment. Only its notes come from the model; topic, skills,
     * description, timestamp and id are filled in when a menu action is sent.
     */
    private CurriculumTopicSchema topicData;
    /**
     * False until data is displayed. The activity reads it to gate menu items and the back-press
     * dialog.
     */
    boolean hasAdminAccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        // Created with an empty notes list, which displayData later replaces with the list the
        // model returns.
        topicData = new CurriculumTopicSchema();
        topicData.notes = new ArrayList<>();
        return mRoot;
    }

    public boolean getHasAdminAccess() { return hasAdminAccess; }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle();
    }

    private void setActivityTitle() {
        // Falls back to "Topic" when onResume runs before data has loaded.
        String title = mActivityTitle == null ? "Topic" : mActivityTitle;
        setActivityTitle(title);
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    @Override
    public void displayData(CurriculumTopicViewModel presentedModel, QueryEnum queryId) {
        if (mDataLoaded) { return; }

        mDataLoaded = true;
        mActivityTitle = presentedModel.getActivityTitle();
        mListData = presentedModel.getData();
        hasAdminAccess = presentedModel.getHasAdminAccess();

        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        topicData.notes = presentedModel.getNotes();

        setActivityTitle(mActivityTitle);

        // Attach listeners
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position,
                                    Object data, ViewHolderBase.UserActions action) {
                // Only the add-note action is handled; any other row action is ignored. The note
                // is prepended to topicData.notes, and its display row is inserted just below the
                // clicked entry row. For example, an entry row at position 3 puts the new note at
                // position 4.
                if (action == ViewHolderBase.UserActions.ADD_TOPIC_NOTE) {
                    CurriculumNotesEntryViewHolder.HolderSchema item = (CurriculumNotesEntryViewHolder.HolderSchema) data;
                    CurriculumNoteSchema newModuleItem = new CurriculumNoteSchema();
                    newModuleItem.note = item.topicNotes;
                    newModuleItem.timestamp = item.timestamp;
                    // The id is built from the timestamp, so a timestamp of 42 gives "note_42".
                    newModuleItem.id = "note_" + item.timestamp;
                    topicData.notes.add(0, newModuleItem);
                    LogEntryItemViewHolder.HolderSchema newListItem = LogEntryItemViewHolder.getDefaultSchema(
                            item.topicNotes, Utils.getDateInFormat(newModuleItem.timestamp, "MMM dd, yyyy"));
                    mListAdapter.insertAt(newListItem, position + 1);
                }
            }
        });

    }

    @Override
    public Uri getDataUri(QueryEnum queryId) {
        Uri dataUri = Uri.EMPTY;
        // Only the LOAD query gets a real URI; any other query returns Uri.EMPTY. The type and id
        // parts of the intent URI become the module and work ids of the request, with the
        // operation "get".
        if (queryId == ModelQueryEnumBase.LOAD) {
            String ctxtype = NavigationHelper.getCtxType(mIntentUri);
            String ctxid = NavigationHelper.getCtxId(mIntentUri);
            String modid = NavigationHelper.getType(mIntentUri);
            String workid = NavigationHelper.getId(mIntentUri);
            dataUri = NavigationHelper.getCurriculumTopicDataUri(ctxtype, ctxid, modid, workid, "get");
        }
        return dataUri;
    }

    public void onSendMenuButtonPressed(MenuItem item) {
        // Does nothing until displayData has created the adapter.
        if (mListAdapter == null) {
            return;
        }
        boolean valid = mListAdapter.validateList();
        // The keyboard is hidden whether or not validation passes.
        hideKeyboard();
        if(!valid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        MixedDataListSchema currentData = mListAdapter.getData();
        // Values are read from the edit rows keyed "topic", "skills" and "descriptions".
        topicData.topic = EditObjectModel.getEditHolderValue(currentData, "topic");
        topicData.learningSkill = EditObjectModel.getEditHolderValue(currentData, "skills");
        topicData.description = EditObjectModel.getEditHolderValue(currentData, "descriptions");
        // A positive timestamp is kept; otherwise the current time is used. The id is kept when it
        // is non-empty; otherwise it is built from that timestamp, so timestamp 42 gives
        // "topic_42".
        topicData.timestamp = topicData.timestamp > 0 ? topicData.timestamp : Utils.getCurrentTimestamp();
        topicData.topicId = topicData.topicId != null && !topicData.topicId.isEmpty() ?
                topicData.topicId : "topic_" + topicData.timestamp;
        fireOnConnectionStateChangeEvent(topicData, ModelUserActionEnumBase.UPDATE);
    }

    /**
     * Same guard, validation and field gathering as onSendMenuButtonPressed, plus the status set
     * to "completed" and the MARK_COMPLETED action.
     */
    public void onMarkCompleteMenuButtonPressed(MenuItem item) {
        if (mListAdapter == null) {
            return;
        }
        boolean valid = mListAdapter.validateList();
        hideKeyboard();
        if(!valid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        MixedDataListSchema currentData = mListAdapter.getData();
        topicData.topic = EditObjectModel.getEditHolderValue(currentData, "topic");
        topicData.learningSkill = EditObjectModel.getEditHolderValue(currentData, "skills");
        topicData.description = EditObjectModel.getEditHolderValue(currentData, "descriptions");
        topicData.timestamp = topicData.timestamp > 0 ? topicData.timestamp : Utils.getCurrentTimestamp();
        topicData.topicId = topicData.topicId != null && !topicData.topicId.isEmpty() ?
                topicData.topicId : "topic_" + topicData.timestamp;
        topicData.status = "completed";
        fireOnConnectionStateChangeEvent(topicData, ModelUserActionEnumBase.MARK_COMPLETED);
    }

    public void onDeleteMenuButtonPressed(MenuItem item) {
        String topicId = topicData.topicId;
        // No body is sent, so the topic is identified only by the ids put in args from the intent
        // URI.
        fireOnConnectionStateChangeEvent(null, ModelUserActionEnumBase.DELETE);
    }

    private void fireOnConnectionStateChangeEvent(Object data, UserActionEnum event) {
        // Returns without notifying anyone if the fragment is not attached to its activity.
        if (!isAdded()) { return; }

        String ctxtype = NavigationHelper.getCtxType(mIntentUri);
        String ctxid = NavigationHelper.getCtxId(mIntentUri);
        String modid = NavigationHelper.getType(mIntentUri);
        String workid = NavigationHelper.getId(mIntentUri);
        Bundle args = new Bundle();
        args.putString("ctxType", ctxtype);
        args.putString("ctxId", ctxid);
        // The URI's id is sent as topicId and its type as curriculumId, the same parts getDataUri
        // uses as work and module ids.
        args.putString("topicId", workid);
        args.putString("curriculumId", modid);

        // Each registered listener receives the same event, data object and args bundle.
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(event, data, args);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle result) {
        // UPDATE, MARK_COMPLETED, DELETE and CREATE are handled alike. A null result is ignored
        // and leaves any progress dialog showing. Otherwise the dialog is hidden, statusMsg is
        // shown whether or not the call succeeded, and the activity finishes when isSuccess is
        // true. A missing isSuccess key reads as false.
        if (userAction == ModelUserActionEnumBase.UPDATE) {
            if (result != null) {
                boolean success = result.getBoolean("isSuccess");
                String errorMessage = result.getString("statusMsg");

                hideProgressDialog();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                if (success) {
                    getActivity().finish();
                }
            }
        } else if (userAction == ModelUserActionEnumBase.MARK_COMPLETED) {
            if (result != null) {
                boolean success = result.getBoolean("isSuccess");
                String errorMessage = result.getString("statusMsg");

                hideProgressDialog();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                if (success) {
                    getActivity().finish();
                }
            }
        } else if (userAction == ModelUserActionEnumBase.DELETE) {
            if (result != null) {
                boolean success = result.getBoolean("isSuccess");
                String errorMessage = result.getString("statusMsg");

                hideProgressDialog();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                if (success) {
                    getActivity().finish();
                }
            }
        } else if (userAction == ModelUserActionEnumBase.CREATE) {
            if (result != null) {
                boolean success = result.getBoolean("isSuccess");
                String errorMessage = result.getString("statusMsg");

                hideProgressDialog();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                if (success) {
                    getActivity().finish();
                }
            }
        }
    }
}
