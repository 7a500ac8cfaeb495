/*
 * Renders a square tile with a title, an image in either a bezel view or a plain square view, and
 * a check mark for selection. onBind sets the schema's userAction from its selection and sizes the
 * tile and image from the schema's size strings. It then shows one image view, hides the other,
 * loads the image into the visible one and stores the schema as the root tag. createViewHolder
 * inflates the layout and registers the caller's click listener.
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

public class DefaultSquareItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1030;

    private ImageView mBezelImageView, mSquareImageView;
    private TextView  mTitleText;
    private ImageView mSelectionBox;

    public DefaultSquareItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);

        mBezelImageView = (ImageView) itemView.findViewById(R.id.imageBezel);
        mSquareImageView = (ImageView) itemView.findViewById(R.id.imageSquare);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSelectionBox = (ImageView) itemView.findViewById(R.id.checkbox);

        itemView.setOnClickListener(this);
    }



    public static DefaultSquareItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.default_square_viewholder_item, parent, false);
        DefaultSquareItemViewHolder viewHolder = new DefaultSquareItemViewHolder(context, view);
        viewHolder.setOnItemClickListener(clickListener);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, int position, Object item) {
        HolderSchema schema = (HolderSchema) item;
        mTitleText.setText(schema.title);

        // userAction is set to the opposite of the current state: a selected tile gets UNCHECK, an
        // unselected one CHECK. The value is written into the schema, which also becomes the root
        // tag.
        if (schema.isSelected) {
            schema.userAction = UserActions.UNCHECK;
            mSelectionBox.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else {
            schema.userAction = UserActions.CHECK;
            // Resource 0 clears the image, so no check mark is drawn.
            mSelectionBox.setImageResource(0);
        }
        // "normal" and "large" pick a height; any other string leaves the height as it is. The
        // default is "large".
        if (schema.viewSize.equals("normal")) {
            // getDimension returns pixels as a float, and the cast truncates, so 120.6 px becomes
            // 120.
            itemView.getLayoutParams().height = (int)mContext.getResources().getDimension(R.dimen.list_square_item_height_normal);
        } else if (schema.viewSize.equals("large")) {
            itemView.getLayoutParams().height = (int)mContext.getResources().getDimension(R.dimen.list_square_item_height_large);
        }
        // Any imageSize other than "small", including the default "", gives the xlarge size.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_xlarge);
        if (schema.imageSize.equals("small")) {
            size = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_large);
        }
        ImageView iv;
        // After this branch exactly one of the two image views is visible, and iv names it for
        // sizing and loading.
        if (schema.isImageBezel) {
            iv = mBezelImageView;
            iv.setVisibility(View.VISIBLE);
            mSquareImageView.setVisibility(View.GONE);
        } else {
            iv = mSquareImageView;
            mBezelImageView.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        }

        // Width and height both take size, so the image stays square.
        iv.getLayoutParams().height = size;
        iv.getLayoutParams().width = size;

        Utils.loadImage(schema.imageUri, iv, mImageLoader);

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(schema);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String subTitle;
        public String imageSize = "";
        public String viewSize = "large";
        public Boolean isImageBezel = true;
    }

    /**
     * Uses the schema defaults: a large, unselected tile with an xlarge image in the bezel view.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = DefaultSquareItemViewHolder.class.getSimpleName();
        schema.title = "Sample Singh";
        schema.backingData = null;
        schema.subTitle = null;
        return schema;
    }

}
