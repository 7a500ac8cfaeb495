/*
 * Shows a diary entry as a list of editable items supplied by the model after the LOAD query. When
 * the model also supplies templates, a bottom toolbar opens a selection dialog. The chosen
 * templates overwrite the "title" and "compose" items. Saving validates the list, shows a progress
 * dialog and fires a SAVE action with route values read from the intent URI. A successful SAVE
 * completion closes the activity.
 */
package com.ixrevik.konnect.c1.activities.classroom.diary.create_diary_entry;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.school.templates.template_create_edit.TemplateCreateOrEditModel;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelUserActionEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateSchema;
import com.ixrevik.konnect.c1.ui.widget.TemplateSelectionDialog;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FoodTemplateItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class CreateDiaryEntryFragment extends FragmentBase<CreateDiaryEntryModel> {

    public static int FragmentLayoutId = R.layout.default_list_with_toolbar_frag;

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private MixedDataListSchema mListData;
    private List<TemplateSchema> mTemplateList;
    View mBottomToolbar;
    ImageView mAddImage;

    /**
     * Set on the first displayData call, so later LOAD results are ignored. Without it, a reload
     * would replace the adapter and discard what the user has typed.
     */
    boolean mDataLoaded = false;

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = mRoot.findViewById(R.id.listView);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        mAddImage = mRoot.findViewById(R.id.addImage);
        mBottomToolbar = mRoot.findViewById(R.id.toolbar_bottom);
        // Stays hidden until displayData learns whether any templates exist.
        mBottomToolbar.setVisibility(View.GONE);

        return this.mRoot;

    }

    @Override
    public void displayData(CreateDiaryEntryModel model, QueryEnum queryEnum) {
        if(mDataLoaded == true) {
            return;
        }

        mDataLoaded = true;

        // The adapter wraps the model's list data, so edits made through it are what getData later
        // returns for saving.
        mListData = model.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {

                // Only REMOVE is acted on; any other item action is ignored here.
                if(action == ViewHolderBase.UserActions.REMOVE) {
                    mListAdapter.delete(position);
                }

            }
        });

        mTemplateList = model.getTemplateList();
        handleBottomToolbar();
    }

    private void handleBottomToolbar() {
        // A null or empty template list keeps the toolbar hidden, so the dialog can never open
        // with no templates.
        if(mTemplateList != null && mTemplateList.size() > 0) {
            mBottomToolbar.setVisibility(View.VISIBLE);
            mAddImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTemplateClick();
                }
            });
        } else
            mBottomToolbar.setVisibility(View.GONE);

    }

    private void onTemplateClick() {
        TemplateSelectionDialog templateSelectionDlg = new TemplateSelectionDialog(this.getContext(), "Choose Template", mTemplateList);
        templateSelectionDlg.show();
        // The result callback is attached after show(); selections arrive in
        // onTemplateSelectFinish.
        templateSelectionDlg.setDialogResult(new TemplateSelectionDialog.DialogResult() {
            //It is called when Dialog is finished.
            public void finish(TemplateSelectionDialog.DialogResultSchema result) {
                onTemplateSelectFinish(result);
            }
        });
    }

    private void onTemplateSelectFinish(TemplateSelectionDialog.DialogResultSchema result) {
        // Cancelling or choosing nothing leaves both fields as they were.
        if(result == null || result.selectedItems == null || result.selectedItems.size() < 1)
            return;

        List<String> titleList = new ArrayList<String>();
        List<String> noteList = new ArrayList<String>();

        for(ViewHolderBaseSchema item : result.selectedItems) {
            TemplateSchema itemData = (TemplateSchema)item.backingData;

            // Food templates add a line to the notes only, never to the title. For example, title
            // "Rice", quantity "1 cup" and "50%" give "Rice 1 cup 50%". With "100%" the line is
            // just "Rice 1 cup".
            if(itemData.templateType.equals("diary_food")) {
                FoodTemplateItemViewHolder.HolderSchema diaryFood = (FoodTemplateItemViewHolder.HolderSchema)item;
                String quantityValue = diaryFood.quantityOptions.get(diaryFood.quantitySelectedIndex);
                String percentageValue = diaryFood.percentageOptions.get(diaryFood.percentageSelectedIndex);
                String foodValue = diaryFood.title + " " + quantityValue;

                if(!percentageValue.equals("100%")) {
                    foodValue += " " + percentageValue;
                }

                noteList.add(foodValue);
                continue;
            }

            // Other template types add one title and one notes value each, found through the meta
            // keys templateType + "_title" and templateType + "_notes".
            titleList.add(TemplateCreateOrEditModel.getItemData(itemData,
                    TemplateCreateOrEditModel.getItemMeta(itemData.templateData.meta, itemData.templateType + "_title")).value);

            noteList.add(TemplateCreateOrEditModel.getItemData(itemData,
                    TemplateCreateOrEditModel.getItemMeta(itemData.templateData.meta, itemData.templateType + "_notes")).value);
        }

        // The title is replaced only when at least one non-food template was chosen. For example,
        // picking two templates titled "Nap" and "Play" gives "Nap, Play".
        if(titleList.size() > 0) { // update title
            String holderId = "title";
            EditTextListItemViewHolder.HolderSchema h = (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemValueWithHolderId(holderId);
            h.value = TextUtils.join(", ", titleList);
            mListAdapter.changed(h);
        }

        // update notes
        {
            // The compose item is always overwritten with the notes joined by newlines, replacing
            // any text the user entered.
            String holderId = "compose";
            EditTextListItemViewHolder.HolderSchema h = (EditTextListItemViewHolder.HolderSchema) mListAdapter.getItemValueWithHolderId(holderId);
            h.value = TextUtils.join("\n", noteList);
            mListAdapter.changed(h);
        }

    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Queries other than LOAD get Uri.EMPTY.
        Uri uri = Uri.EMPTY;
        if(queryEnum == ModelQueryEnumBase.LOAD) {
            Uri u = mIntentUri;
            String ctxType = NavigationHelper.getCtxType(u);
            String ctxId = NavigationHelper.getCtxId(u);
            String type = NavigationHelper.getType(mIntentUri);
            String id = NavigationHelper.getId(mIntentUri);
            // Year, month and day come from custom path segments 1 to 3. Integer.parseInt throws
            // NumberFormatException if any of them is null or not numeric.
            String year = NavigationHelper.getCustomPath1(mIntentUri);
            String month = NavigationHelper.getCustomPath2(mIntentUri);
            String day = NavigationHelper.getCustomPath3(mIntentUri);
            String addType = NavigationHelper.getParamValue(mIntentUri, "addType");
            String addId = NavigationHelper.getParamValue(mIntentUri, "addId");
            // The diary entry URI is rebuilt with the "get" operation, and the addType and addId
            // query values from the intent are appended to it.
            uri = NavigationHelper.addParam(
                    NavigationHelper.addParam(
                    NavigationHelper.getDiaryEntryUri(
                            ctxType, ctxId, type, id, Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), "get"
                    ),
                    "addType", addType), "addId", addId);
        }

        return uri;
    }

    @Override
    public void onTopRightMenuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.create_menu) {
            onSaveMenuButtonPressed(menuItem);
        }
    }

    private void getValueFromTemplateData(TemplateSchema data) {

    }

    /**
     * Looks up the list item with this holder id and returns its text through
     * EditTextListItemViewHolder.
     */
    public String getEditTextValue(String holderId) {
        return EditTextListItemViewHolder.getValue(mListAdapter.getItemValueWithHolderId(holderId));
    }

    public void onSaveMenuButtonPressed(MenuItem menuItem) {
        // The adapter is created only in displayData, so pressing save before data has loaded does
        // nothing.
        if (mListAdapter == null) {
            return;
        }

        // validate data
        boolean isValid = mListAdapter.validateList();

        // The keyboard is hidden before the toast, so the invalid-input message is not covered by
        // it.
        this.hideKeyboard();

        if( !isValid ) {
            Toast.makeText(getActivity(), "Invalid input", Toast.LENGTH_LONG).show();
            return;
        }

        // The progress dialog is dismissed in onUserActionComplete once the model reports back.
        showProgressDialog("Saving");
        fireOnConnectionStateChangeEvent(mListAdapter.getData());
    }

    private void fireOnConnectionStateChangeEvent(Object data) {
        ModelUserActionEnumBase action = ModelUserActionEnumBase.SAVE;
        // Route values are passed as the raw strings from the intent URI; unlike getDataUri, year,
        // month and day are not parsed into numbers here.
        Bundle param = new Bundle();
        param.putString("ctxType", NavigationHelper.getCtxType(mIntentUri));
        param.putString("ctxId", NavigationHelper.getCtxId(mIntentUri));
        param.putString("type", NavigationHelper.getType(mIntentUri));
        param.putString("id", NavigationHelper.getId(mIntentUri));
        param.putString("year", NavigationHelper.getCustomPath1(mIntentUri));
        param.putString("month", NavigationHelper.getCustomPath2(mIntentUri));
        param.putString("day", NavigationHelper.getCustomPath3(mIntentUri));
        param.putString("addType", NavigationHelper.getParamValue(mIntentUri, "addType"));
        fireUserActionEvent(action, data, param);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle resultData) {
        super.onUserActionComplete(userAction, resultData);
        // getBoolean yields false when "isSuccess" is missing, which counts as a failure.
        boolean isSuccess = resultData.getBoolean("isSuccess");
        // The dialog is hidden after every completed action. Only a successful SAVE closes the
        // screen, so a failed save stays open for another try.
        hideProgressDialog();

        if(userAction == ModelUserActionEnumBase.SAVE && isSuccess == true) {
            getActivity().finish();
        }
    }

}
