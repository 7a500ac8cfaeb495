/*
 * Binds a notification row with an image, an HTML-formatted title, an optional subtitle and meta
 * text, and accept and reject buttons for pending connection requests. Each button sends the
 * decision through Utils.changeRequestStatus with the notification id and ACCEPT or REJECT. A
 * FunctionCallback updates the row once the call succeeds. The outcome is recorded in the schema's
 * hasResponded flag, so later binds keep the buttons hidden. The callback only touches the views
 * while the holder's root tag is still the same schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public class SimpleNotificationViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1000 + 13;
    // Views
    public LinearLayout itemHolder;
    public ImageView mImageView;
    public TextView mTitleText;
    public TextView mSubTitleText;
    public TextView mMetaView;
    public Button acceptButton;
    public Button rejectButton;
    public View mAcceptRejectWrapper;

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public String imageUri;
        public String requestId;
        public String notificationId;
        public String reqType;
        public String metaText;
        /**
         * Set to true after a successful accept or reject, after which onBind hides the buttons.
         */
        public boolean hasResponded = false;
    }

    public SimpleNotificationViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemHolder = (LinearLayout) itemView.findViewById(R.id.item_holder);
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        acceptButton = (Button) itemView.findViewById(R.id.button_accept);
        rejectButton = (Button) itemView.findViewById(R.id.button_reject);
        mMetaView = (TextView) itemView.findViewById(R.id.meta_text);
        mAcceptRejectWrapper = itemView.findViewById(R.id.accept_reject_wrapper);

        // The whole row is made clickable with this holder as its handler once, at construction,
        // rather than on every bind.
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    public static SimpleNotificationViewHolder createViewHolder(Context mContext, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_listview_item, parent, false);
        SimpleNotificationViewHolder viewHolder = new SimpleNotificationViewHolder(mContext, view);
        viewHolder.setOnItemClickListener(listener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderData = (HolderSchema) item;
        // Update views
        mTitleText.setText(Html.fromHtml(holderData.title));

        if (holderData.subTitle != null) {
            mSubTitleText.setVisibility(View.VISIBLE);
            mSubTitleText.setText(holderData.subTitle);
        } else {
            mSubTitleText.setVisibility(View.GONE);
        }

        if (mMetaView != null) {
            mMetaView.setVisibility(View.VISIBLE);
            mMetaView.setText(holderData.metaText);
        } else {
            mMetaView.setVisibility(View.GONE);
        }

        // Buttons appear only for an unanswered notification with a non-empty requestId. For
        // example, hasResponded false with requestId "r1" shows them, while an empty id or
        // hasResponded true hides them.
        if (holderData.hasResponded || holderData.requestId == null || holderData.requestId.isEmpty()) {
            mAcceptRejectWrapper.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        } else {
            mAcceptRejectWrapper.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
        }

        // A non-null uri clears the placeholder colour (0 is transparent) before loading.
        // Otherwise the gray placeholder is shown and the drawable is cleared, so a recycled row
        // does not keep an old image.
        if (holderData.imageUri != null)
        {
            mImageView.setBackgroundColor(0);
            Utils.loadImage(holderData.imageUri,mImageView,mImageLoader);
        }
        else
        {
            mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.lighter_gray));
            mImageView.setImageDrawable(null);
        }

        // Captured so the request callbacks can reach this holder's views after onBind has
        // returned.
        final SimpleNotificationViewHolder holder = this;
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are required; if either is missing, the tap does nothing.
                if (holderData.requestId == null || holderData.notificationId == null)
                    return;
                onConnectionRequestAccept(holderData, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean result, ParseException e) {
                        // On error nothing changes, so the buttons remain and the user can tap
                        // again.
                        if (e != null)
                            return;
                        // The flag is set on the schema before the tag check, so a later bind of
                        // this item hides the buttons even if this holder has moved on.
                        holderData.hasResponded = true;
                        // Reference comparison: if the holder was recycled for another item while
                        // the request ran, its views now belong to that item and are left alone.
                        if (holder.mViewRoot.getTag() != holderData)
                            return;
                        holder.acceptButton.setVisibility(View.GONE);
                        holder.rejectButton.setVisibility(View.GONE);
                        holder.mSubTitleText.setVisibility(View.VISIBLE);
                        holder.mSubTitleText.setText("Request accepted");
                        holder.mAcceptRejectWrapper.setVisibility(View.GONE);
                    }
                });
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holderData.requestId == null || holderData.notificationId == null)
                    return;
                onConnectionRequestReject(holderData, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean result, ParseException e) {
                        // Same flow as the accept callback, except that the subtitle reads
                        // "Request removed".
                        if (e != null)
                            return;
                        holderData.hasResponded = true;
                        if (holder.mViewRoot.getTag() != holderData)
                            return;
                        holder.acceptButton.setVisibility(View.GONE);
                        holder.rejectButton.setVisibility(View.GONE);
                        holder.mSubTitleText.setVisibility(View.VISIBLE);
                        holder.mSubTitleText.setText("Request removed");
                        holder.mAcceptRejectWrapper.setVisibility(View.GONE);
                    }
                });
            }
        });
        setOnItemClickListener(mItemClickListener);
        // Stored last; the request callbacks compare against this tag to confirm the holder still
        // shows this schema.
        mViewRoot.setTag(holderData);
    }

    public boolean onConnectionRequestAccept(HolderSchema holderData, FunctionCallback<Boolean> callback) {
        return acceptConnection(holderData, true,callback);
    }

    public boolean onConnectionRequestReject(HolderSchema holderData, FunctionCallback<Boolean> callback) {
        return acceptConnection(holderData, false,callback);
    }

    /**
     * Returns false without any call when either id is missing, and true once the request is
     * handed to Utils.changeRequestStatus. Only notificationId is sent; requestId only gates the
     * call. The boolean does not report whether the change succeeded, which arrives through
     * callback.
     */
    private boolean acceptConnection(HolderSchema holderData, boolean accept, FunctionCallback<Boolean> callback) {
        if (holderData.requestId == null || holderData.notificationId == null)
            return false;

        UserActions action = accept ? UserActions.ACCEPT : UserActions.REJECT;
        Utils.changeRequestStatus(holderData.notificationId, action, callback);
        return true;
    }
}
