/*
 * Binds an editor row for enquiry follow-ups. The user types a note and can pick the next
 * follow-up time in a date dialog, and the save button passes the note to the item click listener.
 * Both actions write into the bound HolderSchema. The dialog result sets nextFollowupTimestamp and
 * followupTimeText and updates the time shown. Saving copies the typed note into followupNote
 * before the listener is called with UserActions.ADD_ENQUIRY_FOLLOWUP.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.ui.widget.EnquiryFollowUpDateDialog;

public class EnquiryFollowupEditorItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder{

    /**
     * Use this constant as view type when creating view holder
     */
    public static final int ViewType = 1083;

    private TextView saveButton;
    private EditText followupNote;
    private TextView meetingText;
    private LinearLayout addMeeting;
    private long selectedTimestamp;

    public EnquiryFollowupEditorItemViewHolder(Context context, View v) {
        super(context, v);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mContext = context;

        saveButton = (TextView) itemView.findViewById(R.id.save_button);
        addMeeting = (LinearLayout) itemView.findViewById(R.id.add_meeting_layout);
        followupNote = (EditText) itemView.findViewById(R.id.edit_text);
        meetingText = (TextView) itemView.findViewById(R.id.meetingText);
    }

    /**
     * Use this create method to create the ViewHolder for EnquiryFollowupEditorItemViewHolder
     * @param context
     * @param parent
     * @param itemClickListener
     * @return
     */
    public static EnquiryFollowupEditorItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                                       OnItemClickListener itemClickListener) {

        // setup the view that should be shown on RecyclerView using the
        // group passed to it
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.enquiry_followup_editor_viewholder_item, parent, false);

        EnquiryFollowupEditorItemViewHolder holder = new EnquiryFollowupEditorItemViewHolder(context, v);
        holder.setOnItemClickListener(itemClickListener);

        return holder;
    }

    /**
     * Method is called 'by the ViewHolder' when a View recycle this 'holder'.
     * The adapter calls this method to have the data displayed on this holder.
     * @param position
     * @param data
     */
    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        final HolderSchema holderData = (HolderSchema) data;
        // Kept final so the anonymous listeners below can reach this holder's views.
        final EnquiryFollowupEditorItemViewHolder holder = this;

        // Only the time text is restored from the schema on bind. The note field keeps whatever
        // text it already holds.
        meetingText.setText(holderData.followupTimeText);

        setOnItemClickListener(mItemClickListener);

        // assign the schema to the tag which can be later used in the methods.
        mViewRoot.setTag(data);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is taken when save is tapped, so it matches the row's current place
                // in the list.
                int position = getLayoutPosition();

                if(mItemClickListener != null){

                    HolderSchema holderData = (HolderSchema) EnquiryFollowupEditorItemViewHolder.this.itemView.getTag();

                    String s = holder.followupNote.getText().toString();
                    // An empty note does nothing: the schema is left unchanged and no callback
                    // fires. With no listener set, the tap is ignored as well.
                    if(s != null && !s.isEmpty()){
                        holderData.followupNote = s;
                        // The field is cleared before the callback, so the listener sees an empty
                        // field and gets the note only through holderData.followupNote.
                        holder.followupNote.setText("");
                        mItemClickListener.onItemClick(EnquiryFollowupEditorItemViewHolder.this.itemView, position, holderData, UserActions.ADD_ENQUIRY_FOLLOWUP);
                    }
                }
            }
        });

        addMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EnquiryFollowUpDateDialog followUpDialog = new EnquiryFollowUpDateDialog(mContext);
                followUpDialog.show();
                followUpDialog.setDialogResult(new EnquiryFollowUpDateDialog.FollwupTimestampResult() {
                    @Override
                    public void finish(long timestamp, String followupString) {
                        // This writes into the holderData captured at this bind, not the row tag.
                        // A result that arrives after the row is rebound still lands on the item
                        // that opened the dialog, while the text is set on this holder's current
                        // meetingText.
                        holderData.nextFollowupTimestamp = timestamp;
                        holderData.followupTimeText = followupString;
                        holder.meetingText.setText(followupString);
                    }
                });
            }
        });

    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String followupNote;
        public long nextFollowupTimestamp;
        public String followupTimeText;
        public long timestamp;

    }

}
