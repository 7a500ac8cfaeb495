/*
 * Section header row in a conversation list that displays a single line of text. The constructor
 * finds the header text view and registers the holder as the row's click handler. createViewHolder
 * inflates the layout and attaches the given listener, and onBind sets the text from the schema's
 * title.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class ConversationHeaderViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    private TextView mTitleText;
    public static final int ViewType = 1071;

    public ConversationHeaderViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true );
        mTitleText = (TextView)itemView.findViewById(R.id.header_text);
        itemView.setOnClickListener(this);
    }

    /* Static Creater Method ***********************************************************************/
    public static ConversationHeaderViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_header_view_holder, parent, false);
        final ConversationHeaderViewHolder holder = new ConversationHeaderViewHolder(context, vw);
        holder.setOnItemClickListener(l);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema viewData = (HolderSchema)data;

        mTitleText.setText(viewData.title);
    }


    /**
     * Only the inherited title is displayed; subTitle is not read by onBind.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
    }
}
