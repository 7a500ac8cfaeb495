/*
 * Edits a list of bill line items inside one row. A nested RecyclerView shows the items through a
 * MixedListAdapter, a running total sits alongside, and an add action appends a blank fee item.
 * Each onBind builds a fresh adapter over the schema's optionsData and wires callbacks on it: a
 * REMOVE click deletes that item and any removal or item change recomputes the total. addBillItem
 * appends only after the current items pass validation. The nested schema reports its validity and
 * error state by delegating to optionsData.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemChangedListener;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.List;

public class BillItemsViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1091;
    private MixedListAdapter mListAdapter;
    private RecyclerView mList;
    private TextView mListTitle, mTotalView;
    private View mAddBillActionWrap;

    private BillItemsViewHolder(Context context, View View) {
        super(context, View);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mList = itemView.findViewById(R.id.edit_list);
        mListTitle = itemView.findViewById(R.id.edit_list_title);
        mAddBillActionWrap = itemView.findViewById(R.id.add_bill_action);
        mTotalView = itemView.findViewById(R.id.total_view);

        // The nested list needs its own layout manager; it is set once here because the same
        // RecyclerView is reused across binds.
        mList.setLayoutManager(new LinearLayoutManager(context));


    }

    public static BillItemsViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_items_viewholder_item, parent, false);

        BillItemsViewHolder viewholder = new BillItemsViewHolder(context, view);
        viewholder.setOnItemClickListener(listener);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        HolderSchema content = (HolderSchema) data;

        // A new adapter is created on every bind, so the listeners attached below belong to this
        // bind's adapter only.
        mListAdapter = new MixedListAdapter(context, content.optionsData);

        mListAdapter.enableSelection(false);

        // Passing false to swapAdapter means the existing item views are not forcibly removed and
        // recycled before the new adapter takes over.
        mList.swapAdapter(mListAdapter, false);

        if(content.title != null) {
            mListTitle.setVisibility(View.VISIBLE);
            mListTitle.setText(content.title);
        } else {
            mListTitle.setVisibility(View.GONE);
        }

        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data, UserActions input) {
                // Only REMOVE actions are handled; the total is recomputed after the delete so it
                // drops the removed amount.
                if(input == UserActions.REMOVE)
                {
                    mListAdapter.delete(position);
                    updateTotalValue();
                }
            }
        });

        mListAdapter.setOnItemChangeListener(new OnItemChangedListener() {
            @Override
            public void onItemChanged(View view, int position, Object data) {
                updateTotalValue();
            }
        });

        mAddBillActionWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBillItem();
            }
        });

        // Computed once at bind time so the total is correct before any edit.
        updateTotalValue();

    }

    /**
     * Walks every item in the adapter's data and sums the numeric values, skipping null, empty and
     * "-" entries; for values "200", "-", "" and "150" the total is 350. A value that is not an
     * integer makes Integer.parseInt throw, and every list entry must be a
     * FeeListItemViewHolder.HolderSchema or the cast in the loop fails.
     */
    public void updateTotalValue()
    {
        MixedDataListSchema dataSchema = mListAdapter.getData();

        // Held as a Long, so the sum of int-sized values is built in 64 bits.
        Long total = 0L;

        for(FeeListItemViewHolder.HolderSchema schema : (List<FeeListItemViewHolder.HolderSchema>) dataSchema.dataList)
        {
            if(schema.valueSchema != null && schema.valueSchema.value != null && !schema.valueSchema.value.isEmpty() && !schema.valueSchema.value.equals("-"))
            {
                total += Integer.parseInt(schema.valueSchema.value);
            }
        }

        mTotalView.setText(Utils.getStringFromAmount(total));
    }

    public void addBillItem()
    {
        // A list that fails validation blocks the add, so a new row is appended only once the
        // current rows validate.
        if(!mListAdapter.validateList()) return;
        FeeListItemViewHolder.HolderSchema item = FeeListItemViewHolder.getDefaultTemplate();
        item.id = "FeeItem";
        // The REMOVE action matches the check in the adapter click listener set in onBind.
        item.userAction = UserActions.REMOVE;
        mListAdapter.insertAtEnd(item);
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {

        public String imageUri;
        public MixedDataListSchema optionsData;
        public String value;

        public HolderSchema()
        {
            super();
            // type and viewId both come from the class's simple name, so every instance of this
            // schema gets the same viewId.
            type = BillItemsViewHolder.class.getSimpleName();
            viewId = type.hashCode();
        }

        @Override
        public boolean validate() {
            // Validity depends entirely on the nested list; without optionsData the item counts as
            // valid.
            if(optionsData != null)
            {
                return optionsData.validateList();
            }

            return true;
        }

        @Override
        public void setError() {
            // Errors are pushed down into the nested list; with no list there is nothing to flag,
            // so showError is cleared instead.
            if(optionsData != null)
            {
                optionsData.setError();
            }
            else
            {
                showError = false;
            }
        }

        @Override
        public void clearError() {
            showError = false;
            if(optionsData != null)
            {
                optionsData.clearError();
            }
        }
    }

}
