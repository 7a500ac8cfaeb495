/*
 * Shows the group-creation form: an editable list with a logo row and a group-name row. It lets
 * the user pick a logo image, and on save it validates the list and sends a CREATE user action to
 * every registered listener. That action carries the list data and the context type and id taken
 * from the intent Uri. The model answers through onUserActionComplete, which either finishes the
 * activity on success or re-enables saving so the user can retry. The save menu item is only
 * stored on the first save press, so disableSaveButton and enableSaveButton rely on
 * onSaveMenuButtonPressed having run first. The display, data-Uri and error callbacks do nothing
 * because no queries are loaded.
 */
package com.ixrevik.konnect.c1.activities.group.group_create;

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
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

import java.util.ArrayList;

/**
 * Fragment showing the editable list (logo and name) used to create a new group.
 */
public class GroupCreateFragment extends FragmentBase<GroupCreateModel>{

    private static final String TAG = LogUtils.makeLogTag(GroupCreateFragment.class);

    /**
     * A public static, mutable layout id; onCreateView inflates whatever value it holds at that
     * moment.
     */
    public static int FragmentLayoutId = R.layout.default_create_frag;

    private MenuItem mSaveMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        getActivity();

        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        // setUpEditList attaches the adapter to mList, so it has to run after mList is found and
        // given its layout manager.
        setUpEditList();

        return mRoot;
    }

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private LinearLayoutManager mListLayoutManager;

    private void setUpEditList(){

        MixedDataListSchema listData = new MixedDataListSchema();
        listData.dataList = new ArrayList<>();
        EditTextListItemViewHolder.HolderSchema logoHSchema;
        EditTextListItemViewHolder.HolderSchema nameHSchema;

        logoHSchema = EditTextListItemViewHolder.getLogoTemplate();
        // The holder ids become JSON keys in the model's group object; the model also reads the
        // picked logo from the "smallImageUri" item.
        logoHSchema.id = "smallImageUri";
        // The placeholder image is a drawable resource id stored as its decimal string.
        logoHSchema.imageUri = String.valueOf(R.drawable.dummy_group_icon_solid_circle);

        listData.dataList.add(logoHSchema);

        nameHSchema = EditTextListItemViewHolder.getNameTemplate("Group Name");
        // The name is sent under the key "entityName", with minLength set to 4.
        nameHSchema.id = "entityName";
        nameHSchema.minLength = 4;

        listData.dataList.add(nameHSchema);

        mListData = listData;

        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        // The clicked position is used as request code so the result can be mapped back to the item.
        mListAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View target, int viewHolderPosition, Object itemData, ViewHolderBase.UserActions action) {

                        // Every click the adapter reports opens an image chooser, whatever the row
                        // or action.
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The adapter position becomes the request code; for example, a click on
                        // the logo at position 0 starts the chooser with request code 0.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                                viewHolderPosition);
                    }
                }
        );
    }

    int PICK_IMAGE_REQUEST = 1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result with no data Uri, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();

            // The request code is used as the adapter position: code 0 stores the picked Uri on
            // item 0, and changed(0) redraws that row.
            EditTextListItemViewHolder.HolderSchema hSchema = (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemDataAtPos(requestCode);
            hSchema.pickedImageUri = filePath;
            mListAdapter.changed(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prevent the app bar from overlapping the fragment content.
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }


    /***
     * Abstract methods implementation
     ***/

    @Override
    public void displayData(GroupCreateModel modelDto, QueryEnum o) {

    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // No queries are loaded, so an empty Uri is returned.
        return Uri.EMPTY;
    }

    @Override
    public void displayErrorMessage(QueryEnum query) {

    }

    /**
     * mSaveMenuItem is only set in onSaveMenuButtonPressed; calling this before the first save
     * press would dereference null.
     */
    public void disableSaveButton(){
        mSaveMenuItem.setEnabled(false);
        showProgressBar();
    }

    public void enableSaveButton(){
        mSaveMenuItem.setEnabled(true);
        hideProgressBar();
    }

    public String getEditTextValue(String id){
        return EditTextListItemViewHolder.getValue(mListAdapter.getItemValueWithHolderId(id));
    }

    public void onSaveMenuButtonPressed(MenuItem item){
        // The item is kept so that enableSaveButton can reach it later, when the model's result
        // arrives.
        mSaveMenuItem = item;
        boolean finalResult = mListAdapter.validateList();
        hideKeyboard();

        // Invalid input shows a toast and returns before the button is disabled, so nothing is
        // sent and the user can edit and try again.
        if(!finalResult){
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        // Saving is disabled before the action is fired, so no second create can start while one
        // is pending.
        disableSaveButton();

        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    private void fireOnConnectionStateChangeEvent(Object obj){
        // A fragment no longer attached to its activity sends no action at all.
        if(!isAdded()){
            return;
        }

        ModelUserActionEnumBase stateVal = ModelUserActionEnumBase.CREATE;
        Bundle params = new Bundle();
        // The model copies these two keys into the group object as its context fields.
        params.putString("ctxType", NavigationHelper.getType(mIntentUri));
        params.putString("ctxId", NavigationHelper.getId(mIntentUri));

        for(UpdatableView.UserActionListener listener : mListeners){
            listener.onUserAction(stateVal, obj, params);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle params) {
        // The result can arrive after the user has left the screen.
        if (getActivity() == null) {
            return;
        }
        // Results for other actions, or results with no Bundle, are ignored.
        if(userAction != ModelUserActionEnumBase.CREATE || params == null) return;

        boolean isSuccess = params.getBoolean("isSuccess");
        params.getString("statusCode");
        String statusMsg = params.getString("statusMsg");

        // On success the list inputs are locked; on failure the save button and progress bar are
        // reset so the user can retry.
        if(isSuccess){
            mListAdapter.disableList();
        }
        else{
            enableSaveButton();
        }

        if(mProgresssBar != null){
            mProgresssBar.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }

        Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();

        // The activity finishes only after the toast is queued, so the message stays visible after
        // the screen closes.
        if(isSuccess){
            getActivity().finish();
        }

    }
}
