/*
 * Binds a school group card with the group name, the admin name and a background image; the whole
 * row is clickable, and the holder handles the clicks itself. createViewHolder only inflates and
 * constructs the holder. getSampleData supplies a demo group whose image is a drawable resource id
 * and whose member count is stored as text; onBind does not show the member count.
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

public class SchoolGroupCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    public TextView groupAdmin;
    public TextView groupName;
    public TextView memberCount;
    public ImageView imageView;
    public final static int ViewType = 0x3fa;
    private Context mContext;

    public SchoolGroupCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        // Android's setOnClickListener below also marks the view clickable, so the order of these
        // two calls does not matter.
        itemView.setClickable(true);
        mContext = context;
        groupName = (TextView) itemView.findViewById(R.id.group_name);
        groupAdmin = (TextView) itemView.findViewById(R.id.admin_name);
        imageView = (ImageView) itemView.findViewById(R.id.card_image);
        itemView.setOnClickListener(this);
    }

    /**
     * Inflates school_group_card_container without attaching it to parent, and returns the holder
     * as constructed.
     */
    public static SchoolGroupCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_group_card_container, parent, false);
        SchoolGroupCardViewHolder holder = new SchoolGroupCardViewHolder(context, view);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;
        groupName.setText(holderData.groupName);
        groupAdmin.setText(holderData.groupAdmin);
        // Uses the inherited mImageLoader; the image string may be a drawable resource id in
        // decimal text, as in getSampleData.
        Utils.loadImage(holderData.image, imageView, mImageLoader);
        // The schema is stored as the root view's tag for later reads with getTag.
        mViewRoot.setTag(holderData);
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderSchema = new HolderSchema();
        // type is set here because this HolderSchema's constructor does not set it.
        holderSchema.type = SchoolGroupCardViewHolder.class.getSimpleName();
        holderSchema.image = String.valueOf(R.drawable.school_group_dummy_background_1);
        holderSchema.groupName = "Teachers of Demo School";
        // The member count is a String ("10"), not a number, so any arithmetic on it needs parsing
        // first.
        holderSchema.memberCount = "10";
        holderSchema.groupAdmin = "Neha R";
        return holderSchema;
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {

        public String groupName;
        public String memberCount;
        public String groupAdmin;
        public String image;

        public HolderSchema() {
        }

    }
}
