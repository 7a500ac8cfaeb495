/*
 * Shows a full-screen dialog that lists templates in a RecyclerView with selection enabled, and
 * reports the chosen rows to a callback set by the caller. The constructor inflates the layout,
 * wires the close and done buttons, then builds the list. Each template becomes a row schema
 * through getTemplateHolder, which picks a food row for templateType "diary_food" and a default
 * row otherwise, and each row is followed by a divider row. Pressing done gathers the adapter's
 * selected positions into a DialogResultSchema, while pressing close reports null. Both buttons
 * dismiss the dialog, but the callback fires only if setDialogResult was called first.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Templates.TemplateSchema;
import com.ixrevik.konnect.c1.viewholders.DefaultTemplateItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FoodTemplateItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectionDialog extends Dialog implements View.OnClickListener{
    Button mDoneButton;
    ImageView mCloseButton;
    private List<TemplateSchema> mTemplateList;
    private RecyclerView mListView;
    private LinearLayoutManager mLinearLayoutManager;
    private MixedListAdapter mAdapter;
    private MixedDataListSchema mMixedDataList;
    /**
     * Stays null until setDialogResult is called; until then both buttons only dismiss the dialog.
     */
    DialogResult mDialogResult;
    private String mTitle;
    private TextView mTitleView;

    /**
     * Each entry in templateSchemaList needs a non-null templateType and at least one templateData
     * item, because building its row reads both; a null list gives an empty dialog.
     */
    public TemplateSelectionDialog(@NonNull Context context, String title, List<TemplateSchema> templateSchemaList) {
        super(context);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selection_dialog);
        mDoneButton = findViewById(R.id.done_button);
        mCloseButton = findViewById(R.id.button_cross);
        mTitleView = findViewById(R.id.dialog_title);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports null rather than an empty result, so the caller can tell a cancel
                // apart from a done press with nothing selected.
                if(mDialogResult != null) {
                    mDialogResult.finish(null);
                }
                TemplateSelectionDialog.this.dismiss();
            }
        });
        // Stretches the dialog window to fill the screen in both directions.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDoneButton.setOnClickListener(this);
        mTitle = title;
        mTitleView.setText(mTitle);
        mTemplateList = templateSchemaList;
        // Runs last because it reads mTemplateList, which is assigned just above.
        showListForSelection();
    }

    private void showListForSelection() {
        mListView = (RecyclerView)findViewById(R.id.listView);
        mLinearLayoutManager = new LinearLayoutManager(this.getContext());
        mListView.setLayoutManager(mLinearLayoutManager);
        mMixedDataList = getMixedDataFromEntityList(mTemplateList);
        mAdapter = new MixedListAdapter(this.getContext(), mMixedDataList);
        mAdapter.enableSelection(true);
        mListView.swapAdapter(mAdapter, false);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemViewInList, int position, Object itemData, ViewHolderBase.UserActions action) {

            }
        });
    }

    /**
     * Puts a divider after each template's row, so n templates give 2n rows with template i at
     * position 2i; two templates give item, divider, item, divider. The header fields are empty
     * strings, and backingData is taken from mTemplateList rather than from the items argument;
     * the constructor passes the same list for both.
     */
    private MixedDataListSchema getMixedDataFromEntityList(List<TemplateSchema> items) {
        MixedDataListSchema returnVal = new MixedDataListSchema();
        returnVal.id = "";
        returnVal.type = "";
        returnVal.title = "";
        returnVal.clickUri = "";
        returnVal.backingData = mTemplateList;
        returnVal.dataList = new ArrayList<>();
        // A null list returns the wrapper with an empty dataList instead of failing in the loop.
        if(items == null) return returnVal;
        for(TemplateSchema entity : items) {
            ViewHolderBaseSchema listItem = getTemplateHolder(entity);
            returnVal.dataList.add(listItem);
            returnVal.dataList.add(DividerItemViewHolder.getDividerData());
        }
        return  returnVal;
    }

    /**
     * Calls equals on templateType, so a null type throws NullPointerException; every value other
     * than "diary_food" gets the default row.
     */
    public static ViewHolderBaseSchema getTemplateHolder(TemplateSchema backingData) {
        if (backingData.templateType.equals("diary_food")) {
            return getFoodTemplateHolder(backingData);
        }
        return getDefaultTemplateHolder(backingData);
    }

    public static ViewHolderBaseSchema getDefaultTemplateHolder(TemplateSchema backingData) {
        DefaultTemplateItemViewHolder.HolderSchema returnVal = new DefaultTemplateItemViewHolder.HolderSchema();
        returnVal.type = DefaultTemplateItemViewHolder.class.getSimpleName();
        returnVal.title = backingData.title;
        // The row title becomes the first item's value, replacing the template title set just
        // above; an empty itemList makes get(0) throw.
        TemplateItemSchema itemSchema = backingData.templateData.itemList.get(0);
        returnVal.title = itemSchema.value;
        // When units and quantities are present, the description joins the quantities with the
        // units, so quantityList ["1","2"] with units "cup" gives "1,2 cup". Otherwise it falls
        // back to the second item's value, and with only one item it stays unset.
        if (itemSchema.units != null && !itemSchema.units.isEmpty() && itemSchema.quantityList != null) {
            returnVal.descText = TextUtils.join(",", itemSchema.quantityList) + " " + itemSchema.units;
        } else if (backingData.templateData.itemList.size() > 1) {
            returnVal.descText = backingData.templateData.itemList.get(1).value;
        }
        returnVal.backingData = backingData;
        return returnVal;
    }

    /**
     * Builds a row with a pick list of quantities and a fixed pick list of portion percentages,
     * both starting at index 0.
     */
    public static ViewHolderBaseSchema getFoodTemplateHolder(TemplateSchema backingData) {
        FoodTemplateItemViewHolder.HolderSchema returnVal = new FoodTemplateItemViewHolder.HolderSchema();
        returnVal.type = FoodTemplateItemViewHolder.class.getSimpleName();
        returnVal.title = backingData.title;
        TemplateItemSchema foodItem = backingData.templateData.itemList.get(0);
        returnVal.title = foodItem.value;
        // Each quantity is paired with the units, so quantityList ["1","2"] with units "g" gives
        // the options "1 g" and "2 g"; without units or quantities, quantityOptions stays unset.
        if (foodItem.units != null && !foodItem.units.isEmpty() && foodItem.quantityList != null) {
            returnVal.title = returnVal.title;
            returnVal.quantitySelectedIndex = 0;
            returnVal.quantityOptions = new ArrayList<>();
            for(String quantity : foodItem.quantityList) {
                String quantString = quantity + " " + foodItem.units;
                returnVal.quantityOptions.add(quantString);
            }
        }
        // Every template gets the same four percentage options, with 100% selected first.
        returnVal.percentageSelectedIndex = 0;
        returnVal.percentageOptions = new ArrayList<>();
        returnVal.percentageOptions.add("100%");
        returnVal.percentageOptions.add("75%");
        returnVal.percentageOptions.add("50%");
        returnVal.percentageOptions.add("25%");
        returnVal.backingData = backingData;
        return returnVal;
    }

    @Override
    public void onClick(View view) {
        // The selected indices are adapter positions, which count the divider rows, so each one is
        // mapped back to its row schema through the adapter.
        List<Integer> selectedItems = mAdapter.getSelectedItems();
        List<ViewHolderBaseSchema> returnVal = new ArrayList<>();
        DialogResultSchema result = new DialogResultSchema();
        for(Integer selIndex : selectedItems) {
           ViewHolderBaseSchema resultViewHolder = (ViewHolderBaseSchema) mAdapter.getItemDataAtPos(selIndex);
           returnVal.add(resultViewHolder);
        }
        // Without a callback the selection is dropped, but the dialog still closes.
        if(mDialogResult != null) {
            result.selectedItems = returnVal;
            mDialogResult.finish(result);
        }
        dismiss();
    }

    /**
     * Holds the picked row schemas in the order getSelectedItems returns them; the list is empty
     * when nothing was selected.
     */
    public static class DialogResultSchema {
        public List<ViewHolderBaseSchema> selectedItems;
    }

    /**
     * Called when the dialog closes by either button, with null for the close button.
     */
    public interface DialogResult{
        void finish(DialogResultSchema result);
    }
    public void setDialogResult(DialogResult dialogResult){
        this.mDialogResult = dialogResult;
    }
}
