/*
 * Shows one log line as a message text and a meta text underneath. getDefaultSchema builds the
 * schema from a message and a kid value, and createViewHolder inflates the row and sets the click
 * listener. onBind runs the base onBind first, then sets both texts and stores the schema as the
 * root view's tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class LogEntryItemViewHolder extends ViewHolderBase implements
        View.OnClickListener, IViewHolder {

    public static final int ViewType = 1094;

    public TextView mLogMessage;
    public TextView mLogMeta;

    public LogEntryItemViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mLogMessage = (TextView) itemView.findViewById(R.id.log_message);
        mLogMeta = (TextView) itemView.findViewById(R.id.log_meta);
    }

    public static LogEntryItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                       OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.logentry_item_view_holder, parent, false);
        LogEntryItemViewHolder holder = new LogEntryItemViewHolder(context, view);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // Unlike the other holders here, this one runs the base onBind first, so any setup done
        // there happens before the texts are set.
        super.onBind(context, position, object);
        HolderSchema itemData = (HolderSchema) object;
        mLogMessage.setText(itemData.title);
        mLogMeta.setText(itemData.metaTitle);
        mViewRoot.setTag(itemData);
    }


    public static class HolderSchema extends ViewHolderBaseSchema {
        /**
         * This is the only extra field; the message text itself lives in the inherited title
         * field.
         */
        public String metaTitle;
    }

    /**
     * message goes into title and kid into metaTitle, which onBind shows in log_message and
     * log_meta respectively.
     */
    public static HolderSchema getDefaultSchema(String message, String kid) {
        HolderSchema holder = new HolderSchema();
        holder.type = LogEntryItemViewHolder.class.getSimpleName();
        holder.title = message;
        holder.metaTitle = kid;
        return holder;
    }
}
