/*
 * Holds a single share-options row whose root view is tagged with its bound data. The constructor
 * looks up the action button image, and onBind tags the root with the schema before calling
 * updateLoginButtonImageSource. Instances come only from createViewHolder, since the constructor
 * is private.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class FacebookFeedShareOptionsViewHolder extends ViewHolderBase
                                        implements View.OnClickListener, IViewHolder
{
    public static final int ViewType = 1123;

    private static final String LOG_TAG = "FeedShareOptViewHolder";

    private boolean hasValidAccessToken = false;

    private ImageView actionButtonImageView = null;

    private FacebookFeedShareOptionsViewHolder self = this;

    /**
     * Private, so every instance goes through createViewHolder and gets its item click listener
     * set there.
     */
    private FacebookFeedShareOptionsViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        actionButtonImageView = (ImageView) itemView.findViewById(R.id.actionButtonImageView);
    }

    public static FacebookFeedShareOptionsViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        // Inflated with attachToRoot false, leaving the RecyclerView to attach the view.
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(
                        R.layout.facebook_feed_post_options_view_holder, parent, false);
        FacebookFeedShareOptionsViewHolder vh = new FacebookFeedShareOptionsViewHolder(context, itemView);
        vh.setOnItemClickListener(onItemClickListener);
        return vh;
    }

    private void updateLoginButtonImageSource() {
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);
        // The bound item must be this class's HolderSchema or the cast throws.
        final HolderSchema holderData = ((HolderSchema) item);
        mViewRoot.setTag(holderData);

        updateLoginButtonImageSource();
    }

    /**
     * Schema for this row; viewSize starts as "medium" unless the caller sets it, and both color
     * fields default to 0.
     */
    public static class  HolderSchema extends ViewHolderBaseSchema {
        public String iconUri;
        public int backgroundColor;
        public int titleColor;
        public String viewSize = "medium";
    }
}
