/*
 * Shows one fee instalment: the amount, a line saying when it was paid or is due, and an optional
 * pay button. onBind formats the amount with Utils.getStringFromAmount, chooses the subtitle from
 * isPaid and date, and shows the button only when buttonText is set. It also sends the button's
 * clicks to this holder. The two sample builders give the same 8000 fee and date, one paid and one
 * unpaid.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeCardViewHolder extends ViewHolderBase
        implements View.OnClickListener,
        IViewHolder
{
    public static final int ViewType = 1085;

    private Context mContext;
    public TextView mTitle;
    public TextView mSubTitle;
    public LinearLayout payButtonLayout;
    public Button mPayButton;



    public FeeCardViewHolder(Context context, View view) {
        super(context, view);
        mTitle =  (TextView) itemView.findViewById(R.id.fee_value);
        mSubTitle = (TextView) itemView.findViewById(R.id.date);
        payButtonLayout = (LinearLayout) itemView.findViewById(R.id.pay_button_layout);
        mPayButton = (Button) itemView.findViewById(R.id.pay_button);
    }

    /**
     * Inflates fee_card_viewholder with attachToRoot false and returns the holder as built by the
     * constructor.
     */
    public static FeeCardViewHolder createViewHolder(
            Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.fee_card_viewholder, parent, false);
        FeeCardViewHolder vh = new FeeCardViewHolder(context, itemView);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderSchemaData = ((HolderSchema)item);
        // The raw date is written first and then replaced by the branches below, except for an
        // unpaid fee with a null date, where that null is left as the text.
        mTitle.setText(Utils.getStringFromAmount(holderSchemaData.feeValue));
        mSubTitle.setText(holderSchemaData.date);

        // Visibility is set in both branches so that a recycled card does not keep a button from
        // its previous item.
        if(holderSchemaData.buttonText!= null){
            payButtonLayout.setVisibility(View.VISIBLE);
            mPayButton.setText(holderSchemaData.buttonText);
        }else {
            payButtonLayout.setVisibility(View.GONE);
        }

        // With date "24/09/2016", a paid fee shows "Paid On : 24/09/2016" and an unpaid one shows
        // "Due date : 24/09/2016"; a paid fee without a date shows just "Paid".
        if(holderSchemaData.isPaid) {
            if(holderSchemaData.date != null) {
                mSubTitle.setText("Paid On : " + holderSchemaData.date);
            }else {
                mSubTitle.setText("Paid");
            }
        } else {
            if(holderSchemaData.date != null) {
                mSubTitle.setText("Due date : " + holderSchemaData.date);
            }
        }

        // Re-attached on every bind so the button always calls this holder's onClick; the root
        // also carries the bound schema as its tag.
        mPayButton.setOnClickListener(this);
        mViewRoot.setTag(holderSchemaData);
    }


    /**
     * isPaid defaults to false and feeValue to 0, so a schema with only a date renders as an
     * unpaid zero amount.
     */
    public static class  HolderSchema extends  ViewHolderBaseSchema{
        public String date;
        public long feeValue = 0;
        public boolean isPaid;
        public String buttonText;
    }

    /**
     * Paid instalment of 8000 dated "24/09/2016", which onBind shows with the "Paid On : " prefix.
     */
    public static ViewHolderBaseSchema getSampleData1() {
        HolderSchema holderSchemaData = new HolderSchema();
        holderSchemaData.type = FeeCardViewHolder.class.getSimpleName();
        holderSchemaData.date = "24/09/2016";
        holderSchemaData.isPaid = true;
        holderSchemaData.feeValue = 8000L;

        return holderSchemaData;
    }

    /**
     * Same amount and date as getSampleData1 but unpaid, which onBind shows with the "Due date : "
     * prefix.
     */
    public static ViewHolderBaseSchema getSampleData2() {
        HolderSchema holderSchemaData = new HolderSchema();
        holderSchemaData.type = FeeCardViewHolder.class.getSimpleName();
        holderSchemaData.date = "24/09/2016";
        holderSchemaData.isPaid = false;
        holderSchemaData.feeValue = 8000L;

        return holderSchemaData;
    }
}
