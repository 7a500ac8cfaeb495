/*
 * Dialog that lets the user pick a follow-up interval from a radio group and reports a future
 * timestamp along with the chosen button's label. The done button and the close icon run the same
 * steps. Each reads the checked radio id and its label, then turns the id into a time with
 * getDateFromId. If a FollwupTimestampResult has been registered through setDialogResult, both
 * values are passed to it, and the dialog then dismisses itself. Without a registered callback the
 * choice is not reported anywhere.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.util.Utils;

public class EnquiryFollowUpDateDialog extends Dialog implements View.OnClickListener {

    ImageView mCloseButton;
    private MixedDataListSchema mMixedDataList;
    private RadioGroup mFollowUpGroup;
    Button mDoneButton;
    /**
     * Holds the last computed follow-up time; it is overwritten on each done or close tap.
     */
    private long selectedTimestamp;
    FollwupTimestampResult mDialogResult;

    public EnquiryFollowUpDateDialog(@NonNull Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enquiry_followup_date_dialog);

        mFollowUpGroup = findViewById(R.id.followUpGroup);
        mDoneButton = findViewById(R.id.done_button);
        mCloseButton = findViewById(R.id.button_cross);
        // The close icon reports the current selection exactly as the done button does, so closing
        // does not discard the choice.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogResult != null) {
                    int rId = mFollowUpGroup.getCheckedRadioButtonId();
                    RadioButton rb  = findViewById(rId);
                    String text = rb.getText().toString();
                    selectedTimestamp = getDateFromId(rId);
                    mDialogResult.finish(selectedTimestamp, text);
                }
                dismiss();
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialogResult != null) {
                    int rId = mFollowUpGroup.getCheckedRadioButtonId();
                    RadioButton rb  = findViewById(rId);
                    // The label is passed along with the timestamp, so the caller gets a readable
                    // interval next to the raw time.
                    String text = rb.getText().toString();
                    selectedTimestamp = getDateFromId(rId);
                    mDialogResult.finish(selectedTimestamp, text);
                }
                dismiss();
            }
        });

        // Set after setContentView so the window spans the screen width and only wraps its height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {

    }

    // Current time plus the offset chosen by the radio button; unknown ids add nothing.
    private long getDateFromId(int id) {
        long selectedDate = Utils.getCurrentTimestamp();
        long incrementMilli = 0l;
        if (id == R.id.one_day) {
            // Only the last factor is a long literal, so the earlier factors multiply as int and
            // are widened just before the final multiply. For 30 days, 30*24*60*60 = 2,592,000
            // fits in an int, and times 1000l it gives 2,592,000,000, which would overflow an int.
            incrementMilli = 24 * 60 * 60 * 1000l;
        } else if (id == R.id.two_days) {
            incrementMilli = 2 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.three_days) {
            incrementMilli = 3 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.four_days) {
            incrementMilli = 4 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.five_days) {
            incrementMilli = 5 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.six_days) {
            incrementMilli = 6 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.one_week) {
            incrementMilli = 7 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.two_weeks) {
            // Two weeks is 2*7*24*60*60*1000 = 1,209,600,000 ms.
            incrementMilli = 2 * 7 * 24 * 60 * 60 * 1000l;
        } else if (id == R.id.one_month) {
            // A month is taken as a flat 30 days, not a calendar month.
            incrementMilli = 30 * 24 * 60 * 60 * 1000l;
        }

        selectedDate += incrementMilli;

        return selectedDate;
    }

    public void setDialogResult(FollwupTimestampResult dialogResult) {
        this.mDialogResult = dialogResult;

    }

    /**
     * Receives the absolute time produced by getDateFromId and the text of the selected radio
     * button.
     */
    public interface FollwupTimestampResult {
        public void finish(long timestamp, String durationString);
    }
}
