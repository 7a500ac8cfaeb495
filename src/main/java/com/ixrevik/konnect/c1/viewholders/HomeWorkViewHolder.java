/*
 * Shows a homework card with a title, subtitle, meta line, optional body, optional image and an
 * optional start/end time row. The constructor finds every view once and makes the whole row
 * clickable. onBind runs the base bind first, fills the texts, then sets each optional part's
 * visibility from the item. Because holders are reused, each optional part is explicitly shown or
 * hidden on every bind instead of keeping the state a previous item left. createViewHolder
 * inflates the layout and registers the listener.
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

public class HomeWorkViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1055;

    private TextView mTitleText;
    private TextView mBodyText;
    private TextView mSubTitleText;
    private TextView mMetaTitleText;
    private ImageView mImageView;

    private View mTimeRow;
    private View mStartTimeWrapper;
    private TextView mStartTimeTitle;
    private TextView mStartTimeValue;
    private View mEndTimeWrapper;
    private TextView mEndTimeTitle;
    private TextView mEndTimeValue;

    public HomeWorkViewHolder(Context context, View itemRoot)
    {
        super(context, itemRoot);
        // Together with the setOnClickListener(this) below, taps anywhere on the card go to this
        // holder's onClick.
        itemRoot.setClickable(true);

        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mBodyText = (TextView)itemView.findViewById(R.id.body_text);
        mSubTitleText = (TextView)itemView.findViewById(R.id.subtitle_text);
        mMetaTitleText = (TextView)itemView.findViewById(R.id.meta_text);
        mImageView = (ImageView)itemView.findViewById(R.id.imageView);

        mTimeRow = itemView.findViewById(R.id.timeRow);
        mStartTimeWrapper = itemView.findViewById(R.id.startTimeWrapper);
        mStartTimeTitle = (TextView) itemView.findViewById(R.id.startTimeTitle);
        mStartTimeValue = (TextView) itemView.findViewById(R.id.startTimeValue);
        mEndTimeWrapper = itemView.findViewById(R.id.endTimeWrapper);
        mEndTimeTitle = (TextView) itemView.findViewById(R.id.endTimeTitle);
        mEndTimeValue = (TextView) itemView.findViewById(R.id.endTimeValue);

        itemView.setOnClickListener(this);
    }

    public static HomeWorkViewHolder createViewHolder(final Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_viewholder_item, parent, false);

        HomeWorkViewHolder viewHolder = new HomeWorkViewHolder(context, view);
        viewHolder.setOnItemClickListener(listener);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data)
    {
        super.onBind(context, position, data);
        HomeWorkViewHolder.HolderSchema item = (HomeWorkViewHolder.HolderSchema) data;

        mTitleText.setText(item.title);
        mSubTitleText.setText(item.subTitle);
        mMetaTitleText.setText(item.metaTitle);
        mBodyText.setText(item.bodyText);

        // The body shows only when bodyText has at least one character; both null and "" hide it,
        // so an empty body takes no space.
        if (item.bodyText != null && !item.bodyText.isEmpty())
        {
            mBodyText.setVisibility(View.VISIBLE);
        }
        else
        {
            mBodyText.setVisibility(View.GONE);
        }

        // Only null hides the image; an empty imageUri still goes to Utils.loadImage and leaves
        // the view visible.
        if (item.imageUri != null)
        {
            Utils.loadImage(item.imageUri, mImageView, mImageLoader);
            mImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mImageView.setVisibility(View.GONE);
        }

        // With hasTimeRow false the whole row is hidden and the end-time branch is skipped; with
        // hasTimeRow true and hasEndTime false, the start time shows and only the end part is
        // hidden.
        if (item.hasTimeRow)
        {
            mTimeRow.setVisibility(View.VISIBLE);
            mStartTimeTitle.setText(item.startTimeTitle);
            mStartTimeValue.setText(item.startTimeValue);

            if (item.hasEndTime)
            {
                mEndTimeWrapper.setVisibility(View.VISIBLE);
                mEndTimeTitle.setText(item.endTimeTitle);
                mEndTimeValue.setText(item.endTimeValue);
            }
            else
            {
                mEndTimeWrapper.setVisibility(View.GONE);
            }
        }
        else
        {
            mTimeRow.setVisibility(View.GONE);
        }

        // Passes the stored listener back to setOnItemClickListener on each bind.
        this.setOnItemClickListener(mItemClickListener);
        // Tags the root with the item so it can be read back from the view with getTag.
        mViewRoot.setTag(item);
    }

    public static ViewHolderBaseSchema getSampleData()
    {
        HolderSchema mockData = new HolderSchema();
        mockData.type = HomeWorkViewHolder.class.getSimpleName();
        mockData.title = "Sample Singh";
        // The sample sets no image, body or time row, so onBind hides all three.
        mockData.backingData = null;
        mockData.subTitle = "Member";

        return mockData;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String bodyText;
        public String subTitle;
        public String metaTitle;

        /**
         * Both flags default to false, so a schema that sets neither shows no time row.
         */
        public boolean hasTimeRow = false;

        public String startTimeTitle;
        public String startTimeValue;

        public boolean hasEndTime = false;
        public String endTimeTitle;
        public String endTimeValue;
    }
}
