/*
 * Shows an optional title and a Spinner listing each selection item's value, and keeps the
 * schema's selectedIndex and selectedItemId in step with the spinner. onBind maps the items to
 * display strings, finds the index of selectedItemId, and makes it the spinner's selection. It
 * then writes the index and key back whenever the user picks an entry. getSelectedItemIndex
 * returns items.size() when no key matches.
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
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.SelectionItem;

import java.util.ArrayList;
import java.util.List;

public class WebSectionSingleSelectItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    public static class HolderSchema extends ViewHolderBaseSchema {
        public String selectedItemId;
        public int selectedIndex;
        public List<SelectionItem> selectionItems;

        public HolderSchema() {

        }
    }

    private TextView mTitleText;
    private Spinner mOptionsSpinner;

    public static final int ViewType = 1113;

    public WebSectionSingleSelectItemViewHolder(Context context, View view) {
        super(context, view);

        itemView.setClickable(true);

        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mOptionsSpinner = (Spinner) itemView.findViewById(R.id.percentage_spinner);

        itemView.setOnClickListener(this);
    }

    public static WebSectionSingleSelectItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_section_single_select_item_viewholder, parent, false);
        WebSectionSingleSelectItemViewHolder holder = new WebSectionSingleSelectItemViewHolder(context, v);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;

        // A null title hides the view entirely, so no empty line takes up space.
        if (holderData.title != null) {
            this.mTitleText.setVisibility(View.VISIBLE);
            this.mTitleText.setText(holderData.title);
        } else {
            this.mTitleText.setVisibility(View.GONE);
        }

        List<String> selectionOptions = this.getSelectionOptions(holderData.selectionItems);
        // The index is recomputed from selectedItemId on each bind, so the id is what carries the
        // choice between binds.
        holderData.selectedIndex = this.getSelectedItemIndex(holderData.selectionItems, holderData.selectedItemId);
        // Spinner positions follow the order of selectionItems, because the strings are built from
        // that list in order.
        ArrayAdapter<String> selectionAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_dropdown_item, selectionOptions);
        mOptionsSpinner.setAdapter(selectionAdapter);

        mOptionsSpinner.setSelection(holderData.selectedIndex);
        mOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Writes the choice straight into the bound schema. For example, with items [(k1,
                // Small), (k2, Large)], picking position 1 stores selectedIndex 1 and
                // selectedItemId k2.
                holderData.selectedIndex = i;
                holderData.selectedItemId = holderData.selectionItems.get(holderData.selectedIndex).key;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.setOnItemClickListener(mItemClickListener);
        // The tag lets click handling recover the schema from the view.
        mViewRoot.setTag(holderData);
    }

    private List<String> getSelectionOptions(List<SelectionItem> items) {
        List<String> stringOptions = new ArrayList<String>();
        for (SelectionItem item: items) {
            stringOptions.add(item.value);
        }
        return stringOptions;
    }

    /**
     * A linear scan that returns the first matching position. Each item.key must be non-null
     * because equals is called on it. For key k2 in [k1, k2] it returns 1; for a missing key in
     * two items it returns 2.
     */
    private int getSelectedItemIndex(List<SelectionItem> items, String key) {
        int index = 0;
        for (SelectionItem item : items) {
            if (item.key.equals(key)) {
                return index;
            }
            index++;
        }
        return index;
    }
}
