/*
 * Form for creating a school, shown as RecyclerView rows: a logo, a school name of at least 4
 * characters, an area and a city. A row click opens an image chooser, and the picked URI returns
 * to the row at that position. Saving validates the rows, disables the save item and sends a
 * CREATE action to every listener. onUserActionComplete then finishes the activity or re-enables
 * saving.
 */
package com.ixrevik.konnect.c1.activities.school.school_create;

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

public class SchoolCreateFragment extends FragmentBase<SchoolCreateModel> {

    private static final String TAG = LogUtils.makeLogTag(SchoolCreateFragment.class);

    public static int FragmentLayoutId = R.layout.default_create_frag;
    private RecyclerView mList;

    private MixedDataListSchema mListData;

    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    private MenuItem mSaveMenuItem;
    int PICK_IMAGE_REQUEST = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a RecyclerView with id edit_list. The form rows are built as
        // soon as the view exists.
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        getActivity();
        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        setUpEditList();
        return mRoot;
    }

    /**
     * Every row comes from an EditTextListItemViewHolder template, which onActivityResult relies
     * on when it casts the row at the request-code position. Each row's id is the key that
     * getEditTextValue uses to look up its value.
     */
    private void setUpEditList() {
        MixedDataListSchema dataList = new MixedDataListSchema();
        dataList.dataList = new ArrayList<>();

        EditTextListItemViewHolder.HolderSchema item = EditTextListItemViewHolder.getLogoTemplate();
        item.id = "smallImageUri";
        // The logo row starts with a drawable resource id, stored as its decimal string.
        item.imageUri = String.valueOf(R.drawable.dummy_school_icon_solid_circle);
        dataList.dataList.add(item);

        item = EditTextListItemViewHolder.getNameTemplate("School Name");
        item.id = "entityName";
        item.minLength = 4;
        dataList.dataList.add(item);

        item = EditTextListItemViewHolder.getNameTemplate("Area");
        item.id = "area";
        dataList.dataList.add(item);

        item = EditTextListItemViewHolder.getNameTemplate("City");
        item.id = "cityName";
        dataList.dataList.add(item);

        mListData = dataList;
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewPos, Object itemData, ViewHolderBase.UserActions viewId) {
                // The clicked position doubles as the request code
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), viewPos);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            EditTextListItemViewHolder.HolderSchema item = (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemDataAtPos(requestCode);
            item.pickedImageUri = uri;
            mListAdapter.changed(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        Uri result = Uri.EMPTY;
        return result;
    }

    @Override
    public void displayData(SchoolCreateModel data, QueryEnum queryEnum) {

    }

    @Override
    public void displayErrorMessage(QueryEnum queryEnum) {

    }

    @Override
    public void onUserActionComplete(UserActionEnum userActionEnum, Bundle result) {
        // The result can arrive after the user has left the screen.
        if (getActivity() == null) {
            return;
        }
        boolean isPerformingSave = userActionEnum == ModelUserActionEnumBase.CREATE;
        if(isPerformingSave && result != null) {
            boolean isSuccess = result.getBoolean("isSuccess");
            String statusCode = result.getString("statusCode");
            String statusMsg = result.getString("statusMsg");
            if(isSuccess) {
                mListAdapter.disableList();
            } else {
                enableSaveButton();
            }
            // Also hides the window's indeterminate indicator that SchoolCreateActivity requested.
            if (mProgresssBar != null) {
                mProgresssBar.setVisibility(View.GONE);
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
            Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
            if(isSuccess) {
                getActivity().finish();
            }
        }
    }

    public void disableSaveButton() {
        mSaveMenuItem.setEnabled(false);
        showProgressBar();
    }

    public void enableSaveButton() {
        mSaveMenuItem.setEnabled(true);
        hideProgressBar();
    }

    /**
     * Finds a row by its holder id, such as "entityName", and reads its current text through
     * EditTextListItemViewHolder.getValue.
     */
    public String getEditTextValue(String mSchoolNameView) {
        return EditTextListItemViewHolder.getValue(mListAdapter.getItemValueWithHolderId(mSchoolNameView));
    }

    /**
     * The item must be stored first, because the enable and disable methods use it. On failed
     * validation an "Invalid input" toast appears and the item stays enabled.
     */
    public void onSaveMenuButtonPressed(MenuItem menuItem) {
        mSaveMenuItem = menuItem;
        boolean isValidated = mListAdapter.validateList();
        hideKeyboard();
        if(!isValidated) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        disableSaveButton();
        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    private void fireOnConnectionStateChangeEvent(Object formDataSchema) {
        // Returns without sending once the fragment is detached. ctxType and ctxId come from the
        // intent URI, and each listener gets the same action, payload and bundle.
        if(!isAdded()) {
            return;
        }
        ModelUserActionEnumBase uaType = ModelUserActionEnumBase.CREATE;
        Bundle extraData = new Bundle();
        extraData.putString("ctxType", NavigationHelper.getType(mIntentUri));
        extraData.putString("ctxId", NavigationHelper.getId(mIntentUri));
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(uaType, formDataSchema, extraData);
        }
    }
}
