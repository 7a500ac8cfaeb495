/*
 * Binds a placeholder row made of one fixed picture and a line of text, with the picture picked
 * from the row's FillerType. The mapping from type to drawable lives only in the switch in onBind,
 * so a new FillerType needs a matching case there.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class FillerItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * Each constant selects one drawable in onBind, and every constant listed here has its own
     * case.
     */
    public enum FillerType {
        FILLER_CLASS_ADD_STUDENT,
        FILLER_CLASS_FEED,
        FILLER_CLASS_DIARY,
        FILLER_GROUP,
        FILLER_KIDS_FEED,
        FILLER_OFFLINE,
        FILLER_SCHOOL_ADD_STUDENTS,
        FILLER_SCHOOL_FEED,
        FILLER_HELP_AND_SUPPORT,
        FILLER_NO_FEED_AVAILABLE,
    }

    public static final int ViewType = 1060; // any unique number

    private MixedListAdapter mListAdapter;
    private ImageView mFillerImage;
    private TextView mFillerMetaText;

    /**
     * The row is made clickable, and both child views are looked up once for reuse on every bind.
     */
    public FillerItemViewHolder(Context context, View root) {
        super(context, root);

        itemView.setClickable(true);

        mFillerImage = (ImageView) itemView.findViewById(R.id.fillerImage);
        mFillerMetaText = (TextView) itemView.findViewById(R.id.fillerMetaText);
    }

    public static FillerItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                         OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filler_item_view_holder, parent, false);
        FillerItemViewHolder viewHolder = new FillerItemViewHolder(context, view);

        // The listener is registered once at creation rather than on each bind.
        viewHolder.setOnItemClickListener(listener);

        return viewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {

        final HolderSchema holderData = (HolderSchema) data;
        mFillerMetaText.setText(holderData.fillerMetaText);

       // fillerType must not be null, since a switch on a null enum throws NullPointerException;
       // there is no default case, so a constant without a case leaves the image from this
       // holder's previous bind in place.
       switch (holderData.fillerType) {
            case FILLER_CLASS_ADD_STUDENT:
                    mFillerImage.setImageResource(R.drawable.filler_class_addstudents);
                    break;
            case FILLER_CLASS_FEED:
                    mFillerImage.setImageResource(R.drawable.filler_class_feed);
                    break;
            case FILLER_CLASS_DIARY:
                    mFillerImage.setImageResource(R.drawable.filler_diary);
                    break;
           case FILLER_GROUP:
                   mFillerImage.setImageResource(R.drawable.filler_group);
                   break;
           case FILLER_KIDS_FEED:
                   mFillerImage.setImageResource(R.drawable.filler_kids_feed);
                   break;
           case FILLER_OFFLINE:
                   mFillerImage.setImageResource(R.drawable.filler_offline);
                   break;
           case FILLER_SCHOOL_ADD_STUDENTS:
                   mFillerImage.setImageResource(R.drawable.filler_school_addstudents);
                   break;
           case FILLER_SCHOOL_FEED:
                   mFillerImage.setImageResource(R.drawable.filler_school_feed);
                   break;
           case FILLER_HELP_AND_SUPPORT:
                   mFillerImage.setImageResource(R.drawable.help_and_support);
                   break;
           case FILLER_NO_FEED_AVAILABLE:
                   mFillerImage.setImageResource(R.drawable.filler_no_feed_available);
                   break;
       }
    }

    /**
     * fillerType decides the picture and fillerMetaText is shown as given.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public FillerType fillerType;
        public String fillerMetaText;
    }
}
