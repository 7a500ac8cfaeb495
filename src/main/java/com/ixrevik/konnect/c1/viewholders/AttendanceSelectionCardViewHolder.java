/*
 * Shows one attendee or item as a selectable attendance card, with a title, an image loaded
 * through an ImageLoader made for each holder, and a check icon that follows the bound schema.
 * createViewHolder inflates the card layout and builds the holder. The constructor looks up the
 * child views and sends clicks on the root view to this holder. onBind copies isSelected into
 * isPresent, so the schema object carries the attendance result back to whoever owns the list, and
 * it stores that schema as the root's tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;

public class AttendanceSelectionCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * View-type key that picks this holder in a mixed list; it must differ from the ViewType
     * values of the other holders.
     */
    public static final int ViewType = 1024;
    public LinearLayout mTopView;
    public ImageView mImageView, mCheckImageView;
    public TextView mTitleView;
    public View mRoot;

    public AttendanceSelectionCardViewHolder(Context context, View view) {
        super(context, view);
        this.mContext = context;
        mRoot = view;

        mImageLoader = new ImageLoader(context);

        mTopView = itemView.findViewById(R.id.top_view);
        mTitleView = itemView.findViewById(R.id.title_view);
        mImageView = itemView.findViewById(R.id.icon_view);
        mCheckImageView = itemView.findViewById(R.id.checkImageView);

        mRoot.setOnClickListener(this);
    }

    public static AttendanceSelectionCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_selection_card_container, parent, false);

        AttendanceSelectionCardViewHolder viewholder = new AttendanceSelectionCardViewHolder(context, view);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {

        HolderSchema content = (HolderSchema) data;

        mTitleView.setText(content.title);
        Utils.loadImage(content.imageUri, mImageView, mImageLoader);

        // Storing the schema as the tag ties the clicked view to the data it shows.
        mRoot.setTag(content);

        // Selected rows are marked present with a green check and the others absent with a red
        // one. isPresent is rewritten on every bind, so it matches isSelected as of the last bind.
        if(content.isSelected)
        {
            content.isPresent = true;
            mCheckImageView.setImageResource(R.drawable.ic_check_circle_green_24dp);
        }
        else
        {
            mCheckImageView.setImageResource(R.drawable.ic_uncheck_circle_red_24dp);
            content.isPresent = false;
        }

        // Disabled cards skip this call, so only enabled cards pass mItemClickListener back
        // through setOnItemClickListener here.
        if(!content.isDisabled) {
            setOnItemClickListener(mItemClickListener);
        }
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        /**
         * Set by onBind from isSelected rather than by the caller.
         */
        public String imageUri;
        public boolean isPresent;
    }

}
