/*
 * List row for a connection, showing an icon, a title and an optional subtitle next to a settings
 * button. createViewHolder inflates the row and attaches the given listener. onBind fills the
 * views and tags the root and the settings button with the bound HolderSchema. A click on the row
 * or on the settings button passes the clicked view, together with this holder, to createPopUpMenu
 * and shows the popup it returns.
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

public class ConnectionEditListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public TextView mTitleText;
    public TextView mSubTitleText;

    public ImageView mImageView;
    private ImageView mSettingsView;

    public View parentView;

    public static final int ViewType = 1016;

    public ConnectionEditListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true );
        itemView.setOnClickListener(this);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView)itemView.findViewById(R.id.subtitle_text);
        mSettingsView = (ImageView)itemView.findViewById(R.id.settings_button);
    }

    /* Static Creater Method ***********************************************************************/
    public static ConnectionEditListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.connection_edit_listview_item, parent, false);
        final ConnectionEditListItemViewHolder holder = new ConnectionEditListItemViewHolder(context, vw);
        holder.setOnItemClickListener(l);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema viewData = (HolderSchema)data;
        mViewRoot.setTag(viewData);
        setOnItemClickListener(mItemClickListener);
        mTitleText.setText(viewData.title);
        mSubTitleText.setVisibility(View.VISIBLE);
        // A null or empty subTitle leaves the subtitle text as it was, even though the view is
        // made visible above.
        if(viewData.subTitle!= null && !viewData.subTitle.isEmpty()) {
            mSubTitleText.setText(viewData.subTitle);
        }
        Utils.loadImage(viewData.imageUri, mImageView, mImageLoader);


        // Tagging the button here lets the popup built on click find this row's data.
        mSettingsView.setTag(viewData);
        final ConnectionEditListItemViewHolder holder = this;
        mSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPopUpMenu(view, holder).show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        createPopUpMenu(view, this).show();

    }

    /**
     * isTeacherRow and supportsTeacher default to false and entityType to "user"; none of these,
     * nor isCurrentUserAdmin or isAdminRow, is read by onBind.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public boolean isCurrentUserAdmin;
        public boolean isAdminRow;
        public boolean isTeacherRow = false;
        public String imageUri;
        public boolean supportsTeacher = false;
        public String entityType ="user";
    }
}
