/*
 * Binds one of two radio-button groups in a list row to a HolderSchema, and writes the user's
 * choice back into that schema. onBind picks the group from groupType: "paidBy" shows the
 * four-option paid-by panel, and any other value shows the two-option fee-type panel instead. In
 * each branch, the stored selectedItemString first checks the matching button. A change listener
 * then replaces selectedItemString with the types text of each new check. getDefaultTemplate
 * supplies a ready paid-by schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class RadioButtonItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    private TextView mTitleView1;
    /**
     * radioButton1 to radioButton4 belong to the paid-by group (ids radioButton01 to 04), and
     * radioButton5 and radioButton6 belong to the fee-type group (ids radioButton11 and 12); the
     * listeners in onBind match on those ids, not on these fields.
     */
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6;

    private RadioGroup radioGroup1, radioGroup2;

    public static final int ViewType = 0x431;
    private LinearLayout feePaidView, feeTypeView;

    public RadioButtonItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;

        mTitleView1 = (TextView) itemView.findViewById(R.id.title1);
        radioGroup1 = (RadioGroup) itemView.findViewById(R.id.radioGroup1);
        radioGroup2 = (RadioGroup) itemView.findViewById(R.id.radioGroup2);
        radioButton1 = (RadioButton) itemView.findViewById(R.id.radioButton01);
        radioButton2 = (RadioButton) itemView.findViewById(R.id.radioButton02);
        radioButton3 = (RadioButton) itemView.findViewById(R.id.radioButton03);
        radioButton4 = (RadioButton) itemView.findViewById(R.id.radioButton04);
        radioButton5 = (RadioButton) itemView.findViewById(R.id.radioButton11);
        radioButton6 = (RadioButton) itemView.findViewById(R.id.radioButton12);
        feePaidView = (LinearLayout) itemView.findViewById(R.id.feePaidView);
        feeTypeView = (LinearLayout) itemView.findViewById(R.id.feeTypeView);
    }

    /**
     * Inflates the row without attaching it to parent (attachToRoot false), so the list container
     * adds the view itself; the click listener is stored on the holder before it is returned.
     */
    public static RadioButtonItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_button_viewholder_item, parent, false);
        RadioButtonItemViewHolder holder = new RadioButtonItemViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        super.onBind(context, position, data);
        final HolderSchema holderData = (HolderSchema) data;
        // equals is called on the schema value, so groupType must be non-null; any value other
        // than exactly "paidBy" (case-sensitive) falls to the fee-type branch.
        if (holderData.groupType.equals("paidBy")) {
            feeTypeView.setVisibility(View.GONE);
            feePaidView.setVisibility(View.VISIBLE);

            mTitleView1.setText("Already Paid");
            radioButton1.setText(holderData.buttonText1);
            radioButton2.setText(holderData.buttonText2);
            radioButton3.setText(holderData.buttonText3);
            radioButton4.setText(holderData.buttonText4);
            // Restores the stored choice, e.g. "byCheque" checks radioButton2; a non-null value
            // matching none of the four strings checks nothing and is kept unchanged.
            if (holderData.selectedItemString != null) {
                if (holderData.selectedItemString.equals(types.PAID_BY_CASH.toString()))
                    radioButton1.setChecked(true);
                else if (holderData.selectedItemString.equals(types.PAID_BY_CHEQUE.toString()))
                    radioButton2.setChecked(true);
                else if (holderData.selectedItemString.equals(types.PAID_BY_CARD.toString()))
                    radioButton3.setChecked(true);
                else if (holderData.selectedItemString.equals(types.PAID_BY_NONE.toString()))
                    radioButton4.setChecked(true);
            } else {
                // With no stored choice nothing is checked here, but the schema is set to "none",
                // so selectedItemString is non-null after the bind even if the user never touches
                // the group.
                holderData.selectedItemString = types.PAID_BY_NONE.toString(); // default is none
            }

            // Installed after the restore above, so those setChecked calls are not reported to
            // this new listener. It captures this bind's holderData and maps the checked id to its
            // text, e.g. radioButton03 gives "byCard". Any other id, such as -1 when the group is
            // cleared, leaves the value as it was.
            radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioButton01) {
                        holderData.selectedItemString = types.PAID_BY_CASH.toString();

                    } else if (checkedId == R.id.radioButton02) {
                        holderData.selectedItemString = types.PAID_BY_CHEQUE.toString();

                    } else if (checkedId == R.id.radioButton03) {
                        holderData.selectedItemString = types.PAID_BY_CARD.toString();

                    } else if (checkedId == R.id.radioButton04) {
                        holderData.selectedItemString = types.PAID_BY_NONE.toString();
                    }
                }
            });

        } else {
            feePaidView.setVisibility(View.GONE);
            feeTypeView.setVisibility(View.VISIBLE);
            // The fee-type labels reuse buttonText1 and buttonText2; buttonText3 and buttonText4
            // are not shown in this branch.
            radioButton5.setText(holderData.buttonText1);
            radioButton6.setText(holderData.buttonText2);

            if (holderData.selectedItemString != null) {
                if (holderData.selectedItemString.equals(types.TYPE_FEES.toString()))
                    radioButton5.setChecked(true);
                else if (holderData.selectedItemString.equals(types.TYPE_OTHERS.toString()))
                    radioButton6.setChecked(true);
            } else {
                // The default for the fee-type group is "fees", set without checking radioButton5
                // here.
                holderData.selectedItemString = types.TYPE_FEES.toString();
            }

            // Maps radioButton11 to "fees" and radioButton12 to "others"; any other id leaves
            // selectedItemString unchanged.
            radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioButton11) {
                        holderData.selectedItemString = types.TYPE_FEES.toString();

                    } else if (checkedId == R.id.radioButton12) {
                        holderData.selectedItemString = types.TYPE_OTHERS.toString();
                    }
                }
            });
        }

        // The schema, now holding a non-null selection, is stored as the root view's tag for code
        // that reads it back with getTag.
        mViewRoot.setTag(holderData);
    }

    /**
     * Each constant carries the string kept in selectedItemString, and toString returns that
     * string. Every comparison here goes through toString, so changing a text changes the stored
     * values. Enum.valueOf still expects the constant name (PAID_BY_CASH), not the text
     * ("byCash").
     */
    public enum types {
        PAID_BY_CASH("byCash"),
        PAID_BY_CHEQUE("byCheque"),
        PAID_BY_CARD("byCard"),
        PAID_BY_NONE("none"),
        TYPE_FEES("fees"),
        TYPE_OTHERS("others");

        private final String text;

        types(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Builds a paid-by schema labelled Cash, Cheque, Card and None; selectedItemString stays null,
     * so the first onBind defaults it to "none".
     */
    public static HolderSchema getDefaultTemplate() {
        HolderSchema holderSchema = new HolderSchema();
        // type is set here because this HolderSchema's constructor does not set it, so a schema
        // built with new HolderSchema() keeps whatever type the base schema gives.
        holderSchema.type = RadioButtonItemViewHolder.class.getSimpleName();
        holderSchema.buttonText1 = "Cash";
        holderSchema.buttonText2 = "Cheque";
        holderSchema.buttonText3 = "Card";
        holderSchema.buttonText4 = "None";
        holderSchema.groupType = "paidBy";
        return holderSchema;
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String buttonText1;
        public String buttonText2;
        public String buttonText3;
        public String buttonText4;
        public String groupType;
        /**
         * Holds one types text for the active group; onBind fills in a default when it is null,
         * and the radio listeners overwrite it.
         */
        public String selectedItemString;

        public HolderSchema() {
        }
    }
}
