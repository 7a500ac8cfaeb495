/*
 * Binds a title, an optional description and an optional icon onto an inflated row, like the
 * action item holder but without size presets, colors or icon actions. createViewHolder inflates
 * the layout and sets the item click listener, the constructor caches the child views, and onBind
 * applies one HolderSchema at a time.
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

/**
 * Viewholder for an action item with a title, a description and an icon.
 */

public class ActionWithDescViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

	public static final int ViewType = 1116;


	public TextView mActionDescriptionView;
	public TextView mActionTitleView;
	public ImageView mIconImageView;
	public View mActionImageWrapper;
	
	public static ActionWithDescViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
		
		// attachToRoot is false, so parent only supplies layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_with_desc_viewholder, parent, false);
		ActionWithDescViewHolder viewHolder = new ActionWithDescViewHolder(context, view);
		viewHolder.setOnItemClickListener(onItemClickListener);
		return viewHolder;
	}
	
	public ActionWithDescViewHolder(Context context, View itemView) {
		super(context, itemView);
		mContext = context;
		mIconImageView = (ImageView) itemView.findViewById(R.id.action_image);
		mActionTitleView = (TextView) itemView.findViewById(R.id.action_title);
		mActionDescriptionView = (TextView) itemView.findViewById(R.id.action_description);
		mActionImageWrapper = itemView.findViewById(R.id.action_image_wrapper);
	}

	
	@Override
	public void onBind(Context context, int position, Object itemData) {
		super.onBind(context, position, itemData);
		final HolderSchema holderData = (HolderSchema) itemData;

		// A null title keeps the text already shown.
		if (holderData.title != null) {
			mActionTitleView.setText(holderData.title);
		}

		// Only null hides the description line; an empty string stays visible.
		if (holderData.description != null) {
			mActionDescriptionView.setText(holderData.description);
			mActionDescriptionView.setVisibility(View.VISIBLE);
		}
		else {
			mActionDescriptionView.setVisibility(View.GONE);
		}

		// Hiding the whole wrapper removes the icon space when there is no iconUri.
		if (holderData.iconUri != null) {
			mActionImageWrapper.setVisibility(View.VISIBLE);
			Utils.loadImage(holderData.iconUri, mIconImageView, mImageLoader);
		}
		else {
			mActionImageWrapper.setVisibility(View.GONE);
		}

		// Any one of the three click sources makes the row clickable, with this holder as the
		// listener.
		if (holderData.clickUri != null || holderData.userAction != UserActions.NONE || holderData.clickListener != null) {
			itemView.setOnClickListener(this);
		}

	}


	/**
	 *
	 * Schema class for the action item viewholder. The HolderSchema is accepted as the itemData
	 * for the onBind method in this ViewHolder
	 */
	public  static class HolderSchema extends ViewHolderBaseSchema {
		public String description;
		public String iconUri;
	}

}
