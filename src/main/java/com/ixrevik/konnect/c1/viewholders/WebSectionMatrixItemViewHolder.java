/*
 * Shows a list of matrix rows inside one parent row and opens EditSubPropertyActivity to add or
 * edit a row. onBind builds a fresh MixedListAdapter on every bind. REMOVE deletes a row in place.
 * EDIT packs the row's hints and contents into an EditSubPropertySchema with the row's index,
 * while the add action packs only the hints with index -1. Both paths serialize that schema to
 * JSON and go through editRowItem, which starts the activity for a result with request code 1. The
 * schema's validation and error flags delegate to optionsData.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.website.edit_sub_property.EditSubPropertyActivity;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.EditSubPropertyItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.EditSubPropertySchema;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WebSectionMatrixItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private View mSubItemActionWrap;

    public static final int ViewType = 1108;

    public WebSectionMatrixItemViewHolder(Context context, View itemView) {
        super(context ,itemView);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = (RecyclerView)itemView.findViewById(R.id.edit_list);
        mSubItemActionWrap = itemView.findViewById(R.id.add_bill_action);
        mListLayoutManager = new LinearLayoutManager(context);
        mList.setLayoutManager(mListLayoutManager);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public MixedDataListSchema optionsData;
        public List<String> hints;
        public String value;
        public String imageUri;
        public boolean isLoaded = false;
        /**
         * Passed as the intent's data on both the add path and the edit path.
         */
        public Uri mIntentUri;

        public HolderSchema() {
            this.type = WebSectionMatrixItemViewHolder.class.getSimpleName();
            // The viewId comes from the simple class name's hashCode, so every schema of this type
            // gets the same viewId.
            this.viewId = this.type.hashCode();
        }

        @Override
        public boolean validate() {
            if (optionsData != null) {
                // Validation depends entirely on the inner list; with no optionsData the item
                // counts as valid.
                return optionsData.validateList();
           }
            return true;
        }

        @Override
        public void setError() {
            // When an inner list exists, the error is marked on that list and this schema's own
            // showError is left as it was.
            if (optionsData != null) {
                optionsData.setError();
                return;
            }
            this.showError = false;
        }

        @Override
        public void clearError() {
            // Clears both this schema's flag and the inner list's errors.
            this.showError = false;
            if (optionsData != null) {
                optionsData.clearError();
            }

        }
    }

    public static WebSectionMatrixItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_section_matrix_item_viewholder, parent, false);
        WebSectionMatrixItemViewHolder holder = new WebSectionMatrixItemViewHolder(context, v);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, Object data) {
        super.onBind(context, position, data);
        final HolderSchema holderData = (HolderSchema) data;

        // This holder has no isLoaded check, so every bind builds a new adapter from optionsData;
        // isLoaded is never read in this class.
        mListAdapter = new MixedListAdapter(context, holderData.optionsData);
        mListAdapter.enableSelection(false);
        mList.swapAdapter(mListAdapter, false);

        mSubItemActionWrap.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the hints, id and mIntentUri of the schema captured at this bind.
                        addSubItem(holderData.hints, holderData.id, holderData.mIntentUri);
                    }
                }
        );

        mListAdapter.setOnItemClickListener(
            new OnItemClickListener(){
                @Override
                public void onItemClick(View view, int index, Object data, UserActions action) {
                    if (action == UserActions.REMOVE) {
                        mListAdapter.delete(index);
                    } else
                    if (action == UserActions.EDIT) {
                        //launch child activity
                        WebSectionMatrixRowItemViewHolder.HolderSchema schema = (WebSectionMatrixRowItemViewHolder.HolderSchema)data;
                        EditSubPropertySchema editData = new EditSubPropertySchema();
                        editData.webSectionId = holderData.id;
                        // The row's index inside the inner list goes into the payload so the
                        // result can name the edited row; the add path uses -1 instead.
                        editData.index = index;
                        editData.propertyList = new ArrayList<EditSubPropertyItemSchema>();
                        // The loop runs over contentList and reads hints at the same i, so hints
                        // must have at least as many entries as contentList. For example, hints
                        // [Name, Price] with contents [Tea, 3] give two items: Name=Tea and
                        // Price=3.
                        for (int i = 0; i < schema.contentList.size(); i++) {
                            EditSubPropertyItemSchema item = new EditSubPropertyItemSchema();
                            item.key = schema.hints.get(i);
                            item.value = schema.contentList.get(i);
                            editData.propertyList.add(item);
                        }
                        String dataString = Utils.toJson(editData,EditSubPropertySchema.class);
                        editRowItem(dataString, holderData.mIntentUri);
                    }
                }} );
    }

    public void editRowItem(String editData, Uri Uri) {
        // mContext must be an Activity, or this cast throws a ClassCastException.
        Activity appContext = (Activity)mContext;
        Intent intent = new Intent(mContext, EditSubPropertyActivity.class);
        intent.setData(Uri);
        // The editor receives the whole row as a JSON string under this extra key.
        intent.putExtra("SUB_PROPERTY_DATA", editData);
        // Add and edit both use request code 1.
        appContext.startActivityForResult(intent, 1);
    }

    public void addSubItem(List<String> hints, String webSectionId, Uri Uri) {
        EditSubPropertySchema editData = new EditSubPropertySchema();
        editData.webSectionId = webSectionId;
        // -1 marks a new row, unlike the EDIT path, which sends the row's actual index.
        editData.index = -1;
        editData.propertyList = new ArrayList<EditSubPropertyItemSchema>();
        for (int i = 0; i < hints.size(); i++) {
            EditSubPropertyItemSchema item = new EditSubPropertyItemSchema();
            item.key = hints.get(i);
            // Values start as null, so the editor opens with one empty field per hint.
            item.value = null;
            editData.propertyList.add(item);
        }
        String dataString = Utils.toJson(editData,EditSubPropertySchema.class);
        editRowItem(dataString, Uri);
    }
}
