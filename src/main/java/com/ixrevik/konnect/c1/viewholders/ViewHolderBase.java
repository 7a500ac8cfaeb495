/*
 * Base RecyclerView row holder. The constructor routes the row's own tap to this object. onBind
 * stores the bound ViewHolderBaseSchema as the row view's tag and sets up an optional edit button.
 * Click, menu and change events later read that tag back: a tap can notify the item click
 * listener, open a Uri, call a per-item listener and, when the schema asks for it, open a popup
 * built from its menuItems. onBind must run before these events, since each one starts from the
 * tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemChangedListener;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public abstract class ViewHolderBase extends RecyclerView.ViewHolder
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, IViewHolder {

    protected OnItemClickListener mItemClickListener;
    protected OnItemChangedListener mItemChangedListener;

    protected View mViewRoot;
    protected Context mContext;
    protected ImageLoader mImageLoader;
    protected Object mViewData;

    /**
     * Null when the row layout has no edit_button view; onBind checks this before touching it.
     */
    public ImageView mEditButton;

    /**
     * Actions passed to onItemClick. NONE is the schema default: it makes a tap report CLICK, and
     * in menu handling it means no listener call.
     */
    public enum UserActions {
        NONE,

        CLICK,
        CHANGED,
        CHECK,
        UNCHECK,
        ACCEPT,
        REJECT,
        ADD_MEMBER,
        ADD_ROLE,
        ADD_ADMIN,
        REMOVE,
        EDIT,
        REMOVE_ROLE,
        GRANT_HEAD,
        REVOKE_HEAD,
        GRANT,
        REVOKE,
        GRANT_ROLE,
        REVOKE_ROLE,
        MAKE_TEACHER,
        REMOVE_TEACHER,
        VIEW,
        VIEW_ROLE,

        TAKE_PHOTO,
        REMOVE_PHOTO,
        PICK_PHOTO,
        PICK_PHOTO_LIST,

        LIKE,
        DOWNLOAD,
        RESEND,
        SEND_SMS,

        UPDATE_ENQUIRY_INTEREST,
        ADD_ENQUIRY_FOLLOWUP,
        MARK_CONVERTED,
        MARK_REJECTED,
        MARK_INPROGRESS,
        MARK_DONE,

        REVIEW_SAVED,
        ADD_TOPIC_NOTE,
        ADD_PHOTO_LIST
    }

    public ViewHolderBase(Context context, View viewRoot) {
        super(viewRoot);
        mContext = context;
        // viewRoot is also handed to super as itemView, so mViewRoot and itemView are one view,
        // and a tag set through either is read through the other.
        mViewRoot = viewRoot;
        mImageLoader = new ImageLoader(context);

        mEditButton = itemView.findViewById(R.id.edit_button);
        itemView.setOnClickListener(this);
    }

    public void onBind(Context context, final int position, Object data) {
        // data must be a ViewHolderBaseSchema or a subtype such as a subclass HolderSchema, or the
        // cast throws.
        ViewHolderBaseSchema d = (ViewHolderBaseSchema) data;

        if (mEditButton != null) {
            addEditButtonSupport(d);
        }

        // Every event handler below reads this tag; without it onClick returns early and the menu
        // handlers get null.
        mViewRoot.setTag(d);
    }

    /**
     * Shows the button only when the schema has an editUri, and hides it otherwise so a recycled
     * row doesn't keep an earlier item's button.
     */
    private void addEditButtonSupport(final ViewHolderBaseSchema d) {
        if (d.editUri != null) {
            mEditButton.setVisibility(View.VISIBLE);
            // The click handler reads the schema from the button's tag at click time, not from the
            // bind argument.
            mEditButton.setTag(d);
            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolderBaseSchema d = (ViewHolderBaseSchema) v.getTag();
                    if (d.editUri != null) {
                        NavigationHelper.navigateToUri(mContext, d.editUri);
                    }
                }
            });

            if (d.editIcon != null) {
                Utils.loadImage(d.editIcon, mEditButton, mImageLoader);
            } else {
                // Without an editIcon, the default drawable's resource id is passed to
                // Utils.loadImage as text.
                Utils.loadImage(String.valueOf(R.drawable.ic_create_black_18dp), mEditButton, mImageLoader);
            }
        } else {
            mEditButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Object data) {
        mViewData = data;
    }

    /**
     * Selection lives on the bound schema rather than on the holder. Before setData is called,
     * setSelected does nothing and getSelected returns false.
     */
    public void setSelected(boolean value) {
        if (mViewData == null) return;

        ViewHolderBaseSchema data = (ViewHolderBaseSchema) mViewData;
        if (data == null) return;

        data.isSelected = value;
    }

    public boolean getSelected() {
        if (mViewData == null) return false;

        ViewHolderBaseSchema data = (ViewHolderBaseSchema) mViewData;
        if (data == null) return false;

        return data.isSelected;
    }
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mItemChangedListener = listener;
    }

    /**
     * Reports a change for the row's current tag and position; does nothing when no change
     * listener is set.
     */
    public void onChanged() {
        ViewHolderBaseSchema d = (ViewHolderBaseSchema) itemView.getTag();
        if (mItemChangedListener != null) {
            mItemChangedListener.onItemChanged(itemView, getPosition(), d);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onClick(View view) {
        ViewHolderBaseSchema d = (ViewHolderBaseSchema) itemView.getTag();
        if (d == null || d.isDisabled) return;

        if (mItemClickListener != null) {
            // A schema-level userAction replaces the default CLICK, e.g. a schema with userAction
            // VIEW reports VIEW.
            UserActions action = (d.userAction != UserActions.NONE) ? d.userAction : UserActions.CLICK;
            mItemClickListener.onItemClick(itemView, getPosition(), d, action);
        }

        // These steps are not exclusive: a row with both an item click listener and a clickUri
        // notifies first, then navigates.
        if (d.clickUri != null) {
            NavigationHelper.navigateToUri(mContext, d.clickUri);
        }

        if (d.clickListener != null) {
            UserActions action = (d.userAction != UserActions.NONE) ? d.userAction : UserActions.CLICK;
            d.clickListener.onItemClick(itemView, getPosition(), d, action);
        }

        // The popup opens only when neither a clickUri nor a per-item listener handled the tap,
        // though the item click listener may already have been notified above.
        if (d.hasSettingsMenu && d.clickUri == null && d.clickListener == null) {
            PopupMenu menu = createPopUpMenu(view, this);
            menu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        ViewHolderBaseSchema d = (ViewHolderBaseSchema) itemView.getTag();
        UserActions action = UserActions.NONE;

        ViewHolderMenuSchema item = null;
        // The first entry whose id matches wins. An unmatched id leaves item null and action NONE,
        // so nothing is dispatched, but the event is still consumed.
        for (ViewHolderMenuSchema m : d.menuItems) {
            if (menuItem.getItemId() == m.id) {
                item = m;
                action = m.action;
                break;
            }
        }

        // An entry's clickUri takes precedence over its action.
        if (item != null && item.clickUri != null) {
            NavigationHelper.navigateToUri(mContext, item.clickUri);
        } else if (mItemClickListener != null && action != UserActions.NONE) {
            int position = getLayoutPosition();
            mItemClickListener.onItemClick(itemView, position, d, action);
        }

        return true;
    }

    /**
     * Reads the schema from the given view's tag; with no schema or no menuItems, the menu comes
     * back empty. Each entry is added under its own id, which onMenuItemClick matches back against
     * menuItems.
     */
    public PopupMenu createPopUpMenu(View view, ViewHolderBase viewHolder) {
        PopupMenu menu = new PopupMenu(mContext, view);
        Menu m = menu.getMenu();

        menu.setOnMenuItemClickListener(viewHolder);

        ViewHolderBaseSchema d = (ViewHolderBaseSchema) view.getTag();
        if (d == null || d.menuItems == null || d.menuItems.size() < 1) return menu;

        for (ViewHolderMenuSchema item : d.menuItems) {
            m.add(0, item.id, 0, item.title);
        }

        return menu;
    }

    /**
     * Hides the view for null or empty text, so recycled rows don't show stale text.
     */
    public static void setTextOrHideIfNullEmpty(TextView textView, String value) {
        if (!Utils.isNullOrEmpty(value)) {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
