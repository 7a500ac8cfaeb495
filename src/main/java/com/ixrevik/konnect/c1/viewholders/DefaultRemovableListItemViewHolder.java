/*
 * Renders a removable list row whose cross button reports a removal request. onBind sets the
 * title, optional subtitle and image, and stores the schema as the root view's tag. It also
 * attaches a fresh cross-button listener that passes the row's position and tagged schema to the
 * item click listener with UserActions.REMOVE. createViewHolder inflates the layout and returns
 * the holder without registering any listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class DefaultRemovableListItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1019;

    public ImageView mImageView;
    public TextView mTitleText;
    public TextView mSubTitleText;
    public ImageView mCrossButton;


    public DefaultRemovableListItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        this.itemView.setClickable(true);
        this.itemView.setOnClickListener(this);
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        mCrossButton  = (ImageView) itemView.findViewById(R.id.button_cross);
    }


    public static DefaultRemovableListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.connection_add_listview_item, parent, false);
        DefaultRemovableListItemViewHolder viewHolder = new DefaultRemovableListItemViewHolder(context, view);

        return viewHolder;
    }


    @Override
    public void onBind(final Context context, int position, Object item) {

        HolderSchema schema = (HolderSchema) item;

        mViewRoot.setTag(schema);

        mTitleText.setText(schema.title);
        // Only null hides the subtitle; an empty string keeps the view visible with no text.
        if (schema.subTitle != null) {
            mSubTitleText.setText(schema.subTitle);
            mSubTitleText.setVisibility(View.VISIBLE);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }

        Utils.loadImage(schema.imageUri, mImageView, mImageLoader);

        setOnItemClickListener(mItemClickListener);

        // Each bind replaces the button's previous listener, so the button always acts on the
        // holder's current item.
        mCrossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position is read when the button is tapped, not taken from onBind's position
                // argument, so it stays correct after rows above are added or removed.
                int position = getLayoutPosition();

                // With no item click listener the tap does nothing.
                if (mItemClickListener != null) {
                    // This local shadows the outer schema; its value comes from itemView's tag at
                    // click time.
                    HolderSchema schema = (HolderSchema)itemView.getTag();

                    mItemClickListener.onItemClick(itemView, position, schema, UserActions.REMOVE);
                }
            }
        });
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String subTitle;
    }


}
