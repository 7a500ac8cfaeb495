/*
 * Shows the kid-creation form as a RecyclerView of four editable items: a picture, name, parent
 * email and parent phone. Tapping an item opens an image chooser whose request code is the item's
 * position, and onActivityResult stores the picked URI back on that item. A save validates the
 * list, disables the save item and shows progress. It then hands the adapter's data, with the
 * context type and id from the intent URI, to each listener as a CREATE action.
 * onUserActionComplete ends the cycle: it re-enables save on failure or finishes the activity on
 * success, showing the returned message either way.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_create;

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
 * Kid create fragment. Builds the edit form list and passes the save action
 * with the list data on to the listeners.
 */
public class KidCreateFragment extends FragmentBase<KidCreateModel> {

    private static final String TAG = LogUtils.makeLogTag(KidCreateFragment.class);

    /* UI Items */
    private RecyclerView mList;
    /**
     * Set only when save is pressed; disableSaveButton and enableSaveButton use it, so they rely
     * on a save press having happened first.
     */
    private MenuItem mSaveMenuItem;

    /* Data Binding Items */
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;       // adapter for the list
    private MixedDataListSchema mListData; // list schema


    /* static layout id for base class */
    public static int FragmentLayoutId = R.layout.kid_create_frag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        getActivity();

        /* setup list */
        mList = (RecyclerView) mRoot.findViewById(R.id.edit_list);
        // setUpEditList needs the list and its layout manager in place, since it swaps in the
        // adapter.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        /* create vh data */
        setUpEditList();

        return mRoot;
    }

    /* default editList Setup */
    private void setUpEditList() {
        MixedDataListSchema dataList = new MixedDataListSchema();
        dataList.dataList = new ArrayList<>();
        /* get logo */
        EditTextListItemViewHolder.HolderSchema logoItem = EditTextListItemViewHolder.getLogoTemplate();
        // Each id is the key later used to read the item's value, e.g.
        // getEditTextValue("entityName") reads the name field.
        logoItem.id = "smallImageUri";
        // The placeholder image is given as the drawable resource id in string form.
        logoItem.imageUri = String.valueOf(R.drawable.dummy_student_icon_solid_circle);
        dataList.dataList.add(logoItem);
        /* get label name */
        EditTextListItemViewHolder.HolderSchema labelItem = EditTextListItemViewHolder.getNameTemplate("Kid Name");
        labelItem.id = "entityName";
        labelItem.minLength = 3; /* used for validation */
        dataList.dataList.add(labelItem);
        /* get email */
        EditTextListItemViewHolder.HolderSchema emailItem = EditTextListItemViewHolder.getEmailTemplate("Parent Email");
        emailItem.id = "email";
        dataList.dataList.add(emailItem);
        /* get phone */
        EditTextListItemViewHolder.HolderSchema phoneItem = EditTextListItemViewHolder.getPhoneTemplate("Parent Phone");
        phoneItem.id = "phone";
        dataList.dataList.add(phoneItem);
        /* set as data list */
        mListData = dataList;
        // The adapter is built on mListData, and later code changes these same schemas, like a
        // picked image, then tells the adapter which row changed.
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);

        // item click opens an image picker; the position is used as request code
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object itemDataSchema, ViewHolderBase.UserActions userAction) {

                // Any item, not only the picture, opens the chooser.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The position doubles as request code so onActivityResult can find the item
                // again; tapping the picture at position 0 sends back request code 0.
                startActivityForResult(Intent.createChooser(
                        intent,
                        "Select Picture"), position);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                /* get item schema and set the selected position */
                EditTextListItemViewHolder.HolderSchema vhs =
                        (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemDataAtPos(requestCode);
                // The cast holds because all four items built in setUpEditList are
                // EditTextListItemViewHolder schemas. changed then redraws just that row.
                vhs.pickedImageUri = selectedImage;
                mListAdapter.changed(requestCode);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    /**
     * may be override as necessary
     */
    @Override
    public Uri getDataUri(QueryEnum qe) {
        // The activity registers no queries, so an empty URI is returned.
        return Uri.EMPTY;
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
     * gets the value from the particular view holder using the id
     */
    public String getEditTextValue(String itemValId) {
        // Looks up the item by the id set in setUpEditList and returns its entered value.
        return EditTextListItemViewHolder.getValue(mListAdapter.getItemValueWithHolderId(itemValId));
    }

    public void onSaveMenuButtonPressed(MenuItem item) {
        mSaveMenuItem = item;
        //validate the list
        boolean isValidForm = mListAdapter.validateList();

        //hide the keyboard
        hideKeyboard();

        // An invalid form leaves save enabled so the user can correct it and retry.
        if (!isValidForm) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }
        // Save stays disabled until onUserActionComplete reports a failure.
        disableSaveButton();
        /**
         * trigger an event
         */
        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    /**
     * Called only after validation passed. When the fragment is not attached it returns before
     * notifying anyone, and save stays disabled.
     */
    private void fireOnConnectionStateChangeEvent(Object data) {
        if (!isAdded()) return;
        ModelUserActionEnumBase uae = ModelUserActionEnumBase.CREATE;
        Bundle extras = new Bundle();
        // Along with the form data, the listeners get the context type and id of the current
        // intent URI.
        extras.putString("ctxType", NavigationHelper.getType(mIntentUri));
        extras.putString("ctxId", NavigationHelper.getId(mIntentUri));

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(uae, data, extras);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum uae, Bundle result) {
        // The result can arrive after the user has left the screen.
        if (getActivity() == null) {
            return;
        }
        // we expect in result: isSuccess, statusCode and statusMsg
        // on success the activity is finished
        if (uae == ModelUserActionEnumBase.CREATE) {
            // A null result changes nothing, so save remains disabled.
            if (null != result) {
                boolean isSuccess = result.getBoolean("isSuccess");
                result.getString("statusCode");
                String statusMsg = result.getString("statusMsg");

                // On success the list is frozen while the activity closes; on failure save is
                // re-enabled for another try.
                if (isSuccess) {
                    mListAdapter.disableList();
                } else {
                    enableSaveButton();
                }

                // The progress bar is hidden on both outcomes before the message is shown.
                if (null != mProgresssBar) {
                    mProgresssBar.setVisibility(View.GONE);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
                Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
                // Finishing comes after the toast is queued, so the message still shows on
                // success.
                if (isSuccess) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void displayData(KidCreateModel data, QueryEnum qe) {
        /* no implementation */
    }

    @Override
    public void displayErrorMessage(QueryEnum qe) {
       /* no implementation */
    }

}
