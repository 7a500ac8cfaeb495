/*
 * Renders a chat preview row with a title, an optional subtitle and avatar, a pending-message
 * badge, and a meta line whose color marks unread messages. The constructor routes clicks on the
 * whole row to this holder, and createViewHolder registers the caller's listener. onBind shows or
 * hides each part from the schema, can attach a listener that starts the schema's Intent, and tags
 * the root with the schema. getSubItemSchema and getSampleData build schemas already typed for
 * this holder.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class ChatPreviewItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1077;
    private ImageView mImageView;
    private TextView mTitleText, mSubTitleText, mMetaText, mPendingText;

    public ChatPreviewItemViewHolder(Context context, View View) {
        super(context, View);

        itemView.setClickable(true);

        mImageView = itemView.findViewById(R.id.profile_icon);
        mTitleText = itemView.findViewById(R.id.title_text);
        mSubTitleText = itemView.findViewById(R.id.subtitle_text);
        mMetaText = itemView.findViewById(R.id.meta_text);
        mPendingText = itemView.findViewById(R.id.pendingCount);

        itemView.setOnClickListener(this);

    }

    public static ChatPreviewItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_preview_item_viewholder_item, parent, false);

        ChatPreviewItemViewHolder viewholder = new ChatPreviewItemViewHolder(context, view);
        viewholder.setOnItemClickListener(listener);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        HolderSchema content = (HolderSchema) data;

        mTitleText.setText(content.title);
        if(content.subTitle != null && !content.subTitle.isEmpty()) {
            mSubTitleText.setText(content.subTitle);
            mSubTitleText.setVisibility(View.VISIBLE);
        }
        else
        {
            mSubTitleText.setVisibility(View.GONE);
        }

        if(content.imageUri != null)
        {
            mImageView.setVisibility(View.VISIBLE);
            Utils.loadImage(content.imageUri, mImageView, mImageLoader);
        }
        else
        {
            mImageView.setVisibility(View.GONE);
        }

        // Pending Count...
        if(content.pendingCount < 1)
        {
            // Any count below 1, including negative values, hides the badge.
            mPendingText.setVisibility(View.GONE);
        }
        else
        {
            mPendingText.setVisibility(View.VISIBLE);
            // String.valueOf is needed because passing the int straight to setText would look it
            // up as a string resource id; a count of 3 shows "3".
            mPendingText.setText(String.valueOf(content.pendingCount));
        }

        if(content.metaTitle != null && !content.metaTitle.isEmpty()) {
            mMetaText.setText(content.metaTitle);
            mMetaText.setVisibility(View.VISIBLE);
            // The neutral color is set on every bind because a recycled holder can still carry the
            // green from an earlier item with unread messages.
            mMetaText.setTextColor(context.getResources().getColor(R.color.body_text_2));
        }
        else
        {
            mMetaText.setVisibility(View.GONE);
        }


        // Green marks a meta line with unread messages. A pendingCount of 3 with a non-empty
        // metaTitle turns it green, while a pendingCount of 0 leaves it neutral.
        if(content.pendingCount > 0 && content.metaTitle != null && !content.metaTitle.isEmpty())
        {
            mMetaText.setTextColor(context.getResources().getColor(R.color.theme_green_500));
        }


        // Copied to a final local so the anonymous listener can capture it.
        final Intent intentValue = content.intent;

        // The listener that starts the Intent is set only when there is an Intent and no clickUri,
        // and it is registered before mItemClickListener is passed again.
        if (content.intent != null && content.clickUri == null) {

            setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data, UserActions input) {
                        mContext.startActivity(intentValue);
                    }
                });
        }

        setOnItemClickListener(mItemClickListener);

        // Tagging the root with the schema ties the clicked row to its data.
        mViewRoot.setTag(content);

    }

    /**
     * Fills only the fields given. metaTitle stays null and pendingCount stays 0, so a row bound
     * from this schema shows no meta line or badge.
     */
    public static HolderSchema getSubItemSchema(String title, String subTitle, String imageUri, Intent intent, Boolean isDividerItem)
    {
        HolderSchema subItemSchema = new HolderSchema();
        subItemSchema.type = ChatPreviewItemViewHolder.class.getSimpleName();
        subItemSchema.title = title;
        subItemSchema.subTitle = subTitle;
        subItemSchema.imageUri = imageUri;
        subItemSchema.dividerItem = isDividerItem;
        subItemSchema.intent = intent;

        return subItemSchema;

    }

    /**
     * Demo content with text only; imageUri is null, so the avatar is hidden when it is bound.
     */
    public static ViewHolderBaseSchema getSampleData()
    {

        HolderSchema content = new HolderSchema();
        content.type = ChatPreviewItemViewHolder.class.getSimpleName();
        content.title = "Sample Singh";
        content.backingData = null;
        content.subTitle = "Member";

        return content;
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String imageUri;
        public String subTitle;
        public String metaTitle;
        public Intent intent;
        public Boolean dividerItem = false;
        /**
         * Defaults to 0, so rows with no unread messages hide the badge and keep the meta text
         * neutral.
         */
        public int pendingCount = 0;



    }
}
