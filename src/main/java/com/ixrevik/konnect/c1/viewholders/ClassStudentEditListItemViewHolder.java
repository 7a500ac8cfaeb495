/*
 * List row for a class or school member with a popup of actions whose wording depends on the
 * context the list is shown in. The constructor caches the icon, title, subtitle and settings
 * button and makes the row clickable. onBind fills the views and tags the root and the settings
 * button with the row's HolderSchema. A click on either builds the popup from the clicked view's
 * tag. onMenuItemClick turns the chosen item into a UserActions value and passes it, with the item
 * view's tag and layout position, to the item click listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class ClassStudentEditListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, PopupMenu.OnMenuItemClickListener {
    public TextView mTitleText;
    public TextView mSubTitleText;


    public ImageView mImageView;
    private ImageView mSettingsView;

    public View parentView;

    public static final int ViewType = 1020;

    public ClassStudentEditListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true );
        itemView.setOnClickListener(this);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView)itemView.findViewById(R.id.subtitle_text);
        mSettingsView = (ImageView)itemView.findViewById(R.id.settings_button);
    }

    /* Static Creater Method ***********************************************************************/
    public static ClassStudentEditListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_student_edit_listview_item, parent, false);
        final ClassStudentEditListItemViewHolder holder = new ClassStudentEditListItemViewHolder(context, vw);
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
        // A null or empty subTitle leaves the current subtitle text untouched while the view is
        // still shown.
        if(viewData.subTitle!= null && !viewData.subTitle.isEmpty()) {
            mSubTitleText.setText(viewData.subTitle);
        }
        Utils.loadImage(viewData.imageUri, mImageView, mImageLoader);


        // The popup built on click reads this tag, so it has to be set during binding.
        mSettingsView.setTag(viewData);
        final ClassStudentEditListItemViewHolder holder = this;
        mSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = createPopUpMenu(view, holder);
                popup.show();
            }
        });
    }

    /**
     * Always offers "View <title>". For an admin viewer, a second item with the remove id is
     * labelled "Delete <title>" when ctxType is "class" and "Archive <title>" when it is "school".
     * The equals calls are made on the literals, so a null ctxType adds neither item without
     * throwing. Any other ctxType also shows only the view item.
     */
    public PopupMenu createPopUpMenu(View view, ClassStudentEditListItemViewHolder holder) {
        PopupMenu popup = new PopupMenu(mContext, view);
        Menu menu = popup.getMenu();
        popup.setOnMenuItemClickListener(holder);

        HolderSchema holderData = (ClassStudentEditListItemViewHolder.HolderSchema)view.getTag();
            //Show the standard items
            String userName = holderData.title;
            menu.add(Menu.NONE, R.id.menu_view_profile, Menu.NONE, "View " + userName);
            if(holderData.isCurrentUserAdmin && "class".equals(holderData.ctxType))
                menu.add(Menu.NONE, R.id.menu_remove_member, Menu.NONE, "Delete " + userName);
            if(holderData.isCurrentUserAdmin && "school".equals(holderData.ctxType))
                menu.add(Menu.NONE, R.id.menu_remove_member, Menu.NONE, "Archive " + userName);
        return popup;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = createPopUpMenu(view, this);
        popup.show();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Delete and Archive both use menu_remove_member and so both report REMOVE; the listener
        // receives the row's HolderSchema, whose ctxType tells the two apart. Unknown ids fall
        // back to CLICK, and true is returned whether or not a listener is set.
        UserActions action = UserActions.CLICK;
        switch (item.getItemId()) {
            case R.id.menu_remove_member:
                action = UserActions.REMOVE;
                break;
            case R.id.menu_view_profile:
                action = UserActions.CLICK;
                break;
            default:
                break;
        }

        if (mItemClickListener != null) {
            HolderSchema data = ((HolderSchema)itemView.getTag());
            int pos = getLayoutPosition();
            mItemClickListener.onItemClick(itemView, pos, data, action);
        }

        return true;
    }
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subTitle;
        public boolean isCurrentUserAdmin;
        public boolean isAdminRow;
        public String imageUri;
        public String ctxType;
    }
}
