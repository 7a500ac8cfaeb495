/*
 * Form that takes a description and a whole-number amount for a fee line item and returns them to
 * the calling activity as an activity result. If the launching intent carries extras, displayData
 * fills the fields from "description" and "amount" and switches to edit mode. A text watcher then
 * keeps amount and the displayed total in step while the user types, and total is always equal to
 * amount. onSaveMenuButtonPressed validates the fields, puts description, amount and total into an
 * Intent, sets the result code and finishes the activity.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_line_item;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.CustomTextWatcher;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;

public class FeeLineItemFragment
        extends FragmentBase<FeeLineItemModel> {

    private static final String TAG = LogUtils.makeLogTag(com.ixrevik.konnect.c1.activities.fee.fee_line_item.FeeLineItemFragment.class);

    /**
     * The layout resource that onCreateView inflates.
     */
    public static int FragmentLayoutId = R.layout.fee_line_create_frag;

    /////////////////////////////////////////////////////////
    ////////////////// Member variables /////////////////////
    /////////////////////////////////////////////////////////

    private EditText mItemDescription;
    private EditText mAmount;
    private TextView mTotalValue;
    private MenuItem mSaveMenuItem;

    /**
     * amount holds the last parsed value of the amount field, and total mirrors it for display and
     * for the result. resultCode is passed to setResult: 100 for a new item, 101 for an edited
     * one.
     */
    public long amount;
    public long total;
    public int resultCode;


    //////////////////////////////////////////////////////////
    ///////////// Lifecycle override   ////////////////////////
    //////////////////////////////////////////////////////////


    boolean mDataLoaded = false;

    /**
     * Resets amount, total and resultCode each time the view is created, so a recreated view
     * starts as a new item until displayData sees extras.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(FragmentLayoutId, container, false);

        mItemDescription = mRoot.findViewById(R.id.item_text);

        mAmount = mRoot.findViewById(R.id.amount_value);
        mTotalValue = mRoot.findViewById(R.id.total_value);

        amount = 0;
        total = 0;

        // result code for a newly created item
        resultCode = 100;

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }


    @Override
    public void displayData(FeeLineItemModel feeLineItemModel, QueryEnum query) {


        // make sure we don't do this more than once.
        if (mDataLoaded) {
            return;
        }

        // The flag is set before any work. A second call therefore returns early and cannot attach
        // a second text watcher to the amount field.
        mDataLoaded = true;
        Bundle bundle = getActivity().getIntent().getExtras();
        // Extras of any kind switch the form into edit mode, even if "description" or "amount" is
        // missing.
        if(bundle != null) {

            setActivityTitle("Edit item");

            mItemDescription.setText(bundle.getString("description"));
            mAmount.setText((bundle.getString("amount")));
            // amount is parsed from the same string that was put into the field, so the field and
            // the number match before the watcher exists.
            amount = Long.parseLong(bundle.getString("amount"));

            // result code for an edited item
            resultCode = 101;
            // The total is updated by hand here because the watcher is attached only below. The
            // setText calls above therefore trigger no listener.
            updateTotal();

        }

        // Attached after the prefill, so only the user's own edits reach afterTextChanged.
        mAmount.addTextChangedListener(new CustomTextWatcher(mAmount){

            @Override
            public void afterTextChanged(Editable editable) {
                String mNewAmountStr = editable.toString();

                // An empty field leaves amount at its last value. Save checks the empty text
                // separately. Other text that does not parse as a long resets amount to 0.
                if(!mNewAmountStr.equals("")) {

                    try {
                        // Typing "1500" gives amount 1500, and updateTotal then shows 1500
                        // formatted. A value beyond the long range throws, and amount falls back
                        // to 0.
                        amount = Long.parseLong(editable.toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                        mAmount.setError("Amount is too large");
                    }
                    updateTotal();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

        });
    }

    public void updateTotal() {
        total = amount ;
        // total simply copies amount. The formatting for display is done by
        // Utils.getStringFromAmount.
        mTotalValue.setText(Utils.getStringFromAmount(total));
    }


    @Override
    public void displayErrorMessage(QueryEnum what) {
    }

    @Override
    public Uri getDataUri(QueryEnum what) {

        // This form loads nothing, so every query gets Uri.EMPTY.
        Uri loaderUri = Uri.EMPTY;

        return loaderUri;
    }

    /**
     * mSaveMenuItem is assigned only in onSaveMenuButtonPressed. This method and enableSaveButton
     * must therefore run after a save press.
     */
    public void disableSaveButton() {
        mSaveMenuItem.setEnabled(false);
        showProgressBar();

    }

    public void enableSaveButton() {
        mSaveMenuItem.setEnabled(true);
        hideProgressBar();
    }


    // Validates the input and hands it back to the calling activity.
    public void onSaveMenuButtonPressed(MenuItem saveMenuItem) {

        // Stored first, so that disableSaveButton has the item to disable.
        mSaveMenuItem = saveMenuItem;

        String description = mItemDescription.getText().toString();
        String amountStr = mAmount.getText().toString();


        // Checks run in order and stop at the first failure, so only one error shows at a time.
        // For example, "ab" fails here and "abc" passes.
        if(description.length() <3){
            mItemDescription.setError("Text needs to be atleast 3 characters");
            return;
        }

        // The empty check reads the field text and not amount, because clearing the field leaves
        // amount at its previous value.
        if(amountStr.equals("")) {
            mAmount.setError("Cannot be empty");
            return;
        }

        // Catches a typed "0" as well as text that failed to parse and set amount to 0.
        if(amount == 0){
            mAmount.setError("Needs to be greater than 0");
            return;
        }

        // Otherwise return an intent to the previous activity with all the information.
        Intent intent = new Intent();

        intent.putExtra("description", description);
        // amount and total go out as long extras. The incoming "amount" extra is read as a String,
        // so the caller must read these two with the long getters.
        intent.putExtra("amount", amount);
        intent.putExtra("total", total);

        // The result code tells the caller whether the item is new (100) or edited (101).
        getActivity().setResult(resultCode, intent);

        if (mProgresssBar != null) {
            mProgresssBar.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }

        hideKeyboard();
        disableSaveButton();
        // Finishing the activity delivers the result to the activity that started it.
        getActivity().finish();
    }
}
