/*
 * Shows a date-range picker dialog whose two editable rows start out as one month ago and today,
 * both in dd/MM/yyyy. The rows live in a MixedDataListSchema that the RecyclerView adapter renders
 * and that onClick reads back from by row id. The OK button parses both strings into timestamps,
 * hands them to the listener, then dismisses. Cancel and the cross only dismiss, so the listener
 * hears back only on OK. The listener is called without a null check, so setOnCompleteListener
 * must run before the user can press OK.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.edit_object.EditObjectModel;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;

import java.util.ArrayList;

public class ReportExportConfirmDialog extends Dialog implements View.OnClickListener {

    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mAdapter;
    /**
     * The same instance is given to the adapter and read in onClick, so edits made in the list
     * rows are what onClick sees.
     */
    private MixedDataListSchema mMixedDataList;
    private Button mOkButton, mCancelButton;
    ImageView mCloseButton;
    OnCompleteInterface mCompleteListener;

    public ReportExportConfirmDialog(@NonNull Context context) {
        super(context);

        // A window feature must be requested before content is added, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_export_confirm_dialog);

        mCancelButton = findViewById(R.id.cancel_action);
        mOkButton = findViewById(R.id.ok_action);

        // OK clicks are routed to this dialog's own onClick, which is where the result is
        // produced.
        mOkButton.setOnClickListener((View.OnClickListener) this);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportExportConfirmDialog.this.dismiss();
            }
        });

        mCloseButton = findViewById(R.id.button_cross);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportExportConfirmDialog.this.dismiss();
            }
        });

        // The layout manager is attached before displayData sets the adapter, and displayData runs
        // last because it needs mListView ready.
        mListView = (RecyclerView) findViewById(R.id.listView);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        displayData();
    }

    /**
     * Builds the rows in display order: a divider, then start and end date. The ids "startDate"
     * and "endDate" are the keys onClick looks up, so renaming one here requires renaming it
     * there.
     */
    private MixedDataListSchema getMixedListData() {
        MixedDataListSchema mixedData = new MixedDataListSchema();

        mixedData.dataList = new ArrayList<>();

        mixedData.dataList.add(DividerItemViewHolder.getDividerData());

        EditTextListItemViewHolder.HolderSchema startDateHolder = EditTextListItemViewHolder.getDateTemplate("Start Date (DD/MM/YYYY)");
        startDateHolder.id = "startDate";
        // Formatted with the same pattern onClick parses with, so an untouched value round-trips
        // to the same day.
        startDateHolder.value = Utils.getDateInFormat(Utils.getOneMonthAgoTimestamp(), "dd/MM/yyyy");
        mixedData.dataList.add(startDateHolder);

        EditTextListItemViewHolder.HolderSchema endDateHolder = EditTextListItemViewHolder.getDateTemplate("End Date (DD/MM/YYYY)");
        endDateHolder.id = "endDate";
        endDateHolder.value = Utils.getDateInFormat(Utils.getCurrentTimestamp(), "dd/MM/yyyy");
        mixedData.dataList.add(endDateHolder);

        return mixedData;
    }

    /**
     * This is the first adapter the list receives, so passing false to swapAdapter has no existing
     * views to keep or recycle.
     */
    private void displayData() {
        mMixedDataList = getMixedListData();
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);

        mListView.swapAdapter(mAdapter, false);
    }

    public void setOnCompleteListener(OnCompleteInterface completeListener) {
        mCompleteListener = completeListener;
    }

    @Override
    public void onClick(View view) {
        long startDateTimestamp, endDateTimestamp;
        // Reads whatever text the user left in each date row, found by the ids assigned in
        // getMixedListData.
        String startDate = EditObjectModel.getEditHolderValue(mMixedDataList, "startDate");
        String endDate = EditObjectModel.getEditHolderValue(mMixedDataList, "endDate");

        // Both strings are parsed with the dd/MM/yyyy pattern used when the rows were filled, so
        // the pattern here must match the display pattern.
        startDateTimestamp = Utils.getTimestampFromDateInFormat(startDate, "dd/MM/yyyy");
        endDateTimestamp = Utils.getTimestampFromDateInFormat(endDate, "dd/MM/yyyy");
        // The listener receives the parsed values first, and only then is the dialog dismissed.
        mCompleteListener.complete(startDateTimestamp, endDateTimestamp);
        dismiss();
    }

    public interface OnCompleteInterface {
        void complete(long startTimestamp, long endTimestamp);
    }
}
