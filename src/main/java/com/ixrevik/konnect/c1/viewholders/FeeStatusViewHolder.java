/*
 * Shows one status line: onBind sets the title and colours it with schema.titleColor, or with the
 * body_text_1 resource colour when titleColor is 0. getHolderDate builds such a schema from a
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

public class FeeStatusViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1093;

    public TextView titleView;

    public FeeStatusViewHolder(Context context, View itemView) {
        super(context, itemView);

        mContext = context;

        titleView = itemView.findViewById(R.id.title);
    }

    public static FeeStatusViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_status_viewholder, parent, false);

        FeeStatusViewHolder viewHolder = new FeeStatusViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(onItemClickListener);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object o) {
        super.onBind(context, position, o);

        HolderSchema schema = (HolderSchema) o;

        titleView.setText(schema.title);
        // Zero means no colour was given, so fully transparent 0x00000000 cannot be requested; a
        // value such as 0xFFFF0000 shows red text.
        if(schema.titleColor != 0) {
            titleView.setTextColor(schema.titleColor);
        } else {
            titleView.setTextColor(mContext.getResources().getColor(R.color.body_text_1));
        }
    }

    public static HolderSchema getHolderDate(String title) {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeStatusViewHolder.class.getSimpleName();
        holderSchema.title = title;
        return holderSchema;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public int titleColor;

        /**
         * Sets type here, so schemas created directly with new carry this class's simple name too.
         */
        public HolderSchema() {
            type = FeeStatusViewHolder.class.getSimpleName();
        }
    }
}
