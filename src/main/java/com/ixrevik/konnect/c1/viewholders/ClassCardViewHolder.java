/*
 * Shows a class as a card with a title, a subtitle, an image and an optional meta line. The
 * constructor finds the child views and routes clicks on the whole card to this holder, while
 * createViewHolder inflates the card layout and builds the holder. onBind fills the texts, shows
 * the meta view only when metaTitle is non-null, loads the image and tags the root with the
 * schema.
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

public class ClassCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1012;
    private Context mContext;
    public TextView mTitleView, mSubTitleView, mMetaTitleView;
    public ImageView mImageView;

    public ClassCardViewHolder(Context context, View view) {
        super(context, view);

        mTitleView = itemView.findViewById(R.id.title_view);
        mSubTitleView = itemView.findViewById(R.id.subtitle_view);
        mMetaTitleView = itemView.findViewById(R.id.metatitle_view);
        mImageView = itemView.findViewById(R.id.image_view);

        // Clicks anywhere on the card go to this holder's onClick.
        view.setOnClickListener(this);
    }

    public static ClassCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_card_container, parent, false);

        ClassCardViewHolder viewholder = new ClassCardViewHolder(context, view);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {


        HolderSchema content = (HolderSchema) data;

        mTitleView.setText(content.title);
        mSubTitleView.setText(content.subTitle);

        // Only null hides the meta view; an empty metaTitle still leaves it visible.
        if(content.metaTitle != null)
        {
            mMetaTitleView.setVisibility(View.VISIBLE);
        }
        else
        {
            mMetaTitleView.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);
        Utils.loadImage(content.imageUri, mImageView, mImageLoader);


        // Tagging the root with the schema ties the clicked card to its data.
        mViewRoot.setTag(content);
    }

    /**
     * Sample card with a title and subtitle; metaTitle stays null, so the meta view is hidden when
     * it is bound.
     */
    public static ViewHolderBaseSchema getSampleData()
    {

        HolderSchema content = new HolderSchema();
        content.type = ClassCardViewHolder.class.getSimpleName();
        content.title = "Preschool A";
        content.subTitle = "Riya Mehta . 7 students";

        return content;
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String imageUri;
        /**
         * onBind reads metaTitle only to check whether it is null.
         */
        public String subTitle, metaTitle;
    }

}
