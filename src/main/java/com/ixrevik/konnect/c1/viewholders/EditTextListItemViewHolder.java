/*
 * Renders one form field bound to a HolderSchema, either as a text input with optional hint,
 * error, password reveal button and background, or as a tappable logo or banner image whose tap
 * opens a pick/remove popup menu. onBind stores the schema as the tag of the root and of the
 * EditText. It then installs a text watcher that copies every edit into the schema's value and
 * re-runs validation, so the schema object, not the view, holds the field's state across
 * recycling. Validation runs through isValidText and isValidMultiValueText, which write errorMsg
 * into the schema, and the static template factories build preconfigured schemas for common field
 * kinds.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.CustomTextWatcher;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditTextListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, PopupMenu.OnMenuItemClickListener {
    public static final int ViewType = 0x401;

    public EditText mEditText;
    public TextInputLayout mEditTextLayout;
    public ImageView mImageView;
    /**
     * The background drawable captured at construction, restored in onBind when backgroundColor is
     * -1 after an earlier bind replaced or removed it.
     */
    public Drawable mEditTextOriginalBackground;
    public ImageView mViewPasswordButton;
    public ImageView mEditBannerImage;
    public View mHeaderContainer;
    /**
     * The watcher installed by the latest onBind, kept so the next bind can remove it before
     * adding a new one; a recycled holder would otherwise collect one watcher per bind.
     */
    private CustomTextWatcher mTextWatcher;

    public EditTextListItemViewHolder(Context context, View view) {
        super(context,view);
        mEditText = view.findViewById(R.id.edit_text);
        mEditTextLayout = view.findViewById(R.id.edit_text_layout);
        mImageView = view.findViewById(R.id.edit_logo);
        mViewPasswordButton = view.findViewById(R.id.password_visibility);
        mEditTextOriginalBackground = mEditText.getBackground();
        mHeaderContainer = view.findViewById(R.id.headerContainer);
        mEditBannerImage = (ImageView) view.findViewById(R.id.edit_banner);
    }


    /**
     * Inflates with the parent supplied only for layout parameters (attachToRoot false), leaving
     * the RecyclerView to attach the view.
     */
    public static EditTextListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_text_item_viewholder, parent, false);
        return new EditTextListItemViewHolder(context, view);
    }

    @Override
    public void onBind(final Context context, int position, final Object data) {
        HolderSchema holderData = (HolderSchema) data;
        mEditText.setEnabled(!holderData.isDisabled);

        if(holderData.headerText != null){
            mHeaderContainer.setVisibility(View.VISIBLE);
        }else {
            mHeaderContainer.setVisibility(View.GONE);
        }

        // Image mode hides the text input and makes the whole row clickable; a freshly picked Uri
        // wins over the stored imageUri and is also written into value as a string, so getValue
        // reports the picked image.
        if (holderData.isImage) {
            // Logo mode decodes the picked image into a fixed 96 dp square, centre-cropped.
            if(!holderData.isBannerImage) {
                int displayWidth = Utils.dpToPx(context, 96);
                int displayHeight = Utils.dpToPx(context, 96);
                if (holderData.pickedImageUri != null) {
                    Glide.with(mContext)
                            .load(holderData.pickedImageUri)
                            .override(displayWidth, displayHeight)
                            .centerCrop()
                            .into(mImageView);
                    holderData.value = holderData.pickedImageUri.toString();
                } else if (holderData.imageUri != null) {
                    Utils.loadImage(holderData.imageUri, mImageView, mImageLoader);
                }
                mImageView.setVisibility(View.VISIBLE);
                // The whole TextInputLayout is hidden: measuring it around a hidden field requests
                // a new layout on every pass.
                mEditTextLayout.setVisibility(View.GONE);
                mEditBannerImage.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
                itemView.setClickable(true);
                this.setOnItemClickListener(mItemClickListener);
            }
            else {
                // Banner mode loads the picked image with no size override or crop and hides the
                // logo view instead.
                if (holderData.pickedImageUri != null) {
                    Glide.with(mContext)
                            .load(holderData.pickedImageUri)
                            .into(mEditBannerImage);
                    holderData.value = holderData.pickedImageUri.toString();
                } else if (holderData.imageUri != null) {
                    Utils.loadImage(holderData.imageUri, mEditBannerImage, mImageLoader);
                }
                mEditBannerImage.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.GONE);
                mEditTextLayout.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
                itemView.setClickable(true);
                this.setOnItemClickListener(mItemClickListener);
            }
        } else {
            // Text mode clears the click listener as well as clickability, because a holder
            // recycled from an image row would otherwise still open the photo menu.
            mImageView.setVisibility(View.GONE);
            mEditBannerImage.setVisibility(View.GONE);
            mEditTextLayout.setVisibility(View.VISIBLE);
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
        }

        if(holderData.isPassword){
            mViewPasswordButton.setVisibility(View.VISIBLE);
            mViewPasswordButton.setOnTouchListener(mPasswordVisibleTouchListener);
        }

        // An inline hint goes inside the EditText and blanks the TextInputLayout label, so nothing
        // floats above the field; otherwise the hint becomes the floating label. The inline hint
        // wins when both are set.
        if(holderData.inlineHint != null && !holderData.inlineHint.isEmpty()){
            mEditText.setHint(holderData.inlineHint);
            mEditTextLayout.setHint("");
        }else if(holderData.hint !=null && !holderData.hint.isEmpty()){
            mEditTextLayout.setHint(holderData.hint);
            mEditText.setHint("");
        }

        // Both tags must be set before the watcher is installed and before setText, because the
        // watcher and the click handlers read the schema back from these tags rather than from the
        // captured holderData.
        mViewRoot.setTag(holderData);
        mEditText.setTag(holderData);
        // A stored error is shown on bind; the watcher clears showError on the next text change,
        // including the setText below, so the error is not shown again on a later rebind.
        if(holderData.showError)
        {
            mEditText.setError(holderData.errorMsg);
            mEditText.clearFocus();
        }

        if (mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        // afterTextChanged fetches the schema from the EditText tag at call time, stores the new
        // text in value and recomputes isValid, which also refreshes errorMsg when the text is
        // invalid.
        mTextWatcher = new CustomTextWatcher(mEditText) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText inputView = getEditText();
                if(holderData.isFlexibleSize) {
                    int lines = Utils.countLines((holderData).value);
                    if(lines < holderData.nMinLines){
                        lines  =holderData.nMinLines ;
                    }
                }
                HolderSchema data = (HolderSchema)getEditText().getTag();
                data.value = s.toString();
                data.isValid = isValidText(data, data.value);
                if(data.showError) {
                    data.showError = false;
                }
            }
        };
        // Added before setText so the initial text also passes through the watcher: value is
        // normalised (a null value becomes "", since setText(null) shows empty text) and isValid
        // is computed as soon as the row is bound.
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setText(holderData.value);
        // Single-line fields apply the schema's inputType directly; multi-line fields always get
        // plain multi-line text input, so for them inputType only affects validation.
        if (holderData.isSingleLine) {
            mEditText.setSingleLine(holderData.isSingleLine);
            mEditText.setInputType(holderData.inputType);
        } else {
            mEditText.setSingleLine(false);
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            int nlines = holderData.nlines;
            if(holderData.isFlexibleSize) {
                int lines = Utils.countLines((holderData).value);
                if (lines < holderData.nMinLines) {
                    lines = holderData.nMinLines;
                }
            }
        }
        // backgroundColor 0 removes the background, -1 restores the original drawable, and any
        // other value is used as a colour; opaque white is also -1 as an ARGB int, so it selects
        // the original drawable here.
        if(holderData.backgroundColor == 0){
            mEditText.setBackground(null);
        }
        else if(holderData.backgroundColor == -1){
            mEditText.setBackground(mEditTextOriginalBackground);
        }
        else{
            mEditText.setBackgroundColor(holderData.backgroundColor);
        }

    }


    /**
     * Taps reach this only in image mode, where onBind sets this holder as the row's listener;
     * with no item listener there is nowhere to report a choice, so no menu is shown.
     */
    @Override
    public void onClick(View v) {
        if(mItemClickListener == null) {
            return;
        }
        PopupMenu popupMenu = createPopUpMenu(v);
        popupMenu.show();
    }

    /**
     * The tapped view's tag must hold the HolderSchema; "Remove Photo" is offered only when
     * isImageDefault is false, meaning a non-default image is set.
     */
    public PopupMenu createPopUpMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        Menu menu = popupMenu.getMenu();
        popupMenu.setOnMenuItemClickListener(this);
        HolderSchema data = (HolderSchema) v.getTag();
        menu.add(Menu.NONE,R.id.menu_pick_from_gallery,0,"Pick from Gallery");
        if(!data.isImageDefault){
            menu.add(Menu.NONE,R.id.menu_remove_image,0,"Remove Photo");
        }
        return popupMenu;
    }

    /**
     * Maps the menu item id to a UserActions value, leaving CLICK for any other id. It reports
     * that value with the row's current layout position and the schema from the row's tag.
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        UserActions action = UserActions.CLICK;
        switch (item.getItemId()) {
            case R.id.menu_pick_from_gallery:
                action = UserActions.PICK_PHOTO;
                break;
            case R.id.menu_remove_image:
                action = UserActions.REMOVE_PHOTO;
                break;
        }

        if(mItemClickListener != null)
        {
            HolderSchema data = (HolderSchema)(itemView).getTag();
            int position =  getLayoutPosition();
            mItemClickListener.onItemClick(itemView, position, data, action);
        }

        return true;
    }


    // Shows the password in plain text only while the button is held down.
    private View.OnTouchListener mPasswordVisibleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging the finger off the button counts like lifting it, so the text is masked
            // again once the pointer leaves the button bounds.
            boolean outsideView = event.getX() < 0 || event.getX() > v.getWidth() ||
                    event.getY() < 0 || event.getY() > v.getHeight();

            // The caret position is read before setInputType and restored after it.
            int position = mEditText.getSelectionStart();

            if( outsideView || (event.getAction() == MotionEvent.ACTION_UP)){
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            mEditText.setSelection( position);
            // Returning true consumes every event of the gesture, so the button gets no click
            // handling.
            return true;
        }
    };


     /**
      * Checks run in order: image fields are always valid, an empty optional field is valid,
      * multi-value fields are checked per value, and anything else goes through the static check
      * with the title "Text". On failure the message is stored in errorMsg and false is returned.
      * text must be non-null; the watcher passes s.toString().
      */
     boolean isValidText(HolderSchema data, String text)
    {
        if(data.isImage){
                return true;
        }
        if(text.equals("") && data.isRequired ==false){
            return  true;
        }
        if(data.isMultiValue){
            return isValidMultiValueText(data, text);
        }

        String errStr = isValidText( data.inputType,"Text", text,data.id, data.minLength, data.maxLength);
        if(errStr == null){
            return  true;
        }
        data.errorMsg = errStr;
        return  false;

    }

    /**
     * Splits on "," and validates each piece with the same rules. For example "a,,b" gives "a", ""
     * and "b", and the empty middle piece fails the default minLength of 1. "," alone splits to no
     * pieces: it fails with "Add at least one value" when required and passes otherwise.
     */
    boolean isValidMultiValueText(HolderSchema data, String text)
    {
        if(text.equals("") && data.isRequired ==false){
            return  true;
        }
        List<String> values = new ArrayList<>();
        values = Arrays.asList(text.split(","));
        if(values == null || values.size() < 1) {
            if(data.isRequired){
                data.errorMsg = "Add at least one value";
                return false;
            }
        }
        for (String value : values) {
            String errStr = isValidText(data.inputType,"Text", value,data.id, data.minLength, data.maxLength);
            if(errStr == null){
                continue;
            }
            data.errorMsg = errStr;
            return  false;
        }

        return  true;
    }

    /**
     * Returns null when valid, else a message; the first matching rule wins. Type rules compare
     * inputType by exact equality, so TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_EMAIL_ADDRESS skips the
     * email rule and gets length checks only. An empty value fails whenever minLength is non-zero,
     * and maxLength is inclusive. With title "Text", minLength 1 and maxLength 2000: "abc" passes,
     * "" yields "Text needs to be atleast 1 characters", and 2001 characters yield the "less than
     * 2000" message.
     */
    public static String isValidText(int inputType, String title, String value, String id, int minLength, int maxLength){
        String errorMsg = null;
        if(value == null){
            value = "";
        }
        if((inputType == InputType.TYPE_CLASS_PHONE) && Utils.isValidMobile(value) == false) {
            errorMsg = "Invalid Phone";
            return errorMsg;
        }
        else if((inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) && Utils.isValidEmail(value) == false) {
            errorMsg = "Invalid Email";
            return errorMsg;
        }else if((inputType == InputType.TYPE_DATETIME_VARIATION_DATE) && Utils.isValidDate(value, id) == false) {
            errorMsg = value.equals("")? "Cannot be empty":"Invalid Date";
            return errorMsg;
        }
        else if((value.equals("") && minLength != 0) || value.length() < minLength){
            errorMsg = title +" needs to be atleast "+String.valueOf(minLength) + " characters";
            return errorMsg;
        }
        else if(value.length() > maxLength){
            errorMsg = title +" needs to be less than " + String.valueOf(maxLength) + " characters";
            return errorMsg;
        }
        return errorMsg;
    }

    /**
     * Null-safe accessors for a row's tag object; a non-null object of another type throws
     * ClassCastException on the cast.
     */
    public static String getValue(Object dataObject){
        if(dataObject == null)
        {
            return null;
        }
        HolderSchema data = (HolderSchema)dataObject;
        return data.value;
    }
    public static String getimageUri(Object dataObject){
        if(dataObject == null)
        {
            return null;
        }
        HolderSchema data = (HolderSchema)dataObject;
        return data.imageUri;
    }

    public static String getClassType(Object dataObject){
        if(dataObject == null)
        {
            return null;
        }
        HolderSchema data = (HolderSchema)dataObject;
        return data.classType;
    }

    public static Uri getPickedImageUri(Object dataObject){
        if(dataObject == null)
        {
            return null;
        }
        HolderSchema data = (HolderSchema)dataObject;
        return data.pickedImageUri;
    }


    /**
     * Per-row state read and written by onBind, the watcher and the validators; by default a field
     * is required and must be 1 to 2000 characters long.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String hint;
        public String inlineHint;
        public String subTitle;
        public boolean isSingleLine;
        public int inputType;
        public int nlines;
        /**
         * Minimum line count for flexible-size fields, set by the flexi templates, which pair it
         * with nlines -1.
         */
        public int nMinLines;
        public boolean isFlexibleSize = false;
        /**
         * Written by the validators on failure and shown by onBind when showError is set.
         */
        public String errorMsg = "";
        public boolean isImage;//edit text would be drawn like image
        public String  imageUri; //imageUri to load the image from.
        public boolean isImageDefault = true; //image currently set is default.
        public boolean isRequired = true; //data for this field is required
        public boolean isPassword;
        /**
         * A Uri chosen by the user; on bind it overrides imageUri and is copied into value.
         */
        public Uri pickedImageUri = null;
        public String classType;
        public int minLength = 1;
        public int maxLength = 2000;
        public boolean isMultiValue = false;
        public boolean isBannerImage = false;
        public String multiValueSeparator = ",";
        public String headerText;
        public String headerIconUri;

    }

    /**
     * The multi-line flag set here never reaches the EditText, because onBind applies its own
     * multi-line type to non-single-line fields; it is only seen by validation.
     */
    public static HolderSchema getMultiLineTextTemplate(String hint, int lines) {
        HolderSchema data = getDefaultTemplate();
        data.id = "multiline_text_template";
        data.nlines = lines;
        data.hint = hint;
        data.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        data.isSingleLine = false;
        return data;
    }
    public static HolderSchema getFlexiLineTextTemplate(String hint, int nminlines) {
        HolderSchema data = getDefaultTemplate();
        data.id = "multiline_text_template";
        data.nlines = -1;
        data.nMinLines = nminlines;
        data.isFlexibleSize = true;
        data.hint = hint;
        data.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_CLASS_TEXT;
        data.isSingleLine = false;
        return data;
    }

    public static HolderSchema getFlexiLineTextTemplateWithInlineHint(String inlineHint, int nminlines) {
        HolderSchema data = getDefaultTemplate();
        data.id = "multiline_text_template";
        data.nlines = -1;
        data.nMinLines = nminlines;
        data.isFlexibleSize = true;
        data.inlineHint = inlineHint;
        data.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        data.isSingleLine = false;
        return data;
    }

    public static HolderSchema getTextTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "text_template";
        data.hint = hint;
        return data;
    }
    public static HolderSchema getTextTemplateWithInlineHint(String inlineHint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "text_template";
        data.inlineHint = inlineHint;
        return data;
    }
    /**
     * The id "DOB" is passed to Utils.isValidDate during validation, and this inputType selects
     * the date rule, whose empty-value message is "Cannot be empty".
     */
    public static HolderSchema getDateTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "DOB";
        data.inputType = InputType.TYPE_DATETIME_VARIATION_DATE;
        data.hint = hint;
        return data;
    }

    public static HolderSchema getNameTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "text_template";
        data.inputType = InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        data.hint = hint;
        return data;
    }

    public static HolderSchema getWebsiteTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "text_template";
        data.inputType = InputType.TYPE_NULL;
        data.hint = hint;
        return data;
    }

    /**
     * Sets exactly the phone inputType the static validator compares against, so the phone rule
     * applies.
     */
    public static HolderSchema getPhoneTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "phone";
        data.hint = hint;
        data.inputType = InputType.TYPE_CLASS_PHONE;
        return data;
    }

    public static HolderSchema getNumberTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "number";
        data.hint = hint;
        data.inputType = InputType.TYPE_CLASS_NUMBER;
        return data;
    }

    /**
     * Sets exactly the email inputType the static validator compares against, so the email rule
     * applies.
     */
    public static HolderSchema getEmailTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "email";
        data.hint = hint;
        data.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        return data;
    }

    /**
     * The combined password type matches no type rule, so passwords get length checks only. onBind
     * shows the reveal button only when isPassword is set, and this template leaves it false.
     */
    public static HolderSchema getPasswordTemplate(String hint) {
        HolderSchema data = getDefaultTemplate();
        data.id = "password";
        data.hint = hint;
        data.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT;
        return data;
    }

    /**
     * Logo schema: bound as the 96 dp square image with the pick/remove popup, and always valid.
     */
    public static HolderSchema getLogoTemplate() {
        HolderSchema data = getDefaultTemplate();
        data.id = "image";
        data.isImage = true;
        data.isBannerImage = false;
        return data;
    }

    /**
     * Base for every template: required, single-line plain text, not yet valid, with this holder's
     * simple class name as type.
     */
    public static HolderSchema getDefaultTemplate() {
        HolderSchema data = new HolderSchema();
        data.type = EditTextListItemViewHolder.class.getSimpleName();
        data.id = "default_template";
        data.title = "Default";
        data.subTitle = "Member";
        data.backingData = null;
        data.isSingleLine = true;
        data.hint = "Type here";
        data.nlines = 1;
        data.inputType = InputType.TYPE_CLASS_TEXT;
        data.isImage = false;
        data.isBannerImage = false;
        data.isValid = false;
        return data;
    }

}
