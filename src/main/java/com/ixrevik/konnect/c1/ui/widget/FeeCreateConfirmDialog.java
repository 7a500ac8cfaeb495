/*
 * Confirmation dialog that lists the fee components of a CreateFeeItemSchema, shows their summed
 * total, and lets the user accept or back out. Each row shows a component's amount, discount and
 * line total. The constructor wires the buttons and the list, then displayData builds the rows
 * through getMixedListData and attaches a MixedListAdapter. The OK button notifies an
 * OnCompleteInterface listener and closes; cancel and the close icon only close.
 */
package com.ixrevik.konnect.c1.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.schemas.response.Fee.CreateFeeItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Fee.FeeComponentSchema;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.FeeLineViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeeCreateConfirmDialog extends Dialog implements View.OnClickListener{

    ImageView mCloseButton;
    private String mTitle;
    private MixedDataListSchema mMixedDataList;
    private CreateFeeItemSchema mCreateFeeParams;
    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mAdapter;
    private TextView mTotalView;
    private Button mCancelButton, mOkButton;
    OnCompleteInterface mCompleteListener;

    public FeeCreateConfirmDialog(@NonNull Context context, String title, CreateFeeItemSchema createFee) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fee_create_confirm_dialog);

        // Looked up before displayData runs, because getMixedListData writes the total into this
        // view.
        mTotalView =  findViewById(R.id.total_value);
        mCancelButton = findViewById(R.id.cancel_action);
        mOkButton = findViewById(R.id.ok_action);

        // Only OK goes through onClick; cancel and the close icon have their own listeners, so
        // they never trigger the completion callback.
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mCloseButton = findViewById(R.id.button_cross);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mTitle = title;
        mCreateFeeParams = createFee;
        mListView = findViewById(R.id.listView);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        displayData();
    }

    private MixedDataListSchema getMixedListData(CreateFeeItemSchema createFee) {
        MixedDataListSchema response = new MixedDataListSchema();
        response.dataList = new ArrayList<>();

        List<FeeLineViewHolder.HolderSchema> dataList = new ArrayList<>();

        // The total is summed as a long from each component's total. For example, components
        // totalling 1200 and 300 give 1500, which is then formatted by Utils.getStringFromAmount.
        long total = 0l;
        for (FeeComponentSchema fc: createFee.componentList) {

            FeeLineViewHolder.HolderSchema data = FeeLineViewHolder.getItemSchema();

            data.itemDescription = fc.itemTitle;
            // Line values are shown as raw numbers through String.valueOf, unlike the total, which
            // goes through the amount formatter.
            data.amount = String.valueOf(fc.feeAmount);
            data.discount = String.valueOf(fc.discount);
            data.value = String.valueOf(fc.total);
            total += fc.total;
            dataList.add(data);
        }

        // Setting the text here means the rows and the total are computed in the same loop.
        mTotalView.setText(Utils.getStringFromAmount(total));

        response.dataList.addAll(dataList);
        return response;
    }

    private void displayData() {

        mMixedDataList = getMixedListData(mCreateFeeParams);

        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        mListView.swapAdapter(mAdapter, false);
    }

    @Override
    public void onClick(View view) {
        // Notifies the caller first, then closes. The listener is called without a null check, so
        // setOnCompleteListener must be called before OK can be tapped.
        mCompleteListener.complete();
        dismiss();
    }

    public interface OnCompleteInterface {
        public void complete();
    }

    public void setOnCompleteListener(OnCompleteInterface listener) {
        mCompleteListener = listener;
    }
}
