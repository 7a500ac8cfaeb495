/*
 * Shows one enquiry-detail row with a title, an optional subtitle and an optional icon; the bound
 * data decides whether the row and the icon respond to clicks. createViewHolder inflates the row
 * layout and attaches the shared item click listener, and the constructor caches the child views.
 * onBind then fills those views from a HolderSchema, which getSubItemWithActionSchema can build. A
 * non-empty clickAction turns the icon into a shortcut through actionImageOnClickAction, which
 * opens the dialer or a mail chooser and uses the row's title as the number or address.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class EnquirySeekerBasicDetailItemViewHolder extends ViewHolderBase
                                        implements View.OnClickListener,
                                        IViewHolder
{
    public static final int ViewType = 1082;

    private LinearLayout mActionView;
    public ImageView mIconImageView;
    public TextView  mActionTitleView;
    public TextView  mActionSubTitleView;
    public View mActionImageWrapper;
    private View mDividerView;

    /**
     * Looks up every child view once, so onBind only has to set text, visibility and sizes; each
     * id must exist in the inflated layout or its field stays null.
     */
    public EnquirySeekerBasicDetailItemViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mIconImageView = (ImageView) itemView.findViewById(R.id.action_image);
        mActionTitleView = (TextView) itemView.findViewById(R.id.action_title);
        mActionSubTitleView = (TextView) itemView.findViewById(R.id.action_subtitle);
        mActionImageWrapper = itemView.findViewById(R.id.action_image_wrapper);
        mDividerView = itemView.findViewById(R.id.divider);
        mActionView = (LinearLayout) itemView.findViewById(R.id.icon_with_action);
    }

    public static EnquirySeekerBasicDetailItemViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        // Inflates with attachToRoot false because the RecyclerView attaches item views itself;
        // passing parent keeps the layout params declared in the XML.
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.enquiry_seeker_basic_detail_viewholder_item, parent, false);
        EnquirySeekerBasicDetailItemViewHolder vh = new EnquirySeekerBasicDetailItemViewHolder(context, itemView);
        vh.setOnItemClickListener(onItemClickListener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        super.onBind(context, position, item);

        // The bound item must be this class's HolderSchema; any other type throws
        // ClassCastException here.
        final HolderSchema holderData = ((HolderSchema)item);

        // A null title clears nothing, so a recycled row keeps the title text it showed before.
        if(holderData.title != null) {
            mActionTitleView.setText(holderData.title);
        }

        // The subtitle and the icon wrapper are set to GONE when absent, so the row collapses
        // instead of leaving blank space.
        if(holderData.subTitle != null) {
            mActionSubTitleView.setText(holderData.subTitle);
            mActionSubTitleView.setVisibility(View.VISIBLE);
        }else {
            mActionSubTitleView.setVisibility(View.GONE);
        }

        if(holderData.iconUri != null) {
            mActionImageWrapper.setVisibility(View.VISIBLE);
            Utils.loadImage(holderData.iconUri, mIconImageView, mImageLoader);
        }else {
            mActionImageWrapper.setVisibility(View.GONE);
        }

        // The row gets this holder as click listener if any one of clickUri, a userAction other
        // than NONE, or clickListener is set; nothing here removes it, so a recycled row stays
        // clickable after being bound to data with none of these.
        if(holderData.clickUri != null || holderData.userAction != ViewHolderBase.UserActions.NONE
                || holderData.clickListener != null) {
            itemView.setOnClickListener(this);
        }
        int actionImageSize = (int )mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_large);
        int actionItemH = (int)mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_normal);
        // The row height comes from the normal item-height dimension passed through Utils.dpToPx;
        // the icon is then forced square at the normal image size, whatever image is loaded into
        // it.
        itemView.getLayoutParams().height = Utils.dpToPx(mContext, actionItemH);
        int actionImageH = (int)mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_normal);
        mIconImageView.getLayoutParams().height = actionImageH;
        mIconImageView.getLayoutParams().width = actionImageH;

        // Only a non-null, non-empty clickAction attaches the icon listener; the final holderData
        // is captured, so a click acts on the action and title bound at that time.
        if(holderData.clickAction != null && !holderData.clickAction.isEmpty()) {
            mActionImageWrapper.setOnClickListener(new View.OnClickListener() {
                 @Override
                public void onClick(View view) {
                    actionImageOnClickAction(holderData.clickAction, holderData.title);
                }
            });
        }
        // Tags the root view with the bound schema so code that holds only the view can reach its
        // data.
        mViewRoot.setTag(holderData);
    }

    /**
     * "phone_call" opens the dialer prefilled with "tel:" plus value. "send_mail" puts value as
     * the single recipient in EXTRA_EMAIL and shows a chooser with an empty title. Any other
     * action does nothing, and the method returns true in every case.
     */
    public boolean actionImageOnClickAction(String clickAction, String value){
        if(clickAction.equals("phone_call")){
            Intent in = new Intent(Intent.ACTION_DIAL);
            in.setData(Uri.parse("tel:"+value));
            mContext.startActivity(in);
        }else if(clickAction.equals("send_mail")){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            String[] values = new String[]{value};
            intent.putExtra(Intent.EXTRA_EMAIL, values);
            mContext.startActivity(Intent.createChooser(intent,""));
        }

        return true;
    }
    /**
     * Adds the row's own fields to the base schema; a null iconUri or subTitle hides the matching
     * view, and clickAction chooses the icon's behaviour in actionImageOnClickAction.
     */
    public static class  HolderSchema extends ViewHolderBaseSchema {
        public String iconUri;
        public String subTitle;
        public String clickAction;
    }

    /**
     * Builds a schema whose type is this class's simple name, filled with the given title,
     * subtitle, icon URI and click action.
     */
    public static HolderSchema getSubItemWithActionSchema(String title, String subTitle,
                                                          String imageUri, Uri clickUri, String label, String clickAction) {
        HolderSchema itemData = new HolderSchema();
        itemData.type = EnquirySeekerBasicDetailItemViewHolder.class.getSimpleName();
        itemData.title = title;
        itemData.subTitle = subTitle;
        itemData.iconUri = imageUri;
        itemData.clickAction = clickAction;

        return itemData;
    }
}
