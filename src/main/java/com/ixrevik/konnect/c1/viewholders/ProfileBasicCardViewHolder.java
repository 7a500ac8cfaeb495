/*
 * Binds a profile summary card: the title, an optional subtitle and a logo image loaded through an
 * ImageLoader created per holder. createViewHolder inflates the layout and attaches the item click
 * listener, then onBind fills the views from a HolderSchema and tags the root view with it.
 * getSampleData builds a demonstration record whose image is a drawable resource id written as a
 * string.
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

public class ProfileBasicCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public TextView profileTitle;
    public TextView profileSubTitle;
    public ImageView profileLogo;
    public ImageView coverImage;
    public LinearLayout backgrounLayout;

    /**
     * Each holder creates two loaders of its own in the constructor; onBind loads the logo through
     * mImageLoader.
     */
    public ImageLoader mCoverImageLoader;
    public ImageLoader mImageLoader;
    public static final int ViewType = 1043;

    /**
     * This private field hides the inherited mContext, so code in this class reads this copy.
     */
    private Context mContext;

    public ProfileBasicCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mImageLoader = new ImageLoader(context);
        mCoverImageLoader = new ImageLoader(context);
        mContext = context;
        profileTitle = (TextView) itemView.findViewById(R.id.title);
        profileSubTitle = (TextView) itemView.findViewById(R.id.sub_title);
        profileLogo = (ImageView) itemView.findViewById(R.id.logo);
        coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
        backgrounLayout = (LinearLayout) itemView.findViewById(R.id.background_layout);
    }


    // Creates a new view holder using the given layout with item click listener
    public static ProfileBasicCardViewHolder createViewHolder(Context context, ViewGroup parent,
                                                              OnItemClickListener itemClickListener) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.profile_basic_card_container, parent, false);

        ProfileBasicCardViewHolder holder = new ProfileBasicCardViewHolder(context, rootView);
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object record) {
        // The base binding runs first, then the record is cast, so it must be a HolderSchema or a
        // ClassCastException follows.
        super.onBind(context, position, record);
        HolderSchema schema = (HolderSchema) record;
        profileTitle.setText(schema.title);
        // A null subtitle hides its view instead of showing empty text.
        if (schema.subTitle != null)
            profileSubTitle.setText(schema.subTitle);
        else {
            profileSubTitle.setVisibility(View.GONE);
        }
        Utils.loadImage(schema.image, profileLogo, mImageLoader);

        // Re-applies the stored listener so clicks on the rebound item still reach it, and the
        // root tag carries the schema for that handler.
        setOnItemClickListener(mItemClickListener);
        mViewRoot.setTag(schema);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String image;
        public String coverImage;
        public String subTitle;
    }


    public static ViewHolderBaseSchema getSampleData(){
        HolderSchema scheme = new HolderSchema();
        scheme.type = ProfileBasicCardViewHolder.class.getSimpleName();
        scheme.title = "Alex Sample";
        // The image field carries the launcher icon's resource id turned into text by string
        // concatenation.
        scheme.image = R.drawable.ic_launcher + "";
        return scheme;
    }

}
