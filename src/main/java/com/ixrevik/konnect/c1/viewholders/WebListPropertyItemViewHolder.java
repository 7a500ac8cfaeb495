/*
 * Row holder for one list-property item, showing a title and either a content image or an add
 * icon. createViewHolder inflates the layout and attaches the item click listener. onBind fills
 * the views from a HolderSchema and stores it as the row tag, which the inherited ViewHolderBase
 * click handling reads to report taps.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class WebListPropertyItemViewHolder extends ViewHolderBase implements
        View.OnClickListener,
        IViewHolder,
        PopupMenu.OnMenuItemClickListener {

    public static class HolderSchema extends ViewHolderBaseSchema {
        public boolean isAddElement = false;
        /**
         * This declares its own title, which hides ViewHolderBaseSchema.title, so code holding the
         * object through the base type reads the other field.
         */
        public String title;
        public String description;
        public String subtitle;
        public String contentImageUri;
    }

    public static final int ViewType = 1105;

    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private TextView mDescriptionTextView;
    private ImageView mContentImageView;

    public WebListPropertyItemViewHolder(Context context, View viewRoot) {
        super(context, viewRoot);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mTitleTextView = itemView.findViewById(R.id.title_textview);
        mSubtitleTextView = itemView.findViewById(R.id.subtitle_textview);
        mDescriptionTextView = itemView.findViewById(R.id.description_textview);
        mContentImageView = itemView.findViewById(R.id.content_imageview);
    }

    public static WebListPropertyItemViewHolder createViewHolder(
            Context context,
            ViewGroup viewGroup,
            OnItemClickListener clickListener) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.web_list_property_item_view_holder,
                        viewGroup,
                        false);
        WebListPropertyItemViewHolder viewHolder = new WebListPropertyItemViewHolder(context, view);

        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, final int index, Object data) {
        // data must be this class's HolderSchema, since a plain base schema fails the cast. Each
        // view's visibility is set on every bind, so a recycled row never keeps an earlier item's
        // visibility.
        WebListPropertyItemViewHolder.HolderSchema holderData =
                (WebListPropertyItemViewHolder.HolderSchema) data;

        //Title text view
        if (holderData.title != null && !holderData.title.isEmpty()) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(holderData.title);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        //Sub title text view
        if (holderData.subtitle != null && !holderData.subtitle.isEmpty()) {
            mSubtitleTextView.setVisibility(View.GONE);
            mSubtitleTextView.setText(holderData.subtitle);
        } else {
            mSubtitleTextView.setVisibility(View.GONE);
        }

        //description text view
        if (holderData.description != null && !holderData.description.isEmpty()) {
            mDescriptionTextView.setVisibility(View.GONE);
            mDescriptionTextView.setText(holderData.description);
        } else {
            mDescriptionTextView.setVisibility(View.GONE);
        }

        //Image view
        if (holderData.contentImageUri != null && !holderData.contentImageUri.isEmpty()) {
            // A non-empty contentImageUri wins over isAddElement. For example, contentImageUri ""
            // with isAddElement true shows the add icon, and with neither set the image is hidden.
            mContentImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(holderData.contentImageUri).into(mContentImageView);
        } else if (holderData.isAddElement) {
            mContentImageView.setImageResource(R.drawable.add_icon_accent);
            mContentImageView.setVisibility(View.VISIBLE);
        } else {
            mContentImageView.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);

        // super.onBind is not called, so the tag is set here; without it ViewHolderBase.onClick
        // returns early and taps do nothing.
        mViewRoot.setTag(holderData);
    }

}
