/*
 * Builds a read-only fee summary list from string extras and turns the user's choices into
 * activity results. displayData reads the bundle and the intent's paidBy extra and sets the title
 * and subtitle. createViewList then builds the rows in this order: fee card, "Summary" heading,
 * column header, one line per bill item, total, blank spacer and a payment-mode radio group.
 * Tapping any row returns result code 100 with the selected mode, and the edit menu returns 101
 * with the same value. Confirming Discard in the delete dialog returns 102 with no extras.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_item_review;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.viewholders.ActionItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeeLineViewHolder;
import com.ixrevik.konnect.c1.viewholders.RadioButtonItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class FeeItemReviewFragment extends FragmentBase<FeeItemReviewModel> {
    private static final String TAG = LogUtils.makeLogTag(FeeItemReviewFragment.class);
    public static int FragmentLayoutId = R.layout.fee_item_review_frag;

    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;

    private MenuItem mEditMenuItem;
    private MenuItem mDeleteMenuItem;
    private Context mContext;

    private String paidBy;
    /**
     * True only when the intent's paidBy extra is present and is not "none". It sets the card's
     * paid state and decides whether the radio group starts with a selection.
     */
    private boolean isPaid = false;
    private String title, subTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(FragmentLayoutId, container, false);

        mList = (RecyclerView)mRoot.findViewById(R.id.list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        mContext = getContext();
        // Reset whenever the view is created; displayData works out the real value afterwards.
        isPaid = false;

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    /**
     * Missing or empty title and subtitle strings leave the activity's current text as it is.
     */
    private void showData() {
        if (mArgs == null) return;

        title = mArgs.getString("title");
        if (title != null && !(title.equals(""))) {
            setActivityTitle(title);
        }

        subTitle = mArgs.getString("subTitle");
        if (subTitle != null && !(subTitle.equals(""))) {
            setActivitySubtitle(subTitle);
        }
    }

    private void createViewList() {

        // Create list entries for list display.
        mListData = new MixedDataListSchema();
        mListData.dataList = new ArrayList<>();

        // The total arrives as a string. A missing or non-numeric value makes parseLong throw a
        // NumberFormatException. The same Long feeds both the top card and the total row.
        Long total = Long.parseLong(mArgs.getString("total"));
        mListData.dataList.add(getFeeCard(total ,isPaid));
        mListData.dataList.add(getTitleActionItem("Summary"));
        mListData.dataList.add(FeeLineViewHolder.getHeaderSchema());
        mListData.dataList.addAll(getBillItems());
        mListData.dataList.add(getFeeTotalCard(total));
        mListData.dataList.add(ActionItemViewHolder.getBlankItem());
        mListData.dataList.add(getFeePaidItem(isPaid, paidBy));

        // Create view adapter
        mListAdapter = new MixedListAdapter(getContext(), mListData);

        // Add adapter to recyclerview.
        mList.swapAdapter(mListAdapter, false);

        // Any item click returns the selected payment mode to the caller.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object, ViewHolderBase.UserActions userActions) {
                // The selected mode is read back from the radio row's schema in mListData when the
                // click happens, not when the list is built.
                Intent intent = new Intent();
                intent.putExtra("paidBy",getFeePaidValue());
                // 100 marks a plain row tap; edit uses 101 and discard uses 102.
                getActivity().setResult(100,intent);
                getActivity().finish();
            }
        });
    }

    private ViewHolderBaseSchema getFeePaidItem(boolean isSelected, String paidMode) {
        RadioButtonItemViewHolder.HolderSchema holder = new RadioButtonItemViewHolder.HolderSchema();
        holder.type = RadioButtonItemViewHolder.class.getSimpleName();
        holder.groupType = "paidBy";
        holder.buttonText1 = "Cash";
        holder.buttonText2 = "Cheque";
        holder.buttonText3 = "Card";
        holder.buttonText4 = "None";
        holder.userAction = ViewHolderBase.UserActions.CHECK;
        // Evaluation stops early, so a null paidBy never reaches equals because isPaid is then
        // false. With paidBy "Cash", the row starts with Cash selected.
        if (isSelected && !paidMode.equals("")) {
            holder.selectedItemString = paidMode;
        }

        return holder;
    }

    private String getFeePaidValue() {
        String paidValue = "";
        // Finds the radio row by its type name. The cast holds because getFeePaidItem set that
        // same simple name as the row's type.
        RadioButtonItemViewHolder.HolderSchema holder = (RadioButtonItemViewHolder.HolderSchema) mListData.getItemOfType(RadioButtonItemViewHolder.class.getSimpleName());
        paidValue = holder.selectedItemString;
        return paidValue;
    }

    private List<ViewHolderBaseSchema> getBillItems() {
        List<ViewHolderBaseSchema> billItems = new ArrayList<ViewHolderBaseSchema>();

        // Bill items are numbered from 1 in the extras. With billItemsCount "2", the loop reads
        // itemDesc1/value1 and then itemDesc2/value2.
        int count = Integer.valueOf(mArgs.getString("billItemsCount"));
        for (int i = 0; i < count ; i++) {
            FeeLineViewHolder.HolderSchema item = FeeLineViewHolder.getItemSchema();
            item.itemDescription = mArgs.getString("itemDesc" + String.valueOf(i+1));
            item.value = mArgs.getString("value" +  String.valueOf(i+1));
            billItems.add(item);
        }

        return billItems;
    }

    private ViewHolderBaseSchema getFeeCard(Long total, boolean isPaid) {
        FeeCardViewHolder.HolderSchema feeCard = new FeeCardViewHolder.HolderSchema();
        feeCard.type = FeeCardViewHolder.class.getSimpleName();

        String operation = mArgs.getString("op");
        // Only the exact string "update" labels the button UPDATE; any other value gives SEND. A
        // missing op extra makes equals throw a NullPointerException.
        if (operation.equals("update")) {
            feeCard.buttonText = "UPDATE";
        } else {
            feeCard.buttonText = "SEND";
        }
        feeCard.feeValue = total;
        feeCard.isPaid = isPaid;
        feeCard.date = mArgs.getString("date");

        return feeCard;
    }

    private ViewHolderBaseSchema getFeeTotalCard(Long total) {
        FeeLineViewHolder.HolderSchema item = FeeLineViewHolder.getTotalSchema();
        // The total row shows the same number as the fee card, turned into text.
        item.value = String.valueOf(total);
        return item;
    }

    private ViewHolderBaseSchema getTitleActionItem(String title) {
        ActionItemViewHolder.HolderSchema item = ActionItemViewHolder.getHeaderSchema(title);
        item.titleColor = mContext.getResources().getColor(R.color.app_primary_accent);
        return item;
    }


    public void onDeleteMenuButtonPressed(MenuItem menuItem) {
        mDeleteMenuItem = menuItem;

        // Continue has no listener, so it only closes the dialog. Discard ends the screen through
        // discardChanges.
        new AlertDialog.Builder(getContext())
                .setMessage("Do you want to discard the changes?")
                .setPositiveButton("Continue",null)
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardChanges();
                    }
                }).show();
    }

    public void onEditMenuButtonPressed(MenuItem menuItem) {
        mEditMenuItem = menuItem;
        Intent intent = new Intent();
        intent.putExtra("paidBy",getFeePaidValue());
        getActivity().setResult(101,intent);
        getActivity().finish();
    }

    private void discardChanges() {
        Intent intent = new Intent();
        getActivity().setResult(102,intent);
        getActivity().finish();
    }

    @Override
    public Uri getDataUri(QueryEnum loaderEnum) {
        // The model declares no queries, so nothing is loaded, and an empty URI is enough.
        return Uri.EMPTY;
    }

    @Override
    public void displayData(FeeItemReviewModel data, QueryEnum loaderEnum) {
        // The bundle comes from setBundleArguments, which the activity calls before calling this
        // method.
        mArgs = getBundleArguments();

        // paidBy is read from the host activity's intent, not from mArgs. The test is
        // case-sensitive, so only a lowercase "none" counts as unpaid.
        paidBy = getActivity().getIntent().getExtras().getString("paidBy");
        if (paidBy== null || paidBy.equals("none") ) {
            isPaid = false;
        } else {
            isPaid = true;
        }

        showData();
        createViewList();
    }

}
