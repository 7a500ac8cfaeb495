/*
 * Shows an address card: optional icon, title and up to four text lines, each hidden when it has
 * no content. createViewHolder inflates the layout and sets the item click listener, the
 * constructor caches the views and always registers this holder for row clicks, and onBind routes
 * each schema field through one of the two setViewTextAndVisibility overloads before tagging the
 * root view with the schema.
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
 * Addressitem model and viewholder.
 */

public class AddressItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
	
	public static final int ViewType = 1042;

	private ImageView mIcon;
	private TextView mTitleText;
	private TextView mFirstLineText;
	private TextView mSecondLineText;
	private TextView mThirdLineText;
	private TextView mFourthLineText;
	private ImageView mEditButton;
	
	public static AddressItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_viewholder_item, parent, false);
		AddressItemViewHolder viewHolder = new AddressItemViewHolder(context, view);
		viewHolder.setOnItemClickListener(onItemClickListener);
		return viewHolder;
	}
	
	public AddressItemViewHolder(Context context, View itemView) {
		super(context, itemView);
		// Unlike holders that decide clickability per bind, this row is clickable for every item.
		itemView.setClickable(true);
		
		mTitleText = (TextView) itemView.findViewById(R.id.title_text);
		mFirstLineText = (TextView) itemView.findViewById(R.id.first_line);
		mSecondLineText = (TextView) itemView.findViewById(R.id.second_line);
		mThirdLineText = (TextView) itemView.findViewById(R.id.third_line);
		mFourthLineText = (TextView) itemView.findViewById(R.id.fourth_line);
		mEditButton = (ImageView) itemView.findViewById(R.id.edit_button);
		mIcon = (ImageView) itemView.findViewById(R.id.icon);
		
		itemView.setOnClickListener(this);
	}

	/**
	 * Null and empty strings both hide the view; any other text is shown. Example: secondLineText
	 * "" hides the second line.
	 */
	void setViewTextAndVisibility(TextView tv, String text) {
		if (text != null && !text.isEmpty()) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
		else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * The image is loaded into mIcon; onBind passes mIcon as iv, so visibility and image apply to
	 * the same view.
	 */
	void setViewTextAndVisibility(ImageView iv, String uri) {
		if (uri != null && !uri.isEmpty()) {
			iv.setVisibility(View.VISIBLE);
			Utils.loadImage(uri, mIcon, mImageLoader);
		}
		else {
			iv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBind(Context context, int position, Object itemData) {
		super.onBind(context, position, itemData);
		HolderSchema item = (HolderSchema) itemData;

		setViewTextAndVisibility(mIcon, item.iconUri);
		setViewTextAndVisibility(mTitleText, item.title);
		setViewTextAndVisibility(mFirstLineText, item.firstLineText);
		setViewTextAndVisibility(mSecondLineText, item.secondLineText);
		setViewTextAndVisibility(mThirdLineText, item.thirdLineText);
		setViewTextAndVisibility(mFourthLineText, item.fourthLineText);

		// The schema is stored as the root view's tag so code holding only the view can recover
		// it.
		mViewRoot.setTag(item);
	}

	/**
	 * Text for up to four address lines and an icon uri; null or empty hides the matching view.
	 */
	public static class HolderSchema extends ViewHolderBaseSchema {
		public String firstLineText;
		public String secondLineText;
		public String thirdLineText;
		public String fourthLineText;
		public String iconUri;
	}



}
