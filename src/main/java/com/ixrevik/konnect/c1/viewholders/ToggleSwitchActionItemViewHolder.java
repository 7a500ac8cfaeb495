/*
 * Binds a settings-style row with a title, an optional icon and a SwitchCompat, and sends the
 * switch's state to a Parse cloud function when the row's action is "email_updates_subscription".
 * createViewHolder inflates the layout and wraps it. onBind then reads a HolderSchema, often built
 * by getActionSchema, styles the row and wires two listeners. A tap on the row (when clickAction
 * is set) and a flip of the switch both go through onToggleSelectionChangeAction. That method sets
 * the switch and, once the switch already shows the wanted state, calls
 * handleEmailPreferencesToggle, which calls updateUserEmailPreferences and shows a toast for the
 * reply.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.Serializable;
import java.util.HashMap;

public class ToggleSwitchActionItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    private static final String LOG_TAG = "ToggleSwitchActionItem";
    public static final int ViewType = 1121;
    private LinearLayout mActionView;
    private ImageView mIconImageView;
    private TextView mActionTitleView;
    private View mActionImageWrapper;
    private SwitchCompat mEmailToggleSwitchButton;
    /**
     * Reachable only through createViewHolder, which also sets the item click listener; every view
     * looked up here must exist in toggle_item_view_holder.
     */
    private ToggleSwitchActionItemViewHolder(Context context, View convertView) {
        super(context, convertView);
        mContext = context;
        mIconImageView = (ImageView) itemView.findViewById(R.id.action_image);
        mActionTitleView = (TextView) itemView.findViewById(R.id.action_title);
        mActionImageWrapper = itemView.findViewById(R.id.action_image_wrapper);
        mActionView = (LinearLayout) itemView.findViewById(R.id.icon_with_action);
        mEmailToggleSwitchButton = (SwitchCompat) itemView.findViewById(R.id.emailToggleSwitchButton);
    }

    public static ToggleSwitchActionItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the view to the RecyclerView.
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toggle_item_view_holder, parent, false);
        ToggleSwitchActionItemViewHolder holder = new ToggleSwitchActionItemViewHolder(context, convertView);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        super.onBind(context, position, object);
        // The cast requires the bound object to be this class's HolderSchema; any other type
        // throws ClassCastException.
        final ToggleSwitchActionItemViewHolder.HolderSchema holderData = (ToggleSwitchActionItemViewHolder.HolderSchema) object;

        if (holderData.title != null) {
            mActionTitleView.setText(holderData.title);
            // A titleColor of 0, the int default, counts as unset and falls back to body_text_1,
            // so a fully transparent title cannot be asked for this way.
            if (holderData.titleColor != 0) {
                mActionTitleView.setTextColor(holderData.titleColor);
            }
            else {
                mActionTitleView.setTextColor(mContext.getResources().getColor(R.color.body_text_1));
            }
        }
        if (holderData.iconUri != null) {
            mActionImageWrapper.setVisibility(View.VISIBLE);
            Utils.loadImage(holderData.iconUri, mIconImageView, mImageLoader);
        }
        else {
            mActionImageWrapper.setVisibility(View.GONE);
        }
        // Any click target, user action or listener from the base schema makes this holder handle
        // row clicks; the clickAction branch below replaces this listener when clickAction is set.
        if ((holderData.clickUri != null) || (holderData.userAction != UserActions.NONE) || (holderData.clickListener != null)) {
            itemView.setOnClickListener(this);
        }
        // Compared with -1 rather than 0, so the default backgroundColor of 0 still sets
        // itemView's background, to fully transparent; mActionView further down gets the colour
        // only when it is non-zero.
        if (holderData.backgroundColor != -1) {
            itemView.setBackgroundColor(holderData.backgroundColor);
        }
        // The icon starts at the large size. "small" and "medium" set both the row height and a
        // smaller icon, "large" sets only the height, and any other value leaves the height and
        // the large icon. A null viewSize throws NullPointerException in the switch.
        int iconDimension = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_large);
        switch (holderData.viewSize) {
            case "small":
                int dimenSmall = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_small);
                itemView.getLayoutParams().height = dimenSmall;
                iconDimension = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_small);
                break;
            case "medium":
                int dimenMedium = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_normal);
                itemView.getLayoutParams().height = dimenMedium;
                iconDimension = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_normal);
                break;
            case "large":
                int dimenLarge = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_height_large);
                itemView.getLayoutParams().height = dimenLarge;
                break;
            default:
                break;
        }
        mIconImageView.getLayoutParams().height = iconDimension;
        mIconImageView.getLayoutParams().width = iconDimension;

        if (holderData.backgroundColor != 0) {
            mActionView.setBackgroundColor(holderData.backgroundColor);
        }
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read;
        // MULTIPLY tints the current drawable instead of replacing it.
        if ((holderData.iconColor != null) && (!holderData.iconColor.isEmpty())) {
            mIconImageView.getDrawable().
                    setColorFilter(Color.parseColor(holderData.iconColor), PorterDuff.Mode.MULTIPLY);
        }

        if ((holderData.clickAction != null) && (!holderData.clickAction.isEmpty())) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the opposite of the switch's current state: the helper flips the
                    // switch, the switch's listener sends the request, and this outer call then
                    // sees a changed state and sends nothing.
                    boolean toggledValue = mEmailToggleSwitchButton.isChecked();
                    if (!onToggleSelectionChangeAction(holderData.clickAction, !toggledValue)) {
                        mEmailToggleSwitchButton.setChecked(toggledValue);
                    }
                }
            });
        }
        // The earlier listener is removed before this is set, so binding does not call the
        // server.
        mEmailToggleSwitchButton.setOnCheckedChangeListener(null);
        mEmailToggleSwitchButton.setChecked(holderData.isEnabled);

        mEmailToggleSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Keeps the schema in step with the switch, so rebinding the same schema shows the
                // state the user left.
                holderData.isEnabled = checked;
                // Here the switch already shows checked, so the helper finds no change and, for
                // "email_updates_subscription", sends the request.
                if (!onToggleSelectionChangeAction(holderData.clickAction, checked)) {
                    compoundButton.setChecked(!checked);
                }
            }
        });


        mViewRoot.setTag(holderData);
    }

    /**
     * optinValue is the switch's new state; the reply arrives in done, which only reports the
     * outcome with a toast.
     */
    private void handleEmailPreferencesToggle(Boolean optinValue) {
        updateUserEmailPreferences(optinValue, new FunctionCallback<String>() {
            @Override
            public void done(String response, ParseException e) {
                if (e != null) {
                    Log.d(LOG_TAG, "Error saving user email opt-in preferences.");
                    String errorMessage = "Error saving preferences. Please try again later.";
                    Toast.makeText(AppApplication.appContext, errorMessage, Toast.LENGTH_SHORT).show();

                } else {
                    // The reply string is parsed as JSON. prefsUpdated is unboxed, so the reply
                    // must carry it, and subscribed is read only when prefsUpdated is true; when
                    // it is false no toast appears.
                    ToggleSwitchActionItemViewHolder.EmailPreferencesUpdateResponse prefsResponse = Utils.fromJson(response, ToggleSwitchActionItemViewHolder.EmailPreferencesUpdateResponse.class);
                    if (prefsResponse.prefsUpdated) {
                        String successMessage = "You have successfully Opted-in";
                        if(!prefsResponse.subscribed) {
                            successMessage = "You have successfully Opted-out";
                        }
                        Toast.makeText(AppApplication.appContext, successMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sets the switch to checked and sends the request only when the switch already showed that
     * state. A change made here re-enters this method through the switch's listener with nothing
     * left to change, so each change yields one request. Other action values only set the switch.
     */
    private boolean onToggleSelectionChangeAction(String action, boolean checked) {
        boolean result = true;
        // When the state changes, the switch's listener sends the request itself.
        boolean changed = mEmailToggleSwitchButton.isChecked() != checked;
        mEmailToggleSwitchButton.setChecked(checked);
        if (!changed && "email_updates_subscription".equals(action)) {
            handleEmailPreferencesToggle(checked);
        }
        return result;
    }

    /**
     * The boolean is sent as optin_value; the background call hands either the string result or a
     * ParseException to callback.
     */
    private void updateUserEmailPreferences(boolean optin, FunctionCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("optin_value", optin);
        ParseCloud.callFunctionInBackground("userOptionsEmailOptInPrefsCloudFn", params, callback);
    }

    /**
     * Type is set to this class's simple name; viewSize stays "medium", the colours stay 0 and
     * iconColor stays null, so onBind uses body_text_1 for the title and a transparent row
     * background.
     */
    public static HolderSchema getActionSchema(String titleText, String imageUri, boolean isEnabled, String action) {
        ToggleSwitchActionItemViewHolder.HolderSchema holder = new ToggleSwitchActionItemViewHolder.HolderSchema();
        holder.type = ToggleSwitchActionItemViewHolder.class.getSimpleName();
        holder.title = titleText;
        holder.iconUri = imageUri;
        holder.clickAction = action;
        holder.isEnabled = isEnabled;
        return holder;
    }

    /**
     * iconColor, clickAction and isEnabled are package-private, so code outside this package sets
     * them only through getActionSchema, which never sets iconColor.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String iconUri;
        public String viewSize = "medium";
        public int backgroundColor;
        public int titleColor;
        String iconColor;
        String clickAction;
        boolean isEnabled = false;
    }

    /**
     * Shape of the cloud function's JSON reply as read in handleEmailPreferencesToggle; subscribed
     * picks the opted-in or opted-out message.
     */
    public static class EmailPreferencesUpdateResponse implements Serializable {
        public Boolean subscribed;
        public Boolean prefsUpdated;
        public String message;    }
}
