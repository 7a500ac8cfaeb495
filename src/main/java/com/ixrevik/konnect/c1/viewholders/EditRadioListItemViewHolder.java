/*
 * Shows a titled group of radio buttons built from a HolderSchema and keeps the schema's
 * selectedOption and value in step with the checked button. The constructor empties the group
 * inflated from the layout. onBind adds one button per option in list order and checks the one
 * whose id matches selectedOption. A change listener then maps the checked button back to its
 * option by child index.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EditRadioListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1092;

    private RadioGroup mRadioGroupView;
    private TextView mOptionTitle;

    public EditRadioListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mRadioGroupView = (RadioGroup) itemView.findViewById(R.id.radio_group);
        // Clears any buttons the layout defines, so child indices line up with optionList
        // positions.
        mRadioGroupView.removeAllViews();
        mOptionTitle = (TextView) itemView.findViewById(R.id.option_title);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    public static EditRadioListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.edit_radio_item_viewholder, parent, false);
        EditRadioListItemViewHolder viewHolder = new EditRadioListItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderData = (HolderSchema) item;

        mOptionTitle.setText(holderData.title);

        OptionSchema checkedOption = holderData.selectedOption;

        // Right padding of the spacing_medium dimension, truncated to whole pixels, separates each
        // button's text from the next button.
        int gap = (int) mContext.getResources().getDimension(R.dimen.spacing_medium);

        for (int i = 0; i < holderData.optionList.size(); i++) {
            OptionSchema value = holderData.optionList.get(i);
            RadioButton button = new RadioButton(context);
            button.setText(value.title);
            button.setPadding(0, 0, gap, 0);
            mRadioGroupView.addView(button);
            // Options match by id, not by object identity. With optionList
            // [("a","One"),("b","Two")] and selectedOption ("b","Two"), the second button is
            // checked and value becomes "b".
            if (checkedOption != null) {
                if (value.id.equals(checkedOption.id)) {
                    button.setChecked(true);
                    holderData.value = checkedOption.id;
                }
            }
        }

        mRadioGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's child index is taken as its position in optionList. An
                // index at or past the list's size is skipped without changing the schema.
                int radioButtonId = mRadioGroupView.getCheckedRadioButtonId();
                View checkedView = mRadioGroupView.findViewById(radioButtonId);
                int index = mRadioGroupView.indexOfChild(checkedView);

                if (index >= holderData.optionList.size()) {
                    return;
                }

                holderData.selectedOption = holderData.optionList.get(index);
                holderData.value = holderData.selectedOption.id;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public HolderSchema() {
            this.type = EditRadioListItemViewHolder.class.getSimpleName();
        }

        public OptionSchema selectedOption;
        public List<OptionSchema> optionList = new ArrayList<>();
    }

    public static class OptionSchema {
        public String id;
        public String title;

        public OptionSchema(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
