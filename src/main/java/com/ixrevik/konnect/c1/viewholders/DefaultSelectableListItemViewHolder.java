/*
 * Renders a row with a checkbox whose checked and enabled states come from the schema's isSelected
 * and isDisabled flags. createViewHolder inflates the layout without registering a listener.
 * onBind stores the schema as the root tag, sets the title and image, and registers the item click
 * listener only for enabled items.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class DefaultSelectableListItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1014;

    public ImageView mImageView;
    public TextView mTitleText;
    public TextView mSubTitleText;
    public CheckBox mCheckBox;

    public DefaultSelectableListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        itemView.setOnClickListener(this);
    }


    public static DefaultSelectableListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_create_listview_item, parent, false);
        DefaultSelectableListItemViewHolder viewHolder = new DefaultSelectableListItemViewHolder(context, view);

        return viewHolder;
    }


    @Override
    public void onBind(final Context context, int position, Object item) {

        HolderSchema schema = (HolderSchema) item;

        mViewRoot.setTag(schema);

        mTitleText.setText(schema.title);

        Utils.loadImage(schema.imageUri, mImageView, mImageLoader);

        // A disabled item skips setOnItemClickListener, and its checkbox is greyed out below.
        if (! schema.isDisabled) {
            setOnItemClickListener(mItemClickListener);
        }
        // Both checkbox states are set on every bind, so a recycled row never keeps a previous
        // item's checked or enabled state.
        mCheckBox.setChecked(schema.isSelected);
        mCheckBox.setEnabled(!schema.isDisabled);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String subTitle;
    }


}
