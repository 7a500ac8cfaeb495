/*
 * A mutable holder with public fields for everything needed to show one feed preview item: its
 * size, feed identity, display texts, image data, admin and recipient flags, and the entities
 * attached to it. It has no logic. Width, height and the boolean flags start at zero or false
 * until a caller sets them.
 */
package com.ixrevik.konnect.c1.schemas.feed_preview;

import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedPreviewItemHolderSchema{

	public static class FeedPreviewItemData {
		public boolean isUploaded;
		public String itemUri;
		public String thumbnailUri;
	}

	public int width = 0;
	public int height = 0;
	public String feedId;
	public String feedType;
	public boolean isFullMode = false;

    public String state; //state of this item
	/**
	 * Holds the view holder's own item type, not FeedPreviewItemData.
	 */
	public ArrayList<ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData> itemsList;
	public MixedDataListSchema imagesData; // stuffs replated to the images section
    public String previewText;
	public String metaText;
	public String subTitle;
	public String senderIcon;
    public String moreImagesText;

    public boolean hasAllRecipient;
	public boolean hasAdminAccess = false;

	public List<EntityListDialog.EntitySchema> entityItems;
}
