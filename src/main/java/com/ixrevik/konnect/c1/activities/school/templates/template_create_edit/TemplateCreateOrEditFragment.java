/*
 * Shows a template's fields as an editable list and sends the edited values for saving. getDataUri
 * builds the LOAD address from the intent URI, and displayData builds the adapter from the model's
 * list the first time a result arrives. The save menu item validates the adapter, then fires SAVE
 * with the school, type and template ids in a bundle. When SAVE completes successfully, the
 * hosting activity is finished.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_create_edit;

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
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class TemplateCreateOrEditFragment extends FragmentBase<TemplateCreateOrEditModel> {

    private RecyclerView mMixedDataListView;
    private LinearLayoutManager mLayoutManager;
    private MixedDataListSchema mMixedDataList;
    private MixedListAdapter mAdapter;
    /**
     * Set on the first displayData call, so later load results do not replace the adapter or the
     * values already typed into it.
     */
    private boolean isDisplayedOnce = false;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.default_list_frag, container, false);

        mMixedDataListView = (RecyclerView)rootView.findViewById(R.id.listView);
        mLayoutManager = new LinearLayoutManager(getContext());
        mMixedDataListView.setLayoutManager(mLayoutManager);

        mRoot = rootView;
        return rootView;
    }

    @Override
    public void displayData(TemplateCreateOrEditModel model, QueryEnum qe) {
        if (isDisplayedOnce)
            return;
        isDisplayedOnce = true;
        mMixedDataList = model.getMixedListData();
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        // Passing false keeps the RecyclerView from removing and recycling its existing views
        // during the swap.
        mMixedDataListView.swapAdapter(mAdapter, false);
    }

    @Override
    public Uri getDataUri(QueryEnum qe) {
        Uri uri = Uri.EMPTY;

        if (qe == ModelQueryEnumBase.LOAD) {
            // The segments are template, school, context id, type, id and createmeta, in that
            // order; the id is absent when a new template is being created.
            uri = NavigationHelper.getUriFromSubPaths(new String[]{"template",
                    "school", NavigationHelper.getCtxId(mIntentUri),
                    NavigationHelper.getType(mIntentUri),
                    NavigationHelper.getId(mIntentUri),
                    "createmeta"});
        }
        return uri;
    }

    @Override
    public void onTopRightMenuItemClicked(MenuItem item) {
        int id = item.getItemId();

        // Only the create_menu item acts; any other item is ignored.
        if (id == R.id.create_menu) {
            onSaveMenuButtonPressed(item);
            return;
        }
    }

    public void onSaveMenuButtonPressed(MenuItem item) {
        // The adapter exists only after the first load has been displayed, so pressing save
        // earlier does nothing.
        if (mAdapter == null)
            return;
        boolean isValid = mAdapter.validateList();
        // The keyboard is hidden before the error toast or the progress dialog appears.
        hideKeyboard();
        if (!isValid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog("Saving");
        // The adapter's data is the list that the model later casts to MixedDataListSchema when it
        // builds the request.
        fireCreateOrUpdateEvent(mAdapter.getData());
    }

    private void fireCreateOrUpdateEvent(Object data) {
        Bundle bundle = new Bundle();
        showProgressDialog("Saving");
        // These bundle keys must match the ones postDataToServer reads.
        bundle.putString("schoolId", NavigationHelper.getCtxId(mIntentUri));
        bundle.putString("templateType", NavigationHelper.getType(mIntentUri));
        bundle.putString("templateId", NavigationHelper.getId(mIntentUri));
        fireUserActionEvent(ModelUserActionEnumBase.SAVE,  data, bundle);
    }

    @Override
    public void onUserActionComplete (UserActionEnum uae, Bundle bundle) {
        super.onUserActionComplete(uae, bundle);
        // Bundle.getBoolean returns false when the key is missing, so an absent flag counts as a
        // failure.
        boolean isSuccess = bundle.getBoolean("isSuccess");
        // The progress dialog is closed after every action, but the screen closes only on a
        // successful SAVE; after a failure the user's entries stay on screen.
        hideProgressDialog();
        if (uae == ModelUserActionEnumBase.SAVE &&  isSuccess)
            getActivity().finish();
        return;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

}
