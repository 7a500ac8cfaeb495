/*
 * Edits a list of key/value pairs received as JSON and returns them to the caller as an activity
 * result. setTopicData parses the pairs. On the first displayData, each pair becomes a multi-line
 * text row appended to the adapter. Saving validates the rows, copies each row's value back into
 * its pair by key, and finishes with the JSON and a "SAVE_EDIT" action. Deleting finishes with the
 * pairs as received and a "DELETE" action.
 */
package com.ixrevik.konnect.c1.activities.website.edit_sub_property;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.EditSubPropertyItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.EditSubPropertySchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class EditSubPropertyFragment extends FragmentBase<EditSubPropertyModel> {
    private static final String TAG = LogUtils.makeLogTag(EditSubPropertyFragment.class);
    public static int FragmentLayoutId = R.layout.websection_edit_subproperty_fragment;
    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private Button mSaveButton;
    /**
     * Set on the first display, so later loads keep the user's edits instead of rebuilding or
     * duplicating the rows.
     */
    private boolean mDataLoaded = false;

    /**
     * Holds the pairs being edited. On save, the pairs in this object are updated in place and
     * then serialised into the result.
     */
    private EditSubPropertySchema mEditPropertyItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        // A default schema for when no topic data has been set; setTopicData replaces it.
        mEditPropertyItems = new EditSubPropertySchema();

        mSaveButton = (Button) mRoot.findViewById(R.id.save_button);

        // The in-layout save button skips the menu's confirmation dialog and saves at once.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveMenuButtonPressed();
            }
        });

        return mRoot;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle();
    }

    public void setTopicData(String propertyData) {
        // If parsing gives null, the code falls back to an empty pair list, so displayData and the
        // save loop can iterate without a null check.
        mEditPropertyItems = Utils.fromJson(propertyData, EditSubPropertySchema.class);
        if (mEditPropertyItems == null) {
            mEditPropertyItems = new EditSubPropertySchema();
            mEditPropertyItems.propertyList = new ArrayList<EditSubPropertyItemSchema>();
        }
    }

    private void setActivityTitle() {
        String header = "Edit";
        setActivityTitle(header);
    }

    @Override
    public void displayData(EditSubPropertyModel data, QueryEnum qc) {
        // The guard is checked and set before any work, so only the first delivery builds the
        // list.
        if(mDataLoaded) {
            return;
        }
        mDataLoaded = true;

        mListData = data.getData();

        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        // Rows follow the pair order. For example, pairs ("title", "Home") and ("footer", "")
        // produce two edit rows, appended after whatever the model's list already held.
        for (int i = 0 ; i < mEditPropertyItems.propertyList.size(); i++) {
            EditSubPropertyItemSchema item = mEditPropertyItems.propertyList.get(i);
            mListAdapter.insertAtEnd(getEditTextBoxViewholderItem(item.key, item.value));
        }
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema actionHeaderSchema = ActionItemViewHolder.getHeaderSchema(title);
        actionHeaderSchema.titleColor = getContext().getResources().getColor(R.color.body_text_3);
        return actionHeaderSchema;
    }

    private ViewHolderBaseSchema getEditTextBoxViewholderItem(String id, String value) {
        // The key serves as the row id, the template argument and the hint. Save looks values up
        // by that id, so keys are expected to be unique. Rows are multi-line and optional.
        EditTextListItemViewHolder.HolderSchema editHolderSchema = EditTextListItemViewHolder.getNameTemplate(id);
        editHolderSchema.id = id;
        editHolderSchema.value = value;
        editHolderSchema.isSingleLine = false;
        editHolderSchema.isRequired = false;
        editHolderSchema.hint = id;
        return editHolderSchema;
    }

    @Override
    public Uri getDataUri(QueryEnum qc) {
        Uri uri = Uri.EMPTY;
        // Every query loads from the URI the activity was started with.
        uri = mIntentUri;
        return uri;
    }

    public void onSaveMenuButtonPressed() {
        // Before the first display there is no adapter, so a save request is ignored.
        if (mListAdapter == null) {
            return;
        }
        boolean isSuccess = mListAdapter.validateList();
        // The keyboard is hidden before the outcome is shown, so the toast or the finishing screen
        // is not covered by it.
        hideKeyboard();
        if (isSuccess == false) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        MixedDataListSchema mixedDataList = mListAdapter.getData();

        EditSubPropertySchema editItems = mEditPropertyItems;
        // Values are written back by key into the pairs that were received, so keys and order are
        // preserved and only the values change.
        for (int i = 0; i < editItems.propertyList.size(); i++) {
            EditSubPropertyItemSchema item = editItems.propertyList.get(i);
            item.value = EditObjectModel.getEditHolderValue(mixedDataList, item.key);
        }
        String json = Utils.toJson(editItems, EditSubPropertySchema.class);

        Intent intent = new Intent();
        intent.putExtra("SUB_PROPERTY_DATA" , json);
        intent.putExtra("action", "SAVE_EDIT");
        // The caller receives RESULT_OK with the updated JSON under "SUB_PROPERTY_DATA" and tells
        // save from delete by the "action" extra.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void onDeleteMenuButtonPressed(MenuItem item) {
        // The pairs are sent as they were received, since row edits are copied back only on save.
        String json = Utils.toJson(mEditPropertyItems, EditSubPropertySchema.class);

        Intent intent = new Intent();
        intent.putExtra("SUB_PROPERTY_DATA" , json);
        intent.putExtra("action", "DELETE");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    @Override
    public void onUserActionComplete(UserActionEnum userAction_id, Bundle returnVals) {
        // Only a CREATE completion with a non-null bundle is handled. The status message is always
        // shown, and the screen closes only when "isSuccess" is true.
        if(userAction_id == ModelUserActionEnumBase.CREATE && returnVals != null) {
            boolean isSuccess = returnVals.getBoolean("isSuccess");
            String statusMsg = returnVals.getString("statusMsg");
            hideProgressDialog();
            Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
            if(isSuccess) {
                getActivity().finish();
            }
        }
    }
}
