/*
 * Renders a selectable template row with a title, a description and a check icon. onBind writes
 * the title and description, sets the schema's userAction from its selection and draws a green or
 * white check icon. It then registers the item click listener and stores the schema as the root
 * tag. createViewHolder inflates the layout and registers the caller's listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class DefaultTemplateItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1098;

    private TextView  mTitleText;
    private TextView  mDescText;
    private ImageView mSelectionBox;

    public DefaultTemplateItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);

        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mDescText = (TextView) itemView.findViewById(R.id.desc_text);
        mSelectionBox = (ImageView) itemView.findViewById(R.id.checkbox);

        itemView.setOnClickListener(this);
    }



    public static DefaultTemplateItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.default_template_viewholder_item, parent, false);
        DefaultTemplateItemViewHolder viewHolder = new DefaultTemplateItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(clickListener);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        HolderSchema schema = (HolderSchema) item;
        mTitleText.setText(schema.title);
        // A null description leaves the view visible with empty text, so a recycled row drops the
        // previous item's description.
        if (schema.descText != null) {
            mDescText.setText(schema.descText);
        } else {
            mDescText.setText("");
        }
        // Same toggle rule as the square tile: a selected row gets UNCHECK and an unselected one
        // CHECK. Unlike the tile, an icon is always drawn, green when selected and white
        // otherwise.
        if (schema.isSelected) {
            schema.userAction = UserActions.UNCHECK;
            mSelectionBox.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else {
            schema.userAction = UserActions.CHECK;
            mSelectionBox.setImageResource(R.drawable.ic_check_circle_white_24dp);
        }
        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(schema);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String imageSize = "";
        public String viewSize = "large";
        /**
         * null clears the description text.
         */
        public String descText;
    }

    /**
     * Sample with a null description, so the description view's text is cleared.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = DefaultTemplateItemViewHolder.class.getSimpleName();
        schema.title = "Sample Singh";
        schema.backingData = null;
        schema.descText = null;
        return schema;
    }

}
