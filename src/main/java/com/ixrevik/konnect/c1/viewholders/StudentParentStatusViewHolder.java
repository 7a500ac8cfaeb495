/*
 * Shows a person's status row: a title, an optional subtitle, two info lines and an optional
 * profile image. createViewHolder inflates the row and attaches the caller's click listener. The
 * constructor caches the child views and routes row clicks to this holder. onBind reads a
 * HolderSchema and hides the subtitle and image views when their data is absent, so recycled rows
 * do not show leftover content.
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

public class StudentParentStatusViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    private TextView mTitleText;
    private TextView mSubTitleText;
    private TextView mPrimaryInfoTextView;
    private TextView mSecondaryInfoView;
    private ImageView mImageView;

    public static final int ViewType = 1066;


    public StudentParentStatusViewHolder(Context context, View itemView){
        super(context, itemView);

        // The row is made clickable so that taps reach the listener set just below.
        itemView.setClickable(true);
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView)itemView.findViewById(R.id.subtitle_text);
        mPrimaryInfoTextView = (TextView)itemView.findViewById(R.id.primary_info_text);
        mSecondaryInfoView = (TextView)itemView.findViewById(R.id.secondary_info_text);

       itemView.setOnClickListener(this);

    }

    public static StudentParentStatusViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rootView = layoutInflater.inflate(R.layout.student_parent_status_viewholder_item, parent, false);
        StudentParentStatusViewHolder viewHolder = new StudentParentStatusViewHolder(context, rootView);
        // The caller's listener is attached at creation, so clicks work before the first bind.
        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);
        // The item must be this class's HolderSchema, or the cast throws.
        HolderSchema schema = (HolderSchema) item;

        mTitleText.setText(schema.title);
        mPrimaryInfoTextView.setText(schema.primaryInfoText);
        mSecondaryInfoView.setText(schema.secondaryInfoText);

        // The subtitle is shown only when it is non-null and non-empty. Otherwise it is set to
        // GONE, so it takes no space and the row closes up.
        if(schema.subTitle!=null && !schema.subTitle.isEmpty()) {
            mSubTitleText.setText(schema.subTitle);
            mSubTitleText.setVisibility(View.VISIBLE);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }

        // Only a null URI hides the image. An empty string still leaves the view visible and is
        // passed to the loader.
        if(schema.imageUri!=null)
        {
            mImageView.setVisibility(View.VISIBLE);
            Utils.loadImage(schema.imageUri,mImageView,mImageLoader);
        } else {
            mImageView.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);
        // The root view carries the schema as its tag, so click handling can identify the bound
        // item.
        mViewRoot.setTag(schema);

    }



    /**
     * Row data; imageUri and subTitle may be null, and a null value hides the matching view.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public String primaryInfoText;
        public String secondaryInfoText;
        public String imageUri;
    }



}
