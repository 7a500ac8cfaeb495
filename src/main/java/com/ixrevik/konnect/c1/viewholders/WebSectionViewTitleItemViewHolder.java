/*
 * Shows a section title with an edit icon and an optional divider below it. The edit icon and the
 * whole row both send clicks to this holder's own onClick, and the schema becomes the root view's
 * tag for that handling. From the schema, onBind reads only title and dividerItem.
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

public class WebSectionViewTitleItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1107;

    private ImageView mEditImageView;
    private TextView mTitleText;
    private View mDividerView;

    public static class HolderSchema extends ViewHolderBaseSchema {

        public String imageUri;
        public String subTitle;
        /**
         * A boxed Boolean that defaults to true; setting it to null would make the check in onBind
         * throw when unboxing.
         */
        public Boolean dividerItem = true;

        public HolderSchema() {
        }
    }

    public WebSectionViewTitleItemViewHolder(Context context, View view) {
        super(context, view);

        itemView.setClickable(true);

        mEditImageView = (ImageView) itemView.findViewById(R.id.editImageView);
        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mDividerView = itemView.findViewById(R.id.divider);

        itemView.setOnClickListener(this);
    }

    public static WebSectionViewTitleItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_section_title_viewholder_item, parent, false);
        WebSectionViewTitleItemViewHolder holder = new WebSectionViewTitleItemViewHolder(context,view);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, Object data) {
        super.onBind(context, position, data);
        final HolderSchema holderData = (HolderSchema) data;

        this.mTitleText.setText(holderData.title);

        // The edit icon shares the row's click handler, so both taps go through this holder's
        // onClick.
        mEditImageView.setOnClickListener(this);

        // The divider is hidden with GONE rather than INVISIBLE, so it takes no space when off.
        if (holderData.dividerItem) {
            mDividerView.setVisibility(View.VISIBLE);
        } else {
            mDividerView.setVisibility(View.GONE);
        }
        this.setOnItemClickListener(mItemClickListener);
        // The tag lets click handling recover the title schema from the view.
        mViewRoot.setTag(holderData);
    }
}
