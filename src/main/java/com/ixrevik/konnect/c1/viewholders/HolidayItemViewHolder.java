/*
 * Shows a single image loaded with Glide from a URI string. createViewHolder inflates the image
 * layout, and the constructor finds the ImageView. onBind hands the item's itemUri to Glide, which
 * loads it asynchronously and fades it in.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class HolidayItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * Identifier for this item kind, distinct from the other holders shown.
     */
    public static final int ViewType = 1124;

    private View mRoot;

    private LinearLayout mTopView;

    private ImageView mImageView;

    public HolidayItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;
        mRoot = itemView;

        mImageView = (ImageView)itemView.findViewById(R.id.image_view);
    }

    public static HolidayItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_image_view_container, parent, false);
        HolidayItemViewHolder viewHolder = new HolidayItemViewHolder(context, root);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data)
    {
        HolderSchema item = (HolderSchema)data;

        Uri.parse(item.itemUri);

        // Glide.with(mContext) ties the load to that context's lifecycle, and into() replaces any
        // load still pending for this ImageView, so a recycled holder does not end up showing an
        // older image.
        Glide.with(mContext)
            .load(item.itemUri)
            .crossFade()
            .into(mImageView);
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String itemUri;
    }

}
