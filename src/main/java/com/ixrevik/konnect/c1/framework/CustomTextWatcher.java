package com.ixrevik.konnect.c1.framework;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher that keeps a reference to the EditText it watches.
 */
public abstract class CustomTextWatcher implements TextWatcher {

    private EditText editText;

    /**
     * Subclasses get the watched field through getEditText, so one implementation can tell which
     * field fired.
     */
    public CustomTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public EditText getEditText() {
        return editText;
    }
}
