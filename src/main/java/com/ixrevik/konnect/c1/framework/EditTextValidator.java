/*
 * Validates a set of EditText fields as the user types and on demand. add tags each view with its
 * EditTextValidatorSchema and registers a watcher that copies every edit into the schema's value,
 * runs EditTextListItemViewHolder.isValidText and records errorMsg, showError and isValid.
 * highlightError re-checks every stored value and puts the errors onto the views. isValid reads
 * the flags left by those two paths, and the static factories build schemas preset with a name and
 * an InputType constant.
 */
package com.ixrevik.konnect.c1.framework;

import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;

import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EditTextValidator {
    /**
     * Schemas in the order they were added; duplicates are kept, so adding the same schema twice
     * registers two watchers on its view.
     */
    List<EditTextValidatorSchema> itemList = new ArrayList<>();

    public void add(EditTextValidatorSchema item){
        // The watcher finds its schema through the view's tag, so this replaces any tag the view
        // already had.
        item.editTextView.setTag(item);
        CustomTextWatcher mTextWatcher = new CustomTextWatcher(item.editTextView) {
            @Override
            public void afterTextChanged(Editable s) {
                EditText et = this.getEditText();
                EditTextValidatorSchema viewHolder = (EditTextValidatorSchema) et.getTag();

                if(viewHolder.isFlexibleSize){
                    // Line count comes from value as stored before this edit, since value is
                    // updated below; if countLines returns 3 and nMinLines is 2 the field gets 4
                    // lines, and if it returns 1 it gets 2.
                    int lines = Utils.countLines(viewHolder.value);
                    et.setLines(lines<viewHolder.nMinLines?viewHolder.nMinLines:lines+1);
                }

                String newVal = s.toString();
                viewHolder.value = newVal;

                // isValidText returns null for text that passes and an error message otherwise,
                // given the schema's minLength and maxLength (defaults 1 and 2000).
                String errMsg = EditTextListItemViewHolder.isValidText(viewHolder.inputType, viewHolder.name, viewHolder.value, "", viewHolder.minLength, viewHolder.maxLength);
                viewHolder.showError = false;
                viewHolder.errorMsg = errMsg;

                if(errMsg != null){
                    viewHolder.showError = true;
                    viewHolder.isValid = false;
                }
                else{
                    viewHolder.isValid = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        item.editTextView.addTextChangedListener(mTextWatcher);

        itemList.add(item);
    }

    public void highlightError(){
        for(EditTextValidatorSchema editTextSchema : itemList){
            // Checks the value last copied in by the watcher, not the view's current text, so a
            // field never edited is checked with whatever value the caller preset.
            String errMsg = EditTextListItemViewHolder.isValidText(editTextSchema.inputType, editTextSchema.name, editTextSchema.value, "", editTextSchema.minLength, editTextSchema.maxLength);
            if(errMsg != null){
                editTextSchema.editTextView.setError(errMsg);
                editTextSchema.editTextView.clearFocus();
                editTextSchema.isValid = false;
                editTextSchema.errorMsg = errMsg;
            }
            else{
                editTextSchema.errorMsg = null;
                editTextSchema.isValid = true;
            }
        }
    }
    /**
     * Returns false at the first schema flagged invalid; since isValid starts false, a field
     * neither edited nor checked by highlightError makes this false, and an empty validator
     * returns true.
     */
    public boolean isValid(){
        for(EditTextValidatorSchema editTextSchema : itemList){
            if(editTextSchema.isValid == false){
                return false;
            }
        }

        return true;
    }

    /**
     * Each factory fills only name, the view and inputType; all other fields keep the schema
     * defaults, and the schema is not watched until passed to add.
     */
    public static EditTextValidatorSchema getPhoneSchema(EditText editTextView){
        EditTextValidatorSchema phoneSchema = new EditTextValidatorSchema();
        phoneSchema.name = "Phone";
        phoneSchema.editTextView = editTextView;
        phoneSchema.inputType = InputType.TYPE_CLASS_PHONE;

        return phoneSchema;
    }
    public static EditTextValidatorSchema getEmailSchema(EditText editTextView){
        EditTextValidatorSchema emailSchema = new EditTextValidatorSchema();
        emailSchema.name = "Email";
        emailSchema.editTextView = editTextView;
        emailSchema.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

        return emailSchema;
    }
    public static EditTextValidatorSchema getNameSchema(EditText editTextView){
        EditTextValidatorSchema nameSchema = new EditTextValidatorSchema();
        nameSchema.name = "Name";
        nameSchema.editTextView = editTextView;
        nameSchema.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME;

        return nameSchema;
    }
    public static EditTextValidatorSchema getDescSchema(EditText editTextView){
        EditTextValidatorSchema descSchema = new EditTextValidatorSchema();
        descSchema.name = "Description";
        descSchema.editTextView = editTextView;
        descSchema.inputType = InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;

        return descSchema;
    }
    public static EditTextValidatorSchema getNumberTemplate(EditText editTextView){
        EditTextValidatorSchema numberSchema = new EditTextValidatorSchema();
        numberSchema.name = "Number";
        numberSchema.editTextView = editTextView;
        numberSchema.inputType = InputType.TYPE_CLASS_NUMBER;

        return numberSchema;
    }
    public static EditTextValidatorSchema getPasswordSchema(EditText editTextView){
        EditTextValidatorSchema passwordSchema = new EditTextValidatorSchema();
        passwordSchema.name = "Password";
        passwordSchema.editTextView = editTextView;
        passwordSchema.inputType = InputType.TYPE_TEXT_VARIATION_PERSON_NAME;

        return passwordSchema;
    }

    /**
     * Mutable per-field state shared by the watcher, highlightError and isValid; value stays null
     * until the first edit unless the caller sets it.
     */
    public static class EditTextValidatorSchema{
        public String name = null;
        public EditText editTextView = null;
        public boolean isValid = false;
        public boolean isFlexibleSize = false;
        public int minLength = 1;
        public int maxLength = 2000;
        public int inputType;
        public String value;
        public int nlines;
        public int nMinLines;

        public String errorMsg = "";
        public boolean showError = false;
        public boolean isSingleLine;
    }
}
