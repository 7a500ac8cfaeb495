/*
 * Draws a generic tappable row with a title, an optional subtitle, image, badge and divider, each
 * shown only when its schema field is set. The constructor finds the child views and makes the
 * whole item view clickable and routed to this holder, and createViewHolder then registers the
 * caller's listener. onBind can also attach a listener that opens the schema's Intent.
 * getSubItemSchema and getSampleData build ready-made schemas for this holder type.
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

public class ButtonItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1067;
    private ImageView mImageView;
    private TextView mTitleText, mSubTitleText, mBadgeText;
    private View mDividerView;

    public ButtonItemViewHolder(Context context, View View) {
        super(context, View);

        itemView.setClickable(true);

        mImageView = itemView.findViewById(R.id.profile_icon);
        mTitleText = itemView.findViewById(R.id.title_text);
        mSubTitleText = itemView.findViewById(R.id.subtitle_text);
        mBadgeText = itemView.findViewById(R.id.badge_text);
        mDividerView = itemView.findViewById(R.id.divider);

        itemView.setOnClickListener(this);

    }

    public static ButtonItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_item_viewholder_item, parent, false);

        ButtonItemViewHolder viewholder = new ButtonItemViewHolder(context, view);
        viewholder.setOnItemClickListener(listener);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        HolderSchema content = (HolderSchema) data;

        mTitleText.setText(content.title);
        // Null and empty subtitles are treated alike, and the view is set to GONE so it takes no
        // space.
        if(content.subTitle != null && !content.subTitle.isEmpty()) {
            mSubTitleText.setText(content.subTitle);
            mSubTitleText.setVisibility(View.VISIBLE);
        }
        else
        {
            mSubTitleText.setVisibility(View.GONE);
        }

        // Only a null imageUri hides the image; an empty string is still passed to
        // Utils.loadImage.
        if(content.imageUri != null)
        {
            mImageView.setVisibility(View.VISIBLE);
            Utils.loadImage(content.imageUri, mImageView, mImageLoader);
        }
        else
        {
            mImageView.setVisibility(View.GONE);
        }


        // dividerItem is a boxed Boolean, so a null value, which getSubItemSchema can pass in,
        // throws on unboxing here; the default of false hides the divider.
        if(content.dividerItem)
        {
            mDividerView.setVisibility(View.VISIBLE);
        }
        else
        {
            mDividerView.setVisibility(View.GONE);
        }

        if(content.badgeText != null) {
            mBadgeText.setText(content.badgeText);
            mBadgeText.setVisibility(View.VISIBLE);
        }
        else
        {
            mBadgeText.setVisibility(View.GONE);
        }


        // Copied to a final local so the anonymous listener can capture it.
        final Intent intentValue = content.intent;

        // The listener that launches the Intent is set only when there is an Intent and no
        // clickUri. It is registered before mItemClickListener is passed to setOnItemClickListener
        // again below.
        if (content.intent != null && content.clickUri == null) {

            setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data, UserActions input) {
                        // Launched from the holder's stored context, not from the view's context.
                        mContext.startActivity(intentValue);
                    }
                });
        }

        setOnItemClickListener(mItemClickListener);

        // Tagging the root with the schema ties the clicked row to its data.
        mViewRoot.setTag(content);

    }

    /**
     * Builds a schema already typed for this holder. badgeText is left null, so the badge stays
     * hidden when the schema is bound.
     */
    public static HolderSchema getSubItemSchema(String title, String subTitle, String imageUri, Intent intent, Boolean isDividerItem)
    {
        HolderSchema subItemSchema = new HolderSchema();
        subItemSchema.type = ButtonItemViewHolder.class.getSimpleName();
        subItemSchema.title = title;
        subItemSchema.subTitle = subTitle;
        subItemSchema.imageUri = imageUri;
        subItemSchema.dividerItem = isDividerItem;
        subItemSchema.intent = intent;

        return subItemSchema;

    }

    /**
     * Demo content with a title and subtitle but no image, Intent or badge, so binding it shows
     * only text.
     */
    public static ViewHolderBaseSchema getSampleData()
    {

        HolderSchema content = new HolderSchema();
        content.type = ButtonItemViewHolder.class.getSimpleName();
        content.title = "Sample Singh";
        content.backingData = null;
        content.subTitle = "Member";

        return content;
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String imageUri;
        public String subTitle;
        public Intent intent;
        /**
         * Defaults to false, so rows built without getSubItemSchema have no divider.
         */
        public Boolean dividerItem = false;
        public String badgeText;



    }
}
