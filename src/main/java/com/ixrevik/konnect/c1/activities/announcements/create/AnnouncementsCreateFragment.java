/*
 * Builds and submits the announcement form. When the model's LOAD query finishes, displayData
 * builds a list of the model's selection item, the subject and body text fields, dividers and an
 * empty action list. It binds that list to the RecyclerView through a MixedListAdapter, but only
 * the first time. On save, the list is validated, and the context, owner and channel names taken
 * from the intent URI are packed into a Bundle. The form data is then sent to the registered
 * listeners as a CREATED user action. onUserActionComplete reports the result, then either locks
 * the list and closes the activity or re-enables saving.
 */
package com.ixrevik.konnect.c1.activities.announcements.create;

import android.content.Context;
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
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ActionListViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

/**
 * A {@link Fragment} that lets the user compose and send an announcement.
 */
public class AnnouncementsCreateFragment extends FragmentBase<AnnouncementsCreateModel>
        implements View.OnClickListener{

    private static final String TAG = LogUtils.makeLogTag(AnnouncementsCreateFragment.class);

    /**
     * This counter is reset in onCreateView, so displayData builds the adapter only once per view
     * and later LOAD results do not replace what the user has typed.
     */
    private int fragmentCreateCount;
    private RecyclerView mListView;
    private LinearLayoutManager mStaggeredLayoutManager;
    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    private MenuItem mSaveMenuItem;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup rootView =
          (ViewGroup) inflater.inflate(R.layout.announcements_create_frag, container, false);
        getActivity();
        fragmentCreateCount = 0;

        mListView = (RecyclerView) rootView.findViewById(R.id.edit_list);

        // Despite the field's name, items are laid out in a plain vertical linear list.
        mStaggeredLayoutManager = new LinearLayoutManager(this.getContext());
        mListView.setLayoutManager(mStaggeredLayoutManager);

        return rootView;
    }

    /**
     * Passes the composed announcement to the listeners, if the fragment is attached.
     */
    private void fireOnConnectionStateChangeEvent(Object what, Bundle whatMeta) {
        // Nothing is sent once the fragment is no longer attached to an activity.
        if (!isAdded()) {
            return;
        }

        AnnouncementsCreateModel.ModelUserActionEnum uae = AnnouncementsCreateModel.ModelUserActionEnum.CREATED;

        // Every listener in mListeners, which is inherited from FragmentBase, receives the same
        // form data and metadata bundle.
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(uae, what, whatMeta);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    /**
     * Formats data into the Fragment Views.
     * This is called in response to the LoaderManager finishing pulling data.
     *
     * @param model  the model holding the data to be displayed.
     * @param qe     the QueryEnum to insure the Fragment knows what
     *               to do with the data.
     */
    @Override
    public void displayData(AnnouncementsCreateModel model, QueryEnum qe) {

        // Query kinds other than LOAD are ignored.
        if (qe == ModelQueryEnumBase.LOAD) {

            // For example, the first LOAD sees 0, builds the adapter and sets the count to 1; any
            // later LOAD for the same view sees 1 and leaves the list untouched.
            if(fragmentCreateCount < 1){
                fragmentCreateCount++;
                ViewHolderBaseSchema newSchema = model.getSelectionActionItem();
                mListData = getMixedDataFromLoaderData(newSchema);
                mListAdapter = new MixedListAdapter(getContext(), mListData);

                // Passing false leaves the existing views in place instead of recycling all of
                // them at once.
                mListView.swapAdapter(mListAdapter, false);
            }
        }
    }

    @Override
    public Uri getDataUri(QueryEnum qe) {
        // Every query other than LOAD gets Uri.EMPTY.
        Uri baseUri = Uri.EMPTY;

        if (qe == ModelQueryEnumBase.LOAD) {
            // The create URI is built from the owner type and id in the intent URI, plus the
            // literal "get".
            baseUri = NavigationHelper.getAnnouncementCreateUri(
                    NavigationHelper.getType(mIntentUri),
                    NavigationHelper.getId(mIntentUri),
                    "get");
        }

        return baseUri;
    }

    private MixedDataListSchema getMixedDataFromLoaderData(ViewHolderBaseSchema newSchema){

        // The order of insertion is the display order: selection item, divider, subject, divider,
        // body, then the action list, six entries in all.
        MixedDataListSchema result = new MixedDataListSchema();
        result.dataList = new ArrayList<>();

        result.dataList.add(newSchema);

        result.dataList.add(DividerItemViewHolder.getDividerData());
        EditTextListItemViewHolder.HolderSchema subject =
                EditTextListItemViewHolder.getFlexiLineTextTemplateWithInlineHint("Subject", 1);

        // The id separates this field from the body field in the list data sent on save.
        subject.id = "subject";
        subject.minLength = 5;
        subject.backgroundColor = 0;

        result.dataList.add(subject);
        result.dataList.add(DividerItemViewHolder.getDividerData());

        EditTextListItemViewHolder.HolderSchema body =
                EditTextListItemViewHolder.getFlexiLineTextTemplateWithInlineHint("Compose", 1);

        body.id = "body";
        body.minLength = 5;
        body.backgroundColor = 0;

        result.dataList.add(body);
        // The type is set to the view holder's simple class name, and the item list starts empty.
        ActionListViewHolder.HolderSchema actionSchema = new ActionListViewHolder.HolderSchema();
        actionSchema.type = ActionListViewHolder.class.getSimpleName();
        actionSchema.itemList = new ArrayList<>();

        result.dataList.add(actionSchema);
        return result;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void displayErrorMessage(QueryEnum qe) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void disableSaveButton(){
        // mSaveMenuItem is set only by onSaveMenuButtonPressed, so this method and
        // enableSaveButton depend on that call having run first.
        mSaveMenuItem.setEnabled(false);
        showProgressBar();
    }

    public void enableSaveButton(){
        mSaveMenuItem.setEnabled(true);
        hideProgressBar();
    }

    public ArrayList<String> getChannels(){
        String owner = NavigationHelper.getType(mIntentUri);
        String ownerId =  NavigationHelper.getId(mIntentUri);
        // For example, owner "school" with id "42" gives "admins_school_42" and then
        // "members_school_42", in that order.
        String adminsChannel = "admins"+"_"+owner+"_"+ownerId;
        String membersChannel = "members"+"_"+owner+"_"+ownerId;
        ArrayList<String> result = new ArrayList<>();
        result.add(adminsChannel);
        result.add(membersChannel);
        return result;
    }

    public void onSaveMenuButtonPressed(MenuItem item){
        // The item is stored before the adapter check, so the enable and disable calls can reach
        // it. If there is no adapter yet because LOAD has not finished, the press does nothing.
        mSaveMenuItem = item;
        if (mListAdapter == null) {
            return;
        }
        // Saving is disabled and the progress bar shown before validation; on invalid input both
        // are restored so the user can correct the form and retry.
        disableSaveButton();
        boolean valid = mListAdapter.validateList();
        hideKeyboard();
        if(!valid) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            enableSaveButton();
            return;
        }
        Toast.makeText(getActivity(), "Sending...", Toast.LENGTH_LONG).show();
        MixedDataListSchema mixedSchema = mListAdapter.getData();
        // The context type and id and the owner type and id all come from the intent URI; the keys
        // ctxType, ctxId, type, id and channels travel with the form data to the listeners.
        String getCtxType = NavigationHelper.getCtxType(mIntentUri);
        String getCtxId = NavigationHelper.getCtxId(mIntentUri);

        String owner = NavigationHelper.getType(mIntentUri);
        String onwerId =  NavigationHelper.getId(mIntentUri);

        Bundle data = new Bundle();
        data.putString("ctxType", getCtxType);
        data.putString("ctxId", getCtxId);

        data.putString("type", owner);
        data.putString("id", onwerId);

        data.putStringArrayList("channels", getChannels());

        fireOnConnectionStateChangeEvent(mixedSchema, data);
    }

    @Override
    public void onUserActionComplete(UserActionEnum uae,
        Bundle resultBundle) {
        // Results that arrive after the fragment has left its activity are dropped.
        if(getActivity() == null) return;

        if (uae == AnnouncementsCreateModel.ModelUserActionEnum.CREATED) {

            if (resultBundle != null) {

                String statusMsg = "";

                // getBoolean returns false when the key is missing, so a bundle without isSuccess
                // is treated as a failure.
                boolean isSuccess = resultBundle.getBoolean("isSuccess");
                resultBundle.getString("statusCode");
                statusMsg = resultBundle.getString("statusMsg");

                // Change the interaction mode of the list

                if (isSuccess) {
                   // On success the list becomes non-interactive; on failure the save button is
                   // re-enabled and the progress bar hidden.
                   mListAdapter.disableList();
                } else {
                    enableSaveButton();
                }

                // mProgresssBar is the bar the hosting activity passes through setProgressBar; the
                // window's indeterminate progress indicator is cleared along with it.
                if (mProgresssBar != null) {
                    mProgresssBar.setVisibility(View.GONE);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }

                Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();

                if(isSuccess){
                    // Only a successful send closes the screen, and it does so after the status
                    // toast has been shown.
                    getActivity().finish();
                }

            }
        }
    }
}
