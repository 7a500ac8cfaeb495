/*
 * Shows the model's mixed list in a single-column RecyclerView and turns a row's REMOVE menu
 * action into a DELETE user action for the model. When the delete finishes, it hides the progress
 * dialog and reloads only if the result bundle reports success. The LOAD address comes from the
 * context id and id in the intent Uri, so the whole list is fetched again after a delete.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_list;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class TemplateListFragment extends FragmentBase<TemplateListModel> {
    private RecyclerView mMixedDataListView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private MixedDataListSchema mMixedDataList;

    private MixedListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.default_list_frag, container, false);
        mMixedDataListView = view.findViewById(R.id.listView);

        // A staggered grid with one vertical span lays the rows out as a plain single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mMixedDataListView.setLayoutManager(mStaggeredLayoutManager);
        // Kept in the inherited root field as well as returned.
        mRoot = view;
        return mRoot;
    }

    @Override
    public void displayData(TemplateListModel model, QueryEnum loadedQueryEnum) {
        mMixedDataList = model.getMixedListData();
        // A new adapter is built on every load, so the click listener below has to be attached
        // again each time.
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        // Passing false keeps the current item views instead of recycling all of them during the
        // swap.
        mMixedDataListView.swapAdapter(mAdapter, false);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object backingData, ViewHolderBase.UserActions userAction) {

                // Only REMOVE is handled here; the other menu actions, such as EDIT, are ignored
                // by this listener.
                if (userAction == ViewHolderBase.UserActions.REMOVE) {
                    fireDeleteEvent(backingData);
                }
            }
        });
        // The title is that of the first template; it can be null if no load has yet returned a
        // template.
        setActivityTitle(model.getPageTitle());
    }

    @Override
    public Uri getDataUri(QueryEnum uriFor) {
        // Any query other than LOAD gets the empty Uri.
        Uri intentUri = Uri.EMPTY;

        if(uriFor == ModelQueryEnumBase.LOAD) {
            // Sub-paths are joined in this order: template, school, context id, id, get.
            intentUri = NavigationHelper.getUriFromSubPaths(new String[]{
                    "template",
                    "school",
                    NavigationHelper.getCtxId(mIntentUri),
                    NavigationHelper.getId(mIntentUri),
                    "get"
            });
        }

        return intentUri;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    private void fireDeleteEvent(Object backingData) {
        Bundle data = new Bundle();
        showProgressDialog("Deleting");
        // The id from the intent Uri goes along as the template type for the delete.
        data.putString("templateType", NavigationHelper.getId(this.getIntentUri()));
        fireUserActionEvent(ModelUserActionEnumBase.DELETE, backingData, data);
    }

    @Override
    public void onUserActionComplete(UserActionEnum loadedUserAction, Bundle data) {
        super.onUserActionComplete(loadedUserAction, data);
        // If the key is missing, Bundle returns false, so the list is not reloaded.
        boolean isSuccess = data.getBoolean("isSuccess");
        hideProgressDialog();

        // A failed delete, or any other action, only hides the dialog.
        if(isSuccess && loadedUserAction == ModelUserActionEnumBase.DELETE) {
            this.reload();
        }
    }
}
