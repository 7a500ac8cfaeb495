/*
 * Binds a title and a drop-down of choices from a HolderSchema and writes the user's pick back
 * into that same schema. onBind copies option titles into a spinner adapter in list order, so a
 * spinner position is also an index into options. It then restores selectedIndex and listens for
 * changes.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EditDropDownItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1110;

    private TextView mTitleText;
    private Spinner mOptionsSpinner;

    public EditDropDownItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        itemView.setClickable(true);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mOptionsSpinner = (Spinner) itemView.findViewById(R.id.percentage_spinner);

        itemView.setOnClickListener(this);
    }

    public static EditDropDownItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.edit_drop_down_item_viewholder, parent, false);
        EditDropDownItemViewHolder viewHolder = new EditDropDownItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderData = (HolderSchema) item;

        mTitleText.setText(holderData.title);

        List<String> items = new ArrayList<String>();
        // options must be non-null, because the for-each loop dereferences it. An empty list
        // yields an empty spinner.
        for (OptionSchema option : holderData.options) {
            items.add(option.title);
        }

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_spinner_dropdown_item, items);
        mOptionsSpinner.setAdapter(adapter);
        mOptionsSpinner.setSelection(holderData.selectedIndex);
        // Each pick updates three schema fields together. With options [("a","Low"),("b","High")],
        // choosing position 1 sets selectedIndex to 1, selectedOption to the "b" option and value
        // to "b". The listener captures the schema bound in this call.
        mOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                holderData.selectedIndex = position;
                holderData.selectedOption = holderData.options.get(position);
                holderData.value = holderData.selectedOption.id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Re-registers the listener already held by the holder, then tags the root view with the
        // schema.
        setOnItemClickListener(mItemClickListener);
        mViewRoot.setTag(holderData);
    }

    /**
     * Builds a placeholder schema with only a title and a type string taken from
     * FoodTemplateItemViewHolder. It leaves options unset.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = FoodTemplateItemViewHolder.class.getSimpleName();
        schema.title = "Sample Singh";
        schema.backingData = null;
        return schema;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public List<OptionSchema> options;
        public int selectedIndex;
        public OptionSchema selectedOption;
    }

    public static class OptionSchema {
        public OptionSchema(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String id;
        public String title;
    }
}
