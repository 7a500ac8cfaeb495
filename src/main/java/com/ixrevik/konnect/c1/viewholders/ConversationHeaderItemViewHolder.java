/*
 * Row for one conversation in a message list. The constructor caches the sender icon, title,
 * preview, subject and meta views, and createViewHolder inflates the layout and attaches the given
 * listener. onBind writes the title, message preview and subject, and loads the sender icon
 * through Utils.loadImage. It shows the meta line only when that line has text.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Communication.RecipientResponseSchema;
import com.ixrevik.konnect.c1.util.Utils;

public class ConversationHeaderItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    private TextView mTitleText;
    private TextView mPreviewText;
    private TextView mMetaText;
    private ImageView mImageView;
    private TextView mSubjectText;

    private MixedListAdapter mListAdapter;

    public static final int ViewType = 1050;

    public ConversationHeaderItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        // The row is made clickable, but no click listener is registered on it in this
        // constructor.
        itemView.setClickable(true );

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mPreviewText = (TextView)itemView.findViewById(R.id.preview_text);
        mMetaText = (TextView)itemView.findViewById(R.id.meta_text);
        mSubjectText = (TextView)itemView.findViewById(R.id.subject_text);
    }

    /* Static Creater Method ***********************************************************************/
    public static ConversationHeaderItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_header_item_view_holder, parent, false);
        final ConversationHeaderItemViewHolder holder = new ConversationHeaderItemViewHolder(context, vw);
        holder.setOnItemClickListener(l);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema viewData = (HolderSchema)data;

        mTitleText.setText(viewData.title);
        mPreviewText.setText(viewData.messageText);
        mSubjectText.setText(viewData.subjectText);

        Utils.loadImage(viewData.senderIcon, mImageView, mImageLoader);
        // Visibility is set in both branches because the same holder is bound again for other rows
        // and must not keep the previous row's state. A null metaText hides the line, while an
        // empty string keeps it visible with no text.
        if(viewData.metaText != null) {
            mMetaText.setVisibility(View.VISIBLE);
            mMetaText.setText(viewData.metaText);
        } else{
            mMetaText.setVisibility(View.GONE);
        }
    }

    /**
     * recipients travels with the row data but is not read by onBind.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String senderIcon;
        public String subjectText;
        public String messageText;
        public String metaText;
        public RecipientResponseSchema recipients;
    }
}
