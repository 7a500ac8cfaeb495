/*
 * Renders a general list row with an optional image, subtitle, badge, divider and settings button,
 * each hidden with GONE when its schema field is absent. createViewHolder inflates the layout and
 * registers the caller's click listener. onBind shows or hides each part from a HolderSchema and
 * stores the schema as the root tag. A schema can carry an Intent, which onBind wraps in an item
 * click listener, and a settings flag, which wires a popup menu to the settings button.
 * getSubItemSchema and getSampleData build schemas of this row's type.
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

public class DefaultListItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1000;

    private ImageView mImageView;
    private TextView  mTitleText;
    private TextView  mSubTitleText;
    private TextView  mBadgeText;
    private View      mDividerView;
    private ImageView mSettingsView;

    public DefaultListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        mBadgeText = (TextView) itemView.findViewById(R.id.badge_text);
        mDividerView = itemView.findViewById(R.id.divider);
        mSettingsView = (ImageView) itemView.findViewById(R.id.settings_button);

        itemView.setOnClickListener(this);
    }


    public static DefaultListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.default_list_viewholder_item, parent, false);
        DefaultListItemViewHolder viewHolder = new DefaultListItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(clickListener);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        // Captured so the settings button's anonymous listener can pass this holder to
        // createPopUpMenu.
        final DefaultListItemViewHolder holder = this;

        super.onBind(context, position, item);
        HolderSchema schema = (HolderSchema) item;

        mTitleText.setText(schema.title);

        // null and "" both hide the subtitle.
        if ((schema.subTitle != null) && (!schema.subTitle.isEmpty())) {
            mSubTitleText.setText(schema.subTitle);
            mSubTitleText.setVisibility(View.VISIBLE);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }

        // Only null hides the image; an empty string still shows the view and is passed to
        // Utils.loadImage.
        if (schema.imageUri != null) {
            mImageView.setVisibility(View.VISIBLE);
            Utils.loadImage(schema.imageUri, mImageView, mImageLoader);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        // Visibility is set both ways on every bind, so a recycled row takes the current item's
        // divider state.
        if (schema.dividerItem) {
            mDividerView.setVisibility(View.VISIBLE);
        } else {
            mDividerView.setVisibility(View.GONE);
        }

        // Unlike the subtitle, an empty badge string still shows the badge view.
        if (schema.badgeText != null) {
            mBadgeText.setText(schema.badgeText);
            mBadgeText.setVisibility(View.VISIBLE);
        } else {
            mBadgeText.setVisibility(View.GONE);
        }


        final Intent intentValue = schema.intent;
        // The listener that starts the intent through mContext is built only when clickUri is
        // null, so a schema with both fields builds no such listener.
        if ((intentValue != null) && (schema.clickUri == null)) {
            OnItemClickListener mOnClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object item, UserActions action) {
                    mContext.startActivity(intentValue);
                }
            };
            setOnItemClickListener(mOnClickListener);
        }

        if (schema.hasSettingsMenu) {
            mSettingsView.setVisibility(View.VISIBLE);
            // The schema goes on the settings button's tag as well as the root view's, so the
            // clicked button carries its item.
            mSettingsView.setTag(schema);
            mSettingsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A new menu is built on each click from the clicked view and this holder, and
                    // is then shown.
                    createPopUpMenu(view, holder).show();
                }
            });
        } else {
            mSettingsView.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(schema);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String subTitle;
        /**
         * Defaults to false, so schemas that never set it draw no divider.
         */
        public Boolean dividerItem = false;
        /**
         * Launched on item click only when clickUri is null.
         */
        public Intent intent;
        public String badgeText;
    }

    /**
     * Fills only the fields it takes; badgeText stays null, so the row shows no badge, and
     * hasSettingsMenu keeps its inherited default.
     */
    public static HolderSchema getSubItemSchema(String title, String subTitle, String imageUri, Intent intent, Boolean hasDividerItem) {
        HolderSchema schema = new HolderSchema();

        schema.type = DefaultListItemViewHolder.class.getSimpleName();
        schema.title = title;
        schema.subTitle = subTitle;
        schema.imageUri = imageUri;
        schema.dividerItem = hasDividerItem;
        schema.intent = intent;

        return schema;
    }
    /**
     * Sample row with no image, badge or divider, so onBind hides all three and shows the title
     * and subtitle.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = DefaultListItemViewHolder.class.getSimpleName();
        schema.title = "Sample Singh";
        schema.backingData = null;
        schema.subTitle = "Member";
        return schema;
    }
}
