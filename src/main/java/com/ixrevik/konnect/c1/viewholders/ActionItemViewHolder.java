/*
 * Binds a HolderSchema onto an inflated action row: title, optional subtitle, optional icon,
 * divider, background, blank state and a size preset that fixes the row height and the square icon
 * size. createViewHolder inflates the layout and sets the item click listener, the constructor
 * caches the child views, and onBind then applies one schema per item. The static get…Schema
 * factories build preset HolderSchema objects for common row shapes. An icon tap can start a dial
 * or e-mail intent through actionImageOnClickAction when the schema names a clickAction.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

/**
 *
 * Item model and viewholder for generic action item with a title and an icon, used with a
 * LinearLayout within an activity
 *
 **/

public class ActionItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
	/**
	 * View type number for this holder; the other holders alongside use 1034, 1116, 1042 and 1053,
	 * so the values stay distinct.
	 */
	public static final int ViewType = 1039;

	public TextView mActionSubTitleView;
	public TextView mActionTitleView;
	public ImageView mIconImageView;
	public View mActionImageWrapper;
	private View mDividerView;
	private LinearLayout mActionView;
	
	/**
	 * Inflates with attachToRoot false, so parent only supplies layout params and the list
	 * container attaches the view itself; the listener is then handed to the base class.
	 */
	public static ActionItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_item_view_holder, parent, false);
		ActionItemViewHolder viewHolder = new ActionItemViewHolder(context, view);
		viewHolder.setOnItemClickListener(onItemClickListener);
		return viewHolder;
	}
	
	public ActionItemViewHolder(Context context, View itemView) {
		super(context, itemView);
		// Kept for the resource lookups in onBind and for starting intents in
		// actionImageOnClickAction.
		mContext = context;
		
		mIconImageView = (ImageView) itemView.findViewById(R.id.action_image);
		mActionTitleView = (TextView) itemView.findViewById(R.id.action_title);
		mActionSubTitleView = (TextView) itemView.findViewById(R.id.action_subtitle);
		mActionImageWrapper = itemView.findViewById(R.id.action_image_wrapper);
		mDividerView = itemView.findViewById(R.id.divider);

        // Inner container that receives the schema background color and is made invisible for
        // blank items.
        mActionView = itemView.findViewById(R.id.icon_with_action);
	}

	
	@Override
	public void onBind(final Context context, int position, Object itemData) {
		super.onBind(context, position, itemData);
		final HolderSchema holderData = (HolderSchema) itemData;

		// A null title leaves the view's current text and color untouched; a titleColor of 0, the
		// field default, falls back to the body_text_1 resource color.
		if (holderData.title != null) {
            mActionTitleView.setText(holderData.title);
            if (holderData.titleColor != 0) {
                mActionTitleView.setTextColor(holderData.titleColor);
            } else {
                mActionTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_1));
            }

        }

		// Only null hides the subtitle; an empty string still leaves the line visible.
		if (holderData.subTitle != null) {
			mActionSubTitleView.setText(holderData.subTitle);
			mActionSubTitleView.setVisibility(View.VISIBLE);
		}
		else {
			mActionSubTitleView.setVisibility(View.GONE);
		}

		// With no iconUri the whole icon wrapper is hidden, not just the image, so no empty icon
		// space remains.
		if (holderData.iconUri != null) {
			mActionImageWrapper.setVisibility(View.VISIBLE);
			Utils.loadImage(holderData.iconUri, mIconImageView, mImageLoader);
		}
		else {
			mActionImageWrapper.setVisibility(View.GONE);
		}

		// The row is made clickable when any one of the three click sources is set, with this
		// holder registered as the listener.
		if (holderData.clickUri != null || holderData.userAction != UserActions.NONE || holderData.clickListener != null) {
			itemView.setOnClickListener(this);
		}

		if (holderData.backgroundColor != -1) {
			itemView.setBackgroundColor(holderData.backgroundColor);
		}

		if (holderData.dividerItem) {
			mDividerView.setVisibility(View.VISIBLE);
		} else {
			mDividerView.setVisibility(View.GONE);
		}

		// Update the item height and image size as per the viewsize
		int finalWidth = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_large);
		// finalWidth starts at the large icon size. "small" and "medium" set both row height and
		// icon size, "large" sets only the height, and any other string keeps the inflated height
		// with the large icon. A null viewSize would throw NullPointerException from the string
		// switch. Example: "small" gives an action_item_height_small row with an
		// action_item_image_size_small icon.
		switch(holderData.viewSize) {
			case "small":
				int finalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_small);
				itemView.getLayoutParams().height = finalHeight;
				finalWidth = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_small);
				break;
			case "medium":
				finalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_normal);
				itemView.getLayoutParams().height = finalHeight;
				finalWidth = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_normal);
				break;
			case "large":
				finalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_large);
				itemView.getLayoutParams().height = finalHeight;
				break;
		}
		// Size the image
        mIconImageView.getLayoutParams().height = finalWidth;
		// The icon is kept square: the same pixel size goes to both height and width.
		mIconImageView.getLayoutParams().width = finalWidth;

		// Only a nonzero color reaches the inner action view, so the default 0 leaves its inflated
		// background in place.
		if (holderData.backgroundColor != 0) {
            mActionView.setBackgroundColor(holderData.backgroundColor);
        }


		// INVISIBLE rather than GONE keeps the row's height, so a blank item still takes space
		// while showing nothing.
		if (holderData.isBlank) {
			mActionView.setVisibility(View.INVISIBLE);
		} else {
			mActionView.setVisibility(View.VISIBLE);
		}

		// Activity items drop the icon wrapper's margins and make the row clickable with this
		// holder as listener, whatever the click fields hold.
		if (holderData.isActivityItem) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mActionImageWrapper.getLayoutParams();
			marginLayoutParams.setMargins(0, 0, 0, 0);
			itemView.setOnClickListener(this);
			itemView.setClickable(true);
			setOnItemClickListener(mItemClickListener);

		}

		// iconColor must be text Color.parseColor accepts, such as "#FF0000"; unrecognized text
		// throws IllegalArgumentException. MULTIPLY tints the drawable's existing pixels instead
		// of replacing them.
		if (holderData.iconColor != null && !holderData.iconColor.isEmpty()) {
			mIconImageView.getDrawable().setColorFilter(Color.parseColor(holderData.iconColor), PorterDuff.Mode.MULTIPLY);
		}

		// The icon wrapper gets its own listener, which passes the title as the number to dial or
		// the e-mail recipient.
		if (holderData.clickAction != null && !holderData.clickAction.isEmpty()) {
			mActionImageWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionImageOnClickAction(holderData.clickAction, holderData.title);
				}
			});
		}

		// The schema is stored as the root view's tag so code holding only the view can get back
		// the bound data.
		mViewRoot.setTag(holderData);
	}

	/**
	 * Matches clickAction exactly: "phone_call" opens the dialer with "tel:" plus clickAttr and
	 * does not place the call; "send_mail" sends ACTION_SEND of type message/rfc822 with clickAttr
	 * as sole recipient through a chooser with an empty title. Any other value does nothing, and
	 * true is returned in every case.
	 */
	public boolean actionImageOnClickAction(String clickAction, String clickAttr) {
		if (clickAction.equals("phone_call")) {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + clickAttr));
			mContext.startActivity(dialIntent);
		} else if (clickAction.equals("send_mail")) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {clickAttr});
			mContext.startActivity(Intent.createChooser(emailIntent, ""));
		}
		return true;
	}


	/*
		Static function to get the schema for the viewholder withouth the need to use a JSON object
	 */
    public static HolderSchema getHeaderSchema(String title) {
    	// Small size and no icon, so onBind hides the icon wrapper and uses the small row height.
    	HolderSchema item = new HolderSchema();
        item.type = ActionItemViewHolder.class.getSimpleName();
        item.title = title;
        item.viewSize = "small";
        return item;
    }

	/**
	 * Small row whose action view onBind makes INVISIBLE, usable as a spacer.
	 */
	public static HolderSchema getBlankItem() {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.viewSize = "small";
		item.isBlank = true;
		return item;
	}

	/**
	 * isActivityItem makes onBind clear the icon margins and make the row clickable.
	 */
	public static HolderSchema getActivityItemSchema(String title, String iconUri) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.iconUri = iconUri;
		item.isActivityItem = true;
		return item;
	}

	public static HolderSchema getActionSchema(String title, String iconUri) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.iconUri = iconUri;
		return item;
	}

	/**
	 * A non-null clickUri is enough for onBind to register the row click listener.
	 */
	public static HolderSchema getActionSchema(String title, String iconUri, Uri clickUri) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.iconUri = iconUri;
		item.clickUri = clickUri;
		return item;
	}

    public static HolderSchema getActionEditSchema(String title, String iconUri, Uri editUri) {
        HolderSchema item = new HolderSchema();
        item.type = ActionItemViewHolder.class.getSimpleName();
        item.title = title;
        item.iconUri = iconUri;
        item.editUri = editUri;
        return item;
    }

    public static HolderSchema getSubItemSchema(String title, String subTitle, String iconUri, Uri editUri) {
        HolderSchema item = new HolderSchema();
        item.type = ActionItemViewHolder.class.getSimpleName();
        item.title = title;
        item.subTitle = subTitle;
        item.iconUri = iconUri;
        item.editUri = editUri;
        return item;
    }

	/**
	 * clickAction makes the icon tappable; with "phone_call" the title becomes the dialed number,
	 * with "send_mail" the recipient.
	 */
	public static HolderSchema getSubItemWithActionSchema(String title, String subTitle, String iconUri, Uri editUri, String iconColor, String clickAction) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.subTitle = subTitle;
		item.iconUri = iconUri;
		item.editUri = editUri;
		item.iconColor = iconColor;
		item.clickAction = clickAction;

		return item;
	}

	/**
	 * No iconUri is set, so onBind hides the icon wrapper; the listener alone enables the row
	 * click.
	 */
	public static HolderSchema getToggleItemActionSchema(String title, String iconColor, OnItemClickListener onClickListener) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.isToggleItem = true;
		item.iconColor = iconColor;
		item.clickListener = onClickListener;
		return item;
	}

	public static HolderSchema getActionSchema(String title, String iconUri, OnItemClickListener onClickListener) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.iconUri = iconUri;
		item.clickListener = onClickListener;
		return item;
	}

	/**
	 * A userAction other than NONE enables the row click listener in onBind.
	 */
	public static HolderSchema getActionSchema(String title, String iconUri, ViewHolderBase.UserActions userAction) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.iconUri = iconUri;
		item.userAction = userAction;
		return item;
	}

	/**
	 * A nonzero titleColor replaces the default body_text_1 title color.
	 */
	public static HolderSchema getActionSchema(String title, String iconUri, Uri clickUri, int titleColor) {
		HolderSchema item = new HolderSchema();
		item.type = ActionItemViewHolder.class.getSimpleName();
		item.title = title;
		item.iconUri = iconUri;
		item.clickUri = clickUri;
		item.titleColor = titleColor;
		return item;
	}

	/**
	 *
	 * Schema class for the action item viewholder. The HolderSchema is accepted as the itemData
	 * for the onBind method in this ViewHolder
	 */
	public  static class HolderSchema extends ViewHolderBaseSchema {
		public String subTitle;
		public String iconUri;
		/**
		 * Color text for Color.parseColor; null or empty skips tinting.
		 */
		public String iconColor;
        /**
         * "small", "medium" or "large"; see the size switch in onBind.
         */
        public String viewSize = "medium";
        /**
         * ARGB color; 0 leaves the inner action view's background as inflated.
         */
        public int backgroundColor;
        public boolean dividerItem = false;
        public boolean isBlank = false;
        public boolean isActivityItem = false;
		/**
		 * "phone_call" or "send_mail" as read by actionImageOnClickAction; null or empty gives the
		 * icon no listener.
		 */
		public String clickAction;
		public boolean isToggleItem = false;
		/**
		 * 0 selects the body_text_1 color.
		 */
		public int titleColor;
	}

}
