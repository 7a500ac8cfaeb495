/*
 * Shows up to four action buttons in one row, each a TextView inside a FrameLayout wrapper. The
 * constructor stores the four TextViews and the four wrappers in two lists in the same order, so
 * position i of the schema's itemList drives TextView i and wrapper i. onBind first shows the
 * first N wrappers and hides the rest, then fills, tags and wires each TextView. A tap reads the
 * tag back in onSubItemClick and reports the sub item and its action to the item click listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewholder showing a row of up to four action items.
 **/

public class ActionListViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
	
	public static final int ViewType = 1034;

	public List<TextView> itemList;
	public List<ViewGroup> itemWrapperList;

	public TextView actionItem1;
	public TextView actionItem2;
	public TextView actionItem3;
	public TextView actionItem4;

	public FrameLayout actionItemWrapper1;
	public FrameLayout actionItemWrapper2;
	public FrameLayout actionItemWrapper3;
	public FrameLayout actionItemWrapper4;

	
	public static ActionListViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.action_list_viewholder, parent, false);
		ActionListViewHolder viewHolder = new ActionListViewHolder(context, view);
		viewHolder.setOnItemClickListener(onItemClickListener);
		return viewHolder;
	}
	
	public ActionListViewHolder(Context context, View itemView) {
		super(context, itemView);
		itemView.setClickable(false);
		itemView.setOnClickListener(this);

		// The order of the adds below matters: both lists must stay index-aligned with each other
		// and with the schema's sub items.
		itemList = new ArrayList<>();
		itemWrapperList = new ArrayList<>();
		
		actionItem1 = (TextView) itemView.findViewById(R.id.action_item1);
		itemList.add(actionItem1);
		actionItem2 = (TextView) itemView.findViewById(R.id.action_item2);
		itemList.add(actionItem2);
		actionItem3 = (TextView) itemView.findViewById(R.id.action_item3);
		itemList.add(actionItem3);
		actionItem4 = (TextView) itemView.findViewById(R.id.action_item4);
		itemList.add(actionItem4);

		actionItemWrapper1 = (FrameLayout) itemView.findViewById(R.id.action_item_wrapper1);
		itemWrapperList.add(actionItemWrapper1);
		actionItemWrapper2 = (FrameLayout) itemView.findViewById(R.id.action_item_wrapper2);
		itemWrapperList.add(actionItemWrapper2);
		actionItemWrapper3 = (FrameLayout) itemView.findViewById(R.id.action_item_wrapper3);
		itemWrapperList.add(actionItemWrapper3);
		actionItemWrapper4 = (FrameLayout) itemView.findViewById(R.id.action_item_wrapper4);
		itemWrapperList.add(actionItemWrapper4);


	}

	@Override
	public void onBind(Context context, int position, Object itemData) {
		HolderSchema schemaObj = (HolderSchema) itemData;
		// A null itemList counts as empty: every wrapper is hidden and binding stops.
		int itemListSize = 0;
		if (schemaObj.itemList != null) {
			itemListSize = schemaObj.itemList.size();
		}
		setVisibilityAsPerItems(itemListSize);
		if (itemListSize < 1) {
			return;
		}
		for (HolderSubItemSchema subItem : schemaObj.itemList) {
			// indexOf uses equals, which HolderSubItemSchema does not override, so the same object
			// listed twice maps to its first position. A fifth sub item makes itemList.get throw
			// IndexOutOfBoundsException.
			int index = schemaObj.itemList.indexOf(subItem);
			TextView item = itemList.get(index);
			// A null title leaves the text from the previous bind.
			if (subItem.title != null) {
				item.setText(subItem.title);
			}
			// Each int is a drawable resource id for that side; 0 means no drawable there.
			item.setCompoundDrawablesWithIntrinsicBounds(subItem.imageLeft, subItem.imageTop, subItem.imageRight, subItem.imageBottom);

			// The tag carries the sub item to onSubItemClick, which gets only the tapped view.
			item.setTag(subItem);

			final ActionListViewHolder holder = this;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.onSubItemClick(v);
				}
			});
		}
	}

	/**
	 * Returns true in every case; with no listener set the tap is ignored.
	 */
	public boolean onSubItemClick(View v) {
		if (mItemClickListener != null) {
			HolderSubItemSchema subItem = (HolderSubItemSchema)v.getTag();
			mItemClickListener.onItemClick(itemView, getPosition(), subItem, subItem.action);
		}
		return true;
	}

	/**
	 * Example: with 2 sub items, wrappers 1 and 2 become VISIBLE and 3 and 4 GONE.
	 */
	private void setVisibilityAsPerItems(int itemListSize) {

		int index = 0;
		for (ViewGroup wrapper : itemWrapperList) {
			if (index < itemListSize) {
				wrapper.setVisibility(View.VISIBLE);
			} else {
				wrapper.setVisibility(View.GONE);
			}
			index+=1;
		}
	}

	public  static class HolderSchema extends ViewHolderBaseSchema {
		public List<HolderSubItemSchema> itemList;
        boolean isLeftAligned = false;
	}

	/**
	 * One button in the row: its title, drawable resource ids per side, and the action handed to
	 * the click listener.
	 */
	public static class HolderSubItemSchema {
        public int imageTop = 0;
        public int imageLeft = 0;
        public int imageRight = 0;
        public int imageBottom = 0;
		public String title;
        public UserActions action;
        public Uri clickUri;
	}

}
