/*
 * List row for an archived class member that opens a popup menu of actions. The constructor caches
 * the icon, title, subtitle and settings button and makes the whole row clickable. onBind fills
 * those views and tags both the root and the settings button with the row's HolderSchema. A click
 * on the row or on the settings button builds the popup from the clicked view's tag. The chosen
 * item comes back through onMenuItemClick, which maps it to a UserActions value and forwards it,
 * with the item view's tag and layout position, to the item click listener.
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

public class ClassStudentArchiveListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, PopupMenu.OnMenuItemClickListener {
    public TextView mTitleText;
    public TextView mSubTitleText;


    public ImageView mImageView;
    private ImageView mSettingsView;

    public View parentView;

    public static final int ViewType = 1122;

    public ClassStudentArchiveListItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true );
        itemView.setOnClickListener(this);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView)itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView)itemView.findViewById(R.id.subtitle_text);
        mSettingsView = (ImageView)itemView.findViewById(R.id.settings_button);
    }

    /* Static Creater Method ***********************************************************************/
    public static ClassStudentArchiveListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_student_edit_listview_item, parent, false);
        final ClassStudentArchiveListItemViewHolder holder = new ClassStudentArchiveListItemViewHolder(context, vw);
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
        // A null or empty subTitle leaves the subtitle text as it already is, while the view is
        // still made visible on the line above.
        if(viewData.subTitle!= null && !viewData.subTitle.isEmpty()) {
            mSubTitleText.setText(viewData.subTitle);
        }
        Utils.loadImage(viewData.imageUri, mImageView, mImageLoader);


        // The popup reads its data from the clicked view's tag, so the tag must be set here before
        // the button can be pressed.
        mSettingsView.setTag(viewData);
        final ClassStudentArchiveListItemViewHolder holder = this;
        mSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = createPopUpMenu(view, holder);
                popup.show();
            }
        });
    }

    /**
     * Always adds a "View <title>" item. The "Unarchive <title>" item, which carries the remove
     * id, is added only when isCurrentUserAdmin is true. For a title "Student 1" and a non-admin
     * viewer, the menu holds just "View Student 1". The clicked view's tag must be this holder's
     * HolderSchema, or the cast fails.
     */
    public PopupMenu createPopUpMenu(View view, ClassStudentArchiveListItemViewHolder holder) {
        PopupMenu popup = new PopupMenu(mContext, view);
        Menu menu = popup.getMenu();
        popup.setOnMenuItemClickListener(holder);

        HolderSchema holderData = (ClassStudentArchiveListItemViewHolder.HolderSchema)view.getTag();
            //Show the standard items
            String userName = holderData.title;
            menu.add(Menu.NONE, R.id.menu_view_profile, Menu.NONE, "View " + userName);
            if(holderData.isCurrentUserAdmin)
                menu.add(Menu.NONE, R.id.menu_remove_member, Menu.NONE, "Unarchive " + userName);

        return popup;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = createPopUpMenu(view, this);
        popup.show();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Starts at CLICK, so an unrecognised id still reports a click; only menu_remove_member
        // yields REMOVE. True is returned even when no listener is set, marking the menu click as
        // handled.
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
            // The data sent to the listener comes from the item view's tag, not from the view that
            // opened the popup.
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
    }
}
