/*
 * Row holder for one complex web-section item. It shows a description, and a tap on the edit area
 * packs the item into an EditSubPropertySchema, serialises it to JSON and starts
 * EditSubPropertyActivity for a result. The section id, the bind-time position and each item's
 * hint and value travel in that JSON, and the schema's mIntentUri becomes the intent's data. The
 * hosting Context must be an Activity.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.website.edit_sub_property.EditSubPropertyActivity;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.ComplexObjectItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.ComplexObjectSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.EditSubPropertyItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Website.WebSection.EditSubPropertySchema;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;

public class WebSectionComplexItemViewHolder extends ViewHolderBase implements
        View.OnClickListener,
        IViewHolder,
        PopupMenu.OnMenuItemClickListener {

    public static final int ViewType = 1111;

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String description;
        public ComplexObjectSchema complexObject;
        public Uri mIntentUri;
    }

    private TextView mDescription;
    private LinearLayout mEditItemView;

    public WebSectionComplexItemViewHolder(Context context, View viewRoot) {
        super(context, viewRoot);
        mDescription = (TextView)itemView.findViewById(R.id.description);
        mEditItemView = (LinearLayout)itemView.findViewById(R.id.item_edit);
    }

    public static WebSectionComplexItemViewHolder createViewHolder(Context context, ViewGroup viewGroup, OnItemClickListener clickListener) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.web_section_complex_item_viewholder,
                        viewGroup,
                        false);
        WebSectionComplexItemViewHolder viewHolder = new WebSectionComplexItemViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, final int position, Object object) {
        final HolderSchema holderData =
                (WebSectionComplexItemViewHolder.HolderSchema) object;
        mDescription.setText(holderData.description);
        // The listener is replaced on every bind and captures that bind's schema and position. A
        // row that moves without being rebound therefore sends its old index.
        mEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditSubPropertySchema edit = new EditSubPropertySchema();
                edit.webSectionId = holderData.id;
                edit.index = position;
                edit.propertyList = new ArrayList<EditSubPropertyItemSchema>();
                // Items keep their order. For example, items with hint "Name", value "A" and hint
                // "Role", value "B" become key/value entries Name=A then Role=B. complexObject and
                // its items must be non-null when the edit area is tapped.
                for (int i=0; i < holderData.complexObject.items.size(); i++) {
                    ComplexObjectItemSchema item = holderData.complexObject.items.get(i);
                    EditSubPropertyItemSchema itemSchema = new EditSubPropertyItemSchema();
                    itemSchema.key = item.hint;
                    itemSchema.value = item.value;
                    edit.propertyList.add(itemSchema);
                }
                String json = Utils.toJson(edit, EditSubPropertySchema.class);
                editRowItem(json, holderData.mIntentUri);
            }
        });

        // No super.onBind runs here, so this sets the tag the base click handling reads.
        mViewRoot.setTag(holderData);
    }

    /**
     * mContext is cast to Activity because startActivityForResult needs one. The JSON goes in the
     * SUB_PROPERTY_DATA extra, and the result returns to that activity under request code 1.
     */
    public void editRowItem(String json, Uri intentUri) {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, EditSubPropertyActivity.class);
        intent.setData(intentUri);
        intent.putExtra("SUB_PROPERTY_DATA", json);
        activity.startActivityForResult(intent, 1);
    }

}
