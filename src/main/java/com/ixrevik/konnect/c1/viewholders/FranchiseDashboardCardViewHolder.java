/*
 * Shows a card with a title, subtitle and image, built from a HolderSchema. createViewHolder
 * inflates the card layout, wraps it in this holder and passes the click listener to
 * setOnItemClickListener. The constructor looks up the views once, and onBind fills them from the
 * item on each bind, so a recycled holder shows only the latest item. getSampleData returns a
 * filled-in item for previews.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;

public class FranchiseDashboardCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * Identifier for this card kind; each holder shown here uses a different number.
     */
    public static final int ViewType = 1044;

    public TextView mTitleView;
    public ImageView mImageView;
    public TextView mSubTitleView;
    public ImageButton settingsButton;

    public ImageLoader mImageLoader;
    private Context mContext;

    public FranchiseDashboardCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        // Each holder gets its own ImageLoader, which onBind passes to Utils.loadImage.
        mImageLoader = new ImageLoader(context);
        mContext = context;

        mTitleView = (TextView)itemView.findViewById(R.id.title);
        mImageView = (ImageView)itemView.findViewById(R.id.image);
        mSubTitleView = (TextView)itemView.findViewById(R.id.subtitle);

        settingsButton = (ImageButton)itemView.findViewById(R.id.settingsButton);
    }

    public static FranchiseDashboardCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.franchise_dashboard_card_container, parent, false);
        FranchiseDashboardCardViewHolder viewHolder = new FranchiseDashboardCardViewHolder(context, root);

        viewHolder.setOnItemClickListener(listener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data)
    {
        // The cast throws ClassCastException if the adapter passes any other schema type.
        HolderSchema item = (HolderSchema)data;

        mTitleView.setText(item.title);
        mSubTitleView.setText(item.subTitle);
        Utils.loadImage(item.image, mImageView, mImageLoader);
        // Tagging the root with the item lets code that holds only the view read it back with
        // getTag.
        mViewRoot.setTag(item);
    }

    public static ViewHolderBaseSchema getSampleData()
    {
        HolderSchema mockData = new HolderSchema();
        mockData.type = FranchiseDashboardCardViewHolder.class.getSimpleName();
        mockData.title = "Alex Doe";
        // image holds a drawable resource id turned into text rather than a URL.
        mockData.image = String.valueOf(R.drawable.kid_dummy_image);
        return mockData;
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String image;
        public String subTitle;
        public String clickUri;
    }
}
