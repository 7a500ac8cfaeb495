/*
 * Binds one editable fee entry with a description field, an amount field and an optional icon, or
 * an add-item row whose fields are hidden. onBind links the schema's two validator schemas to the
 * current EditText views, registers them with a fresh EditTextValidator, shows any pending errors,
 * and copies the stored values into the fields. HolderSchema.validate, setError and clearError
 * compute the flags that a later bind turns into field errors, and getDefaultTemplate supplies a
 * blank entry.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.EditTextValidator;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, PopupMenu.OnMenuItemClickListener {

    public static final int ViewType = 1090;

    public View mAddImageWrapper;
    public ImageView mIconImageView;

    public LinearLayout mFeeItemLayout;
    public EditText mFeeItemText;
    public EditText mFeeValueText;

    /**
     * Replaced on every non-add-item bind, so it holds only the validator schemas of the row
     * currently bound.
     */
    public EditTextValidator mEditTextValidator;

    /**
     * Kept so the next bind can detach it; without that, a reused view would gather one watcher
     * per earlier bind, each calling onChanged.
     */
    private TextWatcher mValueWatcher;

    public FeeListItemViewHolder(Context context, View itemView) {
        super(context, itemView);

        mAddImageWrapper = itemView.findViewById(R.id.add_image_wrapper);
        mIconImageView = (ImageView) itemView.findViewById(R.id.add_image);
        mFeeItemLayout = (LinearLayout) itemView.findViewById(R.id.fee_item_layout);
        mFeeItemText = (EditText) itemView.findViewById(R.id.title);
        mFeeValueText = (EditText) itemView.findViewById(R.id.value);
    }

    public static FeeListItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_item_viewholder, parent, false);

        FeeListItemViewHolder viewHolder = new FeeListItemViewHolder(context, itemView);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object o) {
        HolderSchema holderSchema = (HolderSchema) o;

        // The icon wrapper is shown only when imageUri is set, and then sends its taps to this
        // holder's onClick.
        if (holderSchema.imageUri != null) {
            mAddImageWrapper.setVisibility(View.VISIBLE);
            Utils.loadImage(holderSchema.imageUri, mIconImageView, mImageLoader);
            mAddImageWrapper.setOnClickListener(this);
        } else {
            mAddImageWrapper.setVisibility(View.GONE);
        }

        // Add-item rows hide the fields and skip all validator wiring, so their schema may lack
        // descSchema and valueSchema; every other row needs both, since they are dereferenced
        // below.
        if (holderSchema.isAddItem) {
            mFeeItemLayout.setVisibility(View.GONE);
        } else {
            mFeeItemLayout.setVisibility(View.VISIBLE);

            // Hints are replaced only when non-empty; otherwise each field keeps its previous
            // hint.
            if(holderSchema.descHint != null && !holderSchema.descHint.isEmpty()) {
                mFeeItemText.setHint(holderSchema.descHint);
            }
            if(holderSchema.valueHint != null && !holderSchema.valueHint.isEmpty()) {
                mFeeValueText.setHint(holderSchema.valueHint);
            }

            mFeeItemText.setTag(holderSchema);
            mFeeValueText.setTag(holderSchema);
            // A field error is shown only when its sub-schema's showError flag is set and a
            // message exists.
            if(holderSchema.descSchema.showError  && holderSchema.descSchema.errorMsg != null) {
                mFeeItemText.setError(holderSchema.descSchema.errorMsg);
                mFeeItemText.clearFocus();
            }
            if(holderSchema.valueSchema.showError  && holderSchema.valueSchema.errorMsg != null) {
                mFeeValueText.setError(holderSchema.valueSchema.errorMsg);
                mFeeValueText.clearFocus();
            }

            // Each sub-schema's editTextView is pointed at this row's field, so validation reads
            // the views that now display this entry.
            mEditTextValidator = new EditTextValidator();

            holderSchema.descSchema.editTextView = mFeeItemText;
            holderSchema.valueSchema.editTextView = mFeeValueText;

            mEditTextValidator.add(holderSchema.descSchema);
            mEditTextValidator.add(holderSchema.valueSchema);

            // The old watcher is detached before setText and the new one attached after it, so
            // filling the fields in code never triggers onChanged; only later edits of the amount
            // do.
            if (mValueWatcher != null) {
                mFeeValueText.removeTextChangedListener(mValueWatcher);
            }
            mFeeItemText.setText(holderSchema.descSchema.value);
            mFeeValueText.setText(holderSchema.valueSchema.value);

            // Only the amount field is watched, and each completed edit calls the base class's
            // onChanged.
            mValueWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onChanged();
                }
            };
            mFeeValueText.addTextChangedListener(mValueWatcher);
        }

        mViewRoot.setTag(holderSchema);
    }

    /**
     * Returns null for a null argument; any other non-HolderSchema object throws
     * ClassCastException at the cast.
     */
    public static String getValue(Object o) {
        String value = null;
        if(o != null) {
            value  = ((HolderSchema) o).value;
        }

        return value;
    }

    /**
     * Builds a blank entry with text input, the drawable resource id turned into a string as its
     * icon, fixed hints, and new description and number validator schemas.
     */
    public static HolderSchema getDefaultTemplate() {
        HolderSchema schema = new HolderSchema();
        schema.type = FeeListItemViewHolder.class.getSimpleName();
        schema.backingData = null;
        schema.inputType = InputType.TYPE_CLASS_TEXT;
        schema.imageUri = String.valueOf(R.drawable.minus_icon_accent);
        schema.descHint="Item Description";
        schema.valueHint="INR";
        schema.descSchema = EditTextValidator.getDescSchema(null);
        schema.valueSchema = EditTextValidator.getNumberTemplate(null);

        return schema;
    }

    public static class HolderSchema extends ViewHolderBaseSchema {

        public String imageUri;
        public int inputType;
        public boolean isAddItem = false;
        public String descHint;
        public String valueHint;
        public EditTextValidator.EditTextValidatorSchema descSchema;
        public EditTextValidator.EditTextValidatorSchema valueSchema;

        public HolderSchema() {
        };

        /**
         * The row is invalid only when both sub-schemas exist and at least one has isValid false;
         * if either is missing, the row counts as valid.
         */
        @Override
        public boolean validate() {
            boolean isValid = true;

            if(descSchema != null && valueSchema != null) {
                if(descSchema.isValid == false || valueSchema.isValid == false) {
                    isValid = false;
                }
            }
            return isValid;
        }

        @Override
        public void setError() {
            // Sets the row flag from validate and each field's flag from its own isValid, so the
            // next bind shows errors on exactly the failing fields.
            showError = !validate();
            if(descSchema != null) {
                descSchema.showError = !descSchema.isValid;
            }
            if(valueSchema != null) {
                valueSchema.showError = !valueSchema.isValid;
            }
        }

        /**
         * Clears all three flags, so the next bind sets no field error.
         */
        @Override
        public void clearError() {
            showError = false;
            if(descSchema != null) {
                descSchema.showError = false;
            }
            if(valueSchema != null) {
                valueSchema.showError = false;
            }
        }
    }
}
