/*
 * Shows a confirmation dialog for marking a fee as paid, laid out as a list of form rows: a
 * payment-method drop-down, a divider, a payment date field and a multi-line notes field. The
 * constructor wires the buttons, stores the fee item, then builds the row list and adapter,
 * pre-filling each row from the fee when it has values. Pressing OK reads the three edited values
 * back from that same row list by their ids, turns the date text into a timestamp, passes them to
 * the completion listener and closes the dialog. Cancel and the cross icon only dismiss it.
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
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeItemSchema;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditDropDownItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;

public class FeeMarkPaidConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the chosen method, date and notes. It must be set before OK is pressed, because
     * onClick calls it without checking for null.
     */
    OnCompleteInterface mCompleteListener;
    private Button mOkButton;
    private Button mCancelButton;
    ImageView mCloseButton;
    /**
     * Row list given to the adapter. onClick reads the user's edits back from this same object, so
     * it must be the instance the adapter was built with.
     */
    private MixedDataListSchema mMixedDataList;
    private MixedListAdapter mAdapter;
    private RecyclerView mListView;
    private FeeItemSchema mFeeItem;
    private LinearLayoutManager mListLayoutManager;

    public FeeMarkPaidConfirmDialog(@NonNull Context context, FeeItemSchema feeItem) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fee_mark_paid_confirm_dialog);
        mCancelButton = (Button) findViewById(R.id.cancel_action);
        mOkButton = (Button) findViewById(R.id.ok_action);
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeeMarkPaidConfirmDialog.this.dismiss();
            }
        });
        mCloseButton = (ImageView) findViewById(R.id.button_cross);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeeMarkPaidConfirmDialog.this.dismiss();
            }
        });
        // Must be stored before displayData runs, since the row builders read it to pre-fill their
        // values.
        mFeeItem = feeItem;
        mListView = (RecyclerView)findViewById(R.id.listView);
        // The layout manager is attached here, before displayData sets the adapter.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        displayData();
    }

    /**
     * Row order here is the order on screen. The ids paidDate and notes, plus paid_options from
     * getPaidOptions, are the keys onClick later looks up, so renaming one here needs the same
     * change there.
     */
    private MixedDataListSchema getMixedListData() {
        MixedDataListSchema mixedDataList = new MixedDataListSchema();
        mixedDataList.dataList = new ArrayList<>();
        mixedDataList.dataList.add(getPaidOptions());
        mixedDataList.dataList.add(DividerItemViewHolder.getDividerData());
        EditTextListItemViewHolder.HolderSchema paidDate = EditTextListItemViewHolder.getDateTemplate("Payment Date (DD/MM/YYYY)");
        paidDate.id = "paidDate";
        // Uses the fee's paid date when present, otherwise the current time, formatted as
        // day/month/four-digit year. onClick parses the text with the same pattern, so the two
        // patterns must stay in step.
        paidDate.value = Utils.getDateInFormat((mFeeItem != null && mFeeItem.paidDate != null ? mFeeItem.paidDate: Utils.getCurrentTimestamp()), "dd/MM/yyyy");
        mixedDataList.dataList.add(paidDate);

        EditTextListItemViewHolder.HolderSchema notes = EditTextListItemViewHolder.getMultiLineTextTemplate("Notes", 2);
        notes.id = "notes";
        // Stays null when the fee has no notes, so the field starts empty.
        notes.value = (mFeeItem != null && mFeeItem.paymentNotes != null ? mFeeItem.paymentNotes: null);
        mixedDataList.dataList.add(notes);

        return mixedDataList;
    }

    /**
     * Builds the Paid By drop-down with four options. The option ids are what onClick returns as
     * the payment type.
     */
    private ViewHolderBaseSchema getPaidOptions() {
        EditDropDownItemViewHolder.HolderSchema model = new EditDropDownItemViewHolder.HolderSchema();
        model.type = EditDropDownItemViewHolder.class.getSimpleName();
        model.id = "paid_options";
        model.title = "Paid By";
        model.options = new ArrayList<>();
        EditDropDownItemViewHolder.OptionSchema option = new EditDropDownItemViewHolder.OptionSchema("cash", "Cash");
        model.options.add(option);
        option = new EditDropDownItemViewHolder.OptionSchema("account", "Account");
        model.options.add(option);
        option = new EditDropDownItemViewHolder.OptionSchema("Cheque", "Cheque");
        model.options.add(option);
        option = new EditDropDownItemViewHolder.OptionSchema("notpaid", "Not Paid");
        model.options.add(option);

        // Preselects the option whose id equals the fee's paidBy, using the case-sensitive equals.
        // For paidBy "account", the option at i = 1 matches and selectedIndex becomes 1; the later
        // options don't match and carry that 1 forward. With a null paidBy or no match,
        // selectedIndex keeps the value it had when the schema was created.
        if (mFeeItem != null) {
            String paidBy = (mFeeItem.paidBy != null ? mFeeItem.paidBy : "");
            int i = 0;
            for (EditDropDownItemViewHolder.OptionSchema option1 : model.options) {
                int selectedIndex = 0;
                if (option1.id.equals(paidBy)) {
                    selectedIndex = i;
                } else {
                    selectedIndex = model.selectedIndex;
                }
                model.selectedIndex = selectedIndex;
                i++;
            }
        }
        return model;
    }

    private void displayData() {
        mMixedDataList = getMixedListData();
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        // Passing false keeps any existing views instead of removing and recycling them. On the
        // first call there is no previous adapter.
        mListView.swapAdapter(mAdapter, false);
    }

    public void setOnCompleteListener(OnCompleteInterface listener) {
        mCompleteListener = listener;
    }

    public interface OnCompleteInterface{
        void complete(String value, long paidDate, String notes);
    }

    @Override
    public void onClick(View view) {
        // Values come from the rows' current state, not from mFeeItem, so the edits made in the
        // list are what get reported.
        String paidType = EditObjectModel.getEditHolderValue(mMixedDataList, "paid_options");
        long paidDate = Utils.getTimestampFromDateInFormat(EditObjectModel.getEditHolderValue(mMixedDataList, "paidDate"), "dd/MM/yyyy");
        String notes = EditObjectModel.getEditHolderValue(mMixedDataList, "notes");
        mCompleteListener.complete(paidType, paidDate, notes);
        dismiss();
    }
}
