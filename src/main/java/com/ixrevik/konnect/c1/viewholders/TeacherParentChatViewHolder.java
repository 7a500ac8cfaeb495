/*
 * Shows a chat entry: a title, an image and a red badge with the number of pending conversations.
 * The factory inflates the row and attaches the caller's click listener. onBind fills the views
 * from a HolderSchema and shows the badge only when the count text is not exactly "0".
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

public class TeacherParentChatViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public TextView mTitleView;
    public ImageView mImageView;
    public TextView mPendingCount;

    public static final int ViewType = 1062;

    public TeacherParentChatViewHolder(Context context, View itemView) {
        super(context, itemView);
        // The context is kept so onBind can resolve the badge drawable from resources.
        mContext = context;

        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView)itemView.findViewById(R.id.image_view);
        mPendingCount = (TextView)itemView.findViewById(R.id.pendingCount);
        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static TeacherParentChatViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener clickListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rootView = layoutInflater.inflate(R.layout.teacher_parent_chat_container, parent, false);
        TeacherParentChatViewHolder viewHolder = new TeacherParentChatViewHolder(context, rootView);
        viewHolder.setOnItemClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {

        HolderSchema schema = (HolderSchema) item;

        mTitleView.setText(schema.title);
        Utils.loadImage(schema.image, mImageView,mImageLoader);
        // The schema is tagged on the item view so a click can be mapped back to its entry.
        itemView.setTag( schema);



        // The count is compared as text, so only the exact string "0" hides the badge; "00" or ""
        // would still show it. The field must be non-null because equals is called on it.
        if ( schema.pendingConversationCount.equals("0")) {

            mPendingCount.setVisibility(View.GONE);
        } else {

            mPendingCount.setVisibility(View.VISIBLE);
            mPendingCount.setText(schema.pendingConversationCount);
            // The red circle background is set each time the badge is shown, together with the
            // count text.
            mPendingCount.setBackground(mContext.getResources().getDrawable(R.drawable.icon_circle_red));
        }
        setOnItemClickListener(mItemClickListener);

    }




    /**
     * pendingConversationCount holds the badge text as a string, not a number.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String image;
        public String pendingConversationCount;

    }
}
