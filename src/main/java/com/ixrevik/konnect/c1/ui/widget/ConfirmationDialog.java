/*
 * Shows a Yes/No alert whose title comes from setTitle and which is shown under a fixed fragment
 * tag. Yes calls the listener's complete() and No only closes the dialog. The title is read once,
 * when onCreateDialog builds the alert, so a setTitle after that does not change a dialog already
 * built.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/No question; the listener's complete() runs when the user answers Yes.
 */
public class ConfirmationDialog extends DialogFragment {
    /**
     * show(FragmentManager) uses this one tag for every instance it adds.
     */
    private static final String FRAGMENT_TAG = "ConfirmationDialog";

    private String mTitle;
    private OnCompleteInterface mCompleteListener;

    public ConfirmationDialog() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, FRAGMENT_TAG);
    }

    /**
     * May be set after show(): the dialog is built later, and the listener is read on click.
     */
    public void setOnCompleteListener(OnCompleteInterface listener) {
        mCompleteListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built from getActivity(), so it is built only while the fragment is
        // attached.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, Yes just closes the dialog, like No.
                        if (mCompleteListener != null) {
                            mCompleteListener.complete();
                        }
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }

    public interface OnCompleteInterface {
        void complete();
    }
}
