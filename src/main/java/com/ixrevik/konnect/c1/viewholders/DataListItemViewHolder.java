/*
 * Binds a generic row with an icon, a title and a subtitle, such as a contact entry. onBind loads
 * the image through Utils.loadImage with the base class's image loader and shows the subtitle only
 * when it is non-empty. It then picks the click behaviour from the schema. An explicit clickUri or
 * clickListener shows the edit button, while an item with only an intent gets a listener that
 * launches that intent. getSampleData builds a phone row whose intent opens the dialer.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class DataListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1036;
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mSubTitleText;

    public DataListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        mImageView = (ImageView) itemView.findViewById(R.id.data_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle);
        itemView.setOnClickListener(this);
    }

    public static DataListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_list_viewholder_item, parent, false);
        DataListItemViewHolder viewHolder = new DataListItemViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema item = (HolderSchema) data;
        mTitleText.setText(item.title);
        final Intent intentValue = item.intent;
        // A null or empty subtitle leaves the subtitle view untouched; only a non-empty one is
        // made visible and filled in.
        if (item.subTitle != null && !item.subTitle.isEmpty()) {
            mSubTitleText.setVisibility(View.VISIBLE);
            mSubTitleText.setText(item.subTitle);
        }
        Utils.loadImage(item.imageUri, mImageView, mImageLoader);

        // Without an explicit click target, a click launches the item's intent
        if (intentValue != null && item.clickUri == null && item.clickListener == null) {
            this.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View viewRoot, int position, Object userData, UserActions action) {
                    DataListItemViewHolder.this.mContext.startActivity(intentValue);
                }
            });
        }

        if (item.clickUri == null && item.clickListener == null) {
            mEditButton.setVisibility(View.GONE);
        } else {
            mEditButton.setVisibility(View.VISIBLE);
        }

        // The holder itself handles edit-button taps, alongside the row click registered in the
        // constructor.
        mEditButton.setOnClickListener(this);
        mViewRoot.setTag(item);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public String imageUri;
        public Intent intent;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema item = new HolderSchema();
        item.type = DataListItemViewHolder.class.getSimpleName();
        item.title = "+1-555-0100";
        item.subTitle = "Mobile";
        // The icon is a drawable resource id turned into a string and passed through imageUri like
        // any other image reference.
        item.imageUri = String.valueOf(R.drawable.ic_local_phone_white_36dp);
        item.intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "+1-555-0100"));
        item.backingData = null;
        return item;
    }
}
