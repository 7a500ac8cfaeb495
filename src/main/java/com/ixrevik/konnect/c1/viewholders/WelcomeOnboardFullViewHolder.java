/*
 * A full-view onboarding item offering to connect using a code. getHolderData builds a schema
 * whose type is this class's simple name, for adding the item to a list. onBind wires the
 * enter-code view to open ConnectUsingCodeDialog and tags the item view with the schema. mSkipView
 * is looked up, but nothing here attaches a listener to it.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.ui.widget.ConnectUsingCodeDialog;

public class WelcomeOnboardFullViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1052;

    public View mEnterCodeView;
    public View mSkipView;

    public static class HolderSchema extends ViewHolderBaseSchema {

        public HolderSchema () {
        }
    }

    public static HolderSchema getHolderData() {
        HolderSchema d = new HolderSchema();
        // The type is set to the class's simple name, matching how other schemas here label
        // themselves.
        d.type = WelcomeOnboardFullViewHolder.class.getSimpleName();
        return d;
    }

    public WelcomeOnboardFullViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mEnterCodeView = itemView.findViewById(R.id.enter_code);
        mSkipView = itemView.findViewById(R.id.skip_text);
        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static WelcomeOnboardFullViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.welcome_onboard_full_view_holder, parent, false);
        WelcomeOnboardFullViewHolder holder = new WelcomeOnboardFullViewHolder(context, view);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;

        mEnterCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and shows a new dialog, using the Context passed to onBind.
                new ConnectUsingCodeDialog(context).show();
            }
        });

        // Unlike the other holders, which tag mViewRoot, this one stores the schema on itemView.
        itemView.setTag(holderData);
        this.setOnItemClickListener(mItemClickListener);
    }
}
