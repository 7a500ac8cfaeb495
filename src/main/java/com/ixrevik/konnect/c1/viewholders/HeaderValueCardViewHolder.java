/*
 * Shows a heading and a value as two text views on a card. createViewHolder inflates the card and
 * registers the listener, and the constructor finds both views once. onBind copies the item's two
 * strings into them and tags the root with the item. getSampleData returns a ready item for
 * previews.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class HeaderValueCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * Identifier for this card kind, distinct from the other holders shown.
     */
    public static final int ViewType = 1007;

    public TextView heading;
    public TextView value;
    private Context mContext;

    public HeaderValueCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        heading = (TextView)itemView.findViewById(R.id.heading);
        value = (TextView)itemView.findViewById(R.id.value);
    }

    public static HeaderValueCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_value_card_container, parent, false);
        HeaderValueCardViewHolder viewHolder = new HeaderValueCardViewHolder(context, root);

        viewHolder.setOnItemClickListener(listener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data)
    {
        // Anything other than this HolderSchema makes the cast throw ClassCastException.
        HeaderValueCardViewHolder.HolderSchema item = (HeaderValueCardViewHolder.HolderSchema)data;

        heading.setText(item.heading);
        value.setText(item.value);
        mViewRoot.setTag(item);
    }

    public static ViewHolderBaseSchema getSampleData()
    {
        HeaderValueCardViewHolder.HolderSchema mockData = new HeaderValueCardViewHolder.HolderSchema();
        // type is set to the class's simple name, as every sample here does.
        mockData.type = HeaderValueCardViewHolder.class.getSimpleName();
        mockData.heading = "Title 01";
        mockData.value = "Sub Title 01";
        return mockData;
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        /**
         * Both fields are plain text; a null leaves the matching TextView empty.
         */
        public String value;
        public String heading;
    }
}
