/*
 * Binds a note-entry row made of a text field and a save button. onBind stores the schema as the
 * root view's tag and attaches a save handler. When the button is tapped, the handler copies the
 * typed note and a fresh timestamp into the tag schema and clears the field. It then reports the
 * schema to the outer item listener with the ADD_TOPIC_NOTE action, so storing the note is left to
 * that listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class CurriculumNotesEntryViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1102;
    private EditText topicNote;
    private TextView saveButton;

    public CurriculumNotesEntryViewHolder(Context context, View itemView) {
        super(context, itemView);
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
        mContext = context;

        saveButton = (TextView) itemView.findViewById(R.id.save_button);

        topicNote = (EditText) itemView.findViewById(R.id.edit_text);

    }

    public static CurriculumNotesEntryViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.curriculum_notes_entry_view_holder_item, parent, false);
        CurriculumNotesEntryViewHolder viewHolder = new CurriculumNotesEntryViewHolder(context, itemView);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        super.onBind(context, position, data);

        final HolderSchema holderData = (HolderSchema) data;

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(holderData);

        final CurriculumNotesEntryViewHolder holder = this;

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects where the row sits in the
                // layout now rather than the position passed to onBind.
                int position = getLayoutPosition();
                // With no listener registered, the tap does nothing and the typed text stays in
                // the field.
                if (CurriculumNotesEntryViewHolder.this.mItemClickListener != null) {
                    HolderSchema tag = (HolderSchema) itemView.getTag();
                    String note = holder.topicNote.getText().toString();
                    // An empty field returns early, so the listener is never called with a blank
                    // note, and the tag keeps its previous note and timestamp.
                    if (note == null || note.isEmpty()) {
                        return;
                    }
                    // Hand the entered note to the listener and clear the input
                    tag.topicNotes = note;
                    // The tag receives the note and then the timestamp before the listener runs,
                    // so both arrive on the same object. The field is already empty by the time
                    // the listener is called.
                    holder.topicNote.setText("");
                    tag.timestamp = Utils.getCurrentTimestamp();
                    mItemClickListener.onItemClick(itemView, position, tag, UserActions.ADD_TOPIC_NOTE);
                }
            }
        });
    }

    /**
     * Carries the note text and the time it was captured; the save handler writes both just before
     * notifying the listener.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String topicNotes;
        public long timestamp;
    }
}
