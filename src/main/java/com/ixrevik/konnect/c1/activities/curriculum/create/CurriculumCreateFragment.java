/*
 * Shows a curriculum as a mixed RecyclerView list and turns toolbar actions into model requests.
 * The hosting activity supplies the intent URI, and getDataUri turns it into the URI the LOAD
 * query reads. displayData builds the adapter from the model's list once and also takes the title,
 * subtitle and admin flag. Save, mark-done and delete send the adapter's data, with context ids
 * from the URI, to every registered listener, and onUserActionComplete closes the screen on
 * success. In between, topic results passed back through the activity are merged into, or removed
 * from, the topicList item in place.
 */
package com.ixrevik.konnect.c1.activities.curriculum.create;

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
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Curriculum.CurriculumTopicSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.CurriculumTopicListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.CurriculumTopicsViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;

import java.util.ArrayList;
import java.util.List;

public class CurriculumCreateFragment extends FragmentBase<CurriculumCreateModel> {
    private static final String TAG = LogUtils.makeLogTag(CurriculumCreateFragment.class);

    public static int FragmentLayoutId = R.layout.curriculum_create_frag;

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    /**
     * Set by displayData from the model. The adapter wraps it, and edits to topics go through the
     * adapter.
     */
    private MixedDataListSchema mListData;
    /**
     * Cached from the model so onResume can reapply them. A cached title overrides the title
     * derived from the path.
     */
    private String activityTitle;
    private String activitySubTitle;
    /**
     * Once true, later displayData calls are ignored, so a reload cannot replace the list the user
     * is editing.
     */
    private boolean mDataLoaded = false;
    /**
     * Defaults to true until displayData copies the model's value. The activity reads it to gate
     * menu actions and the discard dialog.
     */
    private boolean hasAdminAccess = true;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // mRoot is a base-class field. The list has no adapter until displayData swaps one in.
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);

        // Use a linear layout manager
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle();
    }

    /**
     * With no URI nothing is set. A cached subtitle is applied first, and a cached title wins over
     * the default. Otherwise, path segment 5 equal to update gives Edit curriculum, and anything
     * else, including a missing segment, gives Create curriculum.
     */
    private void setActivityTitle() {
        String headerType;
        if(mIntentUri == null) {
            return;
        }

        if(activitySubTitle != null && !activitySubTitle.isEmpty()) {
            setActivitySubtitle(activitySubTitle);
        }

        if(activityTitle != null && !activityTitle.isEmpty()) {
            setActivityTitle(activityTitle);
            return;
        }

        headerType = NavigationHelper.getPathSegment(mIntentUri, 5);
        if(headerType != null && headerType.equals("update")) {
            setActivityTitle("Edit curriculum");
        } else {
            setActivityTitle("Create curriculum");
        }
    }

    public boolean getHasAdminAccess() {
        return hasAdminAccess;
    }

    @Override
    public void displayData(CurriculumCreateModel model, QueryEnum queryEnum) {
        // Only the first delivered load is applied.
        if(mDataLoaded) {
            return;
        }

        activityTitle = model.getTitle();
        activitySubTitle = model.getSubTitle();

        if(activityTitle != null && !activityTitle.isEmpty()) {
            setActivityTitle(activityTitle);
        }
        if(activitySubTitle != null && !activitySubTitle.isEmpty()) {
            setActivitySubtitle(activitySubTitle);
        }

        mDataLoaded = true;
        hasAdminAccess = model.getHasAdminAccess();
        // The adapter is built on the model's list, so later topic edits through the adapter act
        // on that list.
        mListData = model.getData();

        // Specify the adapter
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter,  false);
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Only LOAD gets a real URI; other queries get Uri.EMPTY. For update or view, a curriculum
        // data URI is built from the context type, context id and curriculum id with the operation
        // get. Any other custom path passes the intent URI through unchanged.
        Uri uri = Uri.EMPTY;
        if(queryEnum == ModelQueryEnumBase.LOAD) {
            String action = NavigationHelper.getCustomPath1(mIntentUri);
            if(action.equals("update") || action.equals("view")) {
                String id = NavigationHelper.getId(mIntentUri);
                uri = NavigationHelper.getCurriculumUpdateDataUri(
                    NavigationHelper.getCtxType(mIntentUri),
                    NavigationHelper.getCtxId(mIntentUri),
                    id,
                    "get"
                );
            } else {
                uri = mIntentUri;
            }
        }
        return uri;
    }

    /**
     * Does nothing before load, since the adapter is created in displayData. Validation runs over
     * the whole list and the keyboard is hidden either way. Only valid input shows the Saving
     * progress dialog and sends the list as CREATE, whatever mode the URI names.
     */
    public void onSendMenuButtonPressed(MenuItem item) {
        if (mListAdapter == null) {
            return;
        }
        boolean isValid = mListAdapter.validateList();
        hideKeyboard();

        if(isValid == false) {
            Toast.makeText(this.getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        showProgressDialog("Saving");
        ModelUserActionEnumBase action =  ModelUserActionEnumBase.CREATE;
        fireOnConnectionStateChangeEvent(mListAdapter.getData(), action);
    }

    /**
     * Sends the current list as MARK_COMPLETED without validation or a progress dialog. The extras
     * then carry status completed.
     */
    public void onMarkDoneButtonPressed(MenuItem item) {
        if (mListAdapter == null) {
            return;
        }
        ModelUserActionEnumBase action =  ModelUserActionEnumBase.MARK_COMPLETED;
        fireOnConnectionStateChangeEvent(mListAdapter.getData(), action);
    }

    /**
     * Delete carries no list data, only the ids in the extras, so it does not need the adapter.
     */
    public void onDeleteButtonPressed(MenuItem item) {
        fireOnConnectionStateChangeEvent(null, ModelUserActionEnumBase.DELETE);
    }

    /**
     * Dropped if the fragment is not added. The extras always carry ctxType, ctxId and
     * curriculumId parsed from the intent URI, plus status completed for MARK_COMPLETED. Each
     * listener in mListeners receives the same action, data and bundle.
     */
    private void fireOnConnectionStateChangeEvent(Object data, UserActionEnum userActionEnum) {
        if(!isAdded()) {
            return;
        }

        // Extra data
        Bundle extraBundle = new Bundle();
        extraBundle.putString("ctxType", NavigationHelper.getCtxType(mIntentUri));
        extraBundle.putString("ctxId", NavigationHelper.getCtxId(mIntentUri));
        extraBundle.putString("curriculumId", NavigationHelper.getId(mIntentUri));
        if(userActionEnum == ModelUserActionEnumBase.MARK_COMPLETED) {
            extraBundle.putString("status", "completed");
        }

        // Notify all registered listeners
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userActionEnum, data, extraBundle);
        }
    }

    /**
     * Needs a loaded adapter holding a topicList item; topics are matched by topicId. A match has
     * its fields overwritten in place and gets admin access and a fresh menu. No match appends a
     * new editable item with admin access, built from the default template. Either way the adapter
     * is told that the topicList item changed. For example, a result for id t2 rewrites the
     * existing t2 row, while an unseen id t5 adds a row at the end.
     */
    public void addTopicToCurriculumData(CurriculumTopicSchema topicSchema) {
        CurriculumTopicsViewHolder.HolderSchema curriculumTopics = (CurriculumTopicsViewHolder.HolderSchema) mListAdapter.getItemValueWithHolderId("topicList");
        boolean topicExist = false;
        for(CurriculumTopicListItemViewHolder.HolderSchema topic : (List<CurriculumTopicListItemViewHolder.HolderSchema>) curriculumTopics.optionsData.dataList) {
            if(topic.topicSchema.topicId.equals(topicSchema.topicId)) {
                topic.topicSchema.topic = topicSchema.topic;
                topic.topicSchema.learningSkill = topicSchema.learningSkill;
                topic.topicSchema.description = topicSchema.description;
                topic.topicSchema.status = topicSchema.status;
                topic.topicSchema.notes = topicSchema.notes;
                topic.hasAdminAccess = true;
                // update the menu options
                topic.menuItems = new ArrayList<>();
                ViewHolderMenuSchema menuItem = new ViewHolderMenuSchema();
                menuItem.id = R.id.curriculum_mark_done;
                menuItem.action = ViewHolderBase.UserActions.MARK_DONE;
                menuItem.title = "Mark as done";
                topic.menuItems.add(menuItem);
                ViewHolderMenuSchema menuItem2 = new ViewHolderMenuSchema();
                menuItem2.id = R.id.curriculum_remove;
                menuItem2.action = ViewHolderBase.UserActions.REMOVE;
                menuItem2.title = "Delete";
                topic.menuItems.add(menuItem2);
                topicExist = true;
                break;
            }
        }

        if(topicExist == false) {
            CurriculumTopicListItemViewHolder.HolderSchema topicViewHolder = CurriculumTopicListItemViewHolder.getDefaultTemplate();
            topicViewHolder.id = "TopicItem";
            topicViewHolder.userAction = ViewHolderBase.UserActions.EDIT;
            topicViewHolder.topicSchema = topicSchema;
            topicViewHolder.hasAdminAccess = true;
            curriculumTopics.optionsData.dataList.add(topicViewHolder);
        }

        mListAdapter.changed(curriculumTopics);
    }

    public void deleteTopicFromCurriculumData(String topicId) {
        CurriculumTopicsViewHolder.HolderSchema curriculumTopics = (CurriculumTopicsViewHolder.HolderSchema) mListAdapter.getItemValueWithHolderId("topicList");
        for(CurriculumTopicListItemViewHolder.HolderSchema topic : (List<CurriculumTopicListItemViewHolder.HolderSchema>) curriculumTopics.optionsData.dataList) {
            // Breaking right after remove stops the for-each from advancing over a list it just
            // changed, which fail-fast iterators such as ArrayList's reject with
            // ConcurrentModificationException. An unknown id removes nothing, but the change is
            // still signalled.
            if(topic.topicSchema.topicId.equals(topicId)) {
                curriculumTopics.optionsData.dataList.remove(topic);
                break;
            }
        }
        mListAdapter.changed(curriculumTopics);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userActionEnum, Bundle responseBundle) {
        boolean isSuccess;
        String statusMsg;
        if(userActionEnum == ModelUserActionEnumBase.CREATE && responseBundle != null) {
            isSuccess = responseBundle.getBoolean("isSuccess");
            statusMsg = responseBundle.getString("statusMsg");
            hideProgressDialog();
            Toast.makeText(this.getActivity(), statusMsg, Toast.LENGTH_LONG).show();
            if(isSuccess) {
                getActivity().finish();
            }
        } else if(userActionEnum == ModelUserActionEnumBase.MARK_COMPLETED && responseBundle != null) {
            isSuccess = responseBundle.getBoolean("isSuccess");
            statusMsg = responseBundle.getString("statusMsg");
            hideProgressDialog();
            Toast.makeText(this.getActivity(), statusMsg, Toast.LENGTH_LONG).show();
            if(isSuccess) {
                getActivity().finish();
            }
        } else if(userActionEnum == ModelUserActionEnumBase.DELETE && responseBundle != null) {
            isSuccess = responseBundle.getBoolean("isSuccess");
            statusMsg = responseBundle.getString("statusMsg");
            hideProgressDialog();
            Toast.makeText(this.getActivity(), statusMsg, Toast.LENGTH_LONG).show();
            if(isSuccess) {
                getActivity().finish();
            }
        }
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
