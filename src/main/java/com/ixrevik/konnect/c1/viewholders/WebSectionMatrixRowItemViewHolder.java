/*
 * Renders one matrix row as a vertical stack of read-only TextViews, one per entry of contentList,
 * along with a delete control. onBind clears the stack before adding views, so a recycled holder
 * never shows text from a previous row. The delete layout sends clicks to this holder's own
 * onClick, and the schema becomes the root view's tag so that click handling can find the row's
 * data. createViewHolder does not attach the listener it receives.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.EditTextValidator;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

import java.util.List;

public class WebSectionMatrixRowItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder, PopupMenu.OnMenuItemClickListener {

    private LinearLayout mEditTextList;
    public ImageView mIconImageView;
    public ImageView mContentImageView;
    public EditTextValidator mEditTextValidator;
    public LinearLayout mFeeItemLayout;
    public View mAddImageWrapper;
    public LinearLayout mItemDeleteLayout;

    public static final int ViewType = 1109;

    public WebSectionMatrixRowItemViewHolder(Context context, View itemView) {
        super(context ,itemView);

        mEditTextList = (LinearLayout)itemView.findViewById(R.id.edit_text_list);
        mItemDeleteLayout = (LinearLayout)itemView.findViewById(R.id.item_delete);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public List<String> hints;
        public List<String> contentList;
        public boolean isLoaded = false;

        public HolderSchema() {
        }
    }

    public static WebSectionMatrixRowItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.web_section_sub_item_viewholder, parent, false);
        WebSectionMatrixRowItemViewHolder holder = new WebSectionMatrixRowItemViewHolder(context, v);
        // The listener argument is not applied to this holder.
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;
        // Recycled holders still have the previous row's views, so they are removed before each
        // rebuild.
        mEditTextList.removeAllViews();

        // A null or empty contentList leaves the stack empty, with only the delete control
        // showing.
        if (holderData.contentList != null && holderData.contentList.size() > 0) {
            for (int i =0; i < holderData.contentList.size(); i++) {
                String content = holderData.contentList.get(i);
                // hints is indexed with the same i, so it must be at least as long as contentList,
                // or this call throws.
                String hint = holderData.hints.get(i);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView mTextView = new TextView(context);
                mTextView.setLayoutParams(params);
                mTextView.setText(content);
                mEditTextList.addView(mTextView);
            }
        }

        // Taps on the delete layout go to this holder's onClick, the same handler that the parent
        // matrix list's adapter listens through.
        mItemDeleteLayout.setOnClickListener(this);

        // The tag lets click handling recover this row's schema from the view.
        mViewRoot.setTag(holderData);
        holderData.isLoaded=true;
    }
}
