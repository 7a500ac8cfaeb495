/*
 * Shows a single alert line: the title in red, with the row made clickable only when the schema
 * carries a click listener. createViewHolder inflates the layout and sets the item click listener,
 * the constructor looks up only the title view, and onBind applies the title and tags the root
 * view with the schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class AlertItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
	public static final int ViewType = 1053;

	public TextView mActionSubTitleView;
	public TextView mActionTitleView;
	public ImageView mIconImageView;
	public View mActionImageWrapper;
	
	public static AlertItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_item_view_holder, parent, false);
		AlertItemViewHolder viewHolder = new AlertItemViewHolder(context, view);
		viewHolder.setOnItemClickListener(onItemClickListener);
		return viewHolder;
	}
	
	public AlertItemViewHolder(Context context, View itemView) {
		super(context, itemView);
		mContext = context;
		// Only the title view is looked up; the other view fields stay null.
		mActionTitleView = (TextView) itemView.findViewById(R.id.alert_title);
    }

	
	@Override
	public void onBind(final Context context, int position, Object itemData) {
		super.onBind(context, position, itemData);
		final HolderSchema holderData = (HolderSchema) itemData;
		// The title is always red, set on each bind.
		mActionTitleView.setTextColor(Color.RED);
		mActionTitleView.setText(holderData.title);

		// Row clicks are wired only when the schema has its own click listener; the other click
		// sources are not checked here.
		if (holderData.clickListener != null) {
			itemView.setOnClickListener(this);
		}

		// Stores the schema as the root view's tag so it can be read back from the view.
		mViewRoot.setTag(holderData);
	}


	/**
	 *
	 * Schema class for the alert item viewholder. The HolderSchema is accepted as the itemData
	 * for the onBind method in this ViewHolder
	 */
	public  static class HolderSchema extends ViewHolderBaseSchema {
		public int titleColor;
	}

}
