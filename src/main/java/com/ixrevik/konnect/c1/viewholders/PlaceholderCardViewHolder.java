/*
 * Builds and displays placeholder cards: static factories fill HolderSchema records with text,
 * images and a target URI or user action, and getPlaceholderSchema picks one of them from the
 * owner type and connection type read from a connection URI. createViewHolder inflates the card
 * layout and the constructor looks up its views once. onBind then shows exactly one of three
 * layout variants (icon with action, card with action, simple message), chosen by the schema's
 * viewTypeId, fills or hides each text and image view, and wires clicks. The schema is stored as
 * the tag of the root view and the action button, and the button's click handler reads it back
 * from there to navigate.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, OnMapReadyCallback {

    public static final int ViewType = 500;

    /**
     * Holds the three variant containers, filled in the constructor; setVisibilityAsPerViewType
     * hides every entry before revealing the chosen one.
     */
    public List<ViewGroup> placeholderWrappers;

    public TextView mTitleView;
    public TextView mDescView;
    public TextView mMessageView;
    public ImageView mLargeImageView;
    public LinearLayout mTopView;
    public Button mActionButton;
    public ImageView mActionImageView;
    public TextView mActionTitleView;
    public TextView mActionSubTitleView;
    public ViewGroup mIconWithAction;
    public ViewGroup mCardWithActionWrapper;
    public ViewGroup mSimpleMessagWrapper;
    public View mActionImageWrapper;


    /**
     * Resolves every child view once so that onBind, which runs on each recycle, only sets content
     * and visibility.
     */
    public PlaceholderCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        // Assigns the inherited mContext; this class declares no context field of its own.
        mContext = context;

        placeholderWrappers = new ArrayList<>();

        mIconWithAction = (ViewGroup) itemView.findViewById(R.id.icon_with_action);
        placeholderWrappers.add(mIconWithAction);

        mCardWithActionWrapper = (ViewGroup) itemView.findViewById(R.id.card_with_action);
        placeholderWrappers.add(mCardWithActionWrapper);

        mSimpleMessagWrapper = (ViewGroup) itemView.findViewById(R.id.simple_message);
        placeholderWrappers.add(mSimpleMessagWrapper);

        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mLargeImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mDescView = (TextView) itemView.findViewById(R.id.desc_view);
        mMessageView = (TextView) itemView.findViewById(R.id.message_view);
        mTopView = (LinearLayout) itemView.findViewById(R.id.top_view);
        mActionButton = (Button) itemView.findViewById(R.id.action_button);
        mActionImageView = (ImageView) itemView.findViewById(R.id.action_image);
        mActionTitleView = (TextView) itemView.findViewById(R.id.action_title);
        mActionSubTitleView = (TextView) itemView.findViewById(R.id.action_subtitle);
        mActionImageWrapper = itemView.findViewById(R.id.action_image_wrapper);

    }

    // Creates a new view holder using the given layout with item click listener
    public static PlaceholderCardViewHolder createViewHolder(Context context, ViewGroup parent,
                                                             OnItemClickListener itemClickListener) {

        // With attachToRoot false the parent supplies the layout params but the view is not added
        // to it, so the list can attach it itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.placeholder_card_view_holder, parent, false);

        PlaceholderCardViewHolder holder = new PlaceholderCardViewHolder(context, rootView);
        holder.setOnItemClickListener(itemClickListener);
        return holder;
    }

    /**
     * Takes a view id, not a type constant: for R.id.simple_message every wrapper is set GONE and
     * then only the simple message container is made VISIBLE; an id with no matching view under
     * itemView leaves all three hidden.
     */
    private void setVisibilityAsPerViewType(int id) {
        for (ViewGroup viewGroup: placeholderWrappers)
        {
            viewGroup.setVisibility(View.GONE);
        }

        ViewGroup viewGroup = (ViewGroup)itemView.findViewById(id);
        if(viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBind(final Context context, int position, Object record) {
        // The record must be a HolderSchema; any other type throws ClassCastException here.
        HolderSchema schema = (HolderSchema) record;

        // Runs first so the variant switch happens before the individual fields inside the
        // wrappers are filled.
        setVisibilityAsPerViewType(schema.viewTypeId);

        // Each optional text view is shown only when its field is non-null and is explicitly
        // hidden otherwise, because a recycled holder may still show the previous record's value.
        if (schema.title != null) {
            mTitleView.setText(schema.title);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        if (schema.description != null) {
            mDescView.setText(schema.description);
            mDescView.setVisibility(View.VISIBLE);
        } else {
            mDescView.setVisibility(View.GONE);
        }

        if (schema.message != null) {
            mMessageView.setText(schema.message);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        // The large image is loaded through the inherited mImageLoader only when a URI is present;
        // otherwise the view is hidden so no stale image from an earlier bind remains.
        if (schema.largeImageUri != null) {
            mLargeImageView.setVisibility(View.VISIBLE);
            Utils.loadImage(schema.largeImageUri, mLargeImageView, mImageLoader);
        } else {
            mLargeImageView.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HolderSchema schema = (HolderSchema) v.getTag();
                NavigationHelper.navigateToUri(context, schema.clickUri);
            }
        };

        // The action button exists only when actionTitle is set; e.g.
        // getAddMembersPlaceHolderSchema sets "Add", so the card shows an "Add" button leading to
        // clickUri.
        if (schema.actionTitle != null) {
            mActionButton.setText(schema.actionTitle);
            mActionButton.setOnClickListener(onClickListener);
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }
        // The same actionTitle also labels the icon-with-action title text.
        if (schema.actionTitle != null) {
            mActionTitleView.setText(schema.actionTitle);
            // A color of 0 means no color was chosen, so the view keeps its current text color;
            // only the default-color factory sets a non-zero value.
            if (schema.actionTitleColor != 0) {
                mActionTitleView.setTextColor(schema.actionTitleColor);
            }
        }
        // The action subtitle mirrors description and is cleared with null when there is none, so
        // no earlier text survives recycling.
        if (schema.description != null) {
            mActionSubTitleView.setText(schema.description);
        } else {
            mActionSubTitleView.setText(null);
        }
        // The whole image wrapper, not just the image, is hidden when there is no action image.
        if (schema.actionImage != null) {
            mActionImageWrapper.setVisibility(View.VISIBLE);
            Utils.loadImage(schema.actionImage, mActionImageView, mImageLoader);
        } else {
            mActionImageWrapper.setVisibility(View.GONE);
        }

        // Whole-item clicks go to this holder's own onClick, and only in the icon-with-action
        // variant when there is something to do: a click URI, or a user action other than NONE.
        if (schema.viewTypeId == R.id.icon_with_action) {
            if (schema.clickUri != null || schema.userAction != UserActions.NONE)
                itemView.setOnClickListener(this);
        }

        // Zero is treated as no background color, so the item keeps its current background.
        if (schema.backgroundColor != 0) {
            itemView.setBackgroundColor(schema.backgroundColor);
        }


        mViewRoot.setTag(schema);
        mActionButton.setTag(schema);


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Defaults to the card-with-action variant, so factories that don't set viewTypeId render as a
     * card; title, clickUri, userAction, backgroundColor and type come from the base schema.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public int viewTypeId = R.id.card_with_action;;
        public String description;
        public String largeImageUri;
        public String actionTitle;
        /**
         * Left at 0 unless set, which onBind reads as keep the default color.
         */
        public int actionTitleColor;
        public String actionImage;
        public String message;

    }

    /**
     * Uses the simple-message variant; only message is set, so in that layout just the message
     * text appears. Every factory in this class sets type to this class's simple name.
     */
    public static ViewHolderBaseSchema getSimpleMessagePlaceHolderSchema(String message) {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.viewTypeId = R.id.simple_message;
        schema.message = message;
        return schema;
    }

    /**
     * Icon-with-action card whose item click is enabled in onBind because clickUri is set.
     */
    public static ViewHolderBaseSchema getActionPlaceHolderSchema(String title, String imageUri, Uri action) {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.viewTypeId = R.id.icon_with_action;
        schema.actionTitle = title;
        schema.actionImage = imageUri;
        schema.clickUri = action;
        return schema;
    }

    /**
     * Same as the URI overload but resolves the body text color from resources at build time, so
     * onBind applies it as a non-zero actionTitleColor.
     */
    public static ViewHolderBaseSchema getActionPlaceHolderSchemaWithDefaultColor(Context context, String title, String imageUri, Uri action) {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.viewTypeId = R.id.icon_with_action;
        schema.actionTitle = title;
        schema.actionImage = imageUri;
        schema.clickUri = action;
        schema.actionTitleColor = context.getResources().getColor(R.color.body_text_1);
        return schema;
    }
    /**
     * Overload taking a UserActions value instead of a URI; clickUri stays null, so onBind enables
     * the item click only when the action is not NONE.
     */
    public static ViewHolderBaseSchema getActionPlaceHolderSchema(String title, String imageUri, UserActions action) {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.viewTypeId = R.id.icon_with_action;
        schema.actionTitle = title;
        schema.actionImage = imageUri;
        schema.userAction = action;
        return schema;
    }

    /**
     * No actionTitle is set, so onBind hides the action button and the card shows only title and
     * description.
     */
    public static ViewHolderBaseSchema getAddConnectionPlaceHolderSchema() {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add Connection";
        schema.description = "Please search for connections and connect to get started";
        schema.largeImageUri = null;
        schema.clickUri = NavigationHelper.getSearchUri();
        return schema;
    }

    /**
     * The manage URI uses the current Parse user's object id as its owner and the context type and
     * id taken from the connection URI, so it needs a logged-in user for getCurrentUser to return
     * an object.
     */
    public static ViewHolderBaseSchema getAddSchoolToFranchisePlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add School";
        schema.description = "Add school to the franchise to get started";
        schema.actionTitle = "Add";
        schema.largeImageUri = null;
        schema.clickUri = NavigationHelper.getManageUri("user", ParseUser.getCurrentUser().getObjectId(), ctxType, ctxId, "school");
        return schema;
    }
    /**
     * Shared by the group and franchise member lists in getPlaceholderSchema; the "Add" button
     * opens the search URI.
     */
    public static ViewHolderBaseSchema getAddMembersPlaceHolderSchema() {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add Members";
        schema.description = "Add members to the group to get started";
        schema.actionTitle = "Add";
        schema.largeImageUri = null;
        schema.clickUri = NavigationHelper.getSearchUri();
        return schema;
    }

    /**
     * Builds a create URI for a "student" from the connection URI's context type, context id, type
     * and id.
     */
    public static ViewHolderBaseSchema getAddStudentToSchoolPlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add Students";
        schema.actionTitle = "Add";
        schema.description = "Add students to the School to get started";
        schema.clickUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, "student");
        return schema;
    }

    /**
     * Same construction as the school variant below, differing only in the description text.
     */
    public static ViewHolderBaseSchema getAddGroupToFranchisePlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add Groups";
        schema.actionTitle = "Add";
        schema.description = "Add new group to the Franchise to get started";
        schema.clickUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, "group");
        return schema;
    }

    public static ViewHolderBaseSchema getAddGroupToSchoolPlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add Groups";
        schema.actionTitle = "Add";
        schema.description = "Add new group to the School to get started";
        schema.clickUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, "group");
        return schema;
    }


    /**
     * Unlike the other class-level factories this one builds an add URI with "students" rather
     * than a create URI.
     */
    public static ViewHolderBaseSchema getAddStudentToClassPlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Add Students";
        schema.actionTitle = "Add";
        schema.description = "Add students to the class to get started";
        schema.largeImageUri = null;
        schema.clickUri = NavigationHelper.getAddUri(ctxType, ctxId, type, id, "students");

        return schema;
    }

    /**
     * Same create-URI pattern with "announcement"; the button is labelled "Announce".
     */
    public static ViewHolderBaseSchema getAnnouncementPlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "New Announcement";
        schema.description = "How about new announcement to get started ?";
        schema.clickUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, "announcement");
        schema.actionTitle = "Announce";
        return schema;
    }

    /**
     * Create URI for a "class" under the entity described by the connection URI, with a "Create"
     * button.
     */
    public static ViewHolderBaseSchema getCreateClassPlaceHolderSchema(Uri connectionUri) {
        String ctxType = NavigationHelper.getCtxType(connectionUri);
        String ctxId = NavigationHelper.getCtxId(connectionUri);
        String type = NavigationHelper.getType(connectionUri);
        String id = NavigationHelper.getId(connectionUri);
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Create class";
        schema.description = "Add a new class to your School";
        schema.clickUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, "class");
        schema.actionTitle = "Create";
        return schema;
    }

    /**
     * Search-based card with a "Search" button; it takes no URI argument because the search URI
     * does not depend on the connection.
     */
    public static ViewHolderBaseSchema getJoinGroupPlaceHolderSchema() {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Join Group";
        schema.description = "Please search for groups and join to get started";
        schema.largeImageUri = null;
        schema.clickUri = NavigationHelper.getSearchUri();
        schema.actionTitle = "Search";
        return schema;
    }

    public static ViewHolderBaseSchema getJoinSchoolPlaceHolderSchema() {
        HolderSchema schema = new HolderSchema();
        schema.type = PlaceholderCardViewHolder.class.getSimpleName();
        schema.title = "Join School";
        schema.description = "Please search for schools and join to get started";
        schema.actionTitle = "Search";
        schema.clickUri = NavigationHelper.getSearchUri();
        return schema;
    }


    /**
     * Matches the owner type and connection type pair against a fixed list, e.g. owner "user" with
     * type "tentative" yields a simple message "No notifications for you!". Any unmatched pair,
     * and school connections on purpose, return null. ownerType must be non-null because equals is
     * called on it.
     */
    public static ViewHolderBaseSchema getPlaceholderSchema(Uri connectionUri) {
        ViewHolderBaseSchema schema = null;
        String ownerType = AppContentContract.Connection.getOwnerType(connectionUri);
        String connectionType = AppContentContract.Connection.getConnectionType(connectionUri);
        if (ownerType.equals("user") &&
                connectionType.equals("connections")) {
            schema = getAddConnectionPlaceHolderSchema();
        } else if (ownerType.equals("user") &&
                connectionType.equals("tentative")) {
            schema = getSimpleMessagePlaceHolderSchema("No notifications for you!");
        } else if (ownerType.equals("group") &&
                connectionType.equals("members")) {
            schema = getAddMembersPlaceHolderSchema();
        } else if (ownerType.equals("franchise") &&
                connectionType.equals("members")) {
            schema = getAddMembersPlaceHolderSchema();
        } else if (ownerType.equals("franchise") &&
                connectionType.equals("schools")) {
            schema = getAddSchoolToFranchisePlaceHolderSchema(connectionUri);
        } else if (ownerType.equals("user") &&
                connectionType.equals("groups")){
            schema = getJoinGroupPlaceHolderSchema();
        } else if (ownerType.equals("school") &&
                connectionType.equals("connections")) {
            // No placeholder for school connections
        } else if (ownerType.equals("school") &&
                connectionType.equals("students")){
            schema = getAddStudentToSchoolPlaceHolderSchema(connectionUri);
        } else if (ownerType.equals("class") &&
                connectionType.equals("students")){
            schema = getAddStudentToClassPlaceHolderSchema(connectionUri);
        } else if (ownerType.equals("school") &&
                connectionType.equals("classes")){
            schema = getCreateClassPlaceHolderSchema(connectionUri);
        } else if (ownerType.equals("school") &&
                connectionType.equals("groups")) {
            schema = getAddGroupToSchoolPlaceHolderSchema(connectionUri);
        } else if (ownerType.equals("franchise") &&
                connectionType.equals("groups")) {
            schema = getAddGroupToFranchisePlaceHolderSchema(connectionUri);
        }
        return schema;
    }
}
