/*
 * Binds one food template row showing a title, a selection icon and two spinners for quantity and
 * percentage. onBind fills each spinner from the schema's option list and selected index, and each
 * spinner's listener writes the user's choice back into that same schema, so the row shows the
 * saved choice when bound again. The selection state also sets the schema's userAction to the
 * action a tap should perform, and the schema is kept as the root view's tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.List;

/*
 * View holder for a food template item with quantity and percentage selection.
 */
public class FoodTemplateItemViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1099; // any unique number

    private TextView mTitleText;
    private ImageView mSelectionBox;
    private Spinner mQuantitySpinner;
    private Spinner mPercentageSpinner;

    /**
     * The whole row is clickable with this holder as its click listener; the child views are
     * looked up once.
     */
    public FoodTemplateItemViewHolder(Context context, View root) {
        super(context, root);

        itemView.setClickable(true);

        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSelectionBox = (ImageView) itemView.findViewById(R.id.checkbox);
        mQuantitySpinner = (Spinner) itemView.findViewById(R.id.quantity_spinner);
        mPercentageSpinner = (Spinner) itemView.findViewById(R.id.percentage_spinner);

        itemView.setOnClickListener(this);
    }

    /**
     * Registers the item click listener at creation, before any bind.
     */
    public static FoodTemplateItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                               OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.food_template_viewholder_item, parent, false);
        FoodTemplateItemViewHolder viewHolder = new FoodTemplateItemViewHolder(context, view);

        viewHolder.setOnItemClickListener(listener);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, final int position, Object data) {

        final HolderSchema holderData = (HolderSchema) data;

        // Populate student name
        mTitleText.setText(holderData.title);

        // Default bindings
        if (holderData.isSelected) {
            // userAction names the opposite of the current state: a selected row gets the green
            // check and UNCHECK, an unselected one the white check and CHECK.
            holderData.userAction = UserActions.UNCHECK;
            mSelectionBox.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else {
            holderData.userAction = UserActions.CHECK;
            mSelectionBox.setImageResource(R.drawable.ic_check_circle_white_24dp);
        }

        // Populate quantity adapter
        ArrayAdapter<String> quantityAdapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_dropdown_item, holderData.quantityOptions);
        // A new adapter is built on each bind from the schema's list; quantitySelectedIndex
        // indexes into that list and is 0 for a fresh schema, which selects the first option.
        mQuantitySpinner.setAdapter(quantityAdapter);
        mQuantitySpinner.setSelection(holderData.quantitySelectedIndex);

        // Track the quantity selection.
        mQuantitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    // The listener captures this bind's holderData, so a later choice updates only
                    // the schema currently shown in this row.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int selectedItem, long id) {
                        // Save the selected quantity item.
                        holderData.quantitySelectedIndex = selectedItem;
                    }

                    // With nothing selected, the stored index is left unchanged.
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });

        // Populate percentage adapter
        ArrayAdapter<String> percentageAdapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_dropdown_item, holderData.percentageOptions);
        mPercentageSpinner.setAdapter(percentageAdapter);
        mPercentageSpinner.setSelection(holderData.percentageSelectedIndex);

        // Track the percentage selection.
        mPercentageSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int selectedItem, long id) {
                        // Save the selected percentage item.
                        holderData.percentageSelectedIndex = selectedItem;
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });

        // Forward the generic callback
        setOnItemClickListener(mItemClickListener);
        // Store schema data in the tag for the overall view
        mViewRoot.setTag(holderData);
    }

    /**
     * Builds a schema with only type, title and backingData set; both option lists stay null and
     * both indexes stay 0.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema data = new HolderSchema();
        data.type = FoodTemplateItemViewHolder.class.getSimpleName();
        data.title = "Sample Singh";
        data.backingData = null;
        return data;
    }


    /**
     * The selected indexes are written by the spinner listeners, so they carry the user's choice
     * across binds of the same schema.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public List<String> quantityOptions;
        public int quantitySelectedIndex;
        public List<String> percentageOptions;
        public int percentageSelectedIndex;
    }
}
