/*
 * Card that shows a contact's heading, value, email and phone as text. The constructor stores the
 * context and looks up four text views and two image buttons. onBind copies the matching
 * HolderSchema strings into the text views and tags the root view with the data. getSampleData
 * returns a filled-in schema for previewing the card.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class ContactCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public TextView heading;
    public TextView value;
    public TextView email;
    public TextView phone;
    public ImageButton mailButton;
    public ImageButton phoneButton;

    private Context mContext;

    public static final int ViewType = 1006;

    public ContactCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;
        //Get all view references
        heading = (TextView)itemView.findViewById(R.id.heading);
        value = (TextView)itemView.findViewById(R.id.value);
        email = (TextView)itemView.findViewById(R.id.email);
        phone = (TextView)itemView.findViewById(R.id.phone);

        mailButton = (ImageButton)itemView.findViewById(R.id.mailButton);
        phoneButton = (ImageButton)itemView.findViewById(R.id.phoneButton);

    }

    /* Static Creater Method ***********************************************************************/
    public static ContactCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener l) {
        // The l argument is not attached, and the constructor sets no click listener on the row or
        // on either button.
        View vw = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_card_container, parent, false);
        return new ContactCardViewHolder(context, vw);
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema viewData = (HolderSchema)data;
        heading.setText(viewData.heading);
        value.setText(viewData.value);
        email.setText(viewData.email);
        phone.setText(viewData.phone);
        mViewRoot.setTag(viewData);
    }
    /* Sample Data Model ***************************************************************************/
    public static ViewHolderBaseSchema getSampleData() {
        // All four displayed strings are set, so a bound sample fills every text view, while both
        // click URIs stay null.
        HolderSchema viewData = new HolderSchema();
        viewData.type = ContactCardViewHolder.class.getSimpleName();
        viewData.heading = "Title 01";
        viewData.value = "Sub Title 01";
        viewData.email = "email-id";
        viewData.phone = "phone number";

        return viewData;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String heading;
        public String value;
        public String email;
        public String phone;
        public String mailClickUri;
        public String phoneClickUri;

    }
}
