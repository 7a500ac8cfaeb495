/*
 * Shows a teacher card with a photo, name, role and availability text taken from a HolderSchema.
 * createViewHolder inflates the card layout, builds the holder and attaches the click listener.
 * onBind copies the three strings into text views and passes the image string and the base's image
 * loader to Utils.loadImage. Two static factories return schemas whose type names this class: one
 * empty and one filled with sample values.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class KidTeacherCardViewHolder extends ViewHolderBase implements
        View.OnClickListener, IViewHolder {

    /**
     * Row type id 1004 for the teacher card.
     */
    public static final int ViewType = 1004;

    // display state
    public ImageView profileIcon;
    public TextView profileName;
    public TextView profileRole;
    public ImageButton messageButton;
    public TextView availableTime;


    public KidTeacherCardViewHolder(Context context, View view) {
        super(context, view);
        // mContext is set again here from the constructor argument after the base constructor has
        // run.
        mContext = context;

        profileIcon = (ImageView) itemView.findViewById(R.id.profile_icon);
        profileName = (TextView) itemView.findViewById(R.id.profile_name);
        profileRole = (TextView) itemView.findViewById(R.id.profile_role);
        availableTime = (TextView) itemView.findViewById(R.id.availability);
        messageButton = (ImageButton) itemView.findViewById(R.id.message_Button);
    }

    public static KidTeacherCardViewHolder createViewHolder(Context context, ViewGroup parent,
                                                               OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_teacher_card_container, parent, false);
        KidTeacherCardViewHolder holder = new KidTeacherCardViewHolder(context, view);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // The cast requires a KidTeacherCardViewHolder.HolderSchema, and any other bound object
        // type throws ClassCastException.
        HolderSchema itemData = (HolderSchema)object;
        profileName.setText(itemData.profileName);
        profileRole.setText(itemData.profileRole);
        availableTime.setText(itemData.availableTime);
        // In getSampleData the image string is a drawable resource id written as decimal text, and
        // it goes to Utils.loadImage unchanged.
        Utils.loadImage(itemData.image, profileIcon, mImageLoader);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String image;
        public String profileName;
        public String profileRole;
        public String availableTime;
        /**
         * onClickUri travels with the schema, but onBind does not read it.
         */
        public String onClickUri;
    }

    /**
     * Returns a schema with only type set, to the string literal equal to the class's simple name,
     * so the caller fills in the remaining fields.
     */
    public static ViewHolderBaseSchema getKidTeacherCardViewHolderSchema() {
        KidTeacherCardViewHolder.HolderSchema holder = new KidTeacherCardViewHolder.HolderSchema();
        holder.type = "KidTeacherCardViewHolder";
        return holder;
    }

    public static ViewHolderBaseSchema getSampleData() {
        KidTeacherCardViewHolder.HolderSchema holder = new KidTeacherCardViewHolder.HolderSchema();
        holder.type = KidTeacherCardViewHolder.class.getSimpleName();
        holder.profileName = "Mr. Ravi Menon";
        holder.profileRole = "Class Teacher";
        holder.availableTime = "4:00 P.M - 5:30 P.M";
        // String.valueOf turns the int resource id of the placeholder drawable into its decimal
        // text, because image is a String field.
        holder.image = String.valueOf(R.drawable.person_image_empty);
        return holder;
    }
}
