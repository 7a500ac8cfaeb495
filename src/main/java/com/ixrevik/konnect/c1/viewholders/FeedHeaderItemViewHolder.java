/*
 * Binds the header row of a feed post: sender icon, title, preview text, an optional meta line and
 * an optional subtitle rendered from HTML. Tapping the subtitle opens a list of the entities the
 * post was shared with, but only when it was not shared with all recipients and more than two
 * entities are listed.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.List;

/*
 * View holder for handling Feed header view (eg Updates from the group )
 */
public class FeedHeaderItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1048; // any unique number

    private MixedListAdapter mListAdapter;
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mPreviewText;
    private TextView mMetaText;
    private TextView mSubtitleText;

    /**
     * Makes the row clickable and looks up its child views once, so each bind only fills them.
     */
    public FeedHeaderItemViewHolder(Context context, View root) {
        super(context, root);

        itemView.setClickable(true);

        //Binding the header view
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mPreviewText = (TextView) itemView.findViewById(R.id.preview_text);
        mSubtitleText = (TextView) itemView.findViewById(R.id.text_subtitle);
        mMetaText = (TextView) itemView.findViewById(R.id.meta_text);
    }

    /**
     * Unlike a bare constructor call, this factory also registers the item click listener on the
     * new holder.
     */
    public static FeedHeaderItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                          OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_header_item_view_holder, parent, false);
        FeedHeaderItemViewHolder viewHolder = new FeedHeaderItemViewHolder(context, view);

        viewHolder.setOnItemClickListener(listener);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {

        final HolderSchema holderData = (HolderSchema) data;

        //Setting the title in the header view
        mTitleText.setText(holderData.title);
        //Setting the preview text and the profile icon in the header view
        mPreviewText.setText(holderData.previewText);

        Utils.loadImage(holderData.senderIcon, mImageView, mImageLoader);

        //Setting meta text in the header view
        if(holderData.metaText != null) {
            // Only null hides the meta line; an empty string keeps it visible with no text.
            mMetaText.setVisibility(View.VISIBLE);
            mMetaText.setText(holderData.metaText);
        } else {
            mMetaText.setVisibility(View.GONE);
        }

        if(holderData.subTitle != null && !holderData.subTitle.isEmpty()) {
            mSubtitleText.setVisibility(View.VISIBLE);
            // The subtitle is parsed as HTML, so markup in it is rendered rather than shown as
            // literal tags.
            mSubtitleText.setText(Html.fromHtml(holderData.subTitle));
            mSubtitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasAllRecipient is checked first, so entityItems is read only when it is
                    // false and must then be non-null; with 3 entities the dialog opens, with 2 or
                    // fewer the tap does nothing.
                    if (!holderData.hasAllRecipient && holderData.entityItems.size() > 2) {
                        EntityListDialog dialog =
                                new EntityListDialog(mContext, "Shared with", holderData.entityItems);
                        dialog.show();
                    }
                }
            });
        } else {
            mSubtitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Header data; entityItems is read only by the subtitle tap handler, and a null metaText or an
     * empty subTitle hides its line.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String senderIcon;
        public String previewText;
        public String metaText;
        public String subTitle;
        public boolean hasAllRecipient;
        public List<EntityListDialog.EntitySchema> entityItems;
    }
}
