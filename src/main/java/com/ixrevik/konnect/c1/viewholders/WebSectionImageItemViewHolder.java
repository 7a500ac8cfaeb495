/*
 * Row holder for an image slot in a web section. onBind sizes the slot from the display width,
 * loads or clears the image with Glide and stores the schema as the row tag. A tap does not go
 * straight to the listener as in ViewHolderBase. Instead it opens a small popup to pick a gallery
 * photo or remove the current one, and the chosen entry reaches the item click listener as
 * PICK_PHOTO or REMOVE_PHOTO with the row's layout position.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class WebSectionImageItemViewHolder extends ViewHolderBase implements
        View.OnClickListener,
        IViewHolder {

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String thumbnailUri;
        public int width;
        public int height;
        public String hint;
        /**
         * When false, tapping the row opens no menu and nothing is reported.
         */
        public boolean showEditPopup = true;
    }

    public static final int ViewType = 1115;

    private FrameLayout mParentLayout;
    private TextView mHintView;
    private ImageView mImageView;

    public WebSectionImageItemViewHolder(Context context, View viewRoot) {
        super(context, viewRoot);

        itemView.setClickable(true);

        mParentLayout = itemView.findViewById(R.id.item_holder);
        mHintView = itemView.findViewById(R.id.hint_text);
        mImageView = itemView.findViewById(R.id.image_view);

        itemView.setOnClickListener(this);
    }

    public static WebSectionImageItemViewHolder createViewHolder(Context context, ViewGroup viewGroup, OnItemClickListener clickListener) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                        R.layout.web_section_image_item_viewholder,
                        viewGroup,
                        false);
        WebSectionImageItemViewHolder viewHolder = new WebSectionImageItemViewHolder(context, view);

        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int index, Object data) {
        super.onBind(context, index, data);

        WebSectionImageItemViewHolder.HolderSchema holderData =
                (WebSectionImageItemViewHolder.HolderSchema) data;

        // The default slot is full display width at 16:9. For example, a 1080 px display gives
        // 1080 x 608, since 607.5 rounds up.
        int itemWidth = Utils.getDisplayWidth(mContext);
        int itemHeight = Math.round(itemWidth * (float) 9 / (float) 16);

        // Square images get a smaller square slot
        if (holderData.height == holderData.width) {
            itemHeight = (int) Math.round(itemWidth * 0.4);
            itemWidth = itemHeight;
        }

        ViewGroup.LayoutParams viewParams = mParentLayout.getLayoutParams();
        viewParams.height = itemHeight;
        viewParams.width = itemWidth;

        if (holderData.hint != null) {
            mHintView.setText(holderData.hint);
        }

        // With no imageUri, the pending Glide load is cleared and the drawable removed, so a
        // recycled slot doesn't show the previous image.
        if (holderData.imageUri != null) {
            Glide.with(mContext).load(holderData.imageUri).into(mImageView);
        } else {
            Glide.clear(mImageView);
            mImageView.setImageDrawable(null);
        }

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(holderData);
    }

    /**
     * This replaces the base handler: there is no direct listener call and no clickUri or
     * isDisabled handling. The popup opens only when an item click listener is set and
     * createPopUpMenu returns a menu.
     */
    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            PopupMenu menu = createPopUpMenu(view);
            if (menu != null) {
                menu.show();
            }
        }
    }

    /**
     * Reads the schema from the tapped view's tag and returns null when showEditPopup is false.
     * "Pick from Gallery" is always offered, and "Remove Photo" only when an image is set. This
     * overload is separate from the base createPopUpMenu(View, ViewHolderBase) and ignores
     * menuItems.
     */
    public PopupMenu createPopUpMenu(View view) {
        WebSectionImageItemViewHolder.HolderSchema d = (WebSectionImageItemViewHolder.HolderSchema) view.getTag();
        if (d.showEditPopup == false)
            return null;
        PopupMenu menu = new PopupMenu(mContext, view);
        Menu m = menu.getMenu();
        // Sends selections to this class's onMenuItemClick, which knows these two ids.
        menu.setOnMenuItemClickListener(this);

        m.add(0, R.id.menu_pick_from_gallery, 0, "Pick from Gallery");
        if (d.imageUri != null) {
            m.add(0, R.id.menu_remove_image, 0, "Remove Photo");
        }

        return menu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        UserActions action = UserActions.CLICK;
        // Any id other than the two below leaves the action as CLICK.
        switch (itemId) {
            case R.id.menu_pick_from_gallery:
                action = UserActions.PICK_PHOTO;
                break;
            case R.id.menu_remove_image:
                action = UserActions.REMOVE_PHOTO;
                break;
        }

        if (mItemClickListener != null) {
            WebSectionImageItemViewHolder.HolderSchema d =
                    (WebSectionImageItemViewHolder.HolderSchema) itemView.getTag();
            // The position is read when the entry is chosen, not when the popup was opened.
            int position = getLayoutPosition();
            mItemClickListener.onItemClick(itemView, position, d, action);
        }

        return true;
    }
}
