/*
 * Renders one fee card in a list: onBind either shows only an empty-state message or fills the fee
 * layout with a title, an "INR" amount, a paid or due-date subtitle, an overdue colour and button,
 * and a divider hidden on the last item. getEmptyLayout and getSampleData1 to 3 build the schemas
 * that onBind reads, and every bind stores its schema as the root view's tag.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeItemCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder
{
    /**
     * Row-type constant, distinct from the values 1070, 1086, 1090 and 1093 used by the other fee
     * holders here.
     */
    public static final int ViewType = 1075;

    private TextView mTitle;
    private TextView mSubTitle;
    private Button mDelayedButton;
    private TextView mFeeValue;
    private View mDividerView;

    /**
     * After each bind exactly one of feeItemLayout and emptyLayout is visible, chosen by the
     * schema's isEmpty flag.
     */
    private LinearLayout feeItemLayout;
    private LinearLayout emptyLayout;
    private TextView emptyLayoutText;

    private Context mContext;
    private Uri buttonClickUri;

    public FeeItemCardViewHolder(Context context, View itemView)
    {
        super(context, itemView);

        mTitle = (TextView) itemView.findViewById(R.id.fee_type);
        mSubTitle = (TextView) itemView.findViewById(R.id.due_date);
        mFeeValue = (TextView) itemView.findViewById(R.id.fee_value);
        mDelayedButton = (Button) itemView.findViewById(R.id.delayed_button);
        mDividerView = itemView.findViewById(R.id.divider);

        feeItemLayout = itemView.findViewById(R.id.fee_item_layout);
        emptyLayout = itemView.findViewById(R.id.empty_layout);
        emptyLayoutText = itemView.findViewById(R.id.empty_layout_text);

        // Taps on the whole card go to this holder's onClick, while the button first gets its own
        // listener that forwards to onDelayedButtonClick.
        itemView.setOnClickListener(this);
        mDelayedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onDelayedButtonClick(view);
            }
        });
    }

    public void onDelayedButtonClick(View view)
    {

    }

    public static FeeItemCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_item_card_viewholder, parent, false);
        return new FeeItemCardViewHolder(context, itemView);
    }

    @Override
    public void onBind(Context context, int position, Object o)
    {
        HolderSchema schema = ((HolderSchema) o);

        // Empty rows show schema.title as the message; the fee views keep what they held but stay
        // hidden.
        if (schema.isEmpty) {
            feeItemLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayoutText.setText(schema.title);
        } else {
            feeItemLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            mTitle.setText(schema.title);
            // The amount is the raw long with no formatting, so a feeValue of 8000 shows "INR
            // 8000".
            mFeeValue.setText("INR " + String.valueOf(schema.feeValue));

            if (schema.isPaid) {
                // A paid fee dated "24/09/2016" reads "Paid On : 24/09/2016", and without a date
                // just "Paid"; paid fees always hide the delayed button and use the normal colour.
                if (schema.date != null) {
                    mSubTitle.setText("Paid On : " + schema.date);
                } else {
                    mSubTitle.setText("Paid");
                }
                mFeeValue.setTextColor(context.getResources().getColor(R.color.body_text_1));
                mDelayedButton.setVisibility(View.GONE);
            } else {
                if (schema.date != null) {
                    mSubTitle.setText("Due date : " + schema.date);
                }
                // The date is parsed with the dd/MM/yyyy pattern, so schema dates must use that
                // form, as the samples do; Utils.isDelayedDate then chooses between a red amount
                // with a visible button and the normal colour with a hidden one.
                long timestamp = Utils.getTimestampFromDateInFormat(schema.date, "dd/MM/yyyy");
                if (Utils.isDelayedDate(timestamp) == true) {
                    mFeeValue.setTextColor(context.getResources().getColor(R.color.theme_red_500));
                    mDelayedButton.setVisibility(View.VISIBLE);
                } else {
                    mFeeValue.setTextColor(context.getResources().getColor(R.color.body_text_1));
                    mDelayedButton.setVisibility(View.GONE);
                }
            }
            // The last card drops its divider; isLastItem defaults to false, so the divider shows
            // unless a caller sets the flag.
            if (schema.isLastItem == true) {
                mDividerView.setVisibility(View.GONE);
            } else {
                mDividerView.setVisibility(View.VISIBLE);
            }

            buttonClickUri = schema.clickUri;
            // Replaces the listener set in the constructor, so after a non-empty bind the button's
            // taps reach this holder's onClick instead of onDelayedButtonClick.
            mDelayedButton.setOnClickListener(this);
        }
        // The tag is set in both branches, so code that holds only the view can recover the bound
        // schema.
        mViewRoot.setTag(schema);
    }

    /**
     * Data for one card; title and type come from the base schema, and feeValue defaults to 0,
     * which shows as "INR 0".
     */
    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String date;
        public boolean isPaid;
        public long feeValue = 0;
        public Uri buttonClickUri;
        public boolean isLastItem = false;
        public boolean dueButtonEnabled = false;
        public boolean isEmpty = false;

        public HolderSchema() {};
    }

    /**
     * Builds a schema that onBind renders as the empty-state message, carrying the message in
     * title.
     */
    public static HolderSchema getEmptyLayout(String message) {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeItemCardViewHolder.class.getSimpleName();
        holderSchema.title = message;
        holderSchema.isEmpty = true;

        return holderSchema;
    }

    /**
     * Fixed example fees, all at 8000: sample 1 is paid, while samples 2 and 3 are unpaid with
     * different due dates.
     */
    public static ViewHolderBaseSchema getSampleData1()
    {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeItemCardViewHolder.class.getSimpleName();
        holderSchema.title = "Tution Fee 01";
        holderSchema.date = "24/09/2016";
        holderSchema.isPaid = true;
        holderSchema.feeValue = 8000;

        return holderSchema;
    }

    public static ViewHolderBaseSchema getSampleData2()
    {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeItemCardViewHolder.class.getSimpleName();
        holderSchema.title = "Tution Fee 02";
        holderSchema.date = "24/09/2016";
        holderSchema.isPaid = false;
        holderSchema.feeValue = 8000;

        return holderSchema;
    }

    public static ViewHolderBaseSchema getSampleData3()
    {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = FeeItemCardViewHolder.class.getSimpleName();
        holderSchema.title = "Tution Fee 03";
        holderSchema.date = "14/09/2016";
        holderSchema.isPaid = false;
        holderSchema.feeValue = 8000;

        return holderSchema;
    }
}
